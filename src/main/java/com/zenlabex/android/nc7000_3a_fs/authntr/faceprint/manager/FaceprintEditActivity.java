/*
 * Edit screen for one stored face record: it shows the record's name for editing and ends with a
 * result intent that tells the caller what to do. The caller must pass a serialized
 * FeatureStorageRecord under EXTRA_FEATURE_RECORD and a key string under EXTRA_KEY. Accept returns
 * the renamed record, the key and COMP_UPDATE; delete, after a confirm dialog, returns the key and
 * COMP_DELETE; cancel returns COMP_CANCEL. The accept, delete and cancel results all use
 * RESULT_OK, so callers must branch on EXTRA_COMP_STATUS.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

/**
 * 顔情報変更画面クラス
 * 
 */
public class FaceprintEditActivity extends AppCompatActivity {

    /** 結果を返す際に使用する bundleキー */
    public static final String EXTRA_KEY = "fs_key";

    /** 結果を返す際に使用する bundle値 */
    public static final String EXTRA_FEATURE_RECORD = "fs_feature_record";

    /** 結果を返す際に使用する bundle値 */
    public static final String EXTRA_COMP_STATUS = "fs_comp_status";

    /**
     * Sent under EXTRA_COMP_STATUS; enum values are Serializable, so putExtra stores them
     * directly.
     */
    enum EDIT_COMP_STATUS {
        COMP_UPDATE, COMP_DELETE, COMP_CANCEL
    };

    /**
     * Set in initialize; the accept handler reads the edited name from it.
     */
    EditText mDisplayName = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, or its findViewById calls would return null.
        setContentView(R.layout.fs_fcmanager_edit);
        initialize();
    }

    private void initialize() {
        Button deleteButton = (Button) findViewById(R.id.fs_edit_delete);
        Button acceptButton = (Button) findViewById(R.id.fs_edit_accept);
        Button cancelButton = (Button) findViewById(R.id.fs_edit_cancel);

        mDisplayName = (EditText) findViewById(R.id.displayNameText);

        deleteButton.setOnClickListener(mOnDeleteClickListener);
        acceptButton.setOnClickListener(mOnAcceptClickListener);
        cancelButton.setOnClickListener(mOnCancelClickListener);

        // If the record extra is missing, record is null and the next line throws.
        FeatureStorageRecord record = (FeatureStorageRecord) getIntent().getSerializableExtra(
                EXTRA_FEATURE_RECORD);
        mDisplayName.setText(record.name);

        // Tapping the fs_fcmanage_edit view closes the soft keyboard.
        findViewById(R.id.fs_fcmanage_edit).setOnClickListener(mOnFaceprintEditViewClickListener);


    }

    /**
     * A positive button with a null listener just dismisses the dialog, and the screen stays open
     * for correction.
     */
    private void showResultAlert(String text) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(text);
        alertDialog.setPositiveButton(getResources().getString(
                R.string.FS_faceprint_edit_accept), null);
        alertDialog.show();
    }

    private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {
        /** {@inheritDoc} */
        @Override
        public void onClick(View view) {
            // Runs only from the confirm dialog's positive button; the negative button and a back
            // dismissal leave the screen unchanged.
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                /** {@inheritDoc} */
                @Override
                public void onClick(DialogInterface confirmDialog, int which) {

                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
                    intent.putExtra(EXTRA_COMP_STATUS, EDIT_COMP_STATUS.COMP_DELETE);
                    // The delete result is set before the notice is shown, so it stands however
                    // that notice is closed.
                    setResult(RESULT_OK, intent);

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(FaceprintEditActivity.this);
                    builder.setTitle("");
                    builder.setMessage(R.string.FS_fcmanager_deleted_alert);
                    builder.setPositiveButton(R.string.FS_fcmanager_accept,
                            new DialogInterface.OnClickListener() {
                                /** {@inheritDoc} */
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Both the OK button and a cancel of the notice finish the
                                    // screen and return the delete result.
                                    finish();
                                }

                            });
                    // show creates and displays the notice and returns the dialog, so a cancel
                    // listener can be attached to it.
                    AlertDialog dialog = builder.show();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        /** {@inheritDoc} */
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(FaceprintEditActivity.this);
            builder.setTitle("");
            builder.setMessage(R.string.FS_fcmanager_deleted_confirm_alert);
            builder.setPositiveButton(R.string.FS_fcmanager_accept, listener);
            builder.setNegativeButton(R.string.FS_fcmanager_cancel, null);
            // Cancelling the confirm dialog does nothing.
            AlertDialog dialog = builder.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                /** {@inheritDoc} */
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
    };

    private View.OnClickListener mOnAcceptClickListener = new View.OnClickListener() {
        /** {@inheritDoc} */
        @Override
        public void onClick(View view) {
            // Length counts UTF-16 units: an empty name is rejected, 20 characters pass, and 21
            // are rejected.
            if (mDisplayName.getText().toString().length() < Config.FACEPRINT_NAME_MIN_LENGTH)
            {
                showResultAlert(getResources().getString(R.string.FS_faceprint_edit_too_short));
                return;
            }
            if (mDisplayName.getText().toString().length() > Config.FACEPRINT_NAME_MAX_LENGTH) {
                showResultAlert(getResources().getString(R.string.FS_faceprint_edit_too_long));
                return;
            }

            Intent intent = new Intent();
            // The record is read again from the launching intent, and only its name is replaced
            // before it is returned.
            FeatureStorageRecord record = (FeatureStorageRecord) getIntent().getSerializableExtra(
                    EXTRA_FEATURE_RECORD);
            record.name = mDisplayName.getText().toString();
            intent.putExtra(EXTRA_FEATURE_RECORD, record);
            intent.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
            intent.putExtra(EXTRA_COMP_STATUS, EDIT_COMP_STATUS.COMP_UPDATE);

            // 変更を呼び出し元へ返す
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener mOnCancelClickListener = new View.OnClickListener() {
        /** {@inheritDoc} */
        @Override
        public void onClick(View view) {
            // Cancel carries no key or record, only the COMP_CANCEL status.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            intent.putExtra(EXTRA_COMP_STATUS, EDIT_COMP_STATUS.COMP_CANCEL);
            finish();
        }
    };

    // 画面タップでソフトキーボードを閉じる
    private View.OnClickListener mOnFaceprintEditViewClickListener = new View.OnClickListener() {
        /** {@inheritDoc} */
        @Override
        public void onClick(View view) {
            // getCurrentFocus is null when no view holds focus, and then there is no keyboard to
            // hide.
            View currentFocusView = getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }

        }
    };

}
