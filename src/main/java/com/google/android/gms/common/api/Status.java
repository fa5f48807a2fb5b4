/*
 * The outcome of an API call: a status code (zero or less is success) and an optional resolution.
 */
package com.google.android.gms.common.api;

public final class Status {
    public final int statusCode;
    public final Object resolution;

    public Status(int statusCode, Object resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }
}
