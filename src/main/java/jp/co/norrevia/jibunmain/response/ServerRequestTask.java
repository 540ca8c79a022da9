/*
 * Builds a signed request for one server interface, sends it on a background thread, parses the
 * reply and reports a numeric result kind to the Activity that serves as the callback. run reads
 * the interface id from that Activity's intent, and showMessageForId maps the id to a URL.
 * sendRequestByType then picks a body builder, and after execute and a wait, runTask picks the
 * parser for the same id. Most builders wrap intent extras in a Request XML element and post three
 * parameters: a timestamp, the URL-encoded XML and a digest of both. The licence-image builder
 * writes a multipart body instead, and requestFailed tells run that a builder has already reported
 * its own failure.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

import errors.ResultCodeException;
import app.auth.codec.crypto.data.AuthResult;
import app.auth.codec.crypto.data.RequestData;
import jp.co.norrevia.jibunmain.Ao0500;
import jp.co.norrevia.jibunmain.Ao0800;
import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.LivenessImages;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.St0100;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FeatureFlags;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.session.AppState;

public class ServerRequestTask extends HttpRequestThread {

	/**
	 * run checks this flag right after the body is built and returns without executing the
	 * request, so the callback posted by the builder is the only report for that run.
	 */
	private boolean requestFailed = false; // set once a failed body build has posted the callback

	/**
	 * The runnable is cast to Activity throughout this class, so callers must pass an Activity
	 * that also implements Runnable, or each cast throws ClassCastException.
	 */
	public ServerRequestTask(Handler handler, Runnable runnable){
		super(handler, runnable);
		DebugLog.logEnter();
	}
	
	/**
	 * Joins the timestamp, the payload and the decrypted secret with "!" and digests the result
	 * with CryptoUtil.digest2. Nearly every builder signs the raw XML here. The licence-image
	 * builder instead signs the intent's param1 together with the application number.
	 */
	private String signRequest(String param1, String request){
		DebugLog.logEnter();
		// For a 14-digit timestamp T and body "<Request>…</Request>", the digested string is
		// "T!<Request>…</Request>!" followed by the secret, so a change to any of the three parts
		// gives a different param3.
		String struct = param1 + "!" + request + "!" + CryptoUtil.decryptSecretC();
		String param3 = CryptoUtil.digest2(struct, 1);
		return param3;
	}

	/**
	 * Sends the applicant's name, sex, birth date, address, phones, e-mails, consent answers and
	 * residency flags for interface 1870. Each value is read from the calling Activity's intent
	 * extras.
	 */
	private void sendPersonalInfoRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String kanji_first_name = a.getIntent().getStringExtra("KEY_FLD_KANJI_FIRST_NAME");
			String kanji_last_name = a.getIntent().getStringExtra("KEY_FLD_KANJI_LAST_NAME");
			String kana_first_name = a.getIntent().getStringExtra("KEY_FLD_KANA_FIRST_NAME");
			String kana_last_name = a.getIntent().getStringExtra("KEY_FLD_KANA_LAST_NAME");
			String gender = a.getIntent().getStringExtra("KEY_FLD_GENDER");
			String sex = a.getIntent().getStringExtra("KEY_FLD_SEX");
			String year = a.getIntent().getStringExtra("KEY_FLD_YEAR");
			String month = a.getIntent().getStringExtra("KEY_FLD_MONTH");
			String date = a.getIntent().getStringExtra("KEY_FLD_DATE");
			String post1 = a.getIntent().getStringExtra("KEY_FLD_POST1");
			String post2 = a.getIntent().getStringExtra("KEY_FLD_POST2");
			String perfecture = a.getIntent().getStringExtra("KEY_FLD_PERFECTURE");
			String city = a.getIntent().getStringExtra("KEY_FLD_CITY");
			String block = a.getIntent().getStringExtra("KEY_FLD_BLOCK");
			String home_ph = a.getIntent().getStringExtra("KEY_FLD_HOME_PH");
			String mobile_ph = a.getIntent().getStringExtra("KEY_FLD_MOBILE_PH");
			String mobile_email1 = a.getIntent().getStringExtra("KEY_FLD_MOBILE_EMAIL1");
			String mobile_email2 = a.getIntent().getStringExtra("KEY_FLD_MOBILE_EMAIL2");
			String pc_email1 = a.getIntent().getStringExtra("KEY_FLD_PC_EMAIL1");
			String pc_email2 = a.getIntent().getStringExtra("KEY_FLD_PC_EMAIL2");			
			String terms_conditions_agree = a.getIntent().getStringExtra("KEY_FLD_SEL_TERMS_CONDITIONS_AGREE");
			String gangster_elim_agree = a.getIntent().getStringExtra("KEY_FLD_SEL_GANGSTER_ELIM_AGREE");				
			String residing_japan_flg = a.getIntent().getStringExtra("KEY_FLD_RESIDING_JAPAN_FLG");
			String specific_transaction_flg = a.getIntent().getStringExtra("KEY_FLD_SPECIFIC_TRANSACTION_FLG");			
			xmlDoc.appendOpeningTag(R.string.Request);
			xmlDoc.appendElement(R.string.fldKanjiFirstname, escapeXml(kanji_first_name));
			xmlDoc.appendElement(R.string.fldKanjiLastName, escapeXml(kanji_last_name));
			xmlDoc.appendElement(R.string.fldKanaFirstname, escapeXml(kana_first_name));
			xmlDoc.appendElement(R.string.fldKanaLastName, escapeXml(kana_last_name));
			xmlDoc.appendElement(R.string.fldGender, escapeXml(gender));
			xmlDoc.appendElement(R.string.fldSex, escapeXml(sex));
			xmlDoc.appendElement(R.string.fldYear, escapeXml(year));
			xmlDoc.appendElement(R.string.fldMonth, escapeXml(month));
			xmlDoc.appendElement(R.string.fldDate, escapeXml(date));
			xmlDoc.appendElement(R.string.fldPost1, escapeXml(post1));
			xmlDoc.appendElement(R.string.fldPost2, escapeXml(post2));
			xmlDoc.appendElement(R.string.fldPerfecture, escapeXml(perfecture));
			xmlDoc.appendElement(R.string.fldCity, escapeXml(city));
			xmlDoc.appendElement(R.string.fldBlock, escapeXml(block));
			xmlDoc.appendElement(R.string.fldHomePh, escapeXml(home_ph));
			xmlDoc.appendElement(R.string.fldMobilePh, escapeXml(mobile_ph));
			xmlDoc.appendElement(R.string.fldMobileemail1, escapeXml(mobile_email1));
			xmlDoc.appendElement(R.string.fldMobileemail2, escapeXml(mobile_email2));
			xmlDoc.appendElement(R.string.fldPCEmail1, escapeXml(pc_email1));
			xmlDoc.appendElement(R.string.fldPCEmail2, escapeXml(pc_email2));
			xmlDoc.appendElement(R.string.fldSelTermsConditionsAgree, escapeXml(terms_conditions_agree));
			xmlDoc.appendElement(R.string.fldSelGangsterElimAgree, escapeXml(gangster_elim_agree));
			xmlDoc.appendElement(R.string.fldResidingJapanFlg, escapeXml(residing_japan_flg));
			xmlDoc.appendElement(R.string.fldSpecificTransactionFlg, escapeXml(specific_transaction_flg));
			xmlDoc.appendClosingTag(R.string.Request);
			
			// The order matters: the timestamp is taken first, then the finished XML is read and
			// signed. Only after that are the three parameters appended, so the digest covers
			// exactly the XML text sent as param2.
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				// The XML is URL-encoded as Shift-JIS before it is posted. If encoding throws,
				// param2 is sent as an empty string, while param3 is still the digest of the
				// un-encoded XML.
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			// Unset extras come back as null and are passed to appendElement unchanged. These
			// fields are run through escapeXml before they are appended.
			setPostData(xmlDoc.getParams());
			
		}
		else {
			// With no callback there is no intent to read, so no body is built; the kind is set to
			// -1 and the callback is posted at once.
			setKind(-1);
			postCallback();
		}
	}
		
	/**
	 * Builds the body for interface 1871. It carries the same name, birth-date, address, phone and
	 * e-mail fields as the personal-info request, drops the consent and residency flags, and adds
	 * the two PIN fields.
	 */
	private void sendPinRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String kanji_first_name = a.getIntent().getStringExtra("KEY_FLD_KANJI_FIRST_NAME");
			String kanji_last_name = a.getIntent().getStringExtra("KEY_FLD_KANJI_LAST_NAME");
			String kana_first_name = a.getIntent().getStringExtra("KEY_FLD_KANA_FIRST_NAME");
			String kana_last_name = a.getIntent().getStringExtra("KEY_FLD_KANA_LAST_NAME");
			String gender = a.getIntent().getStringExtra("KEY_FLD_GENDER");
			String sex = a.getIntent().getStringExtra("KEY_FLD_SEX");
			String year = a.getIntent().getStringExtra("KEY_FLD_YEAR");
			String month = a.getIntent().getStringExtra("KEY_FLD_MONTH");
			String date = a.getIntent().getStringExtra("KEY_FLD_DATE");
			String post1 = a.getIntent().getStringExtra("KEY_FLD_POST1");
			String post2 = a.getIntent().getStringExtra("KEY_FLD_POST2");
			String perfecture = a.getIntent().getStringExtra("KEY_FLD_PERFECTURE");
			String city = a.getIntent().getStringExtra("KEY_FLD_CITY");
			String block = a.getIntent().getStringExtra("KEY_FLD_BLOCK");
			String home_ph = a.getIntent().getStringExtra("KEY_FLD_HOME_PH");
			String mobile_ph = a.getIntent().getStringExtra("KEY_FLD_MOBILE_PH");
			String mobile_email1 = a.getIntent().getStringExtra("KEY_FLD_MOBILE_EMAIL1");
			String mobile_email2 = a.getIntent().getStringExtra("KEY_FLD_MOBILE_EMAIL2");
			String pc_email1 = a.getIntent().getStringExtra("KEY_FLD_PC_EMAIL1");
			String pc_email2 = a.getIntent().getStringExtra("KEY_FLD_PC_EMAIL2");
			String pin1 = a.getIntent().getStringExtra("KEY_FLD_PIN1");
			String pin2 = a.getIntent().getStringExtra("KEY_FLD_PIN2");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			xmlDoc.appendElement(R.string.fldKanjiFirstname, escapeXml(kanji_first_name));
			xmlDoc.appendElement(R.string.fldKanjiLastName, escapeXml(kanji_last_name));
			xmlDoc.appendElement(R.string.fldKanaFirstname, escapeXml(kana_first_name));
			xmlDoc.appendElement(R.string.fldKanaLastName, escapeXml(kana_last_name));
			xmlDoc.appendElement(R.string.fldGender, escapeXml(gender));
			xmlDoc.appendElement(R.string.fldSex, escapeXml(sex));
			xmlDoc.appendElement(R.string.fldYear, escapeXml(year));
			xmlDoc.appendElement(R.string.fldMonth, escapeXml(month));
			xmlDoc.appendElement(R.string.fldDate, escapeXml(date));
			xmlDoc.appendElement(R.string.fldPost1, escapeXml(post1));
			xmlDoc.appendElement(R.string.fldPost2, escapeXml(post2));
			xmlDoc.appendElement(R.string.fldPerfecture, escapeXml(perfecture));
			xmlDoc.appendElement(R.string.fldCity, escapeXml(city));
			xmlDoc.appendElement(R.string.fldBlock, escapeXml(block));
			xmlDoc.appendElement(R.string.fldHomePh, escapeXml(home_ph));
			xmlDoc.appendElement(R.string.fldMobilePh, escapeXml(mobile_ph));
			xmlDoc.appendElement(R.string.fldMobileemail1, escapeXml(mobile_email1));
			xmlDoc.appendElement(R.string.fldMobileemail2, escapeXml(mobile_email2));
			xmlDoc.appendElement(R.string.fldPCEmail1, escapeXml(pc_email1));
			xmlDoc.appendElement(R.string.fldPCEmail2, escapeXml(pc_email2));			
			xmlDoc.appendElement(R.string.fldPin1, escapeXml(pin1));
			xmlDoc.appendElement(R.string.fldPin2, escapeXml(pin2));
			xmlDoc.appendClosingTag(R.string.Request);
			
			// The signing and posting steps match every other XML builder: a timestamp, the XML, a
			// digest of both, and a Shift-JIS URL-encoded copy of the XML as param2.
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
	
	/**
	 * Sends a single escaped zip code taken from KEY_FLD_ZIP_CODE for interface 1869. If the extra
	 * is missing, the element is appended with a null value.
	 */
	private void sendZipCodeRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String zip_code = a.getIntent().getStringExtra("KEY_FLD_ZIP_CODE");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			xmlDoc.appendElement(R.string.fldZipCode, escapeXml(zip_code));
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
	
	/**
	 * Chooses the response class for the interface id and lets it process the raw reply; its
	 * result code becomes the task's kind. If either the response or the callback is null, no
	 * parser runs and the kind is set to -1.
	 */
	private void runTask(int ifId){
		DebugLog.logEnter();
		ResponseBase res = null;
		int result_code = -1;
		
		String response = getResponse();
		Runnable callback = getCallback();
		
		// Each response class gets the same Activity, the raw response text and the interface id.
		// Ids with no case below leave res null.
		if(response != null && callback != null){
			switch(ifId){			
			case 11:
				res = new ResponseVerifier((Activity)callback, response, ifId);
				break;
			case 12:
				res = new AccountListParser((Activity)callback, response, ifId);
				break;
			case 13:
				res = new GenericResponse((Activity)callback, response, ifId);
				break;
			case 14:
				res = new AccountInfoParser((Activity)callback, response, ifId);
				break;
			case 15:
				res = new StatementResponse((Activity)callback, response, ifId);
				// Only the statement response takes an extra setting before processing:
				// KEY_DETAIL_STATETYPE, which defaults to 0 when the extra is missing.
				int stateType = ((Activity)callback).getIntent().getIntExtra("KEY_DETAIL_STATETYPE", 0);
				((StatementResponse)res).setResponseType(stateType);
				break;
			case 16:
				res = new LockChangeResponse((Activity)callback, response, ifId);
				break;
			case 17:
				res = new LockStatusResponse((Activity)callback, response, ifId);
				break;
			case 18:
				res = new ReturnUrlResponse((Activity)callback, response, ifId);
				break;
			case 19:
				res = new DepositBalanceParser((Activity)callback, response, ifId);
				break;
			case 1101:
				res = new KeyExchangeRequest((Activity)callback, response, ifId);
				break;
			case 1201:
				res = new PlainRequest((Activity)callback, response, ifId);
				break;
			case 1301:
				res = new ActivateRequest((Activity)callback, response, ifId);
				break;
			case 1401:
				res = new TransferResponseParser((Activity)callback, response, ifId);
				break;
			case 1501:
				res = new PageActivityTask((Activity)callback, response, ifId);
				break;
			case 1601:
				res = new AssetSummaryLoader((Activity)callback, response, ifId);
				break;
			case 1701:
				res = new StatusResponseParser((Activity)callback, response, ifId);
				break;
			case 1801:
				res = new TimelineParser((Activity)callback, response, ifId);
				break;
			case 1811:
				res = new ServerStatusResponse((Activity)callback, response, ifId);
				break;
			case 1821:
				res = new ContentsListRequest((Activity)callback, response, ifId);
				break;
			case 1831:
				res = new DetailedXmlResponse((Activity)callback, response, ifId);
				break;
			case 1841:
				res = new BasicXmlResponse((Activity)callback, response, ifId);
				break;
			case 1851:
				res = new CompanyCodeResponse((Activity)callback, response, ifId);
				break;
			case 1861:
				res = new DepositBalanceResponse((Activity)callback, response, ifId);
				break;
			case 1862:
				res = new DepositStatementTask((Activity)callback, response, ifId);
				break;
			case 1863:
				res = new CurrencyRateRequest((Activity)callback, response, ifId);
				break;
			case 1864:
				res = new CurrencyXmlTask((Activity)callback, response, ifId);
				break;
			case 1865:
				res = new CurrencyBalanceParser((Activity)callback, response, ifId);
				break;
			case 1866:
				res = new CurrencyStatementTask((Activity)callback, response, ifId);
				break;
			case 1867:
				res = new CardInfoTask((Activity)callback, response, ifId);
				break;
			case 1868:
				res = new UserInfoResponse((Activity)callback, response, ifId);
				break;
			case 1869:
				res = new AddressListResponse((Activity)callback, response, ifId);
				break;
			case 1870:
				res = new PlainResponse((Activity)callback, response, ifId);
				break;
			case 1871:
				res = new BranchInfoTask((Activity)callback, response, ifId);
				break;
			case 1872:
				res = new AccountOpenResponse((Activity) callback, response, ifId);
				break;
			case 1873:
				res = new XmlResponseHandler((Activity) callback, response, ifId);
				break;
			case 1874:
				res = new AuthResponse((Activity) callback, response, ifId);
				break;
			}
			
			if(res != null){
				// process must run before getResultCode, because the code is read from the parser
				// after it has handled the response.
				res.process();
				result_code = res.getResultCode();
			}
			else {
				// With no parser for the id, the method posts the callback and returns before
				// setKind, so the kind keeps whatever value it already had.
				DebugLog.logError("RESPONSE : null");
				
				postCallback();
				return;
			}
		}
		
		// result_code is still -1 here when the response or the callback was null, because the
		// parser block was skipped.
		setKind(result_code);
	}
	
	/**
	 * Builds the body for interface 1872, which is the largest of the form requests. It adds a
	 * request id, two request parameters, branch, occupation, purpose, app-version and securities
	 * flags to the personal fields, and sends the PIN pair as well.
	 */
	private void sendAccountOpenRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String tx_id = a.getIntent().getStringExtra("KEY_REQUEST_ID");
			String account_a = a.getIntent().getStringExtra("KEY_REQ_PARAM1");
			String pin = a.getIntent().getStringExtra("KEY_REQ_PARAM3");
			String kanji_first_name = a.getIntent().getStringExtra("KEY_FLD_KANJI_FIRST_NAME");
			String kanji_last_name = a.getIntent().getStringExtra("KEY_FLD_KANJI_LAST_NAME");
			String kana_first_name = a.getIntent().getStringExtra("KEY_FLD_KANA_FIRST_NAME");
			String kana_last_name = a.getIntent().getStringExtra("KEY_FLD_KANA_LAST_NAME");
			String gender = a.getIntent().getStringExtra("KEY_FLD_GENDER");
			String sex = a.getIntent().getStringExtra("KEY_FLD_SEX");
			String year = a.getIntent().getStringExtra("KEY_FLD_YEAR");
			String month = a.getIntent().getStringExtra("KEY_FLD_MONTH");
			String date = a.getIntent().getStringExtra("KEY_FLD_DATE");
			String post1 = a.getIntent().getStringExtra("KEY_FLD_POST1");
			String post2 = a.getIntent().getStringExtra("KEY_FLD_POST2");
			String perfecture = a.getIntent().getStringExtra("KEY_FLD_PERFECTURE");
			String city = a.getIntent().getStringExtra("KEY_FLD_CITY");
			String block = a.getIntent().getStringExtra("KEY_FLD_BLOCK");
			String home_ph = a.getIntent().getStringExtra("KEY_FLD_HOME_PH");
			String mobile_ph = a.getIntent().getStringExtra("KEY_FLD_MOBILE_PH");
			String mobile_email1 = a.getIntent().getStringExtra("KEY_FLD_MOBILE_EMAIL1");
			String mobile_email2 = a.getIntent().getStringExtra("KEY_FLD_MOBILE_EMAIL2");
			String pc_email1 = a.getIntent().getStringExtra("KEY_FLD_PC_EMAIL1");
			String pc_email2 = a.getIntent().getStringExtra("KEY_FLD_PC_EMAIL2");
			String pin1 = a.getIntent().getStringExtra("KEY_FLD_PIN1");
			String pin2 = a.getIntent().getStringExtra("KEY_FLD_PIN2");
			String branch_name = a.getIntent().getStringExtra("KEY_FLD_BRANCH_NAME");
			String branch_code = a.getIntent().getStringExtra("KEY_FLD_BRANCH_CODE");
			String new_occupation = a.getIntent().getStringExtra("KEY_FLD_NEW_OCCUPATION");
			String actual_txn_purpose = a.getIntent().getStringExtra("KEY_FLD_ACTUAL_TXN_PURPOSE");	
			String residing_japan_flg = a.getIntent().getStringExtra("KEY_FLD_RESIDING_JAPAN_FLG");
			String specific_transaction_flg = a.getIntent().getStringExtra("KEY_FLD_SPECIFIC_TRANSACTION_FLG");
			String app_version = a.getIntent().getStringExtra("KEY_FLD_APP_VERSION");
			String securities_acc_open_flg = a.getIntent().getStringExtra("KEY_FLD_SECURITIES_ACC_OPEN_FLG");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			// The three leading elements come from KEY_REQUEST_ID, KEY_REQ_PARAM1 and
			// KEY_REQ_PARAM3, in that order. They are followed by the same personal fields that
			// the other form builders use.
			xmlDoc.appendElement(R.string.RequestID, escapeXml(tx_id));
			xmlDoc.appendElement(R.string.req_param1, escapeXml(account_a));
			xmlDoc.appendElement(R.string.req_param3, escapeXml(pin));
			xmlDoc.appendElement(R.string.fldKanjiFirstname, escapeXml(kanji_first_name));
			xmlDoc.appendElement(R.string.fldKanjiLastName, escapeXml(kanji_last_name));
			xmlDoc.appendElement(R.string.fldKanaFirstname, escapeXml(kana_first_name));
			xmlDoc.appendElement(R.string.fldKanaLastName, escapeXml(kana_last_name));
			xmlDoc.appendElement(R.string.fldGender, escapeXml(gender));
			xmlDoc.appendElement(R.string.fldSex, escapeXml(sex));
			xmlDoc.appendElement(R.string.fldYear, escapeXml(year));
			xmlDoc.appendElement(R.string.fldMonth, escapeXml(month));
			xmlDoc.appendElement(R.string.fldDate, escapeXml(date));
			xmlDoc.appendElement(R.string.fldPost1, escapeXml(post1));
			xmlDoc.appendElement(R.string.fldPost2, escapeXml(post2));
			xmlDoc.appendElement(R.string.fldPerfecture, escapeXml(perfecture));
			xmlDoc.appendElement(R.string.fldCity, escapeXml(city));
			xmlDoc.appendElement(R.string.fldBlock, escapeXml(block));
			xmlDoc.appendElement(R.string.fldHomePh, escapeXml(home_ph));
			xmlDoc.appendElement(R.string.fldMobilePh, escapeXml(mobile_ph));
			xmlDoc.appendElement(R.string.fldMobileemail1, escapeXml(mobile_email1));
			xmlDoc.appendElement(R.string.fldMobileemail2, escapeXml(mobile_email2));
			xmlDoc.appendElement(R.string.fldPCEmail1, escapeXml(pc_email1));
			xmlDoc.appendElement(R.string.fldPCEmail2, escapeXml(pc_email2));
			xmlDoc.appendElement(R.string.fldPin1, escapeXml(pin1));
			xmlDoc.appendElement(R.string.fldPin2, escapeXml(pin2));
			xmlDoc.appendElement(R.string.fldBranchName, escapeXml(branch_name));
			xmlDoc.appendElement(R.string.fldBranchCode, escapeXml(branch_code));
			xmlDoc.appendElement(R.string.fldNewOccupation, escapeXml(new_occupation));
			xmlDoc.appendElement(R.string.fldActualTxnPurpose, escapeXml(actual_txn_purpose));
			xmlDoc.appendElement(R.string.fldResidingJapanFlg, escapeXml(residing_japan_flg));
			xmlDoc.appendElement(R.string.fldSpecificTransactionFlg, escapeXml(specific_transaction_flg));
			xmlDoc.appendElement(R.string.fldAppVersion, escapeXml(app_version));
			xmlDoc.appendElement(R.string.fldSecuritiesAccOpenFlg, escapeXml(securities_acc_open_flg));

			xmlDoc.appendClosingTag(R.string.Request);
				
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
							                                     "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
				
		}
		else {
			setKind(-1);
			postCallback();
		}
	}

	/**
	 * Turns a slash-separated date into eight digits when the year has four digits. Only the first
	 * three parts are used, and each single-character month or day gets a leading zero. A null
	 * input returns null, so the DOB element is appended as null.
	 */
	private String padDateParts(String Date){
		DebugLog.logEnter();
		if(Date == null)
			return null;
		
		final String delim = "/";
		
		// For example, "1980/1/5" splits into {"1980","1","5"} and returns "19800105", while
		// "1980/12/25" returns "19801225". Input with fewer than two slashes has no vals[2], so
		// the index access throws.
		String[] vals = Date.split(delim);
		String rv;
		rv = vals[0];
		if(vals[1].length() == 1){
			rv += "0" + vals[1];
		}
		else {
			rv += vals[1];
		}
		
		if(vals[2].length() == 1){
			rv += "0" + vals[2];
		}
		else {
			rv += vals[2];
		}

		return rv;
	}
	
	/**
	 * Picks the body builder for the interface id. Each builder fills the MultipartRequest and
	 * hands its output to setPostData or setPostBytes. An id with no case builds nothing, and
	 * exceptions from a builder reach run, which turns them into result kinds.
	 */
	private void sendRequestByType(int ifId) throws Exception{
		DebugLog.logEnter();
		MultipartRequest xmlDoc = new MultipartRequest((Activity)getCallback());
		switch(ifId){
		case 11:
			sendCrnRequest(xmlDoc);
			break;
			
		case 12:
			sendPinKeyRequest(xmlDoc);
			break;
		case 13:
		// These ids send an empty Request element, so the digest covers only the timestamp, the
		// empty XML and the secret.
		case 14:
		case 17:
		case 19:
			sendPlainRequest(xmlDoc);
			break;
			
		case 15:
			sendHistorySearchRequest(xmlDoc);
			break;
			
		case 16:
			sendTypeDetailRequest(xmlDoc);
			break;
			
		case 18:
			// The launch state is reset before the external-parameter body is built, so it is
			// reset even if building the body throws afterwards.
			St0100.resetLaunchState();
			sendExtParamRequest(xmlDoc);
			break;
			
		case 1101:
			sendActivationRequest(xmlDoc);
			break;
			
		case 1201:
			sendNonceRequest(xmlDoc);
			break;
			
		case 1301:
		case 1401:
		case 1601:
		case 1701:
		case 1811:		
		case 1821:
			sendPlainRequest(xmlDoc);
			break;

		case 1501:
			sendOtpRequest(xmlDoc);
			break;
			
		case 1801:
			sendDateRangeRequest(xmlDoc);
			break;
			
		case 1831:
			sendRegNotebookRequest(xmlDoc);
			break;
			
		case 1841:
			sendCreditDebitRequest(xmlDoc);
			break;
		case 1851:
			sendAtmQrRequest(xmlDoc);
			break;
		case 1861:
		case 1862:
		case 1863:
		case 1864:
		case 1865:
			sendDispPrdRequest(xmlDoc);
			break;
		case 1866:
		case 1867:
		case 1868:
			sendPlainRequest(xmlDoc);
			break;
		case 1869:
			sendZipCodeRequest(xmlDoc);
			break;
		case 1870:
			sendPersonalInfoRequest(xmlDoc);
			break;
		case 1871:
			sendPinRequest(xmlDoc);
			break;
		case 1872:
			sendAccountOpenRequest(xmlDoc);
			break;
		case 1873:
			sendLicenseImageRequest(xmlDoc);
			break;
		case 1874:
			sendAppNoRequest(xmlDoc);
			break;
		}
	}
	
	/**
	 * Sends the application number and the escaped mobile e-mail for interface 1874. The
	 * application number is appended as read from KEY_APP_NO.
	 */
	private void sendAppNoRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String appno = a.getIntent().getStringExtra("KEY_APP_NO");
			String mobile_email = a.getIntent().getStringExtra("KEY_MOBILE_MAIL");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			xmlDoc.appendElement(R.string.APP_NO, appno);
			xmlDoc.appendElement(R.string.MOBILE_MAIL, escapeXml(mobile_email));
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
		
	/**
	 * "&" is replaced first so the "&" inside the entities added by later replacements is not
	 * escaped a second time. For example, "<" becomes "&lt;", not "&amp;lt;". A null input returns
	 * null, so the element receives null.
	 */
	private String escapeXml(String Src){
		DebugLog.logEnter();
		if(Src == null)
			return null;
		
		String rv = Src;
		rv = rv.replace("&", "&amp;");
		rv = rv.replace("<", "&lt;");
		rv = rv.replace(">", "&gt;");
		rv = rv.replace("\"", "&quot;");
		rv = rv.replace("'", "&apos;");
		return rv;
	}
	/**
	 * 免許証画像送信用処理
	 */
	private void sendLicenseImageRequest(MultipartRequest xmlDoc){
		// Unlike the XML builders, this one writes a multipart body directly: four text parts come
		// first, then five file parts in a fixed order, IMAGE1 through IMAGE5.
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			try {
				Intent i = ((Activity)callback).getIntent();
				String requestId = i.getStringExtra("KEY_APP_NO");
				// The extra's key is itself a string resource, so the flag is looked up by the
				// resource's text. It defaults to false, which means the liveness images are
				// expected to exist.
				boolean skippedliveness = i.getBooleanExtra(((Activity)callback).getString(R.string.SKIPPED_LIVENESS), false);
				xmlDoc.startBody();
				// startBody comes first, and the boundary is then taken from the application
				// number, so every part written after this point is separated by that value.
				xmlDoc.setBoundary(requestId);

				// param1 is passed in through the intent rather than taken from getTimestamp. It
				// is also the first half of the signed string on the next step.
				String param1 = i.getStringExtra("KEY_PARAM1");
				xmlDoc.writeTextPart(param1, "param1", null, null);

				// The signature covers param1 and the application number, not an XML document,
				// because this request has no XML body.
				String param3 = signRequest(param1, requestId);
				xmlDoc.writeTextPart(param3, "param3", null, null);

				xmlDoc.writeTextPart(requestId, "APP_NO", null, null);

				String email = i.getStringExtra("KEY_MOBILE_MAIL");
				xmlDoc.writeTextPart(email, "MOBILE_MAIL", null, null);

				byte barr1[];
				// IMAGE1 comes from the stored preview file when liveness ran. When liveness was
				// skipped, the preview bitmap is re-encoded as a JPEG at quality 100 instead.
				if (!skippedliveness) {
					barr1 = Ao0800.loadPreviewFile();
				} else {
					ByteArrayOutputStream barr1Stream = new ByteArrayOutputStream();
					Bitmap bmp1 = Ao0800.getPreviewBitmap();
					bmp1.compress(Bitmap.CompressFormat.JPEG, 100, barr1Stream);
					barr1 = barr1Stream.toByteArray();
				}
				xmlDoc.writeFilePart(barr1, "IMAGE1", "licenseFront.jpg");

				// IMAGE2 and IMAGE3 are always re-encoded from bitmaps at JPEG quality 100. A null
				// bitmap here throws NullPointerException, which the IOException catch does not
				// handle, so run maps it to kind -1002.
				ByteArrayOutputStream barr2Stream = new ByteArrayOutputStream();
				Bitmap bmp2 = Ao0800.getFullBitmap();
				bmp2.compress(Bitmap.CompressFormat.JPEG, 100, barr2Stream);
				byte barr2[] = barr2Stream.toByteArray();
				xmlDoc.writeFilePart(barr2, "IMAGE2", "licenseBack.jpg");

				ByteArrayOutputStream barr3Stream = new ByteArrayOutputStream();
				Bitmap bmp3 = Ao0800.getCroppedBitmap();
				bmp3.compress(Bitmap.CompressFormat.JPEG, 100, barr3Stream);
				byte barr3[] = barr3Stream.toByteArray();
				xmlDoc.writeFilePart(barr3, "IMAGE3", "licenseDiagonal.jpg");

				if (!skippedliveness) {
					// The first two paths in the liveness list become IMAGE4 and IMAGE5, so the
					// list must hold at least two entries. A missing file raises an IOException,
					// which is handled by the catch below.
					List<String> livenessImages = LivenessImages.getLivenessImagePaths(Ao0500.requestId3, AppState.getAppContext());
					FileInputStream b4 = new FileInputStream(livenessImages.get(0));
					InputStream streamA = new BufferedInputStream(b4);
					xmlDoc.writeFilePart(org.apache.commons.io.IOUtils.toByteArray(streamA), "IMAGE4", "sdk1.jpg");
					streamA.close();

					FileInputStream b5 = new FileInputStream(livenessImages.get(1));
					InputStream streamB = new BufferedInputStream(b5);
					xmlDoc.writeFilePart(org.apache.commons.io.IOUtils.toByteArray(streamB), "IMAGE5", "sdk2.jpg");
					streamB.close();
				} else {
					// Empty parts with empty file names keep the same five image part names in the
					// body when liveness was skipped.
					xmlDoc.writeFilePart(new byte[0], "IMAGE4", "");
					xmlDoc.writeFilePart(new byte[0], "IMAGE5", "");
				}
				// The body is finished before it is read, so getBody returns the closing boundary
				// too, and the bytes are posted raw through setPostBytes instead of as form
				// parameters.
				xmlDoc.finishBody();
				setPostBytes(xmlDoc.getBody());
			} catch (IOException e) {
                requestFailed = true;
                setKind(-1);
                postCallback();
			}
		}
		else {
			setKind(-1);
			postCallback();
		}
	}

	/**
	 * Maps each interface id to an index and asks the lifecycle manager for the URL stored under
	 * it. A non-null URL is stored with setUrl and the method returns true, which lets run send
	 * the request. Unknown ids keep index 0 and are looked up with it.
	 */
	private boolean showMessageForId(int ifId){
		DebugLog.logEnter();
		int waitresId = 0;
		boolean rv = false;
		switch(ifId){
		case 11:
			waitresId = 20;
			break;
		case 12:
			waitresId = 21;
			break;
		case 13:
			waitresId = 22;
			break;
		case 14:
			waitresId = 23;
			break;
		case 15:
			waitresId = 24;
			break;
		case 16:
			waitresId = 25;
			break;
		case 17:
			waitresId = 26;
			break;
		case 18:
			waitresId = 27;
			break;
		case 19:
			waitresId = 84;
			break;
		case 1101:
			waitresId = 103;
			break;
		case 1201:
			waitresId = 104;
			break;
		case 1301:
			waitresId = 105;
			break;
		case 1401:
			waitresId = 106;
			break;
		case 1501:
			waitresId = 107;
			break;
		case 1601:
			waitresId = 108;
			break;
		case 1701:
			waitresId = 148;
            // For id 1701 only, the bridge is reset while the URL is looked up, before any body is
            // built. This happens even when no URL is found for that index.
            AppState.getBridge().reset();
			break;
		case 1801:
			waitresId = 160;
			break;
		case 1811:
			waitresId = 161;
			break;
		case 1821:
			waitresId = 162;
			break;
		case 1831:
			waitresId = 163;
			break;
		case 1841:
			waitresId = 165;
			break;
		case 1851:
			waitresId = 166;
			break;
		case 1861:
			waitresId = 172;
			break;
		case 1862:
			waitresId = 173;
			break;
		case 1863:
			waitresId = 174;
			break;
		case 1864:
			waitresId = 175;
			break;
		case 1865:
			waitresId = 176;
			break;
		case 1866:
			waitresId = 177;
			break;
		case 1867:
			waitresId = 194;
			break;
		case 1868:
			waitresId = 195;
			break;
		case 1869:
			waitresId = 201;
			break;
		case 1870:
			waitresId = 202;
			break;
		case 1871:
			waitresId = 203;
			break;
		case 1872:
			waitresId = 204;
			break;
		case 1873:
			waitresId = 205;
			break;
		case 1874:
			waitresId = 206;
			break;
		}
		
		String url;
		// A null URL returns false, and run then reports kind -1 without building or sending
		// anything.
		if( (url = AppState.getLifecycleManager().getUrl(waitresId, 0)) != null){

			rv = true;
			setUrl(url);
		}
		
		return rv;
	}
	
	/**
	 * Sends the public key and initial vector produced from the activation password for interface
	 * 1101. There is no callback check, so the Activity cast must succeed here.
	 */
	private void sendActivationRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Activity a = (Activity)getCallback();
		String password = a.getIntent().getStringExtra("KEY_ACTIVATION_PASSWORD");
		
		// All the key material comes from a single fetchRequestData call, so the key and the
		// vector sent together always come from the same RequestData.
		RequestData result = FeatureFlags.fetchRequestData(password);
		
		String param1 = result.getPublicKey();
		String param2 = result.getInitialVector();
		
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendElement(R.string.PublicKey, escapeXml(param1));
		xmlDoc.appendElement(R.string.InitialVector1, escapeXml(param2));
		xmlDoc.appendClosingTag(R.string.Request);
		
		// The local names carry a trailing underscore because param1 and param2 already hold the
		// public key and the vector.
		String param1_ = getTimestamp();
		String param2_ = xmlDoc.getXml();
		String param3 = signRequest(param1_, param2_);
		
		xmlDoc.appendParam(R.string.param1, param1_);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2_, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());
	}

	/**
	 * Sends a nonce, an initial vector, a derivation code and the app version code for interface
	 * 1201. The exceptions it throws propagate to run, where a ResultCodeException can become kind
	 * -1003.
	 */
	private void sendNonceRequest(MultipartRequest xmlDoc) throws Exception {
		DebugLog.logEnter();
		String nonce, initialvector2, derivationcode, appVersion;
		AuthResult result = FeatureFlags.createAuthResult();
		
		// The derivation code is computed from the same AuthResult that supplies the nonce and the
		// vector, so all three values in the body match one another.
		derivationcode = FeatureFlags.deriveCode(result);
		
		nonce = result.getNonce();
		initialvector2 = result.getInitialVector();
		
		// The numeric version code is sent as its decimal string, for example 42 becomes "42".
		appVersion = String.valueOf(BaseActivity.getVersionCode());
		
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendElement(R.string.Nonce, escapeXml(nonce));
		xmlDoc.appendElement(R.string.InitialVector3, escapeXml(initialvector2));
		xmlDoc.appendElement(R.string.DerivationCode, escapeXml(derivationcode));
		xmlDoc.appendElement(R.string.Version, escapeXml(appVersion));
		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());	
	}
	
	/**
	 * Builds a statement search request. KEY_TYPE selects either a date-range search or an amount
	 * search, and only the fields that belong to the chosen kind keep their values.
	 */
	private void sendHistorySearchRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			int type = a.getIntent().getIntExtra("KEY_TYPE", 0);
			
			String fromDate = a.getIntent().getStringExtra("KEY_FROM_DATE");
			String toDate = a.getIntent().getStringExtra("KEY_TO_DATE");
			
			String atype = a.getIntent().getStringExtra("KEY_SEARCH_TYPE");
			String min = a.getIntent().getStringExtra("KEY_MIN");
			String max = a.getIntent().getStringExtra("KEY_MAX");
			
			// With KEY_TYPE 0, which is also the default, the date range is kept and the amount
			// fields are cleared to null. Any other type keeps the amount type, minimum and
			// maximum and clears both dates.
			if(type == 0){
				atype = null;
				min = null;
				max = null;
			}
			else {
				fromDate = null;
				toDate = null;
			}
			
			xmlDoc.appendOpeningTag(R.string.Request);
			// Both the Term and the Amount blocks are always written, with the cleared fields
			// appended as null. The Type name appears twice: once as the integer search type and
			// once inside Amount as the amount type string.
			xmlDoc.appendIntElement(R.string.Type, type);
			
			xmlDoc.appendOpeningTag(R.string.Term);
			xmlDoc.appendElement(R.string.FromDate, escapeXml(fromDate));
			xmlDoc.appendElement(R.string.ToDate, escapeXml(toDate));
			xmlDoc.appendClosingTag(R.string.Term);
			
			xmlDoc.appendOpeningTag(R.string.Amount);
			xmlDoc.appendElement(R.string.Type, escapeXml(atype));
			xmlDoc.appendElement(R.string.Min, escapeXml(min));
			xmlDoc.appendElement(R.string.Max, escapeXml(max));
			xmlDoc.appendClosingTag(R.string.Amount);
			
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}

	/**
	 * Shared by ids 1861 to 1865. It sends the DispPrd value when the extra is present and
	 * otherwise an empty Request element.
	 */
	private void sendDispPrdRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String s = a.getIntent().getStringExtra("KEY_DISP_PRD");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			if (s != null) {
				xmlDoc.appendElement(R.string.DispPrd, escapeXml(s));
			}
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
	
	/**
	 * Sends the one-time password loaded by FeatureFlags.loadOtp for interface 1501. An exception
	 * thrown while loading it goes up to run and becomes kind -1002.
	 */
	private void sendOtpRequest(MultipartRequest xmlDoc) throws Exception {
		DebugLog.logEnter();
		
		String otp = FeatureFlags.loadOtp();
		
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendElement(R.string.OTP, otp);
		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());
	}

	/**
	 * Builds a comma-separated key=value string from string resources and KEY_DEF_TXN and sends it
	 * as the single extParam element for interface 18.
	 */
	private void sendExtParamRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Activity a = (Activity)getCallback();
		
		String def_txn = a.getIntent().getStringExtra("KEY_DEF_TXN");

		// When KEY_DEF_TXN is missing, param stays empty, so extParam is sent with an empty value.
		String param = "";
		if(def_txn != null){
			String K_def_txn = a.getString(R.string.def_txn);
			String K_def_scrnSeq = a.getString(R.string.def_scrnSeqNbr);
			String K_fldCode = a.getString(R.string.fldCode);
			String fldCode_C_E = a.getString(R.string.fldCode_CE);
			String K_sysVariant = a.getString(R.string.sysVariant);
			String sysVar_clib = a.getString(R.string.sysVariant_CLIB);

			String v_def_txn;
			String v_def_scrnSeq;
			
			// "TO1" is checked before "TO2", so a value containing both follows the first branch.
			// Both branches replace the transaction with the def_txn_TOT resource and differ only
			// in the screen sequence resource.
			boolean isTot1 = def_txn.contains("TO1");
			boolean isTot2 = def_txn.contains("TO2");
			
			if(isTot1){
				v_def_txn = a.getString(R.string.def_txn_TOT);
				v_def_scrnSeq = a.getString(R.string.def_scrnSeqNbr_11);			
			}
			else if(isTot2){
				v_def_txn = a.getString(R.string.def_txn_TOT);
				v_def_scrnSeq = a.getString(R.string.def_scrnSeqNbr_12);				
			}
			else {
				v_def_txn = def_txn;
				v_def_scrnSeq = a.getString(R.string.def_scrnSeqNbr_01);	
			}
			// This check runs after the TO1/TO2 replacement, so it compares the final transaction
			// value, not the raw extra.
			if("BDD".equals(v_def_txn)){
				sysVar_clib = a.getString(R.string.sysVariant_CLIB_BDD);
			}
			String v_sysVariant = sysVar_clib;
			
			StringBuilder sb = new StringBuilder();
			// Only the "CIS" transaction adds the fldCode pair as a third entry.
			if("CIS".equals(v_def_txn)){
				sb.append(K_def_txn).append("=").append(v_def_txn).append(",");
				sb.append(K_def_scrnSeq).append("=").append(v_def_scrnSeq).append(",");
				sb.append(K_fldCode).append("=").append(fldCode_C_E);
			}
			else{
				sb.append(K_def_txn).append("=").append(v_def_txn).append(",");
				sb.append(K_def_scrnSeq).append("=").append(v_def_scrnSeq);
			}

			// The system-variant pair is always last. For a transaction "XYZ", the string is
			// "<def_txn key>=XYZ,<scrnSeq key>=<scrnSeqNbr_01>,<sysVariant
			// key>=<sysVariant_CLIB>", with each placeholder being the text of that resource.
			sb.append(",").append(K_sysVariant).append("=").append(v_sysVariant);
			
			param = sb.toString();
		}
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendElement(R.string.extParam, param);
		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());
	}

	/**
	 * Returns the current time as 14 digits, year down to seconds. It is formatted by a
	 * MessageFormat date subformat, which uses the device's default locale and time zone.
	 */
	private String getTimestamp(){
		DebugLog.logEnter();
		Calendar calendar = Calendar.getInstance();
		String text = "{0,date,yyyyMMddHHmmss}";
		MessageFormat mf = new MessageFormat(text);
		return mf.format(new Object[]{calendar.getTime()});
	}
	
	/**
	 * Sends the type, the detail and an optional internet-banking password for interface 16. The
	 * two values are also stored on LockChangeResponse, the class runTask creates to parse the id
	 * 16 response.
	 */
	private void sendTypeDetailRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Activity a = (Activity)getCallback();

		int type = a.getIntent().getIntExtra("KEY_TYPE", 0);
		int detail = a.getIntent().getIntExtra("KEY_DETAIL", 1);
		
		String ibpass = null;
		// The password is read only for type 1 with detail 2 or 4. Every other combination sends
		// the IBPassword element with a null value.
		if( (type == 1 && detail == 2) ||
			(type == 1 && detail == 4)){
			ibpass = a.getIntent().getStringExtra("KEY_IB_PASSWORD");
		}

		DebugLog.logInfo("TYPE : " + type);
		DebugLog.logInfo("DETAIL : " + detail);
		
		// These static setters run before the request is sent, so the values are already stored
		// when the response arrives.
		LockChangeResponse.setBeforeCheckMode(type);
		LockChangeResponse.setResponseType(detail);
		
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendIntElement(R.string.Type, type);
		xmlDoc.appendIntElement(R.string.Detail, detail);
		xmlDoc.appendElement(R.string.IBPassword, escapeXml(ibpass));
		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());		
	}

	/**
	 * Used by many ids whose requests need no fields. The signature then depends only on the
	 * timestamp, the empty Request XML and the secret.
	 */
	private void sendPlainRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());
	}
	
	/**
	 * Sends the credit/debit indicator and the amount for interface 1841. Each element is left out
	 * entirely when its extra is missing, instead of being sent as null.
	 */
	private void sendCreditDebitRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String s = a.getIntent().getStringExtra("KEY_CREDIT_DEBIT");
			String amount = a.getIntent().getStringExtra("KEY_AMOUNT");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			if (s != null) {
				xmlDoc.appendElement(R.string.CreditDebit, escapeXml(s));
			}
			if (amount != null) {
				xmlDoc.appendElement(R.string.Amount, escapeXml(amount));
			}
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
	
	/**
	 * CampCd and PolicySeq are always appended, as null when their extras are missing. ContentsId
	 * and RgstType appear only when their extras are present.
	 */
	private void sendRegNotebookRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String s = a.getIntent().getStringExtra("KEY_REGNOTEBOOK_CAMP_CD");
			String s1 = a.getIntent().getStringExtra("KEY_REGNOTEBOOK_CONTENTS_ID");
			String s2 = a.getIntent().getStringExtra("KEY_REGNOTEBOOK_POLICY_SEQ");
			String s3 = a.getIntent().getStringExtra("KEY_REGNOTEBOOK_RGST_TYPE");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			xmlDoc.appendElement(R.string.CampCd, escapeXml(s));
			if(s1 != null) {
				xmlDoc.appendElement(R.string.ContentsId, escapeXml(s1));
			}
			xmlDoc.appendElement(R.string.PolicySeq, escapeXml(s2));
			if(s3 != null) {
				xmlDoc.appendElement(R.string.RgstType, escapeXml(s3));
			}
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
	
	/**
	 * Sends the customer number, password, birth date, PIN and account PIN for interface 11. There
	 * is no callback check, and KEY_DOB must contain two slashes or be missing, because
	 * padDateParts reads three parts.
	 */
	private void sendCrnRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Activity a = (Activity)getCallback();
		String crn = a.getIntent().getStringExtra("KEY_CRN");
		String ibpass = a.getIntent().getStringExtra("KEY_IB_PASSWORD");
		String dob = a.getIntent().getStringExtra("KEY_DOB");

		String pin = a.getIntent().getStringExtra("KEY_PIN");

		String acctPin = a.getIntent().getStringExtra("KEY_ACCOUNTPIN");


		// The date is normalised before escaping. For example, "1975/3/9" is sent as "19750309".
		dob = padDateParts(dob);
		
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendElement(R.string.CRN, escapeXml(crn));
		xmlDoc.appendElement(R.string.IBPassword, escapeXml(ibpass));
		xmlDoc.appendElement(R.string.DOB, escapeXml(dob));
		xmlDoc.appendElement(R.string.PIN, escapeXml(pin));

		xmlDoc.appendElement(R.string.AccountPIN, escapeXml(acctPin));

		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());
	}

	/**
	 * Sends the PIN from the intent together with the account code held by SecureStore for this
	 * Activity, for interface 12.
	 */
	private void sendPinKeyRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Activity a = (Activity)getCallback();
		String pin = a.getIntent().getStringExtra("KEY_PIN");
		String code = SecureStore.loadAccountCode(a);
		
		xmlDoc.appendOpeningTag(R.string.Request);
		xmlDoc.appendElement(R.string.PIN, escapeXml(pin));
		xmlDoc.appendElement(R.string.Key, escapeXml(code));
		xmlDoc.appendClosingTag(R.string.Request);
		
		String param1 = getTimestamp();
		String param2 = xmlDoc.getXml();
		String param3 = signRequest(param1, param2);
		
		xmlDoc.appendParam(R.string.param1, param1);
		try {
			xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
					                                         "SHIFT-JIS"));
		}
		catch (Exception e){
			xmlDoc.appendParam(R.string.param2, "");
		}
		xmlDoc.appendParam(R.string.param3, param3);
		
		setPostData(xmlDoc.getParams());
	}
	
	/**
	 * Sends the start and end dates for interface 1801 exactly as they appear in the extras, only
	 * escaped. Unlike the CRN birth date, they get no padding.
	 */
	private void sendDateRangeRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			
			String startdate = a.getIntent().getStringExtra("KEY_START_DATE");
			String enddate = a.getIntent().getStringExtra("KEY_END_DATE");
			
			xmlDoc.appendOpeningTag(R.string.Request);
			xmlDoc.appendElement(R.string.StartDate, escapeXml(startdate));
			xmlDoc.appendElement(R.string.EndDate, escapeXml(enddate));
			xmlDoc.appendClosingTag(R.string.Request);
			
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
			
		}
		else {
			setKind(-1);
			postCallback();
		}
	}
	
	/**
	 * Like the credit/debit request, but it also adds the ATM QR information. Each of the three
	 * elements is appended only when its extra is present.
	 */
	private void sendAtmQrRequest(MultipartRequest xmlDoc){
		DebugLog.logEnter();
		Runnable callback = getCallback();
		if(callback != null){
			Activity a = (Activity)callback;
			String s = a.getIntent().getStringExtra("KEY_CREDIT_DEBIT");
			String amount = a.getIntent().getStringExtra("KEY_AMOUNT");			
			String s2 = a.getIntent().getStringExtra("KEY_ATM_QRINFO");
			
			xmlDoc.appendOpeningTag(R.string.Request);

			if (s != null) {
				xmlDoc.appendElement(R.string.CreditDebit, escapeXml(s));
			}		

			if (amount != null) {
				xmlDoc.appendElement(R.string.Amount, escapeXml(amount));
			}
			
			if(s2 != null) {
				xmlDoc.appendElement(R.string.ATMQRInfo, escapeXml(s2));
			}

			xmlDoc.appendClosingTag(R.string.Request);
				
			String param1 = getTimestamp();
			String param2 = xmlDoc.getXml();
			String param3 = signRequest(param1, param2);
			
			xmlDoc.appendParam(R.string.param1, param1);
			try {
				xmlDoc.appendParam(R.string.param2, URLEncoder.encode(param2, 
						                                         "SHIFT-JIS"));
			}
			catch (Exception e){
				xmlDoc.appendParam(R.string.param2, "");
			}
			xmlDoc.appendParam(R.string.param3, param3);
			
			setPostData(xmlDoc.getParams());
		}
		else {
			setKind(-1);
			postCallback();
		}
	}


	/**
	 * Runs the whole exchange on this thread and posts the callback at the end of every path. It
	 * reports -1 when there is no callback, no URL or a failed send. It reports -1002 or -1003
	 * when building the body throws, and otherwise the parser's result code.
	 */
	@Override
	public void run() {
		DebugLog.logEnter();
		int result = -1;
		Runnable callback = getCallback();
		if(callback != null){
			
			// A missing IF_ID defaults to 1, which matches no case in showMessageForId and is
			// looked up with index 0.
			int ifId = ((Activity)callback).getIntent().getIntExtra("IF_ID", 0x01);
			
			if(showMessageForId(ifId)){
				

				try {
					sendRequestByType(ifId);
				} catch (ResultCodeException ex) {
					// Only a ResultCodeException with code -4524 becomes kind -1003. Every other
					// exception from building the body, checked or unchecked, becomes -1002.
					if (ex.getCode() == -4524) {
						setKind(-1003);
					} else {
						setKind(-1002);
					}
					postCallback();
                    return;
				} catch (Exception e) {
					setKind(-1002);
					postCallback();
					return;
				}
				// The licence-image builder has already set kind -1 and posted the callback, so
				// run returns here without sending or posting a second time.
				if (requestFailed) {
					return;
				}

				// The reply is decoded as Shift_JIS, the same character set used to URL-encode
				// param2.
				responseCharset = "Shift_JIS";
				if(execute()){
					// wait until the request is no longer in progress
					while(getResultCode() == 1){}
					DebugLog.logInfo("COMM RESPONSE : " + getResponse());
					// runTask sets the kind from the parser's result, and the callback posted next
					// lets the Activity read it.
					runTask(ifId);
				}
				else {
					// A failed execute skips parsing entirely, and the Activity receives kind -1.
					setKind(-1);
				}
				
				postCallback();
				return;
			}
		}

		// Reached when there is no callback or showMessageForId found no URL. result is still -1
		// here, so the Activity receives kind -1.
		setKind(result);
		postCallback();
	}

}
