// Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core): the data a successful call returns.
package com.twitter.sdk.android.core;

public class Result<T> {
    /**
     * This stub carries only the data, while Twitter Kit's Result also holds the HTTP response.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
