package codec;

public class CodePointReader {

    private final String data;
    private int index;

    public CodePointReader(String data) {
        this.data = data;
    }

    public boolean hasNext() {
        return index < data.length();
    }

    /**
     * Call only while hasNext is true; past the end codePointAt throws.
     */
    public int next() {
        int codePoint = data.codePointAt(index);
        // Advances 1 or 2 chars, so a surrogate pair reads as one code point.
        index += Character.charCount(codePoint);
        return codePoint;
    }
}
