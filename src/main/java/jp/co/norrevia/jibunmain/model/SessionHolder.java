/*
 * Owns one SessionData created at construction. All three getters return that same instance, so a
 * change made through any of them is seen through the others.
 */
package jp.co.norrevia.jibunmain.model;

public class SessionHolder {
		private SessionData session;

		public SessionHolder() {
			DebugLog.logEnter();

			session = new SessionData();
		}

		public SessionData getSession() {
			DebugLog.logEnter();
		
			return this.session;
		}

		public SessionData getBankRow() {
			return getSession();
		}

		public SessionData getSessionData() {
			return getSession();
		}
}
