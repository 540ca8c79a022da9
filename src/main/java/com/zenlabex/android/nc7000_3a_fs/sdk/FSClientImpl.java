/*
 * Routes UAF request messages to registration, authentication or deregistration by the operation
 * named in their JSON header, and also starts authenticator discovery and settings screens. One
 * int field tracks whether an operation is in flight. Each starting entry point checks it under
 * the instance monitor and reports FS_ERR_INVALID_STATE to the caller when it is not STATE_IDLE;
 * otherwise it sets STATE_BUSY and hands this instance to a fresh operation object. After the
 * constructor, nothing in this class sets the state back to STATE_IDLE; the operation objects
 * receive this instance and the public setSdkState.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.client.OpenSettingsOp;
import com.zenlabex.android.nc7000_3a_fs.client.UafAuthenticationOp;
import com.zenlabex.android.nc7000_3a_fs.client.DeregistrationOp;
import com.zenlabex.android.nc7000_3a_fs.client.UafRegistrationOp;
import com.zenlabex.android.nc7000_3a_fs.client.AuthenticatorMatcher;
import com.zenlabex.android.nc7000_3a_fs.client.GetInfoOperation;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Operation;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.RequestHeader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class FSClientImpl implements FSClient {
    private Context context;
    /**
     * Holds STATE_IDLE or STATE_BUSY; it is read and written only under this object's monitor.
     */
    private int state;

    public static  final  int STATE_IDLE = 0;
    public static  final  int STATE_BUSY = 1;

    public FSClientImpl(Context context) {
        this.context = context;
        this.state = STATE_IDLE;
        Common.isRunningUT();
    }

    /**
     * The busy test and the switch to STATE_BUSY happen inside one synchronized block, so two
     * threads cannot both see STATE_IDLE and start operations together. A null parameter is
     * replaced with an FSParameter holding the FSConst defaults.
     */
    public void UAFauthenticate(String message, FSParameter parameter, FSCallback callback) {
        if (parameter == null) {
            parameter = new FSParameter();
        }

        synchronized (this) {
            if (getSdkState() != STATE_IDLE) { // check SDK is busy?
                // Exceptions from the callback are swallowed, including a NullPointerException
                // from a null callback, so a busy rejection never throws to the caller.
                try {
                    callback.onCompletion(null, FSError.FS_ERR_INVALID_STATE,
                            this.context.getString(R.string.FS_EMSG_00002));
                } catch (Exception ex) {
                }
                return;
            }

            UafAuthenticationOp opAuth = new UafAuthenticationOp();
            // Set before start: if the operation resets the state during start, setting it
            // afterwards would overwrite that reset and leave the client busy.
            setSdkState(STATE_BUSY);
            opAuth.startAuthentication(this.context, this, message, parameter, callback);
        }
    }

    /**
     * Same guard as UAFauthenticate, but the message goes to a DeregistrationOp.
     */
    public void UAFderegister(String message, FSParameter parameter, FSCallback callback) {
        if (parameter == null) {
            parameter = new FSParameter();
        }

        synchronized (this) {
            if (getSdkState() != STATE_IDLE) { // check SDK is busy?
                try {
                    callback.onCompletion(null, FSError.FS_ERR_INVALID_STATE,
                            this.context.getString(R.string.FS_EMSG_00002));
                } catch (Exception ex) {
                }
                return;
            }

            DeregistrationOp opDeReg = new DeregistrationOp();
            setSdkState(STATE_BUSY);
            opDeReg.deregister(this.context, this, message, parameter, callback);
        }
    }

    /**
     * The message is first passed through AuthenticatorMatcher.checkRequestHeaders, and that
     * returned text, not the original, is both parsed for the operation and forwarded to the
     * chosen handler. Routing takes no lock itself; each handler does its own busy check.
     */
    @Override
    public void UAFoperation(String message, FSParameter parameter, FSCallback callback) {
        Operation op;
        int errorCode;
        String errorMessage;

        Logger.i("UAFoperation message=" + message);

        String checkedMessage = AuthenticatorMatcher.checkRequestHeaders(message);

        op = getOperationFromMessage(checkedMessage);
        // OperationUnknown is the only other value getOperationFromMessage returns; it falls to
        // default, which reports FS_ERR_INVALID_MESSAGE without touching the busy state.
        switch( op ) {
        case OperationReg:
            this.UAFregister(checkedMessage, parameter, callback);
            break;

        case OperationAuth:
            this.UAFauthenticate(checkedMessage, parameter, callback);
            break;

        case OperationDereg:
            this.UAFderegister(checkedMessage, parameter, callback);
            break;

        default:
            try {
                errorCode = FSError.FS_ERR_INVALID_MESSAGE;
                // the error reports the message as it was received
                errorMessage = this.context.getString(R.string.FS_EMSG_01207, message);
                callback.onCompletion(null, errorCode, errorMessage);
            } catch (Exception ex) {
            }
            break;
        }
    }

    /**
     * Same guard as UAFauthenticate, but the message goes to a UafRegistrationOp.
     */
    public void UAFregister(String message, FSParameter parameter, FSCallback callback) {
        if (parameter == null) {
            parameter = new FSParameter();
        }

        synchronized (this) {
            if (getSdkState() != STATE_IDLE) { // check SDK is busy?
                try {
                    callback.onCompletion(null, FSError.FS_ERR_INVALID_STATE,
                            this.context.getString(R.string.FS_EMSG_00002));
                } catch (Exception ex) {
                }
                return;
            }

            UafRegistrationOp opUafReg = new UafRegistrationOp();
            setSdkState(STATE_BUSY);
            opUafReg.start(this.context, this, message, parameter, callback);
        }
    }

    /**
     * Runs only when idle; while busy it returns with no notice, since there is no callback. The
     * state is not marked busy during the cleanup itself.
     */
    @Override
    public void cleanup(FSParameter parameter){
        Logger.i("cleanup");

        synchronized (this) {
            if (getSdkState() != STATE_IDLE) { // check SDK is busy?
                return;
            }

            try {
                // getInstance is invoked reflectively as a static method (null receiver) with the
                // Context, then cleanup on the object it returns. Any failure, such as the class
                // or a method being absent, is caught and only its stack trace printed.
                Class<?> ASM = Class.forName("com.zenlabex.android.nc7000_3a_fs.asm.ASM");
                Object asmObj = ASM.getDeclaredMethod("getInstance", Context.class).invoke(null, this.context);
                ASM.getDeclaredMethod("cleanup", Context.class).invoke(asmObj, this.context);
                Logger.i("cleanup call");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get FIDO AuthenticatorInfo
     */
    @Override
    public void discover(FSParameter parameter, FSGetInfoCompletion completion) {
        Logger.i("discover");

        if (parameter == null) {
            parameter = new FSParameter();
        }

        // On rejection the completion gets a null detail list along with FS_ERR_INVALID_STATE.
        synchronized (this) {
            if (getSdkState() != STATE_IDLE) { // check SDK is busy?
                try {
                    completion.onCompletion(null, FSError.FS_ERR_INVALID_STATE,
                            this.context.getString(R.string.FS_EMSG_00002));
                } catch (Exception ex) {
                }
                return;
            }

            GetInfoOperation opGetinfo = new GetInfoOperation();
            setSdkState(STATE_BUSY);
            opGetinfo.start(this.context, this, parameter, completion);
        }
    }

    Operation getOperationFromMessage(String message) {
        try {
            Gson jsonMapper = new Gson();

            // Operation detection
            RequestHeader reqHdr = null;
            try {
                // Gson returns null for a null message. It throws JsonSyntaxException for
                // malformed text or JSON whose shape does not fit RequestHeader, such as a
                // top-level array. Both cases end as OperationUnknown.
                reqHdr = jsonMapper.fromJson(message, RequestHeader.class);
            } catch (JsonSyntaxException e) {
            }

            // Valid JSON without a header object, for example {}, parses to a RequestHeader whose
            // header is null.
            if (reqHdr == null || reqHdr.header == null) {
                return Operation.OperationUnknown;
            } else {
                // Matching is exact and case-sensitive, for example "Reg" but not
                // "reg". A null operation string throws, and the outer catch turns that
                // into OperationUnknown.
                switch (reqHdr.header.getOp()) {
                    case "Auth":
                        return Operation.OperationAuth;

                    case "Dereg":
                        return Operation.OperationDereg;

                    case "Reg":
                        return Operation.OperationReg;

                    default:
                        return Operation.OperationUnknown;
                }
            }
        } catch (Exception ex) {
            return Operation.OperationUnknown;
        }
    }

    /**
     * Uses the same monitor as the entry points; Java monitors are reentrant, so calling this from
     * inside their synchronized blocks does not deadlock.
     */
    public int getSdkState() {
        synchronized (this) {
            return this.state;
        }
    }

    /**
     * Public so operation objects holding this instance can change the state; no check limits the
     * value to STATE_IDLE or STATE_BUSY.
     */
    public void setSdkState(int state) {
        synchronized (this) {
            this.state = state;
        }
    }

    /**
     * When the SDK is busy the completion gets FS_ERR_INVALID_STATE, as for the other entry points.
     */
    @Override
    public void openSettings(FSParameter parameter, int authenticatorIndex, FSOpenSettingsCompletion completion){
        Logger.i("openSettings");
        if (parameter == null){
            parameter = new FSParameter();
        }
        synchronized (this) {
            if (getSdkState() != STATE_IDLE){
                try {
                    completion.onCompletion(FSError.FS_ERR_INVALID_STATE,
                            this.context.getString(R.string.FS_EMSG_00002));
                } catch (Exception ex) {
                }
                return;
            }
            OpenSettingsOp openSettingsOp = new OpenSettingsOp();
            setSdkState(STATE_BUSY);
            // The int overload passes an index to openSettingsByIndex; the String overload below
            // passes an AAID to openSettings.
            openSettingsOp.openSettingsByIndex(this.context, this, parameter, authenticatorIndex, completion);
        }
    }
    @Override
    public void openSettings(FSParameter parameter, String authenticatorAaid, FSOpenSettingsCompletion completion){
        Logger.i("openSettings");
        if (parameter == null){
            parameter = new FSParameter();
        }
        synchronized (this) {
            if (getSdkState() != STATE_IDLE){
                try {
                    completion.onCompletion(FSError.FS_ERR_INVALID_STATE,
                            this.context.getString(R.string.FS_EMSG_00002));
                } catch (Exception ex) {
                }
                return;
            }
            OpenSettingsOp openSettingsOp = new OpenSettingsOp();
            setSdkState(STATE_BUSY);
            openSettingsOp.openSettings(this.context, this, parameter, authenticatorAaid, completion);
        }
    }
}
