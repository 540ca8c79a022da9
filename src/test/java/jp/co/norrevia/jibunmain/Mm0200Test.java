package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.util.List;

import jp.co.norrevia.jibunmain.prefs.FilterSettings;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.view.chart.MinnaAssetsBreakdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The PLY filter editor, opened by Mm0100's "add"; each sample shows the figures the bank holds for its filter's term. */
@RunWith(RobolectricTestRunner.class)
public class Mm0200Test extends ScreensMzSupport {

    @Test
    public void dialChoosesTheOptionThatIsSavedAndItsGroupsFiguresShow() throws Exception {
        signedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Mm0100.start(host, 10001);
        Mm0100 samples = next(host, Mm0100.class);
        while (shadowOf(samples).peekNextStartedActivityForResult() != null) {
            runComm(samples, 900);   // IF 14, 1701; then 801 for the default filter
        }
        int before = FilterStore.loadAll(samples).size();

        Mm0200 editor = add(samples, samples.getResources().getInteger(R.integer.myDialMax));
        List<FilterSettings> saved = FilterStore.loadAll(samples);
        assertEquals(before + 1, saved.size());
        assertEquals(editor.getString(FilterSettings.ageGroupLabelIds[saved.get(before).ageGroup]), text(editor, R.id.selectedCategoryItem));
        add(samples, 0);   // the youngest group, whose term the bank holds nothing for

        // each sample shows its term's group as the bank holds it; the missing file leaves the third without figures
        List<View> rows = rows((RecyclerView) samples.findViewById(R.id.recycler_view));
        for (int i = 0; i < 2; i++) {
            String[] group = bank.assetGroups.get(saved.get(i).encode());
            long total = 0;
            for (int k = 0; k < 6; k++) {
                total += Long.parseLong(group[k]);
            }
            assertEquals(group[6] + "%", text(rows.get(i), R.id.percentage_of_total));
            assertEquals(total, ((MinnaAssetsBreakdownView) rows.get(i).findViewById(R.id.minna_assets_breakdown)).getDataSet().total);
        }
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.percentage_of_total).getVisibility());
        assertNull(((MinnaAssetsBreakdownView) rows.get(2).findViewById(R.id.minna_assets_breakdown)).getPieChart().getData());
    }

    @Test
    public void commaFormattedFiguresCountInTheSamplesTotal() throws Exception {
        signedIn();
        for (String[] group : bank.assetGroups.values()) {
            group[0] = new DecimalFormat("#,###").format(Long.parseLong(group[0]));   // yen deposits as "3,120,000"
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Mm0100.start(host, 10001);
        Mm0100 samples = next(host, Mm0100.class);
        while (shadowOf(samples).peekNextStartedActivityForResult() != null) {
            runComm(samples, 900);
        }
        String[] group = bank.assetGroups.get(FilterStore.loadAll(samples).get(0).encode());
        long total = 0;
        for (int k = 0; k < 6; k++) {
            total += Long.parseLong(group[k].replace(",", ""));
        }
        View row = rows((RecyclerView) samples.findViewById(R.id.recycler_view)).get(0);
        assertEquals(total, ((MinnaAssetsBreakdownView) row.findViewById(R.id.minna_assets_breakdown)).getDataSet().total);
    }

    /** Taps "add", turns the dial of the first category (age group) to the progress, completes and runs the request for the new sample. */
    private static Mm0200 add(Mm0100 samples, int progress) throws Exception {
        withText(samples.getWindow(), "Add sample").performClick();
        Mm0200 editor = next(samples, Mm0200.class);
        ((SeekArc) editor.findViewById(R.id.seekDial)).setProgress(progress);
        withText(editor.getWindow(), "Complete").performClick();
        assertEquals(60001, shadowOf(editor).getResultCode());
        back(samples, editor);
        while (shadowOf(samples).peekNextStartedActivityForResult() != null) {
            runComm(samples, 900);
        }
        return editor;
    }
}
