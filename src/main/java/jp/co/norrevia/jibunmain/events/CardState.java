/*
 * A serializable set of public flags plus a card type for one card. Callers set the fields
 * directly; booleans start false and cardType starts null.
 */
package jp.co.norrevia.jibunmain.events;

import java.io.Serializable;

/**
 * カード状態保持
 */
public class CardState implements Serializable {
    public boolean confirmed;
    public boolean enabled;
    public CardType cardType;
    // The account-opening flow the card belongs to.
    public boolean customerConfirmation;
    public boolean cccFlow;
    public boolean useCccProgress;
    public boolean ocrSucceeded;
    public boolean altLayout;
    public boolean checkType;
    public boolean isTest;
}
