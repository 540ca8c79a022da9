/*
 * Holds one timeline row as public fields, filled either through the constructors or by static
 * factories that map a TimestampRecord, a PushEntry, a DateInfo or an Offer onto them. ItemType
 * names the row kinds and tells which have detail, an icon or a numeric code. The transaction
 * factory also looks up a description in a resource table that is loaded lazily and shared by all
 * items, where the first row matching by type and keyword wins.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.Date;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DateInfo;
import jp.co.norrevia.jibunmain.model.Offer;
import jp.co.norrevia.jibunmain.model.PushEntry;
import jp.co.norrevia.jibunmain.model.TimestampRecord;

public class TimelineItem
{
    public enum ItemType
    {
        Credit,
        Debit,
        Offer,
        MOffer,
        AIFOffer,
        Text,
        DashedLineText,
        ExhaustedText,
        Blank,
        ;


        /**
         * True for the five data-carrying types; text, dashed-line, exhausted and blank rows have
         * no detail.
         */
        public boolean hasDetail()
        {
            switch (this) {
                case Credit:
                case Debit:
                case Offer:
                case MOffer:
                case AIFOffer:
                    return true;
                default:	// includes DashedLineText, and ExhaustedText
                    return false;
            }
        }

        /**
         * Only Credit, Debit and Offer have icons; any other type throws IllegalStateException, so
         * check the type before calling.
         */
        public int getIconResId()
        {
            switch (this) {
                case Credit:
                    return R.drawable.icon_credit;
                case Debit:
                    return R.drawable.icon_debit;
                case Offer:
                    return R.drawable.icon_offer;
                default:	// includes DashedLineText, and ExhaustedText
                    throw new IllegalStateException();
            }
        }

        /**
         * Credit maps to 1, matching the flag value fromTransaction turns into Credit, and Debit
         * to 2; every other type throws.
         */
        public int getTypeCode()
        {
            switch (this) {
                case Credit:
                    return 1;
                case Debit:
                    return 2;
                default:	// includes DashedLineText, and ExhaustedText
                    throw new IllegalStateException();
            }
        }
    }

    public ItemType	type;
    public int		index;
    public Calendar	date;
    public String	text;
    public String	linkUrl;
    public long	amount;
    public int	state;
    public boolean enabled;

    public String title;      //タイトル
    public String subtitle;   //サプタイトル
    public String detailText; //詳細情報
    public String dateText;   //日付
    public String amountText;
    public String extraText;  //グレー背景に入れる文字列
    public boolean hasExtra;  //背景色をつけるフラグ

    public boolean flagged = false;

    /**
     * Defaults to a Blank row with no text, date or amount.
     */
    public TimelineItem()
    {
        this(ItemType.Blank);
    }

    public TimelineItem(ItemType type)
    {
        this(type, null);
    }

    public TimelineItem(ItemType type, String text)
    {
        this(type, text, null, 0);
    }

    /**
     * The Date is copied into a new Calendar in the default time zone, and a null date leaves date
     * null. Every constructor path starts with state 0 and enabled true.
     */
    public TimelineItem(ItemType type, String text, Date date, int amount)
    {
        this.type = type;
        this.text = text;
        if (date != null) {
            this.date = Calendar.getInstance();
            this.date.setTime(date);
        }
        this.amount = amount;
        state = 0;
        enabled = true;
    }

    /**
     * index is the only field set beyond the Blank defaults.
     */
    public static TimelineItem createPlaceholder(int index)
    {
        TimelineItem item = new TimelineItem(TimelineItem.ItemType.Blank);
        item.index = index;
        return item;
    }

    /**
     * Built from resources on first use and reused for all later calls, whatever Context they
     * pass.
     */
    private static DescriptionTable descriptionTable;
    public static TimelineItem fromTransaction(Context context, TimestampRecord txn)
    {
        if (descriptionTable == null)
            descriptionTable = new DescriptionTable(context);

        TimelineItem e = new TimelineItem();
        e.date = Calendar.getInstance();
        e.date.setTime(txn.parseDateText());

        e.title = txn.getTag();
        // amount holds the record's getTimestamp value unchanged.
        e.amount = txn.getTimestamp();

        byte flags = txn.getFlag();
        // The lookup uses the raw flag and the tag; without a match, the tag itself becomes the
        // text.
        e.text = descriptionTable.findDescription(flags, e.title);

        // Flag 1 gives a Credit with a deposit prefix; any other flag, 0 included, gives a Debit
        // with a withdrawal prefix. Example: flag 1 and a tag matching no row give "入金：" followed
        // by the tag.
        if (flags == 1) {
            e.type = ItemType.Credit;
            e.text = String.format("入金：%s", e.text);
        } else {
            e.type = ItemType.Debit;
            e.text = String.format("出金：%s", e.text);
        }
        return e;
    }

    public static TimelineItem fromMOffer(PushEntry entry, boolean backgroundNeeded)
    {
        TimelineItem entryItem = new TimelineItem(ItemType.MOffer, entry.getBody());
        // Fields hold different data here than their names suggest, e.g. amountText gets the URL
        // and dateText the sender, so code that reads MOffer rows must follow this mapping.
        entryItem.amountText = entry.getUrl();
        entryItem.date = entry.getScheduledDate();
        entryItem.detailText = entry.getChannel();
        entryItem.title = entry.getTag();
        entryItem.subtitle = entry.getNote();
        entryItem.dateText = entry.getSender();
        entryItem.extraText = entry.getTitle();
        entryItem.enabled = true;
        // Only this factory sets hasExtra.
        entryItem.hasExtra = backgroundNeeded;

        return entryItem;
    }

    public static TimelineItem fromAifOffer(DateInfo info)
    {
        TimelineItem entryItem = new TimelineItem(ItemType.AIFOffer, info.getNote());
        entryItem.amountText = info.getPlace();
        entryItem.date = info.getCalendar();
        entryItem.dateText = info.getCode();
        entryItem.detailText = info.getSource();
        entryItem.title = info.getCategory();
        entryItem.subtitle = info.getRemark();
        entryItem.linkUrl = info.getTitle();
        entryItem.enabled = true;

        return entryItem;
    }

    public static TimelineItem fromOffer(Offer message)
    {
        TimelineItem e = new TimelineItem(ItemType.Offer, message.getSubject());
        e.subtitle = message.getBody();
        // Closed offers become disabled rows.
        e.enabled = message.isNotClosed();

        return e;
    }

    private static class DescriptionTable
    {
        class DescriptionEntry {
            byte type;
            String keyword;
            String description;

            public DescriptionEntry(byte type, String keyword, String description)
            {
                this.type = type;
                this.keyword = keyword;
                this.description = description;
            }
        }

        private DescriptionEntry[] entries;

        public DescriptionTable(Context context)
        {
            loadEntries(context);
        }

        private void loadEntries(Context context)
        {
            Resources res = context.getResources();
            // 各行は「種別<TAB>キーワード<TAB>説明」の形式
            String[] contents = res.getStringArray(R.array.detail_description_texts);
            // One entry per resource line, kept in resource order; that order decides which match
            // findDescription returns.
            entries = new DescriptionEntry[contents.length];
            for (int i=0; i < contents.length; i++) {
                String[] triple = contents[i].split("\\t");
                // Each line needs at least three tab-separated parts and a type that fits in a
                // byte; otherwise parseByte or the array index throws, the exception leaves
                // fromTransaction, descriptionTable stays null, and the next call tries again.
                entries[i] = new DescriptionEntry(Byte.parseByte(triple[0]), triple[1], triple[2]);
            }
        }

        public String findDescription(byte type, String keyword)
        {
            for (DescriptionEntry e : entries) {
                // Matches by substring: the entry keyword may occur anywhere in the given keyword.
                // A null keyword throws once an entry of the same type is reached.
                if (e.type == type && keyword.contains(e.keyword))
                    return e.description;
            }
            return keyword;
        }
    }
}
