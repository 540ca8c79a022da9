/*
 * Supplies the certificate to CertProvider callers by returning whatever bytes the native getter
 * produces.
 */
package com.zenlabex.android.nc7000_3a_fs.jni;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.CertProvider;

public class FCAttestationKey implements CertProvider {
    @Override
    public byte[] getCert() {
        return JNIgetFCCert();
    }

    public static native byte[] JNIgetFCCert();
}
