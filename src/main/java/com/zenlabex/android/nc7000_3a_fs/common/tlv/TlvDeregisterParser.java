package com.zenlabex.android.nc7000_3a_fs.common.tlv;

/**
 * Parses a Deregister command or response into one flat map of tags.
 */
public class TlvDeregisterParser extends TlvAssertionParser {
}
