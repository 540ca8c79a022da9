/*
 * Records one voice sample, turns it into a voiceprint feature vector, and then either enrolls it
 * as an encrypted record or matches it against the enrolled ones. onCreate reads the launch intent
 * and decrypts the stored records into two parallel lists of features and ids, then asks for
 * microphone and storage permission. Only once both permissions are held does initRecognizer build
 * the recorder and wire the buttons. Pressing start moves the state to WORKING, and a chunk that
 * arrives in that state is scored and normally ends the session through finishWithResult. That
 * method acts once per instance: it saves a new record when enrolling, sets the activity result
 * and passes the outcome to a callback kept in a static map under the intent's callback id.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureKeyFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.profile.VoiceprintRecord;
import com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.profile.VoiceprintStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.profile.VoiceprintStorageContents;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.RSAKey;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.ArrayUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMax;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;

public class VoiceRecognitionActivity extends AppCompatActivity {
    /**
     * PREPARE comes before recording, WORKING is the only state in which audio is scored, and
     * SUCCESS and FAIL follow a decision; setState maps each state to the button enable flags.
     */
    public enum State { PREPARE, WORKING, SUCCESS, FAIL }

    /**
     * Set by the first finishWithResult call, so any later call returns without touching the
     * result or the callbacks again.
     */
    private Boolean finished = false;

    /**
     * Taken from the fs_mode extra: 1 enrolls and uses the registration callback, 2 matches stored
     * voiceprints and uses the authentication callback.
     */
    private int mode = 0;
    /**
     * Read by the auto-registration branch and by the save condition in finishWithResult; it
     * starts as authenticate.
     */
    private FaceRecognitionCameraSurfaceView.FidoMode fidoMode =
            FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_AUTHENTICATE;
    private FSConfig config;


    /**
     * Static, so it is shared by all instances. The activity looks up an entry by its
     * fs_callback_id extra, so the callback has to be stored before the result is produced. An id
     * may be held by only one of the two maps at a time.
     */
    private static final Map<String, FeatureManager.RegistrationCallback> registrationCallbacks =
            new HashMap<>();
    private static final Map<String, FeatureManager.AuthenticationCallback> authenticationCallbacks =
            new HashMap<>();
    private String callbackId = null;

    /**
     * Returns true for a null id and stores nothing. Returns true for a null callback and removes
     * the entry. Returns false, storing nothing, when either map already holds the id.
     * Synchronized on the class because both maps are static.
     */
    public static synchronized boolean putRegistrationCallback(
            String callbackId, FeatureManager.RegistrationCallback callback) {
        if (callbackId == null)
            return true;
        if (callback == null) {
            registrationCallbacks.remove(callbackId);
            return true;
        }
        if(authenticationCallbacks.get(callbackId) != null || registrationCallbacks.get(callbackId) != null) {
            return false;
        }
        registrationCallbacks.put(callbackId, callback);
        return true;
    }

    /**
     * Follows the same rules as putRegistrationCallback but fills the authentication map; the
     * duplicate check still covers both maps.
     */
    public static synchronized boolean putAuthenticationCallback(
            String callbackId, FeatureManager.AuthenticationCallback callback) {
        if (callbackId == null)
            return true;
        if (callback == null) {
            authenticationCallbacks.remove(callbackId);
            return true;
        }
        if(authenticationCallbacks.get(callbackId) != null || registrationCallbacks.get(callbackId) != null) {
            return false;
        }
        authenticationCallbacks.put(callbackId, callback);
        return true;
    }

    private State state = State.PREPARE;
    private Button startButton;
    private Button stopButton;
    private TextView infoTextView;
    private AudioRecorder recorder;

    /**
     * initFromIntent fills this list together with the id list, so index i of each belongs to the
     * same stored record; SpeakerRecognizer match results are indices into this list.
     */
    private List<float[]> registeredFeatures = new ArrayList<float[]>();
    private List<String> registeredFeatureIds = new ArrayList<String>();
    /**
     * Collects the ids of matched records during authentication and is handed directly to
     * finishWithResult.
     */
    ArrayList<String> matchedFeatureIds = new ArrayList<>();

    /**
     * Duplicate check for enrollment. Returns false outside mode 1 or when nothing is stored.
     * Otherwise returns true when matchFeatures reports at least one stored feature at the
     * configured verify score.
     */
    private Boolean matchesRegistered(float[] myCharacter) throws FSException {

        if (this.mode != 1) {
            return false;
        }
        if (registeredFeatures.size() == 0) {
            return false;
        }
        List<Integer> identityInpss = SpeakerRecognizer.matchFeatures(this, myCharacter, registeredFeatures, this.config.mVoiceprint.getVerifyScore());
        if (identityInpss.size() == 0) {
            return false;
        }
        return true;
    }

    // for UT
    int utCase = 0;

    /**
     * Collects only the permissions that are not yet granted. When none are missing, it calls
     * onRequestPermissionsResult itself with the same request code 100, so setup always passes
     * through that one method.
     */
    private void requestPermissions(Context ctx) {
        List<String> perms = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            perms.add(Manifest.permission.RECORD_AUDIO);
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // all permissions already granted
        if (perms.size() == 0) {
            onRequestPermissionsResult(100, new String[] {}, new int[] {});
            return;
        }
        ActivityCompat.requestPermissions(this, perms.toArray(new String[] {}), 100);
    }

    private boolean hasMatches(List<Integer> identityinpss) {
        return identityinpss.size() != 0;
    }

    /**
     * Sets the state to WORKING first, because the listener drops chunks in any other state. It
     * then cancels any earlier recording before starting a new one.
     */
    View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setState(State.WORKING);
            // try again
            recorder.cancel();
            recorder.start();
        }
    };

    /**
     * The state stays WORKING after a stop, so the listener keeps accepting chunks.
     */
    View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recorder.stop();
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
        }
    };

    /**
     * Reads the store saved under the name 3a_fsvp. saveRecord writes the same name, and the
     * feature key is created for it.
     */
    private static VoiceprintStorageContents loadStorageContents(Context ctx) {
        // load
        VoiceprintStorage storage = new VoiceprintStorage();
        storage.load(ctx, "3a_fsvp");
        return storage.contents;
    }

    /**
     * Runs only after both permissions are held. If the license copy or engine setup throws, the
     * activity finishes with that error before the buttons get any listeners.
     */
    private void initRecognizer(Intent intent) {
        Context ctx = getApplicationContext();

        // initialize recorder
        recorder = new AudioRecorder();
        recorder.setListener(audioListener);

        try {
            SpeakerRecognizer.copyLicenseFile(this);
            SpeakerRecognizer.initialize(ctx);
        } catch (FSException e) {
            finishWithResult(e.errorCode, e.getMessage(), null, null);
            infoTextView.setText(e.getMessage() + "\n" + e.errorCode);
            return;
        }

        startButton.setOnClickListener(startListener);
        stopButton.setOnClickListener(stopListener);
        // Stop stays disabled until setState enables it on entering WORKING.
        stopButton.setEnabled(false);
    }

    // listener for audio input
    AudioChunkListener audioListener = new AudioChunkListener() {
        // Plain chunks are ignored; only the positioned variant below drives recognition.
        @Override
        public void onAudioChunk(short[] samples) {
        }

        @Override
        public void onAudioChunkAt(short[] samples, int pos) {
            // ignore audio unless recording is in progress
            if (state != State.WORKING)
                return;
            try {
                // A chunk reported at any position other than 0 ends the session with code 6003
                // before features are extracted.
                if (pos != 0) {

                    finishWithResult(6003,
                            getResources().getString(R.string.FS_NFG_already_register), null, null);

                    return;
                }

                // Output slots that extractFeatures fills with duration, SNR and volume; they are
                // only logged here.
                float[] features = new float[3];
                float[] char_voice = SpeakerRecognizer.extractFeatures(VoiceRecognitionActivity.this, samples, features);
                Logger.d("Duration: " + features[0] + "  SNR: " + features[1] + "  Volume: " + features[2]);

                // Enrollment refuses a sample that already matches a stored voiceprint. Otherwise
                // it reports success with the feature, and finishWithResult saves it.
                if(mode == 1) {
                    if(matchesRegistered(char_voice)) {
                        setState(State.FAIL);
                        finishWithResult(6003,
                                getResources().getString(R.string.FS_voiceprint_already_register), null, null);
                        return;
                    }
                    setState(State.SUCCESS);
                    finishWithResult(0, null, char_voice, null);

                } else if(mode == 2) {
                    VoiceprintStorage storage = new VoiceprintStorage();
                    storage.load(VoiceRecognitionActivity.this, "3a_fsvp");

                    ArrayList<String> identityInfos = new ArrayList<>();
                    // Scores the sample against every decrypted stored feature, using the
                    // configured verify score.
                    List<Integer> identityinpss = SpeakerRecognizer.matchFeatures(VoiceRecognitionActivity.this, char_voice, registeredFeatures,
                            config.mVoiceprint.getVerifyScore());

                    // 認証
                    if(!hasMatches(identityinpss)) {
                        // With no match and auto-registration on, register mode falls through to
                        // SUCCESS with an empty id list, which finishWithResult treats as a record
                        // to save. Any other fidoMode fails authentication.
                        if (config.mVoiceprint.mEnableAutoRegistration) {

                            if (fidoMode == FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_REGISTER) {
                                if(matchesRegistered(char_voice)) {
                                    setState(State.FAIL);
                                    finishWithResult(6003,
                                            getResources().getString(R.string.FS_voiceprint_already_register), null, null);
                                    return;
                                }

                                // Passes the count the store would reach after adding this sample
                                // against the configured maximum; for example, 4 stored features
                                // give 5.
                                CheckMax cm = new CheckMax(registeredFeatures.size() + 1, config.mVoiceprint.mFeatureMaxCount);
                                if(!cm.check()) {
                                    setState(State.FAIL);
                                    finishWithResult(6003,
                                            getResources().getString(R.string.FS_already_feature_max_registered), null, null);
                                    return;
                                }

                            } else {
                                setState(State.FAIL);
                                finishWithResult(6003,
                                        getResources().getString(R.string.FS_voiceprint_auth_ng), null, null);
                                return;
                            }
                        } else {
                            // Returns without any result, so the activity stays open in WORKING
                            // and a later chunk can still be scored.
                            return;
                        }
                    } else {
                        for (int i = 0; i < identityinpss.size(); i++) {
                            int inps = identityinpss.get(i);
                            // Match indices refer to positions in registeredFeatures, so they
                            // are mapped to feature ids through the parallel id list.
                            if (registeredFeatureIds.size() > inps ) {
                                // For example, indices [0, 2] with ids [a, b, c] add a and c; an
                                // index past the end of the id list is skipped.
                                matchedFeatureIds.add(registeredFeatureIds.get(inps));
                            }
                        }
                    }
                    setState(State.SUCCESS);
                    finishWithResult(0, null, char_voice, matchedFeatureIds);
                }
            }
            catch(FSException e) {
                // An FSException from extraction, matching or the max check ends the session as
                // FAIL with that exception's code and message.
                setState(State.FAIL);
                finishWithResult(e.errorCode, e.getMessage(), null, null);
            }
        }
    };

    /**
     * Appends an encrypted record to the 3a_fsvp store and returns it. The feature bytes are
     * encrypted, then Base64 URL-safe encoded without padding. regTime is whole seconds since the
     * epoch, and the app id and user name come from the launch intent.
     */
    private VoiceprintRecord saveRecord(byte[] feature) throws FSException {

        // register new record
        VoiceprintStorage storage = new VoiceprintStorage();
        VoiceprintRecord newRecord = new VoiceprintRecord();
        storage.load(this, "3a_fsvp");
        newRecord.feature = Base64.encodeBase64URLSafeNoPaddingString(encrypt(feature));
        newRecord.regTime = (new Date()).getTime() / 1000;
        newRecord.appID = getIntent().getStringExtra("fs_appid");
        newRecord.username = getIntent().getStringExtra("fs_username");
        // The id and name are read from the loaded contents before those contents may be replaced
        // below.
        newRecord.featureID = storage.contents.getFeatureID();
        newRecord.name = storage.contents.findName(this);
        // A loaded version of 0 discards the loaded contents, and the record is appended to a
        // fresh store; in either case the saved contents are marked version 2.
        if (storage.contents.contentVersion == 0) {
            storage = new VoiceprintStorage();
        }
        storage.contents.records.add(newRecord);
        storage.contents.contentVersion = 2L;
        storage.save(this, "3a_fsvp");
        return newRecord;
    }

    /**
     * Every outcome leaves through here, and every call that passes the guard ends in finish().
     * The method saves a record on a successful enrollment, or on register-mode auto-registration
     * with no matched ids. It then fills the result intent and fires the callback that matches the
     * mode.
     */
    void finishWithResult(int errorCode, String errorMsg, float[] feature, ArrayList<String> featureIDs) {
        if (finished) {
            return;
        }
        Logger.d(String.format(Locale.getDefault(), "errorCode=%d errorMsg=%s", errorCode, errorMsg));
        finished = true;
        Intent data = new Intent();
        FeatureStorageRecord newRecord = null;
        // Stays empty when no feature was given, so callbacks for errors receive a zero-length
        // array rather than null.
        byte[] featureBytes = new byte[0];
        if(feature != null) {
            featureBytes = ArrayUtils.floatArray2byteArray(feature);
        }
        if((mode == 1 && errorCode == 0) ||
                (fidoMode == FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_REGISTER && errorCode == 0 && featureIDs.size()==0)) {
            try {
                newRecord = saveRecord(featureBytes);
                data.putExtra("fs_reco_status", State.SUCCESS);
            } catch (FSException e) {
                // A failed save replaces the success code, so the result code and the callbacks
                // both report the save error.
                errorCode = e.errorCode;
                errorMsg = e.getMessage();
            }
        }
        data.putExtra("fs_errorCode", errorCode);
        data.putExtra("fs_errorMsg", errorMsg);
        data.putExtra("fs_feature", feature);
        data.putExtra("fs_feature_record", newRecord);
        // Code 0 becomes Activity.RESULT_OK; any other code is passed on as the result code
        // itself, for example 97 for a cancel.
        setResult(errorCode == 0 ? Activity.RESULT_OK : errorCode, data);

        // The branch is chosen by mode: mode 1 looks only in the registration map and mode 2 only
        // in the authentication map. Nothing is called when the id has no entry in that map.
        if (callbackId != null) {
            if (mode == 1 && registrationCallbacks.get(callbackId) != null) {
                FeatureManager.RegistrationCallback callback = registrationCallbacks.get(callbackId);
                // The entry is removed before the callback is invoked, so each stored callback
                // fires at most once and its id is free again when it runs.
                putRegistrationCallback(callbackId, null);
                if(errorCode == 0) {
                    FeatureManager.FeatureRegInfo regInfo = new FeatureManager.FeatureRegInfo();
                    regInfo.feature = featureBytes;
                    if (newRecord != null) {
                        regInfo.featureIDs = new ArrayList<String>(Collections.singleton(newRecord.featureID));
                    }
                    callback.onSuccess(regInfo, null);
                } else {
                    callback.onFailed(errorCode, errorMsg, null);
                }
            } else if (mode == 2 && authenticationCallbacks.get(callbackId) != null) {
                FeatureManager.AuthenticationCallback callback = authenticationCallbacks.get(callbackId);
                putAuthenticationCallback(callbackId, null);
                if(errorCode == 0) {
                    FeatureManager.FeatureRegInfo regInfo = new FeatureManager.FeatureRegInfo();
                    regInfo.feature = featureBytes;
                    regInfo.featureIDs = new ArrayList<>();
                    // Matched ids take priority. When none matched, the id of a record saved by
                    // auto-registration is used instead; otherwise the list stays empty.
                    if(featureIDs.size() != 0) {
                        regInfo.featureIDs = featureIDs;
                    } else if (newRecord != null) {
                        regInfo.featureIDs = new ArrayList<String>(Collections.singleton(newRecord.featureID));
                    }
                    callback.onSuccess(regInfo, null);
                } else {
                    callback.onFailed(errorCode, errorMsg, null);
                }
            }
        }
        finish();
    }

    /**
     * Prepares everything needed before recording. It loads the config, pins the screen
     * orientation, validates the mode and rebuilds the parallel feature and id lists. Errors found
     * here finish the activity through finishWithResult.
     */
    void initFromIntent(final Intent intent) {
        try {
            this.config = ConfigLoader.load(this);
        } catch (FSException e) {
            e.printStackTrace();
        }

        // Reset here so finishWithResult can deliver a result for this launch.
        finished = false;

        DisplayMetrics dm = new DisplayMetrics();
        Display d = getWindowManager().getDefaultDisplay();
        d.getMetrics(dm);
        // portrait
        if (ImageUtils.isPortrait(this)) {
            if (!ImageUtils.isReverse(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        // landscape
        } else {
            if (!ImageUtils.isReverse(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else  {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
            }
        }

        // When this is null, finishWithResult fires no callback.
        this.callbackId = intent.getStringExtra("fs_callback_id");
        // start parameters
        mode = intent.getIntExtra("fs_mode", 1);
        if(mode != 0 && mode != 1 &&
                mode != 2) {
            finishWithResult(1,
                    getResources().getString(R.string.FS_EMSG_06002, mode), null, null);
            return;
        }

        if (Common.isMainThread())
            getIntent().getStringExtra("fs_guideMsg");

        // rebuild registered data
        VoiceprintStorageContents storage = loadStorageContents(this);
        // A null record, or a record with no feature, ends the session with code 1 before any
        // recording starts.
        for (VoiceprintRecord record : storage.records) {
            if(record == null || record.feature == null) {
                finishWithResult(1,
                        getResources().getString(R.string.FS_EMSG_06002, mode), null, null);
                return;
            }
            try {
                // decode and decrypt feature data
                byte[] decode = Base64.decodeBase64URLSafeNoPaddingString(record.feature);
                // A decryption failure raises FSException, which finishes the activity; any other
                // exception only skips that record.
                float[] features = decrypt(decode);

                // for UT
                if(Common.isRunningUT() && utCase == 2) {
                    // Under tests, utCase 2 and 3 replace the decrypted feature with null or with
                    // an empty array to exercise the check below.
                    features = null;
                }else if(Common.isRunningUT() && utCase == 3) {
                    features = new float[0];
                }

                // Null or empty features are skipped. With a non-empty fs_featureID extra, only
                // the record with that exact id is kept; for example, f2 keeps f2 and drops f1 and
                // f3.
                if (features != null && features.length != 0) {
                    String forceSpecifiedFeatureID = intent.getStringExtra("fs_featureID");
                    if(!TextUtils.isEmpty(forceSpecifiedFeatureID)
                            && !record.featureID.equals(forceSpecifiedFeatureID))
                        continue;
                    // Both lists grow together, so a match index maps back to its record id.
                    registeredFeatures.add(features);
                    registeredFeatureIds.add(record.featureID);
                }
            } catch (FSException e) {
                finishWithResult(e.errorCode, e.getMessage(), null, null);
            } catch (Exception e) {
                // skip records that cannot be decoded
            }
        }

        Logger.d("# VoiceRecognitionActivity");
        Logger.d("mode="+mode);
        Logger.d("appID="+getIntent().getStringExtra("fs_appid"));
        Logger.d("userName="+getIntent().getStringExtra("fs_username"));
        Logger.d("feature="+getIntent().getStringExtra("fs_feature"));
    }

    /**
     * Changes only the button flags, and returns early when the state is unchanged. SUCCESS and
     * FAIL disable both buttons, so no second recording can start after a result.
     */
    void setState(State state) {
        if (this.state == state)
            return;
        this.state = state;
        if (this.state == State.PREPARE) {
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
        } else if (this.state == State.WORKING) {
            startButton.setEnabled(false);
            stopButton.setEnabled(true);
        } else if (this.state == State.SUCCESS || this.state == State.FAIL) {
            startButton.setEnabled(false);
            stopButton.setEnabled(false);
        }
    }

    /**
     * Encrypts with the RSAKey that FeatureKeyFactory builds for the name 3a_fsvp, collecting the
     * output in memory. A false return becomes FSException code 5006, and under tests utCase 1
     * forces that failure.
     */
    public byte[] encrypt(byte[] data) throws FSException {
        // create key instance
        Context ctx = this;
        String filename = "3a_fsvp";
        RSAKey fk = FeatureKeyFactory.createInstance(ctx, filename);
        // encrypt data
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        boolean isSuccess = fk.encrypt(ctx, data, bo);
        if(Common.isRunningUT() && utCase == 1) {
            isSuccess  = false;
        }
        if(!isSuccess) {
            throw new FSException("GeneralSecurityException",
                    getResources().getString(R.string.FS_EMSG_05013),5006);
        }
        byte[] encrypted = bo.toByteArray();
        return encrypted;
    }

    /**
     * Decrypts with the same 3a_fsvp key; failure gives code 5007, and utCase 1 forces it under
     * tests. The plain bytes become floats through ArrayUtils.byteArray2floatArray, while
     * finishWithResult produces the stored bytes with floatArray2byteArray.
     */
    public float[] decrypt(byte[] data) throws FSException {
        // create key instance
        Context ctx = this;
        String filename = "3a_fsvp";
        RSAKey fk = FeatureKeyFactory.createInstance(ctx, filename);
        // decrypt data
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        boolean isSuccess = fk.decrypt(ctx, data, bo);
        if(Common.isRunningUT() && utCase == 1) {
            isSuccess  = false;
        }
        if(!isSuccess) {
            throw new FSException("GeneralSecurityException",
                    getResources().getString(R.string.FS_EMSG_05022),5007);
        }
        byte[] decrypted = bo.toByteArray();
        float[] dataResults = ArrayUtils.byteArray2floatArray(decrypted);
        return dataResults;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_vpmanager_recognition);
        // The views are bound before anything else, because initRecognizer and setState use the
        // buttons and the info text.
        startButton = findViewById(R.id.fs_vpmanager_start_button);
        stopButton = findViewById(R.id.fs_vpmanager_stop_button);
        infoTextView = findViewById(R.id.fs_vpmanager_info);
        initFromIntent(getIntent());

        // check permissions and request any that are not granted
        requestPermissions(this);
    }

    @Override
    protected void onDestroy() {
        // recorder is null when permissions were refused, because initRecognizer never ran.
        if (recorder != null) {
            recorder.cancel();
        }

        super.onDestroy();
        try {
            // A release failure is swallowed so destruction completes.
            SpeakerRecognizer.release(this);
        } catch (FSException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks both permissions again instead of reading grantResults, which lets the direct
        // call from requestPermissions with empty arrays work. If either permission is missing,
        // the session ends with code 5002.
        switch (requestCode) {
            case 100:
                // ignore grantResults
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    finishWithResult(5002,
                            getResources().getString(R.string.FS_EMSG_06006), null, null);
                    return;
                }
                initRecognizer(getIntent());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back before a successful result cancels the session with code 97 and consumes the key;
        // in SUCCESS the method returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK && state != State.SUCCESS) {
            finishWithResult(97,
                    getString(R.string.FS_EMSG_06003), null, null);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the state is PREPARE, so nothing happens. Coming back to the
        // activity while WORKING cancels the session with the same code 97 as Back.
        if(state != State.WORKING){
            return;
        }
        finishWithResult(97,
                getString(R.string.FS_EMSG_06003), null, null);
    }
}
