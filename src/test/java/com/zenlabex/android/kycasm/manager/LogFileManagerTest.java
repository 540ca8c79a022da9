package com.zenlabex.android.kycasm.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The identity check's image log, written for each image logged with the draft flag. */
@RunWith(RobolectricTestRunner.class)
public class LogFileManagerTest {

    private static int newHandlerThreads(Set<Thread> before) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive() && !before.contains(thread)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void loggingImagesLeavesNoWriterThreadRunning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        LogFileManager log = LogFileManager.getInstance();
        log.createImageJsonObject(new byte[]{1, 2, 3}, "doc_front", true, context, "0.9");
        log.createImageJsonObject(new byte[]{4, 5, 6}, "face", true, context, "0.8");
        for (int i = 0; i < 100 && newHandlerThreads(before) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, newHandlerThreads(before));
    }

    @Test
    public void imageLoggedWhileTheLogIsWrittenIsKeptForTheNextSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        LogFileManager log = LogFileManager.getInstance();
        final CountDownLatch released = new CountDownLatch(1);
        // The writer reports its write here (the stand-in's path is the files folder); hold it there until released.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (Thread.currentThread() instanceof HandlerThread) {
                    try {
                        released.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        try {
            log.createImageJsonObject(new byte[]{1, 2, 3}, "doc_front", true, context, "0.9");
            log.createImageJsonObject(new byte[]{4, 5, 6}, "face", false, context, "0.8");
        } finally {
            released.countDown();
            ShadowLog.stream = null;
        }
        for (int i = 0; i < 100 && newHandlerThreads(before) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, newHandlerThreads(before));
        assertEquals(1, log.getJsonArrayImagesLog().length());
    }
}
