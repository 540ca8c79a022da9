/*
 * Runs the applicant personal-data form for the variant numbers 1910 and 1917 that the code
 * branches on, with setUpForm choosing the variant, layout and record. Taps on the birthday, sex,
 * job and residence-date cells open dialogs that write formatted text back into the layout's
 * fields. Leaving a seven-digit postal code starts request 1869, and its result fills a shared
 * address picker. On Next the inputs are normalized, checked by validateRequired and then
 * validateDetails, and copied into a FormRecord (plus a FieldValues for residence cards). They
 * then go to request 1870 for confirmation or, in test mode, straight into AppState. Replies
 * arrive in onActivityResult, which moves on to the next screen and resets the static address
 * flags.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import validation.text.core.CharacterValidator;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.StringUtils;
import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FieldValues;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.model.PushKeyParts;
import jp.co.norrevia.jibunmain.response.InputValidator;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.SpinnerDatePickerDialog;

public class ApplicantInputActivity extends ApplicationFlowActivity {
    /**
     * Row chosen in the address picker's list. It is static, so every instance of this screen
     * shares it. showAddressPicker sets it to 0 before each dialog and again after applying a
     * choice, so a pick never carries over to the next lookup.
     */
    private static int addressPickIndex = 0;

    // 住所再入力警告フラグ
    public static Boolean reeditConfirmed = false;

    /**
     * Residence-card answers plus the indefinite-period flag that onClickCheckBox sets. setUpForm
     * creates it empty, and saveResidenceCardInput fills it only when the card type is a residence
     * card.
     */
    protected FieldValues residenceCardInfo;
    /**
     * Record the form is written into. setUpForm stores the caller's record, but saveInputToItem
     * replaces it with a new FormRecord for variant 1910, or with AppState.getRequest() otherwise.
     */
    protected FormRecord itemInfo;

    /**
     * Variant set by setUpForm. 1910 and 1917 decide analytics logging, record creation and the
     * Ao1400 flags, and whether onClickNext does anything at all.
     */
    protected int appVariant;
    /**
     * Read from the launching intent in setUpForm. goToNextScreen forwards it unchanged after
     * request 1870 succeeds.
     */
    private boolean skippedLiveness;
    /**
     * Set only when an address is applied from the picker. While it is true and reeditConfirmed is
     * false, an otherwise passing validateRequired shows the re-edit warning once and blocks the
     * step.
     */
    public Boolean addressSelected = false;
    /**
     * Messages of the current validation pass. validateRequired and validateDetails each start a
     * new list. checkDates appends to the list validateDetails left behind, which is empty
     * whenever checkDates runs from onClickNext.
     */
    private List<String> errorMessages;

    /**
     * Postal-code lookup results that loadAddressCandidates takes from AppState. Their keys label
     * the picker rows, and parts 1 to 3 fill prefecture, city and block.
     */
    private List<PushKeyParts> addressCandidates;

    /**
     * Selected rows of the sex and job pickers. onClickSexCell recomputes the sex row every time.
     * The job row changes only when the current job text is found in the list, so otherwise the
     * last choice stays highlighted.
     */
    private int genderPickIndex = 0;
    private int jobPickIndex = 0;
    /**
     * One static list feeds whichever picker opens next, so each entry point (onClickSexCell,
     * onClickJobCell, loadAddressCandidates) must assign it before calling its show method. The
     * show methods do nothing when it is null or empty.
     */
    private static String[] pickerItems = null;

    static {
        new String();
    }

    private List<CheckBox> purposeCheckBoxes = null;

    /**
     * Rebuilds purposeCheckBoxes from the six purpose boxes on every call and returns true if at
     * least one is checked. The loop visits all six without stopping early.
     */
    private boolean isAnyPurposeChecked() {
        purposeCheckBoxes = new ArrayList<>();

        CheckBox cd;
        CheckBox cd1;
        CheckBox cd2;
        CheckBox cd3;
        CheckBox cd4;
        CheckBox cd5;

        cd = (CheckBox)findViewById(R.id.CheckBoxPurpose1);
        cd1 = (CheckBox)findViewById(R.id.CheckBoxPurpose2);
        cd2 = (CheckBox)findViewById(R.id.CheckBoxPurpose3);
        cd3 = (CheckBox)findViewById(R.id.CheckBoxPurpose4);
        cd4 = (CheckBox)findViewById(R.id.CheckBoxPurpose5);
        cd5 = (CheckBox)findViewById(R.id.CheckBoxPurpose6);

        purposeCheckBoxes.add(cd);
        purposeCheckBoxes.add(cd1);
        purposeCheckBoxes.add(cd2);
        purposeCheckBoxes.add(cd3);
        purposeCheckBoxes.add(cd4);
        purposeCheckBoxes.add(cd5);
        boolean isAnyChecked = false;

        for (CheckBox cb : purposeCheckBoxes) {
            if (cb.isChecked()) {
                isAnyChecked = true;
            }
        }

        return isAnyChecked;
    }

    /**
     * Copies every on-screen answer into itemInfo. Only onClickNext calls it, and only after
     * validateRequired and validateDetails both returned false; that ordering keeps the fixed
     * substring positions below in range.
     */
    private void saveInputToItem() {
        // Variant 1910 starts from a fresh FormRecord. Any other variant edits the record held in
        // AppState, so values not set below stay as stored there.
        boolean isNeedUpdate = appVariant == 1910;
        itemInfo = isNeedUpdate ? new FormRecord() : AppState.getRequest();

        EditText et = (EditText) findViewById(R.id.EditTextName1);
        itemInfo.setText01(et.getText().toString());

        EditText et1 = (EditText) findViewById(R.id.EditTextName2);
        itemInfo.setText02(et1.getText().toString());

        EditText et2 = (EditText) findViewById(R.id.EditTextName3);
        itemInfo.setText03(et2.getText().toString());

        EditText et3 = (EditText) findViewById(R.id.EditTextName4);
        itemInfo.setText04(et3.getText().toString());

        // Text05 keeps the displayed sex label. Text06 gets the male code only when the label
        // equals the male gender string, and the female code for any other text. This relies on
        // validateRequired having already rejected the placeholder.
        TextView eTV = (TextView) findViewById(R.id.EditTextSex);
        itemInfo.setText05(eTV.getText().toString());
        if (eTV.getText().toString().equals(getString(R.string.AO_INPUT_GENDER_MALE))) {
            itemInfo.setText06(getString(R.string.AO_INPUT_SEX_MALE));
        } else {
            itemInfo.setText06(getString(R.string.AO_INPUT_SEX_FEMALE));
        }

        TextView txtBirthDay = (TextView) findViewById(R.id.EditTextBirthday);
        String strfullDate = txtBirthDay.getText().toString();
        // The date picker writes the birthday as yyyy/MM/dd, so year, month and day sit at
        // characters 0–4, 5–7 and 8–10. An empty field leaves Text07 to Text09 untouched.
        if (strfullDate.length() > 0) {
            String birthYear = strfullDate.substring(0, 4);
            String birthMonth = strfullDate.substring(5, 7);
            String birthDay = strfullDate.substring(8, 10);

            itemInfo.setText07(birthYear);
            itemInfo.setText08(birthMonth);
            itemInfo.setText09(birthDay);
        }

        // 郵便番号
        EditText et6 = (EditText) findViewById(R.id.EditTextPostalCode);
        // validateRequired guarantees exactly seven characters, so the code is split into the
        // first three and the last four: 1234567 becomes 123 and 4567.
        itemInfo.setText10(et6.getText().toString().substring(0, 3));
        itemInfo.setText11(et6.getText().toString().substring(3, 7));

        // 都道府県
        EditText et7 = (EditText) findViewById(R.id.EditTextPrefectures);
        itemInfo.setText12(et7.getText().toString());

        // 市区町村
        EditText et8 = (EditText) findViewById(R.id.EditTextCity);
        itemInfo.setText13(et8.getText().toString());

        // 番地（ビル名を含む）
        EditText et9 = (EditText) findViewById(R.id.EditTextBlock);
        itemInfo.setText14(et9.getText().toString());

        // 固定電話番号
        EditText et10 = (EditText) findViewById(R.id.EditTextPhoneHome);
        itemInfo.setText15(et10.getText().toString());

        // 携帯電話番号
        EditText et11 = (EditText) findViewById(R.id.EditTextMobile);
        itemInfo.setText16(et11.getText().toString());

        // メール（携帯電話／スマートフォン）
        EditText et12 = (EditText) findViewById(R.id.EditTextEmail);
        itemInfo.setText17(et12.getText().toString());

        // メール（携帯電話／スマートフォン）再入力
        EditText et13 = (EditText) findViewById(R.id.EditTextReEmail);
        itemInfo.setText18(et13.getText().toString());

        // メール（パソコン）
        EditText et14 = (EditText) findViewById(R.id.EditTextEmailPc);
        itemInfo.setText19(et14.getText().toString());

        // メール（パソコン）再入力
        EditText et15 = (EditText) findViewById(R.id.EditTextReEmailPc);
        itemInfo.setText20(et15.getText().toString());

        // Text21, Text22 and Text24 get fixed values on every save. Text23 is Y when the country
        // box is checked and empty otherwise. goToConfirm sends all four under the agreement and
        // flag keys.
        itemInfo.setText21("true");
        itemInfo.setText22("true");

        CheckBox countryCheckBox = (CheckBox) findViewById(R.id.CheckBoxCountry);
        if (countryCheckBox.isChecked()) {
            itemInfo.setText23("Y");
        } else {
            itemInfo.setText23("");
        }

        itemInfo.setText24("Y");

        TextView textviewJob = (TextView) findViewById(R.id.TextJob);
        itemInfo.setText25(textviewJob.getText().toString());

        // Each checked purpose adds its label text with a trailing newline, in box order 1 to 6.
        // With boxes 2 and 5 checked the list holds two entries, purpose 2 then purpose 5.
        List<String> textBPurpose = new ArrayList<>();
        CheckBox cb1 = (CheckBox) findViewById(R.id.CheckBoxPurpose1);
        CheckBox cb2 = (CheckBox) findViewById(R.id.CheckBoxPurpose2);
        CheckBox cb3 = (CheckBox) findViewById(R.id.CheckBoxPurpose3);
        CheckBox cb4 = (CheckBox) findViewById(R.id.CheckBoxPurpose4);
        CheckBox cb5 = (CheckBox) findViewById(R.id.CheckBoxPurpose5);
        CheckBox cb6 = (CheckBox) findViewById(R.id.CheckBoxPurpose6);

        if (cb1.isChecked()) {
            textBPurpose.add(getString(R.string.AO_INPUT_PURPOSE_1_TEXT) + "\n");
        }
        if (cb2.isChecked()) {
            textBPurpose.add(getString(R.string.AO_INPUT_PURPOSE_2_TEXT) + "\n");
        }
        if (cb3.isChecked()) {
            textBPurpose.add(getString(R.string.AO_INPUT_PURPOSE_3_TEXT) + "\n");
        }
        if (cb4.isChecked()) {
            textBPurpose.add(getString(R.string.AO_INPUT_PURPOSE_4_TEXT) + "\n");
        }
        if (cb5.isChecked()) {
            textBPurpose.add(getString(R.string.AO_INPUT_PURPOSE_5_TEXT) + "\n");
        }
        if (cb6.isChecked()) {
            textBPurpose.add(getString(R.string.AO_INPUT_PURPOSE_6_TEXT) + "\n");
        }

        itemInfo.setEntries(textBPurpose);

        // Tags the record with this screen's id. Both this call and acceptTextB run after all text
        // fields and entries are set.
        itemInfo.setSessionValue(getScreenId());
        itemInfo.acceptTextB(null);
    }

    /**
     * Copies the five residence-card fields into residenceCardInfo as raw text. onClickNext calls
     * it only for residence cards, after validation, and checkDates later reparses the two date
     * texts from the screen.
     */
    private void saveResidenceCardInput() {
        EditText et1 = (EditText) findViewById(R.id.EditTextResidenceNumber);
        residenceCardInfo.setTag(et1.getText().toString());

        EditText et2 = (EditText) findViewById(R.id.EditTextNationalityArea);
        residenceCardInfo.setLabel(et2.getText().toString());

        EditText et3 = (EditText) findViewById(R.id.EditTextResistStatus);
        residenceCardInfo.setCode(et3.getText().toString());

        TextView tv1 = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        residenceCardInfo.setNote(tv1.getText().toString());

        TextView tv3 = (TextView) findViewById(R.id.EditTextPermitDate);
        residenceCardInfo.setMemo(tv3.getText().toString());
    }

    /*
        住所再入力警告
     */
    private void showReeditAddressMessage() {
        // 住所
        showErrorMessage(R.string.AO_INPUT_CONFIRM_MSG_ADDRESS_REEDIT);
        // Setting the static flag right after the warning means the next Next tap passes this
        // check. Picking another address clears the flag, and the warning comes back.
        reeditConfirmed = true;
    }

    /**
     * Shows the address candidates as a single-choice dialog that starts at row 0. The negative
     * button, labelled select, applies the choice; the positive button, labelled cancel, only
     * closes the dialog.
     */
    private void showAddressPicker() {
        if (pickerItems != null && pickerItems.length > 0) {
            addressPickIndex = 0;
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setSingleChoiceItems(
                            pickerItems,
                            0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichIndex) {
                                    addressPickIndex = whichIndex;
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.AO_INPUT_PICKER_SELECT),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);

                                    // 都道府県
                                    EditText et7 = (EditText) findViewById(R.id.EditTextPrefectures);
                                    // Each field gets its candidate part and black text, and if it
                                    // held focus, focus moves to the postal code field. The
                                    // candidate index is read here, before addressPickIndex is
                                    // reset below.
                                    et7.setText(addressCandidates.get(addressPickIndex).getPart1());
                                    et7.setTextColor(color);
                                    if (et7.hasFocus()) {
                                        EditText et2 = (EditText) findViewById(R.id.EditTextPostalCode);
                                        et2.requestFocus();
                                    }

                                    // 市区町村
                                    EditText et8 = (EditText) findViewById(R.id.EditTextCity);
                                    et8.setText(addressCandidates.get(addressPickIndex).getPart2());
                                    et8.setTextColor(color);
                                    if (et8.hasFocus()) {
                                        EditText et2 = (EditText) findViewById(R.id.EditTextPostalCode);
                                        et2.requestFocus();
                                    }

                                    // 番地（ビル名含む）
                                    EditText et9 = (EditText) findViewById(R.id.EditTextBlock);
                                    et9.setText(addressCandidates.get(addressPickIndex).getPart3());
                                    et9.setTextColor(color);

                                    // Reset component
                                    addressPickIndex = 0;

                                    // フラグ変更
                                    addressSelected = true;
                                    // Marks the address as picked and clears the confirmation, so
                                    // the next otherwise passing validateRequired shows the
                                    // re-edit warning once.
                                    reeditConfirmed = false;

                                    if (et9.hasFocus()) {
                                        EditText et2 = (EditText) findViewById(R.id.EditTextPostalCode);
                                        et2.requestFocus();
                                    }
                                }
                            }
                    )
                    .setPositiveButton(
                            getString(R.string.DIALOG_CANCEL),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Same dialog layout as the address picker, but it opens at jobPickIndex, so reopening
     * highlights the job already shown in the field.
     */
    private void showJobPicker() {
        if (pickerItems != null && pickerItems.length > 0) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setSingleChoiceItems(
                            pickerItems,
                            jobPickIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichIndex) {
                                    jobPickIndex = whichIndex;
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.AO_INPUT_PICKER_SELECT),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // In variant 1910 the chosen row also logs an analytics item
                                    // id, taken from eight ids at the same index: jobPickIndex 0
                                    // logs ITEM_ID_07 and 3 logs ITEM_ID_10.
                                    if (appVariant == 1910) {
                                        String[] values = {
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_07),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_08),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_09),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_10),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_11),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_12),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_13),
                                                getString(R.string.FIREBASE_AO0900_ITEM_ID_14),
                                        };

                                        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), values[jobPickIndex]);
                                    }
                                    TextView tV = (TextView)findViewById(R.id.TextJob);
                                    // The label is read from pickerItems when the choice is
                                    // applied, so this relies on pickerItems still holding the job
                                    // list that onClickJobCell set.
                                    tV.setText(pickerItems[jobPickIndex]);
                                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                                    tV.setTextColor(color);
                                }
                            }
                    )
                    .setPositiveButton(
                            getString(R.string.DIALOG_CANCEL),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Sex dialog that opens at genderPickIndex. Applying writes the chosen label into the sex
     * field, which saveInputToItem later maps to a code.
     */
    private void showSexPicker() {
        if (pickerItems != null && pickerItems.length > 0) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setSingleChoiceItems(
                            pickerItems,
                            genderPickIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichIndex) {
                                    genderPickIndex = whichIndex;
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.AO_INPUT_PICKER_SELECT),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TextView tV = (TextView)findViewById(R.id.EditTextSex);
                                    tV.setText(pickerItems[genderPickIndex]);
                                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                                    tV.setTextColor(color);
                                }
                            }
                    )
                    .setPositiveButton(
                            getString(R.string.DIALOG_CANCEL),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Copies Text01 to Text24 of itemInfo into one bundle under fixed keys and starts request
     * 1870, whose reply onActivityResult handles. The purpose entries are not part of this bundle.
     */
    private void goToConfirm() {
        Bundle bundle = new Bundle();

        bundle.putString("KEY_FLD_KANJI_FIRST_NAME", itemInfo.getText01());
        bundle.putString("KEY_FLD_KANJI_LAST_NAME", itemInfo.getText02());
        bundle.putString("KEY_FLD_KANA_FIRST_NAME", itemInfo.getText03());
        bundle.putString("KEY_FLD_KANA_LAST_NAME", itemInfo.getText04());
        bundle.putString("KEY_FLD_GENDER", itemInfo.getText05());
        bundle.putString("KEY_FLD_SEX", itemInfo.getText06());
        bundle.putString("KEY_FLD_YEAR", itemInfo.getText07());
        bundle.putString("KEY_FLD_MONTH", itemInfo.getText08());
        bundle.putString("KEY_FLD_DATE", itemInfo.getText09());
        bundle.putString("KEY_FLD_POST1", itemInfo.getText10());
        bundle.putString("KEY_FLD_POST2", itemInfo.getText11());
        bundle.putString("KEY_FLD_PERFECTURE", itemInfo.getText12());
        bundle.putString("KEY_FLD_CITY", itemInfo.getText13());
        bundle.putString("KEY_FLD_BLOCK", itemInfo.getText14());
        bundle.putString("KEY_FLD_HOME_PH", itemInfo.getText15());
        bundle.putString("KEY_FLD_MOBILE_PH", itemInfo.getText16());
        bundle.putString("KEY_FLD_MOBILE_EMAIL1", itemInfo.getText17());
        bundle.putString("KEY_FLD_MOBILE_EMAIL2", itemInfo.getText18());
        bundle.putString("KEY_FLD_PC_EMAIL1", itemInfo.getText19());
        bundle.putString("KEY_FLD_PC_EMAIL2", itemInfo.getText20());
        bundle.putString("KEY_FLD_SEL_TERMS_CONDITIONS_AGREE", itemInfo.getText21());
        bundle.putString("KEY_FLD_SEL_GANGSTER_ELIM_AGREE", itemInfo.getText22());
        bundle.putString("KEY_FLD_RESIDING_JAPAN_FLG", itemInfo.getText23());
        bundle.putString("KEY_FLD_SPECIFIC_TRANSACTION_FLG", itemInfo.getText24());

        startCommActivity(1870, bundle);
    }

    /**
     * Puts a newline only between items, so [a, b] gives a, a newline, then b. A null or empty
     * list gives null, which showErrors treats as nothing to show.
     */
    private String joinLines(List<String> lines) {
        String result = null;
        if (lines != null && !lines.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Iterator<String> it = lines.iterator(); it.hasNext(); ) {
                builder.append(it.next());
                if (it.hasNext()) {
                    builder.append("\n");
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Requires the whole string to match, not just part of it. Null or empty input returns false
     * without compiling the pattern, so an empty card number fails the 12-character check.
     */
    public static boolean matchesPattern(String pattern, String str) {
        if (str != null && !str.isEmpty()) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(str);
            return m.matches();
        }
        return false;
    }

    /**
     * Shows all messages in one dialog whose single OK button only closes it. With no messages, no
     * dialog appears.
     */
    private void showErrors(List<String> errorMessages) {
        final String message = joinLines(errorMessages);
        if (message == null || message.isEmpty()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE)
                .setMessage(message)
                .setPositiveButton(
                        R.string.OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .show();
    }

    /**
     * Same dialog as showErrors, but for one message given as a string resource id.
     */
    private void showErrorMessage(int message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE)
                .setMessage(message)
                .setPositiveButton(
                        R.string.OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .show();
    }

    /**
     * Opens a spinner date dialog for one of three cells, chosen by the cell title resource. The
     * initial date is that cell's default, unless the cell already holds a yyyy/MM/dd value.
     */
    private void showDatePicker(int cellTitle) {
        int nYear = 0;
        int nMonth = 0;
        int nDay = 0;

        Calendar update = Calendar.getInstance();
        TextView txtBirthday = null;

        if (cellTitle == R.string.AO_INPUT_BIRTHDAY_CELL_TITLE) {
            Calendar pastCal = getDefaultPickerDate();
            nYear = pastCal.get(Calendar.YEAR);
            nMonth = pastCal.get(Calendar.MONTH);
            nDay = pastCal.get(Calendar.DAY_OF_MONTH);
            txtBirthday = (TextView) findViewById(R.id.EditTextBirthday);
        } else if (cellTitle == R.string.AO_INPUT_PERMIT_DATE_CELL_TITLE) {
            Calendar futureCal = getDefaultPickerDate();
            nYear = futureCal.get(Calendar.YEAR);
            nMonth = futureCal.get(Calendar.MONTH);
            nDay = futureCal.get(Calendar.DAY_OF_MONTH);
            txtBirthday = (TextView) findViewById(R.id.EditTextPermitDate);
        } else if (cellTitle == R.string.AO_INPUT_RESIDENCE_EXPIRATION_DATE_CELL_TITLE) {
            // An empty residence expiration cell starts the picker at today.
            update.setTime(new Date());
            nYear = update.get(Calendar.YEAR);
            nMonth = update.get(Calendar.MONTH);
            nDay = update.get(Calendar.DAY_OF_MONTH);
            txtBirthday = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        }

        // Only the three titles above set txtBirthday, so callers pass one of them.
        String strfullDate = txtBirthday.getText().toString();
        if (strfullDate.length() > 0) {
            String birthYear  = strfullDate.substring(0, 4);
            String birthMonth = strfullDate.substring(5, 7);
            String birthDay   = strfullDate.substring(8, 10);

            nYear = Integer.parseInt(birthYear);
            // Calendar and DatePicker months count from 0, so the stored MM is lowered by one: a
            // stored 04 opens the picker on month index 3.
            nMonth = Integer.parseInt(birthMonth) - 1;
            nDay = Integer.parseInt(birthDay);
        }

        String btnText = getString(R.string.AO_INPUT_PICKER_SELECT);

        // The date-set listener is empty. The chosen date is taken only when the select button set
        // below is pressed.
        DatePickerDialog dpminDateDialog = new SpinnerDatePickerDialog(this
                , new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                }
            }
                , nYear, nMonth, nDay);

        // The positive slot carries the cancel label and does nothing; the select label sits on
        // the negative slot.
        dpminDateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE
                , getString(R.string.AO_INPUT_PICKER_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final int finalcellTitle = cellTitle;
        final DatePickerDialog finalDpminDateDialog = dpminDateDialog;

        // Reads the picker directly and writes yyyy/MM/dd into the cell for the same title. That
        // is the format showDatePicker, saveInputToItem and checkDates parse; month index 3
        // becomes 04.
        dpminDateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, btnText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus first lets a value still being typed into a spinner field
                        // be taken before the year, month and day are read.
                        finalDpminDateDialog.getDatePicker().clearFocus();

                        String paddedYear = String.format("%02d", finalDpminDateDialog.getDatePicker().getYear());
                        String paddedMonth = String.format("%02d", finalDpminDateDialog.getDatePicker().getMonth() + 1);
                        String paddedDay = String.format("%02d", finalDpminDateDialog.getDatePicker().getDayOfMonth());
                        TextView txtLabel;

                        if (finalcellTitle == R.string.AO_INPUT_BIRTHDAY_CELL_TITLE) {
                            txtLabel = (TextView) findViewById(R.id.EditTextBirthday);
                        } else if (finalcellTitle == R.string.AO_INPUT_PERMIT_DATE_CELL_TITLE) {
                            txtLabel = (TextView) findViewById(R.id.EditTextPermitDate);
                        } else if (finalcellTitle == R.string.AO_INPUT_RESIDENCE_EXPIRATION_DATE_CELL_TITLE) {
                            txtLabel = (TextView) findViewById(R.id.EditTextResistExpirationDate);
                        } else {
                            txtLabel = null;
                        }
                        txtLabel.setText(paddedYear + "/" + paddedMonth + "/" + paddedDay);
                        txtLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    }
                });

        dpminDateDialog.show();
    }

    // Validate all input fields for required
    private boolean validateRequired(){
        // Returns true when Next must stop: on any failed check, or when the address re-edit
        // warning is shown instead. Every failure is collected into errorMessages and shown in one
        // dialog.
        boolean jobNotSelected = false;
        boolean purposeNotSelected = false;
        boolean inputError = false;

        // Requirement for test
        if(getAdditionalData().isTest) {
            // Test mode writes fixed values into the sex, country, mobile and email fields before
            // they are checked. Those checks then pass, and saveInputToItem later saves the same
            // values.
            TextView txtGender = (TextView) findViewById(R.id.EditTextSex);
            txtGender.setText("男性");

            CheckBox checkBoxCountry = (CheckBox)findViewById(R.id.CheckBoxCountry);
            checkBoxCountry.setChecked(true);

            EditText et1 = (EditText) findViewById(R.id.EditTextMobile);
            et1.setText("09012345678");

            EditText et2 = (EditText) findViewById(R.id.EditTextEmail);
            et2.setText("test-user@mail.example");

            EditText ETEmailAgain = (EditText) findViewById(R.id.EditTextReEmail);
            ETEmailAgain.setText("test-user@mail.example");

        } else {
            TextView txtJob = (TextView) findViewById(R.id.TextJob);
            // The job counts as missing while its cell still shows the placeholder text.
            // purposeNotSelected is true when none of the six purpose boxes is checked.
            jobNotSelected = txtJob.getText().equals(getString(R.string.AO_INPUT_SELECTOR_CELL_PLACEHOLDER));
            purposeNotSelected = !isAnyPurposeChecked();
        }

        errorMessages = new ArrayList<>();

        // 必須入力項目チェック
        // [姓・漢字]
        EditText et = (EditText) findViewById(R.id.EditTextName1);
        if(et.getText().toString().equals("")){
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_LAST_NAME_EMPTY));
            inputError = true;
        }

        // [名・漢字]
        EditText et1 = (EditText) findViewById(R.id.EditTextName2);
        if(et1.getText().toString().equals("")){
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_FIRST_NAME_EMPTY));
            inputError = true;
        }

        // [姓・カタカナ]
        EditText et2 = (EditText) findViewById(R.id.EditTextName3);
        if(et2.getText().toString().equals("")){
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_LAST_NAME_KANA_EMPTY));
            inputError = true;
        }

        // [名・カタカナ]
        EditText et3 = (EditText) findViewById(R.id.EditTextName4);
        if(et3.getText().toString().equals("")){
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_FIRST_NAME_KANA_EMPTY));
            inputError = true;
        }

        // [性別]
        TextView txtGender = (TextView) findViewById(R.id.EditTextSex);
        if(txtGender.getText().toString().equals(getString(R.string.AO_INPUT_SELECTOR_CELL_PLACEHOLDER))) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_SEX_NOT_SELECTED));
            inputError = true;
        }

        // [現在の職業]
        if (!getAdditionalData().isTest && jobNotSelected && !purposeNotSelected) {
            // A missing job alone gives the job message. When the purpose is missing too, the
            // combined message further down is used instead.
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_JOB_NOT_SELECTED));
            inputError = true;
        }

        // [特定取引情報 国籍・地域]
        if (getAdditionalData().cardType == CardType.RESIDENCE_CARD) {
            // The card number must be exactly 12 ASCII letters or digits. normalizeInputs has
            // already passed it through StringUtils.toHalfWidth.
            String pattern = "^[A-Za-z0-9]{12}$";

            // [在留カード番号]
            EditText txtRCNumber = (EditText) findViewById(R.id.EditTextResidenceNumber);
            if (!matchesPattern(pattern, txtRCNumber.getText().toString())) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_RESIDENCE_NUMBER_EMPTY));
                inputError = true;
            }

            // [国籍・地域]
            EditText txtNationality = (EditText) findViewById(R.id.EditTextNationalityArea);
            if (txtNationality.getText().toString().equals("")){
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_NATIONALITY_AREA_EMPTY));
                inputError = true;
            }

            // [在留資格]
            EditText txtResidency = (EditText) findViewById(R.id.EditTextResistStatus);
            if (txtResidency.getText().toString().equals("")){
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_RESIDENCE_STATUS_EMPTY));
                inputError = true;
            }
        }

        // [住所]
        EditText et6 = (EditText)findViewById(R.id.EditTextPostalCode);
        // Only the length is checked here. Seven characters is also the length that starts the
        // lookup, and the length saveInputToItem splits as 3 plus 4.
        if (et6.getText().toString().length() != 7) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_POSTAL_CODE_INVALID));
            inputError = true;
        }

        EditText et7 = (EditText)findViewById(R.id.EditTextPrefectures);
        if(et7.getText().toString().equals("")) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PREFECTURE_EMPTY));
            inputError = true;
        }

        EditText et8 = (EditText)findViewById(R.id.EditTextCity);
        if(et8.getText().toString().equals("")) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_CITY_EMPTY));
            inputError = true;
        }

        EditText et9 = (EditText)findViewById(R.id.EditTextBlock);
        if(et9.getText().toString().equals(""))	{
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_BLOCK_EMPTY));
            inputError = true;
        }

        //[携帯電話番号]
        EditText etMobile = (EditText) findViewById(R.id.EditTextMobile);
        // The first three characters must be 070, 080 or 090, and only then is the length checked
        // for 11, so each number gets at most one of the two messages. 09012345678 passes, 0901234
        // gets the length message, and 0612345678 or any text shorter than three characters gets
        // the prefix message.
        if (etMobile.getText().toString().length() < 3 ||
                (!etMobile.getText().toString().substring(0,3).equals("070") &&
                        !etMobile.getText().toString().substring(0,3).equals("080") &&
                        !etMobile.getText().toString().substring(0,3).equals("090"))) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PHONE_MOBILE_PREFIX_INVALID));
            inputError = true;
        } else {
            if (etMobile.getText().toString().length() != 11) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PHONE_MOBILE_INVALID));
                inputError = true;
            }
        }

        // メール（携帯電話／スマートフォン）
        EditText etEmail = (EditText) findViewById(R.id.EditTextEmail);
        // A non-empty mobile email lets validateDetails take its last character without a range
        // error. This holds because validateDetails only runs after this method returns false.
        if(etEmail.getText().toString().equals("")) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_MOBILE_EMPTY));
            inputError = true;
        }

        // [口座開設目的]
        if(!getAdditionalData().isTest) {
            // Purpose messages by case: a missing purpose with a job chosen gives the purpose
            // message, and both missing gives the combined message. A missing job with a purpose
            // chosen was handled above.
            if (!jobNotSelected && purposeNotSelected) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PURPOSE_NOT_SELECTED));
                inputError = true;
            }
            if (jobNotSelected && purposeNotSelected) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_JOB_PURPOSE_NOT_SELECTED));
                inputError = true;
            }
        }

        // The re-edit warning is considered only when every other check passed, and it returns
        // true without adding to errorMessages.
        if (inputError) {
            showErrors(errorMessages);
        } else {
            // Confirm modification of address
            if (addressSelected && !reeditConfirmed) {
                showReeditAddressMessage();
                return true;
            }
        }

        return inputError;
    }

    /**
     * Sets up the form of one variant (1910 new application, 1917 correction) with the record it
     * edits.
     */
    protected void setUpForm(String screenId, int variant, FormRecord record) {
        setScreenId(screenId);
        setContentView(R.layout.ao0900);

        appVariant = variant;
        itemInfo = record;
        residenceCardInfo = new FieldValues();
        // A missing extra defaults to false.
        skippedLiveness = getIntent().getBooleanExtra(getString(R.string.SKIPPED_LIVENESS), false);

        // Leaving the postal code field looks its addresses up (IF 1869); the result offers them
        // in the address picker, which moves the focus back to this field.
        findViewById(R.id.EditTextPostalCode).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String zipCode = ((EditText) view).getText().toString();
                // The lookup starts only on losing focus with exactly seven characters, so shorter
                // or longer codes never call request 1869.
                if (!hasFocus && zipCode.length() == 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_FLD_ZIP_CODE", zipCode);
                    startCommActivity(1869, bundle);
                }
            }
        });
    }

    /**
     * Finishes this screen without saving anything from the fields.
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        finish();
    }

    /**
     * Hands over to the inherited cancel dialog; nothing on this screen is saved first.
     */
    public void onClickClose(View view) {
        DebugLog.logEnter();
        showCancelDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        // Request 1869 is the postal-code lookup. 0 opens the address picker, -4 is ignored, and
        // any other code shows the resource loader's subtitle as the error.
        if (requestCode == 1869) {
            if (resultCode == 0) {
                loadAddressCandidates();
            } else if (resultCode != -4) {
                List<String> messages = new ArrayList<>();
                messages.add(AppState.getResourceLoader().getSubtitle());
                showErrors(messages);
            }
            return;
        }
        if (requestCode == 1870) {
            // The personal data was accepted: on to the PIN screen.
            switch (resultCode) {
                // Only now, after the confirm step accepted the data, are itemInfo and
                // residenceCardInfo stored in AppState; for variant 1917 the Ao1400 saved flag is
                // also raised. -4 leaves the screen as it is, and other codes go to
                // showErrorDialog.
                case 0:
                    AppState.setRequest(itemInfo);
                    AppState.setAnalytics(residenceCardInfo);
                    if (appVariant == 1917) {
                        Ao1400.saved = true;
                    }
                    goToNextScreen(skippedLiveness);
                    break;
                case -4:
                    break;
                default:
                    showErrorDialog(resultCode);
                    break;
            }
            return;
        }
        // Any other request code goes to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets Ao1400.skipLivenessDone by variant: false for 1910, true for 1917, unchanged otherwise.
     * It then clears both address flags so a later visit starts with no pending warning, and opens
     * Ao1000 for request 1911 with the liveness flag, itemInfo and, for residence cards only,
     * residenceCardInfo.
     */
    public void goToNextScreen(boolean livenessChecked) {
        if(appVariant == 1910) {
            Ao1400.skipLivenessDone = false;
        } else if(appVariant == 1917) {
            Ao1400.skipLivenessDone = true;
        }

        addressSelected = false;
        reeditConfirmed = false;

        Intent intent = new Intent(getApplicationContext(), Ao1000.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean(getString(R.string.SKIPPED_LIVENESS), livenessChecked);
        bundle.putSerializable(getString(R.string.AO_INTENT_ITEM_INFORMATION), itemInfo);
        if(getAdditionalData().cardType == CardType.RESIDENCE_CARD) {
            bundle.putSerializable(getString(R.string.RESIDENCE_CARD_INFORMATION), residenceCardInfo);
        }

        intent.putExtras(bundle);

        startActivityForResult(intent, 1911);
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    public void goToDoneScreen(boolean livenessChecked) {
        Intent intent = new Intent(getApplicationContext(), Ao1100.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(getString(R.string.SKIPPED_LIVENESS), livenessChecked);

        intent.putExtras(bundle);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Ao1100 in the task.
        // Only the test path of onClickNext opens this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1912);
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    //**************************************************************************
    // Callback methods
    //**************************************************************************

    // 生年月日のカレンダー表示
    public void onClickBirthdayCell(View v) {
        // Only variant 1910 logs the tap; both variants open the birthday picker.
        if(appVariant == 1910) {
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0900_ITEM_ID_05));
        }
        showDatePicker(R.string.AO_INPUT_BIRTHDAY_CELL_TITLE);
    }

    // 性別のピッカー表示
    public void onClickSexCell(View v) {
        if(appVariant == 1910) {
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0900_ITEM_ID_06));
        }
        // pickerItems must hold the sex list before showSexPicker runs, because the same static
        // array also serves the job and address pickers.
        pickerItems = getResources().getStringArray(R.array.AO_INPUT_SEX_PICKER_LIST);

        TextView tV = (TextView)findViewById(R.id.EditTextSex);
        // Preselects row 1 only for the female label. The male label, the placeholder and any
        // other text start at row 0.
        if (tV.getText().toString().equals(getString(R.string.AO_INPUT_GENDER_MALE))) {
            genderPickIndex = 0;
        } else if (tV.getText().toString().equals(getString(R.string.AO_INPUT_GENDER_FEMALE))) {
            genderPickIndex = 1;
        } else {
            genderPickIndex = 0;
        }
        showSexPicker();
    }

    // 現在の職業のピッカー表示
    public void onClickJobCell(View v) {
        // Replaces the shared pickerItems with the job list before the dialog uses it.
        pickerItems = getResources().getStringArray(R.array.AO_INPUT_JOB_PICKER_LIST);

        TextView tV = (TextView)findViewById(R.id.TextJob);
        final String jobInTV = tV.getText().toString();

        // Highlights the row whose label equals the shown text. If nothing matches, as with the
        // placeholder, jobPickIndex keeps its previous value.
        for (int i = 0; i < pickerItems.length; i++) {
            if (jobInTV.equals(pickerItems[i])) {
                jobPickIndex = i;
                break;
            }
        }
        showJobPicker();
    }

    // [次へ]
    public void onClickNext(View v) {
        // Normalization writes back into the fields first, so both validators and saveInputToItem
        // see the converted text.
        normalizeInputs();

        // Variant 1910 logs the tap and then falls through into the 1917 steps; any other variant
        // does nothing.
        switch (appVariant) {
            case 1910:
            {
                AnalyticsTracker.logSelectContent(
                        getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                        getString(R.string.FIREBASE_AO0900_ITEM_ID_33));
            }
            // 1917 と同じ処理へ続く
            case 1917:
            {
                // 必須入力項目チェック後、個別バリデーション
                if (!validateRequired() && !validateDetails()) {
                    // validateDetails runs only when validateRequired passed, and each shows its
                    // own error dialog. The user therefore sees required-field messages before
                    // character and format messages.
                    saveInputToItem();

                    if (getAdditionalData().cardType == CardType.RESIDENCE_CARD) {
                        saveResidenceCardInput();
                    }

                    // Test flow checks residence-card dates and saves directly, skipping the
                    // confirm screen; the normal flow does not call checkDates here.
                    if (getAdditionalData().isTest) {
                        // In test mode a residence card must also pass checkDates before the
                        // record is stored and the done screen opens; other card types go straight
                        // through.
                        if (getAdditionalData().cardType != CardType.RESIDENCE_CARD || checkDates()) {
                            AppState.setRequest(itemInfo);
                            AppState.setAnalytics(residenceCardInfo);
                            goToDoneScreen(false);
                        }
                    } else {
                        // Outside test mode the data goes to request 1870, and storing it in
                        // AppState waits for that reply.
                        goToConfirm();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // 在留期限の無期限チェック
    public void onClickCheckBox(View v) {
        // The indefinite flag on residenceCardInfo mirrors the box. Checking it greys the
        // expiration cell and makes checkDates skip the expiry rule; unchecking restores the cell
        // colours.
        TextView txtResistExpirationDate = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        final LinearLayout linearLayoutResistExpirationDate = (LinearLayout) findViewById(R.id.ResistExpirationDateCell);

        if (((CheckBox)findViewById(R.id.CheckBoxResistIndefinitePeriod)).isChecked()) {
            setIndefinitePeriod();
            residenceCardInfo.setEnabled(true);
        } else {
            clearIndefinitePeriod();
            residenceCardInfo.setEnabled(false);
        }
    }

    // 在留期限のカレンダー表示
    public void onClickResistExpirationDateCell(View v) {
        // While the indefinite box is checked, taps on the expiration cell are ignored.
        if(!((CheckBox)findViewById(R.id.CheckBoxResistIndefinitePeriod)).isChecked()) {
            showDatePicker(R.string.AO_INPUT_RESIDENCE_EXPIRATION_DATE_CELL_TITLE);
        }
    }

    // 許可年月日のカレンダー表示
    public void onClickPermitDateCell(View v) {
        showDatePicker(R.string.AO_INPUT_PERMIT_DATE_CELL_TITLE);
    }

    /**
     * Passes each name and address field through StringUtils.toFullWidth and then
     * StringUtils.normalizeHyphens, writing the result back after each step. The residence-card
     * fields are handled only for that card type.
     */
    public void normalizeInputs() {
        // Normalize input fields
        EditText et = (EditText) findViewById(R.id.EditTextName1);
        et.setText(StringUtils.toFullWidth(et.getText().toString()));
        et.setText(StringUtils.normalizeHyphens(et.getText().toString()));

        EditText et1 = (EditText) findViewById(R.id.EditTextName2);
        et1.setText(StringUtils.toFullWidth(et1.getText().toString()));
        et1.setText(StringUtils.normalizeHyphens(et1.getText().toString()));

        EditText et2 = (EditText) findViewById(R.id.EditTextName3);
        et2.setText(StringUtils.toFullWidth(et2.getText().toString()));
        et2.setText(StringUtils.normalizeHyphens(et2.getText().toString()));

        EditText et3 = (EditText) findViewById(R.id.EditTextName4);
        et3.setText(StringUtils.toFullWidth(et3.getText().toString()));
        et3.setText(StringUtils.normalizeHyphens(et3.getText().toString()));

        EditText et7 = (EditText) findViewById(R.id.EditTextPrefectures);
        et7.setText(StringUtils.toFullWidth(et7.getText().toString()));
        et7.setText(StringUtils.normalizeHyphens(et7.getText().toString()));

        EditText et8 = (EditText) findViewById(R.id.EditTextCity);
        et8.setText(StringUtils.toFullWidth(et8.getText().toString()));
        et8.setText(StringUtils.normalizeHyphens(et8.getText().toString()));

        EditText et9 = (EditText) findViewById(R.id.EditTextBlock);
        et9.setText(StringUtils.toFullWidth(et9.getText().toString()));
        et9.setText(StringUtils.normalizeHyphens(et9.getText().toString()));

        // 特定取引情報： 国籍・地域
        int cardNumber = getAdditionalData().cardType == null ? 0 : getAdditionalData().cardType.getCode();
        // A null card type maps to 0 for this comparison.
        if (cardNumber == CardType.RESIDENCE_CARD.getCode()) {
            EditText et5 = (EditText)findViewById(R.id.EditTextNationalityArea);
            et5.setText(StringUtils.toFullWidth(et5.getText().toString()));
            et5.setText(StringUtils.normalizeHyphens(et5.getText().toString()));

            EditText et6 = (EditText)findViewById(R.id.EditTextResistStatus);
            et6.setText(StringUtils.toFullWidth(et6.getText().toString()));
            et6.setText(StringUtils.normalizeHyphens(et6.getText().toString()));

            EditText et10 = (EditText)findViewById(R.id.EditTextResidenceNumber);
            // The card number is only passed through toHalfWidth, not the two calls the other
            // fields get. validateRequired then matches it against the 12-character pattern.
            et10.setText(StringUtils.toHalfWidth(et10.getText().toString()));
        }
    }

    public Calendar getDefaultPickerDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR) + 1, cal.get(Calendar.ERA) - 1, 1);
        return cal;
    }

    /**
     * Writes today's date in the yyyy/MM/dd form that the other date code parses.
     */
    public void setTodayExpirationDate() {
        TextView txtResistExpirationDate = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        Date currentDate = new Date();
        txtResistExpirationDate.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).format(currentDate));
    }

    // 都道府県・市区町村・番地のピッカー表示
    public void loadAddressCandidates() {
        // The picker labels are the candidates' keys in list order, so dialog row i maps to
        // addressCandidates index i when a choice is applied. An empty result shows no dialog.
        addressCandidates = AppState.getItems();
        String[] items = new String[addressCandidates.size()];
        for (int i = 0; i < addressCandidates.size(); i++) {
            items[i] = addressCandidates.get(i).getKey();
        }
        pickerItems = items;
        showAddressPicker();
    }

    /**
     * Greys the expiration text and its cell but keeps the text itself, so unchecking the box
     * brings the same date back.
     */
    public void setIndefinitePeriod() {
        TextView txtResistExpirationDate = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        final LinearLayout linearLayoutResistExpirationDate = (LinearLayout) findViewById(R.id.ResistExpirationDateCell);
        txtResistExpirationDate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_gray_3));
        linearLayoutResistExpirationDate.setBackgroundColor(getResources().getColor(R.color.common_gray_3));
    }

    /**
     * If the expiration text equals today's date, it is shown in the hint colour and rewritten
     * with today's date; otherwise it is shown in the normal text colour. The cell background
     * returns to white either way.
     */
    public void clearIndefinitePeriod() {
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
        String sysTimeStr = sdf.format(currentDate);
        TextView txtResistExpirationDate = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        final LinearLayout linearLayoutResistExpirationDate = (LinearLayout) findViewById(R.id.ResistExpirationDateCell);

        if (txtResistExpirationDate.getText().toString().equals(sysTimeStr)) {       // コードの中身が当日日付の時の処理
            txtResistExpirationDate.setTextColor(getResources().getColor(R.color.ao_emphasize_hint_color));
            setTodayExpirationDate();
        } else {
            txtResistExpirationDate.setTextColor(getResources().getColor(R.color.common_black_5));
        }
        linearLayoutResistExpirationDate.setBackgroundColor(getResources().getColor(R.color.common_white));
    }

    /**
     * Checks the residence expiry and permit dates against a reference day. Returns true only when
     * both rules hold; on the first failing rule it adds one message to errorMessages and shows
     * the dialog.
     */
    public boolean checkDates() {
        TextView txtPermitdate = (TextView) findViewById(R.id.EditTextPermitDate);
        TextView txtResiExpi = (TextView) findViewById(R.id.EditTextResistExpirationDate);
        Date permitIssueDate = null;
        Date residenceExpiryDate = null;
        Date currentDate = null;

        try
        {
            // The reference day is the resource loader's formatted timestamp parsed as yyyy/MM/dd,
            // or the device clock when there is no loader. A parse failure is only logged.
            currentDate = AppState.getResourceLoader() != null ? new SimpleDateFormat("yyyy/MM/dd").parse(AppState.getResourceLoader().formatTimestamp()) : new Date();

            residenceExpiryDate = txtResiExpi.getText() != null && !txtResiExpi.getText().equals("")
                    ? new SimpleDateFormat("yyyy/MM/dd").parse(txtResiExpi.getText().toString())
                    : null;
            // The parses run in order inside one try block, so a failure in an earlier one leaves
            // every later date null.
            permitIssueDate = new SimpleDateFormat("yyyy/MM/dd").parse(txtPermitdate.getText().toString());
        }catch(ParseException e1)
        {
            DebugLog.logError("ERROR : ParseException occured.");
        }

        // The expiry rule applies only when the indefinite-period box is unchecked. An indefinite
        // card goes straight to the permit rule.
        if (!residenceCardInfo.isEnabled()) {
            // 在留期限が「基準日より前」又は「基準日から２ヵ月未満」の時はエラー
            boolean expiryValid = false;
            // A null residenceExpiryDate (empty field, or a parse failure that was only logged)
            // leaves expiryValid false, so it is reported as an invalid expiration.
            if (residenceExpiryDate != null && !residenceExpiryDate.before(currentDate)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                // The expiry must fall on or after the reference day plus two calendar months.
                // With a loader reference day on the 10th of a month (so no time of day), an
                // expiry on the 9th two months later fails and one on the 10th passes.
                cal.add(Calendar.MONTH, 2);
                Calendar calEx = Calendar.getInstance();
                calEx.setTime(residenceExpiryDate);
                expiryValid = cal.before(calEx) || cal.equals(calEx);
            }
            if (!expiryValid) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_RESIDENCE_STATUS_INVALID));
                showErrors(errorMessages);
                return false;
            }
        }

        // 許可年月日が基準日より後の時はエラー
        if (permitIssueDate != null && !permitIssueDate.after(currentDate)) {
            // The permit date must parse and be no later than the reference day; the same day
            // passes.
            return true;
        }

        // A missing, unparseable or future permit date ends here with the permit message.
        errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PERMIT_INVALID));
        showErrors(errorMessages);
        return false;
    }

    // Validators
    private boolean validateDetails() {
        // Checks characters and formats of fields that validateRequired already found present,
        // collecting all failures into a new errorMessages list shown in one dialog. Returns true
        // when any check failed.
        boolean hasError = false;

        errorMessages = new ArrayList<>();

        // [姓・漢字]
        EditText et1 = (EditText) findViewById(R.id.EditTextName1);
        // Each name and address field must pass both CharacterValidator.isValid and the matching
        // InputValidator rule. Failing either gives that field's invalid-character message.
        if(!(CharacterValidator.isValid(et1.getText().toString())) ||
                !InputValidator.isValidName(et1.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_LAST_NAME_INVALID_CHARACTER));
            hasError = true;
        }

        // [名・漢字]
        EditText et2 = (EditText) findViewById(R.id.EditTextName2);
        if(!(CharacterValidator.isValid(et2.getText().toString())) ||
                !InputValidator.isValidName(et2.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_FIRST_NAME_INVALID_CHARACTER));
            hasError = true;
        }

        // [姓・カタカナ]
        EditText et3 = (EditText) findViewById(R.id.EditTextName3);
        if(!(CharacterValidator.isValid(et3.getText().toString())) ||
                !InputValidator.isValidKanaName(et3.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_LAST_NAME_KANA_INVALID_CHARACTER));
            hasError = true;
        }

        // [名・カタカナ]
        EditText et4 = (EditText) findViewById(R.id.EditTextName4);
        if(!(CharacterValidator.isValid(et4.getText().toString())) ||
                !InputValidator.isValidKanaName(et4.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_FIRST_NAME_KANA_INVALID_CHARACTER));
            hasError = true;
        }

        // [都道府県]
        EditText etPref = (EditText) findViewById(R.id.EditTextPrefectures);
        if(!(CharacterValidator.isValid(etPref.getText().toString())) ||
                !InputValidator.isValidAddress(etPref.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PREFECTURE_INVALID_CHARACTER));
            hasError = true;
        }

        // [市区町村]
        EditText etCity = (EditText) findViewById(R.id.EditTextCity);
        if(!(CharacterValidator.isValid(etCity.getText().toString())) ||
                !InputValidator.isValidAddress(etCity.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_CITY_INVALID_CHARACTER));
            hasError = true;
        }

        // [番地]
        EditText etBlock = (EditText) findViewById(R.id.EditTextBlock);
        if(!(CharacterValidator.isValid(etBlock.getText().toString())) ||
                !InputValidator.isValidAddress(etBlock.getText().toString())) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_BLOCK_INVALID_CHARACTER));
            hasError = true;
        }

        // [特定取引情報： 国籍・地域]
        if(getAdditionalData().cardType == CardType.RESIDENCE_CARD) {
            /** 特定取引情報： 国籍・地域 国籍・地域 */
            EditText txtNationality = (EditText)findViewById(R.id.EditTextNationalityArea);
            // For residence cards, nationality and status are checked by their InputValidator
            // rules and reuse the empty-field messages of validateRequired.
            if (!InputValidator.isValidNationality(txtNationality.getText().toString())) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_NATIONALITY_AREA_EMPTY));
                hasError = true;
            }

            /** 特定取引情報： 国籍・地域 在留資格 */
            EditText txtResistStatus = (EditText)findViewById(R.id.EditTextResistStatus);
            if (!InputValidator.isValidResidenceStatus(txtResistStatus.getText().toString())) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_RESIDENCE_STATUS_EMPTY));
                hasError = true;
            }
        }

        // [固定電話]
        EditText et10 = (EditText) findViewById(R.id.EditTextPhoneHome);
        // The home phone is optional. When filled it must have 10 or 11 characters starting with
        // 0, and 11-character numbers also need 0 as the third character. 0312345678 and
        // 05012345678 pass, 09912345678 fails on the third character, and 031234 fails on length.
        if (et10.getText().toString().length() > 0) {
            if (et10.getText().toString().length() == 11 && (
                    !et10.getText().toString().substring(0, 1).equals("0") ||
                            !et10.getText().toString().substring(2, 3).equals("0")
            )
                    ) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PHONE_HOME_INVALID));
                hasError = true;
            }
            if (et10.getText().toString().length() == 10) {
                if (!et10.getText().toString().substring(0, 1).equals("0")) {
                    errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PHONE_HOME_INVALID));
                    hasError = true;
                }
            }
            // This length rule is separate from the two above, so a number of any other length
            // gets exactly this one message.
            if (et10.getText().toString().length() != 10 &&
                    et10.getText().toString().length() != 11) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_PHONE_HOME_INVALID));
                hasError = true;
            }
        }

        // [メール（携帯電話／スマートフォン）]
        EditText et12 = (EditText) findViewById(R.id.EditTextEmail);
        EditText et13 = (EditText) findViewById(R.id.EditTextReEmail);
        // The mobile email must pass CharacterValidator, must not end with a dot or slash, must
        // not contain @. or @@, and must equal the re-entry. Only the first failing step adds a
        // message.
        if (!(CharacterValidator.isValid(et12.getText().toString()))) {
            errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_MOBILE_INVALID_CHARACTER));
            hasError = true;
        } else {
            // Taking the last character assumes a non-empty value. That holds because
            // validateRequired rejects an empty mobile email before this method can run.
            if (et12.getText().toString().substring(et12.getText().toString().length() - 1).equals(".") ||
                    et12.getText().toString().substring(et12.getText().toString().length() - 1).equals("/") ||
                    et12.getText().toString().indexOf("@.") != -1 ||
                    et12.getText().toString().indexOf("@@") != -1
            ) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_MOBILE_INVALID));
                hasError = true;
            } else {
                if (!et12.getText().toString().equals(et13.getText().toString())) {
                    errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_MOBILE_NOT_MATCH));
                    hasError = true;
                }
            }
        }

        // [メール（パソコン）]
        EditText et14 = (EditText) findViewById(R.id.EditTextEmailPc);
        EditText et15 = (EditText) findViewById(R.id.EditTextReEmailPc);
        // The PC email is optional. When present it goes through the same steps as the mobile
        // email and also rejects two dots in a row.
        if (et14.getText().toString().length() > 0) {
            if (!(CharacterValidator.isValid(et14.getText().toString()))) {
                errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_PC_INVALID_CHARACTER));
                hasError = true;
            } else {
                if (et14.getText().toString().substring(et14.getText().toString().length() - 1).equals(".") ||
                        et14.getText().toString().substring(et14.getText().toString().length() - 1).equals("/") ||
                        et14.getText().toString().indexOf("..") != -1 ||
                        et14.getText().toString().indexOf("@.") != -1 ||
                        et14.getText().toString().indexOf("@@") != -1

                ) {
                    errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_PC_INVALID));
                    hasError = true;
                } else {
                    if (!et14.getText().toString().equals(et15.getText().toString())) {
                        errorMessages.add(getString(R.string.AO_INPUT_ERROR_MSG_EMAIL_PC_NOT_MATCH));
                        hasError = true;
                    }
                }
            }
        }

        // The dialog is shown only when a check failed, so a passing form moves on without a
        // popup.
        if (hasError) {
            showErrors(errorMessages);
        }

        return hasError;
    }
}
