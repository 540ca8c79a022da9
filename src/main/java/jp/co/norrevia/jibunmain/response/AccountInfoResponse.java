/*
 * Turns a flat "name=value&name=value" reply into the inherited extras map, checks it, and
 * publishes the result as an ApplicantInfo in AppState. validateField splits the reply and fills
 * extras, and doValidate then reads those same entries. doValidate rejects the reply only for
 * structural or status problems; personal fields with a bad format are blanked instead. onFinish
 * copies every entry, blanked or not, into the model. The name list drives both the count check
 * and the presence check, so adding or removing a field means editing it and the onFinish mapping
 * together.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ApplicantInfo;
import jp.co.norrevia.jibunmain.session.AppState;

public class AccountInfoResponse extends CommTaskBase {

    /**
     * Holds exactly 24 names: validateField requires this many pairs and doValidate requires each
     * name to be present. fldBaitaiShikibetsu, system_auID and res_param4 get only the presence
     * check.
     */
    private final List<String> paramNames = new ArrayList<String>(Arrays
            .asList(new String[] { "returncode", "errorcode", "RequestID",
                    "res_param1", "name_kanji_sei", "name_kanji_mei",
                    "name_kana_sei", "name_kana_mei", "seibetsu_cd",
                    "seinengappi_year", "seinengappi_month", "seinengappi_day",
                    "zip_code", "Address_kanji_tou", "Address_kanji_si",
                    "Address_kanji_ban", "telephone_mobile", "telephone_home",
                    "mail_mobile", "mail_pc", "fldBaitaiShikibetsu",
                    "system_auID", "res_param3", "res_param4" }));

    public AccountInfoResponse(Activity activity, String value) {
        super(activity, value);
        DebugLog.logEnter();
    }

    @Override
    protected boolean doValidate() {
        Iterator<String> iter = paramNames.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!extras.containsKey(key)) {
                return false;
            }
        }

        // matches is a whole-string regex test, so only the exact text "0" passes; "00" or " 0"
        // reject the reply.
        if (!extras.get("returncode").matches("0")) {
            return false;
        }

        if (!extras.get("errorcode").matches("00000")) {
            return false;
        }

        // From here on a format failure never rejects the reply: personal fields are blanked one
        // by one, and the three request identifiers are tracked in flags and blanked together
        // further down.
        boolean isResParam1Regular = true;
        boolean isRequestIDRegular = extras.get("RequestID").matches(
                "[\\da-zA-Z]{32}");
        if (!extras.get("res_param1").matches("[0-9]{14}\\.[0-9]{3}"))
            isResParam1Regular = false;
        // The class excludes every character from 0x01 to 0x7E and from 0xA1 to 0xDF, so any ASCII
        // letter, digit or space fails; for example "Yamada" is replaced by "". The length must be
        // 1 to 20.
        if (!extras.get("name_kanji_sei").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,20}"))
            extras.put("name_kanji_sei", "");
        if (!extras.get("name_kanji_mei").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,20}"))
            extras.put("name_kanji_mei", "");
        if (!extras.get("name_kana_sei").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,20}"))
            extras.put("name_kana_sei", "");
        if (!extras.get("name_kana_mei").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,20}"))
            extras.put("name_kana_mei", "");
        if (!extras.get("seibetsu_cd").matches("[1,2]"))
            extras.put("seibetsu_cd", "");
        if (!extras.get("seinengappi_year").matches("\\d{4}"))
            extras.put("seinengappi_year", "");
        if (!extras.get("seinengappi_month").matches("\\d{2}"))
            extras.put("seinengappi_month", "");
        if (!extras.get("seinengappi_day").matches("\\d{2}"))
            extras.put("seinengappi_day", "");
        if (!extras.get("zip_code").matches("\\d{7}"))
            extras.put("zip_code", "");
        if (!extras.get("Address_kanji_tou").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,35}"))
            extras.put("Address_kanji_tou", "");
        if (!extras.get("Address_kanji_si").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,35}"))
            extras.put("Address_kanji_si", "");
        if (!extras.get("Address_kanji_ban").matches(
                "[^\\x01-\\x7E\\xA1-\\xDF]{1,35}"))
            extras.put("Address_kanji_ban", "");
        if (!extras.get("telephone_mobile").matches("\\d{11}"))
            extras.put("telephone_mobile", "");
        // The home number may be 10 or 11 digits, while the mobile number above must be exactly
        // 11.
        if (!extras.get("telephone_home").matches("\\d{10}|\\d{11}"))
            extras.put("telephone_home", "");
        // [!-~] spans printable ASCII without the space, so an address containing a space or any
        // non-ASCII character is blanked; the limit is 256 characters.
        if (!extras.get("mail_mobile").matches("[!-~]{1,256}"))
            extras.put("mail_mobile", "");
        if (!extras.get("mail_pc").matches("[!-~]{1,256}"))
            extras.put("mail_pc", "");
        boolean isRes_param3Regular = extras.get("res_param3").matches(
                "[\\da-zA-Z]{64}");
        // If any one of RequestID (32 alphanumerics), res_param1 (14 digits, a dot, 3 digits) or
        // res_param3 (64 alphanumerics) is malformed, all three are cleared; e.g. res_param1
        // "12345678901234.12" has only two digits after the dot, so RequestID and res_param3 are
        // emptied too.
        if (!isRequestIDRegular || !isResParam1Regular || !isRes_param3Regular) {
            extras.put("RequestID", "");
            extras.put("res_param1", "");
            extras.put("res_param3", "");

        }

        // Reaching this point always accepts the reply, even if every optional field was blanked.
        return true;
    }

    @Override
    protected boolean validateField(String value) {
        // The -1 limit keeps trailing empty pieces, so "a=1&" yields two pieces and fails the
        // count instead of losing the empty one.
        String[] pairs = value.split("&", -1);
        if (pairs.length != paramNames.size()) {
            return false;
        } else {
            for (String pair : pairs) {
                // A pair must contain exactly one '=': "k=" gives an empty value and is accepted,
                // while "k=a=b" splits into three pieces and rejects the reply.
                String[] nameAndValue = pair.split("=", -1);
                if (nameAndValue.length != 2) {
                    return false;
                }
                // put overwrites, so a repeated name keeps its last value; pairs before a
                // malformed one are already in extras when false is returned.
                extras.put(nameAndValue[0], nameAndValue[1]);
            }
        }
        return true;
    }

    @Override
    protected void onFinish() {
        // The setter names do not match the fields they receive; the mapping here is the only
        // record of which field goes where.
        ApplicantInfo applicant = new ApplicantInfo();
        applicant.setLegacyType(extras.get("returncode"));
        applicant.setLegacyAmount(extras.get("errorcode"));
        applicant.setTitle(extras.get("RequestID"));
        applicant.setSubtitle(extras.get("res_param1"));
        applicant.setNote(extras.get("name_kanji_sei"));
        applicant.setCode(extras.get("name_kanji_mei"));
        applicant.setLabel(extras.get("name_kana_sei"));
        applicant.setDescription(extras.get("name_kana_mei"));
        applicant.setMemo(extras.get("seibetsu_cd"));
        applicant.setType(extras.get("seinengappi_year"));
        applicant.setGroup(extras.get("seinengappi_month"));
        applicant.setCategory(extras.get("seinengappi_day"));
        applicant.setOwner(extras.get("zip_code"));
        applicant.setHolder(extras.get("Address_kanji_tou"));
        applicant.setPeriod(extras.get("Address_kanji_si"));
        applicant.setDate(extras.get("Address_kanji_ban"));
        applicant.setKind(extras.get("telephone_mobile"));
        applicant.setStatus(extras.get("telephone_home"));
        applicant.setAmount(extras.get("mail_mobile"));
        applicant.setUnit(extras.get("mail_pc"));
        applicant.setLegacyUnit(extras.get("fldBaitaiShikibetsu"));
        applicant.setLegacyOwner(extras.get("system_auID"));
        applicant.setRemark(extras.get("res_param3"));
        applicant.setLegacyGroup(extras.get("res_param4"));
        // Fields blanked by doValidate arrive here as empty strings, not null.
        AppState.setApplicantInfo(applicant);
    }
}
