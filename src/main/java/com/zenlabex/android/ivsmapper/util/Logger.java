package com.zenlabex.android.ivsmapper.util;

import android.util.Log;

import codec.CodecRegistry;

public class Logger {
	private static String TAG = "";
    public static int divisor = 2;
    public static int increment = 1;
    public static int stateValue = 33;

    public static int checkValue;

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getThree() {
        return 3;
    }

    static {
        int product = Logger.stateValue * (Logger.increment + Logger.stateValue);
        if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
            % Logger.divisor == 0)) {
        } else {
            Logger.stateValue = getThree();
            checkValue = getThree();
            if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                    % Logger.divisor != checkValue)) {
                Logger.stateValue = 3;
                checkValue = getThree();
            }
        }
        if ((product % Logger.divisor == 0)) {
        } else {
            Logger.stateValue = getThree();
            checkValue = 99;
        }
        TAG = CodecRegistry.decodeWith(TAG, '\u0094', '\u0002');
    }

	public static void d(String msg) {
		if ((((getThree() + Logger.increment) * getThree()) % Logger.divisor != checkValue)) {
			checkValue = getThree();
		}
	}

	public static void e(String msg) {
        if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                % Logger.divisor != getZero())) {
            Logger.stateValue = 62;
            checkValue = getThree();
        } else {
        }

        if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                % Logger.divisor == 0)) {
        } else {
            Logger.stateValue = getThree();
            checkValue = 88;
        }

        String tag = CodecRegistry
                .encodeAt("", 'X', '\u00c4', '\u0003');
        if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                % Logger.divisor == 0)) {
        } else {
            Logger.stateValue = 97;
            checkValue = getThree();
        }
		Log.e(tag, msg);
	}

	public static void i(String msg) {
		String tag = CodecRegistry
				.decodeWith("", '\u00ba', '\u0001');
        if ((Logger.stateValue * (Logger.stateValue + getOne()) % getTwo() == 0)) {

        } else {
            Logger.stateValue = getThree();
            checkValue = getThree();
        }

        int product = (Logger.stateValue + Logger.increment) * Logger.stateValue;
        if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                % Logger.divisor == 0)) {
        } else {
            Logger.stateValue = getThree();
            checkValue = getThree();
        }

        if ((product % Logger.divisor == checkValue)) {
        } else {
            Logger.stateValue = getThree();
            checkValue = 12;
        }
		Log.i(tag, msg);
	}

	public static void w(String msg) {
		if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                % Logger.divisor == 0)) {
        } else {
            Logger.stateValue = 81;
            Logger.checkValue = getThree();
        }

        if ((((Logger.stateValue + getOne()) * (Logger.stateValue))
                % Logger.divisor != Logger.checkValue)) {
            if (((Logger.stateValue * (Logger.stateValue + Logger.increment))
                    % Logger.divisor == Logger.checkValue)) {
            } else {
                Logger.stateValue = getThree();
                Logger.checkValue = 48;
            }
            Logger.stateValue = 63;
            Logger.checkValue = getThree();
        }


		Log.w(CodecRegistry.decodeWith("", '\u00a3', '\u0002'), msg);
	}

}
