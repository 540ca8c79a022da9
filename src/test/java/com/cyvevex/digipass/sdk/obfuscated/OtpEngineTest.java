package com.cyvevex.digipass.sdk.obfuscated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.junit.Test;
import org.spongycastle.crypto.params.DESParameters;

import java.util.Arrays;

import otp.engine.core.impl.model.ChannelSupport;
import otp.engine.core.impl.responses.ProtocolInfo;
import otp.engine.core.impl.responses.ProtocolResult;

public class OtpEngineTest {

    static final byte[] PIN = "2580".getBytes();

    /**
     * Odd parity is set so the key compares equal to the first eight bytes read back from the
     * stored output.
     */
    static byte[] desKey() {
        byte[] key = UtilitiesSDK.hexaToBytes("1A2B3C4D5E6F7081");
        DESParameters.setOddParity(key);
        return key;
    }

    /**
     * Activates against the test static vector, serial and PIN; the remaining arguments are left
     * null or false.
     */
    static ProtocolResult activate(String code) {
        byte[] staticVector = TestVectors.staticVector();
        return OtpEngine.generateOtp(UtilitiesSDK.bytesToHexa(staticVector), TestVectors.SERIAL, code, null, null,
                PIN, PIN.length, null, false, false, null, null);
    }

    @Test
    public void activationChecksTheCodeAndStoresTheKeyUnderThePassword() throws Exception {
        byte[] staticVector = TestVectors.staticVector();
        ProtocolResult result = activate(TestVectors.activationCode(desKey()));

        assertEquals(0, result.getReturnCode());
        // Status 1 after activation; parseState reports the same status from the dynamic vector.
        assertEquals(1, result.getStatus());
        assertArrayEquals(staticVector, result.getStateBytes());

        ProtocolInfo info = OtpEngine.parseState(staticVector, result.getDynamicVector(), null);
        assertEquals(0, info.getReturnCode());
        // 7 is the version byte TestVectors.staticVector writes.
        assertEquals(7, info.getVersion());
        assertEquals(1, info.getStatus());
        assertEquals(TestVectors.SERIAL, info.getSerial());
        assertEquals(1, info.getSlots().length);

        // The password's key (as DigipassProtocol derives it) opens the stored output: the DES key
        // from the activation code, followed by the unused second half.
        byte[] passwordKey = DigipassProtocol.generateOtp(staticVector, result.getDynamicVector(), PIN, PIN.length, null).getData();
        byte[] stored = ChannelSupport.fromBytes(staticVector, result.getDynamicVector()).options.primaryOutput;
        byte[] opened = UtilitiesSDK.decrypt((byte) 3, (byte) 2, passwordKey, null, stored).getOutputData();
        assertArrayEquals(desKey(), Arrays.copyOf(opened, 8));
    }

    @Test
    public void aCodeThatDoesNotDecryptToAKeyIsRefused() {
        String code = TestVectors.activationCode(desKey());
        // Keeps the first 15 hex digits and swaps the 16th for a different one, so the code no
        // longer decrypts to the key.
        String tampered = code.substring(0, 15) + (code.charAt(15) == '0' ? '1' : '0');

        assertEquals(-4023, activate(tampered).getReturnCode());
    }

    @Test
    public void parseStateReportsABrokenStaticVector() {
        byte[] staticVector = TestVectors.staticVector();
        // Byte 0 is the 0x53 marker; clearing it makes the vector unreadable. A null dynamic
        // vector is accepted here.
        staticVector[0] = 0;

        assertEquals(-4003, OtpEngine.parseState(staticVector, null, null).getReturnCode());
    }
}
