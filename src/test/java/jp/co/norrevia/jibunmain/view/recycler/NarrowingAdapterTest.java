package jp.co.norrevia.jibunmain.view.recycler;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import jp.co.norrevia.jibunmain.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The filter list of the market screens: its check boxes behave like radio buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NarrowingAdapterTest {

    private static CheckBox box(RecyclerView list, int position) {
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.RECYCLERITEM_NARROWING_CHECKBOX);
    }

    @Test
    public void tappingABoxSelectsItsIdAndUnchecksTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        NarrowingAdapter adapter = new NarrowingAdapter(Arrays.asList(
                new NarrowingItem(NarrowingItem.NarrowingKind.CheckBox, "USD", 1),
                new NarrowingItem(NarrowingItem.NarrowingKind.CheckBox, "EUR", 2),
                new NarrowingItem(NarrowingItem.NarrowingKind.CheckBox, "AUD", 3)), 2);
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        assertEquals("EUR", box(list, 1).getText().toString());
        assertTrue(box(list, 1).isChecked());
        assertFalse(box(list, 0).isChecked());

        box(list, 2).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(3, adapter.getSelectedValue());
        assertTrue(box(list, 2).isChecked());
        assertFalse(box(list, 1).isChecked());
    }
}
