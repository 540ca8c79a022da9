/*
 * Keeps a list of MarketNewsItem entries and serves views of it. getEntries filters by the
 * category chosen in a Counter, matched against names from a string-array resource.
 * getRecentEntries and findForeignEntry both scan the unfiltered list and divide it on one fixed
 * memo value. Until setEntries is called, every view is empty or null.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * The category names are loaded when the object is constructed through AppState's application
 * context, so that context must already be set.
 */
public class EntryStore {

	// すべてのエントリー
	private ArrayList<MarketNewsItem> entries = null;

	// 選択された抽出項目
	private Counter settings = new Counter();

	// 抽出項目
	private String[] categoryItems = AppState.getAppContext().getResources()
			.getStringArray(R.array.TF0800_CATEGORY_ITEMS);

	// 最新の3件のエントリを返す
	public ArrayList<MarketNewsItem> getRecentEntries() {

		// Walks the list in order and keeps the first three entries whose memo is not "週間外為見通し";
		// fewer are returned if the list runs out.
		ArrayList<MarketNewsItem> resultEntries = new ArrayList<MarketNewsItem>();

		// カテゴリフィルタ未適用のすべてのエントリ
		ArrayList<MarketNewsItem> allEntries = getEntries(false);
		MarketNewsItem entry;

		int nCount;
		if (allEntries != null) {
			for (nCount = 0; nCount < allEntries.size(); nCount++) {
				entry = allEntries.get(nCount);

				// 週間外為見通しは除外
				if (!"週間外為見通し".equals(entry.getMemo())) {
					resultEntries.add(entry);
				}
				// 3件に達したら処理終了
				if (resultEntries.size() >= 3)
					break;
			}
		}
		return resultEntries;
	}

	// フィルタ適用後のエントリーデータを返す
	public ArrayList<MarketNewsItem> getEntries(boolean checkCategoryFilter) {

		// When there is no filter, this returns the stored list object itself, so changes a caller
		// makes to the result also change this store.
		ArrayList<MarketNewsItem> filteredEntries = new ArrayList<MarketNewsItem>();
		MarketNewsItem entry;

		// 選択された抽出項目
		int selectedCategoryId;

		selectedCategoryId = getSettings().getValue();

		// When no entries have been set, a new empty list is returned instead of null.
		if (entries != null) {
			// Category id 0 means no filter. Any other id indexes categoryItems, so it must be
			// below the array length.
			if (checkCategoryFilter && (selectedCategoryId != 0)) {
				// 項目が選択されているので、フィルタリングを行う
				int nCount;
				for (nCount = 0; nCount < entries.size(); nCount++) {
					entry = entries.get(nCount);
					if ((categoryItems[selectedCategoryId].equals(entry
							.getName()))) {
						filteredEntries.add(entry);
					}
				}
			} else {
				filteredEntries = entries;
			}
		}
		return (filteredEntries);
	}

	// すべてのエントリーを設定する
	public void setEntries(ArrayList<MarketNewsItem> rawEntries) {
		this.entries = rawEntries;
	}

	// 選択された抽出項目を返す
	public Counter getSettings() {
		return settings;
	}

	// 週間外為見通しエントリーを返す
	public MarketNewsItem findForeignEntry() {
		// カテゴリフィルタ未適用の全エントリ
		ArrayList<MarketNewsItem> allEntries = getEntries(false);
		MarketNewsItem entry;

		int nCount;
		if (allEntries != null) {
			for (nCount = 0; nCount < allEntries.size(); nCount++) {
				entry = allEntries.get(nCount);
				// Returns the first entry in list order with that memo, or null if none has it.
				if ("週間外為見通し".equals(entry.getMemo()))
					return entry;
			}
		}
		return null;
	}

}
