/*
 * Parses a timeline XML response into a list of DateInfo entries, checks them, and stores them in
 * AppState wrapped in a CardInfo. isInputValid builds one DateInfo per timeline_list element and
 * also records each start tag's text in getParams(). isValid checks that map for the Response key
 * and then runs checkTimelines over the parsed list, and onSuccess publishes the list. The
 * timelines field carries the parsed entries from isInputValid to the two later methods.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.CardInfo;
import jp.co.norrevia.jibunmain.model.DateInfo;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;

/**
 * タイムライン取得APIのレスポンスを解析！
 */
@SuppressWarnings("serial") public class TimelineTask extends BaseRequest {

  /**
   * @param parent アクティビティ
   * @param url 取得URL
   */
  public TimelineTask (final Activity parent, final String url) {
    super (parent, url);
    DebugLog.logEnter ();

    this.timelines = new ArrayList<DateInfo>(0);
    return;
  }

  /**
   * 許容される通知種別！
   */
  private static String [] allowedNoticeTypes = new String [] {
    "1",
    "2",
    "3"
  };

  /**
   * 期待するキーの一覧
   */
  private static final ArrayList<String> responseKeys = new ArrayList<String> () {
    {
      add ("Response");
      add ("timeline_list");
      add ("base_dt");
      add ("id");
      add ("notify_type");
      add ("ntc_txt");
      add ("icon_url");
      add ("dtl_type");
      add ("dtl_txt");
      add ("dtl_page_url");
    }
  };

  /**
   * 一時的に保持するタイムラインデータ
   */
  private ArrayList<DateInfo> timelines;

  /**
   * タイムラインが空（日時なし、各項目が空）かチェックする
   * @param timeline 対象とするタイムライン（先頭）
   * @return 空であるかどうか
   */
  private boolean isValidTimeline (final DateInfo timeline) {
    boolean result = true;

    // Returns true only when the entry is entirely empty: no calendar, and a zero-byte code,
    // title, note, place, source, category and remark. A filled entry gives false.
    if (timeline.getCalendar() != null) { result = false; }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getCode(), 0, 0);
    }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getTitle(), 0, 0);
    }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getNote(), 0, 0);
    }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getPlace(), 0, 0);
    }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getSource(), 0, 0);
    }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getCategory(), 0, 0);
    }

    if (result) {
      result = AndroidUtil.isByteLengthInRange (timeline.getRemark(), 0, 0);
    }

    return result;
  }

  /**
   * 解析し蓄積したタイムラインのデータが、妥当かチェックする
   * @return 妥当ならTRUE、さもなくばFALSE
   */
  private boolean checkTimelines () {
    DebugLog.logEnter();

    boolean result = true;
    DateInfo current;

    // An empty list skips the loop and passes with true.
    for (int i = 0; i < this.timelines.size(); i++) {
      current = this.timelines.get (i);

      if (current == null) {
        DebugLog.logEnter();
        result = false;
        break;
      }

      // When the first entry is entirely empty, the loop stops with true and no later entry is
      // checked. A non-empty first entry falls through to the normal checks.
      if (i == 0) {
        // 先頭が空のタイムラインならば、それ以上チェックしない
        result = isValidTimeline (current);
        if (result) { break; }
      }

      // From here each entry must have a calendar and every field must fit its range. For example,
      // a 62-byte id or a notify_type of "4" fails, and the first failing entry ends the loop with
      // false.
      if (current.getCalendar() == null) {
        DebugLog.logEnter();
        result = false;
        break;
      }

      result = AndroidUtil.isByteLengthInRange (current.getCode(), 0, 61);
      if (! result) {
        DebugLog.logEnter();
        break;
      }

      // 通知種別を調べる
      result = AndroidUtil.containsString (current.getTitle(), allowedNoticeTypes);
      if (! result) {
        DebugLog.logEnter();
        break;
      }

      // 通知文の長さチェック
      result = AndroidUtil.isByteLengthInRange (current.getNote(), 0, 360);
      if (! result) {
        DebugLog.logEnter();
        break;
      }

      // アイコンURL
      result = AndroidUtil.isByteLengthInRange (current.getPlace(), 0, 2083);
      if (! result) {
        DebugLog.logEnter();
        break;
      }

      // 詳細タイプ
      result = AndroidUtil.isByteLengthInRange (current.getSource(), 0, 1);
      if (! result) {
        DebugLog.logEnter();
        break;
      }

      // 詳細テキスト
      result = AndroidUtil.isByteLengthInRange (current.getCategory(), 0, 720);
      if (! result) {
        DebugLog.logEnter();
        break;
      }

      // 詳細ページURL
      result = AndroidUtil.isByteLengthInRange (current.getRemark(), 0, 2083);
      if (! result) {
        DebugLog.logEnter();
        break;
      }
    }

    return result;
  }

  /**
   * @see jp.co.norrevia.jibunmain.response.BaseRequest#isValid()
   * {@inheritDoc}
   */
  @Override
  public boolean isValid () {
    DebugLog.logEnter();

    // 期待するキーに一つでも欠損がある場合は、不正とする
    final ArrayList<String> expectedKeys = TimelineTask.responseKeys;
    final HashMap<String, String> params = this.getParams();
    boolean result = false;
    String current;
    // For indexes 1 to 9 the switch does nothing, so result keeps the value from index 0 and only
    // the Response key is required.
    for (int i = 0; i < 10; i++) {
      current = expectedKeys.get (i);
      switch (i) {
        case 0:
          result = params.containsKey (current);
          break;

        case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
        default:
          break;
      }
      if (! result) { break; }
    }

    // 期待するキーのチェックを抜けた場合は、もう一度、値チェックを実施する
    if (result) {
      result = this.checkTimelines();
    }

    return result;
  }

  /**
   * @see jp.co.norrevia.jibunmain.response.BaseRequest#isInputValid(java.lang.String)
   * {@inheritDoc}
   */
  @Override
  public boolean isInputValid (String input) {
    DebugLog.logEnter();
    boolean result = false;

    // ストリームを、生成しパースする
    final ByteArrayInputStream is = new ByteArrayInputStream(input.getBytes());
    final XmlPullParser parser = Xml.newPullParser();
    // The pattern is 14 characters long, the same length that is passed to parseDate for base_dt.
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    DateInfo current = null;
    int eventType;
    String stringValue = "", tagname = "";

    try {
      parser.setInput (
          is, "UTF-8");

      eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT){
        switch (eventType){
          case XmlPullParser.START_TAG:
            tagname = parser.getName();

            // Response、timeline_list以外の場合はテキストを取り出す
            if ((! "Response".equals (tagname))
                && (! "timeline_list".equals (tagname))
              ) {
              stringValue = parser.nextText();
            }

            // Each timeline_list start opens a new entry. Child tags outside one find current null
            // and reach only the params map.
            if (tagname.equals ("timeline_list")) {
              current = new DateInfo();
            } else if (tagname.equals ("base_dt")) {
              if (current != null) {
                final Date targetDate = this.parseDate (dateFormat, stringValue, 14);
                // When parseDate returns null, the entry's date is left unset.
                if (targetDate != null) {
                  current.setDate (targetDate);
                }
              }
            } else if (tagname.equals ("id")) {
              if (current != null) { current.setCode (stringValue); }
            } else if (tagname.equals ("notify_type")) {
              if (current != null) { current.setTitle (stringValue); }
            } else if (tagname.equals ("ntc_txt")) {
              if (current != null) { current.setNote (stringValue); }
            } else if (tagname.equals ("icon_url")) {
              if (current != null) { current.setPlace (stringValue); }
            } else if (tagname.equals ("dtl_type")) {
              if (current != null) { current.setSource (stringValue); }
            } else if (tagname.equals ("dtl_txt")) {
              if (current != null) { current.setCategory (stringValue); }
            } else if (tagname.equals ("dtl_page_url")) {
              if (current != null) { current.setRemark (stringValue); }
            }

            // Each tag overwrites its key in the params map, so with several timelines the map
            // keeps only the last one's values; isValid reads only the Response key.
            this.getParams().put (tagname, stringValue);
            stringValue = "";
            break;

          case XmlPullParser.END_TAG:
            tagname = parser.getName();
            // Closing the element hands the entry to the list and clears current, so stray tags
            // before the next timeline_list are not written into it.
            if (tagname.equals ("timeline_list")) {
              if (current != null) {
                this.timelines.add (current);
              }
              current = null;
            }
            break;

          default:
            break;
        }
        eventType = parser.next();
      }

      // ここまでたどり着いたら正常
      result = true;
    }
    catch (XmlPullParserException e){
      DebugLog.logInfo ("XML PARSE ERR : " + tagname);
    }
    catch (IOException e){
      DebugLog.logInfo ("XML PARSE ERR : " + tagname);
    }
    catch (Exception e){
      result = false;
      DebugLog.logInfo ("XML PARSE ERR : " + tagname);
    }

    return result;
  }

  @Override
  public void onSuccess () {
    DebugLog.logEnter();
    // 解析したタイムラインを保存する
    final CardInfo item = new CardInfo();
    // Passes the list that isInputValid filled.
    item.setTimelines (this.timelines);

    AppState.setConfig (item);
  }
}
