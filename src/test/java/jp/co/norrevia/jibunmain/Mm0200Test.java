package jp.co.norrevia.jibunmain;

import android.content.Intent;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.norrevia.jibunmain.prefs.FilterSettings;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The PLY filter editor, opened by Mm0100's "add" as Mm0200.launch builds it. */
@RunWith(RobolectricTestRunner.class)
public class Mm0200Test extends ScreensMzSupport {

    @Test
    public void dialChoosesTheOptionThatIsSaved() throws Exception {
        started();
        Intent intent = new Intent(AppState.getAppContext(), Mm0200.class).putExtra("INTENT_PLY_FILTER_INDEX", -1);
        Mm0200 editor = Robolectric.buildActivity(Mm0200.class, intent).setup().get();
        int before = FilterStore.loadAll(editor).size();

        SeekArc dial = editor.findViewById(R.id.seekDial);
        dial.setProgress(editor.getResources().getInteger(R.integer.myDialMax));
        String shown = text(editor, R.id.selectedCategoryItem);
        withText(editor.getWindow(), "Complete").performClick();

        assertEquals(60001, shadowOf(editor).getResultCode());
        List<FilterSettings> saved = FilterStore.loadAll(editor);
        assertEquals(before + 1, saved.size());
        assertEquals(editor.getString(FilterSettings.ageGroupLabelIds[saved.get(before).ageGroup]), shown);
    }
}
