/*
 * Handles an OpenSettings request. It parses the request, checks the authenticator index and
 * rejects unsupported extensions, then replies through the callback with only a mapped status
 * code. Unlike the other executors, its doCallback writes no log and swallows any exception the
 * callback throws.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsCommand;
import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsResponse;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public abstract class OpenSettingsCmdExecutor extends BaseCommandExecutor {

	protected OpenSettingsResponse buildOpenSettingsResponse(int errorCode, OpenSettingsRequestHolder holder) {
		OpenSettingsResponse openSettingsResponse = new OpenSettingsResponse();
		// The reply holds only the status mapped from errorCode.
		openSettingsResponse.statusCode = mapStatusCode(errorCode);
		openSettingsResponse.buildResponse();
		return openSettingsResponse;
	}

	protected void doCallback(ResponseCallback callback, byte[] response, int errorCode, String errorMessage) {
		// コールバック中の例外は無視する
		try{
			callback.onResult(response, errorCode, errorMessage);
		}catch(Exception e){}
	}

	@Override
	public void execute(Context ctx, byte[] request, ResponseCallback cb) throws FSException {

		OpenSettingsCommand openSettingsCommand = new OpenSettingsCommand();
		OpenSettingsRequestHolder holder = new OpenSettingsRequestHolder();

		// The null check comes before the start log, so a null request is answered with code 1 and
		// nothing is logged.
		if (request == null) {
			doCallback(cb, buildOpenSettingsResponse(1, holder).response, 1, ctx.getString(R.string.FS_EMSG_03006));
			return;
		}
		Logger.i("OpenSettingsCmdExecuter start");
		openSettingsCommand.response = request;

		try {
			openSettingsCommand.parseRequest(ctx);
			openSettingsCommand.checkAuthenticatorIndex(ctx);
			holder.request = openSettingsCommand;

			// On success the callback receives a reply with code 0; failures are answered in the catch below.
			AuthenticatorInfo ai = getMetadata(ctx);
			if (!TlvExtensionUtils.matchesExtensions(holder.request.tags, ai.supportedExtensionIDs)) {
				// An extension mismatch uses code 1, so the reply status is 1.
				throw new FSException(IllegalArgumentException.class.getSimpleName(), ctx.getString(R.string.FS_EMSG_03020), 1);
			}
			// doCallback catches every exception from the callback, so a failing success callback
			// cannot fall into the catch below and trigger a second reply.
			doCallback(cb, buildOpenSettingsResponse(0, holder).response, 0, null);
		} catch (FSException e) {
			doCallback(cb, buildOpenSettingsResponse(e.errorCode, holder).response, e.errorCode, e.getMessage());
		}
	}
}
