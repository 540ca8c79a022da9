/*
 * Client contract for routing a UAF message, discovering authenticators, opening an
 * authenticator's settings by index or by AAID, and cleaning up. Results come back through
 * callback or completion objects rather than return values.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

public interface FSClient {
    public void UAFoperation(String message, FSParameter parameter, FSCallback callback);
    public void cleanup(FSParameter parameter);
    public void discover(FSParameter parameter, FSGetInfoCompletion completion);
    public void openSettings(FSParameter parameter, int authenticatorIndex, FSOpenSettingsCompletion completion);
    public void openSettings(FSParameter parameter, String authenticatorAaid, FSOpenSettingsCompletion completion);
}
