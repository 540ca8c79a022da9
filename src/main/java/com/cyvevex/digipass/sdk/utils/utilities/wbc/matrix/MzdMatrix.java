/*
 * Holds a dense GF(2) matrix with rows packed into long words, column c at word (c + offset) / 64,
 * bit (c + offset) % 64. Bytes are spread into a one-column vector by scalar2matrix_offset,
 * multiplied by this matrix in _mzd_mul_va, and packed back by matrix2scalar_offset, all through
 * single-bit reads and writes. Masks and flags are set in the constructor.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix;

/**
 * This class represent the MzedMatrix with necessarry properties
 *
 */
public class MzdMatrix {

    public static final int mzd_paddingwidth = 3;

    public static final byte mzd_flag_nonzero_offset = 1;
    public static final byte mzd_flag_nonzero_excess = 2;
    public static final byte mzd_flag_windowed_zerooffset = 4;
    public static final byte mzd_flag_windowed_zeroexcess = 8;
    public static final byte mzd_flag_windowed_ownsblocks = 16;
    public static final byte mzd_flag_multiple_blocks = 32;
    public int nrows;
    public int ncols;
    public byte flags;
    public short offset;
    public int rowstride;
    public byte blockrows_log;
    public int width;
    public int offset_vector;
    /**
     * high_bitmask keeps the used bits of the last word: ncols = 70 gives lowMask(6), while a full
     * last word gives all ones and no excess flag.
     */
    public long low_bitmask;
    public long high_bitmask;
    public int row_offset;
    public long[][] rows;

    public MzdMatrix(int i, int j) {
        nrows = i;
        ncols = j;
        // ncols = 130 gives width 3, and since 3 is odd and at least mzd_paddingwidth its stride
        // is padded to 4.
        width = (ncols + 64 - 1) / 64;
        rowstride = width >= mzd_paddingwidth && (width & 0x1) != 0 ? width + 1 : width;
        if (width == 1) {
            high_bitmask = BitMasks.maskAt(ncols, 0);
            low_bitmask = BitMasks.maskAt(ncols, 0);
        } else {
            high_bitmask = BitMasks.lowMask(ncols % 64);
            low_bitmask = BitMasks.allOnes();
        }
        if (high_bitmask != BitMasks.allOnes()) {
            flags = mzd_flag_nonzero_excess;
        } else {
            flags = 0;
        }
        offset = 0;
        offset_vector = 0;
        row_offset = 0;
        rows = new long[nrows][ncols];
    }

    /**
     * The low 8 bits of the sign-extended byte go, highest first, into rows offset to offset + 7
     * of a one-column vector.
     */
    public void byte2vector_offset(byte bt, int offset) {
        this.scalar2matrix_offset(bt, 8, offset, 0);
    }

    public int mzd_is_windowed() {
        return flags & (mzd_flag_nonzero_offset | mzd_flag_windowed_zerooffset);
    }

    /**
     * For each set bit (i, j) of c, word 0 of row j of a, masked to the low this.ncols % 64 bits,
     * is XORed into row i, giving c times a over GF(2); c.ncols must not exceed a.nrows, and clear
     * > 0 zeroes this first.
     */
    public void _mzd_mul_va(MzdMatrix c, MzdMatrix a, int clear) {
        if (clear > 0)
            mzd_set_ui(0);

        for (int i = 0; i < c.nrows; i++) {
            for (int j = 0; j < c.ncols; j++) {
                if (c.mzd_read_bit(i, j) > 0) {
                    rows[i][0] ^= a.rows[j][0] & BitMasks.lowMask(ncols % 64);
                }
            }
        }
        return;
    }

    /**
     * The first bit read becomes the most significant: on a column vector, rows holding 1, 0, 1
     * with len 3 give 5. Each new row restarts at coloffset.
     */
    public int matrix2scalar_offset(int len, int rowoffset, int coloffset) {
        int temp, ret = 0;
        int i, j;
        for (i = rowoffset; i < this.nrows; ++i)
            if (len > 0) {
                for (j = coloffset; j < this.ncols; ++j)
                    if (len > 0) {
                        temp = mzd_read_bit(i, j) & 1;
                        ret |= temp << (--len);
                    } else
                        break;
            } else
                break;
        return ret;
    }

    public void mzd_mul_naive(MzdMatrix c, MzdMatrix a) {
        this._mzd_mul_va(c, a, 1);
    }

    /**
     * Byte i maps to vector rows 8i to 8i + 7 both ways; nrows / 8 bytes are used, so 128 rows map
     * 16 bytes to 16.
     */
    public byte[] mul_array_by_matrix(byte[] input) {
        int nrows_size = (this.nrows / 8);
        byte[] tab = new byte[nrows_size];
        MzdMatrix tmp2 = new MzdMatrix(this.nrows, 1);

        for (int i = 0; i < nrows_size; i++)
            tmp2.byte2vector_offset(input[i], i * 8);
        MzdMatrix tmp3 = new MzdMatrix(this.nrows, tmp2.ncols);

        tmp3.mzd_mul_naive(this, tmp2);
        for (int i = 0; i < nrows_size; i++)
            tab[i] = tmp3.vector2byte_offset(8 * i);

        return tab;
    }

    public byte[] mul_array_by_matrix_128x128(byte[] inbuff) {
        return mul_array_by_matrix(inbuff);
    }

    public byte vector2byte_offset(int rowoffset) {
        return (byte)(matrix2scalar_offset(8, rowoffset, 0));
    }

    /**
     * -value is all ones for 1 and zero for 0, so the cleared bit is set again only when value is
     * 1.
     */
    public void mzd_write_bit(int row, int col, int value) {
        rows[row][(col + offset) / 64] = (rows[row][(offset + col) / 64] & ~(BitMasks.one() << ((offset + col) % 64))) | (BitMasks.one() << ((col + offset) % 64)) & -BitMasks.toLong(value);
    }

    public int mzd_read_bit(int row, int col) {
        return BitMasks.bitAt(rows[row][(col + offset) / 64], (col + offset) % 64);
    }

    public void scalar2matrix_offset(int scalar, int len, int rowoffset, int coloffset) {
        int i, j;
        for (i = rowoffset; i < this.nrows; ++i)
            if (len > 0) {
                for (j = coloffset; j < this.ncols; ++j)
                    if (len > 0)
                        mzd_write_bit(i, j, (int)(scalar >>> (--len) & 0x1));
                    else
                        break;
            } else
                break;
    }

    /**
     * Returns n bits from col in the low end. Within one word, col 4 and n 8 give excess -52:
     * shifting left 52 then right 56 leaves bits 4 to 11. Across a word boundary, the next word's
     * low bits land above the current word's high bits.
     */
    public long mzd_read_bits(int row, int col, int n) {
        long temp;
        int excess = (col + offset) % 64 + n - 64;
        if (excess <= 0)
            temp = (rows[row][(col + offset) / 64] << -excess);
        else {
            temp = (rows[row][((col + offset) / 64) + 1] << (64 - excess)) | (rows[row][(col + offset) / 64] >>> (excess));
        }
        return temp >>> (64 - n);
    }

    public void mzd_clear_bits(int row, int col, int n) {
        long mask = (BitMasks.allOnes() >>> (64 - n));
        int block_offset = (col + offset) % 64;
        int word_offset = (col + offset) / 64;
        rows[row][word_offset] &= ~(mask << block_offset);
        // The n - (64 - block_offset) bits that spill past the word end are cleared at the bottom
        // of the next word.
        if (n > 64 - block_offset)
            rows[row][word_offset + 1] &= ~(mask >>> (64 - block_offset));
    }

    /**
     * Multi-word rows clear word 0 from offset up, zero the middle words and clear the used bits
     * of the last; offset 0 with ncols = 128 makes both masks all ones.
     */
    public void mzd_set_ui(int value) {
        long const0 = BitMasks.highMask((64 - offset));
        long const1 = BitMasks.lowMask((int)((ncols + offset) % 64));

        if (width == 1) {
            for (int i = 0; i < nrows; i++) {
                for (int j = 0; j < ncols; j++)
                    mzd_write_bit(i, j, 0);
            }
        } else {
            for (int i = 0; i < nrows; i++) {
                rows[i][0] &= ~const0;
                for (int j = 1; j < width - 1; j++)
                    rows[i][j] = 0;
                rows[i][width - 1] &= ~const1;
            }
        }
    }
}
