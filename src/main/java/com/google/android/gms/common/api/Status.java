/*
 * The outcome of an API call: a status code (zero or less is success) and an optional resolution.
 */
package com.google.android.gms.common.api;

public final class Status {
    public final int g;
    public final Object i;

    public Status(int statusCode, Object resolution) {
        this.g = statusCode;
        this.i = resolution;
    }
}
