/*
 * Owns one SessionData created at construction. getSettings and its three alias getters all return
 * that same instance, so a change made through any of them is visible through all.
 */
package jp.co.norrevia.jibunmain.model;

public class ModelHolder
{
    private SessionData settings;

    public ModelHolder()
    {
        DebugLog.logEnter();
        settings = new SessionData();
    }

    public SessionData getSettings()
    {
        DebugLog.logEnter();
        return settings;
    }

    public SessionData getBranchRow()
    {
        return getSettings();
    }

    public SessionData getSessionData()
    {
        return getSettings();
    }

    public SessionData getBranch()
    {
        return getSettings();
    }
}
