package jp.co.norrevia.jibunmain.model;

/**
 * Plain holder of string fields, all starting as "", with no checks on what is set.
 */
public class ApplicantInfo {

    /**
     * タイトル
     */
    private String title;

    /**
     * サブタイトル
     */
    private String subtitle;

    /**
     * 表示メモ
     */
    private String note;

    /**
     * コード
     */
    private String code;

    /**
     * ラベル
     */
    private String label;

    /**
     * 説明
     */
    private String description;

    /**
     * メモ
     */
    private String memo;

    /**
     * タイプ
     */
    private String type;

    /**
     * グループ
     */
    private String group;

    /**
     * カテゴリ
     */
    private String category;

    /**
     * 所有者
     */
    private String owner;

    /**
     * 保有者
     */
    private String holder;

    /**
     * 期間
     */
    private String period;

    /**
     * 日付
     */
    private String date;

    /**
     * 種別
     */
    private String kind;

    /**
     * 状態
     */
    private String status;

    /**
     * 金額
     */
    private String amount;

    /**
     * 単位
     */
    private String unit;

    /**
     * 備考
     */
    private String remark;

    /**
     * コンストラクタ
     */
    public ApplicantInfo() {
        DebugLog.logEnter();

        // Every field starts as "" rather than null, so getters return "" until set. The setters,
        // however, accept null.
        this.title       = "";
        this.subtitle    = "";
        this.note        = "";
        this.code        = "";
        this.label       = "";
        this.description = "";
        this.memo        = "";
        this.type        = "";
        this.group       = "";
        this.category    = "";
        this.owner       = "";
        this.holder      = "";
        this.period      = "";
        this.date        = "";
        this.kind        = "";
        this.status      = "";
        this.amount      = "";
        this.unit        = "";
        this.remark      = "";
    }

    /**
     * 日付を取得する。
     * @return 日付
     */
    public String getDate() {
        // Getters return the stored reference with no formatting, unlike the StageInfo count
        // getters.
        return date;
    }

    /**
     * 日付を設定する。
     * @param date 日付
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 期間を取得する。
     * @return 期間
     */
    public String getPeriod() {
        return period;
    }

    /**
     * 期間を設定する。
     * @param period 期間
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * 保有者を取得する。
     * @return 保有者
     */
    public String getHolder() {
        return holder;
    }

    /**
     * 保有者を設定する。
     * @param holder 保有者
     */
    public void setHolder(String holder) {
        this.holder = holder;
    }

    /**
     * 金額を取得する。
     * @return 金額
     */
    public String getAmount() {
        // Only setAmount changes this value; setLegacyAmount leaves it as it was.
        return amount;
    }

    /**
     * 何もしない。
     * @param amount 金額
     */
    public void setLegacyAmount(String amount) {
    }

    /**
     * 単位を取得する。
     * @return 単位
     */
    public String getUnit() {
        // Only setUnit changes this value; setLegacyUnit leaves it as it was.
        return unit;
    }

    /**
     * 何もしない。
     * @param unit 単位
     */
    public void setLegacyUnit(String unit) {
    }

    /**
     * 説明を取得する。
     * @return 説明
     */
    public String getDescription() {
        return description;
    }

    /**
     * 金額を設定する。
     * @param amount 金額
     */
    public void setAmount(String amount) {
        // This is the setter that actually writes the amount, in place of the no-op
        // setLegacyAmount.
        this.amount = amount;
    }

    /**
     * ラベルを取得する。
     * @return ラベル
     */
    public String getLabel() {
        return label;
    }

    /**
     * 単位を設定する。
     * @param unit 単位
     */
    public void setUnit(String unit) {
        // This is the setter that actually writes the unit, in place of the no-op setLegacyUnit.
        this.unit = unit;
    }

    /**
     * コードを取得する。
     * @return コード
     */
    public String getCode() {
        return code;
    }

    /**
     * 説明を設定する。
     * @param description 説明
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 表示メモを取得する。
     * @return 表示メモ
     */
    public String getNote() {
        return note;
    }

    /**
     * ラベルを設定する。
     * @param label ラベル
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * タイトルを取得する。
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * コードを設定する。
     * @param code コード
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * サブタイトルを取得する。
     * @return サブタイトル
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 表示メモを設定する。
     * @param note 表示メモ
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 備考を取得する。
     * @return 備考
     */
    public String getRemark() {
        return remark;
    }

    /**
     * タイトルを設定する。
     * @param title タイトル
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * メモを取得する。
     * @return メモ
     */
    public String getMemo() {
        return memo;
    }

    /**
     * サブタイトルを設定する。
     * @param subtitle サブタイトル
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * カテゴリを取得する。
     * @return カテゴリ
     */
    public String getCategory() {
        return category;
    }

    /**
     * 備考を設定する。
     * @param remark 備考
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * グループを取得する。
     * @return グループ
     */
    public String getGroup() {
        // Only setGroup changes this value; setLegacyGroup leaves it as it was.
        return group;
    }

    /**
     * 何もしない。
     * @param group グループ
     */
    public void setLegacyGroup(String group) {
    }

    /**
     * タイプを取得する。
     * @return タイプ
     */
    public String getType() {
        // Only setType changes this value; setLegacyType leaves it as it was.
        return type;
    }

    /**
     * 何もしない。
     * @param type タイプ
     */
    public void setLegacyType(String type) {
    }

    /**
     * 状態を取得する。
     * @return 状態
     */
    public String getStatus() {
        return status;
    }

    /**
     * メモを設定する。
     * @param memo メモ
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * 種別を取得する。
     * @return 種別
     */
    public String getKind() {
        return kind;
    }

    /**
     * カテゴリを設定する。
     * @param category カテゴリ
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 所有者を取得する。
     * @return 所有者
     */
    public String getOwner() {
        // Only setOwner changes this value; setLegacyOwner leaves it as it was.
        return owner;
    }

    /**
     * グループを設定する。
     * @param group グループ
     */
    public void setGroup(String group) {
        // This is the setter that actually writes the group.
        this.group = group;
    }

    /**
     * タイプを設定する。
     * @param type タイプ
     */
    public void setType(String type) {
        // This is the setter that actually writes the type.
        this.type = type;
    }

    /**
     * 何もしない。
     * @param owner 所有者
     */
    public void setLegacyOwner(String owner) {
    }

    /**
     * 状態を設定する。
     * @param status 状態
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 種別を設定する。
     * @param kind 種別
     */
    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * 所有者を設定する。
     * @param owner 所有者
     */
    public void setOwner(String owner) {
        // This is the setter that actually writes the owner.
        this.owner = owner;
    }

    // RequestID, res_param1 and res_param3 of IF 1876, sent back as RequestID, req_param1 and
    // req_param3.
    public String getRequestId() {
        return getTitle();
    }

    public String getReqParam1() {
        return getSubtitle();
    }

    public String getParam1() {
        return getReqParam1();
    }

    public String getReqParam3() {
        return getRemark();
    }

    public String getParam3() {
        return getReqParam3();
    }
}
