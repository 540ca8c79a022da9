// Stand-in for com.google.android.gms.common.api.Status (Play services): the status of a call.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts here; the real Status takes any code at or below 0 as success.
        return statusCode == 0;
    }
}
