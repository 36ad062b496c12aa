/*
 * Receives a request's result text, or its failure code and message.
 */
package com.dallatro.adserving.report.core.listener;

public interface BokeRequestListener {
    void onSuccess(String result);

    void onFail(int ret, String msg);
}
