package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessageGenerator;

import otp.engine.core.impl.model.ChannelSupport;
import otp.engine.core.impl.model.ProtocolConstants;
import otp.engine.core.impl.model.ProtocolException;
import otp.engine.core.impl.model.SecureChannelFrame;

/**
 * Secure channel message building, payload encryption, MAC checks and key derivation.
 */
public final class SecureChannelCodec implements ProtocolConstants, UtilitiesSDKConstants {

    // Key derivation constant, part 1 of 4
    private final static byte[] seedA = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    // Key derivation constant, part 2 of 4
    private final static byte[] seedB = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    // Key derivation constant, part 3 of 4
    private final static byte[] seedC = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    // Key derivation constant, part 4 of 4
    private final static byte[] seedD = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Every frame field is copied onto the SDK message before generation. A non-zero return code
     * is thrown as a plain Exception whose message is that code.
     */
    public static String buildMessage(final SecureChannelFrame frame) throws Exception {
        final UtilitiesSDKSecureChannelMessage message = new UtilitiesSDKSecureChannelMessage();
        message.authenticationTag = frame.authenticationTag;
        message.body = frame.body;
        message.encrypted = frame.encrypted;
        message.messageType = frame.messageType;
        message.nonce = frame.nonce;
        message.protectionType = frame.protectionType;
        message.protocolVersion = frame.protocolVersion;
        message.rawData = frame.rawData;
        message.serialNumber = frame.serialNumber;
        final UtilitiesSDKSecureChannelGenerateResponse result = UtilitiesSDKSecureChannelMessageGenerator.generateSecureChannelMessage(message);
        if (result.getReturnCode() != 0) {
            throw new Exception("" + result.getReturnCode());
        }
        return result.getMessage();
    }

    /**
     * If the body is already in the requested state (encrypted when encrypting, plain when
     * decrypting), it comes back untouched. Otherwise the hex body runs through algorithm 4 with
     * an IV made from the nonce.
     */
    public static String cryptPayload(final boolean encrypting, final SecureChannelFrame frame, final byte[] key) throws Exception {
        if (frame.encrypted && encrypting ||
                !frame.encrypted && !encrypting) {
            return frame.body;
        }
        final byte[] nonce = UtilitiesSDK.hexaToBytes(frame.nonce);
        // The nonce is copied to the front of 16 zero bytes. For example, an 8-byte nonce fills
        // bytes 0-7 and leaves 8-15 zero. A nonce longer than 16 bytes makes arraycopy throw.
        final byte[] ivec = new byte[16];
        System.arraycopy(nonce, 0, ivec, 0, nonce.length);
        return UtilitiesSDK.bytesToHexa(processBlock(
                encrypting,
                key,
                UtilitiesSDK.hexaToBytes(frame.body),
                (byte) 4,
                ivec));
    }

    /**
     * The value is the upper nibble plus one, so it ranges from 1 to 16. The flag is set only when
     * the low nibble is exactly 1. For example, 0x31 gives value 4 with the flag set, and 0x32
     * gives value 4 with the flag clear.
     */
    private static void decodeControl(final ControlEntry entry, final byte rawControl) {
        entry.value = (byte) (((rawControl >> 4) & 0xF) + 1);
        entry.flag = (rawControl & 0xF) == 1;
    }

    /**
     * Protection type 0 means the frame carries no MAC, so it passes without a check. Otherwise
     * the tag must equal the computed hex string exactly, letter case included, or -4071 is
     * thrown.
     */
    public static void verifyMac(final SecureChannelFrame frame, final byte[] key) throws ProtocolException {
        if (frame.protectionType == 0) {
            return;
        }
        final String expectedMac = computeMac(frame, key);
        if (frame.authenticationTag.compareTo(expectedMac) != 0) {
            throw new ProtocolException(-4071);
        }
    }

    /**
     * Derives the base key from the engine's hash, the serial number and the built-in constant.
     *
     * @return A key
     */
    public static byte[] deriveKeyBlock(final OtpEngine options, final String serialNumber) {
        // The hash is used as the bytes of its hex text and is not decoded back to binary.
        final byte[] dpFactorData = DigipassProtocol.computeHashHex(options).getBytes();
        // The four seeds are laid end to end at offsets 0, 16, 32 and 48. They are passed on as
        // 128 hex characters.
        final byte[] rawData = new byte[64];
        System.arraycopy(seedA, 0, rawData, 0, 16);
        System.arraycopy(seedB, 0, rawData, 16, 16);
        System.arraycopy(seedC, 0, rawData, 32, 16);
        System.arraycopy(seedD, 0, rawData, 48, 16);
        return DigipassProtocol.deriveKeyBytes(dpFactorData, options, serialNumber, UtilitiesSDK.bytesToHexa(rawData));
    }

    /**
     * Decrypts one of the engine's stored keys with the derived key.
     *
     * @param encrypting {@code true} -> use encryption key / {@code false} -> use MAC key
     * @return key
     */
    private static byte[] crypt(final OtpEngine options, final String serialNumber, final boolean encrypting) throws Exception {
        // The derived key exists only for this call. It is wiped once the stored key has been
        // decrypted with algorithm 2.
        final byte[] key = deriveKeyBlock(options, serialNumber);
        final byte[] result = processBlock(false, key, encrypting ? options.options.encryptionKey : options.options.macKey, (byte) 2);
        UtilitiesSDK.resetBytesArray(key);
        return result;
    }

    public static byte[] processBlock(
            final boolean encrypting,
            final byte[] key,
            final byte[] data,
            final byte algorithm) throws Exception {
        // Without an IV.
        return processBlock(encrypting, key, data, algorithm, null);
    }

    private static byte[] processBlock(
            final boolean encrypting,
            final byte[] key,
            final byte[] data,
            final byte algorithm,
            final byte[] iv) throws Exception {
        // Every encrypt and decrypt call in this class passes 3 as the first argument. A non-zero
        // return code becomes an Exception carrying that code.
        final UtilitiesSDKCryptoResponse response = encrypting
                ? UtilitiesSDK.encrypt((byte) 3, algorithm, key, iv, data)
                : UtilitiesSDK.decrypt((byte) 3, algorithm, key, iv, data);
        if (response.getReturnCode() != 0) {
            throw new Exception("" + response.getReturnCode());
        }
        return response.getOutputData();
    }


    public static byte[] encryptBlock(final byte[] key, final byte[] data) {
        // The data is padded into a single 16-byte block, so it may be at most 16 bytes; longer
        // data makes arraycopy throw. For example, 10 bytes are followed by six bytes of 0x06.
        final byte[] paddedData = new byte[16];
        System.arraycopy(data, 0, paddedData, 0, data.length);
        new org.spongycastle.crypto.paddings.PKCS7Padding().addPadding(paddedData, data.length);
        final UtilitiesSDKCryptoResponse response = UtilitiesSDK.encrypt(
                (byte) 3,
                (byte) 1,
                key,
                null,
                paddedData);
        return response.getOutputData();
    }

    public static String computeMac(final SecureChannelFrame frame, final byte[] key) {
        // The last 8 raw bytes are the tag slot and are left out of the HMAC, so raw data must be
        // at least 8 bytes long. The MAC is the first 8 HMAC bytes, written as 16 hex characters.
        final byte[] rawData = UtilitiesSDK.hexaToBytes(frame.rawData);
        final byte[] rawDataStart = new byte[rawData.length - 8];
        System.arraycopy(rawData, 0, rawDataStart, 0, rawDataStart.length);
        final byte[] hash = UtilitiesSDK.hmac((byte) 3, rawDataStart, key).getOutputData();
        final byte[] mac = new byte[8];
        System.arraycopy(hash, 0, mac, 0, 8);
        return UtilitiesSDK.bytesToHexa(mac);
    }

    /**
     * This rewrites single value bytes of the buffer in place, driven by the control bytes. It
     * does nothing when controls is null or empty. controls[0] is never read, controls[1] feeds
     * the header entry, and controls[2..] feed entries 1..n.
     */
    public static void parseTlv(final byte[] buffer, final byte[] controls) throws ProtocolException {
        if (UtilitiesSDK.isNullOrEmpty(controls)) {
            return;
        }

        final ControlTable controlTable = new ControlTable();

        decodeControl(controlTable.header, controls[1]);

        controlTable.entries = new ControlEntry[controls.length - 2];
        for (int i = 0; i < controlTable.entries.length; ++i) {
            final ControlEntry entry = new ControlEntry();
            decodeControl(entry, controls[i + 2]);

            controlTable.entries[i] = entry;
        }

        ChannelSupport.validate(buffer);

        int finger = 0;

        // Byte 0 is skipped. Byte 1 must be 0x08, and bytes 2-3 hold a big-endian length equal to
        // the buffer size minus 4. For example, a 20-byte buffer needs 0x00 0x10.
        if (buffer[++finger] != (byte) 0x8) {
            throw new ProtocolException(-4003);
        }
        int length = ((buffer[++finger] & 0xFF) << 8) + (buffer[++finger] & 0xFF);
        if (length != buffer.length - 4) {
            throw new ProtocolException(-4002);
        }

        boolean selected = false;
        byte selector = (byte) 0x9;

        if (!UtilitiesSDK.isNullOrEmpty(buffer)) {

            // Records start at index 4.
            ++finger;
            while (finger < buffer.length) {

                // Each record is a type byte, one length byte and the value. A record is rejected
                // with -4003 if its length byte is the last byte of the buffer or its value runs
                // past the end.
                final byte type = buffer[finger++];
                if (finger >= buffer.length) {
                    throw new ProtocolException(-4003);
                }
                length = buffer[finger++] & 0xFF;
                if (finger >= buffer.length) {
                    throw new ProtocolException(-4003);
                }
                final int next = finger + length;
                if (next > buffer.length) {
                    throw new ProtocolException(-4003);
                }
                switch (type) {
                    case (byte) 0x3d: { // use the header entry
                        selected = true;
                        break;
                    }
                    case (byte) 0x11: { // use the indexed entries
                        selected = false;
                        break;
                    }
                    case (byte) 0x14: { // select the entry index
                        // The selector is 1-based and starts at 9. As a signed byte, values from
                        // 0x80 upward are negative, and like 0 they select no entry.
                        selector = buffer[finger++];
                        continue;
                    }
                    case (byte) 0x29: // overwrite with the entry value
                    case (byte) 0x2b: // overwrite with the entry flag
                    {
                        ControlEntry entry = null;
                        // While the header entry is selected, the selector is ignored.
                        if (selected) {
                            entry = controlTable.header;
                        } else if (selector >= 1 && selector <= controlTable.entries.length) {
                            entry = controlTable.entries[selector - 1];
                        }
                        if (entry != null) {
                            if (type == (byte) 0x29) {
                                // Only the first value byte is overwritten, whatever the declared
                                // length.
                                buffer[finger++] = entry.value;
                            } else {
                                buffer[finger++] = entry.flag ? (byte) 1 : (byte) 0x0;
                            }
                            continue;
                        }
                        // When no entry applies, the value is left as it is.
                        break;
                    }
                    default: {
                        // other types are skipped together with their value
                        finger = next;
                        continue;
                    }
                }
                // the handled types continue right after their length byte
            }
        }
    }

    /**
     * Computes Encryption Key.
     *
     * @return Encryption Key
     */
    public static byte[] encrypt(final OtpEngine options, final String serialNumber) throws Exception {
        return crypt(options, serialNumber, true);
    }

    /**
     * Computes MAC Key.
     *
     * @return MAC Key
     */
    public static byte[] decrypt(final OtpEngine options, final String serialNumber) throws Exception {
        return crypt(options, serialNumber, false);
    }

    static final class ControlEntry {

        private byte value;
        private boolean flag;
    }

    static final class ControlTable {

        private ControlEntry header = new ControlEntry();
        private ControlEntry[] entries;
    }
}
