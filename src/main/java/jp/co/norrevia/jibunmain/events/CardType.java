package jp.co.norrevia.jibunmain.events;

/**
 * カード種類
 */
public enum CardType {

    /**
     * Codes are matched by fromCode, so changing a number breaks lookups of values already stored
     * under the old code.
     */
    LICENCE(0),
    MY_NUMBER_CARD(1),
    RESIDENCE_CARD(2),
    ;

    private final int code;

    CardType(int code) {
        this.code = code;
    }

    /**
     * Get card type enum
     *
     * @param code Code number
     * @return Return card type enum
     */
    public static CardType fromCode(int code) {
        for (CardType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Unknown codes yield null rather than an exception, so callers must null-check.
        return null;
    }

    /**
     * Get code number
     *
     * @return Code number
     */
    public int getCode() {
        return this.code;
    }
}
