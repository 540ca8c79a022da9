/*
 * Holds three label strings, each starting as an empty string, with a getter and a setter for
 * each; every call logs entry through DebugLog, and no value is checked or changed on the way in
 * or out.
 */
package jp.co.norrevia.jibunmain.model;

public class LabelTriple {

    /**
     * ラベル #1 を保持する
     */
    private String firstLabel = "";

    /**
     * ラベル #2 を保持する
     */
    private String secondLabel = "";

    /**
     * ラベル #3 を保持する
     */
    private String thirdLabel = "";

    /**
     * コンストラクタ
     */
    public LabelTriple() {
        // No field is set here, so a new instance reports empty strings, not null, until a setter
        // runs.
        DebugLog.logEnter();
    }

    /**
     * ３番目のラベルを取得する。
     *
     * @return ３番目のラベル
     */
    public String getThirdLabel() {
        DebugLog.logEnter();

        return this.thirdLabel;
    }

    /**
     * ３番目のラベルを設定する。
     *
     * @return 無条件にtrueを返す。
     */
    public boolean setThirdLabel(String thirdLabel) {
        DebugLog.logEnter();

        this.thirdLabel = thirdLabel;

        // The result is always true, and null is stored as given.
        return true;
    }

    /**
     * １番目のラベルを取得する。
     *
     * @return １番目のラベル
     */
    public String getFirstLabel() {
        DebugLog.logEnter();

        return this.firstLabel;
    }

    /**
     * １番目のラベルを設定する。
     *
     * @return 無条件にtrueを返す。
     */
    public boolean setFirstLabel(String firstLabel) {
        DebugLog.logEnter();

        this.firstLabel = firstLabel;

        return true;
    }

    /**
     * ２番目のラベルを取得する。
     *
     * @return ２番目のラベル
     */
    public String getSecondLabel() {
        DebugLog.logEnter();

        return this.secondLabel;
    }

    /**
     * ２番目のラベルを設定する。
     *
     * @return 無条件にtrueを返す。
     */
    public boolean setSecondLabel(String secondLabel) {
        DebugLog.logEnter();

        this.secondLabel = secondLabel;

        return true;
    }

}
