/*
 * Lists the stored face features in a filterable list and lets the user register a new one, edit
 * or delete one, or delete them all. initialize loads the "3a_fsfc" storage, wraps its records in
 * a FeatureDataSource adapter, wires the buttons and listeners, and then loads the config. The
 * registration and edit screens are started for a result, and onActivityResult routes their
 * replies by request code. Registration results only add the returned record to the adapter. Edit
 * results are first written to storage through updateFeatureDB and then mirrored in the adapter.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageContents;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMax;

import java.util.List;

import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;

public class FaceprintManagerActivity extends AppCompatActivity {

    /**
     * List adapter; it is rebuilt by every initialize and after delete-all, so listeners always
     * read this field at call time rather than holding an old adapter.
     */
    private FeatureDataSource mDataSource;

    private EditText mFilter;
    private ListView mListView;

    private static final int REQUEST_REGISTRATION = 200;

    private static final int REQUEST_FACE_EDIT = 300;

    private FSConfig mFSConfig;

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        private String mBeforeText;

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Re-filters by the whole current text on every keystroke, so an empty field restores
            // the full list.
            mDataSource.setFilter(charSequence.toString());
            mDataSource.notifyDataSetChanged();
        }
    };

    private View.OnClickListener mOnFaceManageViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Tapping the screen's root view hides the soft keyboard; getCurrentFocus is null when
            // no view has focus, and then there is nothing to hide.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    private AdapterView.OnItemClickListener mOnFeatureListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // getItem returns null for a position past the end of the filtered list, so such a tap
            // is ignored.
            Object obj = mDataSource.getItem(position);
            if (null == obj) {
                return;
            }

            FeatureStorageRecord record = (FeatureStorageRecord) obj;

            String featureId = null;

            Intent intent = new Intent(FaceprintManagerActivity.this, FaceprintEditActivity.class);

            // Copies the extras this screen was started with, so the edit screen receives the same
            // parameters.
            intent.putExtras(getIntent());

            intent.putExtra("fs_feature_record", record);

            featureId = record.featureID;
            // onActivityResultEdit reads "fs_key" from the result intent to find which record to
            // update or delete.
            intent.putExtra("fs_key", featureId);

            startActivityForResult(intent, REQUEST_FACE_EDIT);
        }
    };

    private void initialize() {
        TextView guideMsg = (TextView) findViewById(R.id.fs_fcmanage_guide);
        guideMsg.setText(R.string.FS_fcmanage_guide);

        Button registerButton = (Button) findViewById(R.id.fs_fcmanager_reg);
        Button deleteButton = (Button) findViewById(R.id.fs_fcmanager_delete);
        Button cancelButton = (Button) findViewById(R.id.fs_fcmanager_cancel);

        registerButton.setOnClickListener(new View.OnClickListener() {

            // Refuses a new registration once the configured maximum feature count is reached.
            private void checkCondition(Context context) throws FSException {

                // The count the list would have after this registration (stored count plus one) is
                // compared by CheckMax with the configured maximum; if the check fails, error 5008
                // carries the localized limit message.
                CheckMax check = new CheckMax(mDataSource.getFeatureCount() + 1, mFSConfig.mFaceprint.mFeatureMaxCount);

                if (!check.check()) {
                    String msg = context.getString(R.string.FS_faceprint_manager_max_register_alert);
                    FSException fse = new FSException("IllegalArgumentException", msg, 5008);
                    throw fse;
                }
            }

            @Override
            public void onClick(View v) {

                try {
                    checkCondition(FaceprintManagerActivity.this);

                    Intent i = new Intent(FaceprintManagerActivity.this, FaceRecognitionActivity.class);

                    i.putExtras(getIntent());

                    // fs_mode 1 is the same mode FaceprintManagerImpl.register uses; here the
                    // sub-mode is pre-registration.
                    i.putExtra("fs_mode", 1);
                    i.putExtra("fs_regSubMode", FaceRecognitionCameraSurfaceView.RegistrationMode.MODE_PRE_REG);

                    startActivityForResult(i, REQUEST_REGISTRATION);

                    // Passing 0 and 0 turns off the open animation.
                    FaceprintManagerActivity.this.overridePendingTransition(0, 0);

                } catch (FSException e) {
                    // The limit message is shown with an empty title, and nothing is started.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FaceprintManagerActivity.this);
                    alertDialog.setTitle("");
                    alertDialog.setMessage(e.getMessage());
                    alertDialog.setPositiveButton(R.string.FS_fcmanager_accept, null);

                    alertDialog.show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder confirmDialgbuilder = new AlertDialog.Builder(
                        FaceprintManagerActivity.this);
                DialogInterface.OnClickListener confirmOkListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int sumthin) {

                        // Replace the stored contents with an empty set to delete all features.
                        FeatureStorage storage = new FeatureStorage();
                        storage.load(FaceprintManagerActivity.this, "3a_fsfc");

                        storage.contents = new FeatureStorageContents();
                        try {
                            storage.save(FaceprintManagerActivity.this,
                                    "3a_fsfc");
                        } catch (FSException fse) {
                            // If saving fails, the error is only logged; the list keeps its old
                            // rows and no dialog is shown.
                            Logger.d("errCode = " + fse.errorCode);
                            Logger.d("errMsg = " + fse.getMessage());
                            return;
                        }

                        // The new adapter has a null filter, so any text still in the filter field
                        // is not applied until it next changes.
                        mDataSource = new FeatureDataSource(
                                FaceprintManagerActivity.this,
                                ((FeatureStorageContents) storage.contents).records,
                                null);

                        mListView.setAdapter(mDataSource);

                        AlertDialog.Builder doneDialogbuilder = new AlertDialog.Builder(FaceprintManagerActivity.this);

                        doneDialogbuilder.setTitle("");
                        doneDialogbuilder.setMessage(R.string.FS_fcmanager_deleted_alert);
                        doneDialogbuilder.setPositiveButton(R.string.FS_fcmanager_accept, null);
                        AlertDialog dialog = doneDialogbuilder.show();
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface d) {
                                return;
                            }


                        });
                    }

                };
                confirmDialgbuilder.setTitle("");
                confirmDialgbuilder
                        .setMessage(R.string.FS_fcmanager_deleted_confirm_alert);
                confirmDialgbuilder.setPositiveButton(
                        R.string.FS_fcmanager_accept, confirmOkListener);
                confirmDialgbuilder.setNegativeButton(
                        R.string.FS_fcmanager_cancel, null);
                AlertDialog confirmDialog = confirmDialgbuilder.show();

                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        return;
                    }


                });

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // The views are looked up again on each call because onConfigurationChanged sets the
        // layout again before calling initialize.
        mFilter = (EditText) findViewById(R.id.filterText);

        mListView = (ListView) findViewById(R.id.facePrintList);

        FeatureStorage storage = new FeatureStorage();
        storage.load(this, "3a_fsfc");


        // The text watcher is attached only further down, so clearing the field here does not
        // trigger filtering.
        mFilter.setText(null);

        mDataSource = new FeatureDataSource(FaceprintManagerActivity.this,
                ((FeatureStorageContents) storage.contents).records, null);

        mListView.setAdapter(mDataSource);

        mFilter.addTextChangedListener(mFilterTextWatcher);

        findViewById(R.id.fs_fcmanage).setOnClickListener(mOnFaceManageViewClickListener);

        mListView.setOnItemClickListener(mOnFeatureListViewItemClickListener);

        try {
            // If loading fails, the screen closes, since the register button and the line below
            // read mFSConfig.
            mFSConfig = ConfigLoader.load(this);
        } catch (FSException e) {
            e.printStackTrace();
            finish();
            return;
        }


        // When only one feature may be stored, the filter field is hidden.
        if (mFSConfig.mFaceprint.mFeatureMaxCount == 1L) {
            mFilter.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("# FaceprintManagerActivity");
        Logger.d("requestCode=" + requestCode);
        Logger.d("resultCode=" + resultCode);

        // Results that carry no intent skip both handlers; resultCode is logged but not checked,
        // so handlers rely only on the returned extras.
        if (null == intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if (requestCode == REQUEST_REGISTRATION) {
            onActivityResultReco(intent);
        } else if (requestCode == REQUEST_FACE_EDIT) {
            onActivityResultEdit(intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }



    void onActivityResultEdit(Intent intent) {

        FaceprintEditActivity.EDIT_COMP_STATUS editCompStatus;
        editCompStatus = (FaceprintEditActivity.EDIT_COMP_STATUS) intent.getSerializableExtra("fs_comp_status");

        FeatureStorageRecord updateRecord = new FeatureStorageRecord();

        String featureID = intent.getStringExtra("fs_key");

        // Storage is changed before the adapter; if updateFeatureDB throws, the adapter is left as
        // it was and the error is only logged. Statuses other than update and delete change
        // nothing.
        try {
            switch (editCompStatus) {
                case COMP_UPDATE:
                    updateRecord = (FeatureStorageRecord) intent.getSerializableExtra("fs_feature_record");

                    updateFeatureDB(featureID, updateRecord, editCompStatus);
                    mDataSource.updateRecord(updateRecord, featureID);
                    mDataSource.notifyDataSetChanged();
                    break;

                case COMP_DELETE:
                    updateFeatureDB(featureID, null, editCompStatus);
                    mDataSource.deleteRecord(featureID);
                    mDataSource.notifyDataSetChanged();
                    break;
            }
        } catch (FSException e) {
            Logger.d("errCode = " + e.errorCode);
            Logger.d("errMsg = " + e.getMessage());
        }

    }

    void onActivityResultReco(Intent intent) {

        FaceRecognitionCameraSurfaceView.FaceStatus mFaceStatus = null;
        mFaceStatus = (FaceRecognitionCameraSurfaceView.FaceStatus) intent.getSerializableExtra("fs_reco_status");
        // Only a SUCCESS status adds the returned record, and only to the adapter; this method
        // writes nothing to storage.
        if (mFaceStatus != null) {
            if (mFaceStatus == FaceRecognitionCameraSurfaceView.FaceStatus.SUCCESS) {
                FeatureStorageRecord record = (FeatureStorageRecord) intent.getSerializableExtra("fs_feature_record");

                mDataSource.addRecord(record);
                mDataSource.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Saves the filter text before the layout is set again and initialize rebuilds the screen,
        // reloading storage.
        String filter = null;

        if (mFilter != null) {
            filter = mFilter.getText().toString();
        }

        setContentView(R.layout.fs_fcmanager_manager);

        initialize();

        // initialize has already attached the watcher to the new field, so setting the text here
        // also filters the reloaded list again.
        mFilter.setText(filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fs_fcmanager_manager);

        initialize();


    }

    /**
     * Loads storage afresh, finds the first record whose featureID equals featureId, and for
     * COMP_UPDATE replaces it in place or for COMP_DELETE removes it, then saves. For example,
     * with IDs [a, b, c] and featureId "b", targetIndex reaches 1 and set(1, record) is called. If
     * no ID matches, storage is saved unchanged. Save failures are thrown to the caller.
     */
    public void updateFeatureDB(String featureId, FeatureStorageRecord record,
                                FaceprintEditActivity.EDIT_COMP_STATUS compStatus) throws FSException {

        FeatureStorage strage = new FeatureStorage();
        strage.load(this, "3a_fsfc");

        int targetIndex = 0;
        List<FeatureStorageRecord> targetList = ((FeatureStorageContents) strage.contents).records;
        for (FeatureStorageRecord featureRecord : targetList) {
            if (featureRecord.featureID.equals(featureId)) {
                if (compStatus == FaceprintEditActivity.EDIT_COMP_STATUS.COMP_UPDATE) {
                    targetList.set(targetIndex, record);
                    break;
                } else if (compStatus == FaceprintEditActivity.EDIT_COMP_STATUS.COMP_DELETE) {
                    targetList.remove(featureRecord);
                    // The loop stops right after removing, so the for-each does not go on over the
                    // changed list.
                    break;
                }
            }
            targetIndex++;
        }

        strage.save(this, "3a_fsfc");
    }

}
