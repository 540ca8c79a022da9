package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.fidosdkwrapper.FidoSDKWrapper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FieldValues;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.model.KeyValueHolder;
import jp.co.norrevia.jibunmain.model.PushCredentials;
import jp.co.norrevia.jibunmain.model.UserSession;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

/**
 * 1100.口座開設申込内容確認画面クラス
 */
public class Ao1100 extends ApplicationFlowActivity implements Runnable {

    private FormRecord userInfo = new FormRecord();


    //============================================================================
    //
    //  Private Members
    //
    //============================================================================

                    // 「別口座登録」欄
    private LinearLayout    kabucomSection  = null;

    private boolean         skippedLiveness;

                   // 操作ロック
    private boolean         buttonsLocked   = false;

    private ScrollView      scrollView      = null;

    private Button          applyButton     = null;

    private Handler         handler         = null;
    private int             scrollDoneFlag  = 0;

    private String[]        jobPickerList   = null;

    private TextView        kabucomYesView  = null;
    private TextView        kabucomNoView   = null;

    private String          expectedStatusCode = "4";

    // Type of identification documents that the user selected, obtained from the opening mode.
    // The background color of paragraph "Resistration Expiration Date" will change if the card belongs to Residence Card(在留カード)
    private int residenceType = 0;

    // flag determines whether the activity works in customer confirmation mode or normal registration mode
    private Boolean customerConfirmationMode = false;

    // This function is used to setup value of some TextView.
    // Some of functions should only be working in the normal mode.
    // If so, check the customer confirmation mode state first
    private void setText_() {

        // Set up value of data from AppState
        // These textviews is used on both two activity modes

        // identification
        userInfo = AppState.getRequest();
        if (userInfo != null) {

            ((TextView) findViewById(R.id.EditTextName1)).setText(userInfo.getText01());
            ((TextView) findViewById(R.id.EditTextName2)).setText(userInfo.getText02());
            ((TextView) findViewById(R.id.EditTextName3)).setText(userInfo.getText03());
            ((TextView) findViewById(R.id.EditTextName4)).setText(userInfo.getText04());
            ((TextView) findViewById(R.id.EditTextSex)).setText(userInfo.getText05());
            ((TextView) findViewById(R.id.EditTextBirthday)).setText(userInfo.getText07() + "/" + userInfo.getText08() + "/" + userInfo.getText09());
            ((TextView) findViewById(R.id.EditTextPostalCode)).setText(userInfo.getText10() + userInfo.getText11());
            ((TextView) findViewById(R.id.EditTextPrefectures)).setText(userInfo.getText12());
            ((TextView) findViewById(R.id.EditTextCity)).setText(userInfo.getText13());
            ((TextView) findViewById(R.id.EditTextBlock)).setText(userInfo.getText14());
            ((TextView) findViewById(R.id.EditTextPhoneHome)).setText(userInfo.getText15());
            ((TextView) findViewById(R.id.EditTextMobile)).setText(userInfo.getText16());
            ((TextView) findViewById(R.id.EditTextEmail)).setText(userInfo.getText17());
            ((TextView) findViewById(R.id.EditTextEmailPc)).setText(userInfo.getText19());
            // Set up of specific transaction
            TextView editTextCountry = ((TextView) findViewById(R.id.EditTextCountry));
            if (userInfo.getText23().equals("Y")) {
                editTextCountry.setText(getString(R.string.AO_INPUT_COUNTRY_TEXT));
            } else {
                editTextCountry.setText("");
            }

            ((TextView) findViewById(R.id.TextJob)).setText(userInfo.getText25());

            if (!getAdditionalData().customerConfirmation) {
                // Set up of trading purpose
                TextView   tPurpose  = (TextView) findViewById(R.id.CheckBoxPurpose1);
                String     Purpose   = "";
                ArrayList<String>   entries   = userInfo.getEntries();

                for(int i=0; i < userInfo.getEntries().size(); i++) {
                    Purpose += entries.get(i);
                }
                tPurpose.setText(Purpose.substring(0, Purpose.lastIndexOf("\n")));

            }


        }

        // Set up values for textviews of Residence Card fields
        // Only using for Residence Card version
        if (residenceType == CardType.RESIDENCE_CARD.getCode()) {

            // get data from Card
            FieldValues m = AppState.getAnalytics();
            if(m != null) {
                ((TextView) findViewById(R.id.EditTextResidenceNumber)).setText(m.getTag());
                ((TextView) findViewById(R.id.EditTextNationalityArea)).setText(m.getLabel());
                ((TextView) findViewById(R.id.EditTextResistStatus)).setText(m.getCode());

                // if indefinite period box is checked, freezing the date paragraph area. If not, reset from the card value
                CheckBox ckIndefinitePeriod = (CheckBox)findViewById(R.id.CheckBoxResistIndefinitePeriod);
                ckIndefinitePeriod.setEnabled(false);
                if(m.isEnabled()) {
                    ckIndefinitePeriod.setChecked(true);
                }

                TextView expirationDate = (TextView) findViewById(R.id.EditTextResistExpirationDate);
                if (ckIndefinitePeriod.isChecked()) {
                    LinearLayout ls = (LinearLayout) findViewById(R.id.ResistExpirationDateCell);
                    ls.setBackgroundColor(getResources().getColor(R.color.common_gray_3));
                } else {
                    expirationDate.setText(m.getNote());
                }

                TextView tvResistDate = (TextView) findViewById(R.id.EditTextPermitDate);
                tvResistDate.setOnClickListener(null);
                tvResistDate.setText(m.getMemo());
            }
        } else {
            LinearLayout residenceCardSectionLayout = (LinearLayout) findViewById(R.id.Ao_1100_INPUT_CONFIRM_RESIDENCE_SECTION);
            residenceCardSectionLayout.setVisibility(View.GONE);
        }
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                    }
                })
                .show();
    }

    private void saveInputFields()
    {
        userInfo = AppState.getRequest();
        if (userInfo != null) {

            // identification
            TextView   tName1 = (TextView) findViewById(R.id.EditTextName1);
            userInfo.setText01(tName1.getText().toString());
            tName1.setText(userInfo.getText01());

            TextView   tName2 = (TextView) findViewById(R.id.EditTextName2);
            userInfo.setText02(tName2.getText().toString());
            tName2.setText(userInfo.getText02());

            TextView   tName3 = (TextView) findViewById(R.id.EditTextName3);
            userInfo.setText03(tName3.getText().toString());
            tName3.setText(userInfo.getText03());

            TextView   tName4 = (TextView) findViewById(R.id.EditTextName4);
            userInfo.setText04(tName4.getText().toString());
            tName4.setText(userInfo.getText04());

            TextView   tSex = (TextView) findViewById(R.id.EditTextSex);
            userInfo.setText05(tSex.getText().toString());
            tSex.setText(userInfo.getText05());
            if (tSex.getText().toString().equals(getString(R.string.AO_INPUT_GENDER_MALE))) {
                userInfo.setText06(getString(R.string.AO_INPUT_SEX_MALE));
            } else {
                userInfo.setText06(getString(R.string.AO_INPUT_SEX_FEMALE));
            }

            TextView   tBirthday = (TextView) findViewById(R.id.EditTextBirthday);
            if (tBirthday.getText().toString().length() > 0) {
                userInfo.setText07(tBirthday.getText().toString().substring(0,4));
                userInfo.setText08(tBirthday.getText().toString().substring(5,7));
                userInfo.setText09(tBirthday.getText().toString().substring(8,10));
            }
            tBirthday.setText(userInfo.getText07() + "/" + userInfo.getText08() + "/" + userInfo.getText09());
            int cAge = Ao1400.computeAge(tBirthday.getText().toString());
            if (cAge >= 20) {
                Ao1000.underAgeFlag = false;
            } else {
                Ao1000.underAgeFlag = true;
            }

            TextView   tPostalCode = (TextView) findViewById(R.id.EditTextPostalCode);
            userInfo.setText10(tPostalCode.getText().toString().substring(0,3));
            userInfo.setText11(tPostalCode.getText().toString().substring(3,7));
            tPostalCode.setText(userInfo.getText10() + userInfo.getText11());

            TextView   tAddress1 = (TextView) findViewById(R.id.EditTextPrefectures);
            userInfo.setText12(tAddress1.getText().toString());
            tAddress1.setText(userInfo.getText12());

            TextView   tAddress2 = (TextView) findViewById(R.id.EditTextCity);
            userInfo.setText13(tAddress2.getText().toString());
            tAddress2.setText(userInfo.getText13());

            TextView   tAddress3 = (TextView) findViewById(R.id.EditTextBlock);
            userInfo.setText14(tAddress3.getText().toString());
            tAddress3.setText(userInfo.getText14());

            TextView   tPhoneHome = (TextView) findViewById(R.id.EditTextPhoneHome);
            userInfo.setText15(tPhoneHome.getText().toString());
            tPhoneHome.setText(userInfo.getText15());

            TextView   tPhoneMobile = (TextView) findViewById(R.id.EditTextMobile);
            userInfo.setText16(tPhoneMobile.getText().toString());
            tPhoneMobile.setText(userInfo.getText16());

            TextView   tEmail01 = (TextView) findViewById(R.id.EditTextEmail);
            userInfo.setText17(tEmail01.getText().toString());
            tEmail01.setText(userInfo.getText17());

            userInfo.setText18(tEmail01.getText().toString());

            TextView   tEmail02 = (TextView) findViewById(R.id.EditTextEmailPc);
            userInfo.setText19(tEmail02.getText().toString());
            tEmail02.setText(userInfo.getText19());
            userInfo.setText20(tEmail02.getText().toString());

            // Set up of specific transaction
            TextView editTextCountry = ((TextView) findViewById(R.id.EditTextCountry));
            if (editTextCountry.getText().toString().equals(getString(R.string.AO_INPUT_COUNTRY_TEXT))) {
                userInfo.setText23("Y");
            }

            if (userInfo.getText23().equals("Y")) {
                editTextCountry.setText(getString(R.string.AO_INPUT_COUNTRY_TEXT));
            } else {
                editTextCountry.setText("");
            }

            TextView   tJob = (TextView) findViewById(R.id.TextJob);
            userInfo.setText25(tJob.getText().toString());
            tJob.setText(userInfo.getText25());

            if(!getAdditionalData().customerConfirmation) {
                // Set up of trading purpose
                TextView tPurpose = (TextView) findViewById(R.id.CheckBoxPurpose1);
                ArrayList<String> entries = new ArrayList<String>();

                if (tPurpose.getText().toString().contains(getString(R.string.AO_INPUT_PURPOSE_1_TEXT))) {
                    entries.add(getString(R.string.AO_INPUT_PURPOSE_1_TEXT) + "\n");
                }
                if (tPurpose.getText().toString().contains(getString(R.string.AO_INPUT_PURPOSE_2_TEXT))) {
                    entries.add(getString(R.string.AO_INPUT_PURPOSE_2_TEXT) + "\n");
                }
                if (tPurpose.getText().toString().contains(getString(R.string.AO_INPUT_PURPOSE_3_TEXT))) {
                    entries.add(getString(R.string.AO_INPUT_PURPOSE_3_TEXT) + "\n");
                }
                if (tPurpose.getText().toString().contains(getString(R.string.AO_INPUT_PURPOSE_4_TEXT))) {
                    entries.add(getString(R.string.AO_INPUT_PURPOSE_4_TEXT) + "\n");
                }
                if (tPurpose.getText().toString().contains(getString(R.string.AO_INPUT_PURPOSE_5_TEXT))) {
                    entries.add(getString(R.string.AO_INPUT_PURPOSE_5_TEXT) + "\n");
                }
                if (tPurpose.getText().toString().contains(getString(R.string.AO_INPUT_PURPOSE_6_TEXT))) {
                    entries.add(getString(R.string.AO_INPUT_PURPOSE_6_TEXT) + "\n");
                }
                userInfo.setEntries(entries);

                String     Purpose   = "";
                entries   = userInfo.getEntries();

                for(int i=0; i < userInfo.getEntries().size(); i++) {
                    Purpose += entries.get(i);
                }
                tPurpose.setText(Purpose.substring(0, Purpose.lastIndexOf("\n")));

            }

            kabucomYesView = (TextView) findViewById(R.id.AO1100_TEXT_KABUCOM_YES);
            if (kabucomYesView.getText().toString().equals(getString(R.string.AO_INPUT_KABUCOM_YES))) {
                Ao1110.openSecuritiesAccount  = true;
            } else {
                Ao1110.openSecuritiesAccount  = false;
            }

            if (residenceType == CardType.RESIDENCE_CARD.getCode()) {
                FieldValues m = AppState.getAnalytics();
                if (m != null) {
                    ((TextView) findViewById(R.id.EditTextResidenceNumber)).setText(m.getTag());
                    ((TextView) findViewById(R.id.EditTextNationalityArea)).setText(m.getLabel());
                    ((TextView) findViewById(R.id.EditTextResistStatus)).setText(m.getCode());
                    CheckBox ckIndefinitePeriod = (CheckBox) findViewById(R.id.CheckBoxResistIndefinitePeriod);
                    ckIndefinitePeriod.setEnabled(false);
                    if (m.isEnabled()) {
                        ckIndefinitePeriod.setChecked(true);
                    }
                    TextView expirationDate = (TextView) findViewById(R.id.EditTextResistExpirationDate);
                    if (ckIndefinitePeriod.isChecked()) {
                        LinearLayout ls = (LinearLayout) findViewById(R.id.ResistExpirationDateCell);
                        expirationDate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_gray_3));
                        ls.setBackgroundColor(getResources().getColor(R.color.common_gray_3));
                    } else {
                        expirationDate.setText(m.getNote());
                    }

                    TextView tvResistDate = (TextView) findViewById(R.id.EditTextPermitDate);
                    tvResistDate.setOnClickListener(null);
                    tvResistDate.setText(m.getMemo());
                }
            }

        }
    }

    /**
     * 申込依頼ボタン押下処理
     */
    private void submitApplication()
    {
        Bundle bundle = new Bundle();

        if (Ao0200.requestId2.equals("")) {
            bundle.putString("KEY_REQUEST_ID", "");
            bundle.putString("KEY_REQ_PARAM1", "");
            bundle.putString("KEY_REQ_PARAM3", "");
        } else {
            bundle.putString("KEY_REQUEST_ID", AppState.getApplicantInfo().getRequestId());
            bundle.putString("KEY_REQ_PARAM1", AppState.getApplicantInfo().getReqParam1());
            bundle.putString("KEY_REQ_PARAM3", AppState.getApplicantInfo().getReqParam3());
        }
        bundle.putString("KEY_FLD_KANJI_FIRST_NAME", userInfo.getText01());
        bundle.putString("KEY_FLD_KANJI_LAST_NAME", userInfo.getText02());
        bundle.putString("KEY_FLD_KANA_FIRST_NAME", userInfo.getText03());
        bundle.putString("KEY_FLD_KANA_LAST_NAME", userInfo.getText04());
        bundle.putString("KEY_FLD_GENDER", userInfo.getText05());
        bundle.putString("KEY_FLD_SEX", userInfo.getText06());
        bundle.putString("KEY_FLD_YEAR", userInfo.getText07());
        bundle.putString("KEY_FLD_MONTH", userInfo.getText08());
        bundle.putString("KEY_FLD_DATE", userInfo.getText09());
        bundle.putString("KEY_FLD_POST1", userInfo.getText10());
        bundle.putString("KEY_FLD_POST2", userInfo.getText11());
        bundle.putString("KEY_FLD_PERFECTURE", userInfo.getText12());
        bundle.putString("KEY_FLD_CITY", userInfo.getText13());
        bundle.putString("KEY_FLD_BLOCK", userInfo.getText14());
        bundle.putString("KEY_FLD_HOME_PH", userInfo.getText15());
        bundle.putString("KEY_FLD_MOBILE_PH", userInfo.getText16());
        bundle.putString("KEY_FLD_MOBILE_EMAIL1", userInfo.getText17());
        bundle.putString("KEY_FLD_MOBILE_EMAIL2", userInfo.getText18());
        bundle.putString("KEY_FLD_PC_EMAIL1", userInfo.getText19());
        bundle.putString("KEY_FLD_PC_EMAIL2", userInfo.getText20());
        PushCredentials m = AppState.getRouter();
        bundle.putString("KEY_FLD_PIN1", m.getAccessKey());
        bundle.putString("KEY_FLD_PIN2", m.getSecretKey());
        bundle.putString("KEY_FLD_BRANCH_NAME", m.getRegion());
        bundle.putString("KEY_FLD_BRANCH_CODE", m.getEndpoint());
        bundle.putString("KEY_FLD_NEW_OCCUPATION", buildJobCode());
        bundle.putString("KEY_FLD_ACTUAL_TXN_PURPOSE", buildPurposeCode());
        bundle.putString("KEY_FLD_RESIDING_JAPAN_FLG", userInfo.getText23());
        bundle.putString("KEY_FLD_SPECIFIC_TRANSACTION_FLG", userInfo.getText24());
        String appVersion = getAppVersionName();
        int idx = appVersion.indexOf(".");
        String version = appVersion.substring(idx + 1, idx + 3);
        bundle.putString("KEY_FLD_APP_VERSION", skippedLiveness ? "21" : "22");
        bundle.putString("KEY_FLD_SECURITIES_ACC_OPEN_FLG", Ao1110.openSecuritiesAccount ? "Y" : "N");

        startCommActivity(1872, bundle);
    }

    private void requestKycAppNo()
    {
        Bundle bundle = new Bundle();
        bundle.putString("KYC_APP_NO", AccountOpeningStore.getAppNo(
                this));

        startCommActivity(1877, bundle);
    }

    private void requestMobileAuth()
    {
        Bundle bundle = new Bundle();

        bundle.putString("KEY_PARAM1", formatCurrentDate("yyyyMMddHHmmss"));
        bundle.putString(
            "KEY_APP_NO", AccountOpeningStore.getAppNo(
                getApplicationContext()));
        bundle.putString(
            "KEY_MOBILE_MAIL",
            AccountOpeningStore.getMobileEmailAddress(
                getApplicationContext()));
        bundle.putBoolean(
            getString(R.string.SKIPPED_LIVENESS),
            skippedLiveness);

        startCommActivity(1873, bundle);
    }

    private void requestVerificationMail()
    {
        Bundle bundle = new Bundle();

        bundle.putString("KEY_APP_NO", AccountOpeningStore.getAppNo(getApplicationContext()));
        bundle.putString("KEY_MOBILE_MAIL", AccountOpeningStore.getMobileEmailAddress(getApplicationContext()));

        startCommActivity(1874, bundle);
    }

    // After the registration process is finished, the application
    // will send a request to check the Residence Card Data
    // in order to examine the checker condition
    private void requestResidenceCardCheck() {
        Bundle bundle = new Bundle();
        String appNo = AccountOpeningStore.getAppNo(getApplicationContext());
        if(!appNo.equals("")) {
            bundle.putString("CIDER_APP_NO", appNo);
        }

        bundle.putString("NATIONALITY_FLG", "2");
        bundle.putBoolean("CHECK_TYPE", getAdditionalData().checkType);
        startCommActivity(8001, bundle);
    }

    // After the registration process is finished, the application
    // will send a request to check the CIC Data
    // in order to examine the checker condition
    private void requestCicCheck() {
        String customerId = "";
        UserSession userSession = AppState.getDbHandler().getSettings();
        if(userSession.getBranchUserNo() != null) {
            customerId = userSession.getBranchUserNo();
        }
        String appNo = AccountOpeningStore.getAppNo(getApplicationContext());
        Bundle bundle = new Bundle();

        bundle.putString("NATIONALITY_FLG", "2");
        if(!appNo.equals("")) {
            bundle.putString("CIDER_APP_NO", appNo);
        }

        bundle.putString("CIC", customerId);
        bundle.putBoolean("CHECK_TYPE", getAdditionalData().checkType);
        startCommActivity(8002, bundle);
    }

    private String formatCurrentDate(String pattern)
    {
        Calendar now = Calendar.getInstance();
        MessageFormat format = new MessageFormat("{0,date," + pattern + "}");
        return format.format(new Object[]{now.getTime()});
    }

    //============================================================================
    //
    //  Public Methods
    //
    //============================================================================

    public void onClickBack(View v)
    {
        DebugLog.logEnter();

        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO1100_ITEM_ID_02));

        closeWithResult();
    }

    public void onClickClose(View v)
    {
        DebugLog.logEnter();

        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO1100_ITEM_ID_01));

        showCancelDialog();
    }

    public void onClickModify(View v)
    {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO1100_ITEM_ID_03));

        openLivenessCheck();
    }

    public void onClickSignUp(View v)
    {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.FIREBASE_AO1100_ITEM_ID_04));

        if (getAdditionalData().customerConfirmation) {
            requestCicCheck();
        } else {
            if (AccountOpeningStore.getAppNo(getApplicationContext()).equals("")) {
                submitApplication();
            } else {
                clearSession();
                requestVerificationMail();
            }
        }

    }

    //============================================================================
    //
    //  Overridden Methods
    //
    //============================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        setScreenId("Ao1100");
        setContentView(R.layout.ao1100);

        requestId = 0;

        kabucomYesView = (TextView)findViewById(R.id.AO1100_TEXT_KABUCOM_YES);
        kabucomNoView  = (TextView)findViewById(R.id.AO1100_TEXT_KABUCOM_NO);

        if (Ao1110.openSecuritiesAccount) {
            kabucomYesView.setText(getString(R.string.AO_INPUT_KABUCOM_YES));
            kabucomNoView.setText(getString(R.string.AO_INPUT_KABUCOM_YES));
        } else {
            kabucomYesView.setText(getString(R.string.AO_INPUT_KABUCOM_NO));
            kabucomNoView.setText(getString(R.string.AO_INPUT_KABUCOM_NO));
        }

        if (Ao1000.underAgeFlag) {
            kabucomSection  = (LinearLayout)findViewById(R.id.AO1100_TEXT_KABUCOM_SECTION);
            kabucomSection.setVisibility(View.GONE);
        } else {
            kabucomSection  = (LinearLayout)findViewById(R.id.AO1100_TEXT_KABUCOM_SECTION);
            kabucomSection.setVisibility(View.VISIBLE);
        }

        /*
         * スクロールビュー
         */
        handler = new Handler();
        handler.postDelayed(this, 33);
        scrollDoneFlag = 0;

        initViews();

        // get boolean value from the calling activity
        // to check whether this account opening is skipped-liveness or not
        Intent intent = getIntent();
        skippedLiveness = intent.getBooleanExtra(
                getString(R.string.SKIPPED_LIVENESS),
                false
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        DebugLog.logEnter();

        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                break;

            case KeyEvent.KEYCODE_BACK:
                if (!buttonsLocked) {
                    onClickBack(null);
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1100));
    }

    @Override
    public void onDestroy()
    {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        super.onDestroy();
    }

    /**
     * 操作ロック操作
     *
     */
    public void lockButtons() {

        FrameLayout fl = (FrameLayout)findViewById(R.id.BUTTON_LEFT_AREA);
        fl.setVisibility(View.GONE);

        fl = (FrameLayout)findViewById(R.id.BUTTON_CLOSE);
        fl.setVisibility(View.GONE);

        Button bt = (Button)findViewById(R.id.BUTTON_FIX);
        bt.setEnabled(false);

        buttonsLocked = true;
    }

    protected void clearSessionData2()
    {
        if (AppState.getDialogs() != null) {
            AppState.getDialogs().setKey("");
        }
        AppState.setRequest(null);
        AppState.setRouter(null);
        Ao0800.clearCachedImages();

        try {
            FidoSDKWrapper.getSharedInstance().removeDocumentFiles(this,
                    new IVSSuccessCallback() {
                        @Override
                        public void onSuccess(String s) {
                        }
                    },
                    new IVSErrorCallback() {
                        @Override
                        public void onError(String s) {
                        }
                    },
                    new String("01"));
        }
        catch(FIDOConcurrentAccessException e){
            // 他の処理で　FidoSdkが使⽤中の場合呼ばれます
        }
        try {
            FidoSDKWrapper.getSharedInstance().deregister(this,
                    "\u0002\u0004",
                    new IVSSuccessCallback() {
                        @Override
                        public void onSuccess(String s) {
                        }
                    },
                    new IVSErrorCallback() {
                        @Override
                        public void onError(String s) {
                        }
                    });
        }
        catch(FIDOConcurrentAccessException e){
            // 他の処理で　FidoSdkが使⽤中の場合呼ばれます
        }

        AppState.setViewStateA(null);
        AppState.setAnalytics(null);
    }

    private void clearAppInfo()
    {
        AppState.setRouter(null);
    }

    private void closeWithResult()
    {
        if (!getAdditionalData().customerConfirmation) {
            clearAppInfo();
        }
        setResult(1911);
        finish();
        ActivityTransition.overrideExitTransition(this, 1);
    }

    private String buildPurposeCode()
    {
        ArrayList<String> selected = userInfo.getEntries();

        String      purpose    = "";
        for(int i=0; i < selected.size(); i++)
        {
            if (selected.get(i).equals(getString(R.string.AO_INPUT_PURPOSE_1_TEXT) + "\n")) {
                purpose = purpose + "A";
            }
            if (selected.get(i).equals(getString(R.string.AO_INPUT_PURPOSE_2_TEXT) + "\n")) {
                purpose = purpose + "B";
            }
            if (selected.get(i).equals(getString(R.string.AO_INPUT_PURPOSE_3_TEXT) + "\n")) {
                purpose = purpose + "C";
            }
            if (selected.get(i).equals(getString(R.string.AO_INPUT_PURPOSE_4_TEXT) + "\n")) {
                purpose = purpose + "D";
            }
            if (selected.get(i).equals(getString(R.string.AO_INPUT_PURPOSE_5_TEXT) + "\n")) {
                purpose = purpose + "E";
            }
            if (selected.get(i).equals(getString(R.string.AO_INPUT_PURPOSE_6_TEXT) + "\n")) {
                purpose = purpose + "F";
            }
        }
        return purpose;

    }

    private String buildJobCode()
    {
        String job = userInfo.getText25();

        String      jobCode    = "";

        jobPickerList = getResources().getStringArray(R.array.AO_INPUT_JOB_PICKER_LIST);

        if (job.equals(jobPickerList[0])) {
            jobCode = "I";
        } else if (job.equals(jobPickerList[1])) {
            jobCode = "A";
        } else if (job.equals(jobPickerList[2])) {
            jobCode = "B";
        } else if (job.equals(jobPickerList[3])) {
            jobCode = "C";
        } else if (job.equals(jobPickerList[4])) {
            jobCode = "D";
        } else if (job.equals(jobPickerList[5])) {
            jobCode = "E";
        } else if (job.equals(jobPickerList[6])) {
            jobCode = "F";
        } else if (job.equals(jobPickerList[7])) {
            jobCode = "G";
        }
        return jobCode;

    }

    private void initViews()
    {
        // get flag of the opening mode
        customerConfirmationMode = getAdditionalData().customerConfirmation;

        // get card type of the opening mode
        residenceType = (getAdditionalData().cardType != null) ? getAdditionalData().cardType.getCode() : 0;

        // set text values from FormRecord
        // if residence card brand is used, information from FieldValues will be set
        setText_();

        scrollView = (ScrollView)findViewById(R.id.SCROLLVIEW);

        applyButton = (Button)findViewById(R.id.BUTTON_APPLY);
        applyButton.setEnabled(false);

        if (customerConfirmationMode) {

            TextView introduction1         = (TextView) findViewById(R.id.Ao1100_INTRODUCTION_1_TEXT);
            TextView introduction2         = (TextView) findViewById(R.id.Ao1100_INTRODUCTION_3_TEXT);

            introduction1.setText(getString(R.string.AO1100_INTRODUCTION_1_CUSTOMER_CONFIRMATION));
            introduction2.setText(getString(R.string.AO1100_INTRODUCTION_3_CUSTOMER_CONFIRMATION));
            findViewById(R.id.introductionText4).setVisibility(View.GONE);

            // progress bar change
            ImageView progressBar       = (ImageView) findViewById(R.id.Ao1100_PROGRESS_BAR);
            Bitmap progressBarImage     = BitmapFactory.decodeResource(getResources(), R.drawable.ao_1100_progress_bar_ccc);
            progressBar.setImageBitmap(progressBarImage);

            // hide the area not used in customer confirmation
            LinearLayout emailSection = (LinearLayout) findViewById(R.id.Ao1100_CUSTOMER_CONFIRMATION_HIDDEN_AREA);
            emailSection.setVisibility(View.GONE);

            // hide specific transaction, contact and purpose of the trade sections
            LinearLayout specificSection = (LinearLayout) findViewById(R.id.Ao1100_USER_INPUT_COUNTRY_SECTION);
            specificSection.setVisibility(View.GONE);
            LinearLayout contactInformationSection = (LinearLayout) findViewById(R.id.Ao1100_USER_INPUT_CONTACT_SECTION);
            contactInformationSection.setVisibility(View.GONE);
            LinearLayout purposeSection = (LinearLayout) findViewById(R.id.Ao1100_USER_INPUT_PURPOSE_SECTION);
            purposeSection.setVisibility(View.GONE);

            // hide additional account opening banner
            kabucomSection.setVisibility(View.GONE);
        }
    }

    private void openPurposeScreen() {
        Intent intent = new Intent(getApplicationContext(), Ao1120.class);
        startActivityForResult(intent, 1914);
    }

    private void openLivenessCheck() {
        Intent intent = new Intent(getApplicationContext(), Ao1400.class);
        Bundle extras = new Bundle();
        extras.putBoolean(
                getString(R.string.SKIPPED_LIVENESS),
                skippedLiveness
        );
        intent.putExtras(extras);
        startActivityForResult(intent, 1917);
        ActivityTransition.overrideEnterTransition(this, 2);
    }

    @Override
    public void run()
    {
        if (scrollDoneFlag == 0) {
            int scrollY = scrollView.getScrollY();
            int height = scrollView.getHeight();
            int scrollViewMeasuredHeight = scrollView.getChildCount();
            int scrollViewHeight = 0;
            if (scrollViewMeasuredHeight > 0) {
                View child = scrollView.getChildAt(scrollViewMeasuredHeight - 1);
                scrollViewHeight = child.getBottom();
            }
            if ((scrollY + height) >= scrollViewHeight) {
                applyButton.setEnabled(true);
                scrollDoneFlag = 1;
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 33);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        switch (requestCode) {

            case 1914:
                cancelAndFinish();
                break;

            case 1917:
                // 修正内容を反映
                saveInputFields();
                break;

            case 1877:
                switch (resultCode) {
                    case 0:
                        requestMobileAuth();
                        break;

                    case -4:
                        setResult(5);
                        break;

                    default:
                        // ポップアップ
                        showErrorDialog(AppState.getResourceLoader().getSubtitle());
                        lockButtons();
                        break;
                }
                break;

            case 1872:
                // store the application data after the application is accepted
                switch (resultCode) {
                    case 0:
                        AccountOpeningStore.setAppNo(getApplicationContext(), AppState.getNavigator().getAppNo());
                        AccountOpeningStore.setMobileEmailAddress(getApplicationContext(), AppState.getRequest().getText17());
                        AccountOpeningStore.setSkippedLiveness(getApplicationContext(), skippedLiveness);
                        AccountOpeningStore.setIdentificationDocumentType(getApplicationContext(), getAdditionalData().cardType);
                        clearSession();
                        requestVerificationMail();
                        break;

                    case -4:
                        setResult(5);
                        break;

                    default:
                        // ポップアップ
                        showErrorDialog(AppState.getResourceLoader().getSubtitle());
                        break;
                }
                break;

            case 1873:
                // After the registration is finished
                // If everything is ok
                // - call end point check the user Residence Card informations
                switch (resultCode) {
                    case 0:
                            // if user is using residence card brand, check this code first
                        if (getAdditionalData().cardType == CardType.RESIDENCE_CARD) {
                            requestResidenceCardCheck();
                        } else {
                            clearSessionData2();
                            openPurposeScreen();
                        }
                        break;

                    case -4:    // ネットワーク障害
                        setResult(5);
                        break;
                    default:
                        // ポップアップ
                        showErrorDialog(AppState.getResourceLoader().getSubtitle());
                        lockButtons();
                        break;
                }
                break;

            case 1874:
                switch (resultCode) {
                    case 0:
                        resetStoredStatus();
                        if (AppState.getDialogs() != null && AppState.getDialogs().getKey().equals("1")) {
                            continueRequest();
                        } else {
                            showErrorDialog(getString(R.string.Cm0110_ERROR_MSG));
                            lockButtons();
                        }
                        break;

                    case -4:
                        setResult(5);
                        break;

                    default:
                        showErrorDialog(AppState.getResourceLoader().getSubtitle());
                        lockButtons();
                        break;
                }
                break;

            // receive the check data result
            case 8001:
                // canceled all accesstoken and device value,
                // to make sure there are nothing interfering the register process
                clearSessionData2();
                openPurposeScreen();
                break;

            // receive the CIC check result
            case 8002:
                if(resultCode == 0) {
                    // canceled all accesstoken and device value,
                    // to make sure there are nothing interfering the register process
                    clearSessionData2();
                    openPurposeScreen();
                } else {
                    showErrorDialog(AppState.getResourceLoader().getSubtitle());
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void continueRequest()
    {
        if (skippedLiveness) {
            requestMobileAuth();
        } else {
            requestKycAppNo();
        }
    }

    private void resetStoredStatus()
    {
        KeyValueHolder km = AppState.getDialogs();
        if (km == null)
        { return; }

        if (!km.getKey().equals(expectedStatusCode)) {
            km.setValue("");
        }
    }

    private void clearSession()
    {
        if (AppState.getDialogs() != null) {
            AppState.getDialogs().setKey("");
        }
        AppState.setRouter(null);
    }
}
