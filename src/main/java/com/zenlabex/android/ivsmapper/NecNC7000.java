package com.zenlabex.android.ivsmapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenlabex.android.ivsmapper.data.RPServerRequest;
import com.zenlabex.android.ivsmapper.data.ResultObjectOutput;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.error.FidoAuthResultException;
import com.zenlabex.android.ivsmapper.error.InvalidUafMsgException;
import com.zenlabex.android.ivsmapper.util.CommonUtil;
import com.zenlabex.android.ivsmapper.util.HttpClientUtil;
import com.zenlabex.android.ivsmapper.util.Logger;
import com.zenlabex.android.ivsmapper.util.UrlUtil;
import com.zenlabex.android.kycasm.manager.IdentityVerificationActivity;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientFactory;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bridge between FidoSDKWrapper and the identity server and FIDO SDK. A command is run on a
 * worker thread: its request goes to the identity server, the UAF message the server returns is
 * run through the FIDO client, and the UAF response is sent back. The outcome is reported on the
 * main thread through the success or the error callback, as a ResultObjectOutput JSON text.
 */
public class NecNC7000 {

    /** The commands this bridge runs; any other name is answered through the error callback. */
    enum Command {
        IDENTIFY,
        AUTHENTICATE,
        REGISTER,
        DEREGISTER
    }

    /**
     * Created once, under the class lock in getSharedInstance, and never cleared.
     */
    private static NecNC7000 sharedInstance;

    /**
     * Volatile because it is set on the calling thread and cleared on the main thread. execute
     * sets it; answer clears it.
     */
    private static volatile boolean isBusy;

    /**
     * Bound to the main looper, so posted code runs on the main thread whatever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @throws FIDOConcurrentAccessException while a command is under way
     */
    public static synchronized NecNC7000 getSharedInstance() throws FIDOConcurrentAccessException {
        // Only obtaining the instance is refused while busy; execute itself does not check the
        // flag.
        if (isBusy) {
            throw new FIDOConcurrentAccessException();
        }
        if (sharedInstance == null) {
            sharedInstance = new NecNC7000();
        }
        return sharedInstance;
    }

    public static boolean getIsBusy() {
        return isBusy;
    }

    public static void setIsBusy(boolean busy) {
        isBusy = busy;
    }

    /**
     * Runs a command. args holds one JSON object with the command's parameters (null for none).
     *
     * @throws JSONException if args holds no JSON object
     */
    public void execute(final Context context, final IVSSuccessCallback successCallback, final IVSErrorCallback errorCallback,
                        String command, JSONArray args, final String authenticationType) throws JSONException {
        final Command operation;
        try {
            // valueOf is case-sensitive and throws for null; both cases go to the error callback
            // before busy is set, so nothing needs clearing.
            operation = Command.valueOf(command);
        } catch (IllegalArgumentException | NullPointerException e) {
            errorCallback.onError(createResult(ResultObjectOutput.status_error, "unknown command: " + command, null));
            return;
        }
        // Parsed before busy is set, so a JSONException here leaves the flag untouched. Only the
        // first element of args is sent.
        final String request = args == null ? "{}" : args.getJSONObject(0).toString();
        // Set before the worker starts; answer clears it on the main thread.
        setIsBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs on this worker thread and
                    // never on the main one.
                    String reply = HttpClientUtil.doPostSyncJsonData(requestUrl(operation), null, request, new HashMap<String, String>());
                    // IDENTIFY has no FIDO step: the server reply itself is the result data.
                    if (operation == Command.IDENTIFY) {
                        answer(successCallback, null, createResult(ResultObjectOutput.status_success, null, reply));
                        return;
                    }
                    // A null reply gives null here and is reported as an invalid UAF message.
                    RPServerRequest uafRequest = new Gson().fromJson(reply, RPServerRequest.class);
                    if (uafRequest == null || uafRequest.getErrorCode() != 0 || uafRequest.getMessage() == null) {
                        throw new InvalidUafMsgException();
                    }
                    final String uafMessage = uafRequest.getMessage();
                    // The FIDO client is started on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The outer catch does not reach code that runs later on the main
                            // thread, so failures here are caught here.
                            try {
                                runUafOperation(context, operation, uafMessage, successCallback, errorCallback);
                            } catch (RuntimeException e) {
                                Logger.e(String.valueOf(e));
                                answer(null, errorCallback, createResult(ResultObjectOutput.status_error, String.valueOf(e), null));
                            }
                        }
                    });
                } catch (Throwable t) {
                    // Throwable, so errors as well as exceptions end in the error callback and
                    // clear the busy flag.
                    Logger.e(String.valueOf(t));
                    answer(null, errorCallback, createResult(ResultObjectOutput.status_error, String.valueOf(t), null));
                }
            }
        }).start();
    }

    /**
     * DEREGISTER is the only command that reaches the default branch.
     */
    private static String requestUrl(Command operation) {
        switch (operation) {
            case IDENTIFY:
                return UrlUtil.getOCServerInternalAuthoriUrl();
            case AUTHENTICATE:
                return UrlUtil.getCOServerUserAuthorizationUrl();
            case REGISTER:
                return UrlUtil.getCOServerUserRegisteReqUrl();
            default:
                return UrlUtil.getCOServerUserDeRegisteReqUrl();
        }
    }

    /**
     * Runs the UAF message through the FIDO client (on the main thread); the UAF response of a
     * registration or an authentication is sent to the server, whose reply is the result.
     */
    private void runUafOperation(final Context context, final Command operation, String uafMessage,
                                 final IVSSuccessCallback successCallback, final IVSErrorCallback errorCallback) {
        FSParameter parameter = new FSParameter();
        parameter.activityClass = IdentityVerificationActivity.class.getName();
        FSClientFactory.createInstance(context).UAFoperation(uafMessage, parameter, new FSCallback() {
            @Override
            public void onCompletion(final String uafResponse, final int errorCode, final String errorMessage) {
                // The server post below blocks, so it runs on its own thread rather than the
                // callback's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A nonzero FIDO error code skips the server; its code and message
                            // become the error text.
                            if (errorCode != 0) {
                                throw new FidoAuthResultException();
                            }
                            String reply = null;
                            // DEREGISTER posts nothing back; its success result carries null data.
                            if (operation != Command.DEREGISTER) {
                                // REGISTER posts to the registration response URL, AUTHENTICATE to
                                // the token verify URL.
                                String url = operation == Command.REGISTER
                                        ? UrlUtil.getCOServerUserRegisteResUrl() : UrlUtil.getOCServerAccessTokenVerifyUrl();
                                reply = HttpClientUtil.doPostSyncJsonData(url, null, uafResponse, new HashMap<String, String>());
                            }
                            answer(successCallback, null, createResult(ResultObjectOutput.status_success, null, reply));
                        } catch (Throwable t) {
                            Logger.e(String.valueOf(t));
                            // Code 5 with message m gives the text "5 m"; otherwise the thrown
                            // exception's text is used.
                            answer(null, errorCallback, createResult(ResultObjectOutput.status_error,
                                    errorCode != 0 ? errorCode + " " + errorMessage : String.valueOf(t), null));
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Exactly one callback is invoked: success when given, else error, which must then be
     * non-null.
     */
    private void answer(final IVSSuccessCallback successCallback, final IVSErrorCallback errorCallback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared just before the callback runs, so the callback may start the next
                // command.
                setIsBusy(false);
                if (successCallback != null) {
                    successCallback.onSuccess(result);
                } else {
                    errorCallback.onError(result);
                }
            }
        });
    }

    /**
     * msg and data may be null; callers pass at most one of them.
     */
    private static String createResult(String status, String msg, String data) {
        ResultObjectOutput result = new ResultObjectOutput();
        result.setStatus(status);
        result.setMsg(msg);
        result.setData(data);
        return CommonUtil.fromObjToJson(result);
    }
}
