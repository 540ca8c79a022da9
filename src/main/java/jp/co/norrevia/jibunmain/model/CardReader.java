/*
 * Reads a FeliCa card through the mobile FeliCa (MFC) service and reports the outcome as a
 * Callback result code. connect() clears the stored card info, checks the MFC version and binds to
 * the Felica service. It then polls with connectTask every 100 ms until onServiceConnected has
 * supplied the Felica instance, and activates it with the certificate list. The library answers
 * through this listener: errorOccurred reports -1, while finished() opens the card, reads one
 * block list, builds a CardInfo and stores it in AppState. The felica and bound fields are shared
 * by these callbacks and the handler task, and finished() ends in a finally block that closes,
 * inactivates, unbinds and reports its result code.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.PurseData;
import com.felicanetworks.mfc.RandomData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.details.CardItem;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * モバイルFeliCa関係のAPIを呼び出す
 *
 */
public class CardReader implements ServiceConnection, FelicaEventListener {

	/**
	 * モバイルFeliCa アプリケーション証明書
	 */
	private static final String[] serviceCertificates = {
		"MIICQTCCATgWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc0NRYEMDAwMDAqGBMyMDEyMTIwNjAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDEmbj0xMIGkMBIWBDAwMDEECjAIFgYxMDAwMDEwYBYEMDAwMgRYMFYEAgAABAIABzBMMEoWBEZFMDAwQjAUFggwMDAwMTEwQhYIMDAwMDExMEIwFBYIMDAwMDEzMTcWCDAwMDAxMzE3MBQWCDAwMDAxNzBGFggwMDAwMTcwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmcAXQckEcDggEBAIUAue1oujcBoXyZeQxrjBZCeFHmqANBfp+fkup8u37KgNhmLyLQtlk/k3FUxB/Ri8RR5I1kQ6YF5xz965eThVuzX1xCCFsDAQ2ICQsXvqSC/j8D1BEzY1OMvCxyiSK4B2qlZL1BTs9QRtfQaH7dTQuOt4tabts2cHSvTvF2845YqRDszvwafM8j0NobzDUkj9Bk14yj3TyN1rfHr/hQnqxtpAZ9q0/jTdEIF40Bathvb4mwmoZ/ZFRnL+Z1rFMThgdg9AXTmIKzEwvz5+dx/kBW8K6IFxiWXxzocdoa72zBPW5733UDcJbQ7CciuKp9WND9v9RHLsLBD3Y2wOWjmi8=",
		"MIICQTCCATgWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc0NhYEMDAwMDAqGBMyMDEyMTIwNjAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDImbj0xMIGkMBIWBDAwMDEECjAIFgYxMDAwMDIwYBYEMDAwMgRYMFYEAgAABAIABzBMMEoWBEZFMDAwQjAUFggwMDAwMTEwQhYIMDAwMDExMEIwFBYIMDAwMDEzMTcWCDAwMDAxMzE3MBQWCDAwMDAxNzBGFggwMDAwMTcwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmcAXQckEcDggEBAL0BnZwXjgKXBzXhOLCBfBXVug9lRq0XsnOEotH3Ci6Cx6rTYFddN4iShrJBh2uHP+dXgZUmOOCY3cgO1r4IRx0zEkoao+eXeYcsZbBQX6ftE7vSJ07rL0NMcpevxbpgedzWTGEmf/mOgwZO24UsmKqEB0Mx2FcW/wWXrK1Z60JQZ81hX0Y5yOm5WMCB7AMBUpSpHPrjO7B9omnWES7UbficiewQeYWxZX0+hfHxYX822fiB1injg8z/iJKprEiK8mmGto7L4ZgjdhkssIzKZPWKHzV4ZW3vD1GOPm2PcTCdxeU8J+CChEJzF6MbYTpQ02j5c8c7BrIkNRv7tinjQE8=",
		"MIICQTCCATgWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDc0NxYEMDAwMDAqGBMyMDEyMTIwNjAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDE1ORYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDMmbj0xMIGkMBIWBDAwMDEECjAIFgYxMDAwMDMwYBYEMDAwMgRYMFYEAgAABAIABzBMMEoWBEZFMDAwQjAUFggwMDAwMTEwQhYIMDAwMDExMEIwFBYIMDAwMDEzMTcWCDAwMDAxMzE3MBQWCDAwMDAxNzBGFggwMDAwMTcwRjAsFgQwMDA0BCQwIgQgSmdyu/S+Fw2Ju+oOUL8WjigXnGZRTRI8QUmcAXQckEcDggEBADx/fByADkya9zCnc4nXeMjidLD/gXvrkINzK9iMlD/E0I+UjYQ6tGVerk14Hy9QRWTTntZEUMPBJEcU3vOy6bvYQEp3KPGUZcvQwrWNb7flvLgnSK1KzmfnktCc5HiI2lTGwlyPIwwYkiS1+AgxR5+Qgp25ENnJmrb6UECNsm/z1SpjYT/Dg8W/4z8cgTB48jVnrRyMkuGv1Bu7i9JSe/o+d8EDg2w8QXT5cTU6t18YUY7Phxfw8/pvs7vTMW3eTukQadrk01dBK2HUOn5gZa6Fk2qjfa9HHObpKp28s1RR7jcmevg+E/r8JX7nuiYECxqmvQrw6Rx9/mVL6TyTaCE="
	};

	/**
	 * Set true only by onServiceConnected and cleared by unbindService and onServiceDisconnected;
	 * bindService2 returns early while it is true, and unbindService does nothing while it is
	 * false.
	 */
	private boolean bound = false;		// サービスバインドしたか

	public interface Callback {
		/**
		 * カード情報読み取り結果コールバック
		 * <br/><結果コード><br/>
		 *   0: 読み取り完了
		 *   1: FeliCa非対応
		 *   2: カード読み取り失敗
		 *  -1: その他致命エラー
		 * @param resultCode 結果コード
		 */
		public void onResult(final int resultCode);
	}

	/**
	 * Used to bind and unbind the service and handed to every CardInfo and CardItem built here.
	 */
	private Context context;
	private Callback callback;

	/**
	 * フェリカ関係のAPIのエントリポイント
	 */
	private Felica felica = null;

	/**
	 * 内部ハンドラのポインタ
	 */
	private Handler handler;

	/**
	 * MFC サービス接続タスク
	 */
	private Runnable connectTask = new Runnable() {
		// felica stays null until onServiceConnected runs, so the task reposts itself every 100 ms
		// until the binding has delivered the instance.
		public void run() {
			if (felica != null) {
				try {
					// This object is passed as the listener, so the activation outcome arrives
					// later through finished() or errorOccurred() rather than as a return value.
					felica.activateFelica(serviceCertificates, CardReader.this);
				} catch (IllegalArgumentException e) {
					DebugLog.logError(e.getMessage());
					// Every activation failure takes the same path: drop felica, unbind and report
					// -1 to the callback.
					activationFailed();
				} catch (FelicaException e) {
					DebugLog.logError(e.getMessage());
					activationFailed();
				} catch (Exception e) {
					DebugLog.logError(e.getMessage());
					activationFailed();
				}
			} else {
				handler.postDelayed(connectTask, 100);
			}
		}
	};

	/**
	 * コンストラクタ
	 */
	public CardReader(final Context context, final Callback callback) {
		this.context = context;
		this.callback = callback;
		// Starting with null makes connectTask wait for onServiceConnected instead of using an
		// instance from an earlier session.
		this.felica = null;
	}

	/**
	 * データの書式変換
	 */
	private String formatTime(int days, int sec) {
		// Counts days and then seconds forward from 2000/01/01 00:00:00 in the default time zone
		// and formats the result to the minute. For example, days=1 and sec=3661 give "2000/01/02
		// 01:01".
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		// If the fixed base date fails to parse, the empty string is returned as the label.
		String datetime = "";
		try {
			calendar.setTime(sdf1.parse("2000/01/01 00:00:00"));
			calendar.add(calendar.DATE, days);
			calendar.add(calendar.SECOND, sec);
			datetime = sdf2.format(calendar.getTime());
		} catch (ParseException e) {
		}
		return datetime;
	}

	/**
	 * 履歴データの解析
	 * @param rawdata 履歴データ
	 */
	private ArrayList<CardItem> parseRecords(Data[] rawdata) {
		// Returns one CardItem per history block and skips rawdata[0] and rawdata[1], which hold
		// the ID and balance blocks. With the eight-block read in finished(), that gives six
		// items.
		ArrayList<CardItem> items = new ArrayList<CardItem>();
		for (int i = 2; i < rawdata.length; i++) {
			byte[] temp = ((CyclicData) rawdata[i]).getBytes();
			CardItem item = new CardItem(context);
			// A block whose first byte is 0 still adds an empty CardItem, so the list position
			// always matches the block number.
			if ((int) (temp[0] & 0xff) != 0) {
				item = new CardItem(context);
				item.setCode(((int)(temp[0] & 0xff)));
				// Bytes 4-5 hold the day count in their top 15 bits. The low bit of byte 5 plus
				// bytes 6-7 form a 17-bit seconds value. Example: bytes 4..7 = 00 03 0E 11 give
				// days = 0x0003>>1 = 1 and sec = (1<<16)|0x0E11 = 69137, so the label is
				// "2000/01/02 19:12".
				item.setLabel(formatTime((((int)(temp[4] & 0xff)) << 8 | (int)(temp[5] & 0xff)) >> 1,
										  ((int)(temp[5] &    1)) << 16 | (int)(temp[6] & 0xff) << 8 | (int)(temp[7] & 0xff)));
				// Bytes 8-11 are read as a big-endian signed 32-bit int. For example, 00 00 01 F4
				// gives "500", and a byte 8 of 0x80 or more gives a negative value.
				item.setValue(String.valueOf(((int)(temp[8] & 0xff)) << 24 |
												  ((int)(temp[9] & 0xff)) << 16 |
												  ((int)(temp[10] & 0xff)) << 8 |
												  ((int)(temp[11] & 0xff))));
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * モバイルFeliCaが有効かどうか
	 * @return true: 有効<br/>
	 *         false: 無効<br/>
	 */
	public static boolean isFelicaAvailable(Context context) {
		// Availability simply means getMFCVersion returns without throwing; any exception yields
		// false.
		try {
			Felica.getMFCVersion(context);
		} catch (FelicaException e) {
			e.getType();
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * カード番号を取得
	 * @param rawdata 履歴データ
	 * @return カード番号
	 */
	private String readIdm(Data[] rawdata) {
		// Uses bytes 2 to 9 of the first block, each written as two uppercase hex digits, giving a
		// 16-character string. For example, bytes 01 2E 4A ... become "012E4A...". The block must
		// therefore hold at least 10 bytes.
		byte[] idm = ((RandomData) rawdata[0]).getBytes();
		StringBuffer idmStrBuf = new StringBuffer("");
		idmStrBuf.append(String.format("%02X", idm[2])).
							 append(String.format("%02X", idm[3])).
							 append(String.format("%02X", idm[4])).
							 append(String.format("%02X", idm[5])).
							 append(String.format("%02X", idm[6])).
							 append(String.format("%02X", idm[7])).
							 append(String.format("%02X", idm[8])).
							 append(String.format("%02X", idm[9]));
		return idmStrBuf.toString();
	}

	/**
	 * カード残高を取得
	 */
	private long readPurseBalance(Data[] rawdata) {
		// Relies on the second entry of the read list being the purse block.
		long purse = ((PurseData) rawdata[1]).getPurseData();
		return purse;
	}

	private void activationFailed() {
		// felica is dropped before unbinding, and an unbind failure is only logged, so the
		// callback still receives -1.
		felica = null;
		try {
			unbindService();
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
		// 読み取り失敗
		callback.onResult(-1);
	}

	/**
	 * サービスへ接続する
	 * @throws Exception
	 */
	private void bindService2() throws Exception {
		// bound is not set here; it becomes true only when onServiceConnected runs.
		if (this.context == null) {
			throw new Exception("connect error:Context is not set.");
		}
		if (bound == true) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this.context, Felica.class);
		// A refused binding is turned into an exception, which connect() reports as -1.
		if (this.context.bindService(intent, this, Context.BIND_AUTO_CREATE) == false) {
			throw new Exception("connect error:Context#bindService() failed.");
		}
	}

	/**
	 * サービスから切断する
	 * @throws Exception
	 */
	private void unbindService() throws Exception{
		// Because it returns early when not bound, calls after the first unbind do nothing.
		if (this.context == null) {
			throw new Exception("connect error:Context is not set.");
		}
		if (bound == false) {
			return;
		}
		this.context.unbindService(this);
		bound = false;
	}

	/**
	 * モバイルFeliCaに接続する
	 */
	public void connect() {
		try {
			// Clearing AppState first means a failed or unsupported read leaves no card info
			// stored.
			CardInfo cardInfo = null;
			AppState.setCardInfo(cardInfo);

			// Throws FelicaException when mobile FeliCa cannot be used; the catch below maps type
			// 60 to result 1.
			Felica.getMFCVersion(this.context);
			bindService2();

			// サービス接続完了を待ってから接続タスクを実行する
			handler = new Handler();
			// The Handler binds to the calling thread's Looper, so connect() must run on a thread
			// that has one, normally the main thread.
			handler.postDelayed(connectTask, 100);
			return;

		} catch (FelicaException e) {
			// Any FelicaException type other than 60, and any other exception, falls through to
			// result -1.
			switch (e.getType()) {
				case 60:		// FeliCa 非対応
					callback.onResult(1);
					return;
			}
		} catch (Exception e) {
		}
		// 読み取り失敗
		callback.onResult(-1);
	}

	/**
	 * 処理失敗通知を受け取る
	 */
	@Override
	public void errorOccurred(int category, String message, AppInfo appInfo) {
		// 読み取り失敗
		callback.onResult(-1);
	}

	/**
	 * 処理成功通知を受け取る
	 */
	@Override
	public void finished() {
		// 結果コード
		int resultCode = -1;
		// 取得データを格納する配列
		Data[] rawdata = null;

		// resultCode stays -1 unless every step through AppState.setCardInfo succeeds; the catch
		// blocks may change it only to 2.
		try {
			felica.open();
			felica.select(65024);
			BlockList list = new BlockList();

			// The order of additions fixes the indexes in rawdata: 0 is the card number, 1 is the
			// balance, and 2-7 are the six history blocks. readIdm, readPurseBalance and
			// parseRecords depend on this order.
			Block block1 = new Block(4363, 0); // カード番号 取得
			Block block2 = new Block(4887, 0); // カード残高 取得
			list.add(block1);
			list.add(block2);
			for (int blockNo = 0; blockNo < 6; blockNo++) {
				list.add(new Block(5903, blockNo)); // 履歴 取得
			}
			rawdata = felica.read(list);

			CardInfo cardInfo = new CardInfo(context);
			cardInfo.setCardNumber(readIdm(rawdata));		// カード番号取得
			// The purse balance is what is passed to setCardId.
			cardInfo.setCardId(readPurseBalance(rawdata));							// カード残高取得
			cardInfo.setItems(parseRecords(rawdata));									// 履歴データ取得
			// Card info reaches AppState only after all three parses have succeeded.
			AppState.setCardInfo(cardInfo);
			resultCode = 0;

		} catch (IllegalArgumentException e) {
		} catch (FelicaException e) {
			// カード読み取り失敗
			if (e.getType() == 31) {
				// Only FelicaException type 31 becomes result 2; other failures report -1.
				resultCode = 2;
			}
		} catch (Exception e) {
		} finally {
			// Closing and inactivating share one try block, so an exception from close skips
			// inactivateFelica and leaves felica set.
			try {
				// モバイルFeliCaとのセッションを切断
				felica.close();
				felica.inactivateFelica();
				felica = null;
			} catch (FelicaException e) {
				DebugLog.logError(e.getMessage());
			}
			// Unbinding has its own try block, so it runs even when closing the card failed.
			try {
				// モバイルFeliCa APIのサービスから切断する
				unbindService();
			} catch (Exception e) {
				DebugLog.logError(e.getMessage());
			}
			// The result is reported only after the session and binding have been torn down.
			callback.onResult(resultCode);
		}
	}

	/**
	 * サービスへ接続完了
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder baseBinder) {
		// Setting felica here is what lets the pending connectTask proceed on its next run.
		felica =  ((Felica.LocalBinder)baseBinder).getInstance();
		bound = true;
	}

	/**
	 * サービスへの接続が切断されたとき
	 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Clearing both fields makes a later connectTask run wait again and keeps unbindService
		// from unbinding twice.
		felica = null;
		bound = false;
	}

}
