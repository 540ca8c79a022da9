/*
 * Answers CertProvider requests with the certificate bytes returned by its own native getter.
 */
package com.zenlabex.android.nc7000_3a_fs.jni;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.CertProvider;

public class FPAttestationKey implements CertProvider {
    @Override
    public byte[] getCert() {
        return JNIgetFPCert();
    }

    public static native byte[] JNIgetFPCert();
}
