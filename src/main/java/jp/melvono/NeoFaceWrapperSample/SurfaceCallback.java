/*
 * Ties periodic redrawing to the surface's life. Creation starts a timer and a handler thread
 * stored on the owner view, a size change redraws once, and destruction redraws once more, then
 * stops both.
 */
package jp.melvono.NeoFaceWrapperSample;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import java.util.Timer;

class SurfaceCallback implements SurfaceHolder.Callback {
    final FaceRecognitionResultView owner;

    SurfaceCallback(FaceRecognitionResultView owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        owner.redrawTimer = new Timer();
        owner.redrawThread = new HandlerThread("other");
        owner.redrawThread.start();
        owner.redrawHandler = new Handler(owner.redrawThread.getLooper());
        // The first run comes after 10 ms, then one every 67 ms, about 15 redraws a second;
        // RedrawTask moves each onto the handler thread.
        owner.redrawTimer.scheduleAtFixedRate(new RedrawTask(this, holder), 10, 67);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {

        owner.drawFrame(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.drawFrame(holder);
        // cancel stops further ticks, and quit ends the handler thread's looper, dropping any
        // redraw still queued.
        owner.redrawTimer.cancel();
        owner.redrawThread.quit();
    }

}
