/*
 * Holds one int that starts at 0 and is read and replaced through its accessors.
 */
package jp.co.norrevia.jibunmain.model;

public class Counter {
    private int value;

    public Counter() {
        this.value = 0;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
