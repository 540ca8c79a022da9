/*
 * Checked exception with no fields or constructors of its own beyond those from Exception.
 */
package com.zenlabex.android.ivsmapper.error;

public class InvalidAaidException extends Exception {
}
