package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.fidosdkwrapper.FidoSDKWrapper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.events.CardState;
import jp.co.norrevia.jibunmain.events.NumberHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class ApplicationFlowActivity extends BaseActivity {

    public int requestId = 0; // Matched against posted NumberHolder events to finish this flow.

    protected int flowId;

    /**
     * Finish the flow.
     */
    protected void finishFlow() {
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    /**
     * Cancel the flow and the request.
     */
    protected void cancelAndFinish() {
        EventBus.getDefault().post(new NumberHolder(requestId));
        finishFlow();
    }

    /**
     * Get the stored extra data.
     */
    protected CardState getAdditionalData() {
        final Serializable serial = getIntent().getSerializableExtra(getString(R.string.AO_ADDITIONAL_DATA));
        return serial instanceof CardState ? (CardState) serial : new CardState();
    }

    protected void clearSessionData() {
        if (AppState.getDialogs() != null) {
            AppState.getDialogs().setValue("");
        }
        AppState.setRequest(null);
        AppState.setRouter(null);
        Ao0800.clearCachedImages();
        AppState.setApplicantInfo(null);
        Ao0200.resetState();
        try {
            FidoSDKWrapper.getSharedInstance().removeDocumentFiles(this, new IVSSuccessCallback() {
                @Override
                public void onSuccess(String result) { }
            }, new IVSErrorCallback() {
                @Override
                public void onError(String result) { }
            }, "01");
        } catch (FIDOConcurrentAccessException e) {
        }

        try {
            FidoSDKWrapper.getSharedInstance().deregister(this, "\u0002\u0004",
                    new IVSSuccessCallback() {
                @Override
                public void onSuccess(String result) {
                }
            }, new IVSErrorCallback() {
                        @Override
                        public void onError(String result) {
                        }
                    });
        } catch (FIDOConcurrentAccessException e) {
        }
        AppState.setViewStateA(null);
        AppState.setAnalytics(null);
    }

    protected void showCancelDialog() {

        final int titleId;
        if (getAdditionalData().customerConfirmation) {
            titleId = R.string.AO_DIALOG_CUSTOMER_CONFIRMATION_CANCEL_MSG;
        } else {
            titleId = R.string.AO_DIALOG_ACCOUNT_OPENING_CANCEL_MSG;
        }

        new AlertDialog
                .Builder(this)
                .setMessage(titleId)
                .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearSessionData();
                        EventBus.getDefault().post(new NumberHolder(0));
                        finishFlow();
                    }
                })
                .setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        DebugLog.logEnter();
        super.onCreate(savedInstance);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        DebugLog.logEnter();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NumberHolder num) {
        if (requestId == num._number) {
            // Finish the flow, because the request is cancelled.
            finishFlow();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            final CardState card = getAdditionalData();
            intent.putExtra(getString(R.string.AO_ADDITIONAL_DATA), card);
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
