/*
 * Stores one code on the device in three files and reads it back. saveCode prefixes the code with
 * "271", encrypts it with a fresh AES key into data1, encrypts that key under a string derived
 * from a second random value plus the device id into data2, and keeps the random value in data3;
 * each is hex-encoded, passed through SymbolPairMapper and written as UTF-8. readDecodedValue runs
 * the chain backwards, data3 then data2 then data1, so it needs all three files and the same
 * device id. The loaders and readPrefixNumber split the 19-character result into a 3-character
 * prefix and a 16-character code.
 */
package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.response.CryptoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 *
 * データ領域クラス
 *
 */
public class SecureStore {

	/**
	 * コンストラクタ
	 */
	public SecureStore() {
		DebugLog.logEnter();
	}

	/*
	 * 状態チェック
	 */
	public static int checkStatus(Context cont) {
		// Returns 0 when data1 is missing, 1 when it exists but the stored prefix is below the
		// configured threshold, and 2 otherwise; a value that cannot be decoded reads as prefix 0,
		// so it gives 1 whenever the threshold is above 0.
		DebugLog.logEnter();
		if (SecureStore.hasDataFile(cont)) {
			if (SecureStore.isBelowMinimum(cont)) {
				return 1;
			}
			return 2;
		}
		return 0;
	}

	/*
	 * 復号処理
	 */
	private static String readDecodedValue(Context cont, boolean useStored) {
		// Returns null on any exception or when data3 decodes to null; a missing file yields null
		// bytes, and new String then throws, which lands in the same catch.
		DebugLog.logEnter();
		String decryptedText = null;
		try {
			SymbolPairMapper decoder = new SymbolPairMapper();
			byte[] readData3 = SecureStore.readFileBytes(cont, "data3.txt");
			String encodedBody = new String(readData3, "UTF-8");
			byte[] seedRand = CryptoUtil.hexToBytes(decoder.decode(encodedBody));
			if (seedRand != null) {
				String hex = CryptoUtil.toHex(seedRand);
				String deviceId2;
				// useStored takes the device id from DeviceInfoUtil.storedValue instead of querying
				// it again, so both paths must see the same id or decryption fails.
				if (useStored) {
					deviceId2 = DeviceInfoUtil.storedValue;
				} else {
					deviceId2 = DeviceInfoUtil.getDeviceId2(cont);
				}
				hex += deviceId2;
				// The key string is the 16-character slice from index 6 to 21 of the digest, the
				// same slice saveCode takes, so the two methods must change together.
				String digest = CryptoUtil.digest2(hex, 0);
				String rand = digest.substring(6, 22);
				byte[] readData2 = SecureStore.readFileBytes(cont, "data2.txt");
				String encodedData2 = new String(readData2, "UTF-8");
				byte[] otPadOut1 = CryptoUtil.hexToBytes(decoder.decode(encodedData2));
				// The key recovered from data2 then decrypts data1 into the prefixed code.
				byte[] key = CryptoUtil.decrypt(rand.getBytes("UTF-8"), otPadOut1);
				byte[] readData1 = SecureStore.readFileBytes(cont, "data1.txt");
				String encodedData1 = new String(readData1, "UTF-8");
				byte[] otPadOut2 = CryptoUtil.hexToBytes(decoder.decode(encodedData1));
				decryptedText = new String(CryptoUtil.decrypt(key, otPadOut2));
			}
		} catch (Exception e) {
		}
		return decryptedText;
	}

	/*
	 * 鍵生成
	 */
	private static SecretKey generateKey() {
		DebugLog.logEnter();
		SecretKey key = null;
		try {
			// Makes a 128-bit AES key from a SHA1PRNG source; saveCode calls this twice and uses
			// the second result only as random bytes. Any failure returns null.
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			SecureRandom secureRand = SecureRandom.getInstance("SHA1PRNG");
			if (generator != null) {
				generator.init(128, secureRand);
				key = generator.generateKey();
			}
		} catch (Exception e) {
			key = null;
		}
		return key;
	}

	/*
	 * バイナリ書き込み
	 */
	public static boolean writeFileBytes(Activity contect, byte[] data, String fileName) {
		DebugLog.logEnter();
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		boolean success = false;
		try {
			// MODE_PRIVATE replaces any existing file of the same name; success needs the write,
			// the flush and both closes to succeed.
			fos = contect.openFileOutput(fileName, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
			success = true;
		} catch (IOException e) {
	    	//書込処理失敗
			success = false;
		} catch (Exception e) {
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

	/*
	 * バイナリ読み込み
	 */
	public static byte[] readFileBytes(Context cont, String fileName) {
		DebugLog.logEnter();
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		byte[] data = null;
		try {
			fis = cont.openFileInput(fileName);
			// The buffer is sized from available() and filled by one read; the result is null for
			// a missing file, any error, or a failed close.
			int available = fis.available();
			data = new byte[available];
			bis = new BufferedInputStream(fis);
			// 全体を読み込み
			bis.read(data, 0, available);
		} catch (FileNotFoundException e) {
	    	//読込処理失敗
			data = null;
		} catch (IOException e) {
	    	//読込処理失敗
			data = null;
		} catch (Exception e) {
	    	//読込処理失敗
			data = null;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (fis != null)
			        fis.close();
			} catch (IOException e) {
				// クローズ失敗も読込失敗とする
				data = null;
			}
		}
		return data;
	}

	/**
	 * 下限バージョンのチェック
	 */
	public static boolean isBelowMinimum(Context cont) {
		DebugLog.logEnter();
		AppConfig env = AppState.getHelper();
		// The threshold comes from the AppConfig that AppState.getHelper returns.
		int version = env.getThreshold();
		return SecureStore.readPrefixNumber(cont) < version;
	}

	/**
	 * 外部データ領域からコードを取得
	 *
	 * @return String コード
	 */
	public static String loadAccountCode(Context cont) {
		DebugLog.logEnter();
		String result = SecureStore.readDecodedValue(cont, false);
		if (result != null) {
			int len = result.length();
			// Nineteen characters means the prefix plus the 16-character code, so the first three
			// are dropped; a bare 16-character value is returned as is, and any other length gives
			// null.
			if (len == 19) {
				return result.substring(3);
			} else if (len == 16) {
				return result;
			}
		}
		return null;
	}

	/*
	 * 固定コード読み込み
	 */
	public static String loadFixedCode(Context cont) {
		DebugLog.logEnter();
		// Same as loadAccountCode, except the device id comes from DeviceInfoUtil.storedValue
		// instead of being read from the device again.
		String result = SecureStore.readDecodedValue(cont, true);
		if (result != null) {
			int len = result.length();
			if (len == 19) {
				return result.substring(3);
			} else if (len == 16) {
				return result;
			}
		}
		return null;
	}

	/*
	 * ファイル 存在確認
	 */
	public static boolean hasDataFile(Context cont) {
		DebugLog.logEnter();
		// Only data1 is checked, so this is true even when data2 or data3 is gone.
		byte[] data = SecureStore.readFileBytes(cont, "data1.txt");
		return data != null;
	}

	/*
	 * バージョンに使用
	 */
	public static int readPrefixNumber(Context cont) {
		DebugLog.logEnter();
		int result = 0;
		String code = SecureStore.readDecodedValue(cont, false);
		if (code != null) {
			// Only a 19-character value has a prefix; a 16-character value, null, or a non-numeric
			// prefix all give 0, while the "271" that saveCode adds reads back as 271.
			if (code.length() == 19) {
				String key = code.substring(0, 3);
				try {
                    result = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * ファイルの削除
	 *
	 * @param contect アクティビティ
	 */
	public boolean deleteAllFiles(Activity contect) {
		DebugLog.logEnter();
		// The results of deleteFile are ignored, so true comes back even when a file was absent.
		contect.deleteFile("data1.txt");
		contect.deleteFile("data2.txt");
		contect.deleteFile("data3.txt");
		return true;
	}

	public boolean clear(Activity activity) {
		return deleteAllFiles(activity);
	}

	/*
	 * 外部公開メソッド
	 */
	public boolean saveCode(String code, Activity contect) {
		DebugLog.logEnter();
		boolean res = false;
		String formattedCode = "271" + code;
		if (code == null) {
			DebugLog.logError("Key : null");
			return false;
		}
		try {
			String deviceId2 = DeviceInfoUtil.getDeviceId2(contect);
			SecretKey genKey1 = SecureStore.generateKey();
			if (genKey1 == null) {
				DebugLog.logError("genKey1 : null");
				return false;
			}
			byte[] key = genKey1.getEncoded();
			SecretKey genRanNum = SecureStore.generateKey();
			if (genRanNum == null) {
				DebugLog.logError("genRanNum : null");
				return false;
			}
			byte[] encRandData = genRanNum.getEncoded();
			byte[] otPadOut1 = CryptoUtil.encrypt(formattedCode.getBytes("UTF-8"), key);
			String encRandDataHex = CryptoUtil.toHex(encRandData);
			String hex = encRandDataHex + deviceId2;
			// The same digest slice readDecodedValue derives, built from the hex of the random
			// bytes followed by the device id.
			String digest = CryptoUtil.digest2(hex, 0);
			String encryptedKey = digest.substring(6, 22);
			byte[] keyPadTemp = key;
			byte[] keyPadOutput = CryptoUtil.encrypt(keyPadTemp, encryptedKey.getBytes("UTF-8"));
			SymbolPairMapper encoder = new SymbolPairMapper();
			String encodedData1 = encoder.encode(CryptoUtil.toHex(otPadOut1));
			// Files are written in order data1, data2, data3, each only if the previous write
			// succeeded, so a failure leaves earlier files in place and returns false; any
			// exception also returns false.
			if (writeFileBytes(contect, encodedData1.getBytes("UTF-8"), "data1.txt")) {
				String encodedData2 = encoder.encode(CryptoUtil.toHex(keyPadOutput));
				if (writeFileBytes(contect, encodedData2.getBytes("UTF-8"), "data2.txt")) {
					String encodedData3 = encoder.encode(CryptoUtil.toHex(encRandData));
					res = writeFileBytes(contect, encodedData3.getBytes("UTF-8"), "data3.txt");
				}
			}
		} catch (Exception e) {
		}
		return res;
	}
}
