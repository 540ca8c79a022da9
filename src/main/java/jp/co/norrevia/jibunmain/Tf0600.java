/*
 * Shows a date-grouped list of economic indicators for one of two stored schedule pages, chosen by
 * selectedMode (0 when no currency is given, 1 otherwise). onCreate either requests fresh data
 * through startPeriod, using the range from resolveDefaultPeriod, or renders the cached page at
 * once with refreshIndicators. A comm request returns as request code 4000 and then triggers
 * refreshIndicators, and the refine menu (code 616) can reset the range and request again or just
 * redraw. The period values, the today field and the filter arrays are shared state, so
 * resolveDefaultPeriod must run before startPeriod and refreshIndicators before buildFilterLabel.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.CounterSet;
import jp.co.norrevia.jibunmain.model.CurrencySchedule;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ScheduleItem;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.recycler.EconomicIndicatorsAdapter;
import jp.co.norrevia.jibunmain.view.recycler.ListItem;

public class Tf0600 extends BaseCommActivity {

  private static final int SUBACTIVITY_RESULT_TF0610 = 616;
  /**
   * Set by resolveDefaultPeriod and read by startPeriod and buildFilterLabel; it stays null until
   * the first resolveDefaultPeriod call.
   */
  CounterSet today;
  /**
   * Filled by refreshIndicators just before buildFilterLabel indexes into it and currencyNames
   * with the stored importance and currency indexes.
   */
  private String[] importanceItems;
  private String[] currencyNames;
  /**
   * Page index passed to AppState.selectPage: 0 without a currency, 1 when onCreate received a
   * non-zero currency index.
   */
  private int selectedMode;
  private int currencyIndex;
  private RecyclerView recyclerView;
  /**
   * Lets refreshIndicators seed page 1 from page 2 only on the first render.
   */
  private boolean firstLoad = true;
  /**
   * Set just before a reset re-request so that an empty result shows the error text; every refresh
   * clears it.
   */
  private boolean hasError;

  public static void launch(Activity ownerActivity, int requestCode, int currencyIndex){
    // Uses backward transition 2, the same value onClickBack passes when leaving.
    launchForResult(ownerActivity, requestCode, currencyIndex, 2);
  }

  public static void launchForResult(Activity ownerActivity, int requestCode, int currencyIndex, int backwardTransition){
    Intent intent = new Intent(ownerActivity, Tf0600.class);
    intent.putExtra("currencyIndex", currencyIndex);
    // Owners that have the page-transition helper animate the switch; any other Activity falls
    // back to a plain startActivityForResult.
    if(ownerActivity instanceof BaseActivity){
      ((BaseActivity)ownerActivity).startActivityForResultWithPageTran(intent, requestCode, backwardTransition);
    }
    else if(ownerActivity instanceof BaseCommActivity){
      ((BaseCommActivity)ownerActivity).startActivityForResultWithPageTran(intent, requestCode, backwardTransition);
    }
    else{
      ownerActivity.startActivityForResult(intent, requestCode);
    }
  }


  /**
   * 抽出期間を使って経済指標用電文をリクエストします。
   */
  private void startPeriod(String[] period){
    Bundle bundle = new Bundle();
    // A null period still sends the selected mode, only without dates or a clone mode.
    if(period != null) {
      bundle.putString("KEY_FROM_DATE", period[0]);
      bundle.putString("KEY_TO_DATE", period[1]);

      // Clone mode is decided only in mode 0: 1 when the stored range matches today, 2 when the
      // requested strings equal today's current range although the stored values differ; otherwise
      // no clone key is set. Relies on today having been set by resolveDefaultPeriod.
      if(selectedMode == 0){
        String[] currentPeriod = CurrencySchedule.fillCurrentPeriod(today);
        if(isCurrentPeriod(today)){
          bundle.putInt("KEY_CLONE_MODE", 1);
        }
        else if(period[0].equals(currentPeriod[0]) && period[1].equals(currentPeriod[1])){
          bundle.putInt("KEY_CLONE_MODE", 2);
        }
      }
    }
    bundle.putInt("KEY_SELECTED_MODE", selectedMode);
    // The reply arrives in onActivityResult under request code 4000.
    startCommActivity(4000, bundle, true);
  }

  private void showMessage(boolean error){
    recyclerView.setVisibility(View.GONE);
    TextView textView = (TextView) findViewById(R.id.TF0600_CONTENT_MESSAGE_AREA);
    textView.setVisibility(View.VISIBLE);
    // TEXT01 is used for an error, TEXT02 otherwise.
    textView.setText(getString(error ? R.string.TF0600_TEXT01 : R.string.TF0600_TEXT02));
  }

  private void refreshIndicators(){

    List<ListItem> listItems = new ArrayList<>();
    // Page 2 serves as the reference list: if it has no items the screen shows a message, whatever
    // the selected page holds.
    CurrencySchedule previousPage = AppState.selectPage(2);
    CurrencySchedule currentPage = AppState.selectPage(selectedMode);

    ArrayList<ScheduleItem> items = null;
    ArrayList<ScheduleItem> filteredItems = null;
    CounterSet last = null;

    if(currentPage != null) {
      importanceItems = getResources().getStringArray(R.array.TF0900_IMPORTANCE_ITEMS);
      currencyNames = currentPage.getCurrencyNames();
      last = currentPage.getPeriod();
      // On the first render in mode 1 the page is replaced by a copy of page 2 (or kept as is if
      // page 2 is missing), stored as page 1, and its currency index is set to the launch
      // currency.
      if(firstLoad && selectedMode == 1){
        CurrencySchedule page = AppState.selectPage(2);
        if(page != null) {
          currentPage = page.clone();
        }
        AppState.setPage(1, currentPage);

        // 初回表示時は複製したスケジュールに通貨選択を反映します。
        last = currentPage.getPeriod();
        last.setTheta(currencyIndex);
        currentPage.setPeriod(last);
      }
      firstLoad = false;
      TextView textView = (TextView) findViewById(R.id.TF0600_FILTERINGCONDITIONS_TEXT);
      textView.setText(buildFilterLabel());
    }

    if(currentPage != null) {
      items = currentPage.filterItems(null);
    }

    if(previousPage != null){
      filteredItems = previousPage.filterItems(null);
    }

    // Both unfiltered lists must exist and page 2 must be non-empty; otherwise the message uses
    // hasError, which is then cleared.
    if(items == null || filteredItems == null || filteredItems.size() == 0){
      showMessage(hasError);
      hasError = false;
      return;
    }

    // The displayed rows come from the selected page filtered by its own period settings.
    filteredItems = currentPage.filterItems(last);
  
    Date now = Calendar.getInstance().getTime();
    String date = "";
    int nextIndex = 0;
    int currentRow = 0;
    // Items are expected in date order, and a Date header is added whenever the label changes.
    // currentRow counts every header and item whose time is already past, so it ends at the first
    // upcoming row. Example: two past items on day 1 and one future item on day 2 give header,
    // item, item (3 past), then header, item, so the list scrolls to position 3, the day-2 header.
    while(nextIndex < filteredItems.size()){
      ScheduleItem item = filteredItems.get(nextIndex);

      if(!date.equals(item.getDateLabel())){
        date = item.getDateLabel();
        listItems.add(new ListItem(ListItem.ItemType.Date, date));

        // A header counts as past when the first item under it is past.
        if(now.compareTo(item.getDate().getTime()) > 0){
          currentRow++;
        }      
      }

      listItems.add(new ListItem(ListItem.ItemType.EconomIndicatorsTime, item, selectedMode));
      if(now.compareTo(item.getDate().getTime()) > 0){
        currentRow++;
      }      

      nextIndex++;
    }

    // 612 matches the request code onActivityResult handles for screens opened from the list.
    int subActivityId = 612;
    EconomicIndicatorsAdapter adapter = new EconomicIndicatorsAdapter(subActivityId, listItems);
    recyclerView.setAdapter(adapter);

    // 現在時刻を過ぎた行の次までスクロールします。全て過ぎている場合は先頭に戻します。
    if(listItems.size() != 0 && listItems.size() == currentRow){
      currentRow = 0;
    }
    recyclerView.getLayoutManager().scrollToPosition(currentRow);

    findViewById(R.id.TF0600_FILTERINGCONDITIONS_AREA).setVisibility(View.VISIBLE);
    findViewById(R.id.REFINE_BUTTON).setVisibility(View.VISIBLE);

    // 絞り込み結果が0件の場合はメッセージを表示します。
    if (filteredItems.size() == 0) {
      showMessage(true);
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      findViewById(R.id.TF0600_CONTENT_MESSAGE_AREA).setVisibility(View.GONE);
    }
    hasError = false;
  }

  /**
   * 保存済みの抽出期間から表示する期間を求めます。
   */
  private String[] resolveDefaultPeriod(){

    // today is replaced on every call.
    today = new CounterSet();
    String[] period = null;
    CurrencySchedule currentPage = AppState.selectPage(selectedMode);
    CounterSet storedPeriod = null;
    if(currentPage != null){
      storedPeriod = currentPage.getPeriod();

      if(storedPeriod != null){
        // delta/epsilon/zeta take priority; a delta of 0 means they are unset, and
        // alpha/beta/gamma are used instead.
        int delta = storedPeriod.getDelta();
        int epsilon = storedPeriod.getEpsilon();
        int zeta = storedPeriod.getZeta();
        CounterSet saved = storedPeriod.clone();

        if(delta == 0){
          delta = storedPeriod.getAlpha();
          epsilon = storedPeriod.getBeta();
          zeta = storedPeriod.getGamma();
        }

        // When the chosen values give no range, today's current range is used and today's values
        // go into the saved copy. Either way the copy's alpha/beta/gamma record what was used
        // before it goes to the tracker.
        period = CurrencySchedule.computeDateRange(delta, epsilon, zeta);
        if(period == null){
          period = CurrencySchedule.fillCurrentPeriod(today);
          saved.setAlpha(today.getAlpha());
          saved.setBeta(today.getBeta());
          saved.setGamma(today.getGamma());
        }
        else{
          saved.setAlpha(delta);
          saved.setBeta(epsilon);
          saved.setGamma(zeta);
        }

        AppState.setTracker(saved);
      }
    }

    // Reached only when there is no page or no stored period.
    if(period == null){
      period = CurrencySchedule.fillCurrentPeriod(today);
      AppState.setTracker(today);
    }
    return period;
  }

  /**
   * 抽出期間・重要度・通貨の選択した値を表示用の文字列にします。
   * @return 絞り込み条件の表示文字列
   */
  private String buildFilterLabel(){
    CurrencySchedule page = AppState.selectPage(selectedMode);

    int importanceIndex = 0;
    int currencyIndex = 0;
    int selectedYear = 0;
    int selectedMonth = 0;
    int selectedWeekOfMonth = 0;

    // Each read is guarded separately, so a failure leaves only that value at 0 and the others
    // still show.
    try{
      importanceIndex = page.getPeriod().getEta();
    }
    catch(Exception ignored){

    }

    try{
      currencyIndex = page.getPeriod().getTheta();
    }
    catch(Exception ignored){

    }

    try{
      selectedYear = page.getPeriod().getAlpha();
      selectedMonth = page.getPeriod().getBeta();
      selectedWeekOfMonth = page.getPeriod().getGamma();
    }
    catch (Exception ignored){
    }

    // A zero year writes today's values into the page's period for later reads, while this label
    // keeps the values read above.
    if(selectedYear == 0 && today != null) {
      page.getPeriod().setAlpha(today.getAlpha());
      page.getPeriod().setBeta(today.getBeta());
      page.getPeriod().setGamma(today.getGamma());
    }

    String label = String.format(Locale.JAPANESE,
      "%s:%d%s%d%s",
      getString(R.string.TF0900_PERIOD_LABEL),
      selectedYear,
      getString(R.string.TF1000_YEAR),
      selectedMonth,
      getString(R.string.TF1000_MONTH)
    );

    // A week of 0 leaves the label at year and month; any other week is appended after a ・.
    if(selectedWeekOfMonth != 0){
      label = String.format(Locale.JAPANESE,
        "%s・%s%d%s",
        label,
        getString(R.string.TF1000_WEEK_FRONT),
        selectedWeekOfMonth,
        getString(R.string.TF1000_WEEK_REAR)
      );

    }

    // importanceIndex and currencyIndex must lie within the arrays loaded by refreshIndicators.
    String filterString = String.format("%s:%s,%s:%s",
      getString(R.string.TF0900_IMPORTANCE_LABEL),
      importanceItems[importanceIndex],
      getString(R.string.TF0900_CURRENCY_LABEL),
      currencyNames[currencyIndex]);

    if(label.length() != 0) {
      filterString = String.format("%s,%s", label, filterString);
    }
    return filterString;
  }

  private void setupDisclaimer(){
    View iconView = findViewById(R.id.TF0600_DISCLAIMER);
    // 免責事項ページのURL
    final String disclaimerUrl = AppState.getLifecycleManager().get(186);
    iconView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openLink(disclaimerUrl, getString(R.string.WEBVIEW_TITLE_JIJIPRESS_DISCLAIMER), true);
      }
    });
    ImageView imageView = (ImageView)findViewById(R.id.TF0600_DISCLAIMER_ICON);
    // The icon image is chosen from the same URL the click opens.
    TransitionIconHelper.setImageIcon(imageView, disclaimerUrl);
  }

  /**
   * 保存済みの抽出期間が指定の抽出期間と一致している場合はtrueを返します。
   * @param targetPeriod 比較する抽出期間
   * @return 一致する場合、またはページが無い場合はtrue
   */
  boolean isCurrentPeriod(CounterSet targetPeriod){

    // Returns true when there is no page. Otherwise it compares delta/epsilon/zeta, or
    // alpha/beta/gamma when delta is 0, against the target's alpha/beta/gamma, the same fallback
    // resolveDefaultPeriod uses.
    CurrencySchedule currentPage = AppState.selectPage(selectedMode);
    if(currentPage != null) {
      CounterSet targetDeltaPeriod = currentPage.getPeriod();
      int delta = targetDeltaPeriod.getDelta();
      int epsilon = targetDeltaPeriod.getEpsilon();
      int zeta = targetDeltaPeriod.getZeta();

      if (delta == 0) {
        delta = targetDeltaPeriod.getAlpha();
        epsilon = targetDeltaPeriod.getBeta();
        zeta = targetDeltaPeriod.getGamma();
      }

      if (delta != targetPeriod.getAlpha()) {
        return false;
      }
      if (epsilon != targetPeriod.getBeta()) {
        return false;
      }
      if (zeta != targetPeriod.getGamma()) {
        return false;
      }
    }
    return true;
  }

  protected void setupRecyclerView(){
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
  }

  //-----------------------------------------------------------------------------------------------
  // Activityライフサイクル
  //-----------------------------------------------------------------------------------------------
  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    DebugLog.logEnter();
    switch (requestCode) {
      case SUBACTIVITY_RESULT_TF0610:
        // Result 10 from the refine menu is a reset: hasError is set so an empty reply shows the
        // error text, and data is requested again for the default range. Result 9003 only redraws
        // from the cached pages, and any other code is ignored.
        if(resultCode == 10){
          // 期間をリセットして再取得します。
          hasError = true;
          startPeriod(resolveDefaultPeriod());
          return;
        }
        else if(resultCode == 9003){
          refreshIndicators();
        }
        return;
      case 4000:
        // -10 opens the timeline screen instead. -4 clears the stored delta/epsilon/zeta so later
        // range lookups fall back to alpha/beta/gamma. Every other code, including -4, then
        // redraws.
        if(resultCode == -10) {
          startTimelineScreen(611, -1);
          return;
        }
        else if(resultCode == -4){
          CurrencySchedule currentPage = AppState.selectPage(selectedMode);
          if(currentPage != null){
            CounterSet currentPeriod = currentPage.getPeriod();
            currentPeriod.setDelta(0);
            currentPeriod.setEpsilon(0);
            currentPeriod.setZeta(0);
          }
        }
        refreshIndicators();
        return;
      case 612:
        // 5 is ignored, 9003 closes this screen too, and any other result is passed to the base
        // class as request code 10001.
        if(resultCode == 5){
          return;
        }
        if(resultCode == 9003){
          onClickBack(null);
          return;
        }
        requestCode = 10001;
        break;
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  public void onClickBack(View v) {
    DebugLog.logEnter();
    // 9003 is the same code this screen treats from its own children as a normal close.
    setResult(9003);
    finish();
    ActivityTransition.overrideExitTransition(this, 2);
  }

  public void onClickRefine(View v){
    DebugLog.logEnter();
    // The menu's result returns under 616 in onActivityResult.
    Tf0610.launchForResult(this, SUBACTIVITY_RESULT_TF0610, currencyIndex, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);
    // Without ready app state the screen goes to the top page and skips all setup.
    if(AppState.isNotReady()){
      openTopPage();
      return;
    }
    openExternalUrl("TF0600");

    setContentView(R.layout.tf0600);

    Intent intent = this.getIntent();
    currencyIndex = intent.getIntExtra("currencyIndex", 0);
    selectedMode = 0;
    if(currencyIndex != 0){
      selectedMode = 1;
    }

    setupDisclaimer();

    recyclerView = (RecyclerView)findViewById(R.id.TF0600_ECONOMICINDICATORS_LIST);
    // Must run before any refresh, because refreshIndicators scrolls through the layout manager.
    setupRecyclerView();

    hasError = false;
    // Mode 0 always requests fresh data; mode 1 reuses its cached page when one exists.
    if(AppState.selectPage(selectedMode) == null || selectedMode == 0) {
      startPeriod(resolveDefaultPeriod());
    }
    else {
      refreshIndicators();
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    boolean ret = true;
    switch (keyCode) {
    // Back goes through onClickBack so the caller receives 9003.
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

    // GoogleAnalytics
    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TF0600));
  }

}
