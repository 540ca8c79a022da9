/*
 * Runs a UAF deregistration request from start to finish. deregister parses and validates the JSON
 * message, shows a progress dialog and starts facet verification. The callbacks then chain
 * runAsmOperation (authenticator info), fetchAuthenticators (registrations) and
 * beginDeregisterLoop, which sends one Deregister request per listed authenticator through
 * deregisterNext; each reply calls deregisterNext again. All steps share one DeregistrationState,
 * and the finished loop and the caught failures shown here end in notifyCompletion, which resets
 * the client's SDK state and posts the result to the main thread.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.DeregisterAuthenticator;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.DeregisterIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.DeregistrationRequest;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Operation;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckEmpty;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class DeregistrationOp extends ClientHelper {
	/**
	 * Queries the adapters for authenticator info; its reply goes to
	 * DeregistrationGetInfoCallback.
	 */
	private GetInfoSubOp asmOp = new GetInfoSubOp();
	/**
	 * Queries the registrations of the reported authenticators; its reply goes to
	 * RegistrationCheckCallback.
	 */
	private GetRegistrationsSubOp authOp = new GetRegistrationsSubOp();

	/**
	 * Validates a parsed request before any adapter is called. The header must pass
	 * checkOperationPayload for OperationDereg, and the authenticator list must be non-empty. Each
	 * non-null entry needs a Base64URL KeyID without padding that decodes to 32 to 2048 bytes, and
	 * an AAID of four hex digits, '#', four hex digits, such as "ABCD#0001". The failures shown
	 * throw FSException with code 1.
	 */
	private void validateRequest(Context context, DeregistrationRequest r) throws FSException {
		checkOperationPayload(context, r.header, Operation.OperationDereg);

		// authenticators
		if (r.authenticators == null || r.authenticators.size() == 0) {
			throw new FSException(
					"IllegalArgumentException",
					context.getResources().getString(
							R.string.FS_EMSG_01514),
					1);
		} else {
			// Null entries are skipped here and in the duplicate check, so they are not rejected.
			for (DeregisterAuthenticator a : r.authenticators) {
				if (a == null) {
					continue;
				}

				// If KeyID is not Base64URL, error.
				if (!Base64.isEncodedURLSafeNoPadding(a.getKeyID())) {
					throw new FSException("IllegalArgumentException", context
							.getResources().getString(
									R.string.FS_EMSG_01522, a.getKeyID()),
							1);
				}

				try {
					byte[] keyIdData = Base64.decodeBase64URLSafeNoPaddingString(a.getKeyID());
					// 1.AAID is specified
					// 2.KeyId is specified
					// 3.KeyID length min 32 byte - max 2048 byte
					ValueCheckSpec[] table = new ValueCheckSpec[] {
							new ValueCheckSpec(new CheckEmpty(a.getAaid()),
									1,
									context.getResources().getString(
											R.string.FS_EMSG_01515)),
							new ValueCheckSpec(new CheckEmpty(keyIdData),
									1,
									context.getResources().getString(
											R.string.FS_EMSG_01516)),
							new ValueCheckSpec(new CheckLength(keyIdData, 32,
									2048), 1,
									context.getResources().getString(
											R.string.FS_EMSG_01521,
											a.getKeyID())) };
					for (ValueCheckSpec i : table) {
						if (!i.checker.check()) {
							throw new FSException("IllegalArgumentException",
									i.errorMsg, i.errorCode);
						}
					}

					String aaid = a.getAaid();
					// The pattern is anchored at both ends, so "ABCD#0001" passes while
					// "ABCD#00012" and "ABCD-0001" fail.
					if (aaid == null
							|| !Pattern.compile("^[0-9A-Fa-f]{4}#[0-9A-Fa-f]{4}$")
									.matcher(aaid).matches()) {
						throw new FSException("IllegalArgumentException",
								context.getResources().getString(
										R.string.FS_EMSG_01520, a.getAaid()),
								1);
					}
				} catch (FSException e) {
					// FSException is rethrown unchanged, so its specific validation message
					// reaches the caller instead of being taken by the general handler below.
					throw e;
				} catch (Exception e) {
					ValueCheckSpec i = new ValueCheckSpec(new CheckEmpty(
							a.getKeyID()), 1,
							context.getResources().getString(
									R.string.FS_EMSG_01522));
				}
			}
		}

		// Check that each AAID/KeyID pair appears only once.
		checkDuplicateAuthenticators(context, r.authenticators);
	}

	/**
	 * Before parsing, a null message or one longer than 8000 characters is rejected with code 1.
	 * After parsing, a JSON syntax error or a null result, such as Gson returns for an empty
	 * message, is reported with code 1000.
	 */
	private DeregistrationRequest parseRequest(Context context, String message) throws FSException {
		if (message == null) {
			throw new FSException("IllegalArgumentException",
					context.getString(R.string.FS_EMSG_01201),
					1);
		} else if (message.length() > 8000) {
			throw new FSException("IllegalArgumentException",
					context.getString(R.string.FS_EMSG_01202),
					1);
		}

		Gson mapper = new Gson();
		DeregistrationRequest r = null;
		try {
			r = (DeregistrationRequest) mapper.fromJson(message,
			DeregistrationRequest.class);
			BuildConfigUtils.isDebug();
		} catch (JsonSyntaxException e) {
			throw new FSException(
					"IllegalArgumentException",
					context.getResources().getString(
							R.string.FS_EMSG_01203),
					1000);
		}
		if (r == null) {
			throw new FSException(
					"IllegalArgumentException",
					context.getResources().getString(
							R.string.FS_EMSG_01204),
					1000);
		}
		return r;
	}

	/**
	 * Builds an "aaid:keyID" key for each non-null entry and throws with code 1 when a key appears
	 * a second time. Two entries with AAID "ABCD#0001" and the same KeyID therefore fail here.
	 */
	private static void checkDuplicateAuthenticators(Context context, List<DeregisterAuthenticator> r) throws FSException {
		List<String> set = new ArrayList<String>();
		for (DeregisterAuthenticator a : r) {
			if (a == null) {
				continue;
			}
			String key = a.getAaid() + ":" + a.getKeyID();
			if (set.contains(key)) {
				throw new FSException(
						"IllegalArgumentException",
						context.getResources().getString(
								R.string.FS_EMSG_01525,
								a.getAaid(), a.getKeyID()),
						1);
			}
			set.add(key);
		}
	}

	/**
	 * Starts the info query. An exception thrown while starting it ends the operation with code 99
	 * instead of propagating.
	 */
	protected final void runAsmOperation(Context context, DeregistrationState state) {
		try {
			this.asmOp.getInfo(context, state.parameter, new DeregistrationGetInfoCallback(
					this, state, context));
		} catch (Exception e) {
			notifyCompletion(state, null, 99,
					e.getMessage());
		}
	}

	/**
	 * Entry point that builds the shared state, parses and validates the request and records the
	 * app ID. It then shows a progress dialog and passes facet verification to
	 * DeregistrationRequestCallback, which dismisses the dialog. An FSException is reported with
	 * its own code; any other exception dismisses the dialog if it is showing and is reported with
	 * code 99.
	 */
	public final void deregister(Context context, FSClientImpl client,
			String request, FSParameter parameter, FSCallback callback) {
		Logger.i("UafRegistrationOp start message=" + request);
		Logger.d("============================================================");
		Logger.d("## UAF deregistration request message ##");
		Logger.d(request);
		Logger.d("============================================================");

		ProgressDialog progress = null;
		DeregistrationState state = new DeregistrationState();
		state.client = client;
		state.parameter = parameter;
		state.callback = callback;
		try {
			DeregistrationRequest r = parseRequest(context, request);

			// The facet ID is read from parameter.callingActivity, so a null parameter fails here
			// and is reported with code 99.
			String url = AuthenticatorMatcher.getFacetId(context,
					state.parameter.callingActivity);
				validateRequest(context, r);
				state.appId = r.header.getAppID();
				// The dialog is shown only after validation succeeds, so a validation failure
				// never leaves a dialog open.
				progress = showProgressDialog(
						context,
						context.getResources()
								.getString(
										R.string.FS_progress_dialog_connecting_message));
				FacetVerifier.verifyFacet(context, url, state.appId,
						new DeregistrationRequestCallback(this, progress,
								state, url, r, context));
				return;
		} catch (FSException e) {
			notifyCompletion(state, null, e.errorCode, e.getMessage());
			return;
		} catch (Exception e) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			notifyCompletion(state, null,
					99,
					e.getMessage());
			return;
		}
	}

	/**
	 * Resets the client's SDK state first, then posts DeregistrationCompletionRunnable to the main
	 * looper. The caller's callback therefore runs on the main thread whichever thread finished
	 * the operation. The response body passed on is always null.
	 */
	public final void notifyCompletion(DeregistrationState state,
			String message, int errorCode, String errorMsg) {
		if (state.client != null) {
			state.client.setSdkState(0);
		}
		if (errorCode == 0) {
			Logger.i("UafDeregistrationOp end message=" + null);
			Logger.d("============================================================");
			Logger.d("## UAF deregistration response message ##");
			Logger.d("============================================================");
		} else {
			Logger.e("UafDeregistrationOp end errorCode=" + errorCode
					+ "errorMsg=" + errorMsg);
		}

		new Handler(Looper.getMainLooper()).post(
				new DeregistrationCompletionRunnable(
						this,
						state,
						null,
						errorCode,
						errorMsg));
	}

	/**
	 * Needs state.info from the info step; if info or its responseData is missing, the operation
	 * ends with code 1003. Otherwise it requests the registrations of every reported
	 * authenticator.
	 */
	protected final void fetchAuthenticators(Context context, DeregistrationState state) {
		try {
			List<Pair<String, List<GetRegistrationsOut>>> registrations = new ArrayList<Pair<String, List<GetRegistrationsOut>>>();
			if (state.info == null || state.info.responseData == null) {
				notifyCompletion(state, null,
						1003,
						context.getResources().getString(
								R.string.FS_EMSG_01208));
				return;
			}
			List<AuthenticatorInfo> authenticators = state.info.responseData.authenticators;
			this.authOp.getRegistrations(context, state.parameter, authenticators, new RegistrationCheckCallback(this, state, context));
		} catch (Exception e) {
			notifyCompletion(state, null,
					99,
					e.getMessage());
		}
	}

	/**
	 * Resets the loop: index goes to 0, total to the request's authenticator count, and responses
	 * to a fresh list, and then the first step runs. state.request and state.info must already be
	 * set.
	 */
	protected final void beginDeregisterLoop(Context context, DeregistrationState state) {
		state.index = 0;
		state.total = state.request.authenticators.size();
		state.responses = new ArrayList<ASMResponse>();
		deregisterNext(context, state);
	}

	/**
	 * Handles one authenticator per call and then returns. DeregisterResponseCallback advances
	 * index and calls this method again, so the loop runs across callbacks. It reports success
	 * once index reaches total: with total 2, the calls at index 0 and 1 each send a request and
	 * the call at index 2 completes.
	 */
	protected final void deregisterNext(final Context context, final DeregistrationState state) {
		try {
			if (state.total == 0 || state.total <= state.index) {
				notifyCompletion(state, null, 0, null);
				return;
			}
			DeregisterAuthenticator i = state.request.authenticators.get(state.index);
			// When no available authenticator reports the entry's AAID, the entry is skipped with
			// an empty ASMResponse and the loop recurses at once. This keeps one response per
			// request entry.
			AuthenticatorInfo matchInfo = state.info.findByAAID(i.getAaid());
			if (matchInfo == null) {
				state.responses.add(new ASMResponse());
				state.index++;
				deregisterNext(context, state);
				return;
			}
			// The adapter's own index for this authenticator, taken from the matched info.
			int authenticatorIndex = matchInfo.authenticatorIndex;

			// Builds a Deregister request at ASM version 1.0 that carries the app ID and this
			// entry's KeyID.
			DeregisterIn deregInput = new DeregisterIn();
			deregInput.requestType = ASMRequestType.Deregister.name();
			deregInput.asmVersion = new Version();
			deregInput.asmVersion.setMajor(Integer.valueOf(1));
			deregInput.asmVersion.setMinor(Integer.valueOf(0));
			deregInput.authenticatorIndex = authenticatorIndex;

				deregInput.exts = null;
				deregInput.args.appID = state.appId;
				if (i == null) {
					deregInput.args.keyID = null;
				} else {
					deregInput.args.keyID = i.getKeyID();
				}

				Gson mapper = new Gson();
				String asmRequestJson;
				asmRequestJson = mapper.toJson(deregInput);
				final String inText = asmRequestJson;
				// The request goes to the adapter package that reported the matched authenticator.
				String asmPackageName = matchInfo._packageName;
				dispatchToAdapter(
						context,
						inText,
						state.parameter,
						asmPackageName,
						new DeregisterResponseCallback(this, state, context));
				return;
		} catch (Exception e) {
			notifyCompletion(state, null,
					99,
					e.getMessage());
			return;
		}
	}
}
