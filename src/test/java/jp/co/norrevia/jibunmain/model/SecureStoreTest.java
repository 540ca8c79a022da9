package jp.co.norrevia.jibunmain.model;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureStoreTest {

    @Test
    public void theDeviceKeyOfRegistrationIsReadBackOnTheSameDeviceOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.initialize(activity);
        DeviceInfoUtil.deviceId = "device-1";

        // IF 11 hands over a 16-byte key; IF 12 sends it back with the PIN.
        assertTrue(new SecureStore().saveCode("0123456789abcdef", activity));
        assertEquals("0123456789abcdef", SecureStore.loadAccountCode(activity));
        assertEquals(271, SecureStore.readPrefixNumber(activity));
        assertEquals(2, SecureStore.checkStatus(activity));

        DeviceInfoUtil.deviceId = "device-2";
        assertNull(SecureStore.loadAccountCode(activity));
    }
}
