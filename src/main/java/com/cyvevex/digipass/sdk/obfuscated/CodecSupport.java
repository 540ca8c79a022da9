package com.cyvevex.digipass.sdk.obfuscated;

import java.math.BigInteger;

/** Digit and byte helpers of the engine. */
public final class CodecSupport {

    private CodecSupport() {
    }

    public static final class DigitCodec {

        private static final BigInteger MASK64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

        private DigitCodec() {
        }

        /** Value 0..15 of an ASCII hex digit, -1 for any other byte. */
        public static byte decodeDigit(byte c) {
            // Masking keeps bytes above 0x7F from becoming negative chars; any non-hex byte yields
            // -1.
            return (byte) Character.digit((char) (c & 0xFF), 16);
        }

        /**
         * Turns each full group of 20 decimal digits into the 16 hex digits of its value (the low
         * 64 bits); a shorter tail is kept as it is.
         */
        public static String encodeDigits(String decimal) {
            StringBuilder out = new StringBuilder();
            int i = 0;
            // Worked example: 45 digits give two 16-hex-digit groups and a 5-digit tail, 37
            // characters.
            for (; i + 20 <= decimal.length(); i += 20) {
                // 20 digits can exceed 2^64-1, so only the low 64 bits are kept. A group that does
                // not parse as a number throws NumberFormatException.
                String hex = new BigInteger(decimal.substring(i, i + 20)).and(MASK64).toString(16).toUpperCase();
                // Left-pads to 16 hex digits: value 255 gives 00000000000000FF.
                for (int pad = hex.length(); pad < 16; pad++) {
                    out.append('0');
                }
                out.append(hex);
            }
            // Fewer than 20 remaining digits are appended unchanged, still decimal.
            return out.append(decimal.substring(i)).toString();
        }

        public static byte[] copyBytes(byte[] b) {
            return b == null ? null : b.clone();
        }

        public static byte[] copyRange(byte[] b, int offset, int length) {
            byte[] out = new byte[length];
            // Throws when offset plus length runs past the end of b.
            System.arraycopy(b, offset, out, 0, length);
            return out;
        }

        /** Big-endian value of up to 8 bytes; 0 for null. */
        public static long bytesToLong(byte[] b) {
            long v = 0;
            if (b != null) {
                for (byte x : b) {
                    // With more than 8 bytes, the leading ones are shifted out: {0x01, 0x02} gives
                    // 258.
                    v = (v << 8) | (x & 0xFF);
                }
            }
            return v;
        }

        /** The 8 big-endian bytes of v. */
        public static byte[] longToBytes(long v) {
            byte[] out = new byte[8];
            for (int i = 7; i >= 0; i--) {
                // Filled from the last byte, so out[0] holds the top byte; >>> avoids sign fill.
                out[i] = (byte) v;
                v >>>= 8;
            }
            return out;
        }
    }
}
