/*
 * Shows a list of saved filter settings, each row pairing a FilterSettings from FilterStore with
 * the AssetSnapshot cached in AppState's shared prefs under the filter's encoded key, with a
 * summary chart above the list. onCreate sets up the views and calls requestRequiredData, which
 * either starts a batch for ids 14 and 1701 or goes straight to requestMissingData. That method
 * requests only the snapshots not yet cached, and when nothing is missing it calls refreshItems to
 * rebuild the rows. Results with request code 900 come back through onActivityResult to
 * handleNetworkResult or refreshItems, and results from Mm0200 (request 1200) can restart the
 * load. The adapter and activity share the items list, the deletePosition field and the summary
 * index kept in FilterStore, which the radio buttons and the delete confirmation update in place.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.events.TextHolder;
import jp.co.norrevia.jibunmain.fragments.FragmentUtils;
import jp.co.norrevia.jibunmain.fragments.SimpleTutorialFragment;
import jp.co.norrevia.jibunmain.model.AccountProvider;
import jp.co.norrevia.jibunmain.model.AssetSnapshot;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.prefs.FilterSettings;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.PLYFilterInfoView;
import jp.co.norrevia.jibunmain.view.RatioLinearLayout;
import jp.co.norrevia.jibunmain.view.chart.JibunAssetsBreakdownView;
import jp.co.norrevia.jibunmain.view.chart.MinnaAssetsBreakdownView;

/**
 * Mm0100 画面(PLYリスト画面)
 */
public class Mm0100 extends BaseCommActivity {

  /* バッチ通信 */

  /**
   * 損益シュミレーションデータ：1
   */
  private static final String KEY_PLY_TERM1 = "KEY_PLY_TERM1";

  /**
   * 損益シュミレーションデータ：2
   */
  private static final String KEY_PLY_TERM2 = "KEY_PLY_TERM2";

  /**
   * 損益シュミレーションデータ：3
   */
  private static final String KEY_PLY_TERM3 = "KEY_PLY_TERM3";

  /**
   * 損益シュミレーションデータ：4
   */
  private static final String KEY_PLY_TERM4 = "KEY_PLY_TERM4";

  /**
   * 損益シュミレーションデータ：5
   */
  private static final String KEY_PLY_TERM5 = "KEY_PLY_TERM5";

  /**
   * 損益シュミレーションデータ用Key
   *
   * @param id_api
   *         添字
   *
   * @return Key(範囲外なら null)
   */
  private static String keyForIndex(int id_api) {
    // Maps a 0-based position among the missing snapshots to the Bundle key that carries that
    // filter's encoded key; positions 0 to 4 give KEY_PLY_TERM1 to KEY_PLY_TERM5, and any other
    // value falls through to null.
    switch (id_api) {
      case 0:
        return KEY_PLY_TERM1;
      case 1:
        return KEY_PLY_TERM2;
      case 2:
        return KEY_PLY_TERM3;
      case 3:
        return KEY_PLY_TERM4;
      case 4:
        return KEY_PLY_TERM5;
      default:
        break;
    }
    return null;
  }

  /**
   * 損益シュミレーションデータ対応api
   *
   * @param id_api
   *         添字
   *
   * @return api(範囲外なら -1)
   */
  private static int setPageTran(int id_api) {
    // Gives the batch API id for the same position keyForIndex uses, so position 0 pairs 801 with
    // KEY_PLY_TERM1 and position 4 pairs 805 with KEY_PLY_TERM5; any other position returns -1.
    switch (id_api) {
      case 0:
        return 801;
      case 1:
        return 802;
      case 2:
        return 803;
      case 3:
        return 804;
      case 4:
        return 805;
      default:
        break;
    }
    return -1;
  }

  /* その他 */

  /**
   * 含み益・損計算機能テーブルクラス
   */
  class PlyItem {

    /**
     * Filter shown in the row; its encode() value is the key used to look up the cached assets.
     */
    FilterSettings filter;

    /**
     * Cached snapshot for the filter, or null when none was stored; the row then shows no
     * percentage and the chart's no-data text.
     */
    AssetSnapshot assets;

    public PlyItem(FilterSettings filter, AssetSnapshot assets) {
      this.filter = filter;
      this.assets = assets;
    }
  }

  /**
   * 含み益・損計算機能の削除ダイアログ表示ボタンの押下位置
   */

  private int deletePosition;

  /* View */

  /**
   * チャート
   */
  private JibunAssetsBreakdownView chart;

  /**
   * 含み益・損計算機能リスト
   */
  private RecyclerView recyclerView;

  /**
   * サンプル追加ボタン
   */
  private Button addSampleButton;

  /* 含み益・損計算機能リスト */
  private List<PlyItem> items;

  /**
   * 通信結果処理
   *
   * @param requestCode
   *      要求コード
   * @param resultCode
   *      結果コード
   * @param data
   *      遷移先の画面から受け取ったデータ
   */
  private void handleNetworkResult(int requestCode, int resultCode, Intent data) {
    // 共通処理
    final String idx_id_api = String.valueOf(14);
    // The error code of request 14 is read from the extra keyed by the string "14"; 0 and -4 are
    // accepted, and a missing extra also lets processing go on, so any of these reaches
    // requestMissingData.
    if (data.hasExtra(idx_id_api)) {
      int errNP = data.getIntExtra(idx_id_api, -1);
      if (0 != errNP && -4 != errNP) {
        // Any other code shows the error dialog, whose dismissal ends the screen, so no snapshot
        // request follows.
        showErrorDialog(this.getString(R.string.ERROR), "通信できません。アクセス制限設定や" + "電波状態などをご確認ください。"
                + "当行のメンテナンス情報などについてはウェブサイトをご覧ください。", resultCode);
        return;
      }
    }
    requestMissingData();
  }

  /**
   * 処理の開始
   *
   * @param activity
   *      アクティビティ
   * @param requestCode
   *      要求コード
   */
  public static void start(Activity activity, int requestCode) {
    // Opens this screen with page transition index 2.
    startForResult(activity, requestCode, 2);
  }

  /**
   * プロセスの開始
   *
   * @param activity
   *      アクティビティ
   * @param requestCode
   *      要求コード
   * @param idxPageTran
   *      ページ遷移の添字
   */
  public static void startForResult(Activity activity, int requestCode, int idxPageTran) {
    Intent intent = new Intent(activity.getApplicationContext(), Mm0100.class);
    // The caller's base class decides how the screen is started: BaseActivity and BaseCommActivity
    // pass the page transition index, while any other Activity starts it plainly without one.
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode,
              idxPageTran);
    } else if (activity instanceof BaseCommActivity) {
      ((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode,
              idxPageTran);
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  /**
   * エラーダイアログの表示
   *
   * @param title
   *      タイトル
   * @param message
   *      メッセージ本文
   * @param resultCode
   *      結果コード
   */
  private void showErrorDialog(String title, String message, final int resultCode) {
    DebugLog.logEnter();

    // OK and cancel both end the screen with result 80, so the caller sees the same code however
    // the error is dismissed.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        DebugLog.logEnter();

        dialog.dismiss();

        setResult(80);
        finish();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        DebugLog.logEnter();

        dialog.dismiss();

        setResult(80);
        finish();
      }
    });
    builder.setCancelable(true);
    // Key presses go through BaseActivity.SearchKeyBlocker while the dialog is showing.
    builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
    builder.show();
  }

  /* RecyclerView */

  /**
   * RecyclerView のAdapterクラス
   */
  class PlyAdapter extends RecyclerView.Adapter<PlyAdapter.PlyViewHolder> {

    private final List<PlyItem> items;

    /**
     * Keeps the activity's own items list by reference, so the activity's clear, add and remove
     * calls, each followed by a notify call, are what keep the rows in sync.
     */
    public PlyAdapter(List<PlyItem> items) {
      this.items = items;
      // 安定IDを使用
      setHasStableIds(true);
    }

    // 項目数
    @Override
    public int getItemCount() {
      return items.size();
    }

    // 項目ID
    @Override
    public long getItemId(int position) {
      // PlyItem does not override hashCode, so the id is the object's identity hash; refreshItems
      // builds new PlyItem objects, so rows get new ids after each reload.
      return items.get(position).hashCode();
    }

    // 項目の表示内容を設定
    @Override
    public void onBindViewHolder(PlyViewHolder holder, int position) {
      int count = getItemCount();
      PlyItem item = items.get(position);

      // isBinding is set while the radio button is set from code, so checkedChangeListener ignores
      // that change; the finally block clears it even if a view call throws.
      holder.isBinding = true;
      try {
        // Rows are numbered from 1, so position 0 shows number 1.
        holder.filterInfoView.setPLYFilterNo(position + 1);
        holder.filterInfoView.setPLYFilter(item.filter);
        if (null != item.assets) {
          //保有資産の総資産に占める割合を設定
          holder.filterInfoView.setPercentageOfTotal(item.assets.getPercentageOfTotal());
        } else {
          //保有資産がない場合は未設定
          holder.filterInfoView.setPercentageOfTotal(null);
        }
        holder.assetsChart.setPLY(item.assets);
        holder.assetsChart.setNoDataText(getString(R.string.TL0300_DATA_ERROR));
        holder.assetsChart.setHeaderVisibility(View.GONE);
        holder.assetsChart.updateChart();
        // A row is the summary row when its position equals the index stored in FilterStore.
        boolean isSummary = (FilterStore.currentIndex(getApplicationContext()) == position);
        holder.summaryCheckbox.setChecked(isSummary);
        // Delete is enabled only for a non-summary row when more than one row exists; with three
        // rows and stored index 1, rows 0 and 2 can be deleted and row 1 cannot, and a single
        // remaining row can never be deleted.
        holder.deleteButton.setEnabled(!isSummary && 1 < count);
      } finally {
        holder.isBinding = false;
      }
    }

    // ViewHolder の生成
    @Override
    public PlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext())
                             .inflate(R.layout.mm0100_recyclerview_item, parent, false);
      return new PlyViewHolder(v);
    }

    /**
     * RecyclerView のViewHolderクラス
     */
    class PlyViewHolder extends RecyclerView.ViewHolder {

      boolean isBinding;

      /* View */

      /**
       * 含み益・損計算機能リスト項目
       */
      PLYFilterInfoView filterInfoView;

      /**
       * 資産内訳チャート
       */
      MinnaAssetsBreakdownView assetsChart;

      /**
       * 表示チェックボックス
       */
      RadioButton summaryCheckbox;

      /**
       * 削除ボタン
       */
      Button deleteButton;

      /**
       * 含み益・損計算機能リスト項目押下：イベント
       */
      private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final int position = getAdapterPosition();
          // Opens Mm0200 with request code 1200 and this row's position; its result is handled by
          // the 1200 branch of onActivityResult.
          Mm0200.launch(Mm0100.this, 1200, position);
        }
      };

      /**
       * 表示チェックボックス押下：イベント
       */
      private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Changes made by onBindViewHolder are skipped, so rebinding never writes the index back
          // to FilterStore.
          if (isBinding) {
            return;
          }
          // Only the newly checked button acts; the button losing its check needs no work.
          if (!isChecked) {
            return;
          }
          int newIndex = getAdapterPosition();
          Context context = getApplicationContext();
          int oldIndex = FilterStore.currentIndex(context);
          if (newIndex == oldIndex) {
            return;
          }
          FilterStore.setCurrentIndex(context, newIndex);

          // Both rows are rebound because these radio buttons sit in separate rows outside any
          // RadioGroup, so the old one is not unchecked by itself; rebinding also updates delete
          // enablement on both rows.
          PlyAdapter.this.notifyItemChanged(oldIndex);
          PlyAdapter.this.notifyItemChanged(newIndex);
        }
      };

      /**
       * 削除ボタン押下：イベント
       */
      private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stores the row in the activity field that onPositiveClick reads, then asks for
          // confirmation with dialog form 1100; nothing is deleted until the positive button is
          // pressed.
          deletePosition = getAdapterPosition();
          NoticeDialogFragment.newInstance(1100, 1300) //
                              .show(getFragmentManager(), "MM0100");
        }
      };

      /**
       * Finds the row's views and attaches the listeners once per holder; the listeners read
       * getAdapterPosition at click time, so they follow whatever row the holder is bound to when
       * reused.
       */
      public PlyViewHolder(View itemView) {
        super(itemView);
        this.filterInfoView = (PLYFilterInfoView) itemView.findViewById(R.id.ply_filter_info);
        this.filterInfoView.setOnClickListener(infoClickListener);
        this.assetsChart = (MinnaAssetsBreakdownView) itemView
                .findViewById(R.id.minna_assets_breakdown);
        styleChart(assetsChart);
        this.summaryCheckbox = (RadioButton) itemView.findViewById(R.id.summary_checkbox);
        this.summaryCheckbox.setOnCheckedChangeListener(checkedChangeListener);
        this.deleteButton = (Button) itemView.findViewById(R.id.delete_button);
        this.deleteButton.setOnClickListener(deleteClickListener);

        RatioLinearLayout ratioLayout = (RatioLinearLayout) itemView
                .findViewById(R.id.ratio_linear_layout);
        TypedValue out = new TypedValue();
        // The ratio resource holds a plain float, read through TypedValue and given to
        // RatioLinearLayout as its height ratio.
        getResources().getValue(R.dimen.mm0100_graph_height_ratio, out, true);
        ratioLayout.setHeightRatio(out.getFloat());

        int white = androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white);
        TransitionIconHelper.setBackgroundCompat(ratioLayout, new ColorDrawable(white));
      }

      /**
       * グラフの色を設定
       *
       * @param chart
       *        グラフ
       */
      private void styleChart(MinnaAssetsBreakdownView chart) {
        // Sets a white hole and circle background with dark text, matching the white row
        // background set in the constructor.
        int whiteColor = androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white);
        int blackColor = androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.common_black_5);
        PieChart pieChart = chart.getPieChart();
        pieChart.setHoleColor(whiteColor);
        pieChart.setCircleBackgroundColor(whiteColor);
        pieChart.setCenterTextColor(blackColor);
        pieChart.getLegend().setTextColor(blackColor);
        pieChart.setNoDataTextColor(blackColor);
      }
    }
  }

  /**
   * ダイアログの生成
   *
   * @param f
   *        フラグメント
   * @param dialogBuilder
   *        ダイアログビルダー
   *
   * @return
   *      ビルドしたダイアログ(削除確認ダイアログなら null)
   */
  @Override
  public Dialog buildDialog(DialogFragment f, AlertDialog.Builder dialogBuilder) {
    NoticeDialogFragment fragment = (NoticeDialogFragment) f;
    final int id_form = fragment.getFormId();
    final int id_diag = fragment.getDiagId();

    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);

    // Only form 1100, the delete confirmation, returns null here; every other form is built by the
    // parent class.
    if (1100 != id_form) {
      return super.buildDialog(f, dialogBuilder);
    }

    return null;
  }

  /**
   * FragmentのダイアログのOnCancelListener
   *
   * @param dialog
   *       ダイアログ
   */
  @Override
  public void onDialogCancelled(DialogFragment dialog) {
    final NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
    final int id_form = fragment.getFormId();
    final int id_diag = fragment.getDiagId();

    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);

    // A cancelled delete confirmation leaves the list and store unchanged; other forms go to the
    // parent's negative-click handling.
    if (1100 != id_form) {
      super.onNegativeClick(dialog);
      return;
    }
  }

  /**
   * フォームのダイアログの負の回答ボタン押下(NO)
   *
   * @param dialog
   *        ダイアログ
   */
  @Override
  public void onNegativeClick(DialogFragment dialog) {
    final NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
    final int id_form = fragment.getFormId();
    final int id_diag = fragment.getDiagId();

    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);

    // Pressing NO on the delete confirmation does nothing, so the row stays.
    if (1100 != id_form) {
      super.onNegativeClick(dialog);
      return;
    }
  }

  /**
   * フォームのダイアログの肯定の回答ボタン押下(OK)
   *
   * @param dialog
   *         ダイアログ
   */
  @Override
  public void onPositiveClick(DialogFragment dialog) {
    final NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
    final int id_form = fragment.getFormId();
    final int id_diag = fragment.getDiagId();

    DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);

    if (1100 != id_form) {
      super.onPositiveClick(dialog);
    } else {
      // The item count is taken before removal; the filter is removed from FilterStore first, then
      // from the shared list, and only then is the adapter notified, so the list and store match
      // when rows rebind.
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      int itemCount = adapter.getItemCount();
      FilterStore.delete(getApplicationContext(), deletePosition);
      items.remove(deletePosition);
      adapter.notifyItemRemoved(deletePosition);
      // Rows after the deleted one move up and must rebind to show their new numbers and summary
      // state; with four rows and deletePosition 1, itemCount is 4 and positions 1 and 2 of the
      // shortened list are refreshed, while deleting the last row needs no range update.
      if (deletePosition < itemCount - 1) {
        adapter.notifyItemRangeChanged(deletePosition, itemCount - deletePosition - 1);
      }
      // Re-enables the add button once the count drops below five.
      updateAddButtonState();
    }
  }

  /**
   * 本画面待ち受け要求時の振り分け処理
   *
   * @param requestCode
   *      要求コード
   * @param resultCode
   *      結果コード
   * @param data
   *      受け取ったデータ
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.logEnter();

    switch (requestCode) {
      // Result from Mm0200: data is reloaded only for result code 60001; any other code, including
      // 9003, leaves the list as it is.
      case 1200:
        if (9003 != resultCode && 60001 == resultCode) {
          requestRequiredData();
        }
        break;
      case 900:
        // Result code -4 closes this screen as well.
        if (-4 == resultCode) {
          finish();
        } else if (null != data) {
          // When the extra keyed "801" is present the rows are rebuilt straight away; when it is
          // absent the result goes through the error check in handleNetworkResult, which then
          // requests any missing snapshots. A null data Intent does nothing.
          if (Integer.MIN_VALUE == data.getIntExtra(String.valueOf(801), Integer.MIN_VALUE)) {
            handleNetworkResult(requestCode, resultCode, data);
          } else {
            refreshItems();
          }
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * サンプル追加ボタンクリック
   *
   * @param view
   *       ビュー
   */
  public void onClickAddSample(View view) {
    DebugLog.logEnter();
    // Both analytics calls record the tap before Mm0200 opens with request code 1200 and no
    // position, so its result reaches the same branch of onActivityResult as row taps.
    AnalyticsTracker.trackEvent(this, //
            getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), //
            getString(R.string.GA_ACTION_TAP), //
            getString(R.string.GA_LABEL_MM0100) //
    );
    AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), //
            getString(R.string.GA_LABEL_MM0100) //
    );
    Mm0200.launch(this, 1200);
  }

  /**
   * 戻るボタンクリック
   *
   * @param view
   *      ビュー
   */
  public void onClickBack(View view) {
    DebugLog.logEnter();

    // Result 9003 is the code the caller receives when the user goes back.
    setResult(9003);
    this.finish();
  }

  /**
   * 含み益・損データボタンの押下
   *
   * @param view
   *      ビュー
   */
  public void onClickPLYData(View view) {
    DebugLog.logEnter();
    // Opens Br0100 with the URL stored for id 159 and request code 10001; 10001 is not matched in
    // onActivityResult and so falls to the parent class.
    String url = AppState.getLifecycleManager().getUrl(159);
    Br0100.launch(this, getApplicationContext().getString(R.string
            .MM0100_WEBVIEW_TITLE04), url, true, 10001);
  }

  /**
   * 含み益・損用語ボタンの押下
   *
   * @param view
   *      ビュー
   */
  public void onClickPLYDetail(View view) {
    DebugLog.logEnter();

    String url = AppState.getLifecycleManager().getUrl(146);
    Br0100.launch(this, getApplicationContext().getString(R.string
            .MM0100_WEBVIEW_TITLE02), url, true, 10001);
  }

  /**
   * 含み益・損機能リスト画面情報ボタンの押下
   *
   * @param view
   *        ビュー
   */
  public void onClickPLYSetting(View view) {
    DebugLog.logEnter();
    String url = AppState.getLifecycleManager().getUrl(158);
    Br0100.launch(this, getApplicationContext().getString(R.string
            .MM0100_WEBVIEW_TITLE03), url, true, 10001);
  }

  /**
   * 含み益・損計算機能の頁ボタンの押下
   *
   * @param view
   *      ビュー
   */
  public void onClickPlyColumn(View view) {
    DebugLog.logEnter();

    String url = AppState.getLifecycleManager().getUrl(147);
    // With no URL for id 147 the screen closes with result 9502 instead of opening the browser
    // screen.
    if (TextUtils.isEmpty(url)) {
      // URLが無い場合は画面を閉じる
      setResult(9502);
      this.finish();
    } else {
      Br0100.launch(this, getApplicationContext().getString(R.string
              .MM0100_WEBVIEW_TITLE01), url, true, 10001);
    }
  }

  /**
   * 売買ボタンの押下
   *
   * @param view
   *       ビュー
   */
  public void onClickTrade(View view) {
    DebugLog.logEnter();

    // Only closes the screen with result 9503; the caller handles what follows.
    setResult(9503);
    this.finish();
  }

  /**
   * onCreate
   *
   * @param savedInstanceState
   *      保存された状態
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);
    // Registration lets onEvent receive TextHolder events until onDestroy unregisters this
    // activity.
    EventBus.getDefault().register(this);

    showTutorial();

    // When the app state is not ready the top page opens and the layout is never set, so no view
    // field is assigned on that path.
    if (AppState.isNotReady()) {
      openTopPage();
    } else {
      openExternalUrl("MM0100");
      setContentView(R.layout.mm0100);
      this.chart = (JibunAssetsBreakdownView) findViewById(R.id.jibun_chart);
      this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
      this.addSampleButton = (Button) findViewById(R.id.mm0100_button_add_sample);

      this.chart.setIsTitleVisibile(false);
      // The adapter must exist before requestRequiredData, because refreshItems notifies it.
      initRecyclerView();
      requestRequiredData();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * チュートリアルの表示完了通知
   *
   * @param event
   *      通知
   */
  public void onEvent(TextHolder event) {
    // Marks the tutorial named by the event's text as shown, so showTutorial skips it next time.
    TutorialStore.markShown(this, event._text);
  }

  /**
   * onResume
   */
  @Override
  public void onResume() {
    super.onResume();
    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_MM0100));
  }

  /* RecyclerView */

  /**
   * RecyclerView の初期化
   */
  private void initRecyclerView() {
    recyclerView.setNestedScrollingEnabled(false);

    LinearLayoutManager lm = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(lm);

    items = new ArrayList<PlyItem>();

    PlyAdapter adapter = new PlyAdapter(items);
    recyclerView.setAdapter(adapter);
  }

  /* 設定値・データの読み込み */

  /**
   * 必要なデータの読み込み
   */
  private void requestRequiredData() {
    // When a refresh is needed the batch for ids 14 and 1701 runs first and the snapshot step is
    // reached later through handleNetworkResult; otherwise the missing snapshots are requested at
    // once.
    if (FragmentUtils.isRefreshNeeded()) {
      List<Integer> list = new ArrayList<Integer>();
      list.add(14);
      list.add(1701);
      startBatchComm(list, null, false);
    } else {
      requestMissingData();
    }
  }

  /**
   * なければならないデータの足りない部分だけを読み込む
   */
  private void requestMissingData() {
    // 足りない資産情報
    List<Integer> idList = new ArrayList<>();
    Bundle params = new Bundle();
    AccountProvider sharedPrefs = AppState.getSharedPrefs();
    for (FilterSettings filterSettings : FilterStore.loadAll(this)) {
      String filterKey = filterSettings.encode();
      if (null == sharedPrefs.getAssets(filterKey)) {
        // idApi is the count of missing filters found so far, so only missing filters take slots:
        // with filter A cached and B and C missing, idList becomes [801, 802] and params map
        // KEY_PLY_TERM1 to B's key and KEY_PLY_TERM2 to C's key.
        int idApi = idList.size();
        idList.add(setPageTran(idApi));
        params.putString(keyForIndex(idApi), filterKey);
      }
    }
    // With every snapshot cached no request is sent and the rows are rebuilt from the cache.
    if (!idList.isEmpty()) {
      startBatchComm(idList, params, true);
    } else {
      refreshItems();
    }
  }

  /**
   * チュートリアルの表示
   */
  private void showTutorial() {
    final String KEY = "MM0100";
    // A tutorial already marked shown is skipped.
    if (TutorialStore.isShown(this, KEY)) {
      return;
    }
    SimpleTutorialFragment frag = SimpleTutorialFragment
            .newInstance(KEY, getString(R.string.TUTORIAL_MM0100_TITLE), null, //
                    getString(R.string.TUTORIAL_MM0100_DESC1), R.drawable.mm0100tutorial1, //
                    getString(R.string.TUTORIAL_MM0100_BUTTON) //
            );
    androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
    t.replace(R.id.mm0100_tutorial_container, frag);
    t.commit();
  }

  /* View */

  /**
   * 追加ボタンの有効状態を更新
   */
  private void updateAddButtonState() {
    int itemCount = items.size();
    // The limit is five rows, the same as the five API ids 801 to 805 that requestMissingData can
    // fill.
    addSampleButton.setEnabled(itemCount < 5);
  }

  /**
   * item からViewへ反映
   */
  private void refreshItems() {
    // The top chart is redrawn first and takes no input here.
    chart.updateChart();

    int oldSize = items.size();
    // All rows are removed before new ones are inserted, since the list is rebuilt from new
    // PlyItem objects with new stable ids.
    if (0 < oldSize) {
      items.clear();
      recyclerView.getAdapter().notifyItemRangeRemoved(0, oldSize);
    }

    AccountProvider shared = AppState.getSharedPrefs();
    for (FilterSettings filterSettings : FilterStore.loadAll(this)) {
      // Assets may be null when no snapshot was stored for the filter; the row then shows the
      // no-data text.
      AssetSnapshot assets = shared.getAssets(filterSettings.encode());
      PlyItem item = new PlyItem(filterSettings, assets);
      items.add(item);
    }

    recyclerView.getAdapter().notifyItemRangeInserted(0, items.size());
    updateAddButtonState();
  }

}
