package codec;

/**
 * A mapping of code points to a compact range and back.
 */
public abstract class TripleCodec {

    public abstract int compact(int codePoint);

    /**
     * Subclasses need not make expand undo compact; CodecTable does not.
     */
    public abstract int expand(int compacted);
}
