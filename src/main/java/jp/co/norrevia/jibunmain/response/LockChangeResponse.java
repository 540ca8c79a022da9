/*
 * Parses an XML reply into the base class's parameter map and validates it. It then records a
 * before and an after status in the store returned by AppState.getDbHandler(). parseXml fills the
 * map and saves each StatusDetails value as the before or after value, depending on whether
 * BeforeTxn or AfterTxn opened last. hasRequiredFields checks the names in list order and stops at
 * the first check that fails. applyFields then applies the code and message and, in full char
 * mode, writes the statuses. The static Mode and checkType are shared by every instance, so
 * setResponseType and setBeforeCheckMode must be called before validation.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.StateStore;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ResponseBaseの継承クラス
 */
public class LockChangeResponse extends ResponseBase {
    /**
     * 入出金モード
     */
    private static int Mode;

    /**
     * 入出金チェックモード1
     */
    private static final int MODE_DEPOSIT = 1;

    /**
     * 入出金チェックモード2
     */
    private static final int MODE_WITHDRAWAL = 2;

    /**
     * 入出金チェックモード3
     */
    private static final int MODE_NEWLINE = 3;

    /**
     * 入出金チェックモード4
     */
    private static final int MODE_CANCEL = 4;

    /**
     * 対象項目数
     */
    private static final int LIST_NUM_ALL = 9;

    /**
     * 対象項目数
     */
    private static final int LIST_NUM_SHORT = 4;

    /**
     * レスポンスマッピングリスト
     */
    private static final ArrayList<String> names
        = new ArrayList<String>() {
        {
            // Order matters: hasRequiredFields and applyFields switch on each name's index, and
            // only the first four are used when the char mode is not 0.
            add("Response");
            add("ResponseCode");
            add("ExtendedResponseCode");
            add("ExtendedResponseMessage");
            add("Type");
            add("Detail");
            add("BeforeTxn");
            add("StatusDetails");
            add("AfterTxn");
        }
    };

    /**
     * Type項目の期待値("0"または"1")
     */
    private static int checkType = 0;

   /**
     * 履歴ステータス保持用
     */
    private String statusDetailsBefore = null;
    /**
     * 履歴ステータス保持用
     */
    private String statusDetailsAfter = null;

    /**
     * コンストラクタ.
     *
     * @param context Activity object
     * @param name    name passed to the base class
     * @param mode    mode passed to the base class
     */
    public LockChangeResponse(Activity context, String name, int mode) {
        super(context, name, mode);
        DebugLog.logEnter();
        // parseXml sets these only when it meets a StatusDetails tag, so a value still null later
        // means that section had none.
        statusDetailsBefore = null;
        statusDetailsAfter = null;
    }

    /**
     * 要求マッピング
     *
     * @param request
     */
    public static void setResponseType(int request) {
        DebugLog.logEnter();
        // Static, so the value applies to every instance. checkType compares the Detail field
        // against it as text, and checkStatusDetails uses 1 to 4 to pick matchesMode1 to
        // matchesMode4. Any other value, including the default 0, fails both checks.
        Mode = request;
    }

    /**
     * checkTypeのセッター
     *
     * @param disp
     */
    public static void setBeforeCheckMode(int disp) {
        DebugLog.logEnter();
        // Compared as text with the Type field. Only 0 or 1 can ever match, since checkCheckType
        // accepts no other strings.
        checkType = disp;
    }

    /**
     * チェックモード3合致判定
     *
     * @return 合致コードの場合、true
     */
    private boolean matchesMode3() {
        DebugLog.logEnter();
        boolean ret = false;
        // Parsing cannot fail here because checkStatusDetails calls this only after both values
        // are "0", "1" or "2". Before 0 or 1 needs after 1, and before 2 needs after 2. For
        // example, before "" becomes 2, so it passes only if after is also "" (2).
        int afterInt = Integer.parseInt(statusDetailsAfter);
        int beforeInt = Integer.parseInt(statusDetailsBefore);
        switch (beforeInt) {
            case 0:
            case 1:
                if (afterInt == 1) {
                    ret = true;
                }
                break;
            case 2:
                // 入出金前が2の場合、入出金後も2であること
                if (afterInt == 2) {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;

    }

    /**
     * チェックモード1合致判定
     *
     * @return 合致コードの場合、true
     */
    private boolean matchesMode1() {
        DebugLog.logEnter();
        boolean ret = false;
        int afterInt = Integer.parseInt(statusDetailsAfter);
        int beforeInt = Integer.parseInt(statusDetailsBefore);
        // Only before 2 with after 1 passes. Before 0 or 1 always fails in this mode.
        switch (beforeInt) {
            case 0:
            case 1:
                break;
            case 2:
                // 入出金後チェック項目が1であること
                if (afterInt == 1) {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;

    }

    /**
     * チェックモード2合致判定
     *
     * @return 合致コードの場合、true
     */
    private boolean matchesMode2() {
        DebugLog.logEnter();
        boolean ret = false;
        // Before 0 or 1 passes only with after 2, meaning an empty after value. Before 2 never
        // passes.
        switch (Integer.parseInt(statusDetailsBefore)) {
            case 0:
                //入出金後チェック項目が2であること
                if (Integer.parseInt(statusDetailsAfter) == 2) {
                    ret = true;
                }
                break;
            // 入出金前チェック項目の値が1の場合
            case 1:
                //入出金後チェック項目が2であること
                if (Integer.parseInt(statusDetailsAfter) == 2) {
                    ret = true;
                }
                break;
            // 入出金前チェック項目の値が2の場合は不一致
            case 2:
                break;
            default:
                break;
        }
        return ret;

    }

    /**
     * 入出前後チェック項目妥当性チェック
     *
     * @return チェック結果(入力チェックエラー：false、入力チェックエラーなし：true)
     */
    private boolean checkStatusDetails() {
        DebugLog.logEnter();
        boolean ret = false;

        // A null here means parseXml found no StatusDetails under BeforeTxn or AfterTxn, so
        // validation fails.
        if (statusDetailsBefore == null || statusDetailsAfter == null) {
            return ret;
        }
        // 入出金前存在チェック、入力チェック
        if ("".equals(statusDetailsBefore)) {
            // 空の場合→２に変換
            this.statusDetailsBefore = Character.toString('2');
        } else if (!Character.toString('1').equals(
            statusDetailsBefore)
            && !Character.toString('0')
            .equals(statusDetailsBefore)) {
            // Only "", "0" and "1" are accepted. A literal "2" in the reply is rejected; the value
            // 2 arises only from an empty string.
            return ret;
        }

        // 入出金後存在チェック、入力チェック
        if ("".equals(statusDetailsAfter)) {
            // 空の場合→２に変換
            this.statusDetailsAfter = Character.toString('2');
        } else if (!Character.toString('1').equals(
            statusDetailsAfter)
            && !Character.toString('0')
            .equals(statusDetailsAfter)) {
            return ret;
        }
        // The empty values were rewritten into the fields themselves, so applyToTransaction later
        // also reads 2 for them. For example, before "0" with after "" in Mode 3 gives 0 and 2,
        // which matchesMode3 rejects.
        switch (Mode) {
            case MODE_DEPOSIT:
                ret = matchesMode1();
                break;
            case MODE_WITHDRAWAL:
                ret = matchesMode2();
                break;
            case MODE_NEWLINE:
                ret = matchesMode3();
                break;
            case MODE_CANCEL:
                ret = matchesMode4();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 受取型チェック
     *
     * @param string 受取型項目
     * @return "1"～"4"のいずれかで入出金モードと一致する場合、true
     */
    private boolean checkType(String string) {
        DebugLog.logEnter();
        Boolean ret = false;
        if (string != null) {
            if (string.equals(Character.toString('1'))
                || string.equals(Character.toString('2'))
                || string.equals(Character.toString('3'))
                || string.equals(Character.toString('4'))) {
                // Detail must be one of "1" to "4" and equal Mode as text. With Mode 2, only "2"
                // passes.
                if (String.valueOf(Mode).equals(string)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * チェックモード4合致判定
     *
     * @return 合致コードの場合、true
     */
    private boolean matchesMode4() {
        DebugLog.logEnter();
        boolean ret = false;
        int before = Integer.parseInt(statusDetailsBefore);
        int after = Integer.parseInt(statusDetailsAfter);

        // Before 0 or 1 needs after 0, and before 2 needs after 2. For example, before "1" with
        // after "0" passes.
        switch (before) {
            case 0:
                if (after == 0) {
                    ret = true;
                }
                break;
            case 1:
                if (after == 0) {
                    ret = true;
                }
                break;
            case 2:
                if (after == 2) {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Type項目のチェック
     *
     * @param string Type項目
     * @return "0"または"1"でcheckTypeと一致する場合、true
     */
    private boolean checkCheckType(String string) {
        DebugLog.logEnter();
        Boolean ret = false;
        if (string != null) {
            if (string.equals(Character.toString('0'))
                || string.equals(Character.toString('1'))) {
                // For example, with checkType 1, Type "1" passes but Type "0" fails.
                if (String.valueOf(checkType).equals(string)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * トランザクションへの反映
     */
    private void applyToTransaction() {
        DebugLog.logEnter();
        // Defaults to 2 when a status is empty. After checkStatusDetails has run, the fields
        // already hold "2" in that case.
        byte cm = 2;
        byte cc = 2;
        if (!"".equals(statusDetailsBefore)) {
            cm = Byte.parseByte(statusDetailsBefore);
        }
        if (!"".equals(statusDetailsAfter)) {
            cc = Byte.parseByte(statusDetailsAfter);
        }
        String sType = getParams().get("Type");
        StateStore sqlite = AppState.getDbHandler();
        // Type "1" stores the after value with setMode and the before value with setLegacyMode.
        // Any other Type stores the before value as the legacy status and the after value as the
        // status.
        if (sType.equals(Character.toString('1'))) {
            sqlite.setMode(cc);
            sqlite.setLegacyMode(cm);
        } else {
            sqlite.setLegacyStatus(cm);
            sqlite.setStatus(cc);
        }
    }

    /**
     * 全設定パラメータのチェックが行うメソッド.
     *
     * @return true:パラメータ存在 false:返却エラーあり
     */
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();

        ArrayList<String> list = LockChangeResponse.names;
        HashMap<String, String> map = getParams();
        // As in the other parsers, this re-applies the char mode; the static Mode that checkType
        // and checkStatusDetails compare against stays as the request set it.
        setCharMode(getCharMode());
        int listMax;
        boolean flg = false;

        // Char mode 0 checks all nine names; any other value checks only Response through
        // ExtendedResponseMessage.
        if (getCharMode() == 0) {
            listMax = LIST_NUM_ALL;
        } else {
            listMax = LIST_NUM_SHORT;
        }
        // listMax is at least four, so the loop always runs. flg holds the result of the last
        // check run, and the first false ends the loop.
        for (int insertIdx = 0; insertIdx < listMax; insertIdx++) {
            String checkList = "";
            checkList = list.get(insertIdx);
            String type = map.get(checkList);
            switch (insertIdx) {
                case 0:
                    // Only presence is checked. parseXml stores the container tag with whatever
                    // value was last read, null at the start.
                    flg = map.containsKey(checkList); // T_RES
                    break;
                case 1:
                    // ResponseCode is accepted without any check.
                    flg = true; // COD
                    break;
                case 2:
                    flg = isValidCode(type); //EXC
                    break;
                case 3:
                    flg = isValidText(type); //MSG
                    break;
                case 4:
                    flg = checkCheckType(type); // TYP
                    break;
                case 5:
                    flg = checkType(type); // DET
                    break;
                case 6:
                    flg = map.containsKey(checkList); // BEF
                    break;
                case 7:
                    // Works on the fields saved by parseXml, not on the map. It also rewrites
                    // empty values to "2", which later affects applyToTransaction.
                    flg = checkStatusDetails(); // STA
                    break;
                case 8:
                    flg = map.containsKey(checkList); // AFT
                    break;
                default:
                    flg = false;
                    break;
            }
            if (!flg) {
                break;
            }
        }
        return flg;
    }

    /**
     * パラメータを反映するメソッド.
     */
    @Override
    public void applyFields() {
        DebugLog.logEnter();
        int listMax;
        if (getCharMode() == 0) {
            listMax = LIST_NUM_ALL;
        } else {
            listMax = LIST_NUM_SHORT;
        }
        // Only indices 1 to 3 and 7 have an effect. In short char mode the loop stops at index 3,
        // so no statuses reach the store.
        for (int insertIdx = 0; insertIdx < listMax; insertIdx++) {
            String checkList = names.get(insertIdx);
            String type = getParams().get(checkList);
            switch (insertIdx) {
                case 0:
                    break;
                case 1:
                    applyByteValue(type);
                    break;
                case 2:
                    applyDetails(type); //EXC（EXC+MSG）
                    break;
                case 3:
                    applyMessage(type); //EXC（EXC+MSG）
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    applyToTransaction(); //トランザクションへの反映
                    break;
                case 8:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 独自のXML解析結果を保持します.
     *
     * @param xmlBuf parsedする対象のxml
     * @return 処理結果（例外時はfalse）
     */
    @Override
    public boolean parseXml(String xmlBuf) {
        DebugLog.logEnter();
        // getBytes uses the platform default charset, while setInput below declares UTF-8 for
        // decoding.
        ByteArrayInputStream is = new ByteArrayInputStream(xmlBuf.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        String tag = null;
        // Starts as BeforeTxn, so a StatusDetails that appears before either section tag counts as
        // the before value.
        String currentTag = "BeforeTxn"; // 読込タグ保持
        String value = null; // 読込値

        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // Container tags have no text of their own. For them, value keeps the last
                    // element's text instead of calling nextText, which would also move the parser
                    // to the end tag.
                    if (!tag.equals("Response") && !tag.equals("BeforeTxn")
                        && !tag.equals("AfterTxn")) {
                        value = parser.nextText();
                    }
                    if (tag.equals("BeforeTxn")) {
                        currentTag = "BeforeTxn";
                    } else if (tag.equals("AfterTxn")) {
                        currentTag = "AfterTxn";
                    } else {
                        if (tag.equals("StatusDetails")) {
                            if (currentTag.equals("BeforeTxn")) {
                                statusDetailsBefore = value;
                            } else {
                                statusDetailsAfter = value;
                            }
                        }
                    }
                    // Every start tag is stored, including Response, BeforeTxn and AfterTxn. A
                    // repeated tag, such as StatusDetails in both sections, keeps only its last
                    // value in the map.
                    getParams().put(tag, value);
                }
                eventType = parser.next();
            }
            return true;
        } catch (XmlPullParserException e) {
            // Any failure returns false. The map and status fields may already hold values from
            // tags read before the error.
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
        }
        return false;
    }
}
