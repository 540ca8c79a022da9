/*
 * Holds one news entry's tag, category, name, memo and a Calendar time, and renders that time as a
 * date, a month/day, a clock time and Japanese weekday text. Every setter raises the changed flag,
 * and nothing in the class clears it, so isChanged reports whether any field was ever set. The
 * formatting methods all read the calendar, which exists only after setDate, so setDate must run
 * before any of them.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MarketNewsItem
{
    private Calendar calendar = null;
    private String tag = null;
    private String category = null;
    private String name = null;
    private String memo = null;
    private boolean changed = false;

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
        this.changed = true;
    }

    public void setDate( Date date )
    {
        // The Calendar is made on the first setDate, using the default time zone and locale, and
        // is reused after that.
        if (this.calendar == null)
        {
            this.calendar = Calendar.getInstance();
        }
        this.calendar.setTime( date );
        this.changed = true;
    }

    public String getMemo()
    {
        return this.memo;
    }

    public void setMemo( String memo )
    {
        this.memo = memo;
        this.changed = true;
    }

    public String formatFull()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d", Locale.JAPANESE);
        // Pattern yyyy/M/d leaves month and day unpadded, and the weekday character follows in
        // parentheses.
        return simpleDateFormat.format(this.calendar.getTime()) + "(" + weekdayName() + ")";
    }

    public void setCategory( String category )
    {
        this.category = category;
        this.changed = true;
    }

    public String weekdayName()
    {
        String[] strings = {"日", "月", "火", "水", "木", "金", "土"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // table; a Tuesday gives 3 - 1 = 2, which is 火.
        int dayOfWeek = this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return strings[ dayOfWeek ];
    }

    public void setTag( String tag )
    {
        this.tag = tag;
        this.changed = true;
    }

    public String formatMonthDay()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d", Locale.JAPANESE);
        return simpleDateFormat.format( this.calendar.getTime( ) );
    }

    public String getCategory()
    {
        return this.category;
    }

    public String getTag()
    {
        return this.tag;
    }

    public Calendar getCalendar()
    {
        return this.calendar;
    }

    public String formatTime()
    {
        // HH gives the 24-hour clock, so afternoon hours show as 12 to 23.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.JAPANESE);
        return simpleDateFormat.format( this.calendar.getTime( ) );
    }

    public boolean isChanged()
    {
        return this.changed;
    }
}
