// Stand-in for Adjust's AdjustConfig (com.adjust.sdk), which no registry serves: the app token,
// environment and settings handed to Adjust.onCreate, kept only to be logged.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    String defaultTracker;
    Boolean eventBufferingEnabled;

    /**
     * Drops the context and checks nothing, unlike Adjust's AdjustConfig, which keeps the context
     * and validates token and environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setEventBufferingEnabled(Boolean eventBufferingEnabled) {
        this.eventBufferingEnabled = eventBufferingEnabled;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + ", environment=" + environment + ", defaultTracker=" + defaultTracker
                + ", eventBufferingEnabled=" + eventBufferingEnabled;
    }
}
