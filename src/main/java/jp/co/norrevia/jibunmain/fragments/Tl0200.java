/*
 * Builds a two-page timeline in a fragment: a main list that merges stored transaction records,
 * past scheduled entries, dated action entries and active offers newest first, along with marker
 * rows (year dividers, a last-use line, a from-date line and an end-of-history block), and a
 * second list of future scheduled entries. An AppFlags event resets every cursor and flag, reloads
 * the source lists from AppState, seeds both lists with two placeholder rows and calls
 * loadAllData. Further loads are started by isFeatureEnabled or loadDebitPage when the pager rests
 * at a page edge or the user pulls to refresh, and onActivityResult calls loadAllData again once a
 * load returns. Each loadAllData pass first removes the standalone marker rows left by the
 * previous pass, inserts the new rows before the trailing placeholder, and then adds fresh markers
 * through refreshEmptyState. The index fields only move forward between resets, so each source
 * entry becomes at most one row.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.ContentsTransitionActivity;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DateInfo;
import jp.co.norrevia.jibunmain.model.TimelineBundle;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DeliveryTimeline;
import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.HeaderNotice;
import jp.co.norrevia.jibunmain.model.Offer;
import jp.co.norrevia.jibunmain.model.PushEntry;
import jp.co.norrevia.jibunmain.model.RecordList;
import jp.co.norrevia.jibunmain.model.TimestampRecord;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Every load path inserts at items.size() - 1 or subItems.size() - 1, so onEvent(AppFlags) has to
 * seed the placeholder rows before loadAllData runs; on an empty list that index is -1 and
 * ArrayList.addAll throws IndexOutOfBoundsException even when there is nothing to add.
 */
public class Tl0200 extends BaseFragment {
    /**
     * Stored in onAttach and used for the error dialog, dp-to-pixel conversion and the
     * registration date lookup, so those paths need the fragment to be attached.
     */
    private Context context;

    /**
     * Page 0 shows subListFragment (future entries) and page 1 shows mainListFragment, as mapped
     * by TabPagerAdapter.getItem.
     */
    private TimeLineViewPager timelinePager;
    private TimelineFragment mainListFragment;
    private TimelineFragment subListFragment;
    /**
     * Backing list shared with mainListFragment by reference, so every change here must be
     * followed by the matching adapter notify call, or the RecyclerView and the list disagree on
     * positions.
     */
    private List<TimelineItem> items;
    private List<TimelineItem> subItems;
    /**
     * Counts the session-history records already turned into rows; it is also the start index for
     * the next pass of buildTransactionItems and stops growing at 300.
     */
    private int processedCount;            // number of items processed.
    private int creditIndex;                // index into the credit list
    private int subIndex;                    // index to the debit list
    /**
     * Holds the cursor value from before the last range request moved it; getLatestDate falls back
     * to it when the last shown record is newer.
     */
    private Calendar pendingDate;          // cursor date before the last load request
    /**
     * Set on reset to the first day of the month three months back; range requests move it to
     * their start date, and buildTransactionItems pushes it back in three-month steps past older
     * records.
     */
    private Calendar cursorDate;           // start date of the loaded range
    /**
     * Date read from the database handler on reset; the last-use row is placed where the rows pass
     * from dates after it to dates on or before it.
     */
    private Calendar openDate;
    /**
     * Set once 300 records have been shown; it blocks further range reloads and switches
     * refreshEmptyState to its end-of-history branch.
     */
    private boolean exhausted;
    /**
     * Set by refreshEmptyState after it inserts a from-date row; the next cleanupPlaceholders
     * removes that row through removeFirstItemOfType.
     */
    private boolean needsCleanup;
    private boolean exhaustedShown;
    /**
     * Cleared on reset and when cleanupPlaceholders removes a standalone last-use row, so the row
     * can be placed again on the next pass.
     */
    private boolean lastUseAdded;           // true once the last-use item has been added
    /**
     * True only when the last-use row was added as a standalone marker, which cleanupPlaceholders
     * removes at footerIndex; false when the row is part of a regular batch of rows.
     */
    private boolean footerAdded;
    /**
     * Limits offers that match no record to one per reset.
     */
    private boolean offerAdded;
    /**
     * True while the default message row is shown; loadAllData removes that row on its next pass
     * and cleanupPlaceholders removes all year dividers so they are rebuilt.
     */
    private boolean showingDefault;
    /**
     * The newest year whose divider is not yet emitted; addYearDividers counts it down, so one
     * divider appears per year boundary crossed.
     */
    private int dividerYear = Calendar.getInstance().get(Calendar.YEAR);
    private int debitIndex; // index into the action list
    /**
     * Sizes of creditList and debitList when the last page request started; hasMoreCredit and
     * hasMoreDebit compare the current sizes with these to tell whether a request added entries.
     */
    private int creditCount, debitCount;
    /**
     * True when there are no future entries; the pager then stays on the main page with swiping
     * disabled and pull-to-refresh enabled.
     */
    private boolean noSwipe;

    /**
     * Page-edge detection state for PageListener: the flags stay true only while no scroll offset
     * has been seen since the last scroll-state change, and the counters count consecutive
     * callbacks resting exactly on page 0 or page 1.
     */
    private boolean firstPageStable = true;
    private boolean secondPageStable = true;
    private int counter1 = 0;
    private int counter2 = 0;

    /**
     * Set when a load reports a non-zero status; while set, hasMoreCredit and hasMoreDebit both
     * return true and shouldReload returns false.
     */
    private boolean reachedEnd;
    /**
     * Set by canLoadOlder once the earliest credit date reaches back more than two years;
     * shouldReload then stops comparing the cursor with that date.
     */
    private boolean pastEnd;


    /**
     * Offset values from the previous onPageScrolled call; any non-zero value clears both stable
     * flags.
     */
    private float currOffset;
    private int currScroll;

    /**
     * Offers whose active window contains the time of the last reset; takeTargetMessage removes
     * each one as it is shown.
     */
    private List<Offer> messageList = new ArrayList<>();
    /**
     * Position of the last-use row in items; the insert paths shift it when rows go in before it
     * so cleanupPlaceholders removes the right row.
     */
    private int footerIndex;

    /**
     * Past entries from the delivery config, treated as ordered newest first: the merge loops stop
     * at the first entry older than the date they are filling down to.
     */
    private List<PushEntry> creditList = new ArrayList<>();
    private List<PushEntry> debitList = new ArrayList<>();
    /**
     * Dated action entries merged into the main list by addItemsBefore, with debitIndex as the
     * next entry to show.
     */
    private List<DateInfo> actionList = new ArrayList<>();

    /**
     * Starts ContentsTransitionActivity from the given fragment's activity with request code
     * 10006; updateNotice passes the parent fragment, so the result goes to that fragment's
     * activity.
     */
    public static void openTimelineContents(androidx.fragment.app.Fragment fragment, String url) {
        ContentsTransitionActivity.startWithData(fragment.getActivity(),
                TimelineRootActivity.class.getSimpleName(), url, 10006);
    }

    /**
     * Fills the older-credit request: the end date is the day before the first credit date, or
     * today when creditList is empty, and the start date is left null. A first credit date on the
     * 1st of a month gives the last day of the previous month.
     */
    private Bundle createDebiteDateInterval(Bundle data) {
        Calendar toDate = getFirstCreditDate();

        // Aliases the caller's bundle, so the keys are added to the same extras that already hold
        // the range request.
        Bundle extras = data;
        if (toDate == null) {
            // Rebuilding from year, month and day drops the time of day, so the formatted date is
            // not shifted by the current time.
            final Calendar now = Calendar.getInstance();
            toDate = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            toDate = (Calendar) toDate.clone();
            toDate.add(Calendar.DAY_OF_MONTH, -1);
        }
        final String endDate = "" + DateFormat.format("yyyyMMdd", toDate);
        extras.putString("KEY_START_DATE", null);
        extras.putString("KEY_END_DATE", endDate);
        return extras;
    }

    /**
     * The formatted text is lower-cased with Locale.US so the month name from the pattern appears
     * in lower case whatever the device locale.
     */
    private TimelineItem createEndMessage(final Calendar open) {
        final String format = getString(R.string.TL0200_LAST_USE_DATE_FORMAT);
        final String date = new SimpleDateFormat(format, Locale.US).format(open.getTime()).toLowerCase(Locale.US);
        final TimelineItem item = new TimelineItem(TimelineItem.ItemType.Text, date);
        item.state = 1;
        return item;
    }

    /**
     * With a record, picks the first offer of kind C or D that matches it; with null, picks the
     * first offer of any other kind. The pick is removed from messageList, so an offer is shown at
     * most once per reset.
     */
    private Offer takeTargetMessage(final TimestampRecord record) {
        Offer targetMessage = null;
        if(record != null) {
            for(final Offer message : messageList) {
                if (matchesRecordType(record, message)) {
                    targetMessage = message;
                    break;
                }
            }
        } else {
            for(final Offer message : messageList) {
                final String type = message.getKind();
                final boolean isCredit = "C".equals(type);
                final boolean isDebit = "D".equals(type);
                if (!isCredit && !isDebit) {
                    targetMessage = message;
                    break;
                }
            }
        }
        if(targetMessage != null) {
            messageList.remove(targetMessage);
        }

        return targetMessage;
    }


    /**
     * Statuses -1 to -3 take their message from the resource loader's subtitle; any other status
     * shows the generic error text. Both OK and cancel go through finishWithResult with the same
     * codes.
     */
    private void showErrorDialog(final int requestCode, final int statusCode) {
        DebugLog.logEnter();

        final String title = getString(R.string.ERROR);
        String message = getString(R.string.Cm0110_ERROR_MSG);
        switch (statusCode) {
            case -3:
            case -2:
            case -1:
                message = AppState.getResourceLoader().getSubtitle();
                break;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DebugLog.logEnter();
                finishWithResult(dialog, requestCode, statusCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                DebugLog.logEnter();
                finishWithResult(dialog, requestCode, statusCode);
            }
        });
        // Cancelable so a back press reaches the cancel listener and is handled the same way as
        // OK.
        builder.setCancelable(true);
        builder.show();
    }


    /**
     * Request code 13 ends the activity with result 2, otherwise status -1 ends it with result 80;
     * any other combination only dismisses the dialog and leaves the screen open.
     */
    private void finishWithResult(final DialogInterface dialog, final int requestCode, final int extra) {
        DebugLog.logEnter();
        dialog.dismiss();
        if (requestCode == 13) {
            getActivity().setResult(2);
            getActivity().finish();
        } else if (extra == -1) {
            getActivity().setResult(80);
            getActivity().finish();
        }
    }

    /**
     * Emits action entries from debitIndex while they are newer than date, each preceded by the
     * last-use check and year dividers. With exactOnly false it stops at the first entry on or
     * before date; with true, entries exactly at date are still emitted. A null date emits every
     * remaining entry. Example: entries on the 10th, 5th and 1st with date on the 5th emit only
     * the 10th, or the 10th and 5th when exactOnly.
     */
    private void addItemsBefore(Calendar date, List<TimelineItem> toList, boolean exactOnly) {
        int i;
        for (i = debitIndex; i < actionList.size(); i++) {
            int compare = -1;
            if (date != null) {
                compare = date.compareTo(actionList.get(i).getCalendar());
            }
            if (compare >= 0 && (!exactOnly || compare > 0)) {
                break;
            }
            addLastUseItemIfNeeded(actionList.get(i).getCalendar(), toList, false);
            addYearDividers(toList, actionList.get(i).getCalendar());
            toList.add(TimelineItem.fromAifOffer(actionList.get(i)));
        }
        // Saved after the loop so the next call resumes at the first entry not yet shown.
        debitIndex = i;
    }

    /**
     * Keeps offers with created < now < updated; both bounds are strict, so an offer is dropped at
     * the exact instant it starts or ends.
     */
    private void filterActiveRecords(List<Offer> messages) {
        messageList.clear();


        Calendar now = Calendar.getInstance();
        for(final Offer message : messages) {
            final Calendar created = message.getCreatedAt();
            final Calendar updated = message.getUpdatedAt();
            if(now.after(created) && now.before(updated)) {
                messageList.add(message);
            }
        }
    }

    /**
     * Adds one dashed divider per year boundary between dividerYear and the item's year. If
     * dividerYear is the current year and the item is two years older, dividers for the current
     * and previous year are added and dividerYear ends at the item's year; a same-year item adds
     * nothing.
     */
    private void addYearDividers(final List<TimelineItem> to, final Calendar calendar) {
        final int itemYear = calendar.get(Calendar.YEAR);
        if(itemYear < dividerYear) {
            final String format = getString(R.string.TL0200_YEAR_DIVIDER);
            final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            while(itemYear < dividerYear) {
                // Only the year changes between iterations; the fixed day and month just give the
                // resource pattern a full date to format.
                final Date date = new GregorianCalendar(dividerYear, Calendar.FEBRUARY, 1).getTime();
                final String date1 = dateFormat.format(date);

                final TimelineItem item = new TimelineItem(TimelineItem.ItemType.DashedLineText, date1);
                item.state = 1;
                to.add(item);
                --dividerYear;
            }
        }
    }

    /**
     * Places the from-date row, possibly preceded by the last-use row, right after the
     * newest-from-the-bottom content row (credit, debit, offer or scheduled-entry row) while
     * session history still has unprocessed records, otherwise before the trailing placeholder.
     * Only the Credit type does anything; for other types the loop skips every row and an empty
     * list is inserted.
     */
    private void insertItemsOfType(final TimelineItem.ItemType type) {
        List<TimelineItem> newItems = new ArrayList<>();
        int index = items.size() - 1;
        // Snapshots taken so state changed by a discarded addFromDateItem call can be undone
        // below.
        final boolean hadLastUse = lastUseAdded;
        final int prevDividerYear = dividerYear;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TimelineItem.ItemType.Credit != type) {
                continue;
            }
            if (items.get(i).type == TimelineItem.ItemType.Credit || items.get(i).type == TimelineItem.ItemType.Debit
                    || items.get(i).type == TimelineItem.ItemType.Offer || items.get(i).type == TimelineItem.ItemType.MOffer
                    || items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                addFromDateItem(newItems);

                HistoryList history = AppState.getDbHandler().getSessionRecord();
                if (history != null && history.getItems().size() != processedCount) {
                    if(items.get(i).type == TimelineItem.ItemType.MOffer || items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                        Calendar d = Calendar.getInstance();
                        d.set(getLatestDate().get(Calendar.YEAR), getLatestDate().get(Calendar.MONTH), getLatestDate().get(Calendar.DATE), 0, 0, 0);
                        d.set(Calendar.MILLISECOND, 0);
                        // A scheduled-entry row dated before the latest shown day is passed over:
                        // the built rows are thrown away, and the last-use flags and dividerYear
                        // go back to their values from before the loop if the discarded build had
                        // set them, and the scan moves on to an earlier row.
                        if(d.compareTo(items.get(i).date) > 0){
                            newItems.clear();
                            newItems = new ArrayList<>();
                            if (!hadLastUse) {
                                lastUseAdded = false;
                                footerAdded = false;
                                dividerYear = prevDividerYear;
                            }
                            continue;
                        }
                    }
                    index = i + 1;
                }
                break;
            } else if (i == 0) {
                addFromDateItem(newItems);
            }
        }
        if(lastUseAdded) {
            // When the last-use row would land exactly where the from-date row goes, the from-date
            // row is moved one place later so the last-use row stays first.
            if (findInsertIndex() != items.size() - 1 && findInsertIndex() == index) {
                index = index + 1;
            }
        }
        items.addAll(index, newItems);
        mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(index, newItems.size());

        if(lastUseAdded) {
            //footerIndexを再設定する。
            if (footerIndex >= index && newItems.size() == 1) {
                footerIndex += 1;
            }
        }
    }

    /**
     * Builds and starts a batch request and returns whether anything was requested. Event 15 asks
     * for history from the first day of the month numOfMonths - 1 months before the end date;
     * event 1801 asks for older credits. numOfMonths 13 forces a range from today and skips the
     * credit request. Example: with 3 and a cursor on the 1st of a month M, the range runs from
     * the 1st of M-3 to the last day of M-1.
     */
    private boolean isFeatureEnabled(final int numOfMonths) {
        DebugLog.logEnter();

        boolean feature = true;
        List<Integer> events = new ArrayList<>();
        Bundle extras = new Bundle();
        Calendar fromDate = null;

        if (shouldReload() || numOfMonths == 13) {
            Calendar toDate;
            if (cursorDate == null || numOfMonths == 13) {
                // A value of 13 restarts from today, so the old cursor is dropped and pendingDate
                // is left unchanged below.
                cursorDate = null;
                final Calendar now = Calendar.getInstance();
                toDate = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            } else {
                toDate = (Calendar) cursorDate.clone();
                toDate.add(Calendar.DAY_OF_MONTH, -1);
            }

            fromDate = (Calendar) toDate.clone();
            fromDate.add(Calendar.MONTH, -(numOfMonths - 1));
            // The month is moved back first and the day set to 1 afterwards, so a short target
            // month cannot push the start into the next month.
            fromDate.set(Calendar.DATE, 1);

            final String startDate = "" + DateFormat.format("yyyyMMdd", fromDate);
            final String endDate = "" + DateFormat.format("yyyyMMdd", toDate);
            extras.putInt("KEY_TYPE", 0);
            extras.putString("KEY_FROM_DATE", startDate);
            extras.putString("KEY_TO_DATE", endDate);
            events.add(15);
        }

        if (canLoadOlder() && numOfMonths != 13) {
            reachedEnd = false;
            if (!creditList.isEmpty()) {
                creditCount = creditList.size();
            }
            createDebiteDateInterval(extras);
            events.add(1801);
        }

        // The cursor moves only when a range request was added; the old cursor goes to pendingDate
        // so getLatestDate can still refer to it.
        if (fromDate != null) {
            if (cursorDate != null) {
                pendingDate = (Calendar) cursorDate.clone();
            }
            cursorDate = fromDate;
        }

        if (events.isEmpty()) {
            // Nothing to request, so the pull-to-refresh spinner is stopped here instead of in
            // onActivityResult.
            mainListFragment.swipeRefreshLayout.setRefreshing(false);
            feature = false;
        } else {
            startBatchCommActivity(events, extras, false);
        }

        return feature;
    }

    /**
     * A record matches when its flag equals the offer's type code, the offer's timestamp is not
     * later than the record's, and the record's tag contains the offer's body text.
     */
    private boolean matchesRecord(final TimestampRecord record,
                                  final byte type, final long timestamp, final String body) {
        if (record.getFlag() != type) {
            return false;
        }
        return timestamp <= record.getTimestamp()
                && record.getTag().contains(body);
    }

    /**
     * Kind C maps to flag 1 and D to flag 2; any other kind never matches a record and is only
     * reachable through the null path of takeTargetMessage.
     */
    private boolean matchesRecordType(final TimestampRecord record, final Offer message) {
        final String type = message.getKind();
        switch (type) {
            case "C":
                return matchesRecord(record, (byte) 1,
                        message.getTimestamp(), message.getBody());
            case "D":
                return matchesRecord(record, (byte) 2,
                        message.getTimestamp(), message.getBody());
        }
        return false;
    }

    /**
     * Formats the balance value: "*" gives the rate-error text, "-" is returned as is, and
     * anything else must be a decimal integer, since Long.valueOf throws NumberFormatException
     * otherwise. Non-zero numbers are grouped, so "1234567" becomes "1,234,567"; zero keeps its
     * original text.
     */
    private String launchTransactionByType(String separator) {
        DebugLog.logEnter();

        if (Character.toString('*').equals(separator)) {
            return getString(R.string.TL0200_ACCOUNT_RATE_NG);
        }
        if (!Character.toString('-').equals(separator)) {
            final long number = Long.valueOf(separator);
            if (number != 0) {
                final DecimalFormat df = new DecimalFormat("###,###");
                separator = df.format(number);
            }
        }
        return separator;
    }

    /**
     * Adds the last-use row once, the first time the rows move to a date before openDate, or to
     * the same instant when currentDay is set; its year dividers come first. Example: with
     * openDate on the 15th, the first row dated the 14th gets the last-use row just before it.
     */
    private List<TimelineItem> addLastUseItemIfNeeded(final Calendar currDate, List<TimelineItem> toList, boolean currentDay) {
        if (!lastUseAdded && openDate != null) {
            int i = openDate.compareTo(currDate);
            if (i > 0 || (i == 0 && currentDay)) {
                addYearDividers(toList, openDate);
                // The row's future position when toList is inserted at items.size() - 1, as
                // loadAllData does: the insertion point plus the row's offset inside toList.
                footerIndex = items.size() - 1 + toList.size();

                toList.add(createEndMessage(openDate));

                lastUseAdded = true;
                // Cleared because this row is part of a regular batch; callers that add it as a
                // standalone marker set footerAdded themselves.
                footerAdded = false;
            }
        }
        return toList;
    }

    /**
     * Builds the from-date row for the latest shown date, preceded by the last-use row when that
     * date is past openDate. Nothing is added when getLatestDate returns null.
     */
    private List<TimelineItem> addFromDateItem(List<TimelineItem> toList) {
        String format = getString(R.string.TL0200_FROM_DATE_MESSAGE);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        Calendar date = getLatestDate();
        if (date != null) {
            // Before any record is shown, with history present and credits already consumed, the
            // config date is used instead of the cursor.
            if (processedCount < 1) {
                HistoryList history = AppState.getDbHandler().getSessionRecord();
                if (history != null) {
                    if (history.getItems().size() > 0) {
                        if (!creditList.isEmpty()) {
                            if (hasMoreCredit()) {
                                if (creditIndex > 0) {
                                    date = AppState.getAppConfig().getCalendar();
                                }
                            }
                        }
                    }
                }
            }

            final String s = dateFormat.format(date.getTime());
            int size = toList.size();
            addLastUseItemIfNeeded(date, toList, true);
            // The list grows only when the last-use row was added, so that row becomes a
            // standalone marker for cleanupPlaceholders to remove.
            if (size < toList.size()) {
                footerAdded = true;
            }
            toList.add(new TimelineItem(TimelineItem.ItemType.Text, s));
        }
        return toList;
    }

    /**
     * Undoes insertItemsOfType: removes the row right after the last content row that is not a
     * scheduled entry older than the latest shown day. With no content row it removes the row
     * before the trailing placeholder, and nothing is removed once exhausted is set, since the
     * exhausted branch inserts no from-date row.
     */
    private void removeFirstItemOfType(final TimelineItem.ItemType type) {
        int index = items.size() - 2;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TimelineItem.ItemType.Credit != type) {
                continue;
            }
            if (items.get(i).type == TimelineItem.ItemType.Credit || items.get(i).type == TimelineItem.ItemType.Debit
                    || items.get(i).type == TimelineItem.ItemType.Offer || items.get(i).type == TimelineItem.ItemType.MOffer
                    || items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                if (exhausted) {
                    index = -1;
                    break;
                } else {
                    if(items.get(i).type == TimelineItem.ItemType.MOffer || items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                        Calendar d = Calendar.getInstance();
                        d.set(getLatestDate().get(Calendar.YEAR), getLatestDate().get(Calendar.MONTH), getLatestDate().get(Calendar.DATE), 0, 0, 0);
                        d.set(Calendar.MILLISECOND, 0);
                        if(d.compareTo(items.get(i).date) > 0){
                            continue;
                        }
                    }
                    index = i + 1;
                    break;
                }
            }
        }
        if (index != -1) {
            items.remove(index);
            mainListFragment.timelineList.getAdapter().notifyItemRemoved(index);
        }
    }

    /**
     * Emits credit entries from creditIndex down to the cursor date, each preceded by newer action
     * entries, the last-use check and year dividers, then emits actions not older than the cursor.
     * With a null cursor the loop emits nothing but still moves creditIndex to the end of the
     * list.
     */
    private List<TimelineItem> addCreditRecords(List<TimelineItem> toList) {
        if (!creditList.isEmpty()) {
            int i;
            for (i = creditIndex; i < creditList.size(); i++) {

                if (cursorDate != null) {
                    if (cursorDate.compareTo(creditList.get(i).getScheduledDate()) > 0) {
                        break;
                    } else {
                        addItemsBefore(creditList.get(i).getScheduledDate(), toList, false);
                        addLastUseItemIfNeeded(creditList.get(i).getScheduledDate(), toList, false);

                        addYearDividers(toList, creditList.get(i).getScheduledDate());
                        toList.add(TimelineItem.fromMOffer(creditList.get(i), false));
                    }
                }
            }
            creditIndex = i;
        }
        if (cursorDate != null) {
            addItemsBefore(cursorDate, toList, true);
        }
        return toList;
    }

    /**
     * Replaces actionList with the config's date entries when the first one has a calendar;
     * otherwise actionList keeps its current contents.
     */
    private void showActionDialog(){
        TimelineBundle config = AppState.getConfig();
        if (config != null) {
            final ArrayList<DateInfo> store = config.getDateInfos();
            if (!store.isEmpty()) {
                if (store.get(0).getCalendar() != null) {
                    actionList.clear();
                    actionList.addAll(store);
                }
            }
        }
    }

    /**
     * Used at the end of history: emits every remaining credit entry regardless of the cursor,
     * then action entries down to the first credit date. With creditList empty that date is null,
     * so every remaining action entry is emitted.
     */
    private List<TimelineItem> addRemainingRecords(List<TimelineItem> toList) {
        if (!creditList.isEmpty()) {
            int i;
            for (i = creditIndex; i < creditList.size(); i++) {
                addItemsBefore(creditList.get(i).getScheduledDate(), toList, false);
                addLastUseItemIfNeeded(creditList.get(i).getScheduledDate(), toList, false);

                addYearDividers(toList, creditList.get(i).getScheduledDate());
                toList.add(TimelineItem.fromMOffer(creditList.get(i), false));
            }
            creditIndex = i;
        }
        addItemsBefore(getFirstCreditDate(), toList, true);
        return toList;
    }

    /**
     * Inserts the last-use row at the position findInsertIndex picks when no pass has placed it
     * yet, and marks it standalone so the next cleanup removes it.
     */
    private void startAiafTransaction() {
        if (!lastUseAdded && openDate != null) {
            TimelineItem item = createEndMessage(openDate);
            int index = findInsertIndex();
            footerIndex = index;
            items.add(index, item);
            mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(index, 1);
            lastUseAdded = true;
            footerAdded = true;
        }
    }

    /**
     * Turns every future entry from subIndex on into a row; subIndex ends at the list size, so
     * entries added later by a debit page start from there.
     */
    private Collection<TimelineItem> buildDebitItems(final List<PushEntry> store) {
        final List<TimelineItem> group = new ArrayList<>();
        int i;
        for (i = subIndex; i < store.size(); i++) {
            final TimelineItem item = TimelineItem.fromMOffer(store.get(i), true);
            group.add(item);
        }
        subIndex = i;

        return group;
    }

    /**
     * Replaces creditList only when the past list is non-empty and its first entry has a date;
     * otherwise the list is left as it was, which is why onEvent clears it first.
     */
    private void startFdrTransaction() {
        final DeliveryTimeline config = AppState.getAppConfig();
        if (config != null) {
            List<PushEntry> entries = config.getPastList();
            if (!entries.isEmpty()) {
                if (entries.get(0).getScheduledDate() != null) {
                    this.creditList.clear();
                    this.creditList.addAll(entries);
                }
            }
        }
    }


    /**
     * Merges session records from processedCount on with credit, action and offer rows, newest
     * first. Before the loop, a fully processed history below 300 emits credits down to the
     * cursor, and a full 300 emits all remaining credits.
     */
    private Collection<TimelineItem> buildTransactionItems(final List<TimestampRecord> store) {
        final List<TimelineItem> group = new ArrayList<>();

        if (processedCount == store.size() && processedCount < 300) {
            addCreditRecords(group);
        } else if (store.size() == 300 && processedCount == 300) {
            addRemainingRecords(group);
        }

        for (int i = processedCount; i < store.size(); i++) {

            // At most 300 records are shown
            if (300 <= i) {
                exhausted = true;
                break;
            }
            // Fetch item from storage
            final TimestampRecord record = store.get(i);
            final Calendar date = Calendar.getInstance();
            date.setTime(record.parseDateText());

            // Credits are merged only when the last request added entries beyond creditCount; then
            // every credit newer than the record is emitted before it, stopping at one dated the
            // same or older.
            if (!creditList.isEmpty() && creditList.size() > creditCount) {
                if (creditIndex < creditList.size()) {
                    int k;
                    for (k = creditIndex; k < creditList.size(); k++) {
                        int numbers = record.getCalendar().compareTo(creditList.get(k).getScheduledDate());
                        if (numbers == 0) {
                            break;
                        }
                        if (numbers < 0) {
                            addItemsBefore(creditList.get(k).getScheduledDate(), group, false);
                            addLastUseItemIfNeeded(creditList.get(k).getScheduledDate(), group, false);

                            addYearDividers(group, creditList.get(k).getScheduledDate());
                            group.add(TimelineItem.fromMOffer(creditList.get(k), false));
                        } else {
                            break;
                        }
                    }
                    creditIndex = k;
                }
                // Once every credit is shown, a record older than the config's start day ends the
                // whole pass, leaving it unprocessed.
                if (creditIndex > 0){
                    if (creditIndex >= creditList.size()) {
                        Calendar d = Calendar.getInstance();
                        Calendar startDate = AppState.getAppConfig().getCalendar();
                        d.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), 0, 0, 0);
                        d.set(Calendar.MILLISECOND, 0);
                        if(record.getCalendar().compareTo(d) < 0){
                            break;
                        }
                    }
                }
            }

            addItemsBefore(record.getCalendar(), group, false);
            addLastUseItemIfNeeded(date, group, false);

            // Widens the cursor in three-month steps until it is not after the record. Example:
            // with the cursor on the 1st of month M and a record in M-4, it moves to M-3 and then
            // M-6.
            while (cursorDate != null && date.before(cursorDate)) {
                cursorDate.add(Calendar.MONTH, -3);
            }
            addYearDividers(group, record.getCalendar());
            group.add(TimelineItem.fromTransaction(getContext(), record));
            // Counted before the offers so an offer row never advances the record index.
            ++processedCount;
            // Add target message
            final Offer message = takeTargetMessage(record);
            if (message != null) {
                group.add(TimelineItem.fromOffer(message));
            }

            // Add one message that is not tied to a record
            if (!offerAdded) {
                final Offer supplement = takeTargetMessage(null);
                if (supplement != null) {
                    group.add(TimelineItem.fromOffer(supplement));
                    offerAdded = true;
                }
            }

            // After the last stored record, credits down to the cursor are added so they are not
            // held back until the next load.
            if (store.size() <= processedCount) {
                addCreditRecords(group);
            }
        }
        return group;
    }

    /**
     * Replaces debitList only when the future list is non-empty; otherwise it keeps its current
     * entries.
     */
    private void loadDebitRecords() {
        final DeliveryTimeline config = AppState.getAppConfig();
        if (config != null) {
            final List<PushEntry> store = config.getFutureList();
            if (!store.isEmpty()) {
                this.debitList.clear();
                this.debitList.addAll(store);
            }
        }
    }

    /**
     * @return true if more debits are available for loading
     */
    private boolean hasMoreDebit() {
        // True when the list grew since the last debit request; reachedEnd forces true so one more
        // request can be made after a failed one.
        boolean hasMore = !debitList.isEmpty() && debitCount < debitList.size();
        if (reachedEnd) {
            hasMore = true;
        }
        return hasMore;
    }

    /**
     * @return true if more credits are available for loading.
     */
    private boolean hasMoreCredit() {
        // Same rule as hasMoreDebit, measured against creditCount.
        boolean hasMore = !creditList.isEmpty() && creditCount < creditList.size();
        if (reachedEnd) {
            hasMore = true;
        }
        return hasMore;
    }

    /**
     * Returns the date of the last shown record while records remain unprocessed and the limit is
     * not reached, or pendingDate if that record is newer than it; otherwise it returns
     * cursorDate, which can be null.
     */
    private Calendar getLatestDate() {
        HistoryList history = AppState.getDbHandler().getSessionRecord();
        if (history != null && processedCount > 0 && !exhausted && history.getItems().size() != processedCount) {
            List<TimestampRecord> store = history.getItems();
            boolean changing = false;
            if (pendingDate != null && store.get(processedCount - 1).getCalendar() != null) {
                if (store.get(processedCount - 1).getCalendar().compareTo(pendingDate) > 0) {
                    changing = true;
                }
            }
            return  changing ? pendingDate : store.get(processedCount - 1).getCalendar();
        }
        return cursorDate;
    }

    /**
     * Picks where the standalone last-use row goes. Scanning content rows from the bottom, a row
     * on openDate's day with openDate at or before its time gives the position after it plus the
     * offer rows that follow it. A same-day row earlier than openDate sets a fallback of i - 1, or
     * 1 when i is 1 or less; with no such row the default is before the trailing placeholder.
     * openDate and each non-offer content row's date must be non-null.
     */
    private int findInsertIndex() {
        int index = items.size() - 1;
        int count = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).type == TimelineItem.ItemType.Credit || items.get(i).type == TimelineItem.ItemType.Debit
                    || items.get(i).type == TimelineItem.ItemType.Offer || items.get(i).type == TimelineItem.ItemType.MOffer
                    || items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                if(items.get(i).type == TimelineItem.ItemType.Offer) {
                    ++count;
                } else {
                    Calendar topDate = Calendar.getInstance();
                    Calendar itemsAd = Calendar.getInstance();

                    topDate.set(openDate.get(Calendar.YEAR), openDate.get(Calendar.MONTH), openDate.get(Calendar.DATE), 0, 0, 0);
                    topDate.set(Calendar.MILLISECOND, 0);
                    itemsAd.set(items.get(i).date.get(Calendar.YEAR), items.get(i).date.get(Calendar.MONTH), items.get(i).date.get(Calendar.DATE), 0, 0, 0);
                    itemsAd.set(Calendar.MILLISECOND, 0);

                    if(topDate.compareTo(itemsAd) == 0) {
                        if (openDate.compareTo(items.get(i).date) <= 0) {
                            return i + 1 + count;
                        }
                        index = i > 1 ? i - 1 : 1;
                    }
                    count = 0;
                }
            }
        }
        return index;
    }

    /**
     * Returns the config's calendar rather than any entry's date, and null when creditList is
     * empty.
     */
    private Calendar getFirstCreditDate() {
        Calendar date = null;
        if (!creditList.isEmpty()) {
            date = AppState.getAppConfig().getCalendar();
        }
        return date;
    }

    /**
     * Date of the last future entry, which buildDebitBundle and canLoadFuture use as the end of
     * the loaded range; null when there are none.
     */
    private Calendar getLastDebitDate() {
        Calendar creditResult = null;
        if (!debitList.isEmpty()) {
            creditResult = debitList.get(debitList.size() - 1).getScheduledDate();
        }
        return creditResult;
    }

    /**
     * The fragments receive these list objects in onCreateView, so calling this again later would
     * leave them showing stale lists.
     */
    private void initLists() {
        items = new ArrayList<>();
        subItems = new ArrayList<>();
    }

    /**
     * Decides whether a history range request is still needed: false when exhausted or reachedEnd
     * is set, true when no new credits are pending, and otherwise true unless the cursor's day is
     * already before the first credit day (the comparison is skipped once pastEnd is set).
     * Example: a cursor on the 1st and a first credit date in the previous month give true.
     */
    private boolean shouldReload() {
        boolean ret = false;
        if (!exhausted) {
            if (!hasMoreCredit()) {
                ret = true;
            } else if (!reachedEnd) {
                Calendar earliest = getFirstCreditDate();

                if (cursorDate != null && earliest != null && !pastEnd) {
                    Calendar temp = Calendar.getInstance();
                    Calendar temp2 = Calendar.getInstance();
                    temp.set(cursorDate.get(Calendar.YEAR),
                            cursorDate.get(Calendar.MONTH),
                            cursorDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    temp2.set(earliest.get(Calendar.YEAR),
                            earliest.get(Calendar.MONTH),
                            earliest.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    temp.set(Calendar.MILLISECOND, 0);
                    temp2.set(Calendar.MILLISECOND, 0);
                    if (temp.compareTo(temp2) >= 0) {
                        ret = true;
                    }
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Decides whether older credits may be requested; this needs pending credits. With creditList
     * empty it returns true. Otherwise the day before the first credit date must not be earlier
     * than two years ago (else pastEnd is set), and while not exhausted the cursor's day must not
     * be after the first credit day.
     */
    private boolean canLoadOlder() {
        boolean testreach2 = false;
        Calendar threeYear = Calendar.getInstance();
        threeYear.add(Calendar.YEAR, -2);

        if (hasMoreCredit()) {

            Calendar earliest = getFirstCreditDate();
            if (earliest != null) {
                Calendar dayBefore = (Calendar) earliest.clone();
                dayBefore.add(Calendar.DATE, -1);
                dayBefore.set(Calendar.HOUR, 0);
                dayBefore.set(Calendar.MINUTE, 0);
                dayBefore.set(Calendar.SECOND, 0);
                dayBefore.set(Calendar.MILLISECOND, 0);
                threeYear.set(Calendar.HOUR, 0);
                threeYear.set(Calendar.MINUTE, 0);
                threeYear.set(Calendar.SECOND, 0);
                threeYear.set(Calendar.MILLISECOND, 0);
                testreach2 = true;
                if (threeYear.compareTo(dayBefore) > 0) {
                    testreach2 = false;
                    pastEnd = true;
                }

                if (!exhausted) {
                    if (testreach2) {

                        if (cursorDate != null) {
                            Calendar temp = Calendar.getInstance();
                            Calendar temp2 = Calendar.getInstance();
                            temp.set(cursorDate.get(Calendar.YEAR),
                                    cursorDate.get(Calendar.MONTH),
                                    cursorDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            temp2.set(earliest.get(Calendar.YEAR),
                                    earliest.get(Calendar.MONTH),
                                    earliest.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            temp.set(Calendar.HOUR, 0);
                            temp.set(Calendar.MINUTE, 0);
                            temp.set(Calendar.SECOND, 0);
                            temp.set(Calendar.MILLISECOND, 0);
                            temp2.set(Calendar.HOUR, 0);
                            temp2.set(Calendar.MINUTE, 0);
                            temp2.set(Calendar.SECOND, 0);
                            temp2.set(Calendar.MILLISECOND, 0);
                            if (temp2.compareTo(temp) < 0) {
                                testreach2 = false;
                            }
                        }
                    }
                }
            } else {
                testreach2 = true;
            }
        }

        return testreach2;
    }

    /**
     * Allows a future-entry request when debits are pending, unless the day after the last loaded
     * entry is more than 35 years ahead; with no entries yet it allows the request.
     */
    private boolean canLoadFuture() {
        boolean testreach = false;
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, 35);

        if (hasMoreDebit()) {
            Calendar lastLoad = getLastDebitDate();
            if (lastLoad != null) {
                lastLoad = (Calendar) lastLoad.clone();
                lastLoad.add(Calendar.DATE, 1);

                // No loading beyond 35 years ahead
                if (earliest.before(lastLoad)) {
                    return false;
                }
            }
            testreach = true;
        }

        return testreach;
    }

    /**
     * The next page starts the day after the last loaded entry, or today, and the end date is left
     * open.
     */
    private Bundle buildDebitBundle() {
        Calendar fromDate = getLastDebitDate();
        if (fromDate == null) {
            final Calendar now = Calendar.getInstance();
            fromDate = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            fromDate = (Calendar) fromDate.clone();
            fromDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        final String startDate = "" + DateFormat.format("yyyyMMdd", fromDate);
        final Bundle extras = new Bundle();
        extras.putString("KEY_START_DATE", startDate);
        extras.putString("KEY_END_DATE", null);
        return extras;
    }

    /**
     * Loads next page of debits.
     *
     * @return true if page was available and fetching started.
     */
    private boolean loadDebitPage() {
        DebugLog.logEnter();

        boolean testreach = false;
        if (canLoadFuture()) {
            // The flag is cleared and debitCount recorded before the request, so hasMoreDebit
            // reports true afterwards only if the list grows or the load fails again.
            reachedEnd = false;
            if (!debitList.isEmpty()) {
                debitCount = debitList.size();
            }
            final Bundle extras = buildDebitBundle();
            startCommActivity(1801, extras);
            testreach = true;
        }

        return testreach;
    }

    /**
     * Runs at the end of every loadAllData pass. When nothing has been shown and the cursor is
     * more than a year back, it adds the last-use row (unless openDate precedes the registration
     * date) and the default message. It then places the end-of-history rows or the from-date row,
     * plus the last-use row, and sets the pager's swipe and pull-to-refresh for whether future
     * entries exist.
     */
    private void refreshEmptyState() {
        if (processedCount < 1 && !showingDefault && creditIndex < 1 && debitIndex < 1) {
            Calendar prevYear = Calendar.getInstance();
            prevYear.add(Calendar.YEAR, -1);
            if (cursorDate != null && cursorDate.before(prevYear)) {
                if (!lastUseAdded) {
                    final Calendar registered = AppRegistrationStore.getRegisteredAt(context);
                    if (openDate != null && (registered == null || !openDate.before(registered))) {
                        final int index = items.size() - 1;
                        footerIndex = index;
                        items.add(index, createEndMessage(openDate));
                        mainListFragment.timelineList.getAdapter().notifyItemInserted(index);
                        lastUseAdded = true;
                        footerAdded = true;
                    }
                }
                addDefaultMessage();
                showingDefault = true;
            }
        }

        // At the end of history, every remaining credit and action row is shown, followed once by
        // the exhausted block.
        if (exhausted) {
            needsCleanup = true;
            List<TimelineItem> newItems = new ArrayList<>();
            addRemainingRecords(newItems);
            int index = items.size() - 1;
            items.addAll(index, newItems);
            mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(index, newItems.size());

            if (!exhaustedShown) {
                addExhaustedMessage();
            }

            startAiafTransaction();
        } else {
            insertItemsOfType(TimelineItem.ItemType.Credit);
            startAiafTransaction();
            needsCleanup = true;
        }

        // With future entries the pager can swipe to them and pull-to-refresh is off; without any
        // the main page is forced into view and pull-to-refresh loads three more months.
        if (!debitList.isEmpty()) {
            noSwipe = false;
            mainListFragment.swipeRefreshLayout.setOnRefreshListener(null);
            subListFragment.swipeRefreshLayout.setOnRefreshListener(null);
        } else {
            noSwipe = true;
            timelinePager.setCurrentItem(1);
            mainListFragment.swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        }
        timelinePager.setSwipeEnabled(!noSwipe);

    }

    /**
     * Removes the standalone rows left by the previous refreshEmptyState. The last-use row goes
     * first because removeFirstItemOfType finds its own target by scanning, while footerIndex
     * would be off by one if a row before it were removed first.
     */
    private void cleanupPlaceholders() {
        // Remove previous placeholders
        if (lastUseAdded && footerAdded) {
            items.remove(footerIndex);
            mainListFragment.timelineList.getAdapter().notifyItemRemoved(footerIndex);
            lastUseAdded = false;
            footerAdded = false;
        }

        if (needsCleanup) {
            removeFirstItemOfType(TimelineItem.ItemType.Credit);
            needsCleanup = false;
        }

        // Remove year dividers
        if (showingDefault) {
            int i;
            for (i = 0; i < items.size(); i++) {
                if (items.get(i).type == TimelineItem.ItemType.DashedLineText) {
                    items.remove(i);
                    mainListFragment.timelineList.getAdapter().notifyItemRemoved(i);
                }
            }
            // Dividers are rebuilt from the current year on the next pass.
            dividerYear = Calendar.getInstance().get(Calendar.YEAR);
        }
    }

    /**
     * The default row is an offer-type row dated at registration and sits just before the trailing
     * placeholder, which is where loadAllData removes it from.
     */
    private void addDefaultMessage() {
        List<TimelineItem> newItems = new ArrayList<>();

        TimelineItem item = new TimelineItem(TimelineItem.ItemType.Offer,
                getString(R.string.TL0200_DEFAULT_MESSAGE));
        item.date = AppRegistrationStore.getRegisteredAt(context);
        newItems.add(item);
        int index = items.size() - 1;
        items.addAll(index, newItems);
        mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(index, newItems.size());
    }

    /**
     * Inserts a 48dp spacer, the end-of-history date text, a second text and a spacer as tall as
     * the root menu after the last content row that is not a scheduled entry older than the latest
     * shown day, or at the top when none qualifies. It is only called while exhausted is set, so
     * getLatestDate returns cursorDate here.
     */
    private void addExhaustedMessage() {
        List<TimelineItem> newItems = new ArrayList<>();

        // Create list of placeholder views
        final int exhaustedPlaceholderPixels = (int) DeviceInfoUtil.dpToPx(context, 48);
        TimelineItem item = TimelineItem.createPlaceholder(exhaustedPlaceholderPixels);
        newItems.add(item);

        final String format1 = getString(R.string.TL0200_EXHAUSTED_MESSAGE1);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format1, Locale.US);
        final String date = dateFormat.format(getLatestDate().getTime());
        item = new TimelineItem(TimelineItem.ItemType.ExhaustedText, date);
        item.state = 1;
        newItems.add(item);
        String s = getString(R.string.TL0200_EXHAUSTED_MESSAGE2);
        item = new TimelineItem(TimelineItem.ItemType.ExhaustedText, s);
        newItems.add(item);

        // Add bottom placeholder
        final int timelineRootMenuHeightPixels = (int) getResources().getDimension(R.dimen.timeline_root_menu_height);
        item = TimelineItem.createPlaceholder(timelineRootMenuHeightPixels);
        newItems.add(item);

        int index = 0;
        for (int i = items.size() - 1; i >= 0; i--) {

            if (items.get(i).type == TimelineItem.ItemType.Credit || items.get(i).type == TimelineItem.ItemType.Debit
                    || items.get(i).type == TimelineItem.ItemType.Offer || items.get(i).type == TimelineItem.ItemType.MOffer
                    || items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                if(items.get(i).type == TimelineItem.ItemType.MOffer ||
                        items.get(i).type == TimelineItem.ItemType.AIFOffer) {
                    Calendar d = Calendar.getInstance();
                    d.set(getLatestDate().get(Calendar.YEAR), getLatestDate().get(Calendar.MONTH),
                            getLatestDate().get(Calendar.DATE), 0, 0, 0);
                    d.set(Calendar.MILLISECOND, 0);
                    if(d.compareTo(items.get(i).date) <= 0){
                        index = i + 1;
                        break;
                    }
                } else {
                    index = i + 1;
                    break;
                }
            }
        }
        items.addAll(index, newItems);
        mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(index, newItems.size());
        exhaustedShown = true;

        // Keeps footerIndex pointing after the block when the block goes in before the last-use
        // row.
        if (footerIndex >= index) {
            footerIndex += 1;
        }
    }

    /**
     * Runs one merge pass and returns how many new records became rows. Future rows go before the
     * sub list's last placeholder, and main rows before the main list's last placeholder, after
     * the default message row is removed.
     */
    private int loadAllData() {
        cleanupPlaceholders();
        final int start = processedCount;
        Collection<TimelineItem> debitGroup = null;
        Collection<TimelineItem> group = null;

        if (!debitList.isEmpty()) {
            debitGroup = buildDebitItems(debitList);
        }

        if (debitGroup != null && !debitGroup.isEmpty()) {
            final int placeIndex = subItems.size() - 1;
            subItems.addAll(placeIndex, debitGroup);
            subListFragment.timelineList.getAdapter().notifyItemRangeInserted(placeIndex, debitGroup.size());
        }

        final HistoryList history = AppState.getDbHandler().getSessionRecord();
        if (history != null) {
            final List<TimestampRecord> store = history.getItems();
            group = buildTransactionItems(store);
            final long records = history.getTotalCount();
            // exhausted is recomputed only when the server total exceeds 300; otherwise it keeps
            // the value buildTransactionItems set.
            if (300 < records) {
                exhausted = 300 <= processedCount;
            }
        }

        if ((group != null && !group.isEmpty()) || showingDefault) {
            // The default row is removed even when there are no new rows; refreshEmptyState adds
            // it back if the list is still empty.
            if (showingDefault) {
                final int defaultIndex = items.size() - 2;
                items.remove(defaultIndex);
                mainListFragment.timelineList.getAdapter().notifyItemRemoved(defaultIndex);
                showingDefault = false;
            }

            final int placeIndex = items.size() - 1;
            if (group != null) {
                items.addAll(placeIndex, group);
                mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(placeIndex, group.size());
            }
        }

        refreshEmptyState();
        return processedCount - start;
    }


    /* View initialization */

    @BindView(R.id.tl0200_header_total_available_balance)
    TextView mTvTotalAvailableBalance;
    @BindView(R.id.tl0200_header_total_available_balance_label)
    TextView mTvTotalAvailableBalanceLabel;
    @BindView(R.id.tl0200_header_yen)
    TextView mTvYen;
    @BindView(R.id.tl0200_header_yen_conversion_date)
    TextView mTvYenConversionDate;
    @BindView(R.id.tl0200_header_notice_wrapper)
    ViewGroup mHeaderNoticeWrapper;
    @BindView(R.id.tl0200_header_notice)
    TextView mHeaderNotice;

    @OnClick(R.id.tl0200_reload_icon)
    public void onReloadIconClick() {
        ((FragmentUtils) getParentFragment()).a(true);
        FragmentUtils.k();
    }


    /**
     * Shows the formatted balance and its date, with blank-value texts when there is no account or
     * no date; the label and currency unit are made visible in every case.
     */
    private void updateBalanceHeader() {
        final Holdings store = AppState.getDbHandler().getAccount();
        String amount;
        String date;
        if (store != null) {
            amount = launchTransactionByType(store.getSeparator());
            date = store.formatRawDate();
        } else {
            amount = getString(R.string.TL0200_DEPOSIT_BLANK_AMOUNT);
            date = null;
        }
        if (date == null) {
            date = getString(R.string.TL0200_BALANCE_BLANK_DATE);
            mTvYenConversionDate.setText(date);
        } else {
            mTvYenConversionDate.setText(date);
        }

        mTvTotalAvailableBalance.setText(amount);
        mTvTotalAvailableBalanceLabel.setVisibility(View.VISIBLE);
        mTvYen.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the notice area when there is no notice and shows a tappable link for a non-empty key;
     * an empty key leaves the area's visibility unchanged.
     */
    private void updateNotice() {
        final HeaderNotice store = AppState.getHeaderNotice();
        if (store == null) {
            mHeaderNoticeWrapper.setVisibility(View.GONE);
            return;
        }
        final String name = store.getKey();
        final String url = store.getValue();
        if (name != null && !name.isEmpty()) {
            mHeaderNoticeWrapper.setVisibility(View.VISIBLE);
            mHeaderNotice.setText(name);
            mHeaderNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimelineContents(getParentFragment(), url);
                }
            });
        }
    }


    /* Component Events */

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Request 900 carries per-event statuses under the keys "15" and "1801". A missing key-15
        // status counts as 0; a non-zero key-1801 status other than -4 sets reachedEnd and the
        // AppFlags flag, while -4 with a zero key-15 status becomes the overall status. Unless
        // resultCode is already -4 it is replaced by that status: non-zero shows the error dialog,
        // zero reloads, and -4 does nothing. Example: key 15 = 0 and key 1801 = -4 give -4, so no
        // dialog and no reload.
        DebugLog.logEnter();
        if (requestCode == 900) {
            mainListFragment.swipeRefreshLayout.setRefreshing(false);
            int timestamp = data.getIntExtra(String.valueOf(15), -1);
            final int message = data.getIntExtra(String.valueOf(1801), -1);

            if (!data.hasExtra(String.valueOf(15)) || timestamp == 0) {
                timestamp = 0;
            }

            if (data.hasExtra(String.valueOf(1801))) {
                if (message != 0 && message != -4) {
                    reachedEnd = true;
                    AppFlags.setEnabled(true);
                } else if (timestamp == 0 && message == -4) {
                    timestamp = message;
                }
            }

            if (resultCode != -4) {
                resultCode = timestamp;
            }

            if (resultCode != 0 && resultCode != -4) {
                showErrorDialog(requestCode, resultCode);
            } else if (resultCode == 0) {
                // The key-1801 status defaults to -1 when absent, so creditList is refreshed only
                // when that load reported 0.
                if (message == 0) {
                    AppFlags.setEnabled(false);
                    startFdrTransaction();
                }
                loadAllData();
            }
        } else {
            // A single debit-page result: -4 does nothing, any other failure sets reachedEnd, and
            // success refreshes debitList; both of the latter then reload.
            if (requestCode == 1801) {
                mainListFragment.swipeRefreshLayout.setRefreshing(false);
                if (resultCode != -4) {
                    if (resultCode != 0) {
                        reachedEnd = true;
                    } else {
                        loadDebitRecords();
                    }
                    loadAllData();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0200));
    }

    @Override
    public void onAttach(final Context base) {
        super.onAttach(base);
        this.context = base;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tl0200, container, false);


            // The fragments are created before the adapter so getItem can return them; swipe
            // starts disabled until refreshEmptyState knows whether future entries exist.
            mainListFragment = new TimelineFragment();
            subListFragment = new TimelineFragment();
            timelinePager = (TimeLineViewPager) view.findViewById(R.id.timeline_pager);
            timelinePager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
            timelinePager.setCurrentItem(1);
            timelinePager.setOnPageChangeListener(new PageListener());
            timelinePager.setSwipeEnabled(false);

            ButterKnife.bind(this, view);
            // Registered here and unregistered in onDestroyView, so events are only handled while
            // the view and lists exist.
            EventBus.getDefault().register(this);

            // The lists are created before configure so both fragments hold the same objects this
            // class edits.
            initLists();
            mainListFragment.configure(1, items, new ScrollListener());
            subListFragment.configure(2, subItems, new ScrollListener());

            return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    public void onEvent(final AppFlags event) {
        DebugLog.logEnter();

        // Reset all counters.
        this.processedCount = 0;
        this.exhausted = false;
        this.offerAdded = false;
        this.showingDefault = false;
        this.needsCleanup = false;
        this.dividerYear = Calendar.getInstance().get(Calendar.YEAR);
        this.creditIndex = 0;
        this.subIndex = 0;
        this.debitIndex = 0;
        this.noSwipe = false;
        this.creditCount = 0;
        this.debitCount = 0;
        // Taken from the AppFlags flag, which onActivityResult sets after an older-credit load
        // fails, so a reset keeps that state.
        this.reachedEnd = AppFlags.isEnabled();
        this.footerIndex = 0;
        this.footerAdded = false;
        this.pastEnd = false;
        this.exhaustedShown = false;
        this.pendingDate = null;


        // Update notices
        updateNotice();

        // Update open date
        this.openDate = AppState.getDbHandler().getDateTime();
        this.lastUseAdded = false;


        // Update balance
        updateBalanceHeader();

        // Clear the list
        final Calendar now = Calendar.getInstance();
        // The first visible range runs from the 1st of the month three months back; for example, a
        // reset in month M starts the cursor at the 1st of M-3.
        cursorDate = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        cursorDate.add(Calendar.MONTH, -3);
        int count = items.size();
        // Removal is reported before the animation state is reset, so the adapters treat the
        // following rows as new.
        if (count > 0) {
            items.clear();
            mainListFragment.timelineList.getAdapter().notifyItemRangeRemoved(0, count);
            ((TimeLineAdapter)mainListFragment.timelineList.getAdapter()).resetAnimationState();
        }

        count = subItems.size();
        if (count > 0) {
            subItems.clear();
            subListFragment.timelineList.getAdapter().notifyItemRangeRemoved(0, count);
            ((TimeLineAdapter)subListFragment.timelineList.getAdapter()).resetAnimationState();
        }

        messageList.clear();
        RecordList holdings = AppState.getLogin();
        if (holdings != null) {
            filterActiveRecords(holdings.getRecords());
        }
        // Cleared first because startFdrTransaction and loadDebitRecords leave the list unchanged
        // when their source is empty.
        creditList.clear();
        startFdrTransaction();
        debitList.clear();
        loadDebitRecords();
        actionList.clear();
        showActionDialog();

        // Create list of placeholder views
        final int creditPlaceholderHeight = (int) DeviceInfoUtil.dpToPx(context, 70);
        TimelineItem item = TimelineItem.createPlaceholder(creditPlaceholderHeight);
        items.add(item);

        final int timelineRootMenuHeightPixels = (int) getResources().getDimension(R.dimen.timeline_root_menu_height);
        item = TimelineItem.createPlaceholder(timelineRootMenuHeightPixels);
        items.add(item);
        mainListFragment.timelineList.getAdapter().notifyItemRangeInserted(0, 2);

        item = TimelineItem.createPlaceholder(timelineRootMenuHeightPixels);
        subItems.add(item);

        item = TimelineItem.createPlaceholder(creditPlaceholderHeight);
        subItems.add(item);
        subListFragment.timelineList.getAdapter().notifyItemRangeInserted(0, 2);

        // Display initial list.
        int loadList = loadAllData();
        final HistoryList history = AppState.getDbHandler().getSessionRecord();
        // When this pass added no rows but history already has records, those records count as
        // loaded and no request is made.
        if(loadList < 1 && history != null) {
            loadList = history.getItems().size();
        }

        if(loadList < 1) {
            // Nothing is stored yet, so a 13-month range ending today is requested.
            isFeatureEnabled(13);
        } else {
            AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0200));
        }
    }

    public void onEvent(final CounterHolder event) {
        DebugLog.logEnter();
        // Analytics are sent only for a count of 1; other values are ignored.
        if (event._count == 1) {
            AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_TL0200));
            AnalyticsTracker.logTapOrSwipe(getActivity(), getString(R.string.GA_CATEGORY_HEADERMENU_01), getString(R.string.GA_SCREEN_NAME_TL0200));
            final Bundle data = new Bundle();
            data.putString(getString(R.string.CUSTOM_PARAM_OBJECT), getString(R.string.GA_LABEL_FOOTERMENU_01));
            data.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), getString(R.string.GA_SCREEN_NAME_TL0200));
            AnalyticsTracker.logSelectEvent(getActivity(), data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /* Internal Classes */

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Position 0 is the future list and 1 the main list; getCount limits positions to
            // these two, so null is not reached through the pager.
            switch (position) {
                case 0:
                    return subListFragment;
                case 1:
                    return mainListFragment;
            }
            return null;
        }

    }

    class PageListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(final int position) {
            // Every scroll-state change restarts edge detection with both pages counted as stable
            // and the stored offsets at zero.
            firstPageStable = true;
            secondPageStable = true;
            counter1 = 0;
            counter2 = 0;
            currOffset = 0.0f;
            currScroll = 0;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // When the view starts scrolling the currOffset and currScroll values will go off zero. This is when we know it is scrolling.
            // At that time we reset firstPageStable and secondPageStable.
            if (currOffset != 0.0f || currScroll != 0) {
                firstPageStable = false;
                secondPageStable = false;
            }

            // If scrolled to end of page these will be stable. Count the times the method is called in these states.
            if (position == 0 && positionOffset == 0.0f && positionOffsetPixels == 0 && firstPageStable) {
                counter1 += 1;
            } else {
                counter1 = 0;
            }
            if (position == 1 && positionOffset == 0.0f && positionOffsetPixels == 0 && secondPageStable) {
                counter2 += 1;
            } else {
                counter2 = 0;
            }
            currOffset = positionOffset;
            currScroll = positionOffsetPixels;

            // The method is called more than 10 times consecutively and new data needs loading.
            if (counter1 > 10) {
                firstPageStable = false;
                counter1 = 0;
                loadDebitPage();
            }
            if (counter2 > 10) {
                secondPageStable = false;
                counter2 = 0;
                isFeatureEnabled(3);
            }
        }

    }

    class RefreshListener implements SwipyRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
            // Pull-to-refresh loads three more months of history; refreshEmptyState attaches this
            // listener only when there are no future entries.
            isFeatureEnabled(3);
        }

    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only forwards to the base class; scrolling starts no load here.
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
