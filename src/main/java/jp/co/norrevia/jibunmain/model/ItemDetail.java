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
    // the time; policy_seq (date2) is the key.
    public String getKey()
    {
        return getDate2();
    }

    public String getContentsId()
    {
        return getProductName();
    }

    public void setContentsId( String contentsId )
    {
        setProductName(contentsId);
    }

    public void setContentsTitle( String contentsTitle )
    {
        setNote(contentsTitle);
    }

    public void setContentTitle( String contentsTitle )
    {
        setContentsTitle(contentsTitle);
    }

    public String getContentsTitle()
    {
        return getNote();
    }

    public void setExplanation( String explanation )
    {
        setMemo(explanation);
    }

    public void setDetail( String explanation )
    {
        setExplanation(explanation);
    }

    public String getExplanation()
    {
        return getMemo();
    }

    public void setProvider( String provider )
    {
        setProductCode(provider);
    }

    public String getProvider()
    {
        return getProductCode();
    }

    public void setMark( String mark )
    {
        setDate(mark);
    }

    public String getMark()
    {
        return getDate();
    }

    public void setBannerImageUrl( String url )
    {
        setTime(url);
    }

    public void setImageUrl( String url )
    {
        setBannerImageUrl(url);
    }

    public String getBannerImageUrl()
    {
        return getTime();
    }

    public void setDetailPageUrl( String url )
    {
        this.detailPageUrl = url;
    }

    public void setLinkUrl( String url )
    {
        setDetailPageUrl(url);
    }

    public String getDetailPageUrl()
    {
        return detailPageUrl;
    }

    // The contents row shown in the notebook (In0800), under ContentItem's names.
    public void setDescription( String value )
    {
        setProductName(value);
    }

    public void setStartDate( String value )
    {
        setProductCode(value);
    }

    public void setEndDate( String value )
    {
        setDate(value);
    }

    public void setUrl( String value )
    {
        setTime(value);
    }

    public void setAmount( String value )
    {
        setNote(value);
    }

    public void setRate( String value )
    {
        setMemo(value);
    }
}
