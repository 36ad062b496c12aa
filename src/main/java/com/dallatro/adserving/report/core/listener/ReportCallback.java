/*
 * Told whether a report send succeeded, or its failure code and message.
 */
package com.dallatro.adserving.report.core.listener;

public interface ReportCallback {
    void onSuccess();

    void onFail(int ret, String msg);
}
