/*
 * Runs the idread recognition engine over an encoded card image and returns the requested text
 * fields keyed by field name. Each public reader creates an engine, chooses a card type id and a
 * field list, and hands them to readFields. readFields decodes the image into pixels and queries
 * each field in turn. Any failure produces null rather than a partial map.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import jp.co.toshibasol.ocr.idread;

public class IdCardReader {

    private static HashMap<String, String> readFields(idread id, String[] fields, byte[] contents, int cardtypeid) {
        HashMap<String, String> result = new HashMap<String, String>();
        // Null image bytes return null before any engine call is made.
        if (contents == null) return null;
        try {
            Object bioCtx = id.a();
            // decodeByteArray returns null for bytes it cannot decode; the getHeight call that
            // follows then throws, and the catch turns that into null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(contents, 0, contents.length);
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int[] pixels = new int[width * height];
            // Fills one ARGB int per pixel, row by row, using width as the stride.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int retValue = id.a(bioCtx, pixels, width, height, cardtypeid);
            // A non-zero status from the engine means no fields are read and the result is null.
            if (retValue != 0) return null;

            for (String field : fields) {
                // Each requested name becomes a key, even when the engine returns null for it.
                String value = id.a(bioCtx, field);
                result.put(field, value);
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    public static HashMap<String, String> readDriverLicense(byte[] contents) {
        final String[] fields = new String[] {
                "Name",          // 名前
                "Address",       // 住所
                "BirthDate",     // 生年月日
                "LicenseCode",
                "Issue",
                "Limitation",
        };
        try {
            idread id = new idread("");
            return readFields(id, fields, contents, 1);
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, String> readBasicRecord(byte[] contents1, byte[] contents2) {
        final String[] fields = new String[] {
                "Name",         // 名前
                "Address",      // 住所
                "BirthDate",    // 生年月日
                "Gender",       // 性別
        };
        try {
            idread id = new idread("");
            // The card type id is taken from the second image, while the fields are read from the
            // first image.
            int cardtypeid = id.a(contents2);
            return readFields(id, fields, contents1, cardtypeid);
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, String> readResidenceCard(byte[] contents) {
        final String[] fields = new String[] {
                "Name",           // 名前
                "BirthDate",      // 生年月日
                "Address",        // 住所
                "Sex",            // 性別
                "Issue",
                "ResistStatus",
                "PeriodStay",
                "Region",
                "AllowDate"
        };
        try {
            idread id = new idread("");
            return readFields(id, fields, contents, 6);
        } catch (Exception e) {
            return null;
        }
    }
}
