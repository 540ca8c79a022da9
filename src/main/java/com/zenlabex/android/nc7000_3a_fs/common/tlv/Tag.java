package com.zenlabex.android.nc7000_3a_fs.common.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * One TLV tag; later tags with the same id are kept in siblings of the first.
 */
public class Tag {
    public int id;
    public int length;
    public byte[] value;
    /**
     * Tags.add appends here only on the first tag of a repeated id.
     */
    public List<Tag> siblings = new ArrayList<Tag>();
}
