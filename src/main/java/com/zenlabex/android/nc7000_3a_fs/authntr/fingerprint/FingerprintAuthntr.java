/*
 * Dispatches each command of the fingerprint authenticator (deregister, get-info, open-settings,
 * register, sign) to a new executor object, passing on the context, the raw input bytes and the
 * callback. When an executor throws, the method builds an empty response of the matching type that
 * holds only a mapped status. It encodes that response and hands it to the same callback, so the
 * caller gets an answer even on failure. An FSException passes its own error code to both
 * StatusCodeMap and the callback; any other exception is reported as code 99.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.StatusCodeMap;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.CommandHandler;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.DeregisterResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.GetInfoResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignResponse;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public class FingerprintAuthntr extends CommandHandler {

	/**
	 * Stores this handler's index on the FingerprintMetadata instance returned for the context, so
	 * code that reads authenticatorIndex from that instance sees this value.
	 */
	public FingerprintAuthntr(Context context, int authnrIndex) {
		super(authnrIndex);
		FingerprintMetadata fpmetadata = FingerprintMetadata.getInstance(context);
		fpmetadata.authenticatorIndex = authnrIndex;
	}

	@Override
	public void cleanup(Context context) {
		super.cleanup(context);
	}

	@Override
	public void deregister(Context context, byte[] input, ResponseCallback callback) {
		try {
			new FingerprintStorageAuthenticator().execute(context, input, callback);
		}
        catch (FSException e) {
    		// The executor failed with its own code: the code is mapped to a protocol status for
    		// the encoded body and is also passed unmapped to the callback, together with the
    		// exception message.
    		DeregisterResponse error = new DeregisterResponse();
    		error.statusCode = StatusCodeMap.mapCode(e.errorCode);
    		error.encode();
            // Exceptions thrown by the callback itself are discarded, so this handler never
            // propagates them.
            try {
    			callback.onResult(error.encoded, e.errorCode, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
        catch (Exception e) {
    		// Any other exception is reported with the fixed code 99, mapped for the body and
    		// unmapped for the callback.
    		DeregisterResponse error = new DeregisterResponse();
    		error.statusCode = StatusCodeMap.mapCode(99);
    		error.encode();
            try {
    			callback.onResult(error.encoded, 99, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
	}

	@Override
	public void getInfo(Context context, byte[] input, ResponseCallback callback) {
		try {
			new FingerprintBaseAuthenticator().execute(context, input, callback);
		}
        catch (FSException e) {
    		GetInfoResponse error = new GetInfoResponse();
    		error.statusCode = StatusCodeMap.mapCode(e.errorCode);
    		// A get-info error carries no authenticator info; its body is built with buildResponse
    		// and read from response rather than encoded.
    		error.authenticatorInfo = null;
    		error.buildResponse();
            try {
    			callback.onResult(error.response, e.errorCode, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
        catch (Exception e) {
    		GetInfoResponse error = new GetInfoResponse();
    		error.statusCode = StatusCodeMap.mapCode(99);
    		error.authenticatorInfo = null;
    		error.buildResponse();
            try {
    			callback.onResult(error.response, 99, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
	}

	@Override
	public String getStorageContentName() {
		// Returns the same constant on every call, so every instance of this handler reports one
		// shared name.
		return "3a_fs_fpcontent";
	}

	@Override
	public void openSettings(Context context, byte[] input, ResponseCallback callback) {
		try {
			new OpenSettingsExecutor().execute(context, input, callback);
		}
        catch (FSException e) {
    		OpenSettingsResponse error = new OpenSettingsResponse();
    		error.statusCode = StatusCodeMap.mapCode(e.errorCode);
    		error.buildResponse();
            try {
    			callback.onResult(error.response, e.errorCode, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
        catch (Exception e) {
    		OpenSettingsResponse error = new OpenSettingsResponse();
    		error.statusCode = StatusCodeMap.mapCode(99);
    		error.buildResponse();
            try {
    			callback.onResult(error.response, 99, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
	}

	@Override
	public void register(Context context, byte[] input, ResponseCallback callback) {
		try{
			new FingerprintRegisterProcessor().execute(context, input, callback);
		}
        catch (FSException e) {
    		RegisterResponse error = new RegisterResponse();
    		// RegisterResponse keeps its status in a field named status, unlike the statusCode
    		// field used by the other response types.
    		error.status = StatusCodeMap.mapCode(e.errorCode);
    		error.encode();
            try {
    			callback.onResult(error.encoded, e.errorCode, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
        catch (Exception e) {
    		RegisterResponse error = new RegisterResponse();
    		error.status = StatusCodeMap.mapCode(99);
    		error.encode();
            try {
    			callback.onResult(error.encoded, 99, e.getMessage());
            }
            catch (Exception e2) {
            }
        }

	}

	@Override
	public void sign(Context context, byte[] input, ResponseCallback callback) {
		try{
			new FingerprintSignExecutor().execute(context, input, callback);
		}
        catch (FSException e) {
    		SignResponse error = new SignResponse();
    		error.statusCode = StatusCodeMap.mapCode(e.errorCode);
    		// SignResponse is serialised with toBytes before its encoded field is read.
    		error.toBytes();
            try {
    			callback.onResult(error.encoded, e.errorCode, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
        catch (Exception e) {
    		SignResponse error = new SignResponse();
    		error.statusCode = StatusCodeMap.mapCode(99);
    		error.toBytes();
            try {
    			callback.onResult(error.encoded, 99, e.getMessage());
            }
            catch (Exception e2) {
            }
        }
	}

}
