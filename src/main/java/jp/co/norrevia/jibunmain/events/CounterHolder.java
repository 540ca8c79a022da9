/*
 * Wraps one int count, set in the constructor and writable later.
 */
package jp.co.norrevia.jibunmain.events;

/**
 * イベントデータ保持
 */
public class CounterHolder {
    public int _count;

    public CounterHolder(int count) {
        _count = count;
    }
}
