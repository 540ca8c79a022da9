/*
 * Adds a single note3 string to Record, starting empty rather than null, with plain accessors.
 */
package jp.co.norrevia.jibunmain.model;

public class ItemNote extends Record
{
    private String note3;

    public ItemNote()
    {
        DebugLog.logEnter();
        this.note3 = "";
    }

    public void setNote3( String note3 )
    {
        this.note3 = note3;
    }

    public String getNote3()
    {
        return note3;
    }
}
