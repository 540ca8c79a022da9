/*
 * Immutable width-by-height pair compared by value, so sizes with equal dimensions are equal and
 * hash alike.
 */
package jp.melvono.NeoFaceWrapperSample;

/**
 * プレビューの大きさを表すクラス。
 *
 */
public final class PreviewSize {
    private final int width;
    private final int height;

    /**
     * コンストラクタ。
     *
     * @param width 画像の幅
     * @param height 画像の高さ
     */
    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this==other) {
           return true;
        }
        if (other instanceof PreviewSize) {
            PreviewSize otherCamera = (PreviewSize) other;
            return (this.width == otherCamera.width && this.height == otherCamera.height);
        }
        return false;
    }

    public int hashCode(){
        // XORs height with width rotated by 16 bits; for 640x480, width<<16 is 41943040 and
        // width>>>16 is 0, giving 41943520.
        return (this.height) ^ ((width << 16) | (width >>> 16) );
    }


    public String toString() {
        return width + "x" + height;
    }

}
