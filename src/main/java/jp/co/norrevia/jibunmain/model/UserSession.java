/*
 * Creates three session objects together in the constructor and hands them out through getters
 * whose names differ from the fields they return. It also builds a combined number from two of
 * them.
 */
package jp.co.norrevia.jibunmain.model;

public class UserSession {

    private SessionHolder user;
    private ModelHolder   profile;
    private CodeRecord    branch;

    public UserSession(){
        DebugLog.logEnter();
        this.user = new SessionHolder();
        this.profile = new ModelHolder();
        this.branch = new CodeRecord();
    }

    /**
     * Returns the CodeRecord in branch, the same object that getAccount and getCurrent return.
     */
    public CodeRecord getUser() {
        DebugLog.logEnter();
        return branch;
    }

    /**
     * Returns the SessionHolder in user; getBank returns the same object.
     */
    public SessionHolder getProfile(){
        DebugLog.logEnter();
        return user;
    }

    public ModelHolder getBranch(){
        DebugLog.logEnter();
        return profile;
    }

    /**
     * Joins the positions from profile's settings with branch's second value, so "012" and "3456"
     * give "0123456". If either part is null, it logs this and returns "".
     */
    public String getBranchUserNo(){
        DebugLog.logEnter();
        String branchNo = this.profile != null ? this.profile.getSettings().getPositions() : null;
        if (branchNo == null){
            DebugLog.logInfo("branchNo is null.");
            return "";
        }else {
            String userNo = this.branch != null ? this.branch.getSecond() : null;
            if (userNo == null){
                DebugLog.logInfo("userNo is null.");
                return "";
            } else {
                return branchNo + userNo;
            }
        }
    }

    public CodeRecord getAccount() {
        return getUser();
    }

    public CodeRecord getCurrent() {
        return getUser();
    }

    public SessionHolder getBank() {
        return getProfile();
    }
}
