package com.cyvevex.digipass.sdk.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import otp.engine.core.impl.responses.OtpResult;
import otp.engine.core.impl.responses.ProtocolResult;

public class DigipassProtocolTest {

    private static final byte[] NEW_PIN = "4711".getBytes();

    /**
     * Activates with the test code and PIN and keeps the resulting dynamic vector; every call
     * builds a fresh one.
     */
    private static byte[] activatedState() {
        return OtpEngineTest.activate(TestVectors.activationCode(OtpEngineTest.desKey())).getDynamicVector();
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        byte[] staticVector = TestVectors.staticVector();
        ProtocolResult changed = DigipassProtocol.changePassword(staticVector, activatedState(),
                OtpEngineTest.PIN, OtpEngineTest.PIN.length, NEW_PIN, NEW_PIN.length, null);
        // The new password lives in the returned dynamic vector, so the calls below use
        // changed.getDynamicVector().
        assertEquals(0, changed.getReturnCode());

        OtpResult ok = DigipassProtocol.generateOtp(staticVector, changed.getDynamicVector(), NEW_PIN, NEW_PIN.length, null);
        assertEquals(0, ok.getReturnCode());
        assertNotNull(ok.getData());
        assertEquals(16, ok.getData().length);

        OtpResult old = DigipassProtocol.generateOtp(staticVector, changed.getDynamicVector(),
                OtpEngineTest.PIN, OtpEngineTest.PIN.length, null);
        assertEquals(-4029, old.getReturnCode());
    }

    @Test
    public void wrongPasswordsUseUpTheTriesThenLock() {
        byte[] staticVector = TestVectors.staticVector();
        byte[] state = activatedState();
        byte[] wrong = "9999".getBytes();
        // The static vector allows three tries, so the count left goes 2, 1, 0. Each result's
        // vector feeds the next call because the count is kept there.
        for (int left = 2; left >= 0; left--) {
            OtpResult result = DigipassProtocol.generateOtp(staticVector, state, wrong, wrong.length, null);
            assertEquals(-4029, result.getReturnCode());
            assertEquals(left, result.getRemainingTries());
            state = result.getDynamicVector();
        }
        // A fourth wrong try locks the device: -4030 with status 2.
        OtpResult locked = DigipassProtocol.generateOtp(staticVector, state, wrong, wrong.length, null);
        assertEquals(-4030, locked.getReturnCode());
        assertEquals(2, locked.getStatus());

        // A locked device refuses even the right password.
        OtpResult after = DigipassProtocol.generateOtp(staticVector, locked.getDynamicVector(),
                OtpEngineTest.PIN, OtpEngineTest.PIN.length, null);
        assertEquals(-4031, after.getReturnCode());
    }
}
