package jp.melvono;

/**
 * Upright (portrait) luma pictures of two faces for the face engine tests: face A is an oval with
 * two eyes and a mouth, face B a square face with a striped lower half. Eyes can be drawn open or
 * shut.
 */
public final class FaceImages {

    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;

    private FaceImages() {
    }

    public static byte[] faceA(boolean eyesOpen) {
        byte[] luma = background();
        float rx = WIDTH * 0.3f, ry = HEIGHT * 0.36f, cx = WIDTH / 2f, cy = HEIGHT / 2f;
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                if (sq((x - cx) / rx) + sq((y - cy) / ry) <= 1) luma[y * WIDTH + x] = (byte) 170;
        drawFeatures(luma, cx - rx, cy - ry, 2 * rx, 2 * ry, eyesOpen);
        return luma;
    }

    public static byte[] faceB() {
        byte[] luma = background();
        float fx = WIDTH * 0.2f, fy = HEIGHT * 0.1f, fw = WIDTH * 0.6f, fh = HEIGHT * 0.8f;
        for (int y = (int) fy; y < fy + fh; y++)
            for (int x = (int) fx; x < fx + fw; x++)
                luma[y * WIDTH + x] = (byte) (y > fy + fh * 0.55f && (x - (int) fx) % 24 < 10 ? 90 : 200);
        drawFeatures(luma, fx, fy, fw, fh, true);
        return luma;
    }

    /**
     * The NV21 frame of a camera mounted at 270 degrees (HEIGHT x WIDTH, landscape) that shows the
     * picture once turned clockwise by 90 degrees for the portrait screen.
     */
    public static byte[] nv21(byte[] luma) {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < WIDTH; y++)
            for (int x = 0; x < HEIGHT; x++)
                frame[y * HEIGHT + x] = luma[x * WIDTH + (WIDTH - 1 - y)];
        java.util.Arrays.fill(frame, luma.length, frame.length, (byte) 128);
        return frame;
    }

    private static byte[] background() {
        byte[] luma = new byte[WIDTH * HEIGHT];
        java.util.Arrays.fill(luma, (byte) 40);
        return luma;
    }

    private static void drawFeatures(byte[] luma, float fx, float fy, float fw, float fh, boolean eyesOpen) {
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                boolean eye = sq(x - (fx + fw * 0.3f)) + sq(y - (fy + fh * 0.4f)) <= sq(fw * 0.08f)
                        || sq(x - (fx + fw * 0.7f)) + sq(y - (fy + fh * 0.4f)) <= sq(fw * 0.08f);
                boolean mouth = Math.abs(x - (fx + fw * 0.5f)) <= fw * 0.15f && Math.abs(y - (fy + fh * 0.75f)) <= fh * 0.025f;
                if (eye && eyesOpen) luma[y * WIDTH + x] = (byte) 30;
                if (mouth) luma[y * WIDTH + x] = (byte) 60;
            }
    }

    private static float sq(float v) {
        return v * v;
    }
}
