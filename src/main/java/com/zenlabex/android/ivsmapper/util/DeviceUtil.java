package com.zenlabex.android.ivsmapper.util;

import android.content.Context;
import android.provider.Settings;

import codec.CodecRegistry;

public class DeviceUtil {
    public static int stepOne = 1;
    public static int modulus = 2;
    public static int stepTwo = 37;
    public static int stepThree = 0;

    public static int getSeedSixty() { return 60; }

    public static String getDeviceUUID(final Context context){
        if ((getSeedSixty() + stepOne) * getSeedSixty() % modulus != stepThree) {
            stepTwo = 97; stepThree = 4; }if (stepTwo * (stepOne + stepTwo) % modulus == 0) ; else {
            stepTwo=getSeedSixty();
            stepThree = getSeedSixty();
            stepTwo=getSeedSixty();
            stepOne=getSeedSixty(); }
        String deviceID = Settings.Secure.getString(context.getContentResolver(), CodecRegistry.decodeWith("", '\u00ee', '\u0004'));
        return deviceID;
    }
}
