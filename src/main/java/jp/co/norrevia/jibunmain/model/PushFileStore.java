/*
 * Creates, stores, checks and deletes a set of three encoded key files in app-private storage.
 * saveEncryptedKeys makes three random AES keys and wraps the first key with a key derived from
 * the device id and the third key. It writes the results as data18, data19 and data20, then
 * retires three legacy files through migrateLegacy. checkStoredData replays the same chain to
 * decide whether the stored set can still be unwrapped. Any failure during saving removes every
 * file so that a partial set is never kept.
 */
package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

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

public class PushFileStore {
    /**
     * Returns a 128-bit AES key seeded from a SHA1PRNG SecureRandom, or null if the algorithm
     * lookup or generation throws.
     */
    private static SecretKey createKey() {
        DebugLog.logEnter();
        SecretKey key = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            SecureRandom strongRand = SecureRandom.getInstance("SHA1PRNG");
            if (keyGenerator != null) {
                keyGenerator.init(128, strongRand);
                key = keyGenerator.generateKey();
            }
        } catch (Exception e) {
            key = null;
        }
        return key;
    }

    /**
     * Returns true when there is nothing to migrate, meaning the three legacy files are not all
     * present or SecureStore.checkStatus returns 0. On API 29 and later, the legacy files are
     * deleted only if a fixed code was loaded and SecureStore.saveCode stored it. Below API 29
     * they are deleted without that step.
     */
    private static boolean migrateLegacy(Activity act) {
        // レガシーファイル data12, data13, data14
        boolean result = true;

        boolean qexists = fileExists(act, "data12.txt");
        boolean rexists = fileExists(act, "data13.txt");
        boolean sexists = fileExists(act, "data14.txt");

        if (qexists && rexists && sexists) {
            if (SecureStore.checkStatus((Context) act) != 0) {
                if (Build.VERSION.SDK_INT >= 29) {
                    String code = SecureStore.loadFixedCode(act);
                    if (code != null) {
                        SecureStore stor = new SecureStore();
                        result = stor.saveCode(code, act);
                    } else {
                        result = false;
                    }
                }
                if (result) {
                    act.deleteFile("data12.txt");
                    act.deleteFile("data13.txt");
                    act.deleteFile("data14.txt");
                }
            }
        }
        return result;
    }

    /**
     * Overwrites the named private file with the given bytes. Any exception during writing returns
     * false, and so does a failure while closing, even after a successful flush.
     */
    public static boolean writeBytes(Activity act, byte[] data, String name) {
        DebugLog.logEnter();
        boolean success = false;
        FileOutputStream fstream = null;
        BufferedOutputStream bstream = null;
        try {
            fstream = act.openFileOutput(name, Context.MODE_PRIVATE);
            bstream = new BufferedOutputStream(fstream);
            bstream.write(data);
            bstream.flush();
            success = true;
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (bstream != null) {
                    bstream.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Deletes both the current key files and the legacy files. It always returns true, whether or
     * not any file existed.
     */
    public static boolean clearAllFiles(Context ctx) {
        // 鍵ファイルとレガシーファイルの削除
        DebugLog.logEnter();
        ctx.deleteFile("data18.txt");
        ctx.deleteFile("data19.txt");
        ctx.deleteFile("data20.txt");
        ctx.deleteFile("data12.txt");
        ctx.deleteFile("data13.txt");
        ctx.deleteFile("data14.txt");
        return true;
    }

    private static boolean fileExists(Context ctx, String name) {
        return ctx.getFileStreamPath(name).exists();
    }

    /**
     * Status codes: 2 when the device id is unavailable, -1 when any of the three files is
     * missing, 0 when the full chain decrypts to a non-null result, and 1 otherwise, including any
     * exception. The chain: data20 gives the third key's bytes. The device id plus their hex is
     * digested and a 16-character slice is used as the key for data19, which yields the key that
     * decrypts data18.
     */
    public static int checkStoredData(Context ctx) {
        // data18, 19, 20 の保存データを検証
        DebugLog.logEnter();
        byte[] aa = null;
        try {
            String devid = DeviceInfoUtil.getDeviceId2(ctx);
            if (devid == null) return 2;

            boolean exists20 = fileExists(ctx, "data18.txt");
            boolean exists21 = fileExists(ctx, "data19.txt");
            boolean exists22 = fileExists(ctx, "data20.txt");
            if (!(exists20 && exists21 && exists22)) return -1;

            SymbolPairMapper decoder = new SymbolPairMapper();
            byte[] cc = readBytes(ctx, "data20.txt");
            String ccEnc = new String(cc, "UTF-8");
            String ccHex = decoder.decode(ccEnc);
            byte[] ccVal = CryptoUtil.hexToBytes(ccHex);
            // If data20 does not decode to bytes, aa stays null and the method returns 1.
            if (ccVal != null) {
                String dnum = devid + CryptoUtil.toHex(ccVal);
                // substring(11, 27) must stay identical to the slice used in saveEncryptedKeys, or
                // data19 cannot be unwrapped.
                String keyHash = CryptoUtil.digest2(dnum, 0).substring(11, 27);

                cc = readBytes(ctx, "data19.txt");
                ccEnc = new String(cc, "UTF-8");
                ccHex = decoder.decode(ccEnc);
                ccVal = CryptoUtil.hexToBytes(ccHex);
                byte[] bb = CryptoUtil.decrypt(keyHash.getBytes("UTF-8"), ccVal);

                cc = readBytes(ctx, "data18.txt");
                ccEnc = new String(cc, "UTF-8");
                ccHex = decoder.decode(ccEnc);
                ccVal = CryptoUtil.hexToBytes(ccHex);
                aa = CryptoUtil.decrypt(bb, ccVal);
            }
        } catch (Exception ignored) {
        }
        return (aa == null) ? 1 : 0;
    }

    /**
     * Files are written in order data18, data19, data20, each only if the previous write
     * succeeded, and legacy migration runs last. data18 holds the second key encrypted with the
     * first. data19 holds the first key encrypted with a digest slice of device id plus the third
     * key's hex. data20 holds the third key itself. Every file is stored as hex text passed
     * through SymbolPairMapper.encode.
     */
    public static boolean saveEncryptedKeys(Activity act) {
        // 鍵を生成して data18, 19, 20 に保存
        DebugLog.logEnter();
        boolean success = false;
        try {
            // This uses getDeviceId3, while checkStoredData derives its key from getDeviceId2.
            String devid = DeviceInfoUtil.getDeviceId3(act);

            SecretKey h = createKey();
            if (h == null) {
                DebugLog.logError("h : null");
                return false;
            }
            byte[] jj = h.getEncoded();

            SecretKey i = createKey();
            if (i == null) {
                DebugLog.logError("i : null");
                return false;
            }
            byte[] hh = i.getEncoded();

            SecretKey j = createKey();
            if (j == null) {
                DebugLog.logError("j : null");
                return false;
            }
            byte[] ii = j.getEncoded();

            byte[] encodedKey = jj;
            byte[] aa = CryptoUtil.encrypt(hh, encodedKey);

            String ss = devid + CryptoUtil.toHex(ii);
            String dnum = CryptoUtil.digest2(ss, 0).substring(11, 27);

            byte[] cc = CryptoUtil.encrypt(jj, dnum.getBytes("UTF-8"));

            SymbolPairMapper encoder = new SymbolPairMapper();
            String aaHex = CryptoUtil.toHex(aa);
            String aaEnc = encoder.encode(aaHex);

            byte[] writeData = aaEnc.getBytes("UTF-8");
            success = writeBytes(act, writeData, "data18.txt");
            if (success) {
                String ccHex = CryptoUtil.toHex(cc);
                String ccEnc = encoder.encode(ccHex);

                writeData = ccEnc.getBytes("UTF-8");
                success = writeBytes(act, writeData, "data19.txt");
                if (success) {
                    String iiHex = CryptoUtil.toHex(ii);
                    String iiEnc = encoder.encode(iiHex);
                    writeData = iiEnc.getBytes("UTF-8");
                    success = writeBytes(act, writeData, "data20.txt");
                    if (success) {
                        // 古いファイルの削除
                        if (!migrateLegacy(act)) {
                            success = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Runs after exceptions too, so a failed save leaves neither the new files nor the legacy
        // ones.
        if (!success) {
            Context ctx = act.getApplicationContext();
            clearAllFiles(ctx);
        }

        return success;
    }

    /**
     * Sizes the buffer from available() and reads it with one read call. Returns null when the
     * file is missing, when reading fails, or when closing fails.
     */
    public static byte[] readBytes(Context ctx, String name) {
        DebugLog.logEnter();
        byte[] buff = null;
        FileInputStream fstream = null;
        BufferedInputStream bstream = null;
        try {
            fstream = ctx.openFileInput(name);
            int len = fstream.available();
            buff = new byte[len];
            bstream = new BufferedInputStream(fstream);
            bstream.read(buff, 0, len);
        } catch (FileNotFoundException e) {
            buff = null;
        } catch (IOException e) {
            buff = null;
        } catch (Exception e) {
            buff = null;
        } finally {
            try {
                if (bstream != null) {
                    bstream.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                buff = null;
            }
        }
        return buff;
    }

}
