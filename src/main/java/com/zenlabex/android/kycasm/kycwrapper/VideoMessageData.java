/*
 * Holds one image frame's data (a byte array plus width, height, scale, quality and counter) that
 * the package-private constructor fills and the getters and setters read or overwrite. Every
 * accessor except getCounter first runs parity tests on the shared static ints stateA, stateB,
 * modulus and guard and may reassign stateA and guard. The stored and returned values never depend
 * on those tests. With the starting values of stateB 1, modulus 2 and guard 0, every test comes
 * out false, so no assignment in them runs.
 */
package com.zenlabex.android.kycasm.kycwrapper;

class VideoMessageData {

    /**
     * The array reference is kept exactly as given: neither the constructor nor setImageBytes
     * copies it, so later writes to the caller's array show through getImageBytes.
     */
    private byte[] imageBytes;
    private int width;
    private int height;
    private double scale;
    private int quality;
    private int counter;

    /**
     *
     * @return width of the image.
     */
    public int getWidth() {
        // stateA times (stateA + 1) is a product of two consecutive ints and so always even, even
        // after int overflow, because wrapping keeps parity. With modulus 2 this gives 0, e.g. 53
        // * 54 = 2862 and 2862 % 2 = 0, which matches guard while guard is 0.
        if( ( stateA * ( stateB + stateA ) ) % modulus != guard ) {
            stateA = 33;
            guard = constThirtyTwo();
        }

        int initialState = stateA;
        if( ( stateA * ( stateB + stateA ) ) % modulus != 0 ) {
            stateA = constThirtyTwo();
            guard = 56;
        }

        int k = constThirtyTwo();
        if( ( k * ( stateB + k ) ) % modulus != 0 ) {
            stateA = 69;
            guard = 10;
        }

        if( ( initialState * ( stateB + initialState ) ) % modulus != 0 ) {
            stateA = constThirtyTwo();
            guard = 82;
        }

        return width;
    }

    public void setWidth(int width) {
        int initialState = stateA;
        // The same consecutive-product parity rule holds here with constOne in place of stateB.
        // The outer block is skipped while guard is 0, and the width store below runs either way.
        if( ( ( ( initialState + constOne() ) * initialState ) % modulus ) != guard ) {
            if( ( initialState * ( stateB + initialState ) % modulus ) != guard ) {
                stateA = 62;
                guard = constThirtyTwo();
            }

            if( ( ( initialState * ( ( stateB + initialState ) ) ) % modulus ) != 0 ) {
                stateA = constThirtyTwo();
                guard = constThirtyTwo();
            }

            stateA = 17;
            guard = constThirtyTwo();
        }

        this.width = width;
    }

    @SuppressWarnings( "WeakerAccess" )
    public byte[] getImageBytes() {

        if( ( stateA * ( ( stateB + stateA ) ) % modulus ) != 0 ) {
            stateA = constThirtyTwo();
            guard = 59;
        }

        if( stateA * ( ( stateB + stateA ) ) % modulus != 0 ) {
            stateA = 41;
            guard = 23;
        }

        byte[] res;
        // The catch only rethrows the same exception, so this acts as a plain read of the field.
        try {
            res = imageBytes;
        }
        catch (Exception e) {
            throw e;
        }

        int product = ( stateA + stateB ) * stateA;
        if( stateA * ( constOne() + stateA ) % modulus != 0 ) {
            stateA = 85;
            guard = 65;
        }

        // product is (stateA + 1) * stateA computed before the test above, so it stays even. The
        // branch runs only if guard has become nonzero.
        if( product % modulus != guard ) {
            stateA = 97;
            guard = constThirtyTwo();
        }

        return (res);
    }

    @SuppressWarnings( "WeakerAccess" )
    public void setImageBytes(byte[] imageBytes) {

        if( ( stateA * ( ( stateB + stateA ) ) % modulus ) != guard ) {
            if( stateA * ( ( ( stateA + constOne() ) ) ) % modulus != 0 ) {
                stateA = constThirtyTwo();
                guard = 23;
            }

            stateA = constThirtyTwo();
            guard = constThirtyTwo();
        }

        if( stateA * ( ( stateB + stateA ) ) % modulus != 0 ) {
            stateA = constThirtyTwo();
            guard = constThirtyTwo();
        }

        this.imageBytes = imageBytes;
    }

    public void setHeight(int height) {
        if( stateA * ( ( stateB + stateA ) ) % modulus != 0 ) {
            stateA = constThirtyTwo();
            guard = constThirtyTwo();
        }

        this.height = height;
        // This test runs after height is already stored, so nothing in the block can change the
        // value kept.
        if( stateA * ( ( stateB + stateA ) ) % modulus != 0 ) {
            stateA = 26;
            int h = constThirtyTwo();
            if( ( ( stateA + constOne() ) * stateA ) % modulus != guard ) {
                stateA = constThirtyTwo();
                guard = constThirtyTwo();
            }
            guard = h;

            if( ( ( ( stateA * ( stateB + stateA ) ) % modulus ) != 0 ) ) {
                stateA = 20;
                guard = 47;
            }
        }
    }

    public int getHeight() {
        int res = height;

        // The left side uses only constants: (32 + 1) * 32 = 1056, and 1056 % 2 = 0. The block
        // therefore runs only when guard is nonzero.
        if (((constThirtyTwo() + constOne()) * constThirtyTwo()) % modulus != guard) {
            int h = constThirtyTwo();
            if (stateA * (stateB + stateA) % modulus != 0) {
                stateA = 71;
                guard = 35;
            }
            if (stateA * (stateB + stateA) % modulus != 0) {
                stateA = constThirtyTwo();
                guard = constThirtyTwo();
            }
            stateA = h;
            guard = constThirtyTwo();
        }
        if (((stateA + stateB) * stateA) % modulus != guard) {
            stateA = constThirtyTwo();
            guard = constThirtyTwo();
        }

        return res;
    }

    public double getScale() {
        double res = scale;
        int initialState = stateA;
        if ((stateA * (stateB + stateA)) % modulus != 0) {
            stateA = constThirtyTwo();
            guard = constThirtyTwo();
            if (((stateB + stateA) * stateA) % modulus != guard) {
                stateA = 51;
                guard = constThirtyTwo();
            }
        }
        // The saved initialState is tested rather than the current stateA, so any change made in
        // the block above does not affect this test.
        if ((initialState * (constOne() + initialState)) % modulus != 0) {
            stateA = constThirtyTwo();
            guard = 87;
            if (((stateA + constOne()) * stateA) % constTwo() != guard) {
                stateA = 63;
                guard = constThirtyTwo();
            }
        }

        return res;
    }

    public int getQuality() {
        if ((stateA * (stateB + stateA)) % modulus != 0) {
            int h = constThirtyTwo();
            stateA = 32;
            guard = h;
        }
        return quality;
    }

    /**
     * This is the one accessor that reads no static state.
     */
    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        // The negated equality skips the block whenever the parity is even, which it is while
        // stateB is 1.
        if (!((((stateA + stateB) * stateA) % constTwo()) == 0)) {
            stateA = 24;
            guard = constThirtyTwo();
        }
        this.counter = counter;
        if(stateA * (stateB + stateA) % modulus != guard) {
            stateA = 34;
            guard = constThirtyTwo();
        }
    }

    public void setQuality(int quality) {
        // The first test uses constTwo and the second uses modulus. While modulus is 2 the two
        // tests coincide.
        if(((stateA + stateB) * stateA)%constTwo() != guard) {
            stateA = 25;
            guard = 5;
        }
        if(((stateA + stateB) * stateA)%modulus != guard) {
            stateA = constThirtyTwo();
            guard = 73;
        }
        this.quality = quality;
    }

    public void setScale(double scale) {
        if(((stateA + stateB) * stateA)%modulus != guard) {
            stateA = 24;
            guard = constThirtyTwo();
        }
        this.scale = scale;
    }

    /**
     * Constructor of the class {@code VideoMessageData}. Creates and initializes a newly allocated {@code VideoMessageData} object.
     */
    VideoMessageData(byte[] imageBytes, int width, int height, double scale, int quality, int counter) {
        // Fields are assigned directly with no checks, and no static state is read or written.
        this.imageBytes = imageBytes;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.quality = quality;
        this.counter = counter;
    }

    // Shared state updated by the accessors; it never affects the returned values.
    public static int stateA = 53;
    /**
     * The parity tests stay false only while stateB is 1, which makes each stateA * (stateB +
     * stateA) a product of consecutive ints.
     */
    public static int stateB =  1;
    public static int modulus = 2;
    /**
     * Many tests compare against guard, so its starting value of 0 is what keeps those blocks from
     * running.
     */
    public static int guard = 0;
    /**
     * These helpers return fixed values and are called in place of literals inside the tests and
     * assignments above.
     */
    public static int constThirtyTwo() {
        return 32;
    }

    public static int constTwo() {
        return 2;
    }

    public static int constZero() {
        return 0;
    }

    public static int constOne() {
        return 1;
    }
}
