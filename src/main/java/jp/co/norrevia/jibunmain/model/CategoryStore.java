/*
 * Keeps three parallel sets of entries, one per type code CH, TD and SD, each made of a map from
 * lowercased ID to TimeRange plus an ordered ID list, and a raw timestamp string. Type codes are
 * matched without regard to case everywhere, and a code that matches none of the three changes
 * nothing. loadEntries rebuilds one type's map and list together from an ID list and a
 * CurrencyInfo map, while putEntry only adds to a map. getEntries and getKeys hand back the live
 * collections, so changes made through them show up in the store.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.response.DepositBalanceParser.CurrencyInfo;

public class CategoryStore {

    /**
     * CHのエントリーのHashMap
     */
    private HashMap<String, TimeRange> chEntries;

    /**
     * TDのエントリーのHashMap
     */
    private HashMap<String, TimeRange> tdEntries;

    /**
     * SDのエントリーのHashMap
     */
    private HashMap<String, TimeRange> sdEntries;

    /**
     * CHのIDリスト
     */
    private ArrayList<String> chKeys;

    /**
     * TDのIDリスト
     */
    private ArrayList<String> tdKeys;

    /**
     * SDのIDリスト
     */
    private ArrayList<String> sdKeys;

    /**
     * timestamp
     */
    private String timestamp;

    /**
     * コンストラクタ<br>
     * ・各種別のエントリーのHashMapとIDリストを生成する。
     */
    public CategoryStore() {
        DebugLog.logEnter();

        // Every collection is created here and is later only emptied or replaced by another
        // non-null list, so getEntries and getKeys return non-null for the three known types.
        this.chEntries = new HashMap<String, TimeRange>();
        this.tdEntries = new HashMap<String, TimeRange>();
        this.sdEntries = new HashMap<String, TimeRange>();
        this.chKeys    = new ArrayList<String>();
        this.tdKeys    = new ArrayList<String>();
        this.sdKeys    = new ArrayList<String>();
        // Null until setTimestamp is called, and formatTimestamp returns null while it stays null.
        this.timestamp = null;

        DebugLog.logExit();
    }

    /**
     * 最終更新日を取得する。<br> 
     * 
     * @return 最終更新日
     */
    public String formatTimestamp() {
        DebugLog.logEnter();

        // The stored timestamp must be fourteen digits from year to second; the same formatter is
        // then reused with a new pattern that drops leading zeros from month, day and hour but
        // keeps two-digit minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String result = null;
        try {
            Date date = sdf.parse(this.timestamp);
            sdf.applyPattern("yyyy年M月d日 H:mm");
            result = sdf.format(date);
        } catch (ParseException e) {
        }catch(NullPointerException ne){
            // A null timestamp ends up here; an unparsable one is caught by the empty block above,
            // and both leave result null.
            DebugLog.logError("ERROR : NullPointerException occured.");
        }
        return result;
    }

    /**
     * 全預金種別の全てのHashMapをクリアする。<br>
     * 引数に種別が指定された場合はそれに該当するHashMapをクリアする。
     *
     * @param type 預金種別
     */
    public void clearType(String type) {
        DebugLog.logEnter();

        // A null type clears all three types; a non-null code other than CH, TD or SD clears
        // nothing.
        if (type != null) {
            if ("CH".equalsIgnoreCase(type)) {
                this.chEntries.clear();
                this.chKeys.clear();
            } else if ("TD".equalsIgnoreCase(type)) {
                this.tdEntries.clear();
                this.tdKeys.clear();
            } else {
                if ("SD".equalsIgnoreCase(type)) {
                    this.sdEntries.clear();
                    this.sdKeys.clear();
                }
            }
        } else {
            this.chEntries.clear();
            this.chKeys.clear();
            this.tdEntries.clear();
            this.tdKeys.clear();
            this.sdEntries.clear();
            this.sdKeys.clear();
        }

        DebugLog.logExit();
    }

    /**
     * CTGのエントリを追加する。<br>
     * 指定されたIDをKeyにTimeRangeオブジェクトをHashMapに追加する。
     *
     * @param type 預金種別
     * @param categoryId カテゴリID
     * @param period 期間
     */
    public void putEntry(String type, String categoryId, TimeRange period) {
        DebugLog.logEnter();

        if ((categoryId == null) || (period == null)) {
            DebugLog.logError("ERROR : Parameter error occured.");
            DebugLog.logExit();

            return;
        }
        // IDs are lowercased so ABC1 and abc1 share one entry, and an existing entry with the same
        // key is replaced. Only the map changes here; the type's ID list is left as it is.
        String key = categoryId.toLowerCase();
        if ("CH".equalsIgnoreCase(type)) {
            this.chEntries.put(key, period);
        } else if ("TD".equalsIgnoreCase(type)) {
            this.tdEntries.put(key, period);
        } else if ("SD".equalsIgnoreCase(type)) {
            this.sdEntries.put(key, period);
        } else {
            DebugLog.logError("ERROR : Type is wrong. type = " + type);
        }

        DebugLog.logExit();
    }

    /**
     * 預金IDリストに該当する口座情報をカテゴリに設定する。
     *
     * @param type 預金種別
     * @param periods 預金ID
     * @param cis 預金情報
     */
    public void loadEntries(String type, ArrayList<String> periods, HashMap<String, CurrencyInfo> cis) {
        DebugLog.logEnter();

        // Null IDs are dropped and the rest are lowercased in their original order, so ["A1",
        // null, "b2"] becomes ["a1", "b2"].
        ArrayList<String> tmpIds = new ArrayList<String>();
		String key;
        for (int i = 0; i < periods.size(); i++) {
            key = (String)periods.get(i);
            if (key != null) tmpIds.add(((String)periods.get(i)).toLowerCase());
        }
        // With a null type the filtered list is built but nothing is stored.
        if (type != null) {
            // Clearing first also empties the old ID list object, so a list a caller got earlier
            // from getKeys becomes empty rather than keeping old IDs.
            clearType(type);
            if ("CH".equalsIgnoreCase(type)) {
                // The filtered list becomes the type's ID list, and each ID is looked up in cis by
                // its lowercased form, so cis must be keyed in lower case and hold every ID; each
                // TimeRange takes that entry's name and unit.
                this.chKeys = tmpIds;
                for (int i = 0; i < tmpIds.size(); i++) {
                    key = (String)tmpIds.get(i);
					this.chEntries.put(key,
                        new TimeRange(
                            ((CurrencyInfo)cis.get(key)).getName(),
                            ((CurrencyInfo)cis.get(key)).getUnit()));
                }
            } else if ("TD".equalsIgnoreCase(type)) {
                this.tdKeys = tmpIds;
                for (int i = 0; i < tmpIds.size(); i++) {
                    key = (String)tmpIds.get(i);
					this.tdEntries.put(key,
                        new TimeRange(
                            ((CurrencyInfo)cis.get(key)).getName(),
                            ((CurrencyInfo)cis.get(key)).getUnit()));
                }
            } else if ("SD".equalsIgnoreCase(type)) {
                this.sdKeys = tmpIds;
                for (int i = 0; i < tmpIds.size(); i++) {
                    key = (String)tmpIds.get(i);
					this.sdEntries.put(key,
                        new TimeRange(
                            ((CurrencyInfo)cis.get(key)).getName(),
                            ((CurrencyInfo)cis.get(key)).getUnit()));
                }
            }
        }

        DebugLog.logExit();
    }

    /**
     * 預金種別で指定されたHashMapを返す。<br>
     * 該当するHashMapがない場合はnullを返す。
     *
     * @param type 預金種別
     * @return 預金種別に該当するエントリーのHashMap
     */
    public HashMap<String, TimeRange> getEntries(String type) {
        DebugLog.logEnter();

        // Returns the field itself, not a copy, and null for a null or unknown type.
        HashMap<String, TimeRange> result = null;
        if (type != null) {
            if ("CH".equalsIgnoreCase(type)) {
                result = this.chEntries;
            } else if ("TD".equalsIgnoreCase(type)) {
                result = this.tdEntries;
            } else if ("SD".equalsIgnoreCase(type)) {
                result = this.sdEntries;
            }
        }
        DebugLog.logExit();

        return result;
    }

    /**
     * 預金種別に該当するIDリストを戻す。<br>
     * 該当するIDリストがない場合はnullを返す。
     *
     * @param type 預金種別
     * @return IDリスト
     */
    public ArrayList<String> getKeys(String type) {
        DebugLog.logEnter();

        ArrayList<String> result = null;
        if (type != null) {
            if ("CH".equalsIgnoreCase(type)) {
                result = this.chKeys;
            } else if ("TD".equalsIgnoreCase(type)) {
                result = this.tdKeys;
            } else if ("SD".equalsIgnoreCase(type)) {
                result = this.sdKeys;
            }
        }
        DebugLog.logExit();

        return result;
    }

    /**
     * timestampを設定する。<br>
     *
     * @param timestamp timestamp
     * @return 無条件にtrueを返す。
     */
    public boolean setTimestamp(String timestamp) {
        DebugLog.logEnter();

        // Stored as given; its format is only checked when formatTimestamp parses it.
        this.timestamp = timestamp;

        return true;
    }


    /**
     * putBalance, initialize, setCurrencies and setYenConversionDate pass straight through to
     * putEntry, clearType, loadEntries and setTimestamp with the same arguments and results.
     */
    public void putBalance(String type, String categoryId, TimeRange period) {
        putEntry(type, categoryId, period);
    }

    public void initialize(String type) {
        clearType(type);
    }

    public void setCurrencies(String type, ArrayList<String> periods, HashMap<String, CurrencyInfo> cis) {
        loadEntries(type, periods, cis);
    }

    public boolean setYenConversionDate(String timestamp) {
        return setTimestamp(timestamp);
    }
}
