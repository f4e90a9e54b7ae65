/*
 * Checked exception for SDK errors that carries only a message.
 */
package com.calrenor.base.Exception;

public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
