package com.android.network.client;

/**
 * Callback for a request: its result (with a code and message where the call has them), an error
 * the server or its reply reported, or a failure to reach the server.
 */
public interface RequestCallback {
    void onFailure(Exception e);

    void onResult(Object data, String code, String message);

    void onError(String code, String message);
}
