package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.io.ByteArrayOutputStream;

/** Builds the device inputs the engine tests feed in (layouts as ChannelSupport reads them). */
final class TestVectors {

    static final String SERIAL = "ABC1234567";
    static final byte[] STATE_KEY = UtilitiesSDK.hexaToBytes("0123456789ABCDEFFEDCBA9876543210");

    private TestVectors() {
    }

    /** A version 7 static vector: hex OTPs, passwords of 4 to 8 digits, 3 tries, one slot. */
    static byte[] staticVector() {
        byte[] global = concat(tlv(0x01, SERIAL.getBytes()), tlv(0x02, STATE_KEY), tlv(0x03, 0x04),
                tlv(0x04, 4), tlv(0x05, 8), tlv(0x08, 2), tlv(0x29, 3));
        byte[] body = concat(tlv(0x3D, global), tlv(0x11, tlv(0x14, 1)));
        // Worked size: the global block is 45 bytes, 47 with its header, and the slot block 5, so
        // the body is 52 and exactly fills what follows the 4-byte header. Anything added makes
        // arraycopy throw.
        byte[] out = new byte[56];
        out[0] = 0x53;
        out[1] = 7;
        // A single length byte; out[2] stays 0.
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    /** The activation code for desKey: triple DES CBC under the state key, IV from the serial. */
    static String activationCode(byte[] desKey) {
        byte[] s = SERIAL.getBytes();
        // Sums wrap to a byte: '1' + '2' is 0x31 + 0x32 = 0x63. The serial needs at least ten
        // bytes.
        byte[] iv = {s[0], s[1], s[2], (byte) (s[3] + s[4]), (byte) (s[5] + s[6]), (byte) (s[7] + s[8]), s[8], s[9]};
        return UtilitiesSDK.bytesToHexa(UtilitiesSDK.encrypt((byte) 2, (byte) 2, STATE_KEY, iv, desKey).getOutputData());
    }

    /**
     * Each int keeps only its low byte, as does the tag.
     */
    static byte[] tlv(int tag, int... value) {
        byte[] b = new byte[value.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) value[i];
        }
        return tlv(tag, b);
    }

    static byte[] tlv(int tag, byte[] value) {
        // One length byte, so a value longer than 255 bytes does not fit.
        return concat(new byte[]{(byte) tag, (byte) value.length}, value);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
