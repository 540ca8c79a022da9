package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The intro St0000, opened with the intent St0100 builds when there is no account application. */
@RunWith(RobolectricTestRunner.class)
public class St0000Test extends ScreensMzSupport {

    @Test
    public void introShowsTheVersionAndLeadsToRegistration() throws Exception {
        started();
        Intent intent = new Intent(AppState.getAppContext(), St0000.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTRO_PAGE", 0);
        St0000 intro = Robolectric.buildActivity(St0000.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        TextView version = intro.findViewById(R.id.ST0000_TEXT_VERSION);
        assertEquals(intro.getString(R.string.St0000_VERSION) + intro.getPackageManager().getPackageInfo(intro.getPackageName(), 0).versionName, version.getText().toString());

        handler(intro, "onClickLogin").performClick();
        ShadowActivity.IntentForResult next = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Rg0100.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
    }
}
