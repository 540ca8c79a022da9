/*
 * Holds one stage record: a stage name, a rank, five remaining-count strings, a start date and a
 * plan value, all reset to defaults on construction. Counts are stored raw and turned into display
 * text only when read, using string resources from the context that AppState returns. The start
 * date feeds an age band computed through CalendarUtil, and the plan value is reduced to 1 or 2
 * when set. The methods at the end route other names onto these same setters and getters.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.CalendarUtil;
import jp.co.norrevia.jibunmain.session.AppState;

public class StageInfo {
    /**
     * 移行中ステージ名
     */
    private String stageName;

    /**
     * 本日のステージレベル
     */
    private String rank;

    /**
     * 月額プランの残メッセージ数
     */
    private String freeCountMonthly;

    /**
     * 週額プランの残メッセージ数
     */
    private String freeCountWeekly;

    /**
     * 日額プランの残メッセージ数
     */
    private String freeCountDaily;

    /**
     * ３日プランの残メッセージ数
     */
    private String freeCountSpecial;

    /**
     * 年額プランの残メッセージ数
     */
    private String freeCountYearly;

    /**
     * 開始日
     */
    private Calendar startDate;

    /**
     * 所有プラン
     */
    private String planType;

    /**
     * コンストラクタ
     */
    public StageInfo() {
        DebugLog.logEnter();

        // reset is public and can be called again later to restore the same defaults.
        this.reset();
    }

    /**
     * 初期化処理
     */
    public void reset() {
        this.stageName        = "";
        // Rank starts as "00" rather than empty; the other strings start empty, and the start date
        // starts null, which getAgeGroup treats as unset.
        this.rank             = "00";
        this.freeCountMonthly = "";
        this.freeCountWeekly  = "";
        this.freeCountDaily   = "";
        this.freeCountSpecial = "";
        this.freeCountYearly  = "";
        this.startDate        = null;
        this.planType         = "";
    }

    /**
     * 移行中のステージ名を取得する。
     *
     * @return 移行中のステージ名
     */
    public String getStageName() {
        DebugLog.logEnter();

        return this.stageName;
    }

    /**
     * 移行中のステージ名を設定する。
     *
     * @param stageName 移行中のステージ名
     */
    public void setStageName(String stageName) {
        DebugLog.logEnter();

        this.stageName = stageName;
    }

    /**
     * 本日のステージレベルを取得する。
     *
     * @return 本日のステージレベル
     */
    public String getRank() {
        DebugLog.logEnter();

        return this.rank;
    }

    /**
     * 本日のステージレベルを設定する。
     *
     * @param rank 本日のステージレベル
     */
    public void setRank(String rank) {
        DebugLog.logEnter();

        this.rank = rank;
    }

    /**
     * 月額プランの残メッセージ数を整形して返す。<br>
     *
     * @return 月額プランの残メッセージ数
     */
    public String getFreeCountMonthly() {
        DebugLog.logEnter();

        // The stored string is formatted on each read, so a value set as "5" comes back with the
        // unit text appended.
        String receiveData = this.freeCountMonthly;

        return this.formatFreeCount(receiveData);
    }

    /**
     * 月額プランの残メッセージ数を設定する。
     *
     * @param freeCountMonthly 月額プランの残メッセージ数
     */
    public void setFreeCountMonthly(String freeCountMonthly) {
        DebugLog.logEnter();

        this.freeCountMonthly = freeCountMonthly;
    }

    /**
     * 週額プランの残メッセージ数を整形して返す。<br>
     *
     * @return 週額プランの残メッセージ数
     */
    public String getFreeCountWeekly() {
        DebugLog.logEnter();

        String receiveData = this.freeCountWeekly;

        return this.formatFreeCount(receiveData);
    }

    /**
     * 週額プランの残メッセージ数を設定する。
     *
     * @param freeCountWeekly 週額プランの残メッセージ数
     */
    public void setFreeCountWeekly(String freeCountWeekly) {
        DebugLog.logEnter();

        this.freeCountWeekly = freeCountWeekly;
    }

    /**
     * 日額プランの残メッセージ数を整形して返す。<br>
     *
     * @return 日額の残メッセージ数
     */
    public String getFreeCountDaily() {
        DebugLog.logEnter();

        String receiveData = this.freeCountDaily;

        return this.formatFreeCount(receiveData);
    }

    /**
     * 日額プランの残メッセージ数を設定する。
     *
     * @param freeCountDaily 日額プランの残メッセージ数
     */
    public void setFreeCountDaily(String freeCountDaily) {
        DebugLog.logEnter();

        this.freeCountDaily = freeCountDaily;
    }

    /**
     * ３日プランの残メッセージ数を整形して返す。<br>
     *
     * @return ３日プランの残メッセージ数
     */
    public String getFreeCountSpecial() {
        DebugLog.logEnter();

        String receiveData = this.freeCountSpecial;

        return this.formatFreeCount(receiveData);
    }

    /**
     * ３日プランの残メッセージ数を設定する。
     *
     * @param freeCountSpecial ３日プランの残メッセージ数
     */
    public void setFreeCountSpecial(String freeCountSpecial) {
        DebugLog.logEnter();

        this.freeCountSpecial = freeCountSpecial;
    }

    /**
     * 年額プランの残メッセージ数を整形して返す。<br>
     *
     * @return 年額プランの残メッセージ数
     */
    public String getFreeCountYearly() {
        DebugLog.logEnter();

        String receiveData = this.freeCountYearly;

        return this.formatFreeCount(receiveData);
    }

    /**
     * 年額プランの残メッセージ数を設定する。
     *
     * @param freeCountYearly 年額プランの残メッセージ数
     */
    public void setFreeCountYearly(String freeCountYearly) {
        DebugLog.logEnter();

        this.freeCountYearly = freeCountYearly;
    }

    /**
     * ステージ名が設定されているかを判定して返す。
     *
     * @return true:設定している、false：設定していない
     */
    public boolean hasStageName() {
        DebugLog.logEnter();

        // Only the exact empty string counts as unset; a null passed to setStageName counts as
        // set.
        return !"".equals(this.stageName);
    }

    /**
     * 受信データを表示用に整形して返す。
     *
     * @param receiveData 受信データ
     * @return 表示用文字列
     */
    private String formatFreeCount(String receiveData) {
        String result = null;
        Context context = AppState.getAppContext();
        // Null and empty both give the error text. Otherwise "99" alone gives the infinity text,
        // and any other value such as "3" is returned as "3" followed by the unit text. No numeric
        // check is made, so "099" also gets the unit.
        if (receiveData == null || receiveData.isEmpty()) {
            result = context.getString(R.string.STAGE_INFO_ERROR_FREE_COUNT);
        } else {
            if (!"99".equals(receiveData)) { // 99は無限大
                result = receiveData + context.getString(R.string.STAGE_INFO_FREE_COUNT_UNIT);
            } else {
                result = context.getString(R.string.STAGE_INFO_INFINITY_FREE_COUNT);
            }
        }

        return result;
    }

    /**
     * 「開始日」を設定する。<br>
     * 
     * @param startDate 開始日
     */
    public void setStartDate(Date startDate) {
        DebugLog.logEnter();
        
        // A null date is ignored and any earlier start date is kept; the Calendar is created on
        // the first call and reused after that.
        if (startDate != null) {
            if (this.startDate == null) {
                this.startDate = Calendar.getInstance();
            }
            this.startDate.setTime(startDate);
        }
    }

    /**
     * 「開始日」から年代区分を取得する。<br>
     * 30歳未満は1、未設定の場合は2とする
     * 
     * @return 年代区分
     */
    public int getAgeGroup() {
        DebugLog.logEnter();

        int age = 2;
        // Bands by the whole-year age from CalendarUtil: under 30 gives 1, 30 to 39 gives 2, 40 to
        // 49 gives 3, 50 to 59 gives 4, and 60 or over gives 5, so 45 gives 3. With no start date
        // the result is 2, the same as the 30s band.
        if (this.startDate != null) {
            age = CalendarUtil.calculateAge(this.startDate);
            if (age < 30){
                age = 1;
            } else if (age < 40){
                age = 2;
            }else if (age < 50){
                age = 3;
            } else if (age < 60) {
                age = 4;
            } else {
                age = 5;
            }
        }
        return age;
    }

    /**
     * 所有プランを設定する。<br>
     * 
     * @param planType 所有プラン
     */
    public void setPlanType(String planType) {
        DebugLog.logEnter();
        
        // Only the exact string "1" stores "2"; anything else, including null or "2", stores "1".
        String value = String.valueOf(1);
        if ("1".equals(planType)) {
            value = String.valueOf(2);
        }
        this.planType = value;
    }

    /**
     * 所有プランを返す。<br>
     * 
     * @return 所有プラン 1 または 2
     */
    public int getPlanType() {
        DebugLog.logEnter();

        int result = 1;
        // A stored "2" gives 2; the empty string left by reset and every other value give 1.
        if (String.valueOf(2).equals(this.planType)) {
            result = 2;
        }
        return result;
    }

    // The names the stage reply (IF 1701) is stored under, in the order of its fields.
    public void setCurrentStage(String value) {
        setStageName(value);
    }

    public String getStageCode() {
        return getStageName();
    }

    public void setStageUpStatus(String value) {
        setRank(value);
    }

    public void setAtmRemFreeDebitCount(String value) {
        // Each of these methods forwards its argument unchanged, so the monthly, weekly, daily,
        // special and yearly counts take the values passed to setAtmRemFreeDebitCount,
        // setAtmRemFreeJpDebitCount, setAtmRemFreeCreditCount, setFurikomiRemFreeCount and
        // setBuffer4Met in that order.
        setFreeCountMonthly(value);
    }

    public void setAtmRemFreeJpDebitCount(String value) {
        setFreeCountWeekly(value);
    }

    public void setAtmRemFreeCreditCount(String value) {
        setFreeCountDaily(value);
    }

    public void setFurikomiRemFreeCount(String value) {
        setFreeCountSpecial(value);
    }

    public void setBuffer4Met(String value) {
        setFreeCountYearly(value);
    }

    public void setBirthDate(Date value) {
        // Goes through setStartDate, so a null here keeps the earlier date, and getAgeGroup works
        // from the date given.
        setStartDate(value);
    }

    public void setGender(String value) {
        // Goes through setPlanType, so setGender("1") makes getPlanType return 2 and any other
        // value makes it return 1.
        setPlanType(value);
    }
}
