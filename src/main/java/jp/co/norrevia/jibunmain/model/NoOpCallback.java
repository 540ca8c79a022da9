/*
 * Offers four callbacks, for a count, a title, a message and an error, each with an empty body.
 */
package jp.co.norrevia.jibunmain.model;

public class NoOpCallback {
    public void onCountChanged(int count) {
    }

    public void onTitleChanged(String title) {
    }

    public void onMessage(String message) {
    }

    public void onError(String message) {
    }
}
