/*
 * Holds a value split into three string parts and rebuilds it by joining them in order part1,
 * part2, part3. Each part starts empty, each setter returns true, and every accessor logs its
 * entry.
 */
package jp.co.norrevia.jibunmain.model;

public class PushKeyParts {

    private String part1;
    private String part2;
    private String part3;

    public PushKeyParts() {
        DebugLog.logEnter();
        this.part1 = "";
        this.part2 = "";
        this.part3 = "";
    }

    public String getKey() {
        DebugLog.logEnter();
        // Plain string concatenation, so a part set to null appears as the text "null" in the
        // result.
        return this.getPart1() + this.getPart2() + this.getPart3();
    }

    public boolean setPart3(String part3) {
        DebugLog.logEnter();
        this.part3 = part3;
        return true;
    }

    public String getPart3() {
        DebugLog.logEnter();
        return this.part3;
    }

    public boolean setPart2(String part2) {
        DebugLog.logEnter();
        this.part2 = part2;
        return true;
    }

    public String getPart2() {
        DebugLog.logEnter();
        return this.part2;
    }

    public boolean setPart1(String part1) {
        DebugLog.logEnter();
        this.part1 = part1;
        return true;
    }

    public String getPart1() {
        DebugLog.logEnter();
        return this.part1;
    }

}
