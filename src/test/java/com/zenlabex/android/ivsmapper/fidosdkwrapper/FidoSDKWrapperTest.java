package com.zenlabex.android.ivsmapper.fidosdkwrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.NecNC7000;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calls the app makes on FidoSDKWrapper: St0100 (and Ao0600, Ao1100, ApplicationFlowActivity,
 * BaseWebViewActivity) remove the document files. The command names and JSON keys are hidden
 * strings that stay empty here. StartTest and St0000Test run deregister and the identification.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoSDKWrapperTest {

    private Context context;
    private final Answer answer = new Answer();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The busy flag is static; resetting it keeps one test's setting from refusing calls in the
     * next.
     */
    @After
    public void tearDown() {
        NecNC7000.setIsBusy(false);
    }

    @Test
    public void removeDocumentFilesAnswersThroughTheErrorCallback() throws Exception {
        // One object serves as both callbacks, so exactly one of its fields gets filled.
        FidoSDKWrapper.getSharedInstance().removeDocumentFiles(context, answer, answer, "01");

        assertNull(answer.success);
        // With the command name empty the wrapper answers "unknown command", and the busy flag is
        // released afterwards.
        assertTrue(new JSONObject(answer.error).getString("msg").startsWith("unknown command"));
        assertFalse(NecNC7000.getIsBusy());
    }

    @Test(expected = FIDOConcurrentAccessException.class)
    public void aCallWhileTheBridgeIsBusyIsRefused() {
        // While the flag is set, even getting the shared instance throws.
        NecNC7000.setIsBusy(true);
        FidoSDKWrapper.getSharedInstance();
    }

    private static class Answer implements IVSSuccessCallback, IVSErrorCallback {
        String success;
        String error;

        @Override
        public void onSuccess(String message) {
            success = message;
        }

        @Override
        public void onError(String errorCode) {
            error = errorCode;
        }
    }
}
