package com.cyvevex.digipass.sdk.utils.utilities.srp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

import org.junit.Test;
import org.spongycastle.crypto.agreement.srp.SRP6StandardGroups;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SRP6ExchangeTest {

    private static final BigInteger N = SRP6StandardGroups.rfc5054_2048.getN();
    private static final BigInteger G = SRP6StandardGroups.rfc5054_2048.getG();
    private static final byte SHA256 = 3;
    private static final byte[] SALT = "0123456789abcdef".getBytes();
    private static final byte[] USER = "user0001".getBytes();

    /** Runs the exchange with the client typing password; returns {client K, server K, M1 accepted}. */
    private static Object[] exchange(byte[] password) {
        SecureRandom random = new SecureRandom();
        // The verifier always comes from "correct horse"; only the password the client types
        // changes between tests.
        BigInteger v = SRP6VascoUtils.calculateV(SHA256, N, G, SALT, USER, "correct horse".getBytes());

        SRP6VascoServer server = new SRP6VascoServer();
        server.init(N, G, v, SHA256, random);
        // The server's B exists before the client's A, and both sides hash the same A and B.
        BigInteger B = server.generateServerCredentials();

        SRP6VascoClient client = new SRP6VascoClient();
        client.init(N, G, SHA256, random);
        BigInteger A = client.generateClientCredentials();

        // Each side derives K on its own: the client from its password, the server from the
        // verifier given to init.
        UtilitiesSDKCryptoResponse clientK = client.calculateHashedSecret(B, A, client.getPrivA(), SALT, USER, password);
        UtilitiesSDKCryptoResponse serverK = server.calculateHashedSecret(B, server.getPrivB(), A);
        assertEquals(0, clientK.getReturnCode());
        assertEquals(0, serverK.getReturnCode());

        byte[] M1 = SRP6VascoUtils.calculateClientEvidenceMessage(SHA256, N, G, A, B, clientK.getOutputData(), USER, SALT).getOutputData();
        boolean accepted = server.verifyClientEvidenceMessage(M1, A, B, serverK.getOutputData(), SALT, USER);
        // M2 is checked only when the server accepted M1, since a server would not answer a failed
        // proof.
        if (accepted) {
            byte[] M2 = SRP6VascoUtils.calculateServerEvidenceMessage(SHA256, M1, A, serverK.getOutputData()).getOutputData();
            assertTrue(client.verifyServerEvidenceMessage(M2, M1, A, clientK.getOutputData()));
        }
        return new Object[]{clientK.getOutputData(), serverK.getOutputData(), accepted};
    }

    @Test
    public void clientAndServerAgreeOnOneKey() {
        Object[] result = exchange("correct horse".getBytes());
        assertArrayEquals((byte[]) result[0], (byte[]) result[1]);
        assertTrue((Boolean) result[2]);
    }

    @Test
    public void aWrongPasswordGivesAnotherKeyAndTheServerRefusesTheEvidence() {
        Object[] result = exchange("wrong horse".getBytes());
        assertFalse(java.util.Arrays.equals((byte[]) result[0], (byte[]) result[1]));
        assertFalse((Boolean) result[2]);
    }

    @Test
    public void operationsBeforeInitAreRefused() {
        // Any values do here: the client was never initialised, so it refuses with -4259.
        assertEquals(-4259, new SRP6VascoClient().calculateHashedSecret(BigInteger.TEN, BigInteger.TEN,
                BigInteger.TEN, SALT, USER, USER).getReturnCode());
    }
}
