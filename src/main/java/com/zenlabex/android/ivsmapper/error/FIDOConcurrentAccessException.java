package com.zenlabex.android.ivsmapper.error;

/**
 * Thrown when a request arrives while NecNC7000 is still busy with another one.
 */
public class FIDOConcurrentAccessException extends RuntimeException {
}
