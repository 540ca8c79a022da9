/*
 * Builds a lookup table that turns each MainState constant's ordinal into a fixed case number from
 * 1 to 12, for use by switch statements over that enum. Each entry is written in its own try, so a
 * constant missing at run time (NoSuchFieldError) leaves its slot at 0 and the remaining entries
 * still fill. Alongside the table, four public int fields are set and then tested with modular
 * arithmetic. With the starting values, none of those tests alters them. Any other Throwable is
 * rethrown unchecked.
 */
package com.zenlabex.android.kycasm.manager;

class IdentityVerificationActivity$71 {
    public static int opaqueModulus;
    // Maps MainState ordinals to switch case indices
    static final int[] $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState;
    public static int opaqueMultiplier;
    /**
     * Never assigned before the first check reads it, so it holds the default 0.
     */
    public static int opaqueExpected;
    public static int opaqueOffset;

    static {
        try {
            opaqueMultiplier = 19;
            opaqueModulus = 2;
            opaqueOffset = 1;
            // Sized from values().length, so every ordinal has a slot. Ordinals not listed below
            // stay 0, which matches none of the case numbers 1 to 12.
            $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState = new int[IdentityVerificationActivity.MainState.values().length];
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_AUTH_INIT.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_AUTH_FACE.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_AUTH_LICENSE.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_AUTH_NOTHING.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_LIVENESS.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_LIVENESS_FACE.ordinal()] = 6;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_LIVENESS_LICENSE.ordinal()] = 7;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_LIVENESS_NOTHING.ordinal()] = 8;
            } catch (NoSuchFieldError ignored) {
                int multiplier = opaqueMultiplier;
                // With the starting values, (1 + 19) * 19 = 380, and 380 % 2 = 0. This equals
                // opaqueExpected's default 0, so the body is skipped. It is reached only when
                // ST_LIVENESS_NOTHING is missing.
                if ((opaqueOffset + multiplier) * multiplier % opaqueModulus != opaqueExpected) {
                    opaqueMultiplier = 90;
                    opaqueExpected = eightyOneValue();
                }
            }
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_FINISH.ordinal()] = 9;
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_ERR_DIALOG.ordinal()] = 10;
            } catch (NoSuchFieldError ignored) {}
            try {
                int[] switchMap = $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState;
                int ordinal = IdentityVerificationActivity.MainState.ST_FINISH_DIALOG.ordinal();
                int multiplier = opaqueMultiplier;
                // Same test against zeroValue(): 380 % 2 = 0, so opaqueMultiplier and opaqueOffset
                // keep 19 and 1.
                if ((opaqueOffset + multiplier) * multiplier % opaqueModulus != zeroValue()) {
                    opaqueMultiplier = 52;
                    opaqueOffset = 67;
                }
                switchMap[ordinal] = 11;
                int multiplierAfter = opaqueMultiplier;
                // With offset 1, this is the product of two consecutive ints, which is always
                // even, even after int overflow. The remainder mod 2 is therefore 0 and nothing
                // changes.
                if (multiplierAfter * (opaqueOffset + multiplierAfter) % opaqueModulus != 0) {
                    opaqueMultiplier = 64;
                    opaqueOffset = 84;
                }
            } catch (NoSuchFieldError ignored) {}
            try {
                $SwitchMap$com$nec$android$kycasm$manager$IdentityVerificationActivity$MainState[IdentityVerificationActivity.MainState.ST_ABORT.ordinal()] = 12;
                int multiplier = opaqueMultiplier;
                // As above, 19 * 20 % 2 = 0, so the fields are left as set.
                if (multiplier * (opaqueOffset + multiplier) % opaqueModulus != 0) {
                    opaqueMultiplier = 41;
                    opaqueOffset = eightyOneValue();
                }
            } catch (NoSuchFieldError ignored) {}
        } catch (Throwable runtimeException) {
            // A non-Error Throwable leaving a static initializer reaches callers wrapped in
            // ExceptionInInitializerError.
            throw rethrow(runtimeException);
        }
    }

    /**
     * Supplies the 0 that the second check compares against.
     */
    public static int zeroValue() {
        return 0;
    }

    public static int eightyOneValue() {
        return 81;
    }

    /**
     * The unchecked cast to T, which is inferred from the call site, lets a checked exception be
     * thrown without a throws clause. The RuntimeException return type lets callers write "throw
     * rethrow(t)", and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
