/*
 * An immutable pair of error code and message passed to ad listeners' onError; NO_FILL and
 * SERVER_ERROR are shared instances, and HolaAdError extends it.
 */
package com.dormetix.sdk.deliveryad;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError SERVER_ERROR = new AdError(2000, "Server error");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
