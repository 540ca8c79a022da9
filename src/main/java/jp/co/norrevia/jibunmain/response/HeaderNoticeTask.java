/*
 * Parses a header-notice XML response into a HeaderNotice and a flat map from tag name to text,
 * checks that map, and publishes the notice to AppState. checkUrl does the parsing: it stores each
 * start tag's text in getParams() and copies the Text and URL values into the notice. validate
 * reads only that map. process hands over the notice field, which stays null until checkUrl has
 * run.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.HeaderNotice;
import jp.co.norrevia.jibunmain.session.AppState;

public class HeaderNoticeTask extends ApiRequest {

  /**
   * @param parent アクティビティ
   * @param url 取得URL
   */
  public HeaderNoticeTask (final Activity parent, final String url) {
    super (parent, url);
    DebugLog.logEnter ();

    this.notice = null;
    return;
  }

  /**
   * Null from construction until checkUrl replaces it with a new HeaderNotice. checkUrl does this
   * before parsing, so a failed parse still leaves a partly filled object here.
   */
  private HeaderNotice notice;

  /**
   * 期待するキーの一覧
   */
  private static final ArrayList<String> headerKeys = new ArrayList<String> () {
    {
      add ("Response");
      add ("HeaderNotice");
      add ("Text");
      add ("URL");
    }
  };

  /**
   * ヘッダーのチェック
   */
  @Override
  public boolean validate () {
    DebugLog.logEnter();

    // 期待するキーに一つでも欠損がある場合は、不正とする
    final ArrayList<String> expectedKeys = HeaderNoticeTask.headerKeys;
    final HashMap<String, String> params = this.getParams();
    String current;
    String value;
    boolean result = false;
    // Checks the four keys in order and stops at the first failure, so result is that of the last
    // key checked. Response and HeaderNotice need only be present; the Text value goes to
    // isValidByteLength with bounds 1 and 54, and the URL value with bounds 1 and 256.
    for (int i = 0; i < 4; i++) {
      current = expectedKeys.get (i);
      value = params.get (current);
      switch (i) {
        case 0: result = params.containsKey (current); break;
        case 1: result = params.containsKey (current); break;
        case 2: result = isValidByteLength(value, 1, 54); break;
        case 3: result = isValidByteLength(value, 1, 256); break;
        default:
          result = false;
          break;
      }
      if (! result) { break; }
    }

    return result;
  }

  /**
   * レスポンスのXMLを解析する
   * @see jp.co.norrevia.jibunmain.response.ApiRequest#checkUrl(java.lang.String)
   * {@inheritDoc}
   */
  @Override
  public boolean checkUrl (final String input) {
    DebugLog.logEnter();
    boolean result = false;

    // ストリームを、生成しパースする
    final ByteArrayInputStream is = new ByteArrayInputStream(input.getBytes());
    final XmlPullParser parser = Xml.newPullParser();
    int eventType;
    this.notice = new HeaderNotice();
    // stringValue starts null, so the Response tag, read before any text, is stored in the map
    // with a null value. containsKey in validate still counts it as present.
    String stringValue = null, tagname = null;

    try {

      parser.setInput (
          is, "UTF-8");

      eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT){
        switch (eventType){
          case XmlPullParser.START_TAG:
            tagname = parser.getName();

            // Response、HeaderNotice以外の場合はテキストを取り出す
            if ((! "Response".equals (tagname))
                && (! "HeaderNotice".equals (tagname))
              ) {
              stringValue = parser.nextText();
            }

            if (tagname.equals ("Text")) {
              notice.setKey (stringValue);
            } else if (tagname.equals ("URL")) {
              notice.setValue (stringValue);
            }

            this.getParams().put (tagname, stringValue);
            // Resets the value so the next wrapper tag does not inherit this tag's text.
            stringValue = "";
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

  /**
   * @see jp.co.norrevia.jibunmain.response.ApiRequest#process()
   * {@inheritDoc}
   */
  @Override
  public void process () {
    DebugLog.logEnter();
    AppState.setHeaderNotice (this.notice);
  }
}
