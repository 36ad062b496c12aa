/*
 * ReportMsg serializes these fields by reflection under their own names, so renaming one changes
 * the JSON that the server and the cached queue see.
 */
package com.dallatro.adserving.report.request.model.base;

import java.util.UUID;

/**
 * The block every message carries: its own unique id and timestamp, the device's ids and network,
 * and the project and app version.
 */
public class BaseMsg {

    /**
     * Fresh for each instance; CacheHelper.removeRequestMsg matches cached entries by this value,
     * so a resend must carry the same BaseMsg.
     */
    private String uniqueId = UUID.randomUUID().toString();
    /**
     * Set at construction. When ReportMsg.fromJson rebuilds a BaseMsg, the fresh uniqueId and
     * timestamp are overwritten by the stored ones, so a cached message keeps its identity.
     */
    private long timestamp = System.currentTimeMillis();
    private String imei;
    private String mac;
    private String macNoColon;
    private String oaid;
    private String imsi;
    private String ipAddress;
    private String networkType;
    private int platform;
    private String sdkVersion;
    private String appVersion;
    private int projectId;

    public String getUniqueId() {
        return uniqueId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMacNoColon(String macNoColon) {
        this.macNoColon = macNoColon;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }
}
