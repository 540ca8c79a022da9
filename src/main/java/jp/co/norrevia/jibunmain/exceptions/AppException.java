/*
 * A checked exception that carries only a message, so callers must declare or catch it.
 */
package jp.co.norrevia.jibunmain.exceptions;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
