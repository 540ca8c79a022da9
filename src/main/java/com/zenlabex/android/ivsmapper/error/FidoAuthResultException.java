/*
 * Checked exception with no members of its own, so callers must catch or declare it.
 */
package com.zenlabex.android.ivsmapper.error;

public class FidoAuthResultException extends Exception {
}
