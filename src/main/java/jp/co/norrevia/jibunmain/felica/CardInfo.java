/*
 * Common view of a read card: its number and balance.
 */
package jp.co.norrevia.jibunmain.felica;

public interface CardInfo {

    public String getCardNumber();

    public long getBalance();
}
