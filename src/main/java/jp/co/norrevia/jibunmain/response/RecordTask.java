/*
 * Validates a table of rows returned for a chart request and merges it into the chart list kept in
 * AppState. check runs the parent check first, then requires at least two rows of at least 15
 * columns, and validates columns 0 to 14 of each row after the first against date and digit-length
 * rules. onSuccess derives a currency code and a period label by matching the request id against
 * ids rebuilt from AppState's records and ServerUrls.PAGE_CODES. It then copies every data row
 * into one ChartData and either replaces the stored entry with the same currency and period or
 * appends it.
 */
package jp.co.norrevia.jibunmain.response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.model.ChartData;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ItemList;
import jp.co.norrevia.jibunmain.model.ServerUrls;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;

/**
 * 行データの応答を検証し保存する
 */
public class RecordTask extends RequestTask {

  /**
   * @param data 行データ
   * @param url 取得URL
   */
  public RecordTask (final List<List> data, final String url) {
    super (data, url);
    DebugLog.logEnter ();
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9 (final String value) {
    // Optional field: the byte length may be 0 to 9, and only a non-empty value goes on to
    // isValidNumber, so the empty string passes. This rule is used for column 8.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! (value.isEmpty()))) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9ALT (final String value) {
    // Same rule as isDigitField9 (0 to 9 bytes, empty allowed); used for column 9.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! (value.isEmpty()))) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 必須６桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isFixedDigits6 (final String value) {
    // Required field: the lower bound of 1 rejects the empty string, and every value that passes
    // the length check must also pass isValidNumber. Used for column 4.
    boolean result = AndroidUtil.isByteLengthInRange (value, 1, 6);

    if (result) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意６桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isOptionalDigits6 (final String value) {
    // An empty value passes at 0 bytes and skips the number check, as the field is optional.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 6);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意６桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isOptionalDigits6ALT (final String value) {
    // Same rule as isOptionalDigits6; used for column 3.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 6);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意１０桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isOptionalDigits10 (final String value) {
    // Optional field of up to 10 bytes, empty allowed; used for column 13.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 10);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意１０桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isOptionalDigits10ALT (final String value) {
    // Same rule as isOptionalDigits10; used for column 14.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 10);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 必須６桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isFixedDigits6ALT (final String value) {
    // Same rule as isFixedDigits6 (1 to 6 bytes, required); used for column 1.
    boolean result = AndroidUtil.isByteLengthInRange (value, 1, 6);

    if (result) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9Second (final String value) {
    // 0 to 9 bytes with empty allowed, as in isDigitField9. The Second to Seventh variants below
    // all share this rule and serve columns 5, 6, 7, 10, 11 and 12.
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9Third (final String value) {
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9Fourth (final String value) {
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9Fifth (final String value) {
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9Sixth (final String value) {
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 任意９桁（半角数字）
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDigitField9Seventh (final String value) {
    boolean result = AndroidUtil.isByteLengthInRange (value, 0, 9);

    if ((result) && (! value.isEmpty())) {
      result = AndroidUtil.isValidNumber (value, 2);
    }

    return result;
  }

  /**
   * 24時間制・日時
   * @param value 値
   * @return 妥当かどうか
   */
  private boolean isDateTime (final String value) {
    // Builds a new SimpleDateFormat on each call. The pattern is 19 characters long, the same
    // length that is passed to isValidDate.
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    return AndroidUtil.isValidDate (dateFormat, value, 19);
  }

  /**
   * リクエストIDに対応する通貨コードを見つける
   * @param timePeriod リクエストID
   * @return 一致した通貨コード（見つからない場合は最後に調べた通貨コード）
   */
  private String findCurrencyCode (final String timePeriod) {
    // Starts empty, so with no records the result is "".
    String result = "";
    String stringCustody;
    int page;

    iteratorCurrency:
      for (HashMap<String, String> current : AppState.getHelper().getRecords()) {
        // result is assigned before the "jpn" skip. When nothing matches, the method therefore
        // returns the CURRENCY_CD of the last record visited, which can be "jpn" itself.
        result = current.get ("CURRENCY_CD");
        if (result.equalsIgnoreCase ("jpn")) { continue; }
        for (Integer pageCode : ServerUrls.PAGE_CODES) {
          page = pageCode;
          // Rebuilds the request id for each non-"jpn" currency and each page code, always with a
          // first argument of 0. The first id equal to timePeriod ends both loops through the
          // label.
          stringCustody = AppState.getLifecycleManager().buildRequestId (0, result, page);
          if (timePeriod.equals (stringCustody)) {
            break iteratorCurrency;
          }
        }
      }

    return result;
  }

  /**
   * 期間タイプを見つける
   * @param timePeriod リクエストID
   * @return 期間タイプ（見つからない場合は空文字）
   */
  private String findTimePeriodType (final String timePeriod) {
    String result = "";
    String code, stringCustody;
    int page;

    iteratorCurrency:
      for (HashMap<String, String> current : AppState.getHelper().getRecords()) {
        code = current.get ("CURRENCY_CD");
        if (code.equalsIgnoreCase ("jpn")) { continue; }
        for (Integer pageCode : ServerUrls.PAGE_CODES) {
          page = pageCode;
          stringCustody = AppState.getLifecycleManager().buildRequestId (0, code, page);
          if (timePeriod.equals (stringCustody)) {
            // page is the code value taken from PAGE_CODES, not its position. Codes 0 to 5 map to
            // the six labels; any other matching code leaves the result empty but still ends the
            // search.
            switch (page) {
              case 0: result = "timeperiod_5";  break;
              case 1: result = "timeperiod_30"; break;
              case 2: result = "timeperiod_60"; break;
              case 3: result = "timeperiod_d";  break;
              case 4: result = "timeperiod_w";  break;
              case 5: result = "timeperiod_m";  break;

              default:
                break;
            }
            break iteratorCurrency;
          }
        }
      }

    return result;
  }

  /**
   * @see jp.co.norrevia.jibunmain.response.RequestTask#check()
   * {@inheritDoc}
   */
  @Override
  public boolean check () {
    // Runs the parent check first; a failure there skips all row checks.
    if (! super.check()) { return false; }
    DebugLog.logEnter();

    final List<List> data = this.getRows();

    boolean result = false;
    // With one row or none the method returns false at once, since the first row counts as a
    // header.
    if (data.size() > 1) {

      for (int iRow = 0; iRow < data.size(); iRow++) {
        // 各行のデータ数を調べていく
        if (data.get (iRow).size() < 15) {
          result = false;
          break;
        }
        // Checks each later row column by column, and the first invalid column ends the scan with
        // false. For example, an empty column 1 or 4 fails, while empty columns 2, 3 and 5 to 14
        // pass.
        if (iRow != 0) {
          result = this.isDateTime ((String) data.get (iRow).get (0));
          if (! result) { break; }

          result = this.isFixedDigits6ALT ((String) data.get (iRow).get (1));
          if (! result) { break; }

          result = this.isOptionalDigits6 ((String) data.get (iRow).get (2));
          if (! result ) { break; }

          result = this.isOptionalDigits6ALT ((String) data.get (iRow).get (3));
          if (! result ) { break; }

          result = this.isFixedDigits6 ((String) data.get (iRow).get (4));
          if (! result) { break; }

          result = this.isDigitField9Third ((String) data.get (iRow).get (5));
          if (! result ) { break; }

          result = this.isDigitField9Fourth ((String) data.get (iRow).get (6));
          if (! result ) { break; }

          result = this.isDigitField9Fifth ((String) data.get (iRow).get (7));
          if (! result) { break; }

          result = this.isDigitField9 ((String) data.get (iRow).get (8));
          if (! result) { break; }

          result = this.isDigitField9ALT ((String) data.get (iRow).get (9));
          if (! result) { break; }

          result = this.isDigitField9Second ((String) data.get (iRow).get (10));
          if (! result) { break; }

          result = this.isDigitField9Seventh ((String) data.get (iRow).get (11));
          if (! result) { break; }

          result = this.isDigitField9Sixth ((String) data.get (iRow).get (12));
          if (! result) { break; }

          result = this.isOptionalDigits10 ((String) data.get (iRow).get (13));
          if (! result) { break; }

          result = this.isOptionalDigits10ALT ((String) data.get (iRow).get (14));
          if (! result) { break; }
        }
      }
    }
    // With two or more rows, the result is that of the last check run, so it is true only when
    // every data row passed.
    return result;
  }

  /**
   * @see jp.co.norrevia.jibunmain.response.RequestTask#onSuccess()
   * {@inheritDoc}
   */
  @Override
  public void onSuccess () {

    // Runs the parent's success handling before the chart data is rebuilt.
    super.onSuccess();
    DebugLog.logEnter();

    final String requestId = this.getRequestId();
    // Both lookups walk the same records with the same request ids. A request id that matches
    // nothing gives the last visited currency and an empty period label.
    final String currencyName = this.findCurrencyCode (requestId);
    final String timePeriodType = this.findTimePeriodType (requestId);
    List item;

    final List<List> rows = this.getRows();
    int foundIndex = -1;

    ItemList preferenceHolder = AppState.getPreferenceHolder();
    ArrayList<ChartData> itemListItems;
    // Replaces a missing holder or item list with new empty ones, so the merge below always has a
    // list to work on.
    if (preferenceHolder == null) {
      preferenceHolder = new ItemList();
      itemListItems = new ArrayList<ChartData>();
    } else {
      itemListItems = preferenceHolder.getItems();
      if (itemListItems == null) {
        itemListItems = new ArrayList<ChartData>();
      }
    }

    final ChartData custody = new ChartData();
    custody.setTitle (currencyName);
    custody.setSubtitle (timePeriodType);

    for (int iRow = 0; iRow < rows.size(); iRow++) {
      item = rows.get (iRow);
      // Row 0 is the header and is not copied into the chart data.
      if (iRow == 0) {
        continue;
      }

      custody.addDate        ((String) item.get(0));
      custody.addLabel       ((String) item.get(1));
      custody.addTag         ((String) item.get(2));
      custody.addCode        ((String) item.get(3));
      custody.addNote        ((String) item.get(4));
      custody.addUnit        ((String) item.get(5));
      custody.addSource      ((String) item.get(6));
      custody.addRemark      ((String) item.get(7));
      custody.addAverage     ((String) item.get(8));
      custody.addDeviation   ((String) item.get(9));
      custody.addCategory    ((String) item.get(10));
      custody.addComment     ((String) item.get(11));
      custody.addFootnote    ((String) item.get(12));
      custody.addValue       ((String) item.get(13));
      custody.addReference   ((String) item.get(14));
    }

    // Both computations run once, after all data rows have been added to custody.
    custody.computeBands();
    custody.computeDifferences();

    if (! itemListItems.isEmpty()) {
      for (int i = 0; i < itemListItems.size(); i++) {
        // 同じ通貨・期間タイプのデータを探す
        final String name = itemListItems.get (i).getTitle();
        final String type = itemListItems.get (i).getSubtitle();
        // Entries match only on both title and subtitle. For example, an entry for the same
        // currency with a different period label does not match, so the new data is appended as a
        // separate entry.
        if ((name.equals (currencyName)) && (type.equals (timePeriodType))) {
          foundIndex = i;
          break;
        }
      }
    }

    // A match replaces the old ChartData at its index, keeping the list order; otherwise the new
    // entry goes to the end.
    if (foundIndex > -1) {
      itemListItems.set (foundIndex, custody);
    } else {
      itemListItems.add (custody);
    }
    preferenceHolder.setItems (itemListItems);

    // Writes the holder back even when it already existed, so a newly created holder is stored as
    // well.
    AppState.setPreferenceHolder (preferenceHolder);

    return;
  }
}
