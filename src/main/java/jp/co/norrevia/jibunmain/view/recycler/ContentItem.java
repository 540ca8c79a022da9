/*
 * Holds the display values for one row of the content lists as public string fields plus a
 * ContentKind. Most static factories call the Record constructor to copy the shared fields and
 * then fill the type-specific ones. fromSessionUrl and fromRemarks start from an empty item
 * instead. buildBannerHtml builds the HTML page shown in a WebView for a banner or content image,
 * falling back to a bundled asset image if loading fails.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.text.TextUtils;

import jp.co.norrevia.jibunmain.model.CampItem;
import jp.co.norrevia.jibunmain.model.ExtendedRecord;
import jp.co.norrevia.jibunmain.model.FormEntry;
import jp.co.norrevia.jibunmain.model.HowtoItem;
import jp.co.norrevia.jibunmain.model.ItemDetail;
import jp.co.norrevia.jibunmain.model.ItemNote;
import jp.co.norrevia.jibunmain.model.Record;
import jp.co.norrevia.jibunmain.model.Remarks;
import jp.co.norrevia.jibunmain.model.SessionUrl;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 内容系情報表示用 RecyclerViewアイテムデータクラス
 */

public class ContentItem {
    /**
     * Row kinds; buildBannerHtml treats Banner specially and every other kind, or null, as
     * content.
     */
    public static enum ContentKind {
        SuggestCamp,        // おすすめキャンペーン
        SuggestHowtoColumn, // おすすめ ハウツー/コラム
        Camp,
        Qstnnae,
        Column,
        Howto,
        NoteBook,
        Category,
        Banner,
    }
    public ContentKind kind;
    public String title;
    public String subtitle;
    public String body;
    public String startDate;
    public String endDate;
    public String url;
    public String imageUrl;
    public String category;
    public String code;
    public String rate;
    public String amount;
    public String badge;
    public String note;
    public String description;

    /**
     * Copies the shared Record fields; the field names differ from the getters, e.g. startDate
     * holds the product code. Roles of the fields for the content lists: description is the
     * content title, title the campaign code, subtitle the policy sequence, startDate the
     * contents id, endDate the expiration type, category the expiration flag, url the link, amount
     * the detail text, rate the provider, note the mark, code the sub type, body the category
     * name and badge the notebook flag.
     */
    public ContentItem(ContentKind kind, Record record) {
        // Fields not set here (title, subtitle, body, category, code, badge) stay null until a
        // factory fills them.
        this.kind = kind;
        description = record.getProductName();
        startDate = record.getProductCode();
        endDate = record.getDate();
        url = record.getTime();
        imageUrl = record.getStatus();
        amount = record.getNote();
        rate = record.getMemo();
        note = record.getRemark();
    }

    /**
     * Leaves every field but kind null; used by fromSessionUrl and fromRemarks, which fill only
     * their own fields.
     */
    public ContentItem(ContentKind kind) {
        this.kind = kind;
    }

    /**
     * buildBannerHtml
     * バナーWebView用 HTML組み立て。（テンプレートなし）
     */
    public static String buildBannerHtml(String url, ContentKind kind) {
        // 属性値として埋め込むため HTML エスケープする
        String src = (url != null) ? TextUtils.htmlEncode(url) : null;
        // The image sits in an anchor without href, inside a body with zero margin and padding,
        // and is scaled to the full width.
        String html =
                "<html>"
                + "<body style=\"margin:0px;padding:0px;\">"
                + "<a>"
        ;
        // If the image fails to load, Banner rows fall back to in_banner_failure.png, and all
        // other kinds, including a null kind, fall back to in_content_failure.png.
        if (kind!= null && kind.equals(ContentKind.Banner)) {
            html += "<img src=\"" + src + "\" width=\"100%\" onerror=\"this.src='file:///android_asset/in_banner_failure.png'\">";
        } else {
            html += "<img src=\"" + src + "\" width=\"100%\" onerror=\"this.src='file:///android_asset/in_content_failure.png'\">";
        }
        html +=
                 "</a>"
                 + "</body>"
                 + "</html>"
                 ;
        return html;
    }

    /**
     * Builds a campaign row from the shared Record fields plus title, subtitle and the record's
     * value as badge.
     */
    public static ContentItem fromCsvRecord(ContentKind kind, CampItem record) {
        ContentItem content = new ContentItem(kind, record);
        content.title = record.getTitle();
        content.subtitle = record.getSubtitle();
        content.badge = record.getValue();
        return content;
    }

    public static ContentItem fromHowtoItem(ContentKind kind, HowtoItem record) {
        ContentItem content = new ContentItem(kind, record);
        content.body = record.getBody();
        content.badge = record.getRemark();
        return content;
    }

    /**
     * Same shape as fromHowtoItem, with the label as body.
     */
    public static ContentItem fromFormEntry(ContentKind kind, FormEntry record) {
        ContentItem content = new ContentItem(kind, record);
        content.body = record.getLabel();
        content.badge = record.getRemark();
        return content;
    }

    /**
     * Maps host, path, query and session URL into startDate, endDate, amount and rate; all other
     * fields stay null.
     */
    public static ContentItem fromSessionUrl(ContentKind kind, SessionUrl record) {
        ContentItem content = new ContentItem(kind);
        content.startDate = record.getHost();
        content.endDate = record.getPath();
        content.amount = record.getQuery();
        content.rate = record.getSessionUrl();
        return content;
    }

    public static ContentItem fromRemarks(ContentKind kind, Remarks record) {
        ContentItem content = new ContentItem(kind);
        content.amount = record.getMemo();
        content.rate = record.getReference();
        return content;
    }

    public static ContentItem fromExtendedRecord(ContentKind kind, ExtendedRecord record) {
        ContentItem content = new ContentItem(kind, record);
        content.title = record.getNote2();
        content.subtitle = record.getExtra();
        // The remark holds the notebook flag here (Section.updateFlagByKey), not a mark.
        content.badge = record.getRemark();
        // Clears the remark copied by the Record constructor, since this record's remark goes to
        // badge instead.
        content.note = null;
        return content;
    }

    public static ContentItem fromItemDetail(ContentKind kind, ItemDetail record) {
        ContentItem content = new ContentItem(kind, record);

        // Each of the four extra fields is replaced with an empty string when the record returns
        // null, so these items never hold null there.
        content.title = record.getTitle();
        if (content.title == null) {
            content.title = "";
        }
        content.subtitle = record.getDate2();
        if (content.subtitle == null) {
            content.subtitle = "";
        }
        content.category = record.getTime2();
        if (content.category == null) {
            content.category = "";
        }
        content.badge = record.getMemo2();
        if (content.badge == null) {
            content.badge = "";
        }
        return content;
    }

    public static ContentItem fromItemNote(ContentKind kind, ItemNote record) {
        ContentItem content = new ContentItem(kind, record);

        content.code = record.getNote3();

        // Only note3 values "2" and "3" get a body, looked up by product name in the matching
        // label table from the AppState callbacks; any other code leaves body null.
        if ("2".equals(record.getNote3())) {
            content.body = AppState.getCallbacks().getTypeTwoLabels().lookup(record.getProductName());
        } else if ("3".equals(record.getNote3())) {
            content.body = AppState.getCallbacks().getTypeThreeLabels().lookup(record.getProductName());
        }
        return content;
    }
}
