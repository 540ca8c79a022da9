package com.zenlabex.android.ivsmapper.util;

import com.zenlabex.android.ivsmapper.config.CBuildConfig;

import codec.CodecRegistry;

public class UrlUtil {
	
	private static final String TAG;
    public static int modulus = 2;
    public static int counter = 1;
    public static int step = 1;
    public static int expectedValue;

    static {
        if (((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == 0)) {
        } else {
            UrlUtil.counter = 26;
            expectedValue = getSixtyThree();

            if ((((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == 0))) {
            } else {
                UrlUtil.counter = 68;
                expectedValue = getSixtyThree();
            }
        }

		TAG = UrlUtil.class.getCanonicalName();
        if (((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == 0)) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = 50;
        }
    }

    public static int getTwo() {
        return 2;
    }

    public static int getSixtyThree() {
        return 63;
    }

    public static int getOne() {
        return 1;
    }

    public static int getZero() {
        return 0;
    }

    public static String getCOServerUserAuthorizationUrl() {
        if (((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == 0)) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = 26;
        }

        String key = CodecRegistry.decodeWith(
                "", '\u00a4', '\u0003');
        
        String url = CBuildConfig.get(key);
        Logger.d(url);
		return url;
	}

    public static String getCOServerUserDeRegisteReqUrl() {
        if ((((UrlUtil.counter + UrlUtil.step) * UrlUtil.counter) % UrlUtil.modulus == expectedValue)) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = getSixtyThree();
        }

        String key = CodecRegistry.decodeWith(
                "", '\u00bc', '\0');
        
        String url = CBuildConfig.get(key);
        Logger.d(url);
        return url;
	}

	public static String getCOServerUserRegisteReqUrl() {
        if ((UrlUtil.counter * (UrlUtil.counter + getOne())) % UrlUtil.modulus == 0) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = 67;
        }

        String key = CodecRegistry.encodeAt(
                "", '\u00fa', '\u009c', '\u0003');
        
        String url = CBuildConfig.get(key);
        Logger.d(url);
        return url;
    }

    public static String getCOServerUserRegisteResUrl() {
        while (true) {
            try {
                // a negative array size always throws, so the catch branch always runs
                int[] probe = new int[-1];
            } catch (Exception e) {
                UrlUtil.counter = 39;

                String key = CodecRegistry.decodeWith(
                        "", 'Y', '\u0005');

                String url = CBuildConfig.get(key);
                Logger.d(url);
                return url;
            }
            if (((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == 0)) {
            } else {
                UrlUtil.counter = getSixtyThree();
                expectedValue = getSixtyThree();
                if ((((getSixtyThree() + UrlUtil.step) * getSixtyThree()) % UrlUtil.modulus == expectedValue)) {
                } else {
                    UrlUtil.counter = getSixtyThree();
                    expectedValue = getSixtyThree();
                }
            }
        }
    }

	public static String getOCServerAccessTokenVerifyUrl() {
        if (((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == getZero())) {
        } else {
            if (((UrlUtil.counter * (UrlUtil.counter + getOne())) % UrlUtil.modulus == getZero())) {
            } else {
                UrlUtil.counter = 45;
                expectedValue = getSixtyThree();
            }

            UrlUtil.counter = 72;
            expectedValue = 53;
        }

        String key = CodecRegistry.decodeWith(
                "", '\u00cc', '\u0004');
        if (((UrlUtil.counter * (UrlUtil.counter + UrlUtil.step)) % UrlUtil.modulus == expectedValue)) {
        } else {
            UrlUtil.counter = 36;
            expectedValue = 28;
        }
        
        String url = CBuildConfig.get(key);
        Logger.d(url);
        return url;
    }

    public static String getOCServerAuthorizationUrl() {
        int product = (UrlUtil.counter + getOne()) * UrlUtil.counter;
        if ((((UrlUtil.counter + UrlUtil.step) * UrlUtil.counter) % UrlUtil.modulus == 0)) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = getSixtyThree();
        }

        if ((product % UrlUtil.modulus == expectedValue)) {
        } else {
            UrlUtil.counter = 96;
            expectedValue = 70;
        }

        String key = CodecRegistry.encodeAt(
                "", 's', '\u0089', '\u0001');
        
        String url = CBuildConfig.get(key);
        Logger.d(url);
        return url;
    }

    public static String getOCServerInternalAuthoriUrl() {
        int sum = UrlUtil.counter + UrlUtil.step;
        if (((UrlUtil.counter + UrlUtil.step) * UrlUtil.counter % getTwo() == 0)) {

        } else {
            UrlUtil.counter = 25;
            expectedValue = getSixtyThree();
        }

        if ((sum * UrlUtil.counter % UrlUtil.modulus == expectedValue)) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = getSixtyThree();
        }

        String key = CodecRegistry.decodeWith(
                "", '\u0097', '\u0005');
        
        String url = CBuildConfig.get(key);
        Logger.d(url);

        if (((UrlUtil.counter + UrlUtil.step) * UrlUtil.counter % getTwo() == 0)) {
        } else {
            UrlUtil.counter = getSixtyThree();
            expectedValue = 31;
        }
        return url;
    }

}
