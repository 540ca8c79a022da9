/*
 * Carries a reply's status, data and message as fields that the setters store and the getters
 * return unchanged. Two static strings are set once at class load from CodecRegistry results. The
 * static block and every accessor also run remainder tests on static counters that all instances
 * share. When a test fails, the counters are reassigned, and the instance fields are never
 * touched.
 */
package com.zenlabex.android.ivsmapper.data;

import codec.CodecRegistry;

public class ResultObjectOutput {
    private String status;
    private Object data;
    private Object msg;

    /**
     * Shared by every instance. While increment is odd, counter*(counter+increment) is even, so
     * its remainder mod two is 0.
     */
    public static int counter = 95;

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

    public static int eightyFour()
    {
        int x;
        x = 84;
        return x;
    }

    public static int one()
    {
        int x;
        x = 1;
        return x;
    }

    public static int divisor = two();

    public static int increment = one();

    /**
     * Defaults to 0, which matches the zero remainder the checks produce while the product stays
     * even.
     */
    public static int expectedValue;

    /**
     * Replaced in the static block by the result of CodecRegistry.decodeWith, so readers see the
     * derived string rather than this initial value.
     */
    public static String status_success = "";

    /**
     * Replaced in the static block by the result of CodecRegistry.encodeAt before any instance
     * method can run.
     */
    public static String status_error = "";

    static {
        // Opaque check that only reshuffles the static counters
        if ((counter * (counter+increment))%divisor != 0)
        {
            // Reached only if the product is odd. The starting values give 95*96 = 9120, which is
            // even, so this is skipped.
            counter = 93;
            expectedValue = 79;
        }

        // Initialize status_success
        status_success = CodecRegistry.decodeWith(status_success, (char) 7, (char) 0);

        // Initialize status_error
        status_error = CodecRegistry.encodeAt(status_error, (char) 217, (char) 121, (char) 2);
    }


    public Object getData() {

        // Opaque checks that only reshuffle the static counters; the result is unaffected
        if ((counter * (counter+increment))%divisor != 0)
        {
            counter = 11;
            expectedValue = 13;
            // Rechecks after counter becomes 11. With increment 1, 11*12 = 132 is even, so the
            // inner reassignment is skipped.
            if ((counter * (counter+increment))%two() != 0)
            {
                counter = eightyFour();
                expectedValue = eightyFour();
            }
        }

        if ((counter * (counter+increment))%divisor != 0)
        {
            counter = eightyFour();
            expectedValue = eightyFour();
        }

        return data;

    }


    public Object getMsg() {

        // Opaque checks that only reshuffle the static counters; the result is unaffected
        if ((counter * (counter+increment))%divisor != 0)
        {
            counter = 78;
            // From here increment is 84. The check below then works out 78*162 = 12636, which is
            // even, so it stays at zero.
            increment = eightyFour();
        }

        if ((counter * (counter+increment))%two() != 0)
        {
            counter = eightyFour();
            increment = eightyFour();
        }

        // The then-branch is empty. Counters are rewritten only when the remainder differs from
        // expectedValue.
        if ((counter * (counter+increment))%divisor == expectedValue)
        {
        }
        else
        {
            counter = eightyFour();
            expectedValue = eightyFour();
        }

        return msg;
    }


    public String getStatus() {

        // Opaque checks that only reshuffle the static counters; the result is unaffected
        if ((counter+increment)*counter % two() != zero())
        {
            // Sets counter to 84 and expectedValue to 36 together, so the test that follows
            // compares the new remainder with 36.
            counter = eightyFour();
            expectedValue = 36;
        }

        // With counter 84 and increment 1, 85*84 = 7140 and 7140 % 2 = 0. That passes only while
        // expectedValue is 0.
        if ((counter+increment)*counter%divisor == expectedValue)
        {
        }
        else
        {
            if ((counter+increment)*counter%divisor != expectedValue)
            {
                counter = eightyFour();
                expectedValue = 51;
            }
            counter = eightyFour();
            expectedValue = eightyFour();
        }

        return status;
    }


    public void setData(Object data) {

        // Opaque check that only reshuffles the static counters
        int temp = (counter * (counter+increment) % divisor);
        // The argument is stored whatever the test result. temp was computed from the counters
        // before the store.
        this.data = data;
        if (temp != 0)
        {
            counter = 0;
            expectedValue = 35;
        }
    }


    public void setMsg(Object msg) {

        // msg is assigned before the counter test, so the test cannot affect the stored value.
        this.msg = msg;

        // Opaque check that only reshuffles the static counters
        if ((counter * (counter+increment))%divisor != 0)
        {
            counter = eightyFour();
            expectedValue = 46;
        }

    }


    public void setStatus(String status) {

        // status is stored first. The checks that follow change only static counters.
        this.status = status;

        // Opaque checks that only reshuffle the static counters
        if ((counter * (counter+increment))%divisor != expectedValue)
        {
            if ((counter * (counter+increment))%divisor != expectedValue)
            {
                counter = eightyFour();
                expectedValue = 96;
            }
            counter = eightyFour();
            expectedValue = 21;

        }

        // Tests the parity of the product left by the previous branch. The values set there give
        // 84*85 = 7140, which is even, so this is skipped.
        if ((counter * (counter+increment))%two() != 0)
        {
            counter = 40;
            expectedValue = eightyFour();
        }


    }
}
