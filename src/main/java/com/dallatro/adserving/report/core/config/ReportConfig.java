package com.dallatro.adserving.report.core.config;

/**
 * The SDK's switches, shared by all its classes. serverMode selects the test report server.
 */
public class ReportConfig {
    public static boolean reportEnabled = true;
    public static boolean serverMode = false;
    public static boolean initialized = false;
    public static boolean permissionRequestEnabled = false;
}
