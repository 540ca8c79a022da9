package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contents tab opens on In0500, which lists the bank's contents (IF 1811, 1821). */
@RunWith(RobolectricTestRunner.class)
public class In0500Test extends ScreensMzSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheBanksContents() throws Exception {
        bank.contents.add(new String[] {"C0002", "つみたて外貨のご案内", "毎月の積立", "http://127.0.0.1/contents/2"});
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 3)
                .putExtra("INTENT_INITIAL_SUBCATEGORY_INDEX", 0);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        runComm(root);

        RecyclerView list = root.findViewById(R.id.IN0500_CONTENT_LIST);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(bank.contents.size(), adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            assertTrue(texts(row.itemView).contains(bank.contents.get(i)[1]));
        }
        assertEquals(View.GONE, root.findViewById(R.id.IN0500_CONTENT_MESSAGE_AREA).getVisibility());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
