/*
 * Holds the error code and message of a server reply. Its getters and setters return and store the
 * two fields unchanged. Each getter, and setMessage, also tests and may rewrite static counters
 * that all instances share; those counters never feed into the returned values.
 */
package com.zenlabex.android.ivsmapper.data;

public class RPServerRequest {
    private int errorCode;
    private String message;
    public static int scratchValue = 18;

    public static int zero()
    {
        int x;
        x = 0;
        return x;
    }
    public static int two()
    {
        int x;
        x = 2;
        return x;
    }
    public static int ninetyThree()
    {
        int x;
        x = 93;
        return x;
    }

    /**
     * Starts at the default 0, which is the remainder the parity checks expect.
     */
    public static int expectedCheck;

    public static int modulus = two();

    public static int increment = 1;

    public int getErrorCode() {
        int temp;

        // Opaque check that only reshuffles the static counters; the result is unaffected
        temp = (scratchValue+increment)*scratchValue%two();

        // Starting values give (18+1)*18 % 2 = 342 % 2 = 0, which equals expectedCheck, so the
        // reassignment is skipped.
        if (temp!= expectedCheck)
        {
            scratchValue = ninetyThree();
            expectedCheck = ninetyThree();
        }
        return errorCode;
    }


    public String getMessage() {
        // Opaque check that only reshuffles the static counters; the result is unaffected
        int temp = (ninetyThree()+increment)*ninetyThree()%modulus;
        if (temp != expectedCheck)
        {
            scratchValue = 57;
            expectedCheck = 28;
        }
        return message;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {

        // Opaque checks that only reshuffle the static counters
        if ((this.scratchValue*(this.scratchValue+this.increment))%this.modulus != 0)
        {
            scratchValue = 50;
            expectedCheck = 98;
        }

        // If the first branch ran, the product is 50*51 = 2550, which is even, so 0 is compared
        // with 98 and the counters move to 17 and 93.
        if ((scratchValue*(scratchValue+increment))%modulus != expectedCheck)
        {
            scratchValue = 17;
            expectedCheck = ninetyThree();
        }
        // The message is stored after the checks, so their outcome has no effect on it.
        this.message = message;
    }
}
