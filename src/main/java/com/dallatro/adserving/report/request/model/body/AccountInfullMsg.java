/*
 * Body of a payment report; createTime is text, which BokeAdservingSDK sets to the call's epoch
 * milliseconds.
 */
package com.dallatro.adserving.report.request.model.body;

/**
 * An account's payment and the amount paid.
 */
public class AccountInfullMsg {
    private int adid;
    private int amount;
    private int level;
    private String createTime;

    public AccountInfullMsg(int adid, int amount, int level, String createTime) {
        this.adid = adid;
        this.amount = amount;
        this.level = level;
        this.createTime = createTime;
    }
}
