/*
 * Captures a snapshot of the device at construction: OS type and API level, two version strings
 * formatted from resources, fingerprint hardware presence, default display size and density, and
 * the android.os.Build identification fields. All instance fields are final and set once in the
 * constructor, and the @Expose and @SerializedName annotations give the JSON names Gson uses when
 * it serializes only exposed fields.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

import java.util.Locale;

/**
 * デバイス情報
 *
 */
public class DeviceInfo {
    // AndroidかiOSか
    @Expose(serialize = false)
    private static final String DEVINFO_OS = "Android";

    /**OS種別(Android or iOS)*/
    @Expose
    @SerializedName("os")
    public final String os;

    /** OSのバージョン。*/
    @Expose()
    @SerializedName("osVersion")
    public final String osVersion;

    /** SDKバージョン。NECSDKのバージョン */
    @Expose
    @SerializedName("sdkVersion")
    public final String sdkVersion;

    /** カスタムバージョン。各OEMでカスタマイズしたバージョン（保留）*/
    @Expose
    @SerializedName("customVersion")
    public final String customVersion;

    /** 型番。[Android: android.os.Build.MODEL]*/
    @Expose()
    @SerializedName("osModel")
    public final String osModel;

    /** fingeprintが利用できるかどうか */
    @Expose()
    @SerializedName("enableFingerprint")
    public final boolean enableFingerprint;

    /** スクリーンの高さ */
    @Expose()
    @SerializedName("screenPixelH")
    public final long screenPixelH;

    /** スクリーンの幅 */
    @Expose()
    @SerializedName("screenPixelW")
    public final long screenPixelW;

    /** スクリーンのDPI(高さ) */
    @Expose()
    @SerializedName("screenDpiH")
    public final long screenDpiH;

    /** スクリーンのDPI(幅) */
    @Expose()
    @SerializedName("screenDpiW")
    public final long screenDpiW;

    /*** デバイス情報(android.os.Build以下の値)
     ***/
    /** android.os.Build.BOARD*/
    @Expose
    @SerializedName("board")
    public final String board;
    /** android.os.Build.BOOTLOADER*/
    @Expose
    @SerializedName("bootloader")
    public final String bootloader;
    /** android.os.Build.BRAND*/
    @Expose
    @SerializedName("brand")
    public final String brand;
    /** android.os.Build.DEVICE*/
    @Expose
    @SerializedName("device")
    public final String device;
    /** android.os.Build.DISPLAY*/
    @Expose
    @SerializedName("display")
    public final String display;
    /** android.os.Build.FINGERPRINT*/
    @Expose
    @SerializedName("fingerprint")
    public final String fingerprint;
    /** android.os.Build.HARDWARE*/
    @Expose
    @SerializedName("hardware")
    public final String hardware;
    /** android.os.Build.HOST*/
    @Expose
    @SerializedName("host")
    public final String host;
    /** android.os.Build.ID*/
    @Expose
    @SerializedName("id")
    public final String id;
    /** android.os.Build.MANUFACTURER*/
    @Expose
    @SerializedName("manufacture")
    public final String manufacture;
    /** android.os.Build.PRODUCT*/
    @Expose
    @SerializedName("product")
    public final String product;
    /** android.os.Build.SERIAL*/
    @Expose
    @SerializedName("serial")
    public final String serial;
    /** android.os.Build.TAGS*/
    @Expose
    @SerializedName("tags")
    public final String tags;
    /** android.os.Build.TYPE*/
    @Expose
    @SerializedName("type")
    public final String type;
    /** android.os.Build.USER*/
    @Expose
    @SerializedName("user")
    public final String user;
    /** android.os.Build.CPU_ABI*/
    @Expose
    @SerializedName("cpuAbi")
    public final String cpuAbi;
    /** android.os.Build.CPU_ABI2*/
    @Expose
    @SerializedName("cpuAbi2")
    public final String cpuAbi2;
    /** android.os.Build.TIME */
    @Expose
    @SerializedName("time")
    public final String time;

    /**
     * Needs a Context that can supply resources and the window and fingerprint system services;
     * values are read once here, so later display changes are not reflected.
     */
    public DeviceInfo(Context con) {
        os = DEVINFO_OS;
        // The API level number rather than a release name, e.g. SDK_INT 30 becomes "30".
        osVersion = Integer.toString(Build.VERSION.SDK_INT);
        // The layout of the version text comes from the FS_deviceinfo_sdk_version resource; the
        // code only supplies a fixed long argument, formatted with the default locale.
        sdkVersion =
                String.format(Locale.getDefault(),
                        con.getResources().getString(R.string.FS_deviceinfo_sdk_version),
                        16908288L);
        // Same pattern with 0 as the argument, so the resource string alone decides what is shown.
        customVersion =
                String.format(Locale.getDefault(),
                        con.getResources().getString(R.string.FS_deviceinfo_custom_version),
                        0L);
        osModel = Build.MODEL;
        boolean tempbool = false;
        // FingerprintManager exists only from API 23, so older devices report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fpifm = (FingerprintManager) con.getSystemService(Context.FINGERPRINT_SERVICE);
            // Without the USE_FINGERPRINT permission the manager is not queried and the flag stays
            // false.
            if (fpifm != null && ContextCompat.checkSelfPermission(con, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED) {
                // Reports whether a sensor is present, not whether any fingerprint is enrolled.
                tempbool = fpifm.isHardwareDetected();
            }
        }
        enableFingerprint = tempbool;
        // Display values come from the default display of the window service obtained from the
        // given Context.
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // Pixel sizes are ints widened to long; the density values below are floats truncated
        // toward zero, so an xdpi of 401.9 becomes 401.
        screenPixelH = dm.heightPixels;
        screenPixelW = dm.widthPixels;
        screenDpiH = (long) dm.ydpi;
        screenDpiW = (long) dm.xdpi;
        board = Build.BOARD;
        bootloader = Build.BOOTLOADER;
        brand = Build.BRAND;
        device = Build.DEVICE;
        display = Build.DISPLAY;
        fingerprint = Build.FINGERPRINT;
        hardware = Build.HARDWARE;
        host = Build.HOST;
        id = Build.ID;
        manufacture = Build.MANUFACTURER;
        product = Build.PRODUCT;
        serial = Build.SERIAL;
        tags = Build.TAGS;
        type = Build.TYPE;
        user = Build.USER;
        cpuAbi = Build.CPU_ABI;
        cpuAbi2 = Build.CPU_ABI2;
        // Build.TIME is a millisecond count, stored as its decimal string.
        time = String.valueOf(Build.TIME);
    }
}
