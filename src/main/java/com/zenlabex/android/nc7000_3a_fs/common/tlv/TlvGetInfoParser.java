package com.zenlabex.android.nc7000_3a_fs.common.tlv;

/**
 * Parses a GetInfo command or response into one flat map of tags.
 */
public class TlvGetInfoParser extends TlvAssertionParser {
}
