/*
 * Stand-in for the publish/login SDK's settings (a sign-in service that cannot be had here).
 */
package com.dallatro.publisher.core.config;

public class PublishSdkConfig {

    boolean serverMode;
    boolean logEnable;

    public static class builder {
        private final PublishSdkConfig config = new PublishSdkConfig();

        public builder setServerMode(boolean serverMode) {
            config.serverMode = serverMode;
            return this;
        }

        public builder setLogEnable(boolean logEnable) {
            config.logEnable = logEnable;
            return this;
        }

        public PublishSdkConfig build() {
            return config;
        }
    }
}
