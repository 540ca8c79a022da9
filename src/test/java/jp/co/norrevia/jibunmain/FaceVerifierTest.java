package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import jp.melvono.FaceImages;
import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ao0800 checks the picture taken of the customer against the face registered on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifierTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The face engine's natives live in fsasm_jni, which the program loads with the ASM class.
        Class.forName(ASM.class.getName(), true, ASM.class.getClassLoader());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void thePictureOfTheRegisteredFaceMatchesAndGetsItsScore() throws Exception {
        File picture = picture("a.jpg", FaceImages.faceA(true));
        register(picture);

        // A match writes the score into the picture's EXIF UserComment; the very picture that was
        // registered scores 1.00.
        assertTrue(FaceVerifier.identifyFace(picture.getPath(), context));
        assertEquals("1.00", new ExifInterface(picture.getPath()).getAttribute("UserComment"));
    }

    @Test
    public void anotherFaceDoesNotMatch() throws Exception {
        register(picture("a.jpg", FaceImages.faceA(true)));
        File other = picture("b.jpg", FaceImages.faceB());

        assertFalse(FaceVerifier.identifyFace(other.getPath(), context));
        // A failed match leaves the picture without a UserComment.
        assertNull(new ExifInterface(other.getPath()).getAttribute("UserComment"));
    }

    private File picture(String name, byte[] luma) throws Exception {
        // One gray byte per pixel, so the luma array must hold WIDTH × HEIGHT bytes.
        BufferedImage image = new BufferedImage(FaceImages.WIDTH, FaceImages.HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, FaceImages.WIDTH, FaceImages.HEIGHT, luma);
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Stores the feature of the face in the picture, as the face registration does. */
    private void register(File picture) throws Exception {
        // Decodes the saved JPEG rather than reusing the luma array, so the feature comes from the
        // same compressed pixels identifyFace later reads from the file.
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        // A direct buffer of one byte per pixel, filled row by row from the top.
        ByteBuffer luma = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                // BT.601 luma weights; they sum to 1, so the value stays within 0 to 255 before
                // the cast to byte.
                luma.put((byte) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)));
            }
        NeoFaceWrapper wrapper = new NeoFaceWrapper();
        // Each wrapper call returns 1 on success.
        assertEquals(1, wrapper.initialize(context, false));
        assertEquals(1, wrapper.loadImage(luma, bitmap.getWidth(), bitmap.getHeight(), new int[1]));
        // 2000 bytes, the size copied out below; native byte order for the engine.
        ByteBuffer feature = ByteBuffer.allocateDirect(2000).order(ByteOrder.nativeOrder());
        assertEquals(1, wrapper.registerFace(context, feature));
        byte[] bytes = new byte[2000];
        feature.get(bytes);

        FeatureStorage storage = new FeatureStorage();
        // Load and save use the same storage name, and the record is added to the loaded contents
        // before saving.
        storage.load(context, "3a_fsfc");
        FeatureStorageRecord record = new FeatureStorageRecord();
        record.featureID = storage.contents.getFeatureID();
        record.name = "face";
        record.regTime = System.currentTimeMillis();
        // The feature is stored as URL-safe Base64 without padding.
        record.feature = Base64.encodeBase64URLSafeNoPaddingString(bytes);
        storage.contents.addRecord(record, context);
        storage.save(context, "3a_fsfc");
    }
}
