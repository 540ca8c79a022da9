/*
 * Lets the user choose an importance level and a currency for one of two AppState schedule pages,
 * and saves both into that page's period object. onCreate reduces the passed currencyIndex to 0 or
 * 1, loads the importance labels from resources and the currency names from the page. setupLists
 * then builds two RecyclerViews whose adapters start at getEta and getTheta. Specify writes the
 * adapters' values back through setEta and setTheta and returns 9003; Cancel and the back key
 * return 5 without saving.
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

import jp.co.norrevia.jibunmain.model.CurrencySchedule;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.view.recycler.NarrowingAdapter;
import jp.co.norrevia.jibunmain.view.recycler.NarrowingItem;

public class Tf0900 extends BaseActivity {

    private String[] importanceItems;
    private String[] currencyItems;
    /**
     * Page index for AppState.selectPage; it is always 0 or 1 after onCreate.
     */
    private int currencyIndex;
    private RecyclerView importanceList;
    private RecyclerView currencyList;

    public static void launch(Activity activity, int requestCode, int currencyIndex) {
        // Uses page transition 2 when the caller gives none.
        launch(activity, requestCode, currencyIndex, 2);
    }

    public static void launch(Activity activity, int requestCode, int currencyIndex, int pageTran) {
        Intent intent = new Intent(activity, Tf0900.class);
        intent.putExtra("currencyIndex", currencyIndex);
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

    private void setupLists() {

        importanceList = (RecyclerView) findViewById(R.id.TF0900_IMPORTANCE_LIST);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        importanceList.setHasFixedSize(true);
        importanceList.setNestedScrollingEnabled(false);
        importanceList.setLayoutManager(layoutManager);

        populateImportanceList();

        currencyList = (RecyclerView) findViewById(R.id.TF0900_CURRENCY_LIST);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        currencyList.setHasFixedSize(true);
        currencyList.setNestedScrollingEnabled(false);
        currencyList.setLayoutManager(layoutManager2);

        populateCurrencyList();
    }


    private void populateImportanceList() {
        List<NarrowingItem> narrowingList = new ArrayList<>();
        for (int i = 0; i < importanceItems.length; i++) {
            // Each item's value is its position, so the stored eta is an index into
            // TF0900_IMPORTANCE_ITEMS.
            narrowingList.add(new NarrowingItem(NarrowingItem.NarrowingKind.CheckBox, importanceItems[i], i));
        }

        int selected = 0;
        // Any failure, including a missing page, leaves 0 selected.
        try {
            selected = AppState.selectPage(currencyIndex).getPeriod().getEta();
        } catch (Exception ex) {
            //Nothing
        }
        NarrowingAdapter adapter = new NarrowingAdapter(narrowingList, selected);
        importanceList.setAdapter(adapter);
    }

    private void populateCurrencyList() {
        List<NarrowingItem> narrowingList = new ArrayList<>();
        for (int i = 0; i < currencyItems.length; i++) {
            // Values are positions in the page's currency names, which become the stored theta.
            narrowingList.add(new NarrowingItem(NarrowingItem.NarrowingKind.CheckBox, currencyItems[i], i));
        }

        int selected = 0;
        try {
            // As with importance, any failure leaves the first currency selected.
            selected = AppState.selectPage(currencyIndex).getPeriod().getTheta();
        } catch (Exception ex) {
            //Nothing
        }
        NarrowingAdapter adapter = new NarrowingAdapter(narrowingList, selected);
        currencyList.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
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

        // Goes to the home screen and returns before any layout is set when the app state isn't
        // ready.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("Tf0900");
        setContentView(R.layout.tf0900);

        Intent intent = getIntent();

        int currencyIndex = intent.getIntExtra("currencyIndex", 0);
        // A missing extra gives 0, and any non-zero value maps to page 1; for example, 3 becomes
        // 1.
        if (currencyIndex == 0)
            this.currencyIndex = 0;
        else
            this.currencyIndex = 1;

        importanceItems = getResources().getStringArray(R.array.TF0900_IMPORTANCE_ITEMS);
        CurrencySchedule schedule = AppState.selectPage(this.currencyIndex);
        // A missing page gives an empty currency list, so the currency adapter gets no items.
        if (schedule != null) {
            currencyItems = schedule.getCurrencyNames();
        } else {
            currencyItems = new String[0];
        }

        setupLists();
    }

    public void onClickCancel(View view){
        setResult(5);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickSpecify(View view) {
        // schedule may be null; it is only used inside the try blocks, so both writes are then
        // skipped, but the screen still closes with 9003.
        CurrencySchedule schedule = AppState.selectPage(currencyIndex);

        NarrowingAdapter adapterImportance = ((NarrowingAdapter)importanceList.getAdapter());
        int selectedImportance = adapterImportance.getSelectedValue();
        // Each write has its own try block, so a failed importance write does not stop the
        // currency write.
        try {
            schedule.getPeriod().setEta(selectedImportance);
        } catch (Exception ex) {
            //Nothing
        }

        NarrowingAdapter adapterCurrency = ((NarrowingAdapter)currencyList.getAdapter());
        int selectedCurrency = adapterCurrency.getSelectedValue();
        try {
            // The currency value is saved as theta on the same period object, read back by
            // populateCurrencyList the next time the screen opens.
            schedule.getPeriod().setTheta(selectedCurrency);
        } catch (Exception ex) {
            //Nothing
        }

        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }
}
