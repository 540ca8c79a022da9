/*
 * Validates and stores the fields of a shop order reply held in the params map inherited from
 * ResultParser. validate runs the parent's checks first. Only when isResultOk holds does it check
 * eight fields with checkLength, each read under a key taken from a string resource, and a check
 * that throws stops the rest. notifyResults works the same way: it runs the parent step and then
 * copies the same eight values into the shop order fields of AppState's secure storage. Each value
 * is cast to String, so a non-String entry in params throws ClassCastException.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.exceptions.AppException;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.storage.AccountFields;

/**
 * 注文情報画面.
 *
 */
public class ShopOrderForm extends ResultParser {

	/**
	 * コンストラクタ.
	 *
	 * @param activity
	 * @param response
	 * @param statusCode
	 */
	public ShopOrderForm(final Activity activity, final String response, final int statusCode) {
		super(activity, response, statusCode);
		DebugLog.logEnter();
        // Runs on every construction, so each new form registers a new AccountFields for its
        // activity before validate or notifyResults is called.
        AppState.getSecureStorage().register(new AccountFields(activity));
	}

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void checkErrorCode() throws UnsupportedEncodingException, AppException {
        // Passes the CHANGE_AMOUNT_FLAG value to checkLength with both the minimum and the maximum
        // set to 1.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String changeAmountFlag = (String) params.get(getActivity().getString(R.string.CHANGE_AMOUNT_FLAG));
        checkLength(changeAmountFlag, 1, 1);
	}

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void checkErrorMessage() throws UnsupportedEncodingException, AppException {
        // Passes the completed URL to checkLength with bounds 1 to 350.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String completedUrl = (String) params.get(getActivity().getString(R.string.HDN_COMPLETEDURL));
        checkLength(completedUrl, 1, 350);
	}

	/**
     * 渡されたレスポンスをバリデート.
     *
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws AppException
     */
    private void checkResultCode() throws UnsupportedEncodingException, AppException {
        // Passes the EDI info to checkLength with bounds 20 to 20, so it must have exactly that
        // length.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String edi = (String) params.get(getActivity().getString(R.string.HDN_EDIINFO));
        checkLength(edi, 20, 20);
    }

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void showErrorCode() throws UnsupportedEncodingException, AppException {
        // Passes the description to checkLength with bounds 0 to 20; the minimum of 0 allows an
        // empty value.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String desc = (String) params.get(getActivity().getString(R.string.fldDesc));
        checkLength(desc, 0, 20);
	}

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
    private void showErrorMessage() throws UnsupportedEncodingException, AppException {

    	// Passes the hash value to checkLength with bounds 64 to 64.
    	DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String hashValue = (String) params.get(getActivity().getString(R.string.HASH_VALUE));
        checkLength(hashValue, 64, 64);
    }

	/**
	 * 未完了URLのバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void showResultCode() throws UnsupportedEncodingException, AppException {
        // Passes the incompleted URL to checkLength with bounds 1 to 350.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String incompletedUrl = (String) params.get(getActivity().getString(R.string.HDN_INCOMPLETEDURL));
        checkLength(incompletedUrl, 1, 350);
	}

	/**
	 * 加盟店URLのバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
    private void validateShopNoticeUrl() throws UnsupportedEncodingException, AppException {
        // Passes the shop notice URL to checkLength with bounds 0 to 350, so an empty value is
        // within range.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String shopNoticeUrl = (String) params.get(getActivity().getString(R.string.SHOP_NOTICE_URL));
        checkLength(shopNoticeUrl, 0, 350);
    }

	/**
	 * 加盟店企業コードのバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
    private void validateShopCompanyCode() throws UnsupportedEncodingException, AppException {
        // Passes the shopping company code to checkLength with bounds 6 to 6.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String shopCompanyCode = (String) params.get(getActivity().getString(R.string.HDN_SHOPPINGCOMPANYCODE));
        checkLength(shopCompanyCode, 6, 6);
    }
    
	/**
	 * 金額変更フラグを注文情報に登録.
	 */
    private void storeChangeAmountFlag() {
        // Each store method copies its params value unchanged; a key missing from the map gives
        // null.
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String changeAmountFlag = (String) params.get(getActivity().getString(R.string.CHANGE_AMOUNT_FLAG));
        AppState.getSecureStorage().getShopOrderFields().setChangeAmountFlag(changeAmountFlag);
    }

	/**
	 * 完了URLを注文情報に登録.
	 */
    private void storeCompletedUrl() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String completedUrl = (String) params.get(getActivity().getString(R.string.HDN_COMPLETEDURL));
        AppState.getSecureStorage().getShopOrderFields().setCompletedUrl(completedUrl);
    }

	/**
	 * EDI情報を注文情報に登録.
	 */
    private void storeEdiInfo() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String ediInfo = (String) params.get(getActivity().getString(R.string.HDN_EDIINFO));
        AppState.getSecureStorage().getShopOrderFields().setEdiInfo(ediInfo);
    }

	/**
	 * 摘要を注文情報に登録.
	 */
    private void storeDesc() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String desc = (String) params.get(getActivity().getString(R.string.fldDesc));
        AppState.getSecureStorage().getShopOrderFields().setDesc(desc);
    }

	/**
	 * 注文ハッシュ値を注文情報に登録.
	 */
    private void storeHashValue() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String hashValue = (String) params.get(getActivity().getString(R.string.HASH_VALUE));
        AppState.getSecureStorage().getShopOrderFields().setHashValue(hashValue);
    }

	/**
	 * 未完了URLを注文情報に登録.
	 */
    private void storeIncompleteUrl() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String incompleteUrl = (String) params.get(getActivity().getString(R.string.HDN_INCOMPLETEDURL));
        AppState.getSecureStorage().getShopOrderFields().setIncompleteUrl(incompleteUrl);
    }

	/**
	 * 加盟店URLを注文情報に登録.
	 */
    private void storeShopNoticeUrl() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String shopNoticeUrl = (String) params.get(getActivity().getString(R.string.SHOP_NOTICE_URL));
        AppState.getSecureStorage().getShopOrderFields().setShopNoticeUrl(shopNoticeUrl);
    }

	/**
	 * 企業コードを注文情報に登録.
	 */
    private void storeShopCompanyCode() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String shopCompanyCode = (String) params.get(getActivity().getString(R.string.HDN_SHOPPINGCOMPANYCODE));
        AppState.getSecureStorage().getShopOrderFields().setShopCompanyCode(shopCompanyCode);
    }
    
	@Override
	public void validate() throws UnsupportedEncodingException, AppException {
        // Runs super.validate first so that isResultOk reflects the parent's checks. Each check
        // here only reads params, so their order affects just which failure surfaces first.
        DebugLog.logEnter();
        super.validate();
        if (isResultOk()) {
            checkResultCode();
            validateShopCompanyCode();
            validateShopNoticeUrl();
            checkErrorMessage();
            showResultCode();
            checkErrorCode();
            showErrorCode();
            showErrorMessage();
        }
	}

	/**
	 * 最終的な注文情報をstoreに保存.
	 */
	@Override
    public void notifyResults() {
        // The store methods copy values without checking them, so validate is expected to run
        // before this.
        DebugLog.logEnter();
        super.notifyResults();
        if (isResultOk()) {

            storeEdiInfo();

            storeShopCompanyCode();

            storeShopNoticeUrl();

            storeCompletedUrl();

            storeIncompleteUrl();

            storeChangeAmountFlag();

            storeDesc();

            storeHashValue();
        }
	}
}
