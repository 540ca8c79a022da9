// Stand-in for the microphone recorder of the speaker-recognition SDK (not available): records 16 kHz mono PCM
// with AudioRecord, hands each chunk to onAudioChunk and, on stop, the whole recording to onAudioChunkAt(samples, 0).
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

public class AudioRecorder {
    private static final int RATE = 16000;
    private AudioChunkListener listener;
    private volatile Thread thread;
    private volatile boolean deliver;

    public void setListener(AudioChunkListener listener) {
        this.listener = listener;
    }

    public void start() {
        deliver = true;
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 10);
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                short[] all = new short[0];
                short[] chunk = new short[size / 2];
                try {
                    record.startRecording();
                    while (thread == Thread.currentThread()) {
                        int n = record.read(chunk, 0, chunk.length);
                        if (n <= 0) {
                            break;
                        }
                        short[] part = Arrays.copyOf(chunk, n);
                        all = Arrays.copyOf(all, all.length + n);
                        System.arraycopy(part, 0, all, all.length - n, n);
                        if (listener != null) {
                            listener.onAudioChunk(part);
                        }
                    }
                } finally {
                    record.release();
                }
                if (deliver && listener != null) {
                    listener.onAudioChunkAt(all, 0);
                }
            }
        });
        thread = t;
        t.start();
    }

    public void stop() {
        thread = null;
    }

    public void cancel() {
        deliver = false;
        thread = null;
    }
}
