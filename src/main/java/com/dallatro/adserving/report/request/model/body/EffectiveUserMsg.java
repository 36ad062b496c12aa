/*
 * Message body holding only an adid, serialized by reflection.
 */
package com.dallatro.adserving.report.request.model.body;

public class EffectiveUserMsg {
    private int adid;

    public EffectiveUserMsg(int adid) {
        this.adid = adid;
    }
}
