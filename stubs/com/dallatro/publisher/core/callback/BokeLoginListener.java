/*
 * Stand-in for the publish/login SDK's login callback (a sign-in service that cannot be had here).
 */
package com.dallatro.publisher.core.callback;

public interface BokeLoginListener {
    void onSuccess(String authCode);

    void onFailed(int errorCode, String message);
}
