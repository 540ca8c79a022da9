/*
 * Validates and stores the fields of a transfer input reply held in the params map inherited from
 * ResultParser. After the parent's validate, and only when isResultOk holds, five values get
 * length checks through checkLength. notifyResults, under the same condition, copies those five
 * values into the SecureFields of AppState's secure storage, using setters whose names differ from
 * the fields as the store methods note. The constructor registers a new SecureFields for the
 * activity before either step runs.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.exceptions.AppException;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.storage.SecureFields;

/**
 * 振込情報入力画面の注文情報.
 *
 */
public class TransferInputForm extends ResultParser {

    /**
	 * コンストラクタ.
	 *
	 * @param activity
	 * @param response
	 * @param statusCode
	 */
	public TransferInputForm(final Activity activity, final String response, final int statusCode) {
		super(activity, response, statusCode);
		DebugLog.logEnter();
        AppState.getSecureStorage().register(new SecureFields(activity));
	}

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void checkErrorCode() throws UnsupportedEncodingException, AppException {
        // Passes the customer name to checkLength with bounds 1 to 40.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String custName = (String) params.get(getActivity().getString(R.string.fldCustName));
        checkLength(custName, 1, 40);
	}

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void checkErrorMessage() throws UnsupportedEncodingException, AppException {
        // Passes the source account balance to checkLength with bounds 1 to 38.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String srcAcctBal = (String) params.get(getActivity().getString(R.string.fldSrcAcctBal));
        checkLength(srcAcctBal, 1, 38);
	}

	/** 受け取ったレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void checkResultCode() throws UnsupportedEncodingException, AppException {
        // Passes the source account description to checkLength with bounds 1 to 4021.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String srcAcctDesc = (String) params.get(getActivity().getString(R.string.fldSrcAcctDesc));
        checkLength(srcAcctDesc, 1, 4021);
	}

	/**
	 * 渡されたレスポンスをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
	private void showErrorCode() throws UnsupportedEncodingException, AppException {
        // Passes the transfer date to checkLength with bounds 0 to 10, so an empty date is within
        // range.
        DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String transferDate = (String) params.get(getActivity().getString(R.string.fldTransferDate));
        checkLength(transferDate, 0, 10);
	}

	/**
	 * 必須パラメータをバリデート.
	 *
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws AppException
	 */
    private void showErrorMessage() throws UnsupportedEncodingException, AppException {

    	// Passes the transfer amount to checkLength with bounds 1 to 5.
    	DebugLog.logEnter();
        Map<?, ?> params = getParams();
        String transferAmount = (String) params.get(getActivity().getString(R.string.HDN_TRANSYENAMT));
        checkLength(transferAmount, 1, 5);
    }

	/**
	 * 振込先口座を登録<br>
	 * fldCustNameをlabelに登録.
	 */
	private void showResultCode() {
        // Copies fldCustName into the label of SecureFields without checking it, which is why
        // validate must run first.
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String text6 = (String) params.get(getActivity().getString(R.string.fldCustName));
        AppState.getSecureStorage().getSecureFields().setLabel(text6);
	}

	/**
	 * fldSrcAcctBalをcipherValueに登録.
	 */
    private void storeSrcAcctBal() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String text7 = (String) params.get(getActivity().getString(R.string.fldSrcAcctBal));
        AppState.getSecureStorage().getSecureFields().setCipherValue(text7);
    }

	/**
	 * fldSrcAcctDescをmemoに登録.
	 */
    private void storeSrcAcctDesc() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String text8 = (String) params.get(getActivity().getString(R.string.fldSrcAcctDesc));
        AppState.getSecureStorage().getSecureFields().setMemo(text8);
    }

	/**
	 * 振込日を登録.
	 */
	private void storeTransferDate() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String text4 = (String) params.get(getActivity().getString(R.string.fldTransferDate));
        // The transfer date is stored through setType.
        AppState.getSecureStorage().getSecureFields().setType(text4);
	}

	/**
	 * 振込を登録.
	 *
	 */
    private void storeTransferAmount() {
        DebugLog.logEnter();
		Map<?, ?> params = getParams();
        String text1 = (String) params.get(getActivity().getString(R.string.HDN_TRANSYENAMT));
        // The transfer amount is stored through setCipherId.
        AppState.getSecureStorage().getSecureFields().setCipherId(text1);
		
	}
	
	@Override
	public void validate() throws UnsupportedEncodingException, AppException {
        // Runs super.validate first so that isResultOk reflects the parent's checks. The amount is
        // checked first, and a check that throws stops the rest.
        DebugLog.logEnter();
        super.validate();
        if (isResultOk()) {
            showErrorMessage();
            checkErrorCode();
            checkResultCode();
            showErrorCode();
            checkErrorMessage();
        }
	}

	/**
	 * 最終的な口座情報をstoreに保存.
	 */
	@Override
    public void notifyResults() {
        // Stores the five values only when isResultOk holds. Each one is cast to String, so a
        // non-String entry in params throws ClassCastException.
        DebugLog.logEnter();
        super.notifyResults();
        if (isResultOk()) {

            storeTransferAmount(); 
            
    		showResultCode(); 
    		storeSrcAcctDesc();

            storeTransferDate();

    		storeSrcAcctBal();
        }
	}
}
