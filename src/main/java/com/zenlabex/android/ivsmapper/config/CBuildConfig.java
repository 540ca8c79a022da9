/*
 * Holds endpoint and build settings for the app in static state. When the class loads, the static
 * initializer fills the public string fields from CodecRegistry calls. Later, initialize(Context)
 * reads a properties asset and copies selected entries into a private map, under keys that
 * CodecRegistry also produces. get(String) then looks values up in that map, so it returns null
 * for every key until initialize has run successfully. The scratch counters are read and written
 * by arithmetic guards in every method, but no stored setting or map key depends on them.
 */
package com.zenlabex.android.ivsmapper.config;

import android.content.Context;
import android.util.Log;

import codec.CodecRegistry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class CBuildConfig {
    // 構成プロパティマップ
    private static final HashMap<String, String> P_BUILD_CONFIGS = new HashMap<>();

    /**
     * Each of these fields starts as "" and is replaced once in the static initializer by the
     * CodecRegistry result for that field, before other code can read it.
     */
    public static String ACCESS_TOKEN_VERIFY_WG_FS_EP = "";
    public static String ASM_DATA = "";
    public static String ASM_LIST = "";
    public static String AUTHORIZATION_EP = "";
    private static String EP_RESOURCE_NAME = "";
    public static String INTERNAL_AUTHORI_EP = "";
    public static String OCR_RES_FS_EP = "";
    public static String USER_AUTHORIZATION_WG_FS_EP = "";
    public static String USER_DEREGISTER_REQ_FS_EP = "";
    public static String USER_REGISTER_REQ_WG_PLUGIN_EP = "";
    public static String USER_REGISTER_RES_FS_EP = "";
    // 設定値には影響しない内部状態値
    public static int scratchState = 32;
    public static int constOne = 1;
    public static int constTwo = 2;
    /**
     * Starts at 0, and the shown code changes it only inside those guards, so it stays 0 unless
     * other code writes it.
     */
    public static int scratchCheck = 0;

    /**
     * These return fixed constants that stand in for literals in the guard expressions; two() is
     * the modulus for the parity tests.
     */
    public static int one() {
        return 1;
    }

    public static int sixtyFive() {
        return 65;
    }

    public static int zero() {
        return 0;
    }

    public static int two() {
        return 2;
    }

    static {
        // Runs once when the class is loaded. Each call receives that field's current empty value
        // plus fixed char arguments, and no call is passed another field's value, so the order of
        // these assignments has no effect between fields.
        EP_RESOURCE_NAME = CodecRegistry.encodeAt(EP_RESOURCE_NAME, (char) 10, (char) 147, (char) 1);
        ACCESS_TOKEN_VERIFY_WG_FS_EP = CodecRegistry.decodeWith(ACCESS_TOKEN_VERIFY_WG_FS_EP, (char) 139, (char) 1);
        AUTHORIZATION_EP = CodecRegistry.decodeWith(AUTHORIZATION_EP, (char) 43, (char) 1);
        INTERNAL_AUTHORI_EP = CodecRegistry.decodeWith(INTERNAL_AUTHORI_EP, (char) 157, (char) 3);
        USER_AUTHORIZATION_WG_FS_EP = CodecRegistry.decodeWith(USER_AUTHORIZATION_WG_FS_EP, (char) 48, (char) 2);
        USER_DEREGISTER_REQ_FS_EP = CodecRegistry.encodeAt(USER_DEREGISTER_REQ_FS_EP, (char) 241, (char) 10, (char) 0);
        USER_REGISTER_REQ_WG_PLUGIN_EP = CodecRegistry.decodeWith(USER_REGISTER_REQ_WG_PLUGIN_EP, (char) 71, (char) 0);
        // With scratchState at 32, the product 32*33 is even, so this block is skipped and
        // scratchCheck stays 0. That in turn keeps the next test false, since 33*32%2 is 0, which
        // equals 0.
        if (scratchState * (one() + scratchState) % constTwo != 0) {
            scratchState = sixtyFive();
            scratchCheck = 29;
        }
        if ((scratchState + constOne) * scratchState % constTwo != scratchCheck) {
            scratchState = sixtyFive();
            scratchCheck = sixtyFive();
            if (scratchState * (constOne + scratchState) % constTwo != 0) {
                scratchState = 85;
                scratchCheck = sixtyFive();
            }
        }
        USER_REGISTER_RES_FS_EP = CodecRegistry.encodeAt(USER_REGISTER_RES_FS_EP, (char) 129, (char) 185, (char) 3);
        OCR_RES_FS_EP = CodecRegistry.encodeAt(OCR_RES_FS_EP, (char) 227, (char) 223, (char) 1);
        ASM_LIST = CodecRegistry.decodeWith(ASM_LIST, (char) 235, (char) 1);
        ASM_DATA = CodecRegistry.encodeAt(ASM_DATA, (char) 163, (char) 118, (char) 2);
    }

    /**
     * 指定されたキーの値を返す。
     *
     * @param key キー文字列
     * @return キーが存在しない場合は null
     */
    public static String get(String key) {
        // Null and empty keys return null before the map is touched; a HashMap by itself would
        // accept a null key.
        if (key == null || key.isEmpty()) {
            return null;
        }

        if ((constOne + scratchState) * scratchState % two() != scratchCheck) {
            if ((constOne + scratchState) * scratchState % two() != zero()) {
                scratchState = 2;
                scratchCheck = 14;
            }
            scratchState = 18;
            scratchCheck = sixtyFive();
        }
        // Returns null both when initialize has not run or has failed and when the asset lacked
        // the matching property, so callers cannot tell these cases apart.
        if (!P_BUILD_CONFIGS.containsKey(key)) {
            return null;
        }
        if ((scratchState * (constOne + scratchState)) % two() != 0) {
            scratchState = 96;
            scratchCheck = 94;
        }
        return P_BUILD_CONFIGS.get(key);
    }

    /**
     * CBuildConfig クラスの初期化。 アセット内の構成ファイルを読み込み、構成プロパティマップに設定します。
     *
     * @param context コンテキスト
     */
    public static void initialize(Context context) {
        if (scratchState * (constOne + scratchState) % two() != 0) {
            scratchState = sixtyFive();
            int nextOne = sixtyFive();
            if ((constOne + scratchState) * scratchState % constTwo != scratchCheck) {
                scratchState = sixtyFive();
                scratchCheck = sixtyFive();
            }
            constOne = nextOne;
            if ((constOne + scratchState) * scratchState % constTwo != scratchCheck) {
                scratchState = sixtyFive();
                scratchCheck = 9;
            }
        }
        // The guard above never prevents loading; intialize_EP runs on every call to initialize.
        intialize_EP(context);
    }

    /**
     * 構成プロパティマップ (P_BUILD_CONFIGS) へ外部EP構成を読み込みます。
     */
    private static void intialize_EP(Context context) {

        Properties properties;
        String value;
        try {
            properties = new Properties();
            // The asset name comes from CodecRegistry. A missing or unreadable asset throws
            // IOException, which the catch below handles.
            properties.load(context.getAssets().open(CodecRegistry.encodeAt("", (char) 100, (char) 15, (char) 2)));
            // Each recognised property key is stored under a different map key, and keys matching
            // no branch are ignored. Iteration order only matters if two branches write the same
            // map key, in which case the later one wins.
            Iterator<Object> iterator = properties.keySet().iterator();
            while (iterator.hasNext()) {
                // Properties loaded from a stream holds only String keys, so this cast does not
                // fail for entries read by load.
                String key = (String) iterator.next();
                value = properties.getProperty(key);
                if (key.equals(CodecRegistry.decodeWith("", (char) 240, (char) 1))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 104, (char) 2), value);
                } else if (key.equals(CodecRegistry.encodeAt("", (char) 3, (char) 236, (char) 1))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 154, (char) 4), value);
                } else if (key.equals(CodecRegistry.decodeWith("", (char) 76, (char) 4))) {
                    if (scratchState * (one() + scratchState) % constTwo != 0) {
                        scratchState = sixtyFive();
                        scratchCheck = 91;
                    }
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 107, (char) 4), value);
                } else if (key.equals(CodecRegistry.decodeWith("", (char) 189, (char) 2))) {
                    if (scratchState * (constOne + scratchState) % constTwo != 0) {
                        scratchState = 43;
                        scratchCheck = 71;
                    }
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 138, (char) 5), value);
                } else if (key.equals(CodecRegistry.decodeWith("", (char) 240, (char) 5))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.encodeAt("", (char) 32, (char) 186, (char) 3), value);
                    if ((constOne + scratchState) * scratchState % constTwo != scratchCheck) {
                        scratchState = sixtyFive();
                        scratchCheck = sixtyFive();
                    }
                } else if (key.equals(CodecRegistry.encodeAt("", (char) 254, (char) 235, (char) 2))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 111, (char) 2), value);
                } else if (key.equals(CodecRegistry.decodeWith("", (char) 170, (char) 5))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.encodeAt("", (char) 88, (char) 206, (char) 1), value);
                } else if (key.equals(CodecRegistry.decodeWith("", (char) 61, (char) 1))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 202, (char) 1), value);
                } else if (key.equals(CodecRegistry.encodeAt("", (char) 143, (char) 16, (char) 3))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.decodeWith("", (char) 23, (char) 0), value);
                } else if (key.equals(CodecRegistry.decodeWith("", (char) 126, (char) 4))) {
                    P_BUILD_CONFIGS.put(CodecRegistry.encodeAt("", (char) 145, (char) 180, (char) 0), value);
                }
            }
            if (scratchState * (constOne + scratchState) % constTwo != scratchCheck) {
                scratchState = 78;
                scratchCheck = 26;
            }
        } catch (IOException e) {
            // On failure, the error is logged under a CodecRegistry tag and not rethrown, so
            // initialize returns normally. Entries put before the failure stay in the map.
            Log.e(CodecRegistry.encodeAt("", (char) 81, (char) 175, (char) 2), e.getMessage());
        }
    }
}
