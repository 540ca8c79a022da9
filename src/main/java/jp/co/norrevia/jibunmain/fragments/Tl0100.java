/*
 * Shows a holdings summary, an asset list and up to ten recent transactions, all read from
 * AppState.getDbHandler(). onCreateView binds the views, sets up both RecyclerViews and registers
 * with EventBus, but sets no adapter. An AppFlags event rebuilds both lists. A CounterHolder event
 * with count 0 rebuilds only the transaction list. Each rebuild turns model records into AssetRow
 * or TradeRow objects and gives them to a new adapter, whose row clicks open Ab0100, Ab0200 or
 * De0200. onResume and onActivityResult decide whether the parent FragmentUtils reloads or only
 * refreshes its view.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.norrevia.jibunmain.Ab0100;
import jp.co.norrevia.jibunmain.Ab0200;
import jp.co.norrevia.jibunmain.De0100;
import jp.co.norrevia.jibunmain.De0200;
import jp.co.norrevia.jibunmain.Lo0110;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.TimestampRecord;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.ListDividerDecoration;

import me.grantland.widget.AutofitTextView;

/**
 * 保有資産と取引明細を表示するフラグメント
 */
public class Tl0100 extends BaseFragment {

    /**
     * Header texts that refreshAssetList fills: the total amount, the shortened rate text, the
     * rate update text, and the holdings rate date with a suffix. ButterKnife.bind assigns them in
     * onCreateView.
     */
    @BindView(R.id.Item2_2) AutofitTextView  mTvItem2_2;
    @BindView(R.id.Item2_4) TextView         mTvItem2_4;
    @BindView(R.id.Item2_6) TextView         mTvItem2_6;
    @BindView(R.id.Item2_7) TextView         mTvItem2_7;
    @BindView(R.id.RView_assets) RecyclerView mRView_assets;
    /**
     * Heading text and divider layout that buildTradeRows shows or hides together, depending on
     * whether any transaction rows exist.
     */
    @BindView(R.id.Item5_1) TextView         mTvItem5_1;
    @BindView(R.id.RView_PunctuationLine) LinearLayout mRView_PunctuationLine;
    @BindView(R.id.RView_trading) RecyclerView mRView_trading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logEnter();
        final Context context = this.getContext();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.tl0100, container, false);
        ButterKnife.bind(this, v);

        // This registration is paired with unregister in onDestroyView. The onEvent handlers write
        // to the bound views, so they run only while this view hierarchy exists. EventBus delivers
        // each event to the onEvent overload whose parameter type matches it.
        EventBus.getDefault().register(this);

        //RecyclerView設定
        mRView_assets.setHasFixedSize(true);
        // With nested scrolling off, the list leaves scroll gestures to its scrolling parent
        // instead of scrolling on its own.
        mRView_assets.setNestedScrollingEnabled(false);
        // A LayoutManager can be attached to only one RecyclerView, so the transaction list gets a
        // second instance below.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRView_assets.setLayoutManager(mLayoutManager);
        // Tapping the Item4 view opens De0100 with request code 50, and the result comes back in
        // onActivityResult.
        View reload = v.findViewById(R.id.Item4);
        reload.setClickable(true);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFdrTransaction();
            }
        });

        //RecyclerView設定
        mRView_trading.setHasFixedSize(true);
        mRView_trading.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(context);
        mRView_trading.setLayoutManager(mLayoutManager2);

        // Each list gets its own divider decoration instance.
        mRView_assets.addItemDecoration(new ListDividerDecoration(context));
        mRView_trading.addItemDecoration(new ListDividerDecoration(context));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logEnter();

        // After this call the fragment receives no further events, so no handler touches views
        // that are gone.
        EventBus.getDefault().unregister(this);
    }

    // 保有資産と取引明細を再表示する
    public void onEvent(AppFlags flag) {
        // Both lists are rebuilt from the current database state; the event object's content is
        // not read.
        DebugLog.logEnter();

        refreshAssetList();
        refreshTradingList();
    }

    // 位置が0の場合に取引明細を更新して解析イベントを送信する
    public void onEvent(CounterHolder holder) {
        DebugLog.logEnter();

        // Any other count is ignored. Only the transaction list is rebuilt here, and the asset
        // list keeps its last content. The two analytics calls log a tap or swipe under the header
        // menu category, then a select event whose parameter keys and values all come from string
        // resources.
        if (holder._count == 0) {
            refreshTradingList();
            AnalyticsTracker.logTapOrSwipe(this.getActivity(),
                    getString(R.string.GA_CATEGORY_HEADERMENU_01), getString(R.string.GA_SCREEN_NAME_TL0100));

            Bundle param = new Bundle();
            param.putString(getString(R.string.CUSTOM_PARAM_OBJECT), getString(R.string.GA_LABEL_FOOTERMENU_01));
            param.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), getString(R.string.GA_SCREEN_NAME_TL0100));
            AnalyticsTracker.logSelectEvent(this.getActivity(), param);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        // 50 is the request code that startFdrTransaction uses. resultCode and data are not read,
        // so the reload depends only on De0100.isSearchActive().
        if (requestCode == 50) {
            if (De0100.isSearchActive()) {
                startAiafTransaction();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host activity contains a ViewPager with id tab_viewpager.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.tab_viewpager);
        FragmentManager fragmentManager = getFragmentManager();
        int currentItem = viewPager.getCurrentItem();
        // 表示中のタブがこの画面の場合のみ画面表示を記録
        if (Tl0100.class.isInstance(fragmentManager.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + currentItem))) {
            AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0100));
        }
        FragmentUtils parentFragment = (FragmentUtils) getParentFragment();
        // The three checks run left to right and stop at the first that fails, so
        // Lo0110.takeFinished() is called only when a reload is required and the parent is not
        // loading. Reload happens only when all three hold. For example, a required reload while
        // the parent is already loading falls back to refreshView.
        if (FragmentUtils.isReloadRequired() && !parentFragment.isLoading() && !Lo0110.takeFinished()) {
            parentFragment.reload(false);
        } else {
            parentFragment.refreshView();
        }
        // The flag is cleared on every resume, whichever branch ran.
        Lo0110.setFinished(false);
    }

    /**
     * De0100画面へ遷移
     */
    private void startFdrTransaction() {
        // KEY_TYPE 2 and the page argument 2 are passed through unchanged. Request code 50 must
        // match the check in onActivityResult.
        Intent intent = new Intent(getActivity(), De0100.class);
        intent.putExtra("KEY_TYPE", 2);
        startActivityWithPageForResult(intent, 50, 2);
    }

    /**
     * 親フラグメントに再読み込みを依頼
     */
    private void startAiafTransaction() {
        FragmentUtils fragmentUtils = (FragmentUtils) getParentFragment();
        // The static prepareReload step comes before reload(false) on the parent. The parent must
        // be a FragmentUtils, or the cast throws ClassCastException.
        FragmentUtils.prepareReload();
        fragmentUtils.reload(false);
    }

    /**
     * 取引明細のリストを更新
     */
    private void refreshTradingList() {
        // A null record leaves the current adapter and the heading visibility unchanged. Otherwise
        // every call replaces the old adapter with a new one.
        HistoryList history = AppState.getDbHandler().getSessionRecord();
        Context context = this.getContext();
        if (history != null) {
            // The raw List cast lets the items be treated as TimestampRecord with no compile-time
            // check. Any other element type fails with ClassCastException when buildTradeRows
            // reads it.
            List<TradeRow> tradeRows = buildTradeRows((List) history.getItems());
            TradingAdapter tradingAdapter = new TradingAdapter(tradeRows);
            mRView_trading.setAdapter(tradingAdapter);
        }
    }

    /**
     * 保有資産のリストを更新
     */
    private void refreshAssetList() {
        String rateDate = null;     // レート基準日時
        ArrayList<AccountEntry> assets = null;
        String totalAmount;
        String fractRate;
        String fractRateDate;

        DebugLog.logEnter();
        Context context = this.getContext();
        // With no holdings, the total shows the blank-amount string, rateDate stays null and the
        // asset list keeps its previous adapter.
        Holdings wrkHoldings = AppState.getDbHandler().getAccount();
        // 保有資産情報の取得
        if (wrkHoldings != null) {
            // The holdings separator is formatted as the total through launchTransactionByType.
            // Any non-numeric value other than the two marker strings throws NumberFormatException
            // here.
            totalAmount = launchTransactionByType(wrkHoldings.getSeparator());
            rateDate = AppState.getDbHandler().getAccount().formatRawDate();
            assets = AppState.getDbHandler().getAccount().getPositions();
        } else {
            totalAmount = getString(R.string.TL0200_DEPOSIT_BLANK_AMOUNT);
        }

        // レート情報の取得
        fractRate = AppState.getDbHandler().getRateInfo().getRateDetail().getRate().getRateText();
        fractRateDate = AppState.getDbHandler().getRateInfo().getUpdateInfo().getDateText();

        if (assets != null) {
            List<AssetRow> assetRows = buildAssetRows(assets);
            // 資産リストを表示する
            AssetAdapter assetAdapter = new AssetAdapter(assetRows);
            mRView_assets.setAdapter(assetAdapter);
        }

        mTvItem2_2.setText(totalAmount);
        // Rate text longer than seven characters is cut; see shortenText.
        mTvItem2_4.setText(shortenText(fractRate));
        mTvItem2_6.setText(fractRateDate);
        // The rate-date line is the holdings date followed by a fixed suffix from resources.
        String resultRateDate = rateDate + context.getString(R.string.TL0100_REF_RATE_DATE_TXT);
        mTvItem2_7.setText(resultRateDate);
    }

    // 長すぎるものは切り捨てて「...」を付ける
    private String shortenText(String text) {
        // Text of up to 7 characters passes unchanged. Longer text keeps its first 6 characters
        // plus "...", so the result is at most 9 characters. For example, "1234.5678" (9
        // characters) becomes "1234.5...", while "123.456" (7) stays as it is.
        final int LEN_LIMIT = 7;
        final int LEN_CUT   = 6;
        if (text.length() > LEN_LIMIT) {
            return text.substring(0,LEN_CUT) + "...";
        }

        return text;
    }



    /**
     * 「すべて見る」押下時の画面遷移
     */
    private void showActionDialog() {
        // Reached when the appended all-view row is tapped. Only the host activity and 10001 are
        // passed.
        Ab0100.start(getActivity(), 10001);
    }

    /**
     * 詳細画面へ遷移
     *
     * @param currency   通貨区分 FCYなど
     * @param accountKey 口座種別 CH/TD/SDなど
     */
    private void openDetailScreen(String currency, String accountKey) {
        // Reached from clickable asset rows other than the all-view row. accountKey holds the
        // entry key, which is CH, TD or SD whenever the row is clickable.
        Ab0200.launch(getActivity(), accountKey, 10001);
    }


    // 保有資産行（タイプ）の定義
    abstract class AssetRow {
        /**
         * viewType drives getItemViewType and the click switch, and AssetItem always uses 0. The
         * parameter named bankName is stored as accountKey.
         */
        protected AssetRow(int vtype, String label, String value, boolean _clicableFlag, String currencyType,String  bankName) {
            this.viewType = vtype;
            this.label = label;
            this.value = value;
            this.clickable = _clicableFlag;
            this.currency = currencyType;
            this.accountKey = bankName;
        }
        int viewType;       // 行のタイプ
        String label;       // 表示用テキスト
        /**
         * Right-hand amount text. When it is empty, the unit label is hidden.
         */
        String value;
        boolean clickable;  // true：クリック可能
        String currency;    // この項目の通貨種別
        /**
         * Passed to Ab0200 when the row is tapped.
         */
        String accountKey;
    }

    /**
     * 保有資産行（口座項目）オブジェクト
     */
    class AssetItem extends AssetRow {
        /**
         * Sets viewType to 0, the only type the click handler acts on.
         */
        public AssetItem(String label, String value , boolean canClick, String currency,String bankName) {
            super(0, label, value, canClick, currency,bankName);
        }
    }

    /**
     * 保有資産リストのアダプター
     */
    private class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetViewHolder> {

        /**
         * Kept as given, without copying. Each refresh builds a new adapter.
         */
        private List<AssetRow> items;
        public AssetAdapter(List<AssetRow> items) { this.items = items; }

        @Override
        public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves every view type.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tl0100_listitem_assets, parent, false);
            AssetViewHolder vh = new AssetViewHolder(v);
            return vh;
        }

        /**
         * クラスが表示するアイテムの数を返す
         * @return The number of items in the dataset.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) { return items.get(position).hashCode();  }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(AssetViewHolder holder, final int position) {
            final AssetRow row = items.get(position);

            holder.leftText.setText(row.label);
            holder.rightText.setText(row.value);
            // INVISIBLE keeps the icon's space, so non-clickable rows line up with clickable ones.
            if (!row.clickable) {
                // 使用しない項目はInvisibleとする
                holder.symbolImage.setVisibility(View.INVISIBLE);
            }

            //右ユニットは未設定の場合に非表示に
            if (TextUtils.isEmpty(row.value)){
                holder.unitText.setVisibility(View.INVISIBLE);
            }

            // Only clickable rows get a listener. The all-view row is clickable with an empty
            // value, so it shows its icon and hides its unit.
            if (row.clickable) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int rowType = row.viewType;
                        switch (rowType) {
                            case 0:
                                AssetItem clickedItem = (AssetItem) row;
                                if (clickedItem.label != null) {
                                    // The all-view row is recognised by its label matching the
                                    // resource string, so an account label with the same text
                                    // would also open Ab0100.
                                    if (clickedItem.label.equals(getString(R.string.TL0100_ALL_VIEW))) {
                                        showActionDialog();
                                    } else if (clickedItem.clickable) {
                                        openDetailScreen(clickedItem.currency, clickedItem.accountKey);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

        /*
         *  保有資産のViewHolder
         */
        class AssetViewHolder extends RecyclerView.ViewHolder {

            /**
             * Shadows the itemView of RecyclerView.ViewHolder; both refer to the same row view.
             */
            public View itemView;
            public TextView leftText;
            public TextView rightText;
            public TextView  unitText;
            public ImageView symbolImage;

            public AssetViewHolder(View v) {
                super(v);
                itemView = v;
                // Lookups happen once per holder and are reused on each bind.
                leftText = (TextView) itemView.findViewById(R.id.menu_LeftText);
                rightText = (TextView) itemView.findViewById(R.id.menu_RightText);
                unitText = (TextView) itemView.findViewById(R.id.menu_UnitText);
                symbolImage = (ImageView) itemView.findViewById(R.id.menu_SymbolImg);
            }
        }
    }


    /**
     * @param assets リスト
     * @return 保有資産（画面表示）
     */
    private List<AssetRow> buildAssetRows(ArrayList<AccountEntry> assets) {
            // The fragment must be attached, since the context supplies resource strings.
            final Context context = this.getContext();
            List<AssetRow> res = new ArrayList<AssetRow>();

            for (AccountEntry entry : assets) {
                // A null entry is logged and skipped, and the rest of the list is still built.
                if (entry == null) {
                    DebugLog.logError("ERROR : data is null.");
                    continue;
                }

                // Entries whose separator equals the init marker are dropped before formatting, so
                // this loop never passes that marker to launchTransactionByType.
                if (context.getString(R.string.TL0100_ACCOUNT_INIT).equals(entry.getSeparator())) {
                    // 初期値の場合は表示対象外
                    continue;
                }

                // In the row, the label is the entry value, the right-hand text is the formatted
                // separator, the currency is the entry label and the accountKey is the entry key.
                String amountText = entry.getValue();
                String fundsText  = launchTransactionByType(entry.getSeparator());
                String currencyType =  entry.getKey();
                // 外貨かつ口座種別がCH/TD/SDの場合のみクリック可能
                boolean clickable = false;
                // The label check is case-sensitive but the key check is not. For example, label
                // "FCY" with key "td" is clickable, but label "fcy" is not.
                if ("FCY".equals(entry.getLabel())) {
                    if ("CH".equalsIgnoreCase(currencyType) ||
                            "TD".equalsIgnoreCase(currencyType) ||
                            "SD".equalsIgnoreCase(currencyType)) {
                        clickable = true;
                    }
                }

                res.add(new AssetItem(amountText, fundsText,
                        clickable,
                        entry.getLabel(),currencyType));
            }

            // 最後に「すべて見る」を追加
            if (res.size() < 6)
                res.add(new AssetItem(getString(R.string.TL0100_ALL_VIEW),
                        "", true, "", ""));

            // The all-view row is added only when fewer than six rows survived filtering. Five
            // account rows give six rows in all, while six or more account rows get no all-view
            // row.
            return res;
        }

    /**
     * @param items
     * @return 取引明細（画面表示）
     */
    private List<TradeRow> buildTradeRows(List<TimestampRecord> items) {
        // Reads the items in their given order and keeps the first ten.
        List<TradeRow> res = new ArrayList<TradeRow>();

        int dispEntry = 0;
        for (TimestampRecord entry : items) {
            // 10件を超えたら表示しない
            if (dispEntry >= 10) {
                break;
            }

            // parseDateText must return a non-null Date for Calendar.setTime.
            Date   wrkDate  = entry.parseDateText();
            String wrkTag   = entry.getTag();
            long   wrkMoney = entry.getTimestamp();
            byte   wrkInOut = entry.getFlag();

            Calendar cal = Calendar.getInstance();
            cal.setTime(wrkDate);

            // The date pattern comes from a string resource and is applied in the default time
            // zone of Calendar.getInstance().
            String dateText  = DateFormat.format(getString(R.string.TL0100_DETAIL_RATE_DATE), cal).toString();
            String itemText  = wrkTag;

            String moneyText = "";
            // An amount of 1,000,000,000 or more shows the max string, and -1,000,000,000 or less
            // shows the min string. Values strictly between are formatted with the default
            // locale's number format.
            if (wrkMoney >= 1000000000){
                // 取引金額が10億以上の場合は上限表示
                moneyText = this.getString(R.string.TL0100_MONEY_MAX);
            } else if (wrkMoney > -1000000000) {
                // For example, 1234567 becomes "1,234,567" in a locale with comma grouping, and
                // with inOut 2 it becomes "-1,234,567".
                NumberFormat nf = NumberFormat.getNumberInstance();
                moneyText = nf.format(wrkMoney);

                // 引落しの場合はマイナス符号を付ける
                if (wrkInOut == 2) {        // 2=お引き落とし
                    // 0以下の場合は符号を付けない
                    if (0 < wrkMoney) {
                        String mm = "-";
                        moneyText = mm.concat(moneyText);
                    } else {
                        // This branch rebuilds the text with String.valueOf, so there are no
                        // grouping separators and no sign. For example, -1500 becomes "1500" and 0
                        // becomes "0".
                        moneyText = String.valueOf(Math.abs(wrkMoney));
                    }
                }
            } else {
                // 取引金額がマイナス10億以下の場合は下限表示
                moneyText = this.getString(R.string.TL0100_MONEY_MIN);
            }

            // The raw amount and flag are stored beside the display text, so the detail screen
            // gets values that are not clamped.
            res.add(new TradeItem(dateText, itemText, moneyText, cal, wrkMoney, wrkInOut));
            dispEntry++;
        }

        // 取引明細がない場合は非表示
        if (res.size() < 1) {
            // This changes the fragment's views directly: the heading and divider are hidden when
            // no rows were built and shown again otherwise. INVISIBLE keeps their space.
            mTvItem5_1.setVisibility(View.INVISIBLE);
            mRView_PunctuationLine.setVisibility(View.INVISIBLE);
        } else {
            mTvItem5_1.setVisibility(View.VISIBLE);
            mRView_PunctuationLine.setVisibility(View.VISIBLE);
        }

        return res;
    }


    /*
     * 各行の金額表示のための金額書式変換
     */
    private String launchTransactionByType(final String value) {
        DebugLog.logEnter();

        Context context = this.getContext();

        // The two marker strings are checked first. The rate-NG marker maps to the TL0200 rate-NG
        // text, and the init marker is returned as it is.
        if (context.getString(R.string.TL0100_ACCOUNT_RATE_NG).equals(value)) {
            return getString(R.string.TL0200_ACCOUNT_RATE_NG);
        }
        if (context.getString(R.string.TL0100_ACCOUNT_INIT).equals(value)) {
            return value;
        }

        // Any other value must be a decimal integer string. Otherwise Long.valueOf throws
        // NumberFormatException, including for null.
        long amount = Long.valueOf(value);
        // Zero returns the original string, so "0" and "000" each keep their own text. A non-zero
        // value is formatted with the resource pattern.
        if (amount != 0) {
            DecimalFormat decimalFormat = new DecimalFormat(getString(R.string.TL0100_MONEY_FORMAT));
            return decimalFormat.format(amount);
        }

        return value;
    }

    /**
     * 取引行（タイプ）の定義
     */
    abstract class TradeRow {
        /**
         * Holds the display texts together with the raw calendar, amount and flag that the De0200
         * intent uses.
         */
        protected TradeRow(int vtype, String date, String detail, String money, Calendar cal, long wrkMoney, byte wrkInOut) {
            this.viewType  = vtype;
            this.dateText  = date;
            this.detail    = detail;
            this.moneyText = money;
            this.calendar  = cal;
            this.money     = wrkMoney;
            this.inOut     = wrkInOut;
        }
        int    viewType;      // 行のタイプ
        String dateText;      // 表示日付
        String detail;        // タグ（詳細）
        String moneyText;     // 表示用金額テキスト
        Calendar calendar;    // 日付
        long   money;         // 金額
        byte   inOut;         // 入出金区分（2=お引き落とし）
    }

    /**
     * 取引行（取引項目）オブジェクト
     */
    class TradeItem extends TradeRow {
        /**
         * viewType is always 0, the only case the click switch handles.
         */
        public TradeItem(String date, String detail, String price, Calendar cal, long money, byte wrkInOut) {
            super(0, date, detail, price, cal, money, wrkInOut);
        }
    }


    /**
     * 取引明細のアダプター
     */
    private class TradingAdapter extends RecyclerView.Adapter<TradingAdapter.TradingViewHolder> {

        /**
         * Kept as given, without copying.
         */
        private List<TradeRow> items;
        public TradingAdapter(List<TradeRow> items) { this.items = items; }

        @Override
        public TradingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tl0100_listitem_trading, parent, false);
            TradingViewHolder vh = new TradingViewHolder(v);
            return vh;
        }

        /**
         * クラスが表示するアイテムの数を返す
         * @return The number of items in the dataset.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) { return items.get(position).hashCode();  }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(TradingViewHolder holder, final int position) {
            final TradeRow row = items.get(position);

            // Every bind sets all three texts, so a recycled holder shows no old values.
            holder.dateText.setText(row.dateText);
            holder.itemText.setText(row.detail);
            holder.moneyText.setText(row.moneyText);

            // 明細をタップした場合に明細詳細画面へ遷移する
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch (row.viewType) {
                    case 0:
                        TradeItem clickedItem = (TradeItem) row;
                        intent = new Intent(Tl0100.this.getContext(), De0200.class);
                         // All four extras are strings. DATE has unpadded month and day, MONEY is
                         // the raw amount rather than the clamped display text, and INOUT is the
                         // flag widened to int.
                         intent.putExtra("DATE",   DateFormat.format("yyyy/M/d",  clickedItem.calendar));
                          intent.putExtra("DETAIL", clickedItem.detail);
                          intent.putExtra("MONEY", Long.toString(clickedItem.money));
                          intent.putExtra("INOUT", Integer.toString(clickedItem.inOut));
                        startActivity(intent);
                        break;
                    default:
                        break;
                    }
                }
            });
        }


        /*
         *  取引明細のViewHolder
         */
        class TradingViewHolder extends RecyclerView.ViewHolder {

            /**
             * Shadows the base class itemView; both hold the same view.
             */
            public View     itemView;
            public TextView dateText;
            public TextView itemText;
            public TextView moneyText;

            public TradingViewHolder(View v) {
                super(v);
                itemView = v;
                dateText  = (TextView) itemView.findViewById(R.id.menu_DateText);
                itemText  = (TextView) itemView.findViewById(R.id.menu_ItemText);
                moneyText = (TextView) itemView.findViewById(R.id.menu_MoneyText);
            }
        }
    }
}
