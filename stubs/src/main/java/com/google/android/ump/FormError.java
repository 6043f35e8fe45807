package com.google.android.ump;

/**
 * Stand-in for the UMP consent SDK's form error: a code and a message.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
