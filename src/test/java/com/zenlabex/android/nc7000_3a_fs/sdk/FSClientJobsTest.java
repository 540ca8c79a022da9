package com.zenlabex.android.nc7000_3a_fs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;

import com.zenlabex.android.nc7000_3a_fs.asm.ASMActivity;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceprintManagerActivity;
import com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager.FingerRecognitionActivity;
import com.zenlabex.android.nc7000_3a_fs.common.FacetID;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvAssertionParser;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import standin.keystore.AndroidKeyStoreProvider;

/** The SDK's jobs through FSClient, with Robolectric's fingerprint manager as the sensor. */
@RunWith(RobolectricTestRunner.class)
public class FSClientJobsTest {
    private static final String APP_CERT = "MIIBejCCASGgAwIBAgIUXa5Sv3pUapRanrKMZscGicQ+T/YwCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIdGVzdCBhcHAwHhcNMjYxMjE0MDk1MzE3WhcNNDYxMjA5MDk1MzE3WjATMREwDwYDVQQDDAh0ZXN0IGFwcDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABP6E1SVbPCQpbQFk3Q4pJ6T3qtu1s1PxQpEaxZzXLiwNlCm7k7Za17vATyoW7/lCxMo16FEphjmx5noLvGjczQqjUzBRMB0GA1UdDgQWBBTyBLc+jS19hZ5ACoK3Tqx8hgtAhTAfBgNVHSMEGDAWgBTyBLc+jS19hZ5ACoK3Tqx8hgtAhTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0cAMEQCIHE1tGjEKCOPxH8dEIq1vaJgTV5F5FHzYvnOY/05RXeMAiBQh4m7+OdjrL/+SA0SaL6yg69jsUjiZxLbaptbBM2vmw==";
    private static final String FP_AAID = "0047#0002";
    private static final String CHALLENGE = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8";

    private Activity activity;
    private ShadowFingerprintManager fingerprint;
    private FSClient client;
    private String facetId;
    private Object[] result;

    @Before
    public void setUp() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(java.util.Base64.getDecoder().decode(APP_CERT))};
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprint = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(front)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        ((ShadowCameraManager) Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE))).addCamera("1", front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = FSClientFactory.createInstance(activity);
        facetId = new FacetID().getToken(activity);
    }

    private String message(String op, String body) {
        return "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"" + op + "\",\"appID\":\"" + facetId
                + "\",\"serverData\":\"s1\"}" + body + "}]";
    }

    private String policy(String aaid) {
        return ",\"challenge\":\"" + CHALLENGE + "\",\"policy\":{\"accepted\":[[{\"aaid\":[\"" + aaid + "\"]}]]}";
    }

    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    private void send(String message) {
        result = null;
        client.UAFoperation(message, new FSParameter(), new FSCallback() {
            @Override
            public void onCompletion(String response, int code, String msg) {
                result = new Object[]{response, code, msg};
            }
        });
    }

    /** Puts the finger on the sensor once the SDK's fingerprint screen is up. */
    private void touchSensor() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null || result != null);
        if (started[0] != null) {
            assertEquals(FingerRecognitionActivity.class.getName(), started[0].getComponent().getClassName());
            Robolectric.buildActivity(FingerRecognitionActivity.class, started[0]).setup();
            shadowOf(Looper.getMainLooper()).idle();
            fingerprint.authenticationSucceeds();
        }
        await(() -> result != null);
    }

    private String register() throws Exception {
        send(message("Reg", ",\"username\":\"alice\"" + policy(FP_AAID)));
        await(() -> ShadowDialog.getLatestDialog() != null || result != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (result == null) {
            confirm.findViewById(R.id.fs_authntr_confirm_button_accept).performClick();
        }
        touchSensor();
        assertEquals("" + result[2], 0, result[1]);
        return (String) result[0];
    }

    private String keyId(String registration) throws Exception {
        String assertion = new JSONArray(registration).getJSONObject(0).getJSONArray("assertions").getJSONObject(0).getString("assertion");
        Map<Integer, Tag> tags = new TlvAssertionParser().parse(assertion).getTags();
        return Base64.encodeBase64URLSafeNoPaddingString(tags.get(TagsEnum.TAG_KEYID.id).value);
    }

    @Test
    public void registration() throws Exception {
        JSONObject response = new JSONArray(register()).getJSONObject(0);
        assertEquals("Reg", response.getJSONObject("header").getString("op"));
        String fcParams = new String(Base64.decodeBase64URLSafeNoPaddingString(response.getString("fcParams")), "UTF-8");
        assertEquals(CHALLENGE, new JSONObject(fcParams).getString("challenge"));
        assertEquals(facetId, new JSONObject(fcParams).getString("appID"));
        JSONObject assertion = response.getJSONArray("assertions").getJSONObject(0);
        assertEquals("UAFV1TLV", assertion.getString("assertionScheme"));
        Map<Integer, Tag> tags = new TlvAssertionParser().parse(assertion.getString("assertion")).getTags();
        assertEquals(FP_AAID, new String(tags.get(TagsEnum.TAG_AAID.id).value, "UTF-8"));
        // the attestation signature covers the whole KRD tag and verifies with the attestation certificate
        byte[] krd = tags.get(TagsEnum.TAG_UAFV1_KRD.id).value;
        byte[] signed = new byte[krd.length + 4];
        signed[0] = 0x03; signed[1] = 0x3E; signed[2] = (byte) krd.length; signed[3] = (byte) (krd.length >> 8);
        System.arraycopy(krd, 0, signed, 4, krd.length);
        byte[] raw = tags.get(TagsEnum.TAG_SIGNATURE.id).value;
        byte[] der = new DERSequence(new ASN1Integer[]{new ASN1Integer(new BigInteger(1, Arrays.copyOf(raw, 32))),
                new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)))}).getEncoded();
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA", new BouncyCastleProvider());
        verifier.initVerify(CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(tags.get(TagsEnum.TAG_ATTESTATION_CERT.id).value)).getPublicKey());
        verifier.update(signed);
        assertTrue(verifier.verify(der));
    }

    private String authenticate() throws Exception {
        send(message("Auth", policy(FP_AAID)));
        touchSensor();
        return (String) result[0];
    }

    @Test
    public void authentication() throws Exception {
        String keyId = keyId(register());
        String response = authenticate();
        assertEquals("" + result[2], 0, result[1]);
        JSONObject assertion = new JSONArray(response).getJSONObject(0).getJSONArray("assertions").getJSONObject(0);
        Map<Integer, Tag> tags = new TlvAssertionParser().parse(assertion.getString("assertion")).getTags();
        assertEquals(keyId, Base64.encodeBase64URLSafeNoPaddingString(tags.get(TagsEnum.TAG_KEYID.id).value));
        assertNotNull(tags.get(TagsEnum.TAG_SIGNATURE.id));
    }

    @Test
    public void deregistration() throws Exception {
        String keyId = keyId(register());
        send(message("Dereg", ",\"authenticators\":[{\"aaid\":\"0047-0002\",\"keyID\":\"" + keyId + "\"}]"));
        await(() -> result != null);
        assertEquals(FSError.FS_ERR_INVALID_PARAMETER, result[1]);
        send(message("Dereg", ",\"authenticators\":[{\"aaid\":\"" + FP_AAID + "\",\"keyID\":\"" + keyId + "\"}]"));
        await(() -> result != null);
        assertEquals("" + result[2], 0, result[1]);
        authenticate();
        assertEquals(1004, result[1]);
    }

    @Test
    public void discover() throws Exception {
        List<?>[] found = new List<?>[1];
        client.discover(new FSParameter(), new FSGetInfoCompletion() {
            @Override
            public void onCompletion(List<Map<String, Object>> authenticators, int error, String message) {
                found[0] = authenticators;
            }
        });
        await(() -> found[0] != null);
        assertEquals(FP_AAID, ((Map<?, ?>) found[0].get(0)).get("aaid"));
        // the title travels in a GetInfo extension whose id length must match the id
        assertEquals(activity.getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_FP_META_TITLE),
                ((Map<?, ?>) found[0].get(0)).get("title"));
    }

    @Test
    public void openSettings() throws Exception {
        int[] code = {-1};
        client.openSettings(new FSParameter(), FP_AAID, new FSOpenSettingsCompletion() {
            @Override
            public void onCompletion(int error, String message) {
                code[0] = error;
            }
        });
        await(() -> code[0] != -1);
        assertEquals(3011, code[0]);
    }

    @Test
    public void asmIntentWithoutExtraParamIsAnswered() throws Exception {
        Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION").setType("application/fido.uaf_asm+json")
                .putExtra("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");
        ASMActivity asm = Robolectric.buildActivity(ASMActivity.class, request).setup().get();
        await(asm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(asm).getResultCode());
        assertTrue(shadowOf(asm).getResultIntent().getStringExtra("message").contains(FP_AAID));
    }

    @Test
    public void cleanup() throws Exception {
        register();
        client.cleanup(new FSParameter());
        authenticate();
        assertEquals(1004, result[1]);
    }

    @Test
    public void malformedRequestsAreRefused() throws Exception {
        send(message("Reg", ",\"username\":\"alice\"" + policy(FP_AAID)).replace("\"minor\":0", "\"minor\":1"));
        await(() -> result != null);
        assertEquals(FSError.FS_ERR_INVALID_MESSAGE, result[1]);
        send(message("Auth", policy(FP_AAID)).replace(CHALLENGE, "AAECAwQFBg"));
        await(() -> result != null);
        assertEquals(FSError.FS_ERR_INVALID_PARAMETER, result[1]);
    }

    @Test
    public void registrationKeepsToThePolicyAlgorithms() throws Exception {
        // the policy accepts RSASSA-PSS (3) only; the authenticators sign with SECP256R1 raw (1)
        send(message("Reg", ",\"username\":\"alice\",\"challenge\":\"" + CHALLENGE + "\",\"policy\":{\"accepted\":[[{"
                + "\"authenticationAlgorithms\":[3],\"assertionSchemes\":[\"UAFV1TLV\"]}]]}"));
        await(() -> ShadowDialog.getLatestDialog() != null || result != null);
        assertNotNull("an authenticator was offered", result);
        assertEquals(FSError.FS_ERR_AUTHENTICATOR_NOTFOUND, result[1]);
    }

    @Test
    public void faceScreensReachThePermissionGate() throws Exception {
        int[] code = {-1};
        client.openSettings(new FSParameter(), "0047#0004", new FSOpenSettingsCompletion() {
            @Override
            public void onCompletion(int error, String message) {
                code[0] = error;
            }
        });
        await(() -> code[0] != -1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceprintManagerActivity.class.getName(), settings.getComponent().getClassName());
        Activity manager = Robolectric.buildActivity(FaceprintManagerActivity.class, settings).setup().get();
        assertNotNull(manager.findViewById(com.zenlabex.android.nc7000_3a_fs.fsasm.R.id.facePrintList));
        send(message("Reg", ",\"username\":\"alice\"" + policy("0047#0004")));
        await(() -> ShadowDialog.getLatestDialog() != null || result != null);
        if (result == null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.fs_authntr_confirm_button_accept).performClick();
        }
        await(() -> result != null);
        assertEquals(FSError.FS_ERR_APP_PERMISSION, result[1]);
    }

    @Test
    public void openSettingsWhileAnOperationRunsIsAnswered() throws Exception {
        send(message("Reg", ",\"username\":\"alice\"" + policy(FP_AAID)));
        await(() -> ShadowDialog.getLatestDialog() != null || result != null);
        assertEquals(null, result);
        int[] code = {-1};
        client.openSettings(new FSParameter(), FP_AAID, new FSOpenSettingsCompletion() {
            @Override
            public void onCompletion(int error, String message) {
                code[0] = error;
            }
        });
        assertEquals(FSError.FS_ERR_INVALID_STATE, code[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.fs_authntr_confirm_button_accept).performClick();
        touchSensor();
    }

    @Test
    public void passwordInsteadOfFingerprintIsAnswered() throws Exception {
        send(message("Reg", ",\"username\":\"alice\"" + policy(FP_AAID)));
        await(() -> ShadowDialog.getLatestDialog() != null || result != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fs_authntr_confirm_button_accept).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Robolectric.buildActivity(FingerRecognitionActivity.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.second_dialog_button).performClick();
        // an empty password is refused and the prompt stays
        prompt.findViewById(R.id.second_dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isShowing());
        ((android.widget.EditText) prompt.findViewById(R.id.password)).setText("secret");
        prompt.findViewById(R.id.second_dialog_button).performClick();
        // no password is kept to check it against: the user is not verified
        await(() -> result != null);
        assertEquals(FSError.FS_ERR_ACCESS_DENIED, result[1]);
    }
}
