// Stand-in for the video encoder library that kycasm's RecordVideoTask feeds (not served by any
// registry): it writes the frames one after another as JPEG images (a Motion-JPEG stream).
package lib.media.video.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public class VideoEncoder {

    private final OutputStream output;

    public VideoEncoder(OutputStream output) {
        this.output = output;
    }

    public void encodeFrame(Bitmap frame) throws IOException {
        if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, output)) {
            throw new IOException("frame not encoded");
        }
        output.flush();
    }
}
