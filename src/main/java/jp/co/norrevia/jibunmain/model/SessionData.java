/*
 * Holds two strings, sessionId and userCode, both null at first. The alias methods reuse these two
 * fields: the bank and branch number setters, getPositions and getBranchNo all go through
 * userCode, while setBranchName and getName use sessionId.
 */
package jp.co.norrevia.jibunmain.model;

public class SessionData {

		/** セッションID */
		private String sessionId;

		/** ユーザID */
		private String userCode;

		public SessionData() {
			DebugLog.logEnter();

			sessionId = null;
			userCode = null;
		}

		public String getSessionId() {
			DebugLog.logEnter();

			return sessionId;
		}

		public void setSessionId(String value) {
			DebugLog.logEnter();

			sessionId = value;
		}
		public String getUserCode() {
			DebugLog.logEnter();

			return userCode;
		}
		public void setUserCode(String value) {
			DebugLog.logEnter();

			userCode = value;
		}

		// A bank or branch row: its name (sessionId) and number (userCode).
		public void setBankNo(String value) {
			// setBankNo and setBranchNo write the same field, so whichever runs last decides the
			// value.
			setUserCode(value);
		}

		public void setBranchNo(String value) {
			setUserCode(value);
		}

		public String getPositions() {
			return getUserCode();
		}

		public void setBranchName(String value) {
			setSessionId(value);
		}

		public String getName() {
			return getSessionId();
		}

		public String getBranchNo() {
			return getUserCode();
		}

}
