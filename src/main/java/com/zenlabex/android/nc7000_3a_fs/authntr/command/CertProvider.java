/*
 * Supplies a certificate as raw bytes through a single method.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

public interface CertProvider {
    byte[] getCert();
}
