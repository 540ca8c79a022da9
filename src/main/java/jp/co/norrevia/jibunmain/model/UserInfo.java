package jp.co.norrevia.jibunmain.model;

/**
 * The signed-in customer of IF 12 as the account screens and the push registration read it, over
 * the session's UserSession.
 */
public class UserInfo {
    /**
     * Holds no copies. Every getter reads the session at call time, so changes to the session show
     * through.
     */
    private final UserSession session;

    public UserInfo(UserSession session) {
        this.session = session;
    }

    // The CIC: the branch number followed by the account number.
    public String getCic() {
        return session.getBranchUserNo();
    }

    public ModelHolder getBranchInfo() {
        return session.getBranch();
    }

    // The branch row of the account (its name and number).
    public SessionData getAccount() {
        return session.getBranch().getBranchRow();
    }
}
