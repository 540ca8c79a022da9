/*
 * Shows an account's deposit and withdrawal history as a list grouped by year and month, and lets
 * the user narrow it by period or by amount and direction. The filter comes from the launching
 * intent or from a search screen's result. It is sent to a communication activity with request
 * code 15, whose result either redraws the list from the records stored in the session or shows an
 * error dialog. The list is built from those stored records through a sectioned adapter whose row
 * positions match the sectionKeys list. The onClickNarrowingClose path, onScroll and row clicks
 * all rely on that match.
 */
package jp.co.norrevia.jibunmain;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.TimestampRecord;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

/*「口座入出金の明細画面」のクラス
*/

public class De0100 extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Static, so the value is shared by every instance and read through isSearchActive. It is set
	 * on a date search and on the neutral or negative error paths, and cleared on create and on
	 * narrowing close.
	 */
	private static boolean searchActive;

	/**
	 * Stays null until loadList runs, so showNoDealingsMessage and showListView check it before
	 * touching its visibility.
	 */
	private ListView listView;

	// サーバからのデータに応じて必要か否か
	private boolean needsLoad;
	/**
	 * Filter mode as handled here: 0 is a period filter, 1 is an amount filter, and 3 shows
	 * everything already fetched. Other values from the intent are turned into 0 or 3 in
	 * onAttachedToWindow.
	 */
	private int searchType;
	private String fromDate;
	private String toDate;
	private String minAmount;
	private String maxAmount;
	/**
	 * Compared against "A" (both directions) and "C" (deposits only); any other value is shown as
	 * withdrawals only.
	 */
	private String searchKind; // 入出金の区別

	// 現在のパターンを一時保存
	private int savedType;

	// 日付
	private String savedFromDate;
	/**
	 * The saved* fields are a copy of the current filter made by backupFilters, and are copied
	 * back when the communication activity returns -4.
	 */
	private String savedToDate;
	// 絞込金額
	private String savedMinAmount;
	private String savedMaxAmount;
	// 絞込入出金種類
	private String savedSearchKind;

	// ヘッダー文字列付きのリスト、及び日付のリスト
	private LinkedList<String> headerTitles;
	/**
	 * headerTitles and dayLabels are parallel to the first searchLimit records in reversed order,
	 * holding one month header and one day label per record.
	 */
	private LinkedList<String> dayLabels;
	/**
	 * Holds one entry per list position, header rows included, so sectionKeys.get(position) gives
	 * the month header of whatever row sits at that position.
	 */
	private LinkedList<String> sectionKeys;

	private TextView headerView;
	/**
	 * Header shown on the previous onScroll call, used to notice when the top section changes.
	 */
	private String lastHeader = null;

	/*
	 * ハイライト状態を解除するタスク
	 */
	private final class ResetHighlightTask implements Runnable {
		@Override
		public void run() {

			// Only lowers the highlightPending flag; there is no view state to reset.
			clearHighlight();
		}
	}

	// ハイライト中？
	private boolean highlightPending;
	/**
	 * リセットタスク用
	 */
	private Handler handler = new Handler();
	/**
	 * onScroll removes this task from handler each time it runs, so any reset already queued is
	 * dropped while the user scrolls.
	 */
	private ResetHighlightTask resetTask = new ResetHighlightTask();

	/**
	 * True between onResume and onPause, and gates onScroll.
	 */
	private boolean resumed;

	/**
	 * 汎用セクションリストトアダプタ
	 */
	private class SectionedAdapter extends BaseAdapter {
		/**
		 * Insertion order is kept, so sections appear in the order loadList adds them. Each
		 * section takes one header position followed by its adapter's rows.
		 */
		private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		private final ArrayAdapter<String> headerAdapter;
		private LayoutInflater inflater;

		public SectionedAdapter(Context context) {
			headerAdapter = new ArrayAdapter<String>(context, R.layout.de0100_list_header);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addSection(String section, Adapter adapter) {
			// The header adapter gets only the text after the year marker, so each header row
			// shows the month part of the key.
			String[] words = section.split(getString(R.string.De0100_YEAR));
			headerAdapter.add(words[1]);
			sections.put(section, adapter);
		}

		@Override
		public int getCount() {
			// Each section counts its rows plus one header. For example, sections of 3 and 2 rows
			// give 4 + 3 = 7 positions.
			int total = 0;
			for (Object ob : this.sections.keySet()) {
				total += sections.get(ob).getCount() + 1;
			}
			return total;
		}

		@Override
		public Object getItem(int position) {
			// Walks the sections, subtracting each section's size from position. With sizes 4 and
			// 3, position 4 becomes 0 in the second section and returns that section's key string,
			// while position 5 returns that section's first row map.
			for (Object ob : this.sections.keySet()) {
				Adapter a = sections.get(ob);
				int size = a.getCount() + 1;

				if (position == 0)
					return ob;
				if (position < size)
					return a.getItem(position - 1);

				position -= size;
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// View type 0 is reserved for headers, and each section's row types are offset by the
			// type counts of the sections before it, matching getViewTypeCount.
			int type = 1;
			for (Object ob : this.sections.keySet()) {
				if (position == 0)
					return 0;
				Adapter a = sections.get(ob);
				int size = a.getCount() + 1;

				if (position < size)
					return type + a.getItemViewType(position - 1);

				position -= size;
				type += a.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			// Starts at 1 for the shared header type.
			int viewTypeCount = 1;
			for (Object ob : this.sections.keySet()) {
				viewTypeCount += sections.get(ob).getViewTypeCount();
			}
			return viewTypeCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			int positem = 0;
			for (Object ob : this.sections.keySet()) {
				Adapter a = sections.get(ob);
				int size = a.getCount() + 1;

				// positem adds up the sizes already skipped, so ppoo always equals the position
				// originally passed in, and getItem below receives the absolute position.
				int ppoo = positem + position;

				if (position == 0)
					return headerAdapter.getView(sectionnum, convertView, parent);

				if (position < size) {
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.de0100_list_complex, null);
					}
					TextView dateView = (TextView) convertView
							.findViewById(R.id.de0100_list_complex_date);
					TextView detailView = (TextView) convertView
							.findViewById(R.id.de0100_list_complex_detail);
					TextView moneyView = (TextView) convertView
							.findViewById(R.id.de0100_list_complex_money);

					// Only the formatting done here is used for rows; the SimpleAdapter binding
					// given to addSection serves as a row source for getItem.
					HashMap<String, String> item = (HashMap<String, String>) getItem(ppoo);
					String moneyValue = "";
					String date = item.get("date");
					String detail = item.get("detail");
					long money = Long.parseLong(item.get("money"));
					int inout = Integer.parseInt(item.get("inout"));
					// A minus sign is shown for a deposit (inout 1) with a negative amount or a
					// withdrawal (inout 2) with a positive amount. For example, inout 2 with money
					// 5000 is shown as "-5,000".
					if ((inout == 1 && money < 0) || (inout == 2 && money > 0)) {
						moneyValue += "-";
					}

					moneyValue += formatAbsAmount(money);

					dateView.setText(date);
					detailView.setText(detail);
					moneyView.setText(moneyValue);
					return convertView;
				}

				positem += size;
				position -= size;
				sectionnum++;
			}
			return null;
		}

		public boolean isEnabled(int position) {
			// Header rows report type 0 and so cannot be clicked.
			return (getItemViewType(position) != 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();
		// Request code 15 is the list request made by requestList, and 52 and 53 are search
		// screens. Any other code goes to the base class.
		switch (requestCode) {
		case 15:

			switch (resultCode) {
			// -4 means the request was reset, so the filter saved before the last search is put
			// back.
			case -4:
				// 絞込リセットかつ一覧再取得した後
				// 選択されていた絞込状態を元に戻す
				searchType = savedType;
				fromDate = savedFromDate;
				toDate = savedToDate;
				minAmount = savedMinAmount;
				maxAmount = savedMaxAmount;
				searchKind = savedSearchKind;
				updateDateButton();
				break;

			case 0:
				// 0 means the records were fetched into the session, so the list is redrawn from
				// them.
				loadList();
				break;

			case -3:
			case -2:
			case -1:
				// The result code doubles as the dialog flag, and onErrorDialogButton matches it
				// against the DialogInterface button constants: -3 is BUTTON_NEUTRAL, -2 is
				// BUTTON_NEGATIVE and -1 falls to the default branch.
				showErrorDialog(getString(R.string.ERROR), AppState.getResourceLoader().getSubtitle(), resultCode);
				break;
			default:
				break;

			}
			break;

		case 52:
		case 53:
			// Result 4 carries a new filter in the intent extras, with the same keys requestList
			// sends. The current filter is backed up first so that a -4 from the request can
			// restore it.
			if (resultCode == 4) {
				// 絞り込みで条件一覧取得した後
				// 選択している絞込状態は一時保存する
				backupFilters();

				searchType = data.getIntExtra("KEY_TYPE", 3);
				fromDate = data.getStringExtra("KEY_FROM_DATE");
				toDate = data.getStringExtra("KEY_TO_DATE");
				minAmount = data.getStringExtra("KEY_MIN");
				maxAmount = data.getStringExtra("KEY_MAX");
				searchKind = data.getStringExtra("KEY_SEARCH_TYPE");

				updateDateButton();
				requestList();
				break;
			}
			// Any result other than 4 or 50 is passed up to this screen's caller and the screen
			// closes; 50 only refreshes the date button.
			if (resultCode != 50) {
				setResult(resultCode);
				finish();
				break;
			}
			updateDateButton();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	public void onAttachedToWindow() {
		DebugLog.logEnter();
		super.onAttachedToWindow();
		if (AppState.isNotReady()) {
			return;
		}
		// needsLoad is set in onCreate and cleared only when requestList actually starts the
		// request. A later attach therefore repeats this setup if no request was started.
		if (needsLoad) {
			// 画面初回起動時のみIntentを得る。以降は変化なし。
			Intent intent = getIntent();
			// 画面の絞り込みの種類
			searchType = intent.getIntExtra("KEY_TYPE", 3);
			// 日付絞込期間
			fromDate = intent.getStringExtra("KEY_FROM_DATE");
			toDate = intent.getStringExtra("KEY_TO_DATE");
			// 絞込金額
			minAmount = intent.getStringExtra("KEY_MIN");
			maxAmount = intent.getStringExtra("KEY_MAX");
			// 絞込入出金種類
			searchKind = intent.getStringExtra("KEY_SEARCH_TYPE");

			// Modes 0, 1 and 3 keep the intent's filter. Any other mode gets the default range
			// from the first day of the month three months back through today, formatted as
			// yyyyMMdd.
			if (searchType == 0 || searchType == 1 || searchType == 3) {
				// to do nothig
			} else {
				// 初期の状態：直近３ヶ月、絞込は無し
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
				Calendar calFrom = addOffset(null, 0, -3, 0, 0, 0, 0, 0);
				Calendar calTo = addOffset(null, 0, 0, 0, 0, 0, 0, 0);
				String sManyOptions = sdf1.format(calFrom.getTime());
				fromDate = sManyOptions + "01";
				toDate = sdf2.format(calTo.getTime());

				// Mode 2 becomes "show everything" with the default range; every other unknown
				// mode becomes a period filter.
				if (searchType == 2) {
					searchType = 3;
				} else {
					searchType = 0;
				}
			}
			// The starting filter is backed up so that a -4 result before any search restores it.
			backupFilters();

			updateDateButton();
			if (searchType == 3) {
				// 取得済みのリストを表示する
				loadList();
			} else {
				// サーバからリストを取得する
				requestList();
			}
		}
	}

	// 戻るボタン処理
	public void onClickBack(View v) {
		// The backup history is copied into the session record before the 9003 result is returned
		// to the caller.
		DebugLog.logEnter();
		saveFilterState();
		setResult(9003);

		finish();
	}

	/**
	 * 絞替を解除する「×」ボタンに割り当てられたメッソードです。
	 * 
	 * @param v
	 */
	public void onClickNarrowingClose(View v) {
		DebugLog.logEnter();
		// Clears the filter to the same three-month default used on first attach, with no amount
		// limits or direction.
		searchActive = false;
		// 絞込条件クリア
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		Calendar calFrom = addOffset(null, 0, -3, 0, 0, 0, 0, 0);
		Calendar calTo = addOffset(null, 0, 0, 0, 0, 0, 0, 0);
		String sManyOptions = sdf1.format(calFrom.getTime());
		fromDate = sManyOptions + "01";
		toDate = sdf2.format(calTo.getTime());

		maxAmount = null;
		minAmount = null;
		searchKind = null;
		// searchType must be 0 while requestList runs, because requestList copies it into the
		// intent right away. It is set to 3 afterwards, so a later reload takes this same path
		// again.
		searchType = 0;

		LinearLayout narrowingArea = (LinearLayout) findViewById(R.id.De0100_NARROWING_TEXT_AREA);
		requestList();

		narrowingArea.setVisibility(View.GONE);
		searchType = 3;
		updateDateButton();

		return;
	}

	public void onClickReload(View v) {
		DebugLog.logEnter();
		updateDateButton();
		// In mode 3, reload goes through onClickNarrowingClose, which also resets the range to the
		// default.
		if (searchType == 3) {
			// 「再読込」押下時、絞込みがすべての状態では「閉じるボタン」を実行する
			onClickNarrowingClose(null);
		} else {
			requestList();
		}
	}

	/**
	 * 「期間での絞込」ボタンを押下したときに呼び出されます。
	 * 
	 * @param v
	 */
	public void onClickSearchByDate(View v) {
		DebugLog.logEnter();
		Button b = (Button) findViewById(R.id.De0100_NARROWING_DATE_BUTTON);
		// Only when a filter other than a plain period is active does the button turn orange here;
		// updateDateButton already shows mode 0 that way.
		if (searchType != 0) {
			// 「すべて」状態のとき以外は、このボタンを押されたときにオレンジ化する
			b.setBackgroundResource(R.drawable.button_background_long_orange);
			b.setTextColor(Color.rgb(255, 255, 255));
		}
		searchActive = true;
		startActivityForResult(
				new Intent(getApplicationContext(), De0100TermSearch.class),
				52);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
		// When the app state is not ready, the screen hands off to the home screen and skips
		// layout setup. The lifecycle methods below then return early for the same check.
		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}
		setScreenId("DE0100");

		setContentView(R.layout.de0100);

		needsLoad = true;
		searchActive = false;
	}

	/**
	 * 絞込に含まれる日付をセットします
	 */
	private void updateNarrowingText() {
		LinearLayout narrowingArea = (LinearLayout) findViewById(R.id.De0100_NARROWING_TEXT_AREA);
		TextView narrowingText = (TextView) findViewById(R.id.De0100_narrowing_text);
		StringBuilder str = new StringBuilder();
		// Only modes 0, 1 and 3 fill the summary text; other modes leave the area as it is.
		switch (searchType) {
		case 0:
		case 3:
			// 期間絞込、全て絞込
			Date dFrom = null;
			Date dTo = null;

			SimpleDateFormat sdf1 = new SimpleDateFormat();
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年M月d日");
			sdf1.setLenient(true);
			sdf1.applyPattern("yyyyMMdd");
			String stmpFrom;
			String stmpTo;
			// A date string that does not parse hides the summary instead of showing a partial
			// range.
			try {
				dFrom = sdf1.parse(fromDate);
			} catch (ParseException e1) {
				// 日付の入力チェックで既にチェックされているのでExceptionが発生することは無い
				hideNarrowingText();
				return;
			}
			try {
				dTo = sdf1.parse(toDate);
			} catch (ParseException e1) {
				// 日付の入力チェックで既にチェックされているのでExceptionが発生することは無い
				hideNarrowingText();
				return;
			}

			Calendar calFrom = Calendar.getInstance();
			Calendar calTo = Calendar.getInstance();
			calFrom.setTime(dFrom);
			calTo.setTime(dTo);
			// One hour is added to each parsed midnight before it is formatted with the date-only
			// pattern.
			addOffset(calFrom, 0, 0, 0, 1, 0, 0, 0);
			addOffset(calTo, 0, 0, 0, 1, 0, 0, 0);
			stmpFrom = sdf2.format(calFrom.getTime());
			stmpTo = sdf2.format(calTo.getTime());

			if ((dFrom == null) || (dTo == null)) {
				// 日付がnullの場合
			} else {
				if (narrowingArea.getVisibility() == View.GONE) {
					narrowingArea.setVisibility(View.VISIBLE);

				}
				str = new StringBuilder();
				str.append(stmpFrom);
				str.append("～");
				str.append(stmpTo);
				narrowingText.setText(str);
			}
			break;
		case 1:

			String kind = "";
			// searchKind is compared without a null check, so mode 1 expects a direction to be
			// present.
			if (searchKind.equals(Character.toString('A'))) {
				kind = "入出金すべて";
			} else if (searchKind.equals(Character.toString('C'))) { // =“C”
				kind = "入金のみ";
			} else {
				kind = "出金のみ";
			}
			// 金額範囲絞込
			try {
				if (narrowingArea.getVisibility() == View.GONE) {
					narrowingArea.setVisibility(View.VISIBLE);

				}
				str = new StringBuilder();
				str.append("[");
				str.append(kind);
				str.append("] ");
				str.append(formatAmount(Long.parseLong(minAmount)));
				str.append("円～");
				str.append(formatAmount(Long.parseLong(maxAmount)));
				str.append("円");
			} catch (NumberFormatException e) {
				hideNarrowingText(); // nullの時も該当
				return;
			}
			narrowingText.setText(str);
			break;
		default:
			break;
		}
	}

	/**
	 * 取引リストを表示します。
	 */
	private void loadList() {

		DebugLog.logEnter();
		SectionedAdapter listAdapter = new SectionedAdapter(this);

		// Reads records stored in the session by the communication activity; a null list is
		// treated like an empty one.
		ArrayList<TimestampRecord> slist = AppState.getDbHandler().getSessionRecord().getRecords();

		// リスト数が０件の時の処理
		int searchLimit = 0;
		if (slist != null) {
			searchLimit = slist.size();
		}

		// At most the first 300 records of the reversed list are shown.
		if (searchLimit > 300) {
			searchLimit = 300;
		}

		if (searchType != 3) {
			// 絞込条件を表示する
			updateNarrowingText();
		} else {
			hideNarrowingText();
		}

		if (searchLimit == 0) {
			showNoDealingsMessage();
			return;
		}
		showListView();

		// まず、日付に関わるラベルをあらかじめ構築する
		headerTitles = new LinkedList<String>();
		dayLabels = new LinkedList<String>();
		// The records are reversed in a copy, so the shared list held by the navigator keeps its
		// order.
		slist = new ArrayList<TimestampRecord>(slist);
		// The order is reversed before labels are built, so headerTitles, dayLabels and the rows
		// below all follow this order.
		Collections.reverse(slist);
		for (int num = 0; num < searchLimit; num++) {
			final Date d = slist.get(num).parseDateText();

			if (d == null) { // データに不備があって日付が取れない場合は、即座に中断
				// Flag 1 makes onErrorDialogButton finish the screen and restart the package.
				showErrorDialog(getString(R.string.ERROR), "エラーが発生したため、アプリを終了します。", 1);
				return;
			}

			// 及びセクションの境界線となるラベル
			addDateLabels(num, d);
		}

		// 上のラベル書式設定に従って
		// リストを構築していく
		LinkedList<Map<String, ?>> entries[];

		int sections = 1;
		int countNum = 0;
		int number = 0;
		// Counts sections by changes in the header title between neighbouring records. For
		// example, titles for months A, A, B, B, C give 3 sections. This sizes the entries array.
		for (int num = 0; num < searchLimit; num++) {
			if (num > 0) {
				if (!headerTitles.get(num).equals(headerTitles.get(num - 1))) {
					sections++;
				}
			}
		}

		sectionKeys = new LinkedList<String>();

		entries = new LinkedList[sections];
		entries[0] = new LinkedList<Map<String, ?>>();

		for (int num = 0; num < searchLimit; num++) {
			// Each record adds one key, and each section end adds one more. Because every key in a
			// section is the same title, the count per section is rows + 1, matching the adapter's
			// header-plus-rows layout.
			sectionKeys.add(countNum++, headerTitles.get(num));
			String detail = slist.get(num).getTag();
			String money = String.valueOf(slist.get(num).getTimestamp());
			String inout = String.valueOf(slist.get(num).getFlag());
			entries[number].add(buildRow(dayLabels.get(num), detail, money, inout));

			// A section is closed and added when the next record has a different title, and the
			// last record always closes the current one.
			if (num != searchLimit - 1) {
				if (!headerTitles.get(num).equals(headerTitles.get(num + 1))) {
					sectionKeys.add(countNum++, headerTitles.get(num));
					listAdapter.addSection(headerTitles.get(num), new SimpleAdapter(De0100.this,
							entries[number], R.layout.de0100_list_complex, new String[] {
									"date", "detail", "money" }, new int[] {	//
									R.id.de0100_list_complex_date,
											R.id.de0100_list_complex_detail,
											R.id.de0100_list_complex_money }));

					number++;
					entries[number] = new LinkedList<Map<String, ?>>();
				}
			} else if (num == searchLimit - 1) {
				sectionKeys.add(countNum++, headerTitles.get(num));
				listAdapter.addSection(headerTitles.get(num), new SimpleAdapter(De0100.this,
						entries[number], R.layout.de0100_list_complex, new String[] {
								"date", "detail", "money" }, new int[] {	//
								R.id.de0100_list_complex_date,
										R.id.de0100_list_complex_detail,
										R.id.de0100_list_complex_money }));
			}
		}

		listView = (ListView) findViewById(R.id.DE0100_LIST);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String date = null;
				Object ob = listView.getItemAtPosition(position);
				// Works for both header and row positions because sectionKeys has one entry per
				// position. Header rows are disabled by isEnabled, so clicks come from rows.
				date = sectionKeys.get(position);

				openDetail(date, ob);

			}
		});

		listView.setAdapter(listAdapter);
		headerView = (TextView) findViewById(R.id.TextView02);
		((ListView) findViewById(R.id.DE0100_LIST)).setOnScrollListener(this);
	}

	/**
	 * All values are kept as strings; getView parses "money" as long and "inout" as int when
	 * drawing the row.
	 */
	private Map<String, ?> buildRow(String date, String detail, String money, String inout) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("inout", inout);
		row.put("date", date);
		row.put("detail", detail);
		row.put("money", money);

		return row;
	}

	private void addDateLabels(int num, final Date d) {
		DebugLog.logEnter();
		LinkedList<String> headers = headerTitles;
		LinkedList<String> days = dayLabels;

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
		SimpleDateFormat sdf = new SimpleDateFormat("dd");

		String year = sdf1.format(d);
		// The header month is parsed to int to drop the leading zero, while the day label keeps
		// the zero-padded month. For example, day 5 of month 3 gives a header built from "3" and a
		// label built from "03" and "05".
		int month = Integer.parseInt(sdf2.format(d));
		String monthStr = sdf2.format(d);
		String day = sdf.format(d);

		headers.add(num, year + getString(R.string.De0100_YEAR) + String.valueOf(month)
				+ getString(R.string.De0100_DETAIL_HEADER_MONTH));
		days.add(num, monthStr + getString(R.string.De0100_MONTH) + day);

	}

	private String formatAmount(long money) {
		DebugLog.logEnter();
		// The "###,###" pattern prints nothing for zero, so zero is returned as "0" directly.
		// Negative values keep their sign.
		if (money != 0) {
			DecimalFormat df = new DecimalFormat("###,###");
			return df.format(money);
		} else {
			return "0";
		}

	}

	private String formatAbsAmount(long money) {
		DebugLog.logEnter();
		String s = String.valueOf(Math.abs(money));
		// 不定
		if (s.length() > 9) {
			return "+++,+++,+++";
		} else {
			DecimalFormat df = new DecimalFormat("###,###");
			return df.format(Math.abs(money));
		}
	}

	private void openDetail(String d, Object ob) {
		DebugLog.logEnter();
		HashMap<String, String> item = (HashMap<String, String>) ob;
		String rawDate = "";
		rawDate = d;
		rawDate += item.get("date");
		String detail = item.get("detail");
		String money = item.get("money");
		String inout = item.get("inout");

		// The raw string is the section key followed by the row's day label. Splitting at the
		// month-header marker leaves the year-and-month part in date1[0] and the day label in
		// date1[1].
		String[] date1 = rawDate.split(getString(R.string.De0100_DETAIL_HEADER_MONTH));

		String[] date2 = date1[0].split(getString(R.string.De0100_YEAR));
		// The year is kept from the key and joined to the day label with the year marker, so the
		// detail screen gets year, month and day in one string.
		String date = date2[0] + getString(R.string.De0100_YEAR) + date1[1];

		Intent intent = new Intent(getApplicationContext(), De0200.class);

		intent.putExtra("DATE", date);
		intent.putExtra("DETAIL", detail);
		intent.putExtra("MONEY", money);
		intent.putExtra("INOUT", inout);

		startActivity(intent);
	}

	private Calendar addOffset(Calendar cal, int years, int months, int days, int hours, int minutes,
			int seconds, int milliseconds) {
		// A null calendar means "now". Fields are added from years down to milliseconds, so a
		// month offset from a day such as the 31st is adjusted by Calendar before the smaller
		// fields are added.
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		cal.add(Calendar.YEAR, years);
		cal.add(Calendar.MONTH, months);
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.add(Calendar.HOUR_OF_DAY, hours);
		cal.add(Calendar.MINUTE, minutes);
		cal.add(Calendar.SECOND, seconds);
		cal.add(Calendar.MILLISECOND, milliseconds);
		return cal;
	}

	// 先頭に表示中のセクションの年月をヘッダーに表示する
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (resumed) {
			// firstVisibleItem indexes sectionKeys directly, since that list has one entry per
			// list position.
			String header = sectionKeys.get(firstVisibleItem);
			// The flag is raised only when the top section changes to a different month header.
			if (!highlightPending && !header.equals(lastHeader)) {
				highlightPending = true;
			}

			String[] dates = header.split(getString(R.string.De0100_YEAR));
			// The header text is the part after the year marker, the same text the header rows
			// show.
			headerView.setText(dates[1]);
			// 現在登録されているタスクをキャンセルする
			handler.removeCallbacks(resetTask);
			lastHeader = header;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * リストアイテムのハイライトを解除し、すべてのハイライトに関わる変数を初期化します。
	 */
	private void clearHighlight() {
		if (highlightPending) {
			highlightPending = false;
		}
	}

	@Override
	public void onPause() {
		DebugLog.logEnter();
		super.onPause();
		if (AppState.isNotReady()) {
			return;
		}
		// Leaving the screen drops any pending highlight and stops onScroll from updating the
		// header.
		clearHighlight();
		resumed = false;
	}

	@Override
	public void onResume() {
		DebugLog.logEnter();
		super.onResume();
		if (AppState.isNotReady()) {
			return;
		}
		// 画面表示用のイベント送信
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_DE0100));

		// Set after the analytics event, so onScroll starts handling scroll events only once the
		// screen is fully resumed.
		resumed = true;
	}

	/**
	 * サーバにリスト取得のためリクエストを出します
	 */
	private void requestList() {
		DebugLog.logEnter();
		Intent intent = new Intent(getApplicationContext(), CommActivity.class);
		intent.putExtra("IF_ID", 15);
		intent.putExtra("KEY_TYPE", searchType);
		intent.putExtra("KEY_FROM_DATE", fromDate);
		intent.putExtra("KEY_TO_DATE", toDate);
		intent.putExtra("KEY_MIN", minAmount);
		intent.putExtra("KEY_MAX", maxAmount);
		intent.putExtra("KEY_SEARCH_TYPE", searchKind); // 入出金

		// 明細フラグ
		int dealingsflg = 1;
		// Always sends 1 as the detail flag for this screen.
		intent.putExtra("KEY_DETAIL_STATETYPE", dealingsflg);

		// 前回のエラー処理
		AppState.getDbHandler().getSessionRecord().clear();
		AppState.getDbHandler().getSessionRecord().setTotalCount(-1L);
		AppState.getDbHandler().getSessionRecord().setOffset(0L);

		// The request starts only when RequestStatus reports -1. Otherwise nothing is launched and
		// needsLoad keeps its value.
		if (RequestStatus.getStatus() == -1) {
			startActivityForResult(intent, 15);
			needsLoad = false;
		}
	}

	@Override
	/**
	 * @see ActivityのonKeyDown()
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();
		boolean result = true;
		// The search key is swallowed, and back goes through onClickBack so the result code and
		// history copy match the on-screen back button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;

		case KeyEvent.KEYCODE_BACK:
			onClickBack(findViewById(R.id.BUTTON_LEFT));
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void backupFilters() {
		DebugLog.logEnter();
		savedType = searchType;
		savedFromDate = fromDate;
		savedToDate = toDate;
		savedMinAmount = minAmount;
		savedMaxAmount = maxAmount;
		savedSearchKind = searchKind;
	}

	private void saveFilterState() {
		// Copies the backup record's history list into the session record.
		HistoryList items = AppState.getDbHandler().getBackupRecord();
		AppState.getDbHandler().getSessionRecord().setHistory(items);
	}

	private void showErrorDialog(String title, String message, final int flag) {
		DebugLog.logEnter();
		// Alart Dialogを作成する。
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {

				DebugLog.logEnter();
				onErrorDialogButton(dialog, flag);

			}
		};
		DialogInterface.OnCancelListener CancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				DebugLog.logEnter();
				onErrorDialogButton(dialog, flag);
			}
		};
		// The search key is handled by a SearchKeyBlocker while the dialog is shown. Cancelling
		// the dialog takes the same path as pressing OK, with the same flag.
		dialog.setOnKeyListener(new SearchKeyBlocker());
		dialog.setPositiveButton(R.string.OK, listener);
		dialog.setOnCancelListener(CancelListener);
		dialog.setCancelable(true);
		dialog.show();
	}

	private void onErrorDialogButton(DialogInterface dialog, int flag) {
		DebugLog.logEnter();
		switch (flag) {
		// Neutral (-3) redraws the stored records as if in mode 3 and hides the summary, then puts
		// the previous mode back.
		case DialogInterface.BUTTON_NEUTRAL:
			int savedSearchType = searchType;
			searchType = 3;
			updateDateButton();
			loadList();
			hideNarrowingText();
			searchType = savedSearchType;
			saveFilterState();
			searchActive = true;
			break;
		// Negative (-2) copies the history, returns 121 to the caller and closes.
		case DialogInterface.BUTTON_NEGATIVE:
			saveFilterState();
			searchActive = true;
			setResult(121);
			finish();
			break;
		case 1:
			dialog.dismiss();
			finish();
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			break;
		default:
			// Any other flag, such as -1 from a request error, returns 80 and closes.
			int returnCode = 80;
			setResult(returnCode);
			finish();
			break;
		}
		dialog.dismiss();
	}

	private void updateDateButton() {
		Button b = (Button) findViewById(R.id.De0100_NARROWING_DATE_BUTTON);
		int c;
		// Mode 0 shows an orange button with white text, and every other mode shows the plain
		// background with orange text.
		if (searchType == 0) {
			// 絞込み無しの時は元に戻す
			b.setBackgroundResource(R.drawable.button_background_long_orange);
			c = Color.rgb(255, 255, 255);
		} else {
			// 絞込み中の時は白色に
			b.setBackgroundResource(R.drawable.button_background_long);
			c = Color.rgb(235, 100, 0);
		}
		b.setTextColor(c);
	}

	private void hideNarrowingText() {
		DebugLog.logEnter();
		TextView narrowingText = (TextView) findViewById(R.id.De0100_narrowing_text);
		LinearLayout narrowingArea = (LinearLayout) findViewById(R.id.De0100_NARROWING_TEXT_AREA);
		narrowingText.setText("");
		// The text is cleared even when the area is already hidden.
		if (narrowingArea.getVisibility() == View.VISIBLE) {
			narrowingArea.setVisibility(View.GONE);
		}
	}

	/**
	 * 取引がない場合に表示させるメッセージを表示させる。
	 */
	private void showNoDealingsMessage() {
		DebugLog.logEnter();
		TextView noDealingsMsgArea = (TextView) findViewById(R.id.De0100_NO_DEALINGS_MSG_AREA);
		if (noDealingsMsgArea.getVisibility() == View.GONE) {
			noDealingsMsgArea.setVisibility(View.VISIBLE);
		}
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		// headerView is looked up here because this can run before loadList has assigned it.
		headerView = (TextView) findViewById(R.id.TextView02);
		headerView.setVisibility(View.GONE);
	}

	/**
	 * 取引リストを表示する。
	 */
	private void showListView() {
		DebugLog.logEnter();
		TextView noDealingsMsgArea = (TextView) findViewById(R.id.De0100_NO_DEALINGS_MSG_AREA);
		if (noDealingsMsgArea.getVisibility() == View.VISIBLE) {
			noDealingsMsgArea.setVisibility(View.GONE);
		}
		headerView = (TextView) findViewById(R.id.TextView02);
		headerView.setVisibility(View.VISIBLE);;
		// The list view is shown again only if an earlier empty result hid it.
		if (listView != null && listView.getVisibility() == View.GONE) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lets other screens read the shared flag without an instance of this activity.
	 */
	public static boolean isSearchActive() {
		return searchActive;
	}
}
