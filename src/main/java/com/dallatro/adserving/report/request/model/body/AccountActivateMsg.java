package com.dallatro.adserving.report.request.model.body;

/**
 * An account's register (accountType 1) or login (accountType 2).
 */
public class AccountActivateMsg {
    private int adid;
    private int accountType;

    public AccountActivateMsg(int adid, int accountType) {
        this.adid = adid;
        this.accountType = accountType;
    }
}
