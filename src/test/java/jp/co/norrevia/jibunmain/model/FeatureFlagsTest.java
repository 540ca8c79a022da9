package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.binding.BindingException;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureFlagsTest {
    private SharedPreferences token;
    private String device;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.initialize(activity);
        token = activity.getSharedPreferences("secure_token", Context.MODE_PRIVATE);
        device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        device = (device != null) ? device : "";
    }

    @Test
    public void aTokenBoundToAnotherDeviceFailsVerificationUntilCleared() throws Exception {
        token.edit().putString("secret", "00").putString("device", device + "x").commit();
        try {
            FeatureFlags.verify();
            fail();
        } catch (BindingException expected) {
        }
        FeatureFlags.clear();
        assertFalse(FeatureFlags.isEnabled());
        FeatureFlags.verify();
    }
}
