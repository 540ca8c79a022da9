/*
 * Verifies a PIN against a stored authenticator record and re-wraps the record's keys. Each public
 * entry point first rebuilds an OtpEngine from a serial number and a secret blob through
 * ChannelSupport.fromBytes, and stops with -4031 unless isReady holds. It then either verifies a
 * PIN through computeResponse or, for initSession, goes straight to rekey. On a match, updateKeys
 * rewrites keyA to keyD in state.options and returns 16 derived bytes, which changePassword feeds
 * into rekey along with a key derived from the new PIN. Paths that built a state serialise it with
 * ChannelSupport.toBytes before resetSecrets, and thrown errors become negative return codes.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import otp.engine.core.impl.DigipassService;
import otp.engine.core.impl.model.ChannelSupport;
import otp.engine.core.impl.model.ProtocolConstants;
import otp.engine.core.impl.model.ProtocolException;
import otp.engine.core.impl.responses.BaseResult;
import otp.engine.core.impl.responses.OtpResult;
import otp.engine.core.impl.responses.ProtocolResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Keeps no instance state: all methods are static, and the only shared state is the OtpEngine that
 * each entry point decodes, mutates, re-encodes and then wipes.
 */
public final class DigipassProtocol implements DigipassService, ProtocolConstants {
  /**
   * Pairs a return code with the 16 bytes produced by processRequest; data is null on every
   * failure path.
   */
  public static final class DataResult extends BaseResult {
    byte[] data;

    public DataResult(int returnCode, byte[] data) {
      super(returnCode);
      this.data = data;
    }
  }

  // Placeholder: 16-byte key that unwraps the key derivation data.
  private static final byte[] masterKey = new byte[16];
  // Placeholder: 16-byte salt appended to the seed hash input.
  private static final byte[] defaultSeed = new byte[16];

  /**
   * Same digit sum as computeChecksum, reduced modulo 32; callers reduce it again modulo 10.
   */
  private static int checksum(byte[] ascii) {
    return (computeChecksum(ascii, true));
  }

  /**
   * Limits come from the record, and pinLen is trusted rather than the array length. For example,
   * with minLength 4 and maxLength 8, a pinLen of 3 gives -4026 and 9 gives -4027.
   */
  private static int validateParameters(byte[] pin, int pinLen, OtpEngine state) {
    if (pin == null) {
      return (-4025);
    }
    if (pinLen < state.state.minLength) {
      return (-4026);
    }
    if (pinLen > state.state.maxLength) {
      return (-4027);
    }
    return 0;
  }

  // Luhn-style digit sum over ASCII digits, doubling every other digit.
  private static int computeChecksum(byte[] ascii, boolean modulo) {
    // The first digit is doubled, then every second one. For "1234" this gives 2+2+6+4 = 14, which
    // is 14 with modulo (14 % 32), and computeDigits then keeps 4.
    int sum = 0;
    boolean dbl = true;
    for (int i = 0; i < ascii.length; i++) {
      int val = ascii[i] - 0x30;
      if (dbl) {
        val *= 2;
        // Doubled digits 5 to 9 give 10 to 18, and subtracting 9 folds them back into 1 to 9.
        if (val > 9) {
          val -= 9;
        }
      }
      sum += val;
      dbl = !dbl;
    }
    // With modulo false the raw sum is returned; computeDigits picks this form for mode 56 or mode
    // ≤ 0.
    return (modulo ? sum % 32 : sum);
  }

  /**
   * Sets a PIN without checking the stored check bytes: it validates or substitutes the PIN,
   * rejects weak values, writes new check bytes, then runs updateKeys into a fresh 16-byte buffer.
   */
  protected static DataResult processRequest(byte[] clearPin, int pinLen, OtpEngine state,
      String cid) {
    // Here the fallback choice depends on keyVersion, whereas computeResponse decides it from
    // mode.
    boolean serialPin = state.options.keyVersion == 56
        || (state.options.keyVersion <= 0);

    int returnCode;
    int length;
    byte[] pin = CodecSupport.DigitCodec.copyBytes(clearPin);
    // With no password required and no PIN given, a hex string built from the record key stands in
    // for the PIN, and its length replaces pinLen.
    if (state.state.passwordRequired || !UtilitiesSDK.isNullOrEmpty(clearPin)) {
      returnCode = validateParameters(clearPin, pinLen, state);
      if (returnCode != 0) {
        UtilitiesSDK.resetBytesArray(pin);
        return (new DataResult(returnCode, null));
      }
      length = pinLen;
    } else {
      String tmp = serialPin ? serialHex(state) : computeHashHex(state);
      pin = tmp.getBytes();
      length = tmp.length();
    }
    if (!UtilitiesSDK.isNullOrEmpty(pin)) {
      if (state.state.checkWeak && UtilitiesSDK.isBytePasswordWeak(pin)) {

        UtilitiesSDK.resetBytesArray(pin);
        return (new DataResult(-4028, null));
      }
    }

    // The check bytes are rewritten before the key update, so the next computeResponse compares
    // against this PIN.
    storeCheck(pin, state);

    byte[] data = new byte[16];
    // includeContext is stored in state.options, so it persists in the serialised record and makes
    // deriveKeyBytes mix cid into later derivations too.
    if (!UtilitiesSDK.isNullOrEmpty(cid) && state.state.maxVersion > 7) {

      state.options.includeContext = true;
    }

    updateKeys(state, clearPin, pinLen, pin, length, data, cid);

    UtilitiesSDK.resetBytesArray(pin);

    return (new DataResult(0, data));
  }

  /**
   * This method is to change the digipass password, if applicable.
   *
   */
  public static ProtocolResult changePassword(byte[] serialNumber, byte[] secret1, byte[] oldPin,
      int oldPinLen, byte[] newPin, int newPinLen, String featureRequest) {
    try {
      // Both lengths are checked before any state is decoded; the ProtocolException thrown here
      // becomes a ProtocolResult carrying its code.
      checkArgs(oldPin, oldPinLen);
      checkArgs(newPin, newPinLen);

      OtpEngine state = ChannelSupport.fromBytes(serialNumber, secret1);
      if (!state.isReady()) {
        state.resetSecrets();
        return (new ProtocolResult(-4031, state.options.status,
            ChannelSupport.toBytes(state)));
      }

      // The old PIN goes through the same verification as generateOtp, so a mismatch decrements
      // remainingTries, and the returned blob carries that counter.
      OtpResult result = computeResponse(oldPin, oldPinLen, state, featureRequest);

      if (result.getReturnCode() != 0) {
        ProtocolResult res = new ProtocolResult(result.getReturnCode(), state.options.status,
            ChannelSupport.toBytes(state), result.getRemainingTries());
        state.resetSecrets();
        return (res);
      }

      // This runs after computeResponse has already updated the keys, so the blob returned with
      // this error already holds those key changes.
      int returnCode = validateParameters(newPin, newPinLen, state);
      if (returnCode != 0) {
        ProtocolResult res = new ProtocolResult(returnCode, state.options.status,
            ChannelSupport.toBytes(state));
        state.resetSecrets();
        return (res);
      }

      // Arrays.equals compares whole arrays, so an old and new PIN of different array lengths
      // count as different even when their digits overlap.
      if (state.state.checkWeak && (UtilitiesSDK.isBytePasswordWeak(newPin)
          || Arrays.equals(newPin, oldPin))) {
        ProtocolResult res = new ProtocolResult(-4028, state.options.status,
            ChannelSupport.toBytes(state));
        state.resetSecrets();
        return (res);
      }

      storeCheck(newPin, state);

      // The new PIN's key and the 16 bytes from verifying the old PIN become pinKey and seed for
      // rekey, which runs updateKeys first because its last argument is true.
      byte[] pinKey = deriveKey(newPin, state, featureRequest);

      rekey(state, result.getData(), pinKey, true);

      // Once initialized is set and maxVersion is above 7, computeResponse demands and validates a
      // real PIN instead of the derived fallback.
      state.options.initialized = true;
      ProtocolResult res = new ProtocolResult(0, state.options.status,
          ChannelSupport.toBytes(state));
      state.resetSecrets();
      UtilitiesSDK.resetBytesArray(pinKey);

      return (res);
    } catch (ProtocolException e) {
      return (new ProtocolResult(e.getCode()));
    } catch (Exception e) {
      return (new ProtocolResult(-4999, e));
    }
  }

  /**
   * Replaces the key wrapping from two caller secrets without any PIN check: secret2 serves as the
   * seed and secret3 as the wrapping key in rekey.
   */
  public static ProtocolResult initSession(byte[] serialNumber, byte[] secret1, byte[] secret2,
      byte[] secret3) {
    try {
      int returnCode = OtpEngine.checkKeyLength(secret2);
      if (returnCode != 0) {
        return (new ProtocolResult(returnCode));
      }
      returnCode = OtpEngine.checkKeyLength(secret3);
      if (returnCode != 0) {
        return (new ProtocolResult(returnCode));
      }

      OtpEngine state = ChannelSupport.fromBytes(serialNumber, secret1);
      if (!state.isReady()) {
        state.resetSecrets();
        return (new ProtocolResult(-4031, state.options.status,
            ChannelSupport.toBytes(state)));
      }
      rekey(state, secret2, secret3, true);
      ProtocolResult res = new ProtocolResult(0, state.options.status,
          ChannelSupport.toBytes(state));

      state.resetSecrets();
      return (res);
    } catch (ProtocolException e) {
      return (new ProtocolResult(e.getCode()));
    } catch (Exception e) {
      return (new ProtocolResult(-4999, e));
    }
  }

  /**
   * Error results always report zero remaining tries and no data, but still carry the current
   * serialised state.
   */
  private static OtpResult errorResponse(int errCode, OtpEngine state) {
    return (new OtpResult(errCode, state.options.status, ChannelSupport.toBytes(state), 0, null));
  }

  public static OtpResult generateOtp(byte[] serialNumber, byte[] secret1, byte[] pin, int pinLen,
      String cid) {
    try {
      // An empty PIN with length 0 passes checkArgs; computeResponse then decides whether the
      // fallback value is allowed.
      checkArgs(pin, pinLen);
      final OtpEngine state = ChannelSupport.fromBytes(serialNumber, secret1);
      if (!state.isReady()) {
        state.resetSecrets();
        return (new OtpResult(-4031, state.options.status,
            ChannelSupport.toBytes(state), 0, null));
      }

      OtpResult res = computeResponse(pin, pinLen, state, cid);
      state.resetSecrets();
      return (res);
    } catch (ProtocolException e) {
      int c = e.getCode();
      return (new OtpResult(c));
    } catch (Exception e) {
      return (new OtpResult(-4999, e));
    }
  }

  /**
   * Takes the six bytes at even indices 0 to 10 of the record key plus the first 10 serial bytes,
   * 16 in all, hashes them with algorithm 3 and returns the hex. A key shorter than 11 bytes or a
   * serial shorter than 10 bytes throws IndexOutOfBoundsException.
   */
  public static String computeHashHex(OtpEngine state) {
    byte[] hash;
    byte[] localHash;
    String ret;
    final byte[] tmp = state.state.key;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(tmp[0]);
    bos.write(tmp[2]);
    bos.write(tmp[4]);
    bos.write(tmp[6]);
    bos.write(tmp[8]);
    bos.write(tmp[10]);
    bos.write(state.state.serial.getBytes(), 0, 10);

    byte[] dataToHash = bos.toByteArray();
    hash = UtilitiesSDK.hash((byte) 3, dataToHash).getOutputData();
    localHash = hash;

    ret = UtilitiesSDK.bytesToHexa(hash);

    bos.reset();

    // localHash is the same array as hash, so the digest is wiped only after the hex string has
    // been built from it.
    UtilitiesSDK.resetBytesArray(dataToHash);
    UtilitiesSDK.resetBytesArray(localHash);
    return ret;

  }

  /**
   * Runs up to five stages in order, each gated by mode: 56 enables every stage, ≤0 enables stages
   * two to five, 1 or 2 enable three to five, 3 or 4 enable four and five, and the final noData
   * stage runs regardless. The mode is then set to 7, so later calls skip the mode-gated stages.
   */
  protected static void updateKeys(OtpEngine state, byte[] clearPin, int pinlen, byte[] pin,
      int _pinlen, byte[] data, String cid) {
    byte mode = state.options.mode;
    boolean noData = UtilitiesSDK.isNullOrEmpty(data);
    // serialPin is true only when both data and clearPin are empty, and it makes the later stages
    // use computeHashHex in place of the PIN.
    boolean serialPin = noData && UtilitiesSDK.isNullOrEmpty(clearPin);
    // The first stage builds a 16-byte block from 10 PIN bytes plus serial characters from the
    // fifth onwards; a 10-character serial fills the last 6 bytes. It encrypts that block
    // iterations+1 times under the record key.
    if ((mode == 56) && noData) {

      byte[] data1 = new byte[16];
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(pin, 0, pin.length);
      for (int i = 1; i < 8; i++) {
        bos.write(bos.toByteArray(), bos.size(), bos.size() << 1);
        if (bos.size() > 10) {
          break;
        }
      }
      byte[] x = bos.toByteArray();

      System.arraycopy(x, 0, data1, 0, 10);
      String serial = state.state.serial.substring(3);
      System.arraycopy(serial.getBytes(), 1, data1, 10, serial.length() - 1);
      // The loop uses <=, so iterations 0 still encrypts once.
      for (int i = 0; i <= state.state.iterations; i++) {
        data1 = UtilitiesSDK
            .encrypt((byte) 2, (byte) 2, state.state.key, null, data1).getOutputData();
      }
      bos.reset();
      UtilitiesSDK.resetBytesArray(x);

      byte[] seed = deriveSeedHash(pin, _pinlen, state);

      byte[] keyBSeed = UtilitiesSDK
          .decrypt((byte) 1, (byte) 2, data1, null, state.options.keyB).getOutputData();
      System.arraycopy(keyBSeed, 0, state.options.keyA, 0, 16);
      UtilitiesSDK.resetBytesArray(keyBSeed);
      byte[] newKeysA = UtilitiesSDK
          .encrypt((byte) 1, (byte) 2, seed, null, keyBSeed).getOutputData();
      System.arraycopy(newKeysA, 0, state.options.keyB, 0, 16);
      UtilitiesSDK.resetBytesArray(data1);
      UtilitiesSDK.resetBytesArray(seed);

    }
    // The second stage decrypts keyB with the first 8 bytes of data as key, moves the result into
    // keyA, and stores data encrypted under that value as the new keyB.
    if (mode == 56 || mode <= 0) {
      byte[] pinDigits = CodecSupport.DigitCodec.copyBytes(clearPin);
      int length;
      if (serialPin) {
        String tmp = computeHashHex(state);
        pinDigits = tmp.getBytes();
        length = tmp.length();
        storeCheck(pinDigits, state);
      } else {
        length = pinlen;
      }
      if (noData) {

        // When data was empty, the seed hash of the PIN fills it, so the 8-byte key above is never
        // all zero by construction.
        byte[] seed = deriveSeedHash(pin, _pinlen, state);
        System.arraycopy(seed, 0, data, 0, 16);

        UtilitiesSDK.resetBytesArray(seed);
      }

      byte[] key1 = CodecSupport.DigitCodec.copyRange(data, 0, 8);

      byte[] kB = UtilitiesSDK
          .decrypt((byte) 1, (byte) 2, key1, null, state.options.keyB).getOutputData();
      UtilitiesSDK.resetBytesArray(key1);
      // For the fallback PIN, data is replaced by the seed of the hex string after its first 8
      // bytes have been used, so the encryption below uses the new value.
      if (serialPin) {
        byte[] seed = deriveSeedHash(pinDigits, length, state);
        System.arraycopy(seed, 0, data, 0, 16);
        UtilitiesSDK.resetBytesArray(seed);
      }

      byte[] tempA = UtilitiesSDK
          .encrypt((byte) 3, (byte) 2, data, null, kB).getOutputData();
      System.arraycopy(kB, 0, state.options.keyA, 0, 16);
      System.arraycopy(tempA, 0, state.options.keyB, 0, 16);
      UtilitiesSDK.resetBytesArray(kB);
      UtilitiesSDK.resetBytesArray(pinDigits);
      // In digit mode 1, only byte 0 carries the checksum modulo 10; for "1234" it is 4, and bytes
      // 1 to 3 stay zero.
      if (noData && state.state.digitMode == 1) {
        byte[] crc = new byte[4];
        int sum = checksum(clearPin) % 10;
        crc[0] = (byte) (sum);

        System.arraycopy(crc, 0, state.options.checkBytes, 0, 4);
      }
    }
    if (mode == 56 || mode < 3) {
      if (noData) {
        byte[] pin1 = CodecSupport.DigitCodec.copyBytes(clearPin);
        int length = pinlen;
        if (serialPin) {
          String tmp = computeHashHex(state);
          pin1 = tmp.getBytes();
          length = tmp.length();
        }
        byte[] seed = deriveSeedHash(pin1, length, state);
        byte[] newKey = deriveKey(pin1, state, cid);
        // updateKeys is false here, so rekey does not call back into this method.
        rekey(state, seed, newKey, false);
        UtilitiesSDK.resetBytesArray(pin1);
        UtilitiesSDK.resetBytesArray(seed);
        UtilitiesSDK.resetBytesArray(newKey);
      }
    }

    if (mode == 56 || mode < 5) {
      // In digit mode 2, the first 4 bytes of the algorithm-3 digest of pin replace the check
      // bytes written by storeCheck.
      if (noData && state.state.digitMode == 2) {
        byte[] hash = hashWith(pin, (byte) 3);
        System.arraycopy(hash, 0, state.options.checkBytes, 0, 4);
      }
    }

    if (noData) {
      byte[] pin1 = CodecSupport.DigitCodec.copyBytes(clearPin);
      if (serialPin) {
        pin1 = computeHashHex(state).getBytes();
      }

      // deriveKeyBytes asks for 16 bytes, so this copy fills the caller's data buffer, which
      // becomes the OTP data returned by computeResponse.
      byte[] newKey = deriveKey(pin1, state, cid);
      System.arraycopy(newKey, 0, data, 0, newKey.length);
      UtilitiesSDK.resetBytesArray(pin1);
      UtilitiesSDK.resetBytesArray(newKey);
    }

    state.options.mode = 7;
    // keyVersion is pinned to 7 only for records whose maxVersion is 7 or lower; newer records
    // keep their version.
    if (state.state.maxVersion <= 7) {
      state.options.keyVersion = 7;
    }
  }

  /**
   * keyA and keyC are unwrapped with seed before keyB and keyD are overwritten. Reversing the
   * order would wrap the new keys from the wrong values.
   */
  private static void rekey(OtpEngine state, byte[] seed, byte[] pinKey, boolean updateKeys) {
    if (updateKeys) {
      updateKeys(state, null, 0, null, 0, seed, null);
    }

    byte[] keyA = UtilitiesSDK.decrypt((byte) 3, (byte) 2, seed, null, state.options.keyB)
        .getOutputData();
    System.arraycopy(keyA, 0, state.options.keyA, 0, 16);
    byte[] keyC = UtilitiesSDK.decrypt((byte) 3, (byte) 2, seed, null, state.options.keyD)
        .getOutputData();
    System.arraycopy(keyC, 0, state.options.keyC, 0, 16);

    byte[] newKeys = UtilitiesSDK
        .encrypt((byte) 3, (byte) 2, pinKey, null, keyA).getOutputData();
    System.arraycopy(newKeys, 0, state.options.keyB, 0, 16);

    newKeys = UtilitiesSDK.encrypt((byte) 3, (byte) 2, pinKey, null, keyC)
        .getOutputData();
    System.arraycopy(newKeys, 0, state.options.keyD, 0, 16);

    UtilitiesSDK.resetBytesArray(keyA);
    UtilitiesSDK.resetBytesArray(keyC);
  }

  /**
   * An empty secret passes only with len 0. For a non-empty "1234", len 0 gives -4086, len 5 gives
   * -4087, and len 1 to 4 passes.
   */
  public static void checkArgs(byte[] secret, int len) throws ProtocolException {
    if ((UtilitiesSDK.isNullOrEmpty(secret) && len < 0)
        || (!UtilitiesSDK.isNullOrEmpty(secret) && len <= 0)) {
      throw new ProtocolException(-4086);
    }
    if ((UtilitiesSDK.isNullOrEmpty(secret) && len > 0)
        || (!UtilitiesSDK.isNullOrEmpty(secret) && len > secret.length)) {
      throw new ProtocolException(-4087);
    }
  }

  /**
   * The result depends on the current mode and digitMode, and any digitMode other than 1 or 2
   * stores four zero bytes.
   */
  private static void storeCheck(byte[] clearPin, OtpEngine state) {
    byte[] digits = computeDigits(clearPin, state);
    System.arraycopy(digits, 0, state.options.checkBytes, 0, 4);
  }

  private static byte[] hashWith(byte[] clearPin, byte algo) {
    byte[] secretBytes = CodecSupport.DigitCodec.copyBytes(clearPin);
    byte[] hash = UtilitiesSDK.hash(algo, clearPin).getOutputData();
    UtilitiesSDK.resetBytesArray(secretBytes);
    return (hash);
  }

  /**
   * The fixed hex blob is decrypted with AES-CTR under masterKey, hex-encoded, and decoded again
   * inside deriveKeyBytes before hashing.
   */
  private static byte[] deriveKey(byte[] clearPin, OtpEngine state, String cid) {
    byte[] masterKeyData = UtilitiesSDK.hexaToBytes(
        "B3ED8FB496B1FF8567B26178583EB91F01D853E5D7B8B63F75C2C50ED6FC3E80300D986DD3A70A66C65A48F02127111A7B5B260A88E0911561B6FF873F90D5D8");

    byte[] decryptedMasterKey = UtilitiesSDK
        .decryptAESCTRWithMasterKey(masterKey, masterKeyData).getOutputData();

    String masterKeyText = UtilitiesSDK.bytesToHexa(decryptedMasterKey);
    byte[] newKey = deriveKeyBytes(clearPin, state, cid, masterKeyText);
    return newKey;
  }

  public static byte[] deriveKeyBytes(byte[] clearPin, OtpEngine state, String cid,
      String masterKeyData) {

    // Without includeContext, or with an empty cid, the context is empty, so the same PIN and
    // record give the same key for any cid.
    if (!state.options.includeContext || UtilitiesSDK.isNullOrEmpty(cid)) {
      cid = "";
    }
    byte[] context = cid.getBytes();
    byte[] serialNum = state.state.serial.getBytes();
    byte[] secret2 = state.state.key;
    byte[] bMasterKeyData = UtilitiesSDK.hexaToBytes(masterKeyData);

    // The hash input is context, serial, record key and master data, concatenated in that order
    // with no separators or lengths.
    byte[] dataToHash = new byte[context.length + serialNum.length + secret2.length
        + bMasterKeyData.length];

    int offset = 0;
    System.arraycopy(context, 0, dataToHash, 0, context.length);
    offset += context.length;
    System.arraycopy(serialNum, 0, dataToHash, offset, serialNum.length);
    offset += serialNum.length;
    System.arraycopy(secret2, 0, dataToHash, offset, secret2.length);
    offset += secret2.length;
    System.arraycopy(bMasterKeyData, 0, dataToHash, offset, bMasterKeyData.length);

    byte[] hash = UtilitiesSDK.hash((byte) 3, dataToHash).getOutputData();

    int iterations = state.state.iterations;
    // The iteration count is iterations × 10^exponent, so 5 with exponent 3 gives 5000; a count of
    // 0 is raised to 1.
    for (int i = 0; i < state.state.exponent; i++) {
      iterations *= 10;
    }

    byte[] newKey = UtilitiesSDK.deriveKey((byte) 3, clearPin, hash, iterations == 0 ? 1 : iterations, 16)
        .getOutputData();

    UtilitiesSDK.resetBytesArray(bMasterKeyData);
    UtilitiesSDK.resetBytesArray(dataToHash);
    UtilitiesSDK.resetBytesArray(hash);
    return (newKey);
  }

  protected static OtpResult computeResponse(byte[] clearPin, int pinLen, OtpEngine state,
      String cid) {
    byte mode = state.options.mode;
    // The fallback value is serialHex for mode 56 or mode ≤ 0, and computeHashHex for other modes.
    boolean serialPin = (mode == 56) || (mode <= 0);
    byte[] pin = CodecSupport.DigitCodec.copyBytes(clearPin);
    int returnCode;
    int length = pinLen;
    if (state.state.maxVersion <= 7) {
      // This branch runs only when no password is required and clearPin is empty; it then verifies
      // the fallback string.
      if (!(state.state.passwordRequired || !UtilitiesSDK.isNullOrEmpty(clearPin))) {
        if (!UtilitiesSDK.isNullOrEmpty(clearPin)) {
          UtilitiesSDK.resetBytesArray(pin);
          return (errorResponse(-4066, state));
        }
        String tmp = serialPin ? serialHex(state) : computeHashHex(state);
        pin = tmp.getBytes();
        length = tmp.length();
      } else {
        returnCode = validateParameters(clearPin, pinLen, state);
        if (returnCode != 0) {
          UtilitiesSDK.resetBytesArray(pin);
          return (errorResponse(returnCode, state));
        }
      }
    } else {
      // For records above version 7, initialized alone decides: once set a validated PIN is
      // required, and before that a supplied PIN is refused with -4066.
      if (state.options.initialized) {
        returnCode = validateParameters(clearPin, pinLen, state);
        if (returnCode != 0) {
          UtilitiesSDK.resetBytesArray(pin);
          return (errorResponse(returnCode, state));
        }
      } else {
        if (!UtilitiesSDK.isNullOrEmpty(clearPin)) {
          UtilitiesSDK.resetBytesArray(pin);
          return (errorResponse(-4066, state));
        }
        String tmp = serialPin ? serialHex(state) : computeHashHex(state);
        pin = tmp.getBytes();
        length = tmp.length();
      }
    }
    // All four check bytes must match. A match sets status 1 and refills remainingTries to
    // maxRetries.
    final byte[] check = computeDigits(pin, state);
    boolean wrongCode = false;
    byte[] tmp1 = state.options.checkBytes;
    for (int i = 0; i < 4; i++) {
      if (check[i] != tmp1[i]) {
        wrongCode = true;
        break;
      }
    }
    if (!wrongCode) {
      state.options.status = 1;
      state.options.remainingTries = state.state.maxRetries;
    } else {
      byte remaining = state.options.remainingTries;
      // With maxRetries 3, wrong PINs return -4029 with 2, 1 and then 0 tries left. The next wrong
      // PIN either wipes the record with -4030 when resetLimit is 0, or sets status 3 and
      // continues as a success.
      if (remaining != 0) {
        state.options.remainingTries = (byte) (remaining - 1);
        UtilitiesSDK.resetBytesArray(pin);
        return (new OtpResult(-4029, state.options.status, ChannelSupport.toBytes(state),
            state.options.remainingTries, null));
      }
      if (state.state.resetLimit == 0) {
        state.resetSecrets();
        state.options.status = 2;
        UtilitiesSDK.resetBytesArray(pin);
        return (errorResponse(-4030, state));
      }
      state.options.status = 3;
    }
    byte[] data = new byte[16];
    updateKeys(state, clearPin, pinLen, pin, length, data, cid);
    UtilitiesSDK.resetBytesArray(pin);
    return (new OtpResult(0, state.options.status, ChannelSupport.toBytes(state),
        0, data));
  }

  /**
   * Unlike computeHashHex, the six even-index key bytes are not hashed, and toHexString drops
   * leading zeros, so the string is 6 to 12 characters long (0x05 becomes "5").
   */
  private static String serialHex(OtpEngine state) {
    String tmp;
    byte[] data = state.state.key;
    tmp = Integer.toHexString(data[0] & 255) + Integer.toHexString(data[2] & 255)
        + Integer.toHexString(data[4] & 255) + Integer.toHexString(data[6] & 255)
        + Integer.toHexString(data[8] & 255) + Integer.toHexString(data[10] & 255);

    return tmp;
  }

  /**
   * Hashes pinLen PIN bytes, 10 serial bytes and the 16-byte defaultSeed, then keeps the first 16
   * digest bytes. clearPin must hold at least pinLen bytes.
   */
  private static byte[] deriveSeedHash(byte[] clearPin, int pinLen, OtpEngine state) {

    byte[] data = new byte[pinLen + 10 + 16];
    byte[] pinBuffer = CodecSupport.DigitCodec.copyBytes(clearPin);
    System.arraycopy(pinBuffer, 0, data, 0, pinLen);
    System.arraycopy(state.state.serial.getBytes(), 0, data, pinLen, 10);
    System.arraycopy(defaultSeed, 0, data, pinLen + 10, 16);

    // The loop runs iterations+1 times, and from the second round on only the previous digest is
    // hashed.
    for (int i = 0; i < state.state.iterations + 1; i++) {

      data = UtilitiesSDK.hash((byte) 3, data).getOutputData();
    }
    byte[] seed = new byte[16];

    System.arraycopy(data, 0, seed, 0, 16);
    UtilitiesSDK.resetBytesArray(data);
    UtilitiesSDK.resetBytesArray(pinBuffer);
    return (seed);
  }

  private static byte[] computeDigits(byte[] clearPin, OtpEngine state) {
    byte mode = state.options.mode;
    boolean serialPin = (mode == 56);
    byte[] digits = new byte[4];
    if (state.state.digitMode == 1) {

      // Modes 56 and ≤0 use the raw digit sum, and other modes use the sum modulo 32. Both are
      // then reduced modulo 10, so a sum of 46 gives 6 raw but 4 after modulo 32.
      boolean sign = (serialPin || mode <= 0);

      int sum = (sign ? computeChecksum(clearPin, false) : computeChecksum(clearPin, true)) % 10;
      digits[0] = (byte) (sum);
    } else {
      if (state.state.digitMode == 2) {

        // Modes 56 and below 5 take the check bytes from algorithm 1, and later modes from
        // algorithm 3, so the check changes once updateKeys sets mode 7.
        boolean sign = (serialPin || mode < 5);
        byte[] dgt = hashWith(clearPin, (byte) (sign ? 1 : 3));
        System.arraycopy(dgt, 0, digits, 0, 4);
      }
    }
    return digits;
  }

}
