/*
 * Timer task that, on each tick, posts a RedrawRunnable to the owner view's redraw handler, so
 * drawing runs on that handler's thread rather than the timer thread.
 */
package jp.melvono.NeoFaceWrapperSample;

import android.view.SurfaceHolder;

import java.util.TimerTask;

class RedrawTask extends TimerTask {
    final SurfaceHolder holder;
    final SurfaceCallback callback;

    RedrawTask(SurfaceCallback callback, SurfaceHolder holder) {
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public void run() {
        callback.owner.redrawHandler.post(new RedrawRunnable(this));
    }
}
