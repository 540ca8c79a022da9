/*
 * Shows the user's stage icon and five free-use counts, with a tappable detail area that opens a
 * web page for page id 149. On creation it shows or hides the deposit-count area depending on
 * whether a secondary mode flag is "ON". It also wires a menu host whose history is created here
 * and starts a batch communication request for one item. A result for request 900 refreshes the
 * counts, or switches to the timeline when the result is -10. Back, from the on-screen button or
 * the hardware key, finishes with result 9003 and an exit transition.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.StageInfo;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

public class Mp0300 extends BaseCommActivity {
    
    /**
     * <ステージ番号, 画面アイコン画像>のマップ
     */
    private static final Map<String, Integer> stageIconMap = new HashMap<String, Integer>();
    static {
        // Keys are stage names as returned by StageInfo.getStageName; any other name falls back to
        // the mp_icon_stage_00 icon in showFreeCounts.
        stageIconMap.put("01", R.drawable.mp_icon_stage_01);
        stageIconMap.put("02", R.drawable.mp_icon_stage_02);
        stageIconMap.put("03", R.drawable.mp_icon_stage_03);
        stageIconMap.put("04", R.drawable.mp_icon_stage_04);
        stageIconMap.put("05", R.drawable.mp_icon_stage_05);
    }
    
    /**
     * Supplies only the menu history, reading pageHelper each time it is asked.
     */
    private MenuHost navigator;
    private MenuHistory pageHelper;
    
    //--------------------------------------------------------------------------------------
    
    /**
     * 当画面を呼び出す.
     * <pre>
     * @param a_Source
     * @param a_RequestCode
     * </pre>
     */
    public static void launch(Fragment a_Source, int a_RequestCode) {
        launch(a_Source, a_RequestCode, 2);
    }
    
    public static void launch(Fragment a_Source, int a_RequestCode, int a_PageTran) {
        
        
        // The host activity is needed both to build the intent and to apply the enter transition.
        FragmentActivity a_Act = a_Source.getActivity();
        
        Intent intent = new Intent(a_Act, Mp0300.class);

        intent.putExtra("PageTran", a_PageTran);

        // Started through the fragment, so the result is delivered to the fragment rather than to
        // its activity.
        a_Source.startActivityForResult(intent, a_RequestCode);
        
        jp.co.norrevia.jibunmain.analytics.ActivityTransition.overrideEnterTransition(a_Act, a_PageTran);
        
    }
    
    //--------------------------------------------------------------------------------------


	private String setPageTran(int a_pVal) {
        
        DebugLog.logEnter();
        
        // Returns the URL that the lifecycle manager gives for the page id, with 0 as its second
        // argument.
        return AppState.getLifecycleManager().getUrl(a_pVal, 0);            
	}
    
    private void openJibunPlusDetail() {
        
        DebugLog.logEnter();
        
        AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0300));
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_MP0300));
        MenuHistory history = navigator.getMenuHistory();
        // Promotes the JIBUN_PLUS entry in the menu history before the page opens.
        history.promote("JIBUN_PLUS");
        String a_Title = getString(R.string.MP0300_WEBVIEW_TITLE_JIBUN_PLUS_DETAIL);
        // Uses page 149, the same id that picks the detail icon in setupDetailArea.
        String a_URL = setPageTran(149);
        
        openLink(a_URL, a_Title, true);

    }
    
    private void setupDetailArea() {

        findViewById(R.id.MP0300_JIBUN_PLUS_DETAIL_AREA).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View a_View) {
                Mp0300.this.openJibunPlusDetail();
            }
        });

        // 詳細アイコンの設定
        ImageView a_IamgeView = (ImageView) findViewById(R.id.MP0300_JIBUN_PLUS_DETAIL_ICON);

        // The icon is chosen from the same URL that a tap opens.
        TransitionIconHelper.setImageIcon(a_IamgeView, setPageTran(
                  149));
        
    }
   	
	public void onClickBack(View a_View) {
	        
        DebugLog.logEnter();
        
        // Result 9003 is set before finishing, and the exit transition is applied afterwards.
        setResult(9003);
        finish();
        
        ActivityTransition.overrideExitTransition(this, 2);
	}
    
    /**
     * 残り回数のリストを作成する.
     */
	private void loadStatusLists() {
	    
        List<Integer> a_List = new ArrayList<Integer>();
	    // The batch request carries the single id 1701.
	    a_List.add(Integer.valueOf(1701));
		
	    startBatchCommActivity(a_List, null, true, true);
	}
    
    /**
     * 自分ステージの名称、残り回数を表示する.
     */
    private void showFreeCounts(){
        
        DebugLog.logEnter();
        
        TextView otherFreeCount      = (TextView)this.findViewById(R.id.MP0300_OTHER_FREE_COUNT);
        TextView withdrawalFreeCount = (TextView)this.findViewById(R.id.MP0300_WITHDRAWAL_FREE_COUNT);
        TextView withdrawalJpBankFreeCount = (TextView)this.findViewById(R.id.MP0300_WITHDRAWAL_JPBANK_FREE_COUNT);
        TextView depositFreeCount      = (TextView)this.findViewById(R.id.MP0300_DEPOSIT_FREE_COUNT);
        TextView depositJpBankFreeCount   = (TextView)this.findViewById(R.id.MP0300_DEPOSIT_JPBANK_FREE_COUNT);
        ImageView stageIcon          = (ImageView)this.findViewById(R.id.MP0300_STAGE_ICON);
        
        
        StageInfo stageInfo = AppState.getBridge();
        
        // With no stage info, all five counts show the error string and the default stage icon is
        // used.
        if(stageInfo != null){
            otherFreeCount.setText(stageInfo.getFreeCountYearly());
            withdrawalFreeCount.setText(stageInfo.getFreeCountMonthly());
            withdrawalJpBankFreeCount.setText(stageInfo.getFreeCountWeekly());
            depositFreeCount.setText(stageInfo.getFreeCountDaily());
            depositJpBankFreeCount.setText(stageInfo.getFreeCountSpecial());
            final String a_StageName = stageInfo.getStageName();
            
            // A known stage name sets its own icon and returns, skipping the default icon below.
            if(stageIconMap.containsKey(a_StageName)){
                stageIcon.setImageResource(stageIconMap.get(a_StageName));
                return;
            }
            
        } else {
            String errStr = this.getString(R.string.STAGE_INFO_ERROR_FREE_COUNT);
            
            otherFreeCount.setText(errStr);
            withdrawalFreeCount.setText(errStr);
            withdrawalJpBankFreeCount.setText(errStr);
            depositFreeCount.setText(errStr);
            depositJpBankFreeCount.setText(errStr);
        }
        stageIcon.setImageResource(R.drawable.mp_icon_stage_00);
    }
    
    
    @Override
   public void onActivityResult(int a_RequestCode, int a_ResultCode, Intent a_Data){
        
        DebugLog.logEnter();
        
        switch(a_RequestCode){
        case 900:
            // Any result other than -10 refreshes the displayed counts; -10 switches to the
            // timeline screen instead.
            if(a_ResultCode != -10){
                showFreeCounts();
            } else {
                this.startTimelineScreen(702,-1);
            }
            break;
            
        default:
            // Other requests are forwarded with request code 10001 in place of their own.
            super.onActivityResult(10001, a_ResultCode, a_Data);
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle a_InstanceState) {
        
        DebugLog.logEnter();
        
        super.onCreate(a_InstanceState);
        
        if (AppState.isNotReady()) {
            openTopPage();
            return;
        }
    
        this.openExternalUrl("MP0300");
        
    	this.setContentView(R.layout.mp0300);
        
        setupDetailArea();
		
		String a_KmmtStatus = (AppState.getHelper()).getSecondaryMode();
		
		LinearLayout a_Circle = (LinearLayout) findViewById(R.id.MP0300_DEPOSIT_FREE_COUNT_AREA);
		LinearLayout a_CircleLine = (LinearLayout) findViewById(R.id.MP0300_DEPOSIT_FREE_COUNT_AREA_UNDERLINE);
		
		// The area appears only when the mode is exactly "ON"; a null or any other value hides
		// both it and its underline.
		int  a_Visible = ("ON".equals(a_KmmtStatus))? View.VISIBLE : View.GONE;
		
		a_Circle.setVisibility(a_Visible);
		a_CircleLine.setVisibility(a_Visible);
		
		// This host returns null for both its activity and its fragment, so only its history is
		// usable.
		navigator =
             new MenuHost() {
                 
                 @Override
                 public TimelineRootActivity getActivity() {
                    return null;
                 }
                 
                 @Override
                 public MenuHistory getMenuHistory() {
                    return Mp0300.this.pageHelper;
                 }
                
                 @Override
                 public Fragment getFragment() {
                     return null;
                 }
             };
             
		// Created after navigator, which is fine because getMenuHistory reads the field only when
		// it is called.
		pageHelper = new MenuHistory(getApplicationContext());
        
		loadStatusLists();
	}
    
    // Activityが破棄された時の処理
    @Override
    public void onDestroy() {
        super.onDestroy();
		
    }
    
    // 端末のフィジカルボタンが押された時のコールバック
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        DebugLog.logEnter();
        
		boolean returnVal = true;
		
		switch (keyCode) {
		// The search key is swallowed, and true is still returned.
		case KeyEvent.KEYCODE_SEARCH: // 検索ボタン
			// 何もしない
			break;
		// Key code 4 is the back key; it runs the same path as the on-screen back button.
		case 4: // バックボタン
			onClickBack(null);
			break;
		default:
			returnVal = super.onKeyDown(keyCode, event);
			break;
		}
		return returnVal;
	}
    
    // Analytics用トラックビュー
    @Override
    public void onResume() {
        
        super.onResume();
        
		final String screenNameStr = getString(R.string.GA_SCREEN_NAME_MP0300);
		// The screen view is reported on every resume, not just the first.
		AnalyticsTracker.showScreen(this, screenNameStr);
        
    }   
}
