/*
 * Holds an ASM request with its callback and checks the request's common fields before it is
 * handled. Failed checks throw FSException with error code 1 and a localized message. A static
 * table translates between API error codes and the status codes written to responses, and
 * filterOutExtensions removes extensions by id from a copy of a list.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.handler;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is class to Process Authnr API request error check
 */
public class RequestValidator {
	public enum InfoMode {
		GetInfoModeAll,
		GetInfoModeSingle
	}
	public ASMRequest request;
	public ASMCallBack callback;
	public RequestValidator(ASMRequest request, ASMCallBack callback) {
		this.request = request;
		this.callback = callback;
	}


	// First Dimension is apiErrorCode and Second Dimension is ResponseCode
	private static final int[][] errorCodeTable = {
			{ 0, 0 },
			{ 3011, 0 },
			{ 2002, 2 },
			{ 3002, 2 },
			{ 3003, 2 },
			{ 3010, 2 },
			{ 3007, 2 },
			{ 97, 3 },
			{ 99, 1 }
	};
	/**
	 * For example, 3002 maps to 2 and 3011 maps to 0; any code not in the table maps to 1.
	 */
	public static int mapApiCodeToStatus(int apiErrorCode) {

		for (int[] errorCodeMappingEntry : RequestValidator.errorCodeTable) {

			if (apiErrorCode == errorCodeMappingEntry[0]) {
				return errorCodeMappingEntry[1];
			}
		}

		return 1;
	}

	/**
	 * Returns the first row's API code for the status, so 0 gives 0, 2 gives 2002, 3 gives 97 and
	 * 1 gives 99; an unknown status also gives 99.
	 */
	static int mapStatusToApiCode(int statusCode) {
		for (int[] mapingTable : RequestValidator.errorCodeTable) {
			if (statusCode == mapingTable[1]) {
				return mapingTable[0];
			}
		}
		return 99;
	}

	/**
	 * Reports success with no response and no error message; the context is not used.
	 */
	public void complete(Context context) throws FSException {
		callback.onCompletion(null, 0, null);
	}

	/**
	 * Checks that every extension has its required fields
	 */
	void validateExtensions(Context context, ASMRequest input) throws FSException {

		if (input == null) {
			throw new FSException(
					"IllegalArgumentException",
					context.getString(R.string.FS_EMSG_02004),
					1
			);
		}

		// A request with no extensions list passes.
		List<Extension> extensions = input.exts;

		if (extensions == null)
			return;

		for (Extension extension : extensions) {

			// Extension of the required parameter determination
			ValueCheckSpec[] SpecArray = {
					new ValueCheckSpec(new CheckNull(extension.getId()), 1,
							context.getResources().getString(R.string.FS_EMSG_02040)),
					new ValueCheckSpec(new CheckNull(extension.getData()), 1,
							context.getResources().getString(R.string.FS_EMSG_02040)),
					new ValueCheckSpec(new CheckNull(extension.getFailIfUnknown()), 1,
							context.getResources().getString(R.string.FS_EMSG_02040)), };

			for (ValueCheckSpec checkSpec : SpecArray) {
				boolean isSuccess = checkSpec.checker.check();
				if (!isSuccess) {
					throw new FSException(
							"IllegalArgumentException", checkSpec.errorMsg, checkSpec.errorCode);
				}
			}
		}
	}

	/**
	 * ASM request type is checked Is it of a format that can be analyzed with requestType property
	 */
	void validateRequestType(Context context, ASMRequest input, String type)
			throws FSException
	{
		if (input == null) {
			throw new FSException(
					"IllegalArgumentException",
					context.getString(R.string.FS_EMSG_02004),
					1
			);
		}

		// Null and empty request types both fail with FS_EMSG_02007 before the comparison with the
		// expected type.
		if (input.requestType == null || input.requestType.length() == 0)
			throw new FSException(
					"IllegalArgumentException",
					context.getString(R.string.FS_EMSG_02007),
					1
			);

		if (!input.requestType.equals(type))
			throw new FSException(
					"IllegalArgumentException",
					context.getString(R.string.FS_EMSG_02008, input.requestType),
					1
			);

		Version asmVersion = input.asmVersion;
		// A missing asmVersion is accepted; when present it must be exactly 1.0, so a null major
		// or minor, or a version such as 1.1, is rejected.
		if (asmVersion != null) {
			if (asmVersion.getMajor() == null || input.asmVersion.getMinor() == null ||
					asmVersion.getMajor().intValue() != 1 ||
					asmVersion.getMinor().intValue() != 0) {
				throw new FSException(
						"IllegalArgumentException",
						context.getString(R.string.FS_EMSG_02010,
								input.asmVersion.getMajor(),
								input.asmVersion.getMinor()),
						1);
			}
		}
	}

	/**
	 * A null list gives a new empty list; otherwise a copy is filtered, so the caller's list is
	 * never changed and every extension whose id equals keyName is dropped.
	 */
	static List<Extension> filterOutExtensions(List<Extension> original,
											   String keyName) {
		if (original == null)
			return new ArrayList<>();

		List<Extension> extensions = new ArrayList<>(original);

		for (final Iterator<Extension> iter = extensions.iterator(); iter
				.hasNext();) {

			Extension extension = iter.next();

			if (extension.getId().equals(keyName)) {
				iter.remove();
			}
		}

		return extensions;
	}

}
