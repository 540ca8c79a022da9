// Stand-in for com.google.android.gms.security.ProviderInstaller (Play services): the platform's
// security provider is the current one here, so there is nothing to install.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    /**
     * Installs nothing and never throws; the real method can throw when Play services need repair.
     */
    public static void installIfNeeded(Context context) {
    }
}
