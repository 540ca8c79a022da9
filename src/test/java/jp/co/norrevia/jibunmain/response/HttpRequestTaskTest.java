package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import jp.co.norrevia.jibunmain.model.ResidentCard;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;

/** The OCR service (F-S): a residence card image read field by field through the SOAP calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTaskTest extends ServerTestSupport {

    private static byte[] cardImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void residenceCardFieldsAreRecognised() throws Exception {
        HostActivity host = host(1879);
        assertEquals(0, run(new HttpRequestTask(new Handler(), host, cardImage()), host));
        ResidentCard card = (ResidentCard) AppState.getViewStateB().getSource();
        assertEquals(bank.licenceName, card.getName());
        assertEquals("昭和55年4月1日", card.getBirthDate());
    }

    @Test
    public void unreadableImageIsReportedAsTheKind() throws Exception {
        HostActivity host = host(1879);
        // the final result code is reported as the kind, as the other tasks do
        assertEquals(SoapRecognitionTask.ResultCode.ERROR.getCode(), run(new HttpRequestTask(new Handler(), host, null), host));
    }
}
