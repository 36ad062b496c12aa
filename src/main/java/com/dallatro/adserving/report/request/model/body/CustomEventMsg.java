/*
 * Body carrying an adid and free-form content text.
 */
package com.dallatro.adserving.report.request.model.body;

public class CustomEventMsg {
    private int adid;
    private String content;

    public CustomEventMsg(int adid, String content) {
        this.adid = adid;
        this.content = content;
    }
}
