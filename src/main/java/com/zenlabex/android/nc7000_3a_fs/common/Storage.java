/*
 * Persists a subclass's contents as a JSON string keyed by uid, and each public operation locks on
 * the instance. load reads and deserializes the stored string, then writes the contents back only
 * after a successful conversion.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

public abstract class Storage  {

	protected abstract String serializeContents();
	protected abstract ContentsConverter.CONVERT_STATUS deserializeContents(Context context, String json);

	protected abstract void writeStorage(Context context, String json, String uid) throws FSException;
	protected abstract String  readStorage(Context context, String uid);

	public void reset(final Context context, final String uid) throws FSException {
		synchronized (this) {
			writeStorage(context, "{}", uid);
		}
	}

	public void save(final Context context, final String uid) throws FSException {
		synchronized (this) {
			writeStorage(context, serializeContents(), uid);
		}
	}

	public void load(final Context context, final String uid) {
		synchronized (this) {
			ContentsConverter.CONVERT_STATUS ret = deserializeContents(context, readStorage(context, uid));

			try {
				if (ret == ContentsConverter.CONVERT_STATUS.SUCCESS) {
					save(context, uid);
				}
			} catch (FSException e1) {
				// If that write fails, the contents are reset from an empty JSON object and saved
				// again; if this retry also fails, only the first error is logged.
				deserializeContents(context, "{}");
				try {
					save(context, uid);
				} catch (FSException e3) {
					Logger.i("" + e1.errorCode);
					Logger.i(e1.getMessage());
				}
			}
		}
	}

}
