package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.CodeRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.storage.AccountFields;
import jp.co.norrevia.jibunmain.storage.SecureStorage;

/**
 * IF_ID に応じたリクエストを送信し、応答を処理する
 */
public class ServerRequest extends HttpRequestThread {

    public ServerRequest(Handler hndl, Runnable callback) {
        super(hndl, callback);
        DebugLog.logEnter();
    }

    private void dispatch(int if_id) {
        DebugLog.logEnter();
        String response = getResponse();
        Runnable callback = getCallback();

        // The callback is cast to Activity below, so a callback that is not an Activity throws
        // ClassCastException here.
        if (response != null && callback != null) {
            ResultParser processor = null;
            switch (if_id) {
                case 1010: {
                    processor = new ShopOrderForm((Activity) callback, response, if_id);
                    break;
                }
                case 1011: {
                    processor = new InquiryRequest((Activity) callback, response, if_id);
                    break;
                }
                case 1012: {
                    processor = new TransferRequest((Activity) callback, response, if_id);
                    break;
                }
                case 1013: {
                    processor = new TransferInputForm((Activity) callback, response, if_id);
                    break;
                }
                case 1014: {
                    processor = new CompletionHandler((Activity) callback, response, if_id);
                    break;
                }
            }

            // Only IF_ID 1010 to 1014 have handlers; any other value ends up here with kind -1.
            if (processor == null) {
                DebugLog.logError("RESPONSE : null");
                // This path posts the callback itself; run() posts it again after dispatch
                // returns, so the callback runs twice for an unknown IF_ID.
                setKind(-1);
                postCallback();
                return;
            }
            processor.execute();
            setKind(processor.getResultCode());
        } else {
            setKind(-1);
        }
    }

    /**
     * An IF_ID outside 1010 to 1014 leaves result false, and run() then aborts with kind -1.
     */
    private boolean buildParams(int if_id) {
        DebugLog.logEnter();
        boolean result = false;
        switch (if_id) {
            case 1010: {
                result = buildEdyParams();
                break;
            }
            case 1011: {
                result = buildCardParams();
                break;
            }
            case 1012: {
                result = buildLoginParams();
                break;
            }
            case 1013: {
                result = buildTransferParams();
                break;
            }
            case 1014: {
                result = buildInquiryParams();
                break;
            }
        }
        return result;
    }

    /**
     * This maps IF_ID to a session parameter index holding the request URL, e.g. 1010 maps to 67.
     * It returns false when the IF_ID is unknown or the session has no URL for it.
     */
    private boolean loadRequestUrl(int if_id) {
        DebugLog.logEnter();
        int url_id = -1;
        switch (if_id) {
            case 1010: {
                url_id = 67;
                break;
            }
            case 1011: {
                url_id = 63;
                break;
            }
            case 1012: {
                url_id = 64;
                break;
            }
            case 1013: {
                url_id = 65;
                break;
            }
            case 1014: {
                url_id = 66;
                break;
            }
        }
        boolean result = false;
        if (url_id != -1) {
            String url = AppState.getLifecycleManager().getUrl(url_id, 0);
            if (url != null) {
                result = true;
                setUrl(url);
            }
        }
        return result;
    }

    /**
     * Content-Length is the length of the post data in Java chars, not in encoded bytes. It
     * matches the byte count here only because the query is URL-encoded and therefore ASCII.
     */
    private void setContentLengthHeader() {
        DebugLog.logEnter();
        try {
            int val = getPostData().length();
            String value = Integer.toString(val);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", value);
            setParams(headers);
        } catch (NullPointerException e) {
            setParams((HashMap<String,String>) null);
        }
    }

    private boolean buildInquiryParams() {
        DebugLog.logEnter();
        boolean result = false;
        try {
            // 保存済みのリクエストがあればそれを再送する
            String temp = AppState.getSecureStorage().load();
            if (temp != null) {
                setPostData(temp);
                result = true;
            } else {
                QueryBuilder builder = new QueryBuilder((Activity) getCallback());
                SecureStorage storage = AppState.getSecureStorage();

                temp = storage.getAccountFields().getText2();
                String shopping_company_code = temp;

                temp = storage.getAccountFields().getText1();
                String ediinfo = temp;

                temp = storage.getAccountFields().getText5();
                String incompletedurl = temp;

                temp = storage.getUserDetails().getRequestId();
                String request_id = temp;

                temp = storage.getUserDetails().getSessionId();
                String session_id = temp;

                temp = storage.getUserDetails().getSrcAcctNo();
                String src_acct_no = temp;

                temp = storage.getSecureFields().getTransferDate();
                String transfer_date = temp;

                temp = storage.getSecureFields().getCustName();
                String cust_name = temp;

                temp = storage.getSecureFields().getSrcAcctDesc();
                String src_acct_desc = temp;

                temp = storage.getSecureFields().getSrcAcctBal();
                String src_acct_bal = temp;

                builder.appendParamByResId(R.string.DISPTYPE, R.string.DISPTYPE_spappli);
                builder.appendParam(R.string.HDN_SHOPPINGCOMPANYCODE, shopping_company_code);
                builder.appendParam(R.string.HDN_EDIINFO, ediinfo);
                builder.appendParam(R.string.HDN_INCOMPLETEDURL, incompletedurl);
                builder.appendParam(R.string.fldRequestId, request_id);
                builder.appendParam(R.string.fldSessionId, session_id);
                builder.appendParamByResId(R.string.PAGE_ID, R.string.PAGE_ID_W011);
                builder.appendParam(R.string.fldSrcAcctNo, src_acct_no);
                builder.appendParam(R.string.fldTransferDate, transfer_date);
                builder.appendParamByResId(R.string.retryFlag, R.string.retryFlag_0);
                builder.appendParam(R.string.fldCustName, cust_name);
                builder.appendParam(R.string.fldSrcAcctDesc, src_acct_desc);
                builder.appendParam(R.string.fldSrcAcctBal, src_acct_bal);

                setPostData(builder.getQueryString());
                // The result follows whether the query was saved. A failed save returns false even
                // though the post data is already set.
                result = AppState.getSecureStorage().save(builder.getQueryString());
            }
        } catch (Exception ignored) { }
        return result;
    }

    private boolean buildTransferParams() {
        DebugLog.logEnter();
        boolean result = false;
        try {
            QueryBuilder builder = new QueryBuilder((Activity) getCallback());

            String temp;

            Activity callback = (Activity) getCallback();
            SecureStorage storage = AppState.getSecureStorage();

            temp = storage.getAccountFields().getText2();
            String shopping_company_code = temp;

            temp = storage.getAccountFields().getText1();
            String ediinfo = temp;

            temp = storage.getAccountFields().getText5();
            String incompletedurl = temp;

            temp = storage.getUserDetails().getRequestId();
            String request_id = temp;

            temp = storage.getUserDetails().getSessionId();
            String session_id = temp;

            Intent intent = callback.getIntent();

            // The amount comes from the launching Intent. A missing extra yields null, which makes
            // appendParam throw, so the method returns false.
            temp = intent.getStringExtra("KEY_TRANS_YEN_AMT");
            String trans_yen_amt = temp;

            temp = storage.getUserDetails().getCustName();
            String cust_name = temp;

            temp = storage.getUserDetails().getTransferDate();
            String transfer_date = temp;

            temp = storage.getUserDetails().getSrcAcctNo();
            String src_acct_no = temp;

            temp = storage.getUserDetails().getBalance();
            String balance = temp;

            temp = storage.getUserDetails().getSrcAcctDesc();
            String srcAcctDesc = temp;

            temp = storage.getUserDetails().getCustPid();
            String custPID = temp;

            temp = storage.getUserDetails().getAmountOrg();
            String amount_org = temp;

            temp = storage.getUserDetails().getDescriptionOrg();
            String description_org = temp;

            builder.appendParamByResId(R.string.DISPTYPE, R.string.DISPTYPE_spappli);
            builder.appendParam(R.string.HDN_SHOPPINGCOMPANYCODE, shopping_company_code);
            builder.appendParam(R.string.HDN_EDIINFO, ediinfo);
            builder.appendParam(R.string.HDN_INCOMPLETEDURL, incompletedurl);
            builder.appendParam(R.string.fldRequestId, request_id);
            builder.appendParam(R.string.fldSessionId, session_id);
            builder.appendParam(R.string.HDN_TRANSYENAMT, trans_yen_amt);
            builder.appendParam(R.string.fldCustName, cust_name);
            builder.appendParam(R.string.fldTransferDate, transfer_date);
            builder.appendParam(R.string.fldSrcAcctNo, src_acct_no);
            builder.appendParam(R.string.balance, balance);
            builder.appendParam(R.string.fldSrcAcctDesc, srcAcctDesc);
            builder.appendParam(R.string.fldCustPID, custPID);
            builder.appendParam(R.string.AMOUNT_ORG, amount_org);
            builder.appendParam(R.string.DESCRIPTION_ORG, description_org);

            setPostData(builder.getQueryString());
            result = true;
        } catch (Exception ignored) { }
        return result;
    }

    private boolean buildEdyParams() {
        DebugLog.logEnter();
        boolean result = false;
        try {
            QueryBuilder builder = new QueryBuilder((Activity) getCallback());

            String edyno = AppState.getCardInfo().getEdyNo();

            builder.appendParam(R.string.EDYNO, edyno);
            setPostData(builder.getQueryString());
            result = true;
        } catch (Exception ignored) { }
        return result;
    }

    private boolean buildCardParams() {
        DebugLog.logEnter();
        boolean result = false;
        try {
            QueryBuilder builder = new QueryBuilder((Activity) getCallback());

            AccountFields af = AppState.getSecureStorage().getAccountFields();

            String shopping_company_code = af.getText2();

            String ediinfo = af.getText1();

            String incompletedurl = af.getText5();

            String shop_notice_url = af.getText3();

            String completedurl = af.getText4();

            // The amount is always sent as an empty value for this request.
            String trans_yen_amt = "";

            String desc = af.getText7();

            String change_amount_flag = af.getText6();

            String hash_value = af.getText8();

            builder.appendParamByResId(R.string.DISPTYPE, R.string.DISPTYPE_spappli);
            builder.appendParam(R.string.HDN_SHOPPINGCOMPANYCODE, shopping_company_code);
            builder.appendParam(R.string.HDN_EDIINFO, ediinfo);
            builder.appendParam(R.string.HDN_INCOMPLETEDURL, incompletedurl);
            builder.appendParam(R.string.SHOP_NOTICE_URL, shop_notice_url);
            builder.appendParam(R.string.HDN_COMPLETEDURL, completedurl);
            builder.appendParam(R.string.HDN_TRANSYENAMT, trans_yen_amt);
            builder.appendParam(R.string.fldDesc, desc);
            builder.appendParam(R.string.CHANGE_AMOUNT_FLAG, change_amount_flag);
            builder.appendParam(R.string.HASH_VALUE, hash_value);

            setPostData(builder.getQueryString());
            result = true;
        } catch (Exception ignored) { }
        return result;
    }

    private boolean buildLoginParams() {
        DebugLog.logEnter();
        boolean result = false;
        try {
            QueryBuilder builder = new QueryBuilder((Activity) getCallback());

            Activity callback = (Activity) getCallback();
            AccountFields af = AppState.getSecureStorage().getAccountFields();
            CodeRecord record = AppState.getDbHandler().getSettings().getCurrent();

            String shopping_company_code = af.getText2();

            String ediinfo = af.getText1();

            String incompletedurl = af.getText5();

            String crn1 = record.getCodeHead();

            String crn2 = record.getCodeTail();

            Intent intent = callback.getIntent();
            // The password is taken from the Intent extras and goes into the query as URL-encoded
            // text.
            String pw = intent.getStringExtra("KEY_IB_PASSWORD");

            String shop_notice_url = af.getText3();

            String completedurl = af.getText4();

            String trans_yen_amt = "";

            String desc = af.getText7();

            String change_amount_flag = af.getText6();

            String hash_value = af.getText8();

            builder.appendParamByResId(R.string.DISPTYPE, R.string.DISPTYPE_spappli);
            builder.appendParam(R.string.HDN_SHOPPINGCOMPANYCODE, shopping_company_code);
            builder.appendParam(R.string.HDN_EDIINFO, ediinfo);
            builder.appendParam(R.string.HDN_INCOMPLETEDURL, incompletedurl);
            builder.appendParam(R.string.fldLoginUserCRN1, crn1);
            builder.appendParam(R.string.fldLoginUserCRN2, crn2);
            builder.appendParam(R.string.fldPassword, pw);
            builder.appendParam(R.string.SHOP_NOTICE_URL, shop_notice_url);
            builder.appendParam(R.string.HDN_COMPLETEDURL, completedurl);
            builder.appendParam(R.string.HDN_TRANSYENAMT, trans_yen_amt);
            builder.appendParam(R.string.fldDesc, desc);
            builder.appendParam(R.string.CHANGE_AMOUNT_FLAG, change_amount_flag);
            builder.appendParam(R.string.HASH_VALUE, hash_value);

            setPostData(builder.getQueryString());
            result = true;
        } catch (Exception ignored) { }
        return result;
    }

    @Override
    public void run() {
        DebugLog.logEnter();
        Runnable callback = getCallback();
        // IF_ID defaults to 1 when there is no callback or no extra; 1 matches no case, so the
        // request aborts.
        int if_id = 1;
        if (callback != null) {
            if_id = ((Activity) callback).getIntent().getIntExtra("IF_ID", 1);
        }

        // The short-circuit means parameters are built only after a URL has been found.
        boolean canExec = loadRequestUrl(if_id) && buildParams(if_id);

        if (!canExec) {
            setKind(-1);
            postCallback();
        } else {
            // Responses are decoded as Shift_JIS, matching the SHIFT-JIS encoding that
            // QueryBuilder uses for requests.
            setResponseCharset("Shift_JIS");
            setContentLengthHeader();

            if (execute()) {
                // 通信完了まで待機する
                while (getResultCode() == 1) { }
                DebugLog.logInfo("COMM RESPONSE : " + getResponse());
                dispatch(if_id);
            } else {
                setKind(-1);
            }
            postCallback();
        }
    }
}
