/*
 * Wraps a PersonView source and exposes a customer's names and birthday in a form ready for
 * output. The full name and the birth date come live from the source, while given name, family
 * name and furigana are stored fields. Each of those getters cuts its text to a length cap, then
 * passes it through StringUtils.toFullWidth and StringUtils.normalizeHyphens. Setters store values
 * unchanged, so trimming and conversion happen on every read. With no source set, getFullName,
 * getBirthday and getSourceId return empty strings.
 */
package jp.co.norrevia.jibunmain.model;

import android.icu.text.SimpleDateFormat;

import java.util.Locale;

import jp.co.norrevia.jibunmain.analytics.StringUtils;

public class Person
{
    PersonView source;

    // 顧客情報のプロパティ
    private String remark = "";
    private String familyName = "";
    private String givenName = "";
    private String furigana = "";
    private String birthday = "";

    public Person()
    {
    }

    /**
     * Returns the characters from i up to i2, or up to the end when the string is shorter. For a
     * 50-character name with 0 and 35 it keeps the first 35, and a 10-character name comes back
     * whole.
     */
    private String truncate(String str, int i, int i2)
    {
        String s = "";

        if (str.length() < i2)
        {
            s += str.substring(i, str.length());
        }
        else
        {
            s += str.substring(i, i2);
        }
        return s;
    }

    public String formatBirthday()
    {
        Locale locale = new Locale("ja", "JP", "JP");
        // The ja_JP_JP locale selects the Japanese imperial calendar, so the input is read as an
        // era name followed by the era year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("GGGGy年M月d日", locale);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd");

        String birthDate = null;
        try
        {
            // Parses the source's birth date and rewrites it as yyyy/MM/dd; with a Gregorian
            // default calendar, 平成2年1月5日 becomes 1990/01/05.
            birthDate = simpleDateFormat2.format(simpleDateFormat.parse(getBirthday()));
        }
        catch (Exception e)
        {
            // Any parse failure, including an empty birth date when no source is set, gives an
            // empty string.
            birthDate = "";
        }
        return birthDate;
    }

    public void setGivenName(String givenName)
    {
        this.givenName = givenName;
    }

    public void setSource(PersonView personViewController)
    {
        this.source = personViewController;
    }

    public String getSourceId()
    {
        return this.source != null ? this.source.getAddress() : "";
    }

    public void setFurigana(String furigana)
    {
        this.furigana = furigana;
    }

    public String getGivenName()
    {
        String s = truncate(this.givenName, 0, 35);
        return StringUtils.normalizeHyphens(StringUtils.toFullWidth(s));
    }

    public void setFamilyName(String familyName)
    {
        this.familyName = familyName;
    }

    public String getFurigana()
    {
        String s = truncate(this.furigana, 0, 35);
        return StringUtils.normalizeHyphens(StringUtils.toFullWidth(s));
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getFamilyName()
    {
        String s = truncate(this.familyName, 0, 35);
        return StringUtils.normalizeHyphens(StringUtils.toFullWidth(s));
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    /**
     * Reads from the source, not from the birthday field; the stored value is reachable only
     * through getBirthdayRaw.
     */
    public String getBirthday()
    {
        return this.source != null ? this.source.getBirthDate() : "";
    }

    public PersonView getSource()
    {
        return this.source;
    }

    public String getBirthdayRaw()
    {
        return this.birthday;
    }

    public String[] splitName()
    {
        // Splits at the first full-width space into at most two parts, so a name without one
        // yields a single element.
        String[] namesplit = getFullName().split("　", 2);
        for (int i = 0; i < namesplit.length; ++i)
        {
            if (namesplit[i].contains("　"))
            {
                namesplit[i] = namesplit[i].replace("　", "");
            }

            // 20文字以内に切り捨て
            String str = namesplit[i];
            // The cut to 20 happens before conversion, so the cap counts the source characters.
            namesplit[i] = truncate(str, 0, 20);

            // 全角に変換
            str = namesplit[i];
            namesplit[i] = StringUtils.toFullWidth(str);

            // ハイフン系の文字を正規化
            str = namesplit[i];
            namesplit[i] = StringUtils.normalizeHyphens(str);
        }

        return namesplit;

    }

    public String getFullName()
    {
        return this.source != null ? this.source.getName() : "";
    }

    public String getDisplayName()
    {
        // The display name allows 40 characters, against 35 for the stored name fields.
        String s = truncate(getFullName(), 0, 40);
        return StringUtils.normalizeHyphens(StringUtils.toFullWidth(s));
    }

    public String getRemark()
    {
        return this.remark;
    }
}
