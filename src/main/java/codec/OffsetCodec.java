package codec;

/**
 * Codec that moves compact code points into a range above 127.
 */
public final class OffsetCodec extends TripleCodec {

    /**
     * Expands a compact (11-bit range) code point: the value is reduced modulo 1921
     * and moved above 127. Multiples of 1921 map to 0.
     * @param tagCompacted
     * @return an expanded code point based on a compact (11-bit range) one.
     */
    @Override
    public int expand(int tagCompacted) {
        // Java's % keeps the sign of the dividend, so negative inputs give a result from -1920 to
        // -1.
        int dividend = tagCompacted % 1921;
        if (dividend == 0) {
            return 0;
        }
        // Fix negative values for modulo divide.
        if (dividend < 0) {
            // For example, -5 becomes 1916, which expands to 2043.
            dividend += 1921;
        }
        // Move the result above the first 127 code points.
        int tagExpanded = dividend + 127;
        // Non-zero results fall in 128 to 2047. For example, 1922 reduces to 1 and expands to 128.
        assert tagExpanded >= 127 : "An expanded 11-bit code point should be greater than 127";
        return tagExpanded;
    }

    /**
     * Performs the reverse operation of expand().
     * @param tagExpanded
     * @return a compact (range ~ 11 bits) code point representing an expanded one.
     */
    @Override
    public int compact(int tagExpanded) {
        // 0 passes straight through, matching expand's result for multiples of 1921.
        if (tagExpanded == 0) {
            return 0;
        }
        // This is the inverse of expand for 128 to 2047, giving 1 to 1920. Inputs 1 to 127 give
        // zero or less, and the assert throws when assertions are enabled.
        int quotient = tagExpanded - 127;
        assert(quotient > 0) : "A compacted codepoint is always expected to be > 0";
        return quotient;
    }
}
