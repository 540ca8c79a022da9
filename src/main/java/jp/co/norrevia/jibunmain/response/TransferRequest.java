/*
 * Checks a transfer result reply field by field and copies the fields into a UserDetails held in
 * AppState's secure storage. The constructor installs a new UserDetails. validate runs the base
 * validation and, if the result is OK, length-checks ten parameters; notifyResults then copies the
 * same ten into UserDetails. Parameter names come from string resources, and the check and send
 * method names do not follow the fields they touch, so each method's resource key is the real
 * guide to what it handles.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.UnsupportedEncodingException;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.exceptions.AppException;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.storage.UserDetails;

public class TransferRequest extends ResultParser {

    public TransferRequest(Activity activity, String param, int charMode) {
        super(activity, param, charMode);
        DebugLog.logEnter();
        // Installs a new UserDetails, so the send methods below write into an object created for
        // this request.
        AppState.getSecureStorage().setUserDetails(new UserDetails(activity));
    }

    private void sendSrcAcctDesc() {
        DebugLog.logEnter();
        // The key is the resource text for fldSrcAcctDesc, so changing that string resource
        // changes which reply parameter is read.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldSrcAcctDesc));
        AppState.getSecureStorage().getUserDetails().setSrcAcctDesc(value);
    }

    private void sendSrcAcctNo() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldSrcAcctNo));
        AppState.getSecureStorage().getUserDetails().setSrcAcctNo(value);
    }

    private void sendTransferDate() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldTransferDate));
        AppState.getSecureStorage().getUserDetails().setTransferDate(value);
    }

    private void checkErrorCode() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        // Despite its name this checks the AMOUNT_ORG parameter and allows 0 to 10 characters, so
        // an empty amount passes; sendAmount stores it.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.AMOUNT_ORG));
        this.checkLength(value, 0, 10);
    }

    private void checkErrorMessage() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        // Checks the balance parameter, 1 to 38 characters; sendBalance stores it.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.balance));
        this.checkLength(value, 1, 38);
    }

    private void checkResultCode() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        // Checks DESCRIPTION_ORG, 1 to 20 characters; sendDescription stores it.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.DESCRIPTION_ORG));
        this.checkLength(value, 1, 20);
    }

    private void showErrorCode() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        // Checks fldCustName, 1 to 40 characters.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldCustName));
        this.checkLength(value, 1, 40);
    }

    private void showErrorMessage() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        // Checks fldCustPID, which must be exactly 10 characters.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldCustPID));
        this.checkLength(value, 10, 10);
    }

    private void showResultCode() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        // Checks fldRequestId, 1 to 29 characters.
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldRequestId));
        this.checkLength(value, 1, 29);
    }

    private void checkSessionId() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldSessionId));
        // The session id must be 1 to 18 characters.
        this.checkLength(value, 1, 18);
    }

    private void checkSrcAcctDesc() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldSrcAcctDesc));
        // The account description allows up to 4021 characters, far more than any other field
        // here.
        this.checkLength(value, 1, 4021);
    }

    private void checkSrcAcctNo() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldSrcAcctNo));
        // The source account number must be 15 or 16 characters long.
        this.checkLength(value, 15, 16);
    }

    private void checkTransferDate() throws UnsupportedEncodingException,
            AppException {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldTransferDate));
        // The transfer date may be empty (0 to 10 characters).
        this.checkLength(value, 0, 10);
    }

    private void sendAmount() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.AMOUNT_ORG));
        AppState.getSecureStorage().getUserDetails().setAmount(value);
    }

    private void sendBalance() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.balance));
        AppState.getSecureStorage().getUserDetails().setBalance(value);
    }

    private void sendDescription() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.DESCRIPTION_ORG));
        AppState.getSecureStorage().getUserDetails().setDescription(value);
    }

    private void sendCustName() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldCustName));
        AppState.getSecureStorage().getUserDetails().setCustName(value);
    }

    private void sendCustPid() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldCustPID));
        AppState.getSecureStorage().getUserDetails().setCustPid(value);
    }

    private void sendRequestId() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldRequestId));
        AppState.getSecureStorage().getUserDetails().setRequestId(value);
    }

    private void sendSessionId() {
        DebugLog.logEnter();
        String value = (String) this.getParams().get(
                this.getActivity().getString(R.string.fldSessionId));
        AppState.getSecureStorage().getUserDetails().setSessionId(value);
    }

    @Override
    public void validate() throws UnsupportedEncodingException, AppException {
        DebugLog.logEnter();
        super.validate();
        // The field checks run only when the base result is OK; otherwise the reply is judged by
        // super.validate alone.
        if (this.isResultOk()) {
            // The checks run in this order, and if one throws, those after it do not run.
            this.checkSessionId();
            this.showResultCode();
            this.checkErrorMessage();
            this.showErrorCode();
            this.checkTransferDate();
            this.checkSrcAcctNo();
            this.checkSrcAcctDesc();
            this.showErrorMessage();
            this.checkErrorCode();
            this.checkResultCode();
        }
    }

    @Override
    public void notifyResults() {
        DebugLog.logEnter();
        super.notifyResults();
        // Uses the same result gate as validate: when the result is not OK, the UserDetails
        // installed by the constructor receives none of these fields.
        if (this.isResultOk()) {
            this.sendSessionId();
            this.sendRequestId();
            this.sendBalance();
            this.sendCustName();
            this.sendTransferDate();
            this.sendSrcAcctNo();
            this.sendSrcAcctDesc();
            this.sendCustPid();
            this.sendAmount();
            this.sendDescription();
        }
    }
}
