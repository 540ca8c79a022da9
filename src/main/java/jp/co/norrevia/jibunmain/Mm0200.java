/*
 * Edits one set of nine category filter values, either a stored entry picked by index or a new
 * default one. Nine tagged panels show each category's current label. Tapping a panel makes it the
 * current category, loads that category's options into a wheel, and sets a circular dial to the
 * stored value. Turning the dial maps its progress to an option, writes the option into the shared
 * FilterSettings object, and refreshes the panel, the wheel and the selected label. Completing
 * saves or appends the settings and sends a notification keyed by their encoding; cancelling
 * leaves storage untouched.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.FilterSettings;
import jp.co.norrevia.jibunmain.prefs.FilterStore;
import jp.co.norrevia.jibunmain.session.AppState;

import tw.g35g.widget.WheelView;
import tw.g35g.widget.adapters.AbstractWheelTextAdapter;
import tw.g35g.widget.adapters.ArrayWheelAdapter;

public class Mm0200 extends BaseActivity {
    
	/**
	 * Reads a panel's tag as a decimal category number that indexes the three static tables and
	 * both switch statements; a tag that is missing or not a number makes this throw.
	 */
	private int       getTagIndex(View a_View) {
		return Integer.parseInt(a_View.getTag().toString(), 10);
	}
    
    // カテゴリのタイトル文字列IDリスト
    private static final int[] filterLabelIds = {
        R.string.PLY_FILTER_AGE_GROUP,
        R.string.PLY_FILTER_YEARLY_INCOME,
        R.string.PLY_FILTER_GENDER,
        R.string.PLY_FILTER_AREA,
        R.string.PLY_FILTER_JOB,
        R.string.PLY_FILTER_LIFE_STAGE,
        R.string.PLY_FILTER_HOME_AND_LOAN,
        R.string.PLY_FILTER_PUBLIC_GAMBLING,
        R.string.PLY_FILTER_RISK_TOLERANCE,
    };
	
    // カテゴリ別の項目文字列IDリスト
    private static final int[][] categoryValueIds = new int[][] {
        FilterSettings.ageGroupLabelIds,
        FilterSettings.yearlyIncomeLabelIds,
        FilterSettings.genderLabelIds,
        FilterSettings.areaLabelIds,
        FilterSettings.jobLabelIds,
        FilterSettings.lifeStageLabelIds,
        FilterSettings.homeAndLoanLabelIds,
        FilterSettings.publicGamblingLabelIds,
        FilterSettings.riskToleranceLabelIds
    };
    
    // カテゴリ別の項目値IDリスト
    private static final int[][] categoryOptionIds =  new int[][] {
        FilterSettings.ageGroupIds,
        FilterSettings.yearlyIncomeIds,
        FilterSettings.genderIds,
        FilterSettings.areaIds,
        FilterSettings.jobIds,
        FilterSettings.lifeStageIds,
        FilterSettings.homeAndLoanIds,
        FilterSettings.publicGamblingIds,
        FilterSettings.riskToleranceIds,

    };
    
    // リスト表示用のオプション文字列
    private static class OptionItem {
        /**
         * Holds the option's position in the category's label-id table, not a resource id, so it
         * can be stored in FilterSettings as is and turned back into a label by getOptionLabel.
         */
        final int value;
        final String label;
        
        public OptionItem(int value, String label) {
            this.value = value;
            this.label = label;
        }
        
        /**
         * The wheel adapter is handed OptionItem objects directly, so this supplies the text each
         * wheel row shows.
         */
        @Override
        public String toString() {
            return label;
        }
    }
    
    
	private SeekArc  seekDial;
    private TextView dialTitleView;
    private WheelView categoryWheel;
    private ScrollView categoryScroll;
    
    /**
     * Options of the current category in wheel order; its size sets the dial step, and
     * selectedOption indexes it.
     */
    private List<OptionItem> options;
    private int currentCategory;
    /**
     * Index into options, not the stored filter value; onProgressChanged compares against it to
     * skip repeated positions.
     */
    private int selectedOption;
    
    /**
     * The panel shown as chosen by being disabled; its tag gives the category that the selected
     * label shows.
     */
    private View selectedPanel;
    
    /**
     * -1 means a new filter that is appended on completion; otherwise it is the stored slot that
     * is loaded and overwritten.
     */
    private int filterIndex;
    private FilterSettings filterSettings;
    
    //--------------------------------------------------------------------------------------
    
    public static void launch(Activity a_Source, int a_RequestCode) {
        // Index -1 opens the screen on default settings for a new filter.
        launch(a_Source, a_RequestCode, -1);
	}
    
    public static void launch(Activity a_Source, int a_RequestCode, int a_Index) {
        // Uses page transition 2 when none is given.
        launch(a_Source, a_RequestCode, a_Index, 2);
	}
    
    public static void launch(Activity a_Source, int a_RequestCode, int a_Index, int a_PageTran) {
        Intent intent = new Intent(a_Source.getApplicationContext(),
                Mm0200.class);
        
        // onCreate reads this extra back, defaulting to -1 when absent.
        intent.putExtra("INTENT_PLY_FILTER_INDEX", a_Index);
        
        // Callers derived from BaseActivity or BaseCommActivity start the screen with the page
        // transition; any other activity gets a plain start without it.
        if (a_Source instanceof BaseActivity) {
            ((BaseActivity) a_Source).startActivityForResultWithPageTran(intent, a_RequestCode, a_PageTran);

        } 
        else if (a_Source instanceof BaseCommActivity) {
            ((BaseCommActivity) a_Source).startActivityForResultWithPageTran(intent, a_RequestCode, a_PageTran);

        }
        else {
            a_Source.startActivityForResult(intent, a_RequestCode);
        }
	}
    
    /**
     * カテゴリ別項目値IDを番号値に変換する.
     * 
     * @param pos カテゴリ番号
     * @param val 項目値ID
     * 
     * @return 検索番号
     */
	private int lookupOption(int pos, int val) {
		// Gives the position of an option id within the category's label-id table; loadOptions
		// drops any id for which this is negative.
		return FilterSettings.indexOf(categoryValueIds[pos], val);
	}
    
    /**
     * カテゴリ項目の表示を更新する.
     * 
     * @param item カテゴリ項目
     */
    private void refreshCategoryItem(View item) {

		/**カテゴリごとに、ラベル設定*/
		int pos = getTagIndex(item);
        // The stored filter value is itself a position in categoryValueIds[pos], so it maps
        // straight to a label.
        int opt = routeResult(pos);
        String text = getOptionLabel(pos, opt);
        TextView label = (TextView)item.findViewById(R.id.categoryItem_text);
        label.setText(text);
        
    }
    
    /**
     * オプション文字列IDを取得する.
     * 
     * @param pos カテゴリ番号
     * @param opt オプション番号
     * 
     * @return オプション文字列
     */
    private String getOptionLabel(int pos, int opt) {
        String ret = null;
        // A label id of zero or less returns null, which leaves the TextView empty.
        int valueId = categoryValueIds[pos][opt];
        if (valueId > 0) {
            ret = getString(valueId);
        }
        
        return ret;
    }
    
    /**
     * フィルタ設定値を更新する.
     * 
     * @param pos カテゴリ番号
     * @param value フィルタ設定値
     */
    private void setFilterValue(int pos, int value) {
		/**カテゴリごとに、フィルタリングENUM値を設定*/
		switch(pos){
		// Case numbers must match the order of filterLabelIds, the two id tables and the panels'
		// tags; a position outside 0–8 changes nothing.
		case 0:
			filterSettings.ageGroup = value;
			break;
		
		case 1:
			filterSettings.yearlyIncome = value;
			break;
		
		case 2:
			filterSettings.gender = value;
			break;
		
		case 3:
			filterSettings.area = value;
			break;
		
		case 4:
			filterSettings.job = value;
			break;
		
		case 5:
			filterSettings.lifeStage = value;
			break;
		
		case 6:
			filterSettings.homeAndLoan = value;
			break;
		
		case 7:
			filterSettings.publicGambling = value;
			break;
		
		case 8:
			filterSettings.riskTolerance = value;
			break;

		default:
			break;
		
		}

	}
    
    /**
     * フィルタ設定値を取得する.
     * 
     * @param pos カテゴリ番号
     * 
     * @return フィルタ設定値
     */
    private int routeResult(int pos) {
    	// Any position outside 0–8 returns -1.
    	int value = -1;
		/**カテゴリごとに、フィルタ設定値を取得*/
		switch(pos){
		case 0:
			value = filterSettings.ageGroup;
			break;
			
		case 1:
			value = filterSettings.yearlyIncome;
			break;
		
		case 2:
			value = filterSettings.gender;
			break;

		case 3:
			value = filterSettings.area;
			break;

		case 4:
			value = filterSettings.job;
			break;

		case 5:
			value = filterSettings.lifeStage;
			break;

		case 6:
			value = filterSettings.homeAndLoan;
			break;

		case 7:
			value = filterSettings.publicGambling;
			break;
			
		case 8:
			value = filterSettings.riskTolerance;
			break;

		default:
			break;
		
		}
		return value;
	}
    
    /**
     *  compute scroll
     *  
     *  @param idx Target index 
     */
    private void scrollWheelTo(int idx) {
        // Scrolls relative to the wheel's current item, for example from item 1 to item 3 by +2,
        // animated with a time argument of 1000.
        int offset = idx - categoryWheel.getCurrentItem();
        categoryWheel.scroll(offset, 1000);
    }
    
    /**
     * カテゴリを選択状態にする.
     * 
     * @param pos カテゴリ番号
     */
    private void selectCategory(int pos) {
        
        // Positions past the ninth category are ignored, leaving the current category and dial as
        // they were.
        if (pos > filterLabelIds.length - 1) {
            return;
        }
        
        currentCategory = pos;
        
        dialTitleView.setText(filterLabelIds[currentCategory]);
        
        // Options must be loaded before the stored value is matched against them below.
        loadOptions(pos);
        
        int value = routeResult(pos);
        // Falls back to the first option when the stored value matches none of the loaded options.
        selectedOption = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value == value) {
                selectedOption = i;
                break;
            }
        }
        categoryWheel.setCurrentItem(selectedOption);
        
		int a_maxNum = getResources().getInteger(R.integer.myDialMax);
        // The dial range is split into equal integer steps; if myDialMax were 100 with 3 options,
        // the step is 33 and option 2 sits at progress 66.
        int progress = selectedOption * (a_maxNum / options.size());
        
        // Progress is an exact multiple of the step, so if this call reaches onProgressChanged,
        // the progress maps back to selectedOption and returns early without rewriting the filter.
        seekDial.setProgress(progress);
    }
    
    /**
     * オプション一覧をリストに登録する.
     * 
     * @param pos カテゴリ番号
     */
    private void loadOptions(int pos) {
        List<OptionItem> items = new ArrayList<OptionItem>();
        for (int i = 0; i < categoryOptionIds[pos].length; i++) {
            int valueId = categoryOptionIds[pos][i];
            // Negative entries in the option-id table are skipped and never reach the wheel.
            if (valueId >= 0) {
                int opt = lookupOption(pos, valueId);
                if (opt >= 0) {
                    items.add(new OptionItem(opt, getString(valueId)));
                }
            }
        }
        
        this.options = items;
        
        // A new adapter is built on each category change, so the wheel always mirrors the current
        // options list.
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<OptionItem>(this, items.toArray(new OptionItem[items.size()]));
        adapter.setItemResource(R.layout.mm0200_wheel_text_item);
        adapter.setItemTextResource(R.id.wheel_text_id);
        categoryWheel.setViewAdapter(adapter);

    }
    
    /**
     * カテゴリ項目を初期化する.
     */
    private void setupCategoryPanels() {
        // Each panel's label is read from filterSettings, so the settings must be loaded before
        // this runs.
        View[] categoryPanels  =     {(LinearLayout)findViewById(R.id.categoryPanel01),
        		                      (LinearLayout)findViewById(R.id.categoryPanel02),
        		                      (LinearLayout)findViewById(R.id.categoryPanel03),
                                      (LinearLayout)findViewById(R.id.categoryPanel04),
                                      (LinearLayout)findViewById(R.id.categoryPanel05),
            								(LinearLayout)findViewById(R.id.categoryPanel06),
            								(LinearLayout)findViewById(R.id.categoryPanel07),
            								(LinearLayout)findViewById(R.id.categoryPanel08),
				                      (LinearLayout)findViewById(R.id.categoryPanel09),
                                    };
        
        for (int i = 0; i < categoryPanels.length; i++) {
            refreshCategoryItem(categoryPanels[i]);
        }
        
        // 画面幅を3等分したサイズ
        int a_maxWidth = (DeviceInfoUtil.getDisplaySize(getApplicationContext()).x - 3 ) / 3 ;
        
        for (int idx = 0; idx < categoryPanels.length; idx++) {
        
            ViewGroup.LayoutParams param = categoryPanels[idx].getLayoutParams();
            
            param.width = a_maxWidth;
            param.height = a_maxWidth;
            
            categoryPanels[idx].setLayoutParams(param);
        }
        
    }
    
    /**
     * カテゴリのタイトルに合わせて選択項目を更新する.
     */
    private void updateSelectedLabel() {
        
        int pos = getTagIndex(selectedPanel);
        int opt = routeResult(pos);
        String text = getOptionLabel(pos, opt);
      
        TextView label = (TextView)findViewById(R.id.selectedCategoryItem);
        label.setText(text);
    }
    
    /**
     * カテゴリタイトルの表示位置を決める.
     */
    public void scrollToPanel() {
        // Panels 1, 3 and 4 scroll the list to its top, panels 2, 5 and 6 scroll it to just past
        // one panel's height, and every other panel scrolls it to the bottom.
        if (selectedPanel == (LinearLayout)findViewById(R.id.categoryPanel01)
              ||  selectedPanel == (LinearLayout)findViewById(R.id.categoryPanel03)
              ||  selectedPanel == (LinearLayout)findViewById(R.id.categoryPanel04)
           ) {

            categoryScroll.fullScroll(ScrollView.FOCUS_UP);

        } else if ( selectedPanel == (LinearLayout)findViewById(R.id.categoryPanel02)
                     || selectedPanel == (LinearLayout)findViewById(R.id.categoryPanel05)
                     || selectedPanel == (LinearLayout)findViewById(R.id.categoryPanel06) ) {

            // Offsets by one panel side plus the same 3 px taken from the display width when
            // sizing panels.
            int a_HalfHeight = selectedPanel.getLayoutParams().height+3;
            categoryScroll.scrollTo(0, a_HalfHeight);

        } else {

            categoryScroll.fullScroll(ScrollView.FOCUS_DOWN);

        }

    }
    
	// 戻るボタンクリック時処理
	public void onClickCancel(View a_View) {
		
        DebugLog.logEnter();
		
        // Result 9003 closes without saving, so any edits held in filterSettings are dropped.
        setResult(9003);
        finish();
	}
    
    // カテゴリクリック時処理
    public void onClickCategoryPanel(View a_View) {
        // Re-enables the previously chosen panel and disables the tapped one, so only one panel at
        // a time is marked as chosen.
        if (selectedPanel != null) {
            selectedPanel.setEnabled(true);
        	selectedPanel = a_View;
        	selectedPanel.setEnabled(false);
        }

        // Loads the tapped category into the wheel and dial, then shows its label and brings the
        // panel into view.
        selectCategory(getTagIndex(a_View));
        
        updateSelectedLabel();
        scrollToPanel();
        
    }

    // 完了時処理
    public void onClickComplete(View a_View) {
        
        DebugLog.logEnter();
        
        // Overwrites the loaded slot when editing an existing filter; otherwise adds the new
        // filter to the store.
        if (filterIndex >= 0) {
            FilterStore.save(getApplicationContext(), filterIndex, filterSettings);
        }
        else {
            FilterStore.append(getApplicationContext(), filterSettings);
        }
        
        // The notification key is "PLY" followed by the settings' encoded form.
        String entiryKey = "PLY" +  filterSettings.encode();
        NotifyUrlBuilder.sendNotification(this.getApplicationContext(), entiryKey);
        
        // Result 60001 tells the caller the filter was stored.
        setResult(60001);
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        DebugLog.logEnter();
        
        super.onCreate(savedInstanceState);
					
        // Leaves for the home screen before any view is set up when the app state is not ready.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }
    	
        final String screenId = "MM0200";
         setScreenId(screenId);
        
        setContentView(R.layout.mm0200);

        // -1 when the extra is absent, which selects a new default filter below.
        this.filterIndex = getIntent().getIntExtra("INTENT_PLY_FILTER_INDEX", -1);
        
        this.dialTitleView = (TextView)findViewById(R.id.dialTitle);
        this.categoryWheel = (WheelView)findViewById(R.id.categoryWheelItem);
        this.categoryScroll = (ScrollView)findViewById(R.id.categoryScrollView);
        this.seekDial = (SeekArc)findViewById(R.id.seekDial);

        this.selectedOption = 0;
        this.currentCategory = 0;
        this.options = new ArrayList<OptionItem>();

        // Settings must exist before setupCategoryPanels and updateSelectedLabel, which both read
        // them.
        this.filterSettings = (filterIndex >= 0) ? FilterStore.load(getApplicationContext(), filterIndex) :
        	FilterSettings.createDefault();
    		
        setupCategoryPanels();
        
        // The first panel starts out chosen, matching category 0, which
        // selectCategory(selectedOption) opens because selectedOption is still 0 here.
        selectedPanel = (LinearLayout)findViewById(R.id.categoryPanel01);

        selectedPanel.setEnabled(false);
    
        updateSelectedLabel();
        selectCategory(selectedOption);
        
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the filter index survives recreation; the edited values themselves are not written
        // to the bundle.
        this.filterIndex = savedInstanceState.getInt("INTENT_PLY_FILTER_INDEX", -1);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("INTENT_PLY_FILTER_INDEX", this.filterIndex);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Consumes every touch so the wheel moves only when the dial drives it.
        categoryWheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        seekDial.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekArc a_SeekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc a_SeekArc, int progress, boolean fromUser) {

                if (options.isEmpty()) {
                    return;
                }
                
         		int a_maxNum = 
                		getResources().getInteger(R.integer.myDialMax);
         		
                // Reverses the step mapping: with a step of 33 and 3 options, progress 99 gives 3,
                // which the clamp below lowers to the last option, 2.
                int opt = (progress / (a_maxNum / options.size()));
                opt = Math.min(opt, options.size() - 1);
                
                // Movement within the same step changes nothing.
                if (selectedOption == opt) {
                	return;
                }
                
                OptionItem option = options.get(opt);
                
                // The filter is updated first so that the panel refresh and the selected label
                // below read the new value.
                setFilterValue(currentCategory, option.value);
                refreshCategoryItem(selectedPanel);
                scrollWheelTo(opt);
                
                selectedOption = opt;
                updateSelectedLabel();
                
            }

            @Override
            public void onStopTrackingTouch(SeekArc a_SeekArc) {
            }
            
        });
    
    }
    
 
}
