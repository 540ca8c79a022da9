/*
 * Lists FX news entries from the EntryStore returned by AppState.getReporter, grouped under date
 * header rows in a RecyclerView. When no unfiltered entries exist, populateNews shows only the
 * empty message; otherwise it builds rows from the filtered entries and shows the current category
 * label and the refine button. The refine button opens Tf0800 with request code 613, and a 9003
 * result from it rebuilds the list. onCreate must set categoryNames and newsList before
 * populateNews, which reads both. Both the back button and the back key close the screen with
 * result 9003.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.MarketNewsItem;
import jp.co.norrevia.jibunmain.model.EntryStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.recycler.ForexNewsAdapter;
import jp.co.norrevia.jibunmain.view.recycler.SummaryItem;

/**
 * ＦＸニュース画面 .
 * 
 */
public class Tf0500 extends BaseCommActivity {
    /**
     * Loaded from resources in onCreate and indexed by the store's category setting in
     * buildCategoryLabel.
     */
    private String[] categoryNames;
  /**
   * Bound in onCreate before setupRecyclerView and populateNews, both of which dereference it.
   */
  private RecyclerView newsList;

  /**
   * 外国為替ニュース画面を起動します .
   *
   * @param activity 呼び出し元クラスの Activity
   * @param requestCode {@link BaseActivity#onActivityResult} に渡される requestCode
   */
  public static void start(Activity activity, int requestCode) {
    // Uses page transition value 2 as the default.
    startWithRequestCode(activity, requestCode, 2);
  }

  public static void startWithRequestCode(Activity activity, int requestCode, int pageTrans) {
    // This Intent is built from the activity itself, not from the application context.
    Intent intent = new Intent(activity, Tf0500.class);
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTrans);
    } else if (activity instanceof BaseCommActivity) {
      ((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTrans);
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
    return;
  }

    private void populateNews() {
        final List<SummaryItem> items = new ArrayList<>();

        // A null store is treated the same as having no news.
        EntryStore store = AppState.getReporter();
        ArrayList<MarketNewsItem> allNewsEntries = null;
        if (store != null) {
            allNewsEntries = store.getEntries(false);
        }
        // This early return skips making the filter area and refine button visible, so they keep
        // their layout visibility.
        if (allNewsEntries == null || allNewsEntries.size() == 0) {
            showEmptyMessage();
            return;
        }

        // The store is known to be non-null here because a null store returned above; the filtered
        // list is what gets shown.
        ArrayList<MarketNewsItem> filteredEntries = store.getEntries(true);
        String dateLine = "";
        for (int i = 0; i < filteredEntries.size(); ++i) {
            MarketNewsItem entry = filteredEntries.get(i);

            // 日付が変わったら日付行を挿入する
            if ( ! dateLine.equals(entry.formatFull())) {
                dateLine = entry.formatFull();
                items.add(new SummaryItem(SummaryItem.SummaryKind.Date, dateLine));
            }
            items.add(new SummaryItem(SummaryItem.SummaryKind.NewsTime, entry));
        }

        ForexNewsAdapter adapter = new ForexNewsAdapter(getApplicationContext(), items);
        adapter.setTabIndex(2);
        newsList.setAdapter(adapter);

        // These views are shown even when the filtered list is empty, so the user can still change
        // the filter.
        findViewById(R.id.TF0500_FILTERINGCONDITIONS_AREA).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TF0500_FILTERINGCONDITIONS_TEXT)).setText(buildCategoryLabel());
        findViewById(R.id.REFINE_BUTTON).setVisibility(View.VISIBLE);

        // An empty filtered list shows the empty message, while the filter label and refine button
        // stay visible.
        if (filteredEntries.size() == 0) {
            showEmptyMessage();
        }
        else { // (filteredEntries.size() != 0)
            newsList.setVisibility(View.VISIBLE);
            findViewById(R.id.TF0500_CONTENT_MESSAGE_AREA).setVisibility(View.GONE);
        }
    }

    private void showEmptyMessage() {
        newsList.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.TF0500_CONTENT_MESSAGE_AREA)).setVisibility(View.VISIBLE);
    }

    private String buildCategoryLabel() {
        int categoryIndex = 0;  // default is first index
        // A null reporter or settings throws inside the try and falls back to index 0; the value
        // then indexes categoryNames directly, so it must lie within that array.
        try {
            categoryIndex = AppState.getReporter().getSettings().getValue();
        } catch (Exception e) {
            // 取得できない場合は先頭の項目を使う
        }
        // Produces "label:name", for example the category label, a colon, and categoryNames[0] on
        // the fallback path.
        return String.format("%s:%s",
                getString(R.string.TF0500_LABEL_NEWSCATEGORY),
                categoryNames[categoryIndex]
            );
    }

  private void setupDisclaimer() {
    View disclaimerLink = findViewById(R.id.TF0500_DISCLAIMER);
    // URL 186 is captured as final, and the same value is used for both the click target and the
    // icon.
    final String disclaimerUrl = AppState.getLifecycleManager().getUrl(186);
    disclaimerLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLink(disclaimerUrl, getString(R.string.WEBVIEW_TITLE_JIJIPRESS_DISCLAIMER), true);
      }
    });

    ImageView disclaimerLinkImage = (ImageView) findViewById(R.id.TF0500_DISCLAIMER_ICON);
    TransitionIconHelper.setImageIcon(disclaimerLinkImage, disclaimerUrl);
  }

    protected void setupRecyclerView() {
        // The list uses a fixed size and has nested scrolling turned off.
        newsList.setHasFixedSize(true);
        newsList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        newsList.setLayoutManager(layoutManager);
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.logEnter();
    switch (requestCode) {
    // Only a 9003 result from the refine screen triggers a rebuild, so the new filter is applied;
    // other results for 613 are ignored.
    case 613:
      switch (resultCode) {
      case 9003:
        populateNews();
        break;
      default:
        break;
      }
      break;
    default:
        // The base class always receives 10001 as the request code here, never the original one.
        super.onActivityResult(10001, resultCode, data);
        break;
    }
    return;
  }

  /**
   * 「戻る」ボタンの押下処理 .
   * 
   * @param v ボタンを表す View
   */
  public void onClickBack(View v) {
    DebugLog.logEnter();
    setResult(9003);
    finish();
    // The exit transition is set after finish, with the same value 2 used when starting.
    ActivityTransition.overrideExitTransition(this, 2);
    return;
  }

  /** RefineによるFiltering.
   * 
   * @param v ボタンを表す View
   */
  public void onClickRefine(View v) {
    DebugLog.logEnter();
    // Request code 613 matches the case in onActivityResult that repopulates the list.
    Tf0800.launch(this, 613);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);

    // Returning here leaves newsList null and skips populateNews, so no list work runs on this
    // path.
    if (AppState.isNotReady()) {
      openTopPage();
      return;
    }

    // Called with the screen id string before the layout is set.
    openExternalUrl("TF0500");

    setContentView(R.layout.tf0500);

      // Must run before populateNews, because buildCategoryLabel indexes this array.
      categoryNames = getResources().getStringArray(R.array.TF0800_CATEGORY_ITEMS);
    setupDisclaimer();

      newsList = (RecyclerView) findViewById(R.id.TF0500_NEWS_LIST);
      setupRecyclerView();

      populateNews();
    return;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    boolean ret = true;
    switch (keyCode) {
      // The back key acts like the back button, returning 9003 and playing the exit transition.
      case KeyEvent.KEYCODE_BACK:
        onClickBack(null);
        break;
      default:
        ret = super.onKeyDown(keyCode, event);
        break;
    }
    return ret;
  }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported on every resume.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TF0500));
    }

}
