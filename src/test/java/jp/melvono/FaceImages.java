package jp.melvono;

/**
 * Upright (portrait) luma pictures of two faces for the face engine tests: two people with the
 * same oval face, B's eyes smaller, closer and lower and its mouth wider and lower than A's. Eyes
 * can be drawn open or shut.
 */
public final class FaceImages {

    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;

    private FaceImages() {
    }

    public static byte[] faceA(boolean eyesOpen) {
        return face(eyesOpen, 0.3f, 0.4f, 0.08f, 0.75f, 0.15f);
    }

    public static byte[] faceB() {
        return face(true, 0.37f, 0.5f, 0.06f, 0.84f, 0.22f);
    }

    /** A third person with A's eyes and B's mouth. */
    public static byte[] faceC(boolean eyesOpen) {
        return face(eyesOpen, 0.3f, 0.4f, 0.08f, 0.84f, 0.22f);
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

    /** An oval face with its eyes at eyeX and 1 - eyeX of its width and its mouth at mouthY. */
    private static byte[] face(boolean eyesOpen, float eyeX, float eyeY, float eyeR, float mouthY, float mouthW) {
        byte[] luma = background();
        float rx = WIDTH * 0.3f, ry = HEIGHT * 0.36f, cx = WIDTH / 2f, cy = HEIGHT / 2f;
        float fx = cx - rx, fy = cy - ry, fw = 2 * rx, fh = 2 * ry;
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                boolean eye = sq(x - (fx + fw * eyeX)) + sq(y - (fy + fh * eyeY)) <= sq(fw * eyeR)
                        || sq(x - (fx + fw * (1 - eyeX))) + sq(y - (fy + fh * eyeY)) <= sq(fw * eyeR);
                boolean mouth = Math.abs(x - (fx + fw * 0.5f)) <= fw * mouthW && Math.abs(y - (fy + fh * mouthY)) <= fh * 0.025f;
                if (sq((x - cx) / rx) + sq((y - cy) / ry) <= 1) luma[y * WIDTH + x] = (byte) 170;
                if (eye && eyesOpen) luma[y * WIDTH + x] = (byte) 30;
                if (mouth) luma[y * WIDTH + x] = (byte) 60;
            }
        return luma;
    }

    private static float sq(float v) {
        return v * v;
    }
}
