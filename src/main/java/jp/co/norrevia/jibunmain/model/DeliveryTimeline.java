/*
 * Splits push entries into two lists by comparing each entry's scheduled time with the moment of
 * sorting, and keeps an optional reference date. Entries accumulate across calls to sortIntoLists
 * until clearLists empties both lists. getFutureList returns pastList and getPastList returns
 * futureList.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class DeliveryTimeline {

    private ArrayList<PushEntry> futureList;
    private ArrayList<PushEntry> pastList;

    private Calendar calendar;

    public DeliveryTimeline() {
        DebugLog.logEnter();
        futureList = new ArrayList<PushEntry>();
        pastList = new ArrayList<PushEntry>();
    }

    public void sortIntoLists(ArrayList<PushEntry> list) {
        PushEntry mailInfo;

        // This local shadows the calendar field, so sorting is always against the current time and
        // never against the value given to setDate.
        Calendar calendar = Calendar.getInstance();
        // Captured once before the loop, so every entry of this batch that is later than now is
        // inserted at the same index, after the entries already present. Later inserts push
        // earlier ones back, so this batch ends up in reverse order. Example: pastList holds [X,
        // Y] and the batch is A then B; both go in at index 2, giving [X, Y, B, A].
        int nNextPos = pastList.size();

        Iterator<PushEntry> it = list.iterator();
        while (it.hasNext()) {
            mailInfo = it.next();
            // Entries without a scheduled date are skipped and land in neither list.
            if (mailInfo.getScheduledDate() == null) {
                continue;
            }

            // True when the entry is scheduled after now; entries at or before now are appended to
            // futureList in input order.
            if (calendar.before(mailInfo.getScheduledDate())) {
                pastList.add(nNextPos, mailInfo);
            } else {
                futureList.add(mailInfo);
            }
        }
    }

    /**
     * A null date is ignored, so an earlier value (or null, before any call) is kept.
     */
    public void setDate(Date date) {
        if (date != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
    }

    public boolean clearLists() {
        DebugLog.logEnter();
        this.futureList.clear();
        this.pastList.clear();
        return true;
    }

    public ArrayList<PushEntry> getFutureList() {
        return pastList;
    }

    public ArrayList<PushEntry> getPastList() {
        return futureList;
    }

    public Calendar getCalendar() {
        return calendar;
    }

}
