/*
 * Checked exception that adds nothing to Exception; throwers must declare it or catch it.
 */
package com.zenlabex.android.ivsmapper.error;

public class HttpStatusException extends Exception {
}
