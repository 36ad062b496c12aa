/*
 * The fields are filled through setters and written by ReportMsg's reflection under their own
 * names, which become the JSON keys. CacheHelper rebuilds a stored one by passing a new instance
 * to fromJson, so the class needs its implicit no-argument constructor.
 */
package com.dallatro.adserving.report.request.model.body;

/**
 * The device's first start: what kind of device it is and its hardware ids.
 */
public class DeviceActivateMsg {
    private String brand;
    private String model;
    private String osVersion;
    private String macAddress;
    private String androidId;
    private String cpuAbi;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }
}
