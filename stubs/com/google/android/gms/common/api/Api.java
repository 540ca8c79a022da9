// Stand-in for com.google.android.gms.common.api.Api (Play services): names one service API and
// whether this device has it.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;
    private final boolean available;

    public Api(String name, boolean available) {
        this.name = name;
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
