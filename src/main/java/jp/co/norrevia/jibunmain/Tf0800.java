/*
 * Lets the user pick one category from a resource string array and stores the choice in the
 * reporter settings held by AppState. onCreate loads the categories and builds a RecyclerView
 * whose adapter starts at the stored value. Specify writes the adapter's selection back and
 * returns 9003, while Cancel and the back key return 5 without saving.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.view.recycler.NarrowingAdapter;
import jp.co.norrevia.jibunmain.view.recycler.NarrowingItem;

public class Tf0800 extends BaseCommActivity {

    private String[] categories;
    private RecyclerView categoryList;

    public static void launch(Activity activity, int requestCode) {
        // Uses page transition 2 when the caller gives none.
        launch(activity, requestCode, 2);
    }
    public static void launch(Activity activity, int requestCode, int pageTran) {
        Intent intent = new Intent(activity, Tf0800.class);
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).startActivityForResultWithPageTran(
                    intent, requestCode, pageTran);
        } else if (activity instanceof BaseCommActivity) {
            ((BaseCommActivity)activity).startActivityForResultWithPageTran(
                    intent, requestCode, pageTran);
        } else {
            // Only the plain-activity path puts PageTran into the intent and sets the enter
            // transition itself.
            intent.putExtra("PageTran", pageTran);
            activity.startActivityForResult(intent, requestCode);
            ActivityTransition.overrideEnterTransition(activity, pageTran);
        }
    }

    private void setupList() {

        categoryList = (RecyclerView) findViewById(R.id.TF0800_CATEGORY_LIST);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        categoryList.setHasFixedSize(true);
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setLayoutManager(layoutManager);

        populateList();
    }

    private void populateList() {
        List<NarrowingItem> narrowingList = new ArrayList<>();

        for (int i = 0; i < categories.length; i++) {
            // Each category's value is its array index, so the stored setting is an index into
            // TF0800_CATEGORY_ITEMS.
            narrowingList.add(new NarrowingItem(NarrowingItem.NarrowingKind.CheckBox, categories[i], i));
        }

        int selected = 0;
        // Any failure while reading the settings leaves 0, the first category, selected.
        try{
            selected = AppState.getReporter().getSettings().getValue();
        } catch (Exception ex) {
            //Nothing
        }
        NarrowingAdapter adapter = new NarrowingAdapter(narrowingList, selected);
        categoryList.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key behaves like Cancel: result 5 and nothing is saved.
                onClickCancel(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // Returns before any layout is set when the app state isn't ready.
        if(AppState.isNotReady()) { openTopPage(); return; }

        openExternalUrl("Tf0800");
        setContentView(R.layout.tf0800);

        categories = getResources().getStringArray(R.array.TF0800_CATEGORY_ITEMS);

        setupList();
    }

    public void onClickCancel(View view){
        setResult(5);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickSpecify(View view){
        NarrowingAdapter adapter = ((NarrowingAdapter)categoryList.getAdapter());
        int selected = adapter.getSelectedValue();
        // A failed write is ignored, and the screen still closes with 9003.
        try{
            AppState.getReporter().getSettings().setValue(selected);
        }catch (Exception ex){
            //Nothing
        }

        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }
}
