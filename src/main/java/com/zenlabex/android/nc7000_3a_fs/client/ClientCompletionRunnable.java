/*
 * When run, hands an authentication operation's final response body, error code and message to the
 * caller's FSCallback.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

final class ClientCompletionRunnable implements Runnable {
	private AuthenticationState state;
	private String responseBody;
	private int errorCode;
	private String errorMsg;

	ClientCompletionRunnable(UafAuthenticationOp operation,
			AuthenticationState state, String responseBody, int errorCode,
			String errorMsg) {
		super();
		this.state = state;
		this.responseBody = responseBody;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public final void run() {
		// Any exception thrown by the caller's callback is swallowed, so it cannot escape the
		// thread that runs this task.
		try {
			this.state.callback.onCompletion(this.responseBody, this.errorCode,
					this.errorMsg);
		} catch (Exception e) {
		}
	}
}
