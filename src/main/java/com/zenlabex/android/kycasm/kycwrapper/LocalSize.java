package com.zenlabex.android.kycasm.kycwrapper;

import text.codec.StringDecoder;

public final class LocalSize {
    private final int mWidth;
    private final int mHeight;

    public LocalSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }


    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        } else if (this == object) {
            return true;
        } else  {
            return false;
        }
    }
    public static int zero() {
        return 0;
    }

    public static int two() {
        return 2;
    }
    public static int sizeModulus = two();


    public static int fortyFive() {
        return 45;
    }

    public static int sizeFactor = 27;


    public static int one() {
        return 1;
    }

    public static int sizeOffset = one();
    public static int sizeCheck  = 0;

    // The static counters below are updated as a side effect; the returned values never depend on them.
    public int getWidth() {
        int factor = sizeFactor;
        if (factor * (sizeOffset + factor) % two() != 0) {
            sizeFactor = fortyFive();
            sizeOffset = 67;
        }
        int width = mWidth;
        int nextFactor = sizeFactor;
        if ((sizeOffset + nextFactor) * nextFactor % sizeModulus != sizeCheck) {
            sizeFactor = 23;
            sizeCheck = 71;
        }
        return width;
    }

    public int getHeight() {
        int factor = sizeFactor;
        if ((sizeOffset + factor) * factor % sizeModulus != sizeCheck) {
            sizeFactor = fortyFive();
            sizeCheck = 52;
        }
        try {
            // Always throws a NullPointerException; the height is returned from the handler.
            while (true) {
                ((String) null).length();
            }
        }
        catch (Exception e) {
            sizeFactor = fortyFive();
            int nextFactor = sizeFactor;
            if ((sizeOffset + nextFactor) * nextFactor % sizeModulus != zero()) {
                sizeFactor = 7;
                sizeCheck = 58;
            }
            return mHeight;
        }
    }

    @Override
    public int hashCode() {
        int height = mHeight;
        int factor = sizeFactor;
        if (factor * (sizeOffset + factor) % two() != 0) {
            sizeFactor = 11;
            sizeCheck = fortyFive();
        }
        int width = mWidth;
        int nextFactor = sizeFactor;
        if ((sizeOffset + nextFactor) * nextFactor % sizeModulus != sizeCheck) {
            sizeFactor = fortyFive();
            sizeCheck = fortyFive();
        }
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        int factor = sizeFactor;
        if (factor * (sizeOffset + factor) % sizeModulus != 0) {
            sizeFactor = 46;
            sizeCheck = fortyFive();
        }
        StringBuffer buffer = new StringBuffer();
        int product = (sizeFactor + sizeOffset) * sizeFactor;
        if (product % sizeModulus != zero()) {
            sizeFactor = fortyFive();
            sizeCheck = fortyFive();
        }
        buffer.append(mWidth);
        int nextFactor = sizeFactor;
        if (nextFactor * (sizeOffset + nextFactor) % sizeModulus != 0) {
            sizeFactor = fortyFive();
            sizeCheck = fortyFive();
        }
        return buffer.append(StringDecoder.decode("\f", '\u00eb', '\u0004')).append(mHeight).toString();
    }
}
