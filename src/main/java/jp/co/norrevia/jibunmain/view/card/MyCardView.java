/*
 * Shows an account card: it inflates a card layout, writes the holder's name, and draws the bank
 * code, branch number and account number as one digit image per character. It also picks
 * branch-name and stage icon images from fixed code tables and wires the stage icon to open a
 * page. Callers hand in menu and margin views with height ratios through setMenuItems and
 * setMarginItems, then call listenForLayout. Its one-shot listener scales those views and places
 * the stage icon and account block from the card image's measured height, recording a menu size
 * that getMenuHeight and getMenuWidth return. updateAccount and updateStageIcon read current
 * values from AppState and can be called again to refresh the card.
 */
package jp.co.norrevia.jibunmain.view.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.model.CodeRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.SessionData;
import jp.co.norrevia.jibunmain.model.UserSession;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.BarrageGuard.BarrageGuardLinearLayout;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;
import jp.co.norrevia.jibunmain.view.menu.BaseMenuItem;
import jp.co.norrevia.jibunmain.view.menu.MenuItems;

/**
 * The card layout is inflated with this view as its root, so every child view looked up in the
 * constructor belongs to this instance.
 */
public class MyCardView extends BarrageGuardLinearLayout {

    /**
     * 口座名義
     */
    private TextView accountName;
    
    /**
     * Its measured height drives all proportional sizing in listenForLayout, and its width becomes
     * the recorded menu width.
     */
    private ImageView cardImage;
    /**
     * Both bindMenuClick and setStageIconOnClickListener set this button's click listener, and
     * each replaces the other, so the one called last decides what a tap does.
     */
    private ImageButton stageIconButton;

    /** 口座情報を囲うレイアウト */
    private ViewGroup accountInfoLayout;

    /**
     * 支店番号 1桁目
     */
    private ImageView branchNo1;
    /**
     * 支店番号 2桁目
     */
    private ImageView branchNo2;
    /**
     * 支店番号 3桁目
     */
    private ImageView branchNo3;

    /**
     * 支店名
     */
    private ImageView branchName;

    /**
     * 口座番号 1桁目
     */
    private ImageView accountNo1;
    /**
     * 口座番号 2桁目
     */
    private ImageView accountNo2;
    /**
     * 口座番号 3桁目
     */
    private ImageView accountNo3;
    /**
     * 口座番号 4桁目
     */
    private ImageView accountNo4;
    /**
     * 口座番号 5桁目
     */
    private ImageView accountNo5;
    /**
     * 口座番号 6桁目
     */
    private ImageView accountNo6;
    /**
     * 口座番号 7桁目
     */
    private ImageView accountNo7;

    /**
     * 金融機関コード 1桁目
     */
    private ImageView bankNo1;
    /**
     * 金融機関コード 2桁目
     */
    private ImageView bankNo2;
    /**
     * 金融機関コード 3桁目
     */
    private ImageView bankNo3;
    /**
     * 金融機関コード 4桁目
     */
    private ImageView bankNo4;

    /** メニューアイコンのリスト */
    private ArrayList<View> menuViews = null;

    /** メニューアイコンの高さの比率 */
    private ArrayList<Float> menuWeights = null;

    /** マージンのリスト */
    private ArrayList<View> marginViews = null;

    /** マージンの高さの比率 */
    private ArrayList<Float> marginWeights = null;

    /** メニューアイコンの高さ */
    private int menuHeight;

    /** メニューアイコンの幅 */
    private int menuWidth;

    // カード数字の画像
    private static final int digitImageIds[] = {
            R.drawable.mp_cash_digit_0,
            R.drawable.mp_cash_digit_1,
            R.drawable.mp_cash_digit_2,
            R.drawable.mp_cash_digit_3,
            R.drawable.mp_cash_digit_4,
            R.drawable.mp_cash_digit_5,
            R.drawable.mp_cash_digit_6,
            R.drawable.mp_cash_digit_7,
            R.drawable.mp_cash_digit_8,
            R.drawable.mp_cash_digit_9};

    /**
     * 支店コードごとの支店名画像
     *
     * <branch_cd>: <image resource id> map
     */
    private static final Map<String, Integer> bankBranchImageIds = new HashMap<>();

    static {
        // Keys are three-character branch codes as read in updateAccount; a code not listed here
        // leaves the branch name image untouched.
        bankBranchImageIds.put("001", R.drawable.mp_bank_branch_001);
        bankBranchImageIds.put("101", R.drawable.mp_bank_branch_101);
        bankBranchImageIds.put("102", R.drawable.mp_bank_branch_102);
        bankBranchImageIds.put("103", R.drawable.mp_bank_branch_103);
        bankBranchImageIds.put("104", R.drawable.mp_bank_branch_104);
        bankBranchImageIds.put("105", R.drawable.mp_bank_branch_105);
        bankBranchImageIds.put("106", R.drawable.mp_bank_branch_106);
        bankBranchImageIds.put("107", R.drawable.mp_bank_branch_107);
    }

    /**
     * Stage切り替え時の画像差し替えロジック
     *
     * <stage_cd>: <image resource id> map
     */
    private static final Map<String, Integer> stageImageIds = new HashMap<>();

    static {
        // Keys are two-character stage codes; any other value, including null, falls back to the
        // stage 00 icon in updateStageIcon.
        stageImageIds.put("01", R.drawable.mp_icon_stage_01);
        stageImageIds.put("02", R.drawable.mp_icon_stage_02);
        stageImageIds.put("03", R.drawable.mp_icon_stage_03);
        stageImageIds.put("04", R.drawable.mp_icon_stage_04);
        stageImageIds.put("05", R.drawable.mp_icon_stage_05);
    }

    /** コンストラクタ */
    public MyCardView(Context context) {
        // Chains to the three-argument constructor so inflation and view lookup happen in one
        // place.
        this(context, null);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 親のカードレイアウトと口座読み込み
        View mMyCard = LayoutInflater.from(context).inflate(R.layout.mycard, this);
        // Each cast requires the id in the inflated layout to be that widget type, otherwise a
        // ClassCastException is thrown during construction.
        cardImage       = (ImageView) mMyCard.findViewById(R.id.MP0100_CARD);
        stageIconButton = (ImageButton) mMyCard.findViewById(R.id.MP0100_STAGE_ICON_BUTTON);
        accountName     = (TextView)  mMyCard.findViewById(R.id.MP0100_ACCOUNT_NAME);
        accountInfoLayout = (ViewGroup) mMyCard.findViewById(R.id.MP0100_ACCOUNT_INFO_LAYOUT);
        bankNo1         = (ImageView) mMyCard.findViewById(R.id.MP0100_BANK_NO_1);
        bankNo2         = (ImageView) mMyCard.findViewById(R.id.MP0100_BANK_NO_2);
        bankNo3         = (ImageView) mMyCard.findViewById(R.id.MP0100_BANK_NO_3);
        bankNo4         = (ImageView) mMyCard.findViewById(R.id.MP0100_BANK_NO_4);
        branchNo1       = (ImageView) mMyCard.findViewById(R.id.MP0100_BRANCH_NO_1);
        branchNo2       = (ImageView) mMyCard.findViewById(R.id.MP0100_BRANCH_NO_2);
        branchNo3       = (ImageView) mMyCard.findViewById(R.id.MP0100_BRANCH_NO_3);
        branchName      = (ImageView) mMyCard.findViewById(R.id.MP0100_BRANCH_NAME);
        accountNo1      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_1);
        accountNo2      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_2);
        accountNo3      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_3);
        accountNo4      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_4);
        accountNo5      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_5);
        accountNo6      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_6);
        accountNo7      = (ImageView) mMyCard.findViewById(R.id.MP0100_ACCOUNT_NO_7);
        // Sizing inputs start unset, so a layout pass before setMenuItems or setMarginItems skips
        // both sizing loops and the menu size stays 0.
        menuViews = null;
        menuWeights = null;
        marginViews = null;
        marginWeights = null;
        menuHeight = 0;
        menuWidth = 0;

        // カードに影をつける
        cardImage.setBackgroundResource(R.drawable.card_shadow);
    }

    /**
     * 数字列を1桁ずつ画像で表示する
     */
    private void setDigits(String digits, ImageView... dst) {
        // A mismatch throws before any image changes, so the card keeps its previous digits; for
        // example, the account number must be exactly 7 characters for its 7 views.
        if (digits.length() != dst.length) {
            throw new IllegalArgumentException(
                    "number length must be equal to views length (" + dst.length + "). " +
                            "number: " + digits);
        }
        for (int i = 0; i < dst.length; ++i) {
            // Character.digit returns 0 to 9 for decimal digits and -1 otherwise; -1 makes the
            // array lookup throw ArrayIndexOutOfBoundsException after earlier digits were already
            // set. For "0123" the views show digit images 0, 1, 2, 3 in order.
            int digit = Character.digit(digits.charAt(i), 10);
            dst[i].setImageResource(digitImageIds[digit]);
        }
    }
    /**
     * カードのレイアウト確定後に一度だけメニューやマージンのサイズを調整する
     */
    public void listenForLayout() {
        ViewTreeObserver viewTreeObserver = cardImage.getViewTreeObserver();
        // If the observer is no longer alive, nothing is registered and none of the sizing below
        // ever runs.
        if(viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Deprecatedな処理がJELLY_BEAN で変わるみたいなんで条件分岐
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself first so sizing runs on only the first
                            // global layout; setLayoutParams requests a new layout, so a kept
                            // listener would re-run on every pass.
                            cardImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            cardImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // Worked example used below: a card height of 600 px.
                        int height = MyCardView.this.cardImage.getHeight();

                        if (null != menuViews) {
                            for (int i = 0; i < menuViews.size(); i++) {
                                // Each menu view gets full width and a height of card height times
                                // its ratio, truncated: 600 × 0.12 gives 72 px. menuWeights needs
                                // at least as many entries as menuViews, or get(i) throws.
                                int menuHeight = (int) (height * menuWeights.get(i));
                                // 同じ幅 高さは重み付け
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
                                menuViews.get(i).setLayoutParams(layoutParams);
                            }
                            // This assigns the field, not the loop's local: the recorded height
                            // comes from the first ratio only (72 px in the example) and the width
                            // from the card image. An empty list leaves both at their previous
                            // values.
                            if (0 != menuViews.size()) {
                                menuHeight = (int) (height * menuWeights.get(0));
                                menuWidth = MyCardView.this.cardImage.getWidth();
                            }
                        }
                        // レイアウトにメニューアイコンがテキスト分なくなっている余白を設定して位置調整
                        if (null != marginViews) {
                            for (int i = 0; i < marginViews.size(); i++) {
                                // Each margin view's top margin becomes height times its ratio,
                                // for example 600 × 0.05 = 30 px, with the other sides set to 0.
                                // The view's existing params must be MarginLayoutParams or the
                                // cast throws; they are changed in place rather than replaced.
                                int menuMargin = (int) (height * marginWeights.get(i));
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)  marginViews.get(i).getLayoutParams();
                                marginParams.setMargins(0, menuMargin, 0, 0);
                            }
                        }

                        // Places the stage icon at 34% of the card height, 204 px for a 600 px
                        // card.
                        stageIconButton.setY(0.34f * height);
                        // The name's max width comes from the display width, not the card: a 1080
                        // px wide display gives (int) 842.4 = 842 px.
                        WindowManager wm = (WindowManager) AppState.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                        Point point = new Point();
                        wm.getDefaultDisplay().getSize(point);
                        float displayWidth = point.x;
                        accountName.setMaxWidth((int) (displayWidth*0.78f));
                        // Moves the account block to 69% of the card height, 414 px for a 600 px
                        // card.
                        accountInfoLayout.setY(height * 0.69f);
                    }
                });
        }

    }
    /**
     * URLを外部アプリまたはBr0100で開く
     *
     * @param activity View.OnClickListenerの反応元
     * @param name Webviewのタイトル
     * @param url Webviewのリクエストしに行くのURL
     * @param toolbar Webviewでツールバー使うかどうか
     * @param requestcode onActivityResultで返ってきたときに違うとき用
     */
    protected void openUrl(Activity activity,
                           String name, String url, boolean toolbar, int requestcode, int transSPECIAL){
        // The helper decides whether the URL goes to an external app or to the in-app Br0100
        // screen.
        if (AppState.getHelper().opensOutside(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the viewer start in its own task separate from the host activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no installed app can handle the URL, an error toast is shown instead of the
                // exception propagating.
                ErrorToast.showError(activity.getApplicationContext());
            }
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), Br0100.class);
            intent.putExtra("TITLE", name);
            intent.putExtra("URL", url);
            // The toolbar flag travels as the string "true" or "false", not as a boolean extra, so
            // the receiver must read it as a string.
            intent.putExtra("TOOLBAR", Boolean.toString(toolbar));
            intent.putExtra("PageTran", transSPECIAL);
            // requestcode comes back in the host's onActivityResult, and transSPECIAL is both sent
            // as "PageTran" and used for the enter transition applied right after starting.
            activity.startActivityForResult(intent, requestcode);

            ActivityTransition.overrideEnterTransition(activity, transSPECIAL);
        }
    }

    /**
     * メニュー画面のクリックリスナー定義
     */
    public void bindMenuClick(final Activity hostActivity, final MenuHost host_) {
        // The history and URL are captured once when binding, so a later change to the lifecycle
        // manager's message is not seen until this is called again.
        final MenuHistory menuHistory = host_.getMenuHistory();
        final String url = AppState.getLifecycleManager().getMessage(149);
        // ステージアイコンのリスナー登録
        stageIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                // The entry is promoted in the menu history before the page is opened.
                menuHistory.promote("JIBUN_PLUS");
                // 直接URLを開く
                openUrl(hostActivity, hostActivity.getString(R.string.MENU_JIBUN_PLUS),url, true, 10001, 2);

            }
        });
    }

    /**
     * メニューのViewと高さの比率を設定する
     */
    public void setMenuItems(ArrayList<View> menuList, ArrayList<Float> weightList) {
        // The lists are kept by reference and read only when the layout listener fires, so they
        // must be set before that first layout; ratios pair with views by index.
        menuViews = menuList;
        menuWeights = weightList;
    }


    /**
     * ステージアイコンを更新する
     */
    public void updateStageIcon() {
        String stageCode = AppState.getBridge().getStageCode();

        // containsKey on a code not in the table falls through to the default stage 00 icon.
        if (stageImageIds.containsKey(stageCode)) {
            int imageId = stageImageIds.get(stageCode);
            stageIconButton.setImageResource(imageId);
        } else {
            stageIconButton.setImageResource(R.drawable.mp_icon_stage_00);
        }
        // The icon is made visible and given its shadow on every call, whether or not the code was
        // known.
        stageIconButton.setVisibility(View.VISIBLE);
        stageIconButton.setBackgroundResource(R.drawable.stage_shadow);
    }

    /**
     * マージンのViewを設定する
     */
    public void setMarginItems(ArrayList<View> marginList, ArrayList<Float> weightList) {
        // Kept by reference like the menu lists and paired by index; must be set before the first
        // layout pass to take effect.
        marginViews = marginList;
        marginWeights = weightList;
    }

    /**
     * 口座番号を更新する
     */
    public void updateAccount() {
        // Settings are read fresh on each call, so calling again redraws the card with current
        // values.
        UserSession userSession = AppState.getDbHandler().getSettings();
        CodeRecord user = userSession.getUser();
        SessionData profile = userSession.getProfile().getSessionData();
        SessionData branch = userSession.getBranch().getSessionData();

        // The three setDigits calls below need exactly 7, 4 and 3 characters; a wrong length
        // throws and stops the update midway, leaving later fields as they were.
        final Context applicationContext = AppState.getAppContext();

        // 口座名義
        final String formatted;
        // The displayed name is the user's first value followed by the honorific string resource.
        formatted = user.getFirst() + applicationContext.getString(R.string.MP0100_ACCOUNT_HONORIFICTITLE);
        accountName.setText(formatted);

        // 口座番号
        setDigits(user.getSecond(), accountNo1, accountNo2, accountNo3, accountNo4, accountNo5, accountNo6, accountNo7);

        // 金融機関コード
        setDigits(profile.getUserCode(), bankNo1, bankNo2, bankNo3, bankNo4);

        // 支店番号
        String branchCode = branch.getUserCode();
        // The branch code feeds both the digits and the name lookup: "101" shows digits 1, 0, 1
        // and the mp_bank_branch_101 image, while "200" shows its digits but leaves the name image
        // unchanged.
        setDigits(branchCode, branchNo1, branchNo2, branchNo3);

        // 支店名画像
        if (bankBranchImageIds.containsKey(branchCode)) {
            int imageId = bankBranchImageIds.get(branchCode);
            branchName.setImageResource(imageId);
        }
    }

    /**
     * メニューアイコンの高さ取得
     *
     * @return メニューアイコンの高さ
     */
    public int getMenuHeight() {
        // Stays 0 until the layout listener has run with a non-empty menu list.
        return menuHeight;
    }

    /**
     * メニューアイコンの幅取得
     *
     * @return メニューアイコンの幅
     */
    public int getMenuWidth() {
        // The card image's width at that first layout, or 0 before it.
        return menuWidth;
    }


    public void setStageIconOnClickListener(MenuHost host){
        // The menu item is built once when the listener is set, and every tap calls open on that
        // same instance; this replaces any listener set by bindMenuClick.
        final BaseMenuItem menuItem = MenuItems.createMenuItem(host, "JIBUN_PLUS");
        stageIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                menuItem.open();
            }
        });
    }
    
}
