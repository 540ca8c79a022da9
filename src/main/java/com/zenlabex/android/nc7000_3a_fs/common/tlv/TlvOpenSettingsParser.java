package com.zenlabex.android.nc7000_3a_fs.common.tlv;

/**
 * Parses a OpenSettings command or response into one flat map of tags.
 */
public class TlvOpenSettingsParser extends TlvAssertionParser {
}
