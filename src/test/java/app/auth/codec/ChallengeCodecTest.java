package app.auth.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.junit.Test;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.util.Arrays;

import app.auth.codec.crypto.data.AuthResult;
import app.auth.codec.crypto.data.RequestData;
import app.auth.codec.util.ByteCodec;
import app.auth.codec.util.CryptoUtil;
import errors.ResultCodeException;

public class ChallengeCodecTest {

    private static final String PASSWORD = "1234";
    private static final byte[] REPLY = {0x0A, 0x0B, 0x0C, 0x0D};

    /** The server's side: what it sends back for a request, and the key it derived. */
    private static final class Reply {
        String serverPublicKey;
        String nonce;
        String data;
        String iv;
        byte[] key;
    }

    private static byte[] hex(String s) {
        return UtilitiesSDK.hexaToBytes(s);
    }

    /**
     * Plays the server: opens the client's block with the password key, reads 64 bytes of public
     * key then a 4-byte counter, and answers under the shared key.
     */
    private static Reply serverReply(RequestData request, String password, String confirmation) throws Exception {
        byte[] passwordKey = CryptoUtil.encodeData(password, true);
        byte[] opened = CryptoUtil.applyCipher(false, passwordKey, hex(request.getPublicKey()), hex(request.getInitialVector()));
        ECPublicKeyParameters clientKey = ByteCodec.decodePublicKey(UtilitiesSDK.bytesToHexa(Arrays.copyOf(opened, 64)));
        // Bytes 64 to 67 of the opened block; they are echoed back after REPLY so the client can
        // tell the reply belongs to its own request.
        byte[] counter = Arrays.copyOfRange(opened, 64, 68);

        AsymmetricCipherKeyPair own = CryptoUtil.generateKeyPair();
        Reply reply = new Reply();
        reply.key = CryptoUtil.deriveKey(clientKey, (ECPrivateKeyParameters) own.getPrivate());
        // One IV serves the public-key block and both data ciphers of this reply.
        byte[] iv = CryptoUtil.randomBytes(16);
        reply.iv = UtilitiesSDK.bytesToHexa(iv);
        reply.serverPublicKey = UtilitiesSDK.bytesToHexa(CryptoUtil.applyCipher(true, passwordKey,
                hex(ByteCodec.encodePublicKey((ECPublicKeyParameters) own.getPublic())), iv));
        // Layout: REPLY then counter, e.g. 0A0B0C0D followed by the four counter bytes, eight
        // bytes in all.
        byte[] replyAndCounter = new byte[8];
        System.arraycopy(REPLY, 0, replyAndCounter, 0, 4);
        System.arraycopy(counter, 0, replyAndCounter, 4, 4);
        reply.nonce = UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, reply.key, replyAndCounter, iv));
        reply.data = UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, reply.key, confirmation.getBytes(), iv));
        return reply;
    }

    /**
     * The counter is a parameter so a test can hand the codec a value other than the one it sent.
     */
    private static AuthResult open(RequestData request, Reply reply, String counter) throws ResultCodeException {
        return ChallengeCodec.openResponse(request.getData(), request.getPrivateKey(), reply.serverPublicKey,
                reply.nonce, reply.data, "0", counter, reply.iv);
    }

    @Test
    public void requestAndReplyAgreeOnAKeyAndTheProofOpensForTheServer() throws Exception {
        RequestData request = ChallengeCodec.buildRequest(PASSWORD);
        Reply reply = serverReply(request, PASSWORD, "activation data");

        AuthResult result = open(request, reply, request.getConfirmation());

        assertEquals("activation data", result.getPayload());
        assertNull(result.getConfirmation());
        // The returned nonce, opened with the server's key, must give REPLY: proof the client read
        // the server's reply.
        byte[] proof = CryptoUtil.applyDataCipher(false, reply.key, hex(result.getNonce()), hex(result.getInitialVector()));
        assertEquals(UtilitiesSDK.bytesToHexa(REPLY), UtilitiesSDK.bytesToHexa(proof));
    }

    @Test
    public void aReplyForAnotherCounterIsRefusedWith4524() throws Exception {
        RequestData request = ChallengeCodec.buildRequest(PASSWORD);
        Reply reply = serverReply(request, PASSWORD, "activation data");
        // Picks a counter that always differs from the request's own confirmation.
        String otherCounter = request.getConfirmation().equals("00000000") ? "00000001" : "00000000";
        try {
            open(request, reply, otherCounter);
            fail();
        } catch (ResultCodeException e) {
            assertEquals(-4524, e.getCode());
        }
    }

    @Test
    public void overlongDataIsRefusedBeforeAnyKeyIsMade() {
        // 513 characters of data; the codec refuses them with -4502.
        char[] data = new char[513];
        Arrays.fill(data, 'x');
        try {
            ChallengeCodec.buildRequest(new String(data));
            fail();
        } catch (ResultCodeException e) {
            assertEquals(-4502, e.getCode());
        }
    }
}
