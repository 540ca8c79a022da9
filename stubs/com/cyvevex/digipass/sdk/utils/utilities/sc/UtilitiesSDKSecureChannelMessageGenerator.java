// Stand-in for the one-time-password SDK utilities library secure-channel message generator (vendor library, not
// served). Writes the hex form that UtilitiesSDK.parseSecureChannelMessage reads.
package com.cyvevex.digipass.sdk.utils.utilities.sc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;

import java.io.ByteArrayOutputStream;

public final class UtilitiesSDKSecureChannelMessageGenerator {

    private UtilitiesSDKSecureChannelMessageGenerator() {
    }

    /** A missing tag is written as 8 zero bytes, the place a MAC is computed for. */
    public static UtilitiesSDKSecureChannelGenerateResponse generateSecureChannelMessage(UtilitiesSDKSecureChannelMessage message) {
        if (message == null || message.serialNumber == null || message.serialNumber.length() != 10) {
            return new UtilitiesSDKSecureChannelGenerateResponse(UtilitiesSDK.SC_MESSAGE_NULL, null);
        }
        byte[] nonce = UtilitiesSDK.isNullOrEmpty(message.nonce) ? new byte[0] : UtilitiesSDK.hexaToBytes(message.nonce);
        byte[] body = UtilitiesSDK.isNullOrEmpty(message.body) ? new byte[0] : UtilitiesSDK.hexaToBytes(message.body);
        byte[] tag = UtilitiesSDK.isNullOrEmpty(message.authenticationTag) ? new byte[8] : UtilitiesSDK.hexaToBytes(message.authenticationTag);
        if (nonce == null || body == null || tag == null) {
            return new UtilitiesSDKSecureChannelGenerateResponse(UtilitiesSDK.SC_MESSAGE_NOT_HEX, null);
        }
        if (nonce.length > 16 || body.length > 0xFFFF || tag.length != 8) {
            return new UtilitiesSDKSecureChannelGenerateResponse(UtilitiesSDK.SC_MESSAGE_LENGTH, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(message.protocolVersion);
        out.write(message.messageType);
        out.write(message.protectionType);
        out.write(message.encrypted ? 1 : 0);
        byte[] serial = message.serialNumber.getBytes();
        out.write(serial, 0, serial.length);
        out.write(nonce.length);
        out.write(nonce, 0, nonce.length);
        out.write(body.length >> 8);
        out.write(body.length);
        out.write(body, 0, body.length);
        out.write(tag, 0, 8);
        return new UtilitiesSDKSecureChannelGenerateResponse(0, UtilitiesSDK.bytesToHexa(out.toByteArray()));
    }
}
