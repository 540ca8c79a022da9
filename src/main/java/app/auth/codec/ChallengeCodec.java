package app.auth.codec;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import errors.ResultCodeException;
import app.auth.codec.crypto.data.AuthResult;
import app.auth.codec.crypto.data.RequestData;
import app.auth.codec.model.ChallengeData;
import app.auth.codec.util.ByteCodec;
import app.auth.codec.util.CryptoUtil;

/**
 * Hex-encoded crypto helpers for a challenge/response exchange. Every failure surfaces as a
 * ResultCodeException; any other exception is wrapped as -4501.
 */
public class ChallengeCodec {

	/**
	 * The serial number and challenge are passed to prepareChallenge as the key that opens the
	 * server public key and as the client private key, so they must pass its length checks (32
	 * and 64 hex characters).
	 */
	public static AuthResult openResponse(String deviceSerialNumber, String challenge, String response, String keyHex, String dataHex, String confDataHex, String counterHex, String UnfEvent) throws ResultCodeException {
		String payload = null;
		String confirmation = null;
		try {
			ChallengeData challengeData = prepareChallenge(deviceSerialNumber, challenge, response, keyHex, counterHex, UnfEvent);
			try {
				payload = new String(decryptData(dataHex, challengeData.getKey(), UnfEvent));
			} catch (ResultCodeException e) {
				// decryptData reports empty data as -4532 and non-hex data as -4533; here they are
				// remapped to payload-specific codes so callers can tell which field failed.
				if (e.getCode() == -4532)
					throw new ResultCodeException(-4518);
				if (e.getCode() == -4533)
					throw new ResultCodeException(-4519);
				throw e;
			}

			/* Decrypt the input confirmation data, if needed */
			if (!UtilitiesSDK.isNullOrEmpty(confDataHex) && !confDataHex.equals("0")) {
				// Confirmation is optional: null, empty or the literal "0" leave it null in the
				// result.
				try {
					confirmation = new String(decryptData(confDataHex, challengeData.getKey(), UnfEvent));
				} catch (ResultCodeException e) {
					// Only the non-hex case is remapped for confirmation data; emptiness cannot
					// reach here because the field is skipped when empty.
					if (e.getCode() == -4533)
						throw new ResultCodeException(-4520);
					throw e;
				}
			}
			return new AuthResult(payload, confirmation, challengeData.getProof(), challengeData.getIv());
		} catch (ResultCodeException e) {
			throw e;
		} catch (Exception ex) {
			throw new ResultCodeException(-4501, ex);
		}
	}
	
	public static RequestData buildRequest(String plainTextData) throws ResultCodeException {
		final boolean includePad = true;
		return encodeRequest(plainTextData, includePad);
	}

	private static RequestData encodeRequest(String data, boolean includePad) throws ResultCodeException{
		try {
			// Null data skips the length check; more than 512 characters is rejected before any
			// key is generated.
			if (data != null && data.length() > 512) 
				throw new ResultCodeException(-4502);
			
			/* Step 1. Generate a session key pair */
			AsymmetricCipherKeyPair keyPair = CryptoUtil.generateKeyPair();
			String publicKeyHex = ByteCodec.encodePublicKey((ECPublicKeyParameters) keyPair.getPublic());
			String privateKeyHex = ByteCodec.encodePrivateKey((ECPrivateKeyParameters) keyPair.getPrivate());

			/* Step 2. Encode the data */
			byte[] bytesData = CryptoUtil.encodeData(data, includePad);
			String dataHex = UtilitiesSDK.bytesToHexa(bytesData);

			String confirmationField = UtilitiesSDK.bytesToHexa(CryptoUtil.randomBytes(4));
			byte[] iv = CryptoUtil.randomBytes(16);
			String ivHex = UtilitiesSDK.bytesToHexa(iv);
			// The cipher key is the encoded data; the public key hex followed by the 4-byte
			// confirmation field is what gets encrypted.
			String transitHex = UtilitiesSDK.bytesToHexa(CryptoUtil.applyCipher(true, bytesData,
					UtilitiesSDK.hexaToBytes(publicKeyHex + confirmationField), iv));
			
			// The private key hex is returned to the caller, which must keep it to complete the
			// exchange.
			return new RequestData(dataHex, transitHex, privateKeyHex, ivHex, confirmationField);
		} catch (ResultCodeException e) {
			throw e;
		} catch (Exception ex) {
			throw new ResultCodeException(-4501, ex);
		} 
	}
	
	/**
	 * The decrypted hex is reply followed by a confirmation field that must equal expectedReply.
	 * The reply is as long as expectedReply (8 characters for a counter), and everything after
	 * it is compared.
	 */
	private static String verifyReply(String expectedReply, String keyHex, byte[] derivedKey, String UnfEvent) throws ResultCodeException {
		String decrypted = null;
		try {
			decrypted = UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(false, derivedKey, UtilitiesSDK.hexaToBytes(keyHex),
					UtilitiesSDK.hexaToBytes(UnfEvent)));
		} catch (ResultCodeException e) {
			// Any cipher failure is reported as the same -4524 as a mismatch.
			throw new ResultCodeException(-4524, e);
		}

		int length = expectedReply.length();
		String reply = decrypted.substring(0, length);
		String confirmationField = decrypted.substring(length);
		if (!expectedReply.equals(confirmationField)) {
			throw new ResultCodeException(-4524);
		}
		return reply;
	}

	private static void checkKeyInputs(String data,
			String keyHex, String UnfEvent) throws ResultCodeException {
		/* Check data input */
		if (UtilitiesSDK.isNullOrEmpty(data)) {
			throw new ResultCodeException(-4532);
		}
		if (!UtilitiesSDK.isHexaDecimal(data)) {
			throw new ResultCodeException(-4533);
		}

		/* Check key input */
		if (UtilitiesSDK.isNullOrEmpty(keyHex)) {
			throw new ResultCodeException(-4529);
		}
		// 32 hex characters means a 16-byte key; the IV check below uses the same size.
		if (keyHex.length() != 32) {
			throw new ResultCodeException(-4530);
		}
		if (!UtilitiesSDK.isHexaDecimal(keyHex)) {
			throw new ResultCodeException(-4531);
		}

		/* Check IV input */
		if (UtilitiesSDK.isNullOrEmpty(UnfEvent)) {
			throw new ResultCodeException(-4521);
		}
		if (UnfEvent.length() != 32) {
			throw new ResultCodeException(-4522);
		}
		if (!UtilitiesSDK.isHexaDecimal(UnfEvent)) {
			throw new ResultCodeException(-4523);
		}
	}

	/**
	 * Checks run in argument order and stop at the first failure, so only the first bad field is
	 * reported. Each field has its own empty, length and hex codes.
	 */
	private static void checkParams(String serverPubKeyHex, String clientPubKey, String dataHex,
		String keyHex, String counterHex, String UnfEvent) throws ResultCodeException {

		/* Check serverPubKeyHex input */
		if (UtilitiesSDK.isNullOrEmpty(serverPubKeyHex)) {
			throw new ResultCodeException(-4503);
		}			
		if (serverPubKeyHex.length() != 32) {
			throw new ResultCodeException(-4504);
		}
		if (!UtilitiesSDK.isHexaDecimal(serverPubKeyHex)) {
			throw new ResultCodeException(-4505);
		}
		
		/* Check clientPubKey input */			
		if (UtilitiesSDK.isNullOrEmpty(clientPubKey)) {
			throw new ResultCodeException(-4506);
		}			
		if (clientPubKey.length() != 64) {
			throw new ResultCodeException(-4507);
		}
		if (!UtilitiesSDK.isHexaDecimal(clientPubKey)) {
			throw new ResultCodeException(-4508);
		}
			
		/* Check dataHex input */
		if (UtilitiesSDK.isNullOrEmpty(dataHex)) {
			throw new ResultCodeException(-4509);
		}			
		// 128 hex characters means 64 bytes of encrypted secret.
		if (dataHex.length() != 128) {
			throw new ResultCodeException(-4510);
		}
		if (!UtilitiesSDK.isHexaDecimal(dataHex)) {
			throw new ResultCodeException(-4511);
		}

		/* Check keyHex input */			
		if (UtilitiesSDK.isNullOrEmpty(keyHex)) {
			throw new ResultCodeException(-4512);
		}			
		if (keyHex.length() != 32) {
			throw new ResultCodeException(-4513);
		}
		if (!UtilitiesSDK.isHexaDecimal(keyHex)) {
			throw new ResultCodeException(-4514);
		}
		
		/* Check counterHex input */			
		if (UtilitiesSDK.isNullOrEmpty(counterHex)) {
			throw new ResultCodeException(-4515);
		}			
		if (counterHex.length() != 8) {
			throw new ResultCodeException(-4516);
		}
		if (!UtilitiesSDK.isHexaDecimal(counterHex)) {
			throw new ResultCodeException(-4517);
		}
		
		/* Check UnfEvent input */
		if (UtilitiesSDK.isNullOrEmpty(UnfEvent)) {
			throw new ResultCodeException(-4521);
		}
		if (UnfEvent.length() != 32) {
			throw new ResultCodeException(-4522);
		}
		if (!UtilitiesSDK.isHexaDecimal(UnfEvent)) {
			throw new ResultCodeException(-4523);
		}
	}

	/**
	 * Steps must run in order: the derived key from step 2 is needed both to verify the reply and
	 * to build the proof.
	 */
	public static ChallengeData prepareChallenge(String serverPubKeyHex, String clientPubKey,
			String dataHex, String keyHex, String counterHex, String UnfEvent)
			throws ResultCodeException {

		try {
			/* Step 0. Check parameters */
			checkParams(serverPubKeyHex, clientPubKey, dataHex, keyHex, counterHex, UnfEvent);
						
			/* Step 1. Decrypt the input data with the server key */
			byte[] sharedSecret = CryptoUtil.applyCipher(false, UtilitiesSDK.hexaToBytes(serverPubKeyHex),
					UtilitiesSDK.hexaToBytes(dataHex), UtilitiesSDK.hexaToBytes(UnfEvent));
			String sharedSecretHex = UtilitiesSDK.bytesToHexa(sharedSecret);

			/* Step 2. Derive the key from the decrypted server public key and the client private key */
			byte[] derivedKey = CryptoUtil.deriveKey(ByteCodec.decodePublicKey(sharedSecretHex), ByteCodec.decodePrivateKey(clientPubKey));
			String derivedKeyHex = UtilitiesSDK.bytesToHexa(derivedKey);
			
			/* Step 3. Check the reply reference and recover the reply value */
			String reply = verifyReply(counterHex, keyHex, derivedKey, UnfEvent);
			
			/* Step 4. Encrypt the reply value to prove the derived key value */
			byte[] IV = CryptoUtil.randomBytes(16);
			String IVHex = UtilitiesSDK.bytesToHexa(IV);
			String proof = UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, derivedKey,
					UtilitiesSDK.hexaToBytes(reply), IV));
			
			// The derived key is returned in hex; openResponse uses it as the key for decryptData,
			// which needs exactly 32 hex characters.
			return new ChallengeData(derivedKeyHex, proof, IVHex);
		} catch (ResultCodeException e) {
			throw e;
		} catch (Exception ex) {
			throw new ResultCodeException(-4501, ex);
		}
	}

	public static byte[] decryptData(String data, String keyHex, String iv) throws ResultCodeException {
		try {
			/* Step 0. Check inputs */
			checkKeyInputs(data, keyHex, iv);
			
			// The key is used directly as given; no derivation happens here.
			byte[] derivedKey= UtilitiesSDK.hexaToBytes(keyHex);			
			byte[] dataBin = UtilitiesSDK.hexaToBytes(data);
			
			/* Return the decrypted data */
			return CryptoUtil.applyDataCipher(false, derivedKey, dataBin, UtilitiesSDK.hexaToBytes(iv));
		} catch (ResultCodeException e) {
			throw e;
		} catch (Exception ex) {
			throw new ResultCodeException(-4501, ex);
		} 
	}
}
