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
    private String detailPageUrl;

    public ItemDetail()
    {
        DebugLog.logEnter();
        this.title = null;
        this.date2 = null;
        this.time2 = null;
        this.memo2 = null;

        // New instances always carry the remark "1" on the inherited record.
        setRemark( "1" );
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


    // The contents list fields (IF 1821) over the record fields: contents_id is the product name,
    // contents_title the note, expl the memo, prvdr the product code, mark the date, bnnr_img_url
    // the time; policy_seq (date2) is the key. The notebook row (In0800) keeps ContentItem's
    // description, start date, end date, url, amount and rate as the product name, product code,
    // date, time, note and memo.
    public void setDetailPageUrl( String url )
    {
        this.detailPageUrl = url;
    }

    public String getDetailPageUrl()
    {
        return detailPageUrl;
    }
}
