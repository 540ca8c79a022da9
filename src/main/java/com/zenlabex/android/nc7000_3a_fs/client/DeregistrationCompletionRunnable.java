/*
 * Runnable that DeregistrationOp.notifyCompletion posts to the main looper. It hands the response
 * body, error code and message to the caller's FSCallback.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

final class DeregistrationCompletionRunnable implements Runnable {
	private DeregistrationState state;
	private String responseBody;
	private int errorCode;
	private String errorMsg;

	DeregistrationCompletionRunnable(DeregistrationOp operation,
			DeregistrationState state, String responseBody, int errorCode,
			String errorMsg) {
		super();
		this.state = state;
		this.responseBody = responseBody;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public final void run() {
		// Exceptions from the caller's callback are swallowed, so they do not reach the main
		// thread's looper.
		try {
			this.state.callback.onCompletion(this.responseBody, this.errorCode,
					this.errorMsg);
		} catch (Exception e) {
		}
	}
}
