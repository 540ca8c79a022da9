package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;

/**
 *
 * 受け渡し用インスタンス
 *
 */
public class StateStore {

	/** 外部データ領域インスタンス */
	private SecureStore secureStore;

	/** 財務データ領域インスタンス */
	private Holdings account;

	/** 入出力情報インスタンス */
	private HistoryList sessionRecord;

	/** 入出力情報(バックアップ用)インスタンス */
	private HistoryList backupRecord;

	/** アプリ状態 */
	private byte status;

	/** アプリ動作モード */
	private byte mode;

	/** 外部データ領域から読み込んだ値 */
	private int result;

	/** 任意のメッセージ */
	private String note;

	/** 時刻情報 */
	private String dateText;

    /** 履歴リスト */
    private CategoryStore history;

	/** 設定パラメータ */
	private PolicyPrefs config;

	/** ユーザー環境情報 */
	private UserSession settings;

	private CardStore cardStore = new CardStore();

	private boolean reloadSuppressed;

	private RateInfo rateInfo = new RateInfo();

	/**
	 * mode and status both start at 2, and reset restores the same values; keep the two in step.
	 */
	public StateStore() {
		DebugLog.logEnter();
		settings = new UserSession();
		account = new Holdings();
		sessionRecord = new HistoryList();
		backupRecord = new HistoryList();
		secureStore = new SecureStore();
		mode = 2;
		status = 2;
		result = 0;
		note = null;
		dateText = null;
        history = new CategoryStore();
        config = new PolicyPrefs();
	}

	/**
	 * 外部データ領域から読み込み
	 * The count of wrong PINs (data4): save writes it, deleteData forgets it.
	 *
	 * @param cont コンテキスト
	 */
	public int load(Activity cont) {
		DebugLog.logEnter();
		result = readFirstByte(cont, "data4.txt");
		if (result == -1) {
			if (writeByte(cont, 0, "data4.txt"))
				result = 0;
		}
		return result;
	}

	/*
	 * ファイル読み込み
	 */
	public int readFirstByte(Activity cont, String fileName) {
		DebugLog.logEnter();
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		int data = -1;
		try {
			fis = cont.openFileInput(fileName);
			bis = new BufferedInputStream(fis);
			// 先頭の1バイトを読み込み
			data = bis.read();
		} catch (FileNotFoundException e) {
	    	//読込処理失敗
			data = -1;
		} catch (IOException e) {
	    	//読込処理失敗
			data = -1;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (fis != null)
			        fis.close();
			} catch (IOException e) {
			}
		}
		return data;
	}

	/**
	 * 動作モード設定
	 * The ATM lock of IF 17.
	 *
	 * @param val Byte 動作モードを示す数字
	 */
	public void setMode(byte val) {
		DebugLog.logEnter();
		mode = val;
	}

	/**
	 * 時刻情報設定
	 *
	 * @param val String 時刻情報
	 */
	public void setDateText(String val) {
		DebugLog.logEnter();
		dateText = val;
	}

	/**
	 * 入出力情報の有無確認
	 */
	public boolean hasSessionRecord() {
		if ((sessionRecord == null) || (sessionRecord.getVersion() == -1)) {
			return false;
		}
		return true;
	}

	/**
	 * 値を外部データ領域に保存
	 *
	 * @param contect アクティビティ
	 * @param val 保存する値
	 */
	public boolean save(int val, Activity contect) {
		DebugLog.logEnter();
		return writeByte(contect, val, "data4.txt");
	}

	/*
	 * ファイル書き込み
	 */
	public boolean writeByte(Activity cont, int data, String fileName) {
		DebugLog.logEnter();
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		boolean success = false;
		try {
			fos = cont.openFileOutput(fileName, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(fos);
			// 1バイト書き込み
			bos.write(data);
			bos.flush();
			success = true;
		} catch (IOException e) {
	    	//書込処理失敗
			success = false;
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (fos != null)
				fos.close();
			} catch (IOException e) {
				// クローズ失敗も書込失敗とする
				success = false;
			}
		}
		return success;
	}

	/**
	 * データ領域設定
	 *
	 * @param _val SecureStore データ領域
	 */
	public boolean setSecureStore(SecureStore _val) {
		DebugLog.logEnter();
		secureStore = _val;
		return true;
	}

	/**
	 * 財務設定
	 *
	 * @param _val Holdings 財務
	 */
	public boolean setAccount(Holdings _val) {
		DebugLog.logEnter();
		account = _val;
		return true;
	}

	/**
	 * 入出力情報設定
	 *
	 * @param _val HistoryList 入出力情報
	 */
	public boolean setSessionRecord(HistoryList _val) {
		DebugLog.logEnter();
		sessionRecord = _val;
		return true;
	}

	/**
	 * 動作モード設定（処理なし）
	 *
	 * @param _val 未使用
	 */
	public void setLegacyMode(byte _val) {
		DebugLog.logEnter();
	}

	/**
	 * 任意のメッセージ設定
	 *
	 * @param _val String 任意のメッセージ
	 */
	public void setNote(String _val) {
		DebugLog.logEnter();
		note = _val;
	}

	/**
	 * データ領域の有無確認
	 */
	public boolean hasAccount() {
		if ((account == null) || (account.formatRawDate() == null)) {
			return false;
		}
		return true;
	}

	/**
	 * データの削除
	 *
	 * @param contect アクティビティ
	 */
	public boolean deleteData(Activity contect) {
		DebugLog.logEnter();
		contect.deleteFile("data4.txt");
		return true;
	}

	/**
	 * 設定情報参照
	 * The customer's account, bank and branch (IF 12).
	 */
	public UserSession getSettings() {
		DebugLog.logEnter();
		return settings;
	}

	/**
	 * ステータス設定
	 */
	public void setStatus(byte val) {
		DebugLog.logEnter();
		status = val;
	}

	/**
	 * 入出力情報参照
	 * The statement list shown (IF 15).
	 *
	 * @return HistoryList 入出力情報
	 */
	public HistoryList getSessionRecord() {
		DebugLog.logEnter();
		return sessionRecord;
	}

	/**
	 * ステータス設定（処理なし）
	 */
	public void setLegacyStatus(byte val) {
		DebugLog.logEnter();
	}

	/**
	 * バックアップ情報参照
	 * The unfiltered statement list it is restored from (De0100).
	 *
	 * @return HistoryList 入出力情報
	 */
	public HistoryList getBackupRecord() {
		DebugLog.logEnter();
		return backupRecord;
	}

	/**
	 * データ領域参照
	 * The stored code (data1-3), cleared at sign-out (BaseActivity.initializeModules).
	 *
	 * @return SecureStore データ領域
	 */
	public SecureStore getSecureStore() {
		DebugLog.logEnter();
		return secureStore;
	}

	/**
	 * 財務参照
	 * The balances of IF 12 / 14.
	 *
	 * @return Holdings 財務
	 */
	public Holdings getAccount() {
		DebugLog.logEnter();
		return account;
	}

	/**
	 * 動作モード参照
	 *
	 * @return Byte 動作モードを示す数字
	 */
	public byte getMode() {
		DebugLog.logEnter();
		return mode;
	}

    /**
     * 履歴リスト参照
     * The foreign currency deposits of IF 19 (CH/TD/SD).
     *
     * @return CategoryStore 履歴リスト
     */
    public CategoryStore getHistory() {
    	DebugLog.logEnter();
    	return history;
    }

	/**
	 * 時刻情報参照
	 *
	 * @return Calendar 時刻
	 */
	public Calendar getDateTime() {
		DebugLog.logEnter();
		Calendar cal = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		try{
			Date d = format.parse(dateText);
			cal = Calendar.getInstance();
			cal.setTime(d);
		}catch(ParseException e){
			cal = null;
		}catch(NullPointerException e){
			cal = null;
		}

		return cal;
	}

	/**
	 * ステータス参照
	 * The internet banking lock of IF 17 (0 unlocked, 1 locked, 2 not set), read by the e-money
	 * and internet banking screens.
	 *
	 * @return Byte ステータス
	 */
	public byte getStatus() {
		DebugLog.logEnter();
		return status;
	}

	/**
	 * 任意のメッセージ参照
	 * The session id.
	 *
	 * @return String 任意のメッセージ
	 */
	public String getNote() {
		DebugLog.logEnter();
		return note;
	}

	/**
	 * 設定パラメータ参照
	 *
	 * @return PolicyPrefs 設定パラメータ
	 */
	public PolicyPrefs getConfig() {
		DebugLog.logEnter();
		return config;
	}

	/**
	 * リセット処理
	 */
	public void reset() {
		DebugLog.logEnter();
		settings = new UserSession();
		account = new Holdings();
		sessionRecord = new HistoryList();
		backupRecord = new HistoryList();
		mode = 2;
		status = 2;
		note = null;
		dateText = null;
        history = new CategoryStore();
        config = new PolicyPrefs();
		cardStore = new CardStore();
		rateInfo = new RateInfo();
		DebugLog.logExit();
	}

	public CardStore getCardStore() {
		return cardStore;
	}

	// Forgets the session and the count of wrong PINs.
	public void reset(Activity activity) {
		reset();
		deleteData(activity);
	}

	// The app registration: the stored code and the app PIN.
	public AppRegistrationStore getRegistrationDao() {
		return new AppRegistrationStore();
	}

	// The customer of IF 12 (Ab0100).
	public UserInfo getUserInfo() {
		return new UserInfo(getSettings());
	}

	public RateInfo getRateInfo() {
		return rateInfo;
	}

	public boolean isReloadSuppressed() {
		return reloadSuppressed;
	}

	public void setReloadSuppressed(boolean reloadSuppressed) {
		this.reloadSuppressed = reloadSuppressed;
	}
}
