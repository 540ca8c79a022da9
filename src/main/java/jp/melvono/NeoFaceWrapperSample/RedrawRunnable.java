/*
 * Redraws the owning view onto the surface holder of the task that posted it.
 */
package jp.melvono.NeoFaceWrapperSample;

class RedrawRunnable implements Runnable {

    RedrawRunnable(RedrawTask task) {
        this.task = task;
    }

    final RedrawTask task;

    @Override
    public void run() {
        task.callback.owner.drawFrame(task.holder);
    }
}
