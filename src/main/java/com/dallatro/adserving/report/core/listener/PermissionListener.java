/*
 * Told which requested permissions were granted and which were denied.
 */
package com.dallatro.adserving.report.core.listener;

public interface PermissionListener {
    void onPermissionGranted(String[] permissions);

    void onPermissionDenied(String[] permissions);
}
