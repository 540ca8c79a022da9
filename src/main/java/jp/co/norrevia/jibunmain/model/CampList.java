/*
 * Holds a label string and a list of CampItem entries, with updateEntry writing a new value into
 * every entry whose key matches. The list is set whole through setEntries and handed back as the
 * same reference, so callers share it. getStatus, getCampList and updateFlag only forward to the
 * label, the list and updateEntry.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class CampList
{
    private ArrayList<CampItem> entries;
    private String label;

    public CampList()
    {
        DebugLog.logEnter();
        this.entries = null;
        this.label = "";
    }

    public ArrayList<CampItem> getEntries()
    {
        return this.entries;
    }

    public void setLabel( String str )
    {
        this.label = str;
    }

    /**
     * Scans the whole list and sets the value on each match, so duplicate keys all change and an
     * absent key changes nothing. The list starts null, so setEntries must be called first.
     */
    public void updateEntry( String key, String str )
    {
        for (int i = 0; i < this.entries.size(); ++i)
        {
            CampItem campItem = this.entries.get(i);
            if (campItem.getKey().equals(key))
            {
                campItem.setValue(str);
            }
        }
    }

    public void setEntries( ArrayList<CampItem> arrayList )
    {
        this.entries = arrayList;
    }

    public String getLabel()
    {
        return this.label;
    }

    // The campaigns of IF 1811: status code (label) and entries.
    public String getStatus()
    {
        return getLabel();
    }

    public ArrayList<CampItem> getCampList()
    {
        return getEntries();
    }

    public void updateFlag( String key, String flag )
    {
        updateEntry(key, flag);
    }
}
