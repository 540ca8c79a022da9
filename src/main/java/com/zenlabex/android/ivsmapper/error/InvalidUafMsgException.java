/*
 * Plain checked exception subclass with no added state, which callers must handle or declare.
 */
package com.zenlabex.android.ivsmapper.error;

public class InvalidUafMsgException extends Exception {
}
