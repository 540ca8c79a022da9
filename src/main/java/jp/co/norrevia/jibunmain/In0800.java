/*
 * Shows a list of column and how-to content, filtered by a category passed in the starting intent,
 * and lets the user open an entry or toggle its notebook registration. The onCreate method reads
 * the category name and a type (0 all, 1 column, 2 how-to). Then setupList builds ContentItem
 * lists from the shared AppState callbacks and hands them to InContentAdapter, whose rows load
 * banner HTML into a WebView and set up click handlers. A notebook tap stores the row in
 * selectedItem, selectedPosition and favoriteButton, then asks for confirmation or starts the
 * registration screen. Its result, received in onActivityResult, drives toggleFavorite, which
 * updates the shared data and restyles that row.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormData;
import jp.co.norrevia.jibunmain.model.FormEntry;
import jp.co.norrevia.jibunmain.model.HowtoCategories;
import jp.co.norrevia.jibunmain.model.HowtoItem;
import jp.co.norrevia.jibunmain.model.ItemDetail;
import jp.co.norrevia.jibunmain.model.NotebookList;
import jp.co.norrevia.jibunmain.model.Section;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.view.recycler.ContentItem;

/**
 * リスト画面
 */
public class In0800 extends BaseCommActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that, so setupList must run after the
     * bind.
     */
    @BindView(R.id.IN0800_CONTENT_LIST)
    RecyclerView mContentList;

    /**
     * Category label from the intent. It is the screen title for types 1 and 2, and with those
     * types only entries whose label equals it are listed. It is also appended to the analytics
     * screen name in onResume.
     */
    private String categoryName;
    // 0:all 1:column 2:howto
    private int		contentType;
    /**
     * Set to RESULT_CANCELED in onCreate, then set to 1 after a registration or 2 after a removal
     * in toggleFavorite. The onClickBack method only checks whether it still equals
     * RESULT_CANCELED. In onActivityResult a parameter with the same name hides this field.
     */
    private int resultCode;
    /**
     * These three fields are set together by the notebook click listener and read later, when the
     * dialog or the registration result comes back. favoriteButton is the button of the tapped
     * row, which updateFavorite restyles.
     */
    private ContentItem selectedItem;
    private int selectedPosition;
    private Button favoriteButton;

    /**
     * Set by showItems; toggleFavorite uses it to restyle the tapped row.
     */
    private InContentAdapter adapter;  // リストアダプタ

    /**
     * Appends entries of one kind through addColumnItems or addHowtoItems and returns the list.
     * Both helpers add to and return the same list object. Any other kind returns the list
     * unchanged.
     */
    protected List<ContentItem> loadItems(List<ContentItem> adapter, ContentItem.ContentKind kind) {
        switch (kind)
        {
            case Column:
                adapter = addColumnItems(kind, adapter);
                break;
            case Howto:
                adapter = addHowtoItems(kind, adapter);
                break;
        }

        return adapter;
    }

    /**
     * Prepares a row's WebView: it clears the cache, appends the UserAgentHelper string to the
     * default user agent, enables JavaScript, and turns off zoom controls, automatic window
     * opening and multiple windows. It then installs an InWebViewClient. The loadContent method
     * calls it on every bind, so a recycled view is set up again each time.
     */
    protected void configureWebView(WebView webView) {
        Context ctx = AppState.getAppContext();

        webView.clearCache(true);

        WebSettings settings = webView.getSettings();

        String userAgent = settings.getUserAgentString();
        String additional = UserAgentHelper.buildUserAgent(ctx);
        // The two parts are joined with one space, so a default agent "A" and an added string "B"
        // give "A B".
        settings.setUserAgentString(String.format("%s %s", userAgent, additional));
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        InWebViewClient wvctl = new InWebViewClient();

        webView.setWebViewClient(wvctl);
    }

    /**
     * Wraps the list in a new adapter, attaches it and keeps it in this.adapter. Calling it again
     * replaces both.
     */
    protected void showItems(List<ContentItem> adapter, RecyclerView contentList) {
        InContentAdapter inContentAdapter = new InContentAdapter(adapter);
        contentList.setAdapter(inContentAdapter);
        // リストアダプタを保持
        this.adapter = inContentAdapter;
    }

    // バナー画像をWebViewに読み込む
    private void loadContent(WebView imgContent, ViewGroup progressBar, String url, ContentItem.ContentKind kind) {

        // The row's WebView is configured again before each load, because recycled rows reuse the
        // same view.
        configureWebView(imgContent);

        Context ctx = AppState.getAppContext();

        // The chrome client receives this row's progress area. The view client set in
        // configureWebView instead toggles the activity-wide indicator.
        WebChromeClient wcc = new ProgressChromeClient(ctx, progressBar);

        imgContent.setWebChromeClient(wcc);

        // An invalid URL falls back to a bundled failure image with a null kind. This includes the
        // empty string that bindItem passes when amount is empty.
        String html;
        // URLが無効な場合は読み込みエラー時の画像
        if (URLUtil.isValidUrl(url))
            html = ContentItem.buildBannerHtml(url, kind);
        else
            html = ContentItem.buildBannerHtml("file:///android_asset/in_content_failure.png", null);

        imgContent.setBackgroundColor(Color.TRANSPARENT);
        imgContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imgContent.loadDataWithBaseURL("", html, "text/html", "utf\u22128", null);
    }


    // WebViewクライアント
    public class InWebViewClient extends WebViewClient{

        /**
         * ページ読み込み終了リスナ
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The indicator belongs to the activity, not the row, so page starts and finishes in
            // every row toggle the same indicator.
            DebugLog.logEnter();
            // 親のスーパークラスを呼出
            super.onPageFinished(view, url);
            // プログレスバーを非表示にする
            setProgressBarIndeterminateVisibility(false);
        }

        /**
         * ページ読み込み開始リスナ
         */
        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            DebugLog.logEnter();
            // 親のスーパークラスを呼出
            super.onPageStarted(view, url, favicon);
            // プログレスバーを表示
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.logEnter();
            // Load errors also hide the indicator, so a failed page does not leave it showing.
            setProgressBarIndeterminateVisibility(false);
        }
    }

    // リストのデザインお膳立て
    class InContentAdapter extends RecyclerView.Adapter<InContentAdapter.ViewHolder> {
        /**
         * The list given to the constructor; updateFavorite writes into its items directly.
         */
        private List<ContentItem> adapter;

        public InContentAdapter(List<ContentItem> adapter) {
            this.adapter = adapter;
        }

        // ビュー保持サブクラスの定義
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the same view as the base class's itemView field, passed in by the
             * constructor.
             */
            View itemView;
            @BindView(R.id.IN_CONTENT_LIST_IMAGE)
            WebView mContentListImage;
            @BindView(R.id.IN_CONTENT_PROGRESS_AREA)
            ViewGroup mContentProgressArea;
            @BindView(R.id.IN_CONTENT_TITLE)
            TextView mContentTitle;
            @BindView(R.id.IN_CONTENT_DETAIL)
            TextView mContentDetail;
            @BindView(R.id.IN_CONTENT_PROVIDER)
            TextView mContentProvider;
            @BindView(R.id.IN_CONTENT_MARK)
            ImageView mContentMark;
            @BindView(R.id.IN_CONTENT_FAVORITE)
            Button mContentFavorite;
            @BindView(R.id.IN_CONTENT_FAVORITE_LAYOUT)
            LinearLayout mContentFavoriteLayout;
            @BindView(R.id.IN_CONTENT_AREA)
            LinearLayout mContentArea;
            @BindView(R.id.IN_CONTENT_EXPIRATION)
            TextView mContentExpiration;
            @BindView(R.id.IN_CONTENT_EXPIRATION_TEXT)
            TextView mContentExpirationText;

            @BindView(R.id.IN_CONTENT_CATEGORY_NAME)
            TextView mCategoryNameView;

            /**
             * The bind call below runs the ViewBinding class, whose optional lookups leave a field
             * null when the row layout lacks its id.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // ButterKnife
                ButterKnife.bind(this, this.itemView);
            }

        }

        // ITEMの保有数
        @Override
        public int getItemCount() {
            return adapter.size();
        }

        // ITEMの位置番号を指定するID
        @Override
        public long getItemId(int position) {
            // The id comes from the item's hashCode. RecyclerView relies on item ids only when
            // stable ids are turned on, and this class never calls setHasStableIds.
            return adapter.get(position).hashCode();
        }

        // ベリアント
        @Override
        public int getItemViewType(int position) {
            // The view type is the kind's ordinal; onCreateViewHolder maps it back to a kind with
            // values().
            return adapter.get(position).kind.ordinal();
        }

        @Override
        public InContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ContentItem.ContentKind kind = ContentItem.ContentKind.values()[viewType];

            // webviewを含むレイアウトを生成する
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_content_webview_item, parent, false);

            // The holder binds its child views from the inflated row as it is built, so it is
            // ready for bindItem. The same layout is inflated for every kind.
            InContentAdapter.ViewHolder viewHolder = new InContentAdapter.ViewHolder(v);

            // viewHolderを返す。
            return viewHolder;
        }

        // ViewHolderからitemオブジェクトを引き継いで、contentItemの表示に利用する
        @Override
        public void onBindViewHolder(InContentAdapter.ViewHolder holder, int position) {

            // bindItem captures this position and item in its click listeners, so they act on this
            // row's item until the row is bound again.
            ContentItem item = adapter.get(position);

            bindItem(holder, item, position);
        }

        // アイテムの内容を表示する
        private void bindItem(ViewHolder holder, final ContentItem item, final int position) {

            // 表示イメージをセットする
            if (!(TextUtils.isEmpty(item.amount))) {
                // The amount field carries the banner URL for the row. When amount is empty,
                // loadContent receives "" and shows the bundled failure image.
                loadContent(holder.mContentListImage, holder.mContentProgressArea, item.amount, item.kind);
            } else if (holder.mContentListImage != null && holder.mContentProgressArea != null) {
                loadContent(holder.mContentListImage, holder.mContentProgressArea, "", item.kind);
            }

            // イベントタイトルをセットする
            if (!(TextUtils.isEmpty(item.description)) && holder.mContentTitle != null) {
                // Item fields are shown under other roles: description as the title, endDate as
                // the detail and url as the provider. Each text is cleared when its field is
                // empty, so a recycled row does not keep a previous item's text.
                holder.mContentTitle.setText(item.description);
            } else if (holder.mContentTitle != null) {
                holder.mContentTitle.setText("");
            }

            // イベント詳細内容セット
            if (!(TextUtils.isEmpty(item.endDate)) && holder.mContentDetail != null) {
                holder.mContentDetail.setText(item.endDate);
            } else if (holder.mContentDetail != null) {
                holder.mContentDetail.setText("");
            }

            // Provider
            if (!(TextUtils.isEmpty(item.url)) && holder.mContentProvider != null) {
                holder.mContentProvider.setText(item.url);
            } else if (holder.mContentProvider != null) {
                holder.mContentProvider.setText("");
            }

            // New
            if (!(TextUtils.isEmpty(item.imageUrl)) && holder.mContentMark != null){
                // imageUrl holds a mark code. Values "1" to "5" each pick a badge image; any other
                // value, or an empty one, hides the mark with INVISIBLE, which keeps its space in
                // the row. For example, "3" shows the limit badge and "7" shows nothing.
                holder.mContentMark.setVisibility(View.VISIBLE);
                if (item.imageUrl.equals("1")) {
                    holder.mContentMark.setImageResource(R.drawable.in_content_mark_new);
                }
                // 終了間近
                else if (item.imageUrl.equals("2")) {
                    holder.mContentMark.setImageResource(R.drawable.in_content_mark_neartheend);
                }
                // 限定
                else if (item.imageUrl.equals("3")) {
                    holder.mContentMark.setImageResource(R.drawable.in_content_mark_limit);
                }
                // HOT!
                else if (item.imageUrl.equals("4")) {
                    holder.mContentMark.setImageResource(R.drawable.in_content_mark_hot);
                }
                // 人気!
                else if (item.imageUrl.equals("5")) {
                    holder.mContentMark.setImageResource(R.drawable.in_content_mark_popularity);
                }
                else {// 上記以外の場合は透明にして表示しない
                    holder.mContentMark.setVisibility(View.INVISIBLE);
                }
            }
            else if (holder.mContentMark != null){
                holder.mContentMark.setVisibility(View.INVISIBLE);
            }

            // ノートブックの登録、未登録状態
            if (!TextUtils.isEmpty(item.note) && holder.mContentFavorite != null) {
                // A note of "1" means registered; any other non-empty value draws the unregistered
                // background. When note is empty, neither the background nor the listener is set
                // here, so the row keeps whatever an earlier bind set.
                if (item.note.equals("1")) {
                    holder.mContentFavorite.setBackgroundResource(R.drawable.in_notebook_registered);
                } else {
                    holder.mContentFavorite.setBackgroundResource(R.drawable.in_notebook_unregistered);
                }
                if ( holder.mContentFavoriteLayout != null )
                {
                    holder.mContentFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped row is kept in activity fields because its outcome
                            // arrives only later, in the dialog callback or in onActivityResult.
                            selectedPosition = position;
                            selectedItem = item;
                            favoriteButton = holder.mContentFavorite;
                            // 登録済みなら登録解除の確認
                            if (item.note.equals("1"))
                                showConfirmDialog();
                            // 登録していない時は登録
                            else
                                startNotebookRegistration();
                        }
                    });
                }
            }

            if ( holder.mContentArea != null )
            {
                // リスト選択時の実装
                holder.mContentArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rate field carries the link URL that openLink opens.
                        openLink(item.rate,item.kind);
                    }
                });
                if ( holder.mContentListImage != null)
                {
                    holder.mContentListImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true for every event stops the WebView from handling
                            // touches itself. Only ACTION_UP is turned into a click on the content
                            // area, so tapping the banner opens the same link as tapping the row.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                holder.mContentArea.performClick();
                            }
                            return true;
                        }
                    });

                }
            }
            // 有効期限を非表示にする。
            if (holder.mContentExpirationText != null && holder.mContentExpiration != null) {
                holder.mContentExpirationText.setVisibility(View.GONE);
                holder.mContentExpiration.setVisibility(View.GONE);
            }
            // カテゴリ
            if (!(TextUtils.isEmpty(item.body)) && holder.mCategoryNameView != null) {
                // The body field holds the category label. Its badge background depends on the
                // kind, and any other kind keeps the background the view already had.
                holder.mCategoryNameView.setText(item.body);
                holder.mCategoryNameView.setVisibility(View.VISIBLE);
                switch (item.kind)
                {
                    case Column:
                        holder.mCategoryNameView.setBackgroundResource(R.drawable.in_category_radius_colum);
                        break;
                    case Howto:
                        holder.mCategoryNameView.setBackgroundResource(R.drawable.in_category_radius_howto);
                        break;
                    default:
                        break;
                }
            } else if (holder.mCategoryNameView != null) {
                // INVISIBLE keeps the empty badge taking its space in the row.
                holder.mCategoryNameView.setText(" ");
                holder.mCategoryNameView.setVisibility(View.INVISIBLE);
            }
        }

        // ノートブック「登録済み」「未登録」の背景変更
        public void updateFavorite(int position, String note) {
            // Writes the new note into the list item, so a later rebind draws the same state. It
            // then restyles favoriteButton, the button saved at tap time, instead of looking up
            // the row by position. The note must be non-null.
            ContentItem item = adapter.get(position);
            item.note = note;
            if (note.equals("1")) {
                favoriteButton.setBackgroundResource(R.drawable.in_notebook_registered);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.in_notebook_unregistered);
            }
        }
    }//// リストのデザインお膳立て


    /**
     * 画面表示イベント(onCreate)
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When AppState is not ready, the top page is opened and nothing else runs, so no views
        // are bound and no list is built.
        if (AppState.isNotReady()) {
            openTopPage();
            // 処理をここで終了
            return;
        }

        openExternalUrl("IN0800");

        // In0800.Xmlの読み込み
        setContentView(R.layout.in0800);

        ButterKnife.bind(this);

        categoryName = this.getIntent().getStringExtra("In0800CategoryName");

        // リスト項目の選択区分の取り出し
        contentType = this.getIntent().getIntExtra("In0800ContentType", 0);

        // Stays RESULT_CANCELED unless a notebook toggle completes, which decides the code that
        // onClickBack returns.
        resultCode = RESULT_CANCELED;

        // カテゴリ名をタイトルに設定
        TextView textView = (TextView)findViewById(R.id.IN0800_TITLE);
        String categoryTitle;
        // Type 0 uses a default title; types 1 and 2 use the category name from the intent.
        if (contentType != 0) {
            categoryTitle = categoryName;
        } else {
            categoryTitle = getString(R.string.IN0800_DEFAULT_NAME);
        }
        textView.setText(categoryTitle);

        // リストのレイアウト
        setupList();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * キーダウンイベント
     *  BackキーおよびSearchキーの処理を行う
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        boolean ret = false;

        // Backキー/Searchキーが押下された場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through onClickBack, so it sets the same result as the back button. Search
            // is consumed with no action, and every other key goes to the base class.
            this.onClickBack(null);
            ret = true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ret = true;
        }

        if (!ret) {
            // その他のキーが押下されたの場合
            ret=super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The screen name is a fixed string prefix followed by the category name.
        AnalyticsTracker.showScreen(this,
                getString(R.string.GA_SCREEN_NAME_IN0800) + categoryName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        // Code 1831 is the request code that startNotebookRegistration passes to
        // startCommActivity.
        switch (requestCode)
        {
            case 1831: // REGNOTEBOOK
                // Here resultCode is the parameter, not the field. Result 0 toggles the stored
                // registration, -10 hands over to the timeline screen, -4 is ignored, and any
                // other value shows the error dialog.
                switch (resultCode){
                    case 0: // 登録処理の成功
                        toggleFavorite();
                        break;
                    case -10:
                        super.startTimelineScreen(1831, RESULT_OK);
                        break;
                    case -4: // 何もしない
                        break;
                    default:
                        showErrorDialog();
                        break;
                }
                break;
            default: // どのアクティビティでもない場合、親へ譲渡する
                // Every other request code is passed on to the base class as 10001, the code
                // openLink uses when it launches Br0100.
                super.onActivityResult(
                        10001, resultCode, data);

        }
    }

    /**
     * ノートブック登録/削除切替
     */
    private void toggleFavorite() {
        // The description field serves as the content code in the shared data. The branch follows
        // selectedItem.note at result time: "1" removes the entry and writes "2", anything else
        // adds it and writes "1". For example, an unregistered item ends with note "1" and
        // resultCode 1.
        String code = selectedItem.description;
        String note;
        if (selectedItem.note.equals("1")) {
            removeFromNotebook(selectedItem);
            note = "2";
            resultCode = 2;
        } else {
            saveToNotebook(selectedItem);
            note = "1";
            resultCode = 1;
        }
        // The same code and note are written into each of the three shared collections, and each
        // one is stored back through its setter, even when it is null.
        if (AppState.getCallbacks() != null) {
            Section sec = AppState.getCallbacks().getSection();
            FormData formData = AppState.getCallbacks().getFormData();
            HowtoCategories howto = AppState.getCallbacks().getHowtoCategories();
            // Each value from the getters is updated only when the callbacks object holds it.
            if (sec != null) sec.setNoteValue(code,note);
            if (formData != null) formData.setValueByKey(code,note);
            if (howto != null) howto.setValueByKey(code,note);
            AppState.getCallbacks().setSection(sec);
            AppState.getCallbacks().setFormData(formData);
            AppState.getCallbacks().setHowtoCategories(howto);
        }
        // The tapped row is restyled last, after the shared data has changed.
        adapter.updateFavorite(selectedPosition, note);
    }

    /**
     *
     * 画面表示用テーブルの作成
     */
    private void setupList() {
        // 中身が変化するのでないなら
        mContentList.setHasFixedSize(true);     // 高速化に必要になる
        // Turning off nested scrolling lets the list scroll on its own inside a scrolling parent.
        mContentList.setNestedScrollingEnabled(false);  // 普通にスクロール出来るようにする

        // Cacheする行の数
        mContentList.setItemViewCacheSize(20);
        // 縦へのrecyclerViewを設定する
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // A vertical LinearLayoutManager stacks the rows one under another.
        mContentList.setLayoutManager(mLayoutManager);

        // The list is built once, from the AppState callbacks at this moment; onResume does not
        // rebuild it.
        List<ContentItem> adapter = new ArrayList<>();
        switch (contentType) {
            // コラムList
            case 1: {
                // Type 1 lists columns and type 2 lists how-to entries. Any other value, including
                // 0, lists all columns followed by all how-to entries.
                adapter = loadItems(adapter, ContentItem.ContentKind.Column);
                break;
            }
            // howto list
            case 2: {
                adapter = loadItems(adapter, ContentItem.ContentKind.Howto);
                break;
            }
            // リスト全部
            default:
            {
                List<ContentItem> columnContent = new ArrayList<>();
                List<ContentItem> howtoContent = new ArrayList<>();

                // With type 0 the helpers skip the category filter, so every entry from each
                // source is added.
                columnContent = loadItems(columnContent, ContentItem.ContentKind.Column);
                howtoContent  = loadItems(howtoContent,  ContentItem.ContentKind.Howto);

                adapter.addAll(columnContent);
                adapter.addAll(howtoContent);
                break;
            }
        }

        showItems(adapter, mContentList);
    }

    public static void start(Fragment parent, int requestCode, String name, int type) {
        // Defaults the orientation to 2, the same value onClickBack passes for the exit
        // transition.
        start(parent, requestCode, name, type, 2);
    }

    /**
     * Launches from a fragment, so the result goes back to that fragment under requestCode. The
     * name and type extras are read in onCreate. The orientation is sent as PageTran and also
     * selects the enter transition.
     */
    public static void start(Fragment parent, int requestCode, String name, int type, int orientation) {
        FragmentActivity activity = parent.getActivity();
        Intent intent = new Intent(activity, In0800.class);
        intent.putExtra("PageTran", orientation);
        intent.putExtra("In0800CategoryName", name);
        intent.putExtra("In0800ContentType", type);
        parent.startActivityForResult(intent, requestCode);
        ActivityTransition.overrideEnterTransition(activity, orientation);
    }


    /**
     * リンクを開く
     * @param url
     * @param kind
     */
    private void openLink(String url, ContentItem.ContentKind kind) {

        // Links the helper marks as external open in another app through ACTION_VIEW. All others
        // open in Br0100 with 10001 as the request code, titled by kind; any other kind gets an
        // empty title.
        if (AppState.getHelper().opensOutside(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else {
            String title = "";
            switch (kind)
            {
                case Column:
                    title = this.getString(R.string.WEBVIEW_IN0300_TITLE_01); // コラム
                    break;
                case Howto:
                    title = this.getString(R.string.WEBVIEW_IN0300_TITLE_03);
                    break;
            }

            Br0100.launch(this, title, url, true, 10001);
        }

    }

    /**
     * ノートブック登録解除確認用のダイアログを表示
     */
    private void showConfirmDialog() {
        // ダイアログの表示
        InDialogFragment newFragment = new InDialogFragment();
        // Type 1400 builds the remove-registration confirmation. Its confirming button calls
        // startNotebookRegistration, which sends register type "2" because the item's note is "1".
        newFragment.setDialogType(1400);
        newFragment.setParent(this);
        newFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * ノートブック登録エラーのダイアログを表示
     */
    private void showErrorDialog() {
        // ダイアログの表示
        InDialogFragment newFragment = new InDialogFragment();
        // Type 1401 builds the registration error dialog, whose only button has no action. It is
        // added through a fragment transaction instead of show.
        newFragment.setDialogType(1401);
        newFragment.setParent(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(newFragment, null);
        transaction.commit();
    }

    /**
     * ノートブック登録画面の起動
     */
    private void startNotebookRegistration() {
        // The register type is "1" to add and "2" to remove, chosen from selectedItem.note. Title
        // and subtitle are sent only when non-empty, while description is always sent as the
        // contents id. The result returns to onActivityResult under 1831.
        String regType = "1";
        if (selectedItem.note.equals("1")) {
            regType = "2";
        }
        Bundle data = new Bundle();
        if (null != selectedItem.title && !selectedItem.title.isEmpty()) {
            data.putString("KEY_REGNOTEBOOK_CAMP_CD", selectedItem.title);
        }
        if (null != selectedItem.subtitle && !selectedItem.subtitle.isEmpty()) {
                data.putString("KEY_REGNOTEBOOK_POLICY_SEQ", selectedItem.subtitle);
        }
        data.putString("KEY_REGNOTEBOOK_CONTENTS_ID", selectedItem.description);
        data.putString("KEY_REGNOTEBOOK_RGST_TYPE", regType);

        startCommActivity(1831, data, true);
    }

    /**
     * 戻るボタン押下イベント
     * @param view
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        // Any completed toggle during the visit (resultCode 1 or 2) returns 9005; otherwise the
        // screen returns 9003. The view parameter is null when this is called from onKeyDown.
        int returnType = resultCode;
        if (returnType != RESULT_CANCELED) {
            returnType = 9005;
        } else {
            returnType = 9003;
        }
        setResult(returnType);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    /**
     * Dialog type and parent are plain fields set before show. A type other than 1400 or 1401,
     * including the default 0, falls back to the base dialog.
     */
    public static class InDialogFragment extends DialogFragment{

        private int dialogType;
        private In0800 parent;

        public void setDialogType(int dialogType) {
            this.dialogType = dialogType;
        }

        public void setParent(In0800 parent) {
            this.parent = parent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DebugLog.logEnter();
            // === step 1 : setup dialog and create listener.
            FragmentActivity act = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(act);

            // === step 2 : setup dialog
            BaseActivity.SearchKeyBlocker searchKeyBlocker = new BaseActivity.SearchKeyBlocker();

            DialogInterface.OnClickListener clicklistener;
            DialogInterface.OnKeyListener keylistener;

            switch (dialogType)
            {
                case 1400:
                    // ノートブック登録済みのものを再度選択された場合、登録を解除するかの確認
                    builder.setTitle(R.string.CONFIRM);
                    builder.setMessage(R.string.IN0510_MSG01);

                    clicklistener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                            // Here parent is the activity set through setParent. The registration
                            // uses the selectedItem saved when the row was tapped.
                            parent.startNotebookRegistration();
                        }
                    };
                    builder.setPositiveButton(R.string.CANCEL, null);
                    DialogInterface.OnClickListener clicklistener2 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                        }
                    };
                    builder.setNegativeButton(R.string.OK, clicklistener);

                    keylistener = searchKeyBlocker;
                    break;
                case 1401:
                    // 登録エラーの場合
                    builder.setTitle(R.string.ERROR);
                    builder.setMessage(R.string.IN0520_MSG01);

                    clicklistener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.logEnter();
                        }
                    };
                    builder.setPositiveButton(R.string.OK, null);
                    keylistener = searchKeyBlocker;
                    break;
                default:
                    return super.onCreateDialog(savedInstanceState);
            }

            // Both dialog types share these settings and the same search-key blocker as their key
            // listener.
            builder.setCancelable(true);
            builder.setOnKeyListener(keylistener);

            return builder.create();
        }

    }
    /**
     * ノートブック登録処理
     *
     */
    private void saveToNotebook(ContentItem item) {
        // When AppState holds no notebook, an empty one is created and stored there first, so the
        // lookups below always have a list.
        NotebookList data = AppState.getNotebook();
        if (data == null) {
            data = new NotebookList();
            data.setItems(new ArrayList<ItemDetail>());
            AppState.setNotebook(data);
        }
        boolean updateFlg;
        if ( item.subtitle != null && !item.subtitle.isEmpty()) {
            // Entries with a subtitle are matched by subtitle, all others by description.
            // updateFlg is true when neither lookup matched, so a new entry is added.
            updateFlg = !data.updateByKey(item.subtitle, "1");
        } else {
            updateFlg = !data.updateByCode(item.description, "1");
        }
        if (updateFlg) {
            // When no entry matched, a new entry is put at the head of the existing list object.
            // That list is changed in place, and the new NotebookList is left unused.
            ArrayList<ItemDetail> items = data.getItems();
            data = new NotebookList();
            ItemDetail cnt = new ItemDetail();
            cnt.setTitle(item.title);
            cnt.setDate2(item.subtitle);
            // Item fields are copied onto ItemDetail setters. memo2 is "2" for columns, "3" for
            // how-to and "4" for anything else.
            cnt.setTime2("1");
            switch (item.kind) {
                case Column:
                    cnt.setMemo2("2");
                    break;
                case Howto:
                    cnt.setMemo2("3");
                    break;
                default:
                    cnt.setMemo2("4");
                    break;
            }
            cnt.setProductName(item.description);
            cnt.setProductCode(item.startDate);
            cnt.setDate(item.endDate);
            cnt.setTime(item.url);
            cnt.setStatus(item.imageUrl);
            cnt.setNote(item.amount);
            cnt.setMemo(item.rate);
            // Flag "1" keeps the entry, because removeFromNotebook deletes only entries whose flag
            // is "2".
            cnt.setFlag("1");
            items.add(0,cnt);
            data.setItems(items);
        }
    }

    /**
     * ノートブック登録解除処理
     *
     */
    private boolean removeFromNotebook(ContentItem item) {
        // Marks the entry "2" using the same key choice as saveToNotebook, then deletes every
        // entry flagged "2" and reports whether the list ended up empty. With no notebook it does
        // nothing and returns false.
        boolean listEmpty = false;
        NotebookList data = AppState.getNotebook();
        if (data != null) {
            if ( item.subtitle == null || item.subtitle.isEmpty()) {
                data.updateByCode(item.description,"2");
            } else {
                data.updateByKey(item.subtitle,"2");
            }
            ArrayList<ItemDetail> list = data.getItems();
            // Every entry's getFlag must be non-null, because equals is called on it.
            for (int i=0; i < list.size(); i++) {
                // Removes entries in place. i steps back after each removal so the element shifted
                // into slot i is checked too.
                if (list.get(i).getFlag().equals("2")) {
                    list.remove(i);
                    // For flags 2, 2, 1: at i=0 the first entry is removed and i drops to -1, the
                    // loop brings it back to 0, the second is removed, and then the "1" entry at 0
                    // is kept.
                    i -= 1;
                }
            }
            listEmpty = list.isEmpty();
            AppState.getNotebook().setItems(list);
        }
        return listEmpty;
    }

    /**
     * Adds how-to entries only when the callbacks exist, their HowtoCategories exists and its code
     * is "0"; otherwise the list comes back unchanged. With type 0 every item is added, in source
     * order; with other types only items whose label equals categoryName are added.
     */
    private List<ContentItem> addHowtoItems(ContentItem.ContentKind kind, List<ContentItem> items) {
        HowtoCategories howtoCategories = null;

        AccountProfile callback = AppState.getCallbacks();
        if (callback != null) {
            howtoCategories = callback.getHowtoCategories();

            if (howtoCategories != null) {
                if (!howtoCategories.getCode().equals("0")) {
                    return items;
                }
            } else {
                return items;
            }

            List<HowtoItem> how = howtoCategories.getItems();
            if (how != null && !how.isEmpty()) {
                for (int j=0; j< how.size();j++) {
                    String name = how.get(j).getLabel();
                    if (contentType == 0 || (categoryName.equals(name))) {
                        items.add(ContentItem.fromHowtoItem(kind, how.get(j)));
                    }
                }

            }
        }
        return items;
    }

    /**
     * Applies the same rules as addHowtoItems to FormData entries and converts them with
     * fromFormEntry. For example, labels A, B, A with categoryName A and type 1 add two items.
     */
    private List<ContentItem> addColumnItems(ContentItem.ContentKind kind, List<ContentItem> items) {

        FormData formData = null;
        AccountProfile callback = AppState.getCallbacks();
        if (callback != null) {
            formData = callback.getFormData();
        } else {
            return items;
        }

        if (formData != null) {
            if (!formData.getCode().equals("0")) {
                return items;
            }
        } else {
            return items;
        }

        List<FormEntry> col = formData.getItems();
        String name;
        if (col != null && !col.isEmpty()) {
            for (int j=0; j< col.size();j++) {
                name = col.get(j).getLabel();
                if ((contentType == 0) || (categoryName.equals(name))) {
                    items.add(ContentItem.fromFormEntry(kind,col.get(j)));
                }
            }
        }
        return items;
    }
}
