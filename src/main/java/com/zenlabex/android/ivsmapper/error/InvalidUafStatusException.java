/*
 * Checked exception that only inherits from Exception, so methods throwing it must declare it.
 */
package com.zenlabex.android.ivsmapper.error;

public class InvalidUafStatusException extends Exception {
}
