package com.cyvevex.digipass.sdk.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.junit.Test;

import otp.engine.core.impl.model.ChannelSupport;
import otp.engine.core.impl.model.ProtocolException;
import otp.engine.core.impl.model.SecureChannelFrame;
import otp.engine.core.impl.responses.SecureChannelResult;

public class SecureChannelCodecTest {

    @Test
    public void encryptedAndSignedMessageIsReadBackAndTamperingIsCaught() throws Exception {
        OtpEngine engine = ChannelSupport.fromBytes(TestVectors.staticVector());
        // The key from encrypt protects the body and the key from decrypt signs it; the test keeps
        // that pairing throughout.
        byte[] encryptionKey = SecureChannelCodec.encrypt(engine, TestVectors.SERIAL);
        byte[] macKey = SecureChannelCodec.decrypt(engine, TestVectors.SERIAL);

        SecureChannelFrame frame = new SecureChannelFrame();
        frame.protocolVersion = 1;
        frame.messageType = 2;
        frame.protectionType = 1;
        frame.serialNumber = TestVectors.SERIAL;
        frame.nonce = "0011223344556677";
        // The body travels as hex: the text is hex-encoded before it is encrypted.
        frame.body = UtilitiesSDK.bytesToHexa("transfer 5000".getBytes());
        frame.body = SecureChannelCodec.cryptPayload(true, frame, encryptionKey);
        frame.encrypted = true;
        // Built before the tag is set, so rawData holds the message without a tag.
        frame.rawData = SecureChannelCodec.buildMessage(frame);
        frame.authenticationTag = SecureChannelCodec.computeMac(frame, macKey);
        // Rebuilt now that the tag is present; this string is what goes on the wire.
        String wire = SecureChannelCodec.buildMessage(frame);

        SecureChannelResult parsed = OtpEngine.parseSecureChannel(wire);
        assertEquals(0, parsed.getReturnCode());
        SecureChannelCodec.verifyMac(parsed.getFrame(), macKey);
        String body = SecureChannelCodec.cryptPayload(false, parsed.getFrame(), encryptionKey);
        assertEquals("transfer 5000", new String(UtilitiesSDK.hexaToBytes(body)));

        // Flips one hex digit 20 characters from the end; the MAC check must then fail with -4071.
        int at = wire.length() - 20;
        String tampered = wire.substring(0, at) + (wire.charAt(at) == '0' ? '1' : '0') + wire.substring(at + 1);
        try {
            SecureChannelCodec.verifyMac(OtpEngine.parseSecureChannel(tampered).getFrame(), macKey);
            fail();
        } catch (ProtocolException e) {
            assertEquals(-4071, e.getCode());
        }
    }

    @Test
    public void parseSecureChannelMapsTheParserCodes() {
        // Empty input, a too-short one and non-hex text each map to their own code.
        assertEquals(-4067, OtpEngine.parseSecureChannel("").getReturnCode());
        assertEquals(-4068, OtpEngine.parseSecureChannel("00").getReturnCode());
        assertEquals(-4069, OtpEngine.parseSecureChannel("XYZ").getReturnCode());
    }
}
