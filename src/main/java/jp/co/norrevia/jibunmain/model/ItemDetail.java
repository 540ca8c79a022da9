package jp.co.norrevia.jibunmain.model;

/**
 * Holds a title plus date, time and memo strings; every field starts null, so callers must check
 * before use.
 */
public class ItemDetail extends Record
{
    private String title;
    private String date2;
    private String time2;
    private String memo2;
    private String flag;

    public ItemDetail()
    {
        DebugLog.logEnter();
        this.title = null;
        this.date2 = null;
        this.time2 = null;
        this.memo2 = null;

        // New instances carry the notebook flag "1" (in the notebook); "2" marks one taken out.
        this.flag = "1";
    }

    public void setFlag( String flag )
    {
        this.flag = flag;
    }

    public String getFlag()
    {
        return flag;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setMemo2( String memo2 )
    {
        this.memo2 = memo2;
    }

    public String getMemo2()
    {
        return memo2;
    }

    public void setDate2( String date2 )
    {
        this.date2 = date2;
    }

    public String getDate2()
    {
        return date2;
    }

    public void setTime2( String time2 )
    {
        this.time2 = time2;
    }

    public String getTime2()
    {
        return time2;
    }


    // The contents list fields (IF 1821) sit in the record fields that ContentItem(kind, Record)
    // reads for their roles: contents_id in the product code (startDate), contents_title the
    // product name (description), expl the note (amount), prvdr the memo (rate), mark the remark
    // (note), bnnr_img_url the status (imageUrl) and dtl_page_url, the link, the time (url);
    // policy_seq (date2) is the key; the notebook flag has its own field. The notebook row (In0800)
    // keeps ContentItem's description, start date, end date, url, image url, amount and rate as the
    // product name, product code, date, time, status, note and memo.
    public void setDetailPageUrl( String url )
    {
        setTime( url );
    }

    public String getDetailPageUrl()
    {
        return getTime();
    }
}
