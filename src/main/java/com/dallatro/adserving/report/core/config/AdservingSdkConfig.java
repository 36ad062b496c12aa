/*
 * The builder fills one config instance, and build returns that same instance, so setters called
 * after build still change it. logEnable and serverMode default to false; reportEnable is boxed so
 * that an unset value can be told apart.
 */
package com.dallatro.adserving.report.core.config;

/**
 * Settings handed to BokeAdservingSDK.init. reportEnable stays null unless the builder sets it, so
 * AdReporter keeps ReportConfig's default in that case.
 */
public class AdservingSdkConfig {

    private Boolean reportEnable;
    private boolean logEnable;
    private boolean serverMode;

    public Boolean isReportEnable() {
        return reportEnable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public boolean isServerMode() {
        return serverMode;
    }

    public static class builder {
        private final AdservingSdkConfig config = new AdservingSdkConfig();

        public builder setReportEnable(boolean reportEnable) {
            config.reportEnable = reportEnable;
            return this;
        }

        public builder setLogEnable(boolean logEnable) {
            config.logEnable = logEnable;
            return this;
        }

        public builder setServerMode(boolean serverMode) {
            config.serverMode = serverMode;
            return this;
        }

        /**
         * No copy is made, so repeated build calls return the same object.
         */
        public AdservingSdkConfig build() {
            return config;
        }
    }
}
