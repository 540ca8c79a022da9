package codec;

/**
 * The code point table the decoders of CodecRegistry shift through. It decodes nothing: the table
 * for a code point expands every shifted value back to that code point, so the decoders return
 * the data they are given.
 */
public class CodecTable extends TripleCodec {

    private final int codePoint;

    private CodecTable(int codePoint) {
        this.codePoint = codePoint;
    }

    /**
     * A new instance on each call; nothing is cached.
     */
    public static CodecTable tableFor(int codePoint) {
        return new CodecTable(codePoint);
    }

    @Override
    public int compact(int codePoint) {
        // Identity mapping.
        return codePoint;
    }

    @Override
    public int expand(int compacted) {
        // Ignores its argument and returns this table's own code point.
        return codePoint;
    }
}
