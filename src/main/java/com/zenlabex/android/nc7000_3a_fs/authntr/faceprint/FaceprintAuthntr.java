/*
 * Dispatches faceprint authenticator commands to their executers and turns failures into error
 * responses. Each of getInfo, deregister, register, sign and openSettings hands the request bytes
 * and the callback to the matching FC command executer. If that throws, it builds an empty
 * response of the matching type and delivers it through the same callback. For FSException the
 * status is mapped from its error code, and any other exception is reported as code 99. The
 * constructor records the authenticator index in the metadata object from FCMetadata.getInstance.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.AuthenticatorMetadata;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.CommandHandler;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.ResponseCallback;
import com.zenlabex.android.nc7000_3a_fs.authntr.StatusCodeMap;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.DeregisterResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.GetInfoResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.RegisterResponse;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.SignResponse;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public class FaceprintAuthntr extends CommandHandler {

	public FaceprintAuthntr(Context context, int authenticatorIndex) {
		super(authenticatorIndex);

		// Stores the index in the object returned by FCMetadata.getInstance, which getMetadata
		// also returns.
		FCMetadata.getInstance(context).authenticatorIndex = authenticatorIndex;
	}

	private AuthenticatorMetadata getMetadata(Context context) {
		return FCMetadata.getInstance(context);
	}

	@Override
	public void cleanup(Context context) {
		super.cleanup(context);
	}

	@Override
	public String getStorageContentName() {
		// Name under which this authenticator's stored content is kept.
		return "3a_fs_fccontent";
	}

	@Override
	public void getInfo(Context context, final byte[] information, final ResponseCallback callback) {
		try {
			// On success the executer is the one that answers the callback; this method calls it
			// only when the executer throws.
			new FCGetInfoCmdExecuter().execute(context, information, callback);
		} catch (FSException e) {
			// The mapped status goes into the response, while the raw error code and message are
			// passed to the callback alongside it.
			GetInfoResponse response = new GetInfoResponse();
			response.statusCode = StatusCodeMap.mapCode(e.errorCode);
			// The response carries a status and no authenticator information.
			response.authenticatorInfo = null;
			response.buildResponse();
			try {
				// Exceptions thrown by the callback itself are swallowed so they do not escape the
				// command.
				callback.onResult(response.response, e.errorCode, e.getMessage());
			} catch (Exception ex) {
				// NOP
			}
		} catch (Exception e) {
			// Any non-FSException failure is reported as error code 99 and mapped the same way.
			GetInfoResponse response = new GetInfoResponse();
			response.statusCode = StatusCodeMap.mapCode(99);
			response.authenticatorInfo = null;
			response.buildResponse();
			try {
				callback.onResult(response.response, 99, e.getMessage());
			} catch (Exception ex) {
				// NOP
			}
		}
	}

	@Override
	public void deregister(Context context, final byte[] information, final ResponseCallback callback) {
		try {
			// Same pattern as getInfo, but the response is produced by encode() and read from
			// encoded.
			new FCDeregisterCmdExecuter().execute(context, information, callback);
		} catch (FSException e) {
			DeregisterResponse response = new DeregisterResponse();
			response.statusCode = StatusCodeMap.mapCode(e.errorCode);
			response.encode();
			try {
				callback.onResult(response.encoded, e.errorCode , e.getMessage());
			} catch (Exception ex) {
			}
		} catch (Exception e) {
			DeregisterResponse response = new DeregisterResponse();
			response.statusCode = StatusCodeMap.mapCode(99);
			response.encode();
			try {
				callback.onResult(response.encoded, 99, e.getMessage());
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void register(Context context, final byte[] information, final ResponseCallback callback) {
		try {
			new FCRegisterCmdExecuter().execute(context, information, callback);
		} catch (FSException e) {
			RegisterResponse response = new RegisterResponse();
			// RegisterResponse keeps its status in a field named status rather than statusCode.
			response.status = StatusCodeMap.mapCode(e.errorCode);
			response.encode();
			try {
				callback.onResult(response.encoded, e.errorCode, e.getMessage());
			} catch (Exception ex) {
			}
		} catch (Exception e) {
			RegisterResponse response = new RegisterResponse();
			response.status = StatusCodeMap.mapCode(99);
			response.encode();
			try {
				// The generic failure still reports code 99 with the exception's message.
				callback.onResult(response.encoded, 99, e.getMessage());
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void sign(Context context, final byte[] information, final ResponseCallback callback) {
		try {
			new FCSignCmdExecuter().execute(context, information, callback);
		} catch (FSException e) {
			SignResponse response = new SignResponse();
			response.statusCode = StatusCodeMap.mapCode(e.errorCode);
			// toBytes is called before encoded is read and handed to the callback.
			response.toBytes();
			try {
				callback.onResult(response.encoded, e.errorCode, e.getMessage());
			} catch (Exception ex) {
			}
		} catch (Exception e) {
			SignResponse response = new SignResponse();
			response.statusCode = StatusCodeMap.mapCode(99);
			response.toBytes();
			try {
				callback.onResult(response.encoded, 99, e.getMessage());
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void openSettings(Context context, final byte[] information, final ResponseCallback callback) {
		try {
			// Same pattern again, using buildResponse() and the response field as getInfo does.
			new FCOpenSettingsCmdExecuter().execute(context, information, callback);
		} catch (FSException e) {
			OpenSettingsResponse response = new OpenSettingsResponse();
			response.statusCode = StatusCodeMap.mapCode(e.errorCode);
			response.buildResponse();
			try {
				callback.onResult(response.response, e.errorCode, e.getMessage());
			} catch (Exception ex) {
			}
		} catch (Exception e) {
			OpenSettingsResponse response = new OpenSettingsResponse();
			response.statusCode = StatusCodeMap.mapCode(99);
			response.buildResponse();
			try {
				callback.onResult(response.response, 99, e.getMessage());
			} catch (Exception ex) {
			}
		}
	}
}
