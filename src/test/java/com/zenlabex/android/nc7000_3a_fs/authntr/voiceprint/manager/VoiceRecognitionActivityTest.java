package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voiceprint screen; the speaker-recognition SDK here holds no licence and refuses. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionActivityTest {

    @Test
    public void startWithPermissionsShowsTheRecognizersRefusal() throws Exception {
        // The feature store's natives live in fsasm_jni, which the program loads with the ASM class.
        Class.forName(ASM.class.getName(), true, ASM.class.getClassLoader());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecognitionActivity.class)
                .putExtra("fs_mode", 1).putExtra("fs_appid", "app").putExtra("fs_username", "alice");
        VoiceRecognitionActivity screen = Robolectric.buildActivity(VoiceRecognitionActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(FSError.FS_ERR_VOICELIB, shadowOf(screen).getResultCode());
        assertTrue(((TextView) screen.findViewById(R.id.fs_vpmanager_info)).getText().toString()
                .endsWith("\n" + FSError.FS_ERR_VOICELIB));
    }
}
