/*
 * Holds one key and value pair. Both start as empty strings, so reads before any set return ""
 * rather than null, and every accessor calls DebugLog.logEnter before acting.
 */
package jp.co.norrevia.jibunmain.model;

/**
 * キーと値の情報を保持するモデルクラス
 */
public class HeaderNotice
{
    private String key;
    private String value;

    public HeaderNotice()
    {
        DebugLog.logEnter();
        this.key = "";
        this.value = "";
    }

    public String getKey()
    {
        DebugLog.logEnter();
        return key;
    }

    public void setKey( String key )
    {
        DebugLog.logEnter();
        this.key = key;
    }

    public String getValue()
    {
        DebugLog.logEnter();
        return value;
    }

    public void setValue( String value )
    {
        DebugLog.logEnter();
        this.value = value;
    }

}
