/*
 * Reads, writes and removes string entries in a SharedPreferences instance. That instance, and the
 * accessor methods used on it, are found through reflection by decoded names. Each public method
 * obtains the preferences through getPrefferences and reaches the needed call with Method.invoke.
 * It then unwraps InvocationTargetException to its cause and passes any Throwable out unchecked
 * through rethrow. Before or around that work, each method runs parity checks on the shared static
 * counters offsetValue and guardValue, which may reassign them.
 */
package com.zenlabex.android.kycasm.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import text.codec.StringDecoder;

import codec.MethodNameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {


    /**
     * Checks compare (n * (n + 1)) % divisorValue with guardValue or zero. Such a product of
     * consecutive ints is even, so while divisorValue is 2 the remainder is 0.
     */
    public static int divisorValue = 2;

    public static int constZero() {
        return 0;
    }

    public static int constEightySix() {
        return 86;
    }

    public static int constOne() {
        return 1;
    }

    public static int constTwo() {
        return 2;
    }

    public static int offsetValue = 79;

    public static int unitValue = 1;

    public static int guardValue;

    /**
     * Resolves a Context method taking a String and an int, and invokes it on context with a
     * decoded name and 0. The result is cast to SharedPreferences, so another return type ends in
     * a ClassCastException that rethrow passes out.
     */
    private static SharedPreferences getPrefferences(final Context context) {
        try {
            // Computed before the following checks may change the counters.
            int initialProduct = (offsetValue + unitValue) * offsetValue;
            if ((offsetValue * (constOne() + offsetValue)) % divisorValue != 0) {
                offsetValue = (82);
                guardValue = (constEightySix());
            }
            if (((offsetValue + unitValue) * offsetValue) % divisorValue != (constZero())) {
                offsetValue = (constEightySix());
                guardValue = (constEightySix());
            }
            // With the starting values, initialProduct is 79 * 80 = 6320, which is even. With
            // guardValue at its default 0 this block is skipped, so it runs only once guardValue
            // is nonzero.
            if ((initialProduct % divisorValue) != (guardValue)) {
                if (((unitValue + offsetValue) * offsetValue) % divisorValue != (constZero())) {
                    offsetValue = (90);
                    guardValue = (2);
                }
                offsetValue = (59);
                guardValue = (constEightySix());
            }

            final String param = StringDecoder.decode("", (char) 134, (char) 5);

            // The Context method is looked up reflectively by an encoded name.
            Method method = Context.class
                    .getMethod(MethodNameDecoder.decodeName("", (char) 47, (char) 3), String.class, int.class);
            Object resultPrefs;
            try {
                resultPrefs = method.invoke(context, param, 0);
            } catch (InvocationTargetException e) {
                // Throwing the cause lets callers see the exception raised by the invoked method
                // instead of the reflection wrapper.
                throw e.getCause();
            }
            return (SharedPreferences) resultPrefs;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the string stored under key, read through a SharedPreferences method taking two
     * Strings. That method is invoked with key and an empty string as the second argument, and its
     * result is cast to String.
     */
    public static String getSettingsParam(final Context context, final String key) {
        try {
            if ((((offsetValue + unitValue) * offsetValue) % constTwo()) != (guardValue)) {
                if ((((offsetValue + constOne()) * offsetValue) % divisorValue) != (guardValue)) {
                    offsetValue = (constEightySix());
                    guardValue = (constEightySix());
                }
                offsetValue = (93);
                guardValue = (98);
            }
            final SharedPreferences prefs = getPrefferences(context);

            // This check runs after getPrefferences, so it sees any counters reassigned inside
            // that call.
            if (((offsetValue * (unitValue + offsetValue)) % constTwo()) != (constZero())) {
                offsetValue = (constEightySix());
                guardValue = (constEightySix());
            }
            Method method = SharedPreferences.class
                    .getMethod(MethodNameDecoder.decodeNameWithThirdKey("", (char) 94, (char) 98, (char) 2),
                            String.class, String.class);
            Object resultParam;
            try {
                resultParam = method.invoke(prefs, key, "");
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) resultParam;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Gets an editor from a no-argument SharedPreferences method found by decoded name, then
     * removes key and commits.
     */
    public static void removeSettingsParam(final Context context, final String key) {
        try {
            // Taken before the following check may change the counters.
            int initialRemainder = ((offsetValue + unitValue) * offsetValue) % divisorValue;
            int initialGuard = guardValue;
            int eightySix = constEightySix();
            // 86 * 87 = 7482 is even, so this reset runs only if divisorValue no longer holds 2.
            if ((eightySix * (unitValue + eightySix)) % constTwo() != 0) {
                offsetValue = (9);
                guardValue = (constEightySix());
            }
            // Uses the remainder and guard captured before the preceding check, so a reset there
            // cannot change this decision.
            if (initialRemainder != (initialGuard)) {
                if (((unitValue + offsetValue) * offsetValue) % divisorValue != (guardValue)) {
                    offsetValue = (constEightySix());
                    guardValue = (constEightySix());
                }
                if ((((offsetValue + unitValue) * offsetValue) % divisorValue) != (guardValue)) {
                    offsetValue = (constEightySix());
                    guardValue = (constEightySix());
                }
                offsetValue = (43);
                guardValue = (24);
            }
            final SharedPreferences prefs = getPrefferences(context);

            Method method = SharedPreferences.class.getMethod(MethodNameDecoder.decodeName("", (char) 94, (char) 1));
            Object result;
            try {
                result = method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final SharedPreferences.Editor editorResult = (SharedPreferences.Editor) result;
            editorResult.remove(key);
            // commit writes the removal to storage before returning.
            editorResult.commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Stores value under key. The write takes place only in the innermost handler. That handler is
     * reached after a NegativeArraySizeException, a NullPointerException and a second
     * NegativeArraySizeException, and it returns from there.
     */
    public static void setSettingsParam(final Context context, final String key, final String value) {
        try {
            // Each guarded statement below throws, so control always continues in its handler.
            while (true) {
                try {
                    // Allocating an array of size -1 throws NegativeArraySizeException, an
                    // Exception, so the handler below is entered.
                    int[] negativeArray = new int[-1];
                } catch (Exception e) {
                    offsetValue = (constEightySix());
                    try {
                        while (true) {
                            ((String) null).length();
                        }
                    } catch (Exception e1) {
                        offsetValue = (constEightySix());
                        try {
                            while (true) {
                                int[] negativeArray = new int[-1];
                            }
                        } catch (Exception e2) {
                            // offsetValue is now 86, and 86 * 87 = 7482 is even. So while
                            // divisorValue is 2, the next check leaves guardValue unchanged.
                            offsetValue = (constEightySix());
                            if (((offsetValue * (unitValue + offsetValue)) % divisorValue) != 0) {
                                offsetValue = (constEightySix());
                                guardValue = (constEightySix());
                            }
                            // Anything thrown from here is raised inside a catch block, so it
                            // leaves the nested handlers and reaches the outer Throwable handler.
                            final SharedPreferences prefs = getPrefferences(context);
                            Method method = SharedPreferences.class
                                    .getMethod(MethodNameDecoder.decodeNameWithThirdKey("", (char) 56, (char) 216, (char) 2));
                            Object result;
                            try {
                                result = method.invoke(prefs);
                            } catch (InvocationTargetException e3) {
                                throw e3.getCause();
                            }
                            final SharedPreferences.Editor editorResult = (SharedPreferences.Editor) result;

                            if (((offsetValue * (unitValue + offsetValue)) % divisorValue) != 0) {
                                offsetValue = (constEightySix());
                                guardValue = (9);
                            }
                            // The editor comes from a no-argument method resolved by a decoded
                            // name. putString stages the entry until commit.
                            editorResult.putString(key, value);
                            // commit stores the value synchronously, and the return then ends the
                            // outer loop.
                            editorResult.commit();
                            return;
                        }
                    }
                }
                int eightySix = constEightySix();
                if (((eightySix * (unitValue + eightySix)) % divisorValue) != 0) {
                    offsetValue = (64);
                    guardValue = (32);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so this unchecked cast lets any
        // throwable, checked or not, leave unchanged without a throws clause. Callers write throw
        // rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
