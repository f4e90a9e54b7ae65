package com.android.network.client;

/**
 * Callback for a request that reports failure and routes debug and message logs to the caller.
 */
public interface RequestCallback {
    void onFailure(Exception e);

    void logDebug(Object subTag, String msg, String debugLog);

    void logMessage(String subTag, String msg);
}
