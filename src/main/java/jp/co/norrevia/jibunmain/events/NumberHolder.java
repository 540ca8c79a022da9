/*
 * Wraps one int number, set in the constructor and writable later.
 */
package jp.co.norrevia.jibunmain.events;

/**
 * イベントデータ保持
 */
public class NumberHolder {
    public int _number;

    public NumberHolder(int number) {
        _number = number;
    }
}
