/*
 * Groups a title, a Remarks profile, a list of ExtendedRecord items and a list of ItemNote notes,
 * and offers lookup and remark updates over the two lists. Items are matched on getExtra and notes
 * on getProductName, and each matching entry receives the new value through setRemark. The alias
 * methods at the end only forward to these fields and methods. Both lists start null, so the
 * update methods need their setters called first; hasItem alone handles a null item list.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

public class Section
{
    private Remarks profile;
    private ArrayList<ExtendedRecord> items;
    private ArrayList<ItemNote> notes;
    private String title;

    public Section()
    {
        DebugLog.logEnter();
        this.profile = null;
        this.items = null;
        this.notes = null;
        this.title = "";
    }

    public String getTitle()
    {
        return title;
    }

    public void setItemValue( String extra, String remark )
    {
        // Every item whose extra equals the key is updated, not just the first, and an unknown key
        // changes nothing.
        for (int i = 0; i < items.size(); ++i)
        {
            ExtendedRecord extendedRecord = items.get(i);
            if (extendedRecord.getExtra().equals(extra))
            {
                extendedRecord.setRemark(remark);
            }
        }
    }

    public void setItems(ArrayList<ExtendedRecord> items)
    {
        this.items = items;
    }

    public void setProfile(Remarks profile)
    {
        this.profile = profile;
    }

    public boolean hasItem( String productId )
    {
        // Returns false when the list is unset or holds no match, and stops scanning at the first
        // match.
        boolean result = false;

        if (items != null)
        {
            for (int i = 0; i < items.size(); ++i)
            {
                if (items.get(i).getExtra().equals(productId))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }



    public Remarks getProfile()
    {
        return profile;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public void setNoteValue(String productName, String note3 )
    {
        for( int i = 0; i < notes.size(); ++i )
        {
            Record itemNote = notes.get(i);
            if (itemNote.getProductName().equals(productName))
            {
                // The value goes in through Record's setRemark; setNote3 is not called.
                itemNote.setRemark(note3);
            }
        }
    }

    public void setNotes( ArrayList<ItemNote> notes )
    {
        this.notes = notes;
    }

    public ArrayList<ExtendedRecord> getItems()
    {
        return items;
    }

    public ArrayList<ItemNote> getNotes()
    {
        return notes;
    }

    // The suggestions of IF 1811: status code (title), campaigns, how-to/column notes, banner.
    public String getStatus()
    {
        return getTitle();
    }

    public ArrayList<ExtendedRecord> getCampList()
    {
        return getItems();
    }

    public ArrayList<ItemNote> getHowtoColumnList()
    {
        return getNotes();
    }

    public Remarks getBanner()
    {
        return getProfile();
    }

    public boolean containsKey( String key )
    {
        return hasItem(key);
    }

    public void updateFlagByKey( String key, String flag )
    {
        setItemValue(key, flag);
    }

    public void updateFlagByCode( String code, String flag )
    {
        setNoteValue(code, flag);
    }
}
