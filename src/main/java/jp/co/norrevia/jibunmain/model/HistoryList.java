/*
 * Holds an ordered list of TimestampRecord together with a version (starting at -1) and a
 * timestamp (starting at 0). The alias methods map onto these: getTotalCount and setTotalCount use
 * the timestamp, setOffset uses the version, and getRecords, clear and setHistory forward to
 * getItems, clearItems and copyFrom.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

/** 履歴情報 */
public class HistoryList {
	/** 履歴のバージョン */
	private long version;

	/** バージョンのタイムスタンプ */
	private long timestamp;

	/** 履歴一覧 */
	private ArrayList<TimestampRecord> items;

	/** コンストラクタ */
	public HistoryList() {
		DebugLog.logEnter();

		version = -1;
		timestamp = 0;
		items = new ArrayList<TimestampRecord>();
	}

	/** 履歴情報のコピー */
	public void copyFrom(HistoryList other) {
		// A null argument leaves this list unchanged. Record references are copied, not the
		// records themselves. Passing this same instance empties the list, because the items are
		// cleared before they are read.
		if (other != null) {
			this.version = other.getVersion();
			this.timestamp = other.getTimestamp();
			this.clearItems();

			if (other.getItems() != null) {
				for (int i = 0; i < other.getItems().size(); ++i) {
					this.addItem(other.getItems().get(i));
				}
			}
		}
	}

	/** 履歴リストのクリア */
	public boolean clearItems() {
		DebugLog.logEnter();

		items.clear();

		return true;
	}

	/** タイムスタンプの設定 */
	public boolean setTimestamp(long value) {
		DebugLog.logEnter();

		timestamp = value;

		return true;
	}

	/** 
	 * 履歴リストに履歴を追加する
	 * 
	 * @param value 追加する履歴アイテム
	 * @return 処理結果(常にtrue)
	 */
	public boolean addItem(TimestampRecord value) {
		DebugLog.logEnter();

		items.add(value);
		return true;
	}

	/** 履歴リストを逆順にして返却 */
	public ArrayList<TimestampRecord> getItemsReversed() {
		DebugLog.logEnter();

		// Builds a new list with the last item first; the stored order stays unchanged.
		ArrayList<TimestampRecord> temp = new ArrayList<TimestampRecord>();

		for (int i = items.size() - 1; i >= 0; --i) {
			temp.add(items.get(i));
		}
		return temp;
	}

	/** 履歴のバージョンの設定 */
	public boolean setVersion(long value) {
		DebugLog.logEnter();

		version = value;

		return true;
	}

	/** タイムスタンプの取得 */
	public long getTimestamp() {
		DebugLog.logEnter();

		return timestamp;
	}

	/** 履歴リストの取得 */
	public ArrayList<TimestampRecord> getItems() {
		DebugLog.logEnter();

		// Returns the live list, so changes made by callers are seen by this object.
		return items;
	}

	/** 履歴のバージョンの取得 */
	public long getVersion() {
		DebugLog.logEnter();

		return version;
	}

	// SearchResultCnt of IF 15.
	public long getTotalCount() {
		// The total count is stored in, and read from, the timestamp field.
		return getTimestamp();
	}

	public boolean setTotalCount(long value) {
		return setTimestamp(value);
	}

	// NoOfRecords of IF 15.
	public boolean setOffset(long value) {
		// The offset is stored in the version field.
		return setVersion(value);
	}

	public ArrayList<TimestampRecord> getRecords() {
		return getItems();
	}

	public boolean clear() {
		return clearItems();
	}

	public void setHistory(HistoryList other) {
		copyFrom(other);
	}
}
