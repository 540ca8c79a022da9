// Stand-in for the audio listener interface of the speaker-recognition SDK (not available).
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.manager;

public interface AudioChunkListener {
    void onAudioChunk(short[] samples);

    void onAudioChunkAt(short[] samples, int pos);
}
