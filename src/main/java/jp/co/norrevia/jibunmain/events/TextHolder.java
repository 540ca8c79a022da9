/*
 * Wraps one string, fixed in the constructor by a final field.
 */
package jp.co.norrevia.jibunmain.events;

/**
 * イベントデータ保持
 */
public class TextHolder {
    public final String _text;

    public TextHolder(String text) {
        _text = text;
    }
}
