// Stand-in for the one-time-password SDK utilities library white-box table deserializer (vendor library, not
// served): fills tables in row-major order and reads a GF(2) matrix (48-byte header, then rows).
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

public final class SerializationR {

    private static final int MATRIX_HEADER = 48;

    private SerializationR() {
    }

    /**
     * Header: nrows and ncols as big-endian ints, the other 40 bytes hold derived fields that the
     * MzdMatrix constructor recomputes. Then nrows * ncols big-endian longs.
     */
    public static MzdMatrix message_to_gf2matrix(byte[] data) {
        int nrows = readInt(data, 0);
        int ncols = readInt(data, 4);
        long available = (data.length - MATRIX_HEADER) / 8;
        if (nrows < 0 || ncols < 0 || (long) nrows * ncols > available) {
            throw new IllegalArgumentException("matrix size");
        }
        MzdMatrix matrix = new MzdMatrix(nrows, ncols);
        int p = MATRIX_HEADER;
        for (int i = 0; i < nrows; i++) {
            for (int j = 0; j < ncols; j++) {
                long v = 0;
                for (int k = 0; k < 8; k++) {
                    v = (v << 8) | (data[p++] & 0xFF);
                }
                matrix.rows[i][j] = v;
            }
        }
        return matrix;
    }

    public static void message_to_typeIA_input_sbox(byte[] data, byte[][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIAs(byte[] data, byte[][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIBs(byte[] data, byte[][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIB_output_sbox_inv(byte[] data, byte[][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIV_IAs(byte[] data, byte[][][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIIs(byte[] data, byte[][][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIIIs(byte[] data, byte[][][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIV_IBs(byte[] data, byte[][][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIV_IIs(byte[] data, byte[][][][][][] table) {
        fill(data, table, 0);
    }

    public static void message_to_typeIV_IIIs(byte[] data, byte[][][][][][] table) {
        fill(data, table, 0);
    }

    /** Copies data into the leaves in index order; returns the next read position. */
    private static int fill(byte[] data, Object table, int pos) {
        if (table instanceof byte[]) {
            byte[] leaf = (byte[]) table;
            int n = Math.min(leaf.length, data.length - pos);
            if (n > 0) {
                System.arraycopy(data, pos, leaf, 0, n);
            }
            return pos + leaf.length;
        }
        for (Object sub : (Object[]) table) {
            pos = fill(data, sub, pos);
        }
        return pos;
    }

    private static int readInt(byte[] data, int off) {
        return ((data[off] & 0xFF) << 24) | ((data[off + 1] & 0xFF) << 16) | ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
    }
}
