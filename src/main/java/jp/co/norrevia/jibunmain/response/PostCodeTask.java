/*
 * Turns a postal-code XML response into a map and accepts it only when it carries both resultCode
 * and postCode, with resultCode equal to "0". It then writes the postCode into the Person held as
 * view state B in AppState. parse, validate and handle each take the map produced by the step
 * before.
 */
package jp.co.norrevia.jibunmain.response;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

public class PostCodeTask extends ResponseProcessor {

  /**
   * @see jp.co.norrevia.jibunmain.response.ResponseProcessor#parse(java.lang.String)
   * {@inheritDoc}
   */
  @Override protected HashMap<String, String> parse (final String input) {
    // Keeps only resultCode and postCode start tags. A repeated tag overwrites the earlier text,
    // so its last occurrence wins.
    final HashMap<String, String> result = new HashMap<String, String> (0);
    final ByteArrayInputStream inputStream = new ByteArrayInputStream (input.getBytes());
    final XmlPullParser pullParser = Xml.newPullParser();

    try {
      String response = "";

      pullParser.setInput (inputStream, "UTF-8");
      int eventType = pullParser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_TAG:
            response = pullParser.getName();
            if ((response.equals ("resultCode")) || (response.equals ("postCode"))) {
              result.put (response, pullParser.nextText());
            }
            break;

          default:
            // nothing to do
            break;
        }
        eventType = pullParser.next();
      }

    } catch (final Exception exception) {
      // 解析に失敗した場合は null を返す
      return null;
    }
    return result;
  }

  /**
   * @see jp.co.norrevia.jibunmain.response.ResponseProcessor#validate(java.util.HashMap)
   * {@inheritDoc}
   */
  @Override protected boolean validate (final HashMap<String, String> response) {
    if (! (response.containsKey ("resultCode"))) { return false; }
    if (! (response.containsKey ("postCode"))) { return false; }
    final String status = response.get ("resultCode");
    // This is an exact string match, so "00" or " 0" fail.
    if (! (status.equals ("0"))) { return false; }
    return true;
  }

  /**
   * @see jp.co.norrevia.jibunmain.response.ResponseProcessor#handle(java.util.HashMap)
   * {@inheritDoc}
   */
  @Override protected boolean handle (final HashMap<String, String> response) {
    final Person personView = AppState.getViewStateB();
    // With no Person in view state there is nothing to update, so the response is reported as not
    // handled.
    if (personView == null) {
      return false;
    }
    final String postCode = response.get ("postCode");
    // The Person fetched from AppState gets the postCode as its remark and is then set back.
    personView.setRemark (postCode);
    AppState.setViewStateB (personView);
    return true;
  }
}
