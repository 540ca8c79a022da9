/*
 * Holds one card's id, number, kind and item list, and builds display strings from them. Two
 * methods group the number in fours and differ only in how they handle a number that was never
 * set. The id is turned into text and passed through FormatUtil.formatNumber.
 */
package jp.co.norrevia.jibunmain.details;

import android.content.Context;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.response.FormatUtil;

public class CardInfo {

    private long cardId;
    private String cardNumber;
    private int kind;
    private ArrayList<CardItem> items;

    /**
     * The context is ignored, so the number and items stay null and the id and kind stay zero
     * until their setters run.
     */
    public CardInfo(Context context) {
    }

    public long getCardId() {
        return cardId;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setItems(ArrayList<CardItem> items) {
        this.items = items;
    }

    public ArrayList<CardItem> getItems() {
        return items;
    }

    /**
     * Example: "123456789" gets a space before indexes 4 and 8, giving "1234 5678 9", and an empty
     * number gives "". Throws NullPointerException if the number was never set.
     */
    public String getFormattedCardNumber() {
        StringBuffer result = new StringBuffer("");
        for (int i = 0; i < cardNumber.length(); i++) {
            if ((i > 0) && (i % 4 == 0)) {
                result.append(" ");
            }
            result.append(cardNumber.charAt(i));
        }
        return result.toString();
    }

    /**
     * Same grouping as getFormattedCardNumber, but a null number yields an empty string instead of
     * throwing.
     */
    public String getFormattedCardNumberSafe() {
        StringBuffer result = new StringBuffer("");
        if (cardNumber != null) {
            for (int i = 0; i < cardNumber.length(); i++) {
                if ((i > 0) && (i % 4 == 0)) {
                    result.append(" ");
                }
                result.append(cardNumber.charAt(i));
            }
        }
        return result.toString();
    }

    public String getEncryptedCardId() {
        return FormatUtil.formatNumber(String.valueOf(cardId));
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Returns the raw card number, with no grouping.
     */
    public String getEdyNo() {
        return getCardNumber();
    }
}
