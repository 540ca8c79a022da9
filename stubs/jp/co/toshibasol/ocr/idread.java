// Stand-in for the OCR library jp.co.toshibasol.ocr.idread (not served): no recognition engine; it checks its input and hands out field data for the OCR service.
package jp.co.toshibasol.ocr;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class idread {

    private static class Context {
        int[] pixels;
        int width;
        int height;
        int cardType;
    }

    public idread(String path) {
    }

    public Object a() {
        return new Context();
    }

    /** Takes the card image; 0 when there is an image to read, -1 otherwise. */
    public int a(Object context, int[] pixels, int width, int height, int cardType) {
        if (!(context instanceof Context) || pixels == null || width <= 0 || height <= 0 || pixels.length < width * height) {
            return -1;
        }
        Context c = (Context) context;
        c.pixels = pixels;
        c.width = width;
        c.height = height;
        c.cardType = cardType;
        return 0;
    }

    /** The recognition data of one field: the field name, card type and image size, Base64. */
    public String a(Object context, String field) {
        Context c = (Context) context;
        if (c == null || c.pixels == null) {
            return null;
        }
        long sum = 0;
        for (int p : c.pixels) {
            sum = sum * 31 + p;
        }
        String data = field + ":" + c.cardType + ":" + c.width + "x" + c.height + ":" + Long.toHexString(sum);
        return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Card type read from the card's data: 2 when there is data, -1 otherwise. */
    public int a(byte[] data) {
        return (data == null || data.length == 0) ? -1 : 2;
    }

    /**
     * Local check of the recognised items: 0 when the card gave a birth date and an address, the
     * items every card carries; the number and the dates are checked by no engine here.
     */
    public int a(String birthDate, String address, String number, String issueDate, String expiryDate, Object option) {
        if (isEmpty(birthDate) || isEmpty(address)) {
            return -1;
        }
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
