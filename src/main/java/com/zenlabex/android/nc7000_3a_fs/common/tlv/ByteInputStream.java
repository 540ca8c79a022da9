package com.zenlabex.android.nc7000_3a_fs.common.tlv;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads TLV bytes; read(n) gives the next n bytes and throws EOFException when fewer are left.
 */
public class ByteInputStream extends DataInputStream {

    public ByteInputStream(byte[] bytes) {
        super(new ByteArrayInputStream(bytes));
    }

    public byte[] read(int length) {
        byte[] value = new byte[length];
        try {
            readFully(value);
        } catch (IOException e) {
            // The checked IOException leaves through the generic cast unwrapped, so callers need
            // no throws clause and EOFException keeps its type.
            throw ByteInputStream.<RuntimeException>rethrow(e);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at run time.
        throw (T) thrown;
    }
}
