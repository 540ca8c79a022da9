/*
 * Converts between little-endian unsigned 16- and 32-bit byte forms and Java numbers. The read_
 * methods assemble values low byte first from a ByteInputStream. The encodeBytes methods wrap an
 * array to call them, and the encodeInt methods write the same order back. Stream IOExceptions are
 * rethrown unchecked.
 */
package com.zenlabex.android.nc7000_3a_fs.common.tlv;

import java.io.IOException;

public class UnsignedUtil
{
	//
	// class method
	//

    public static int encodeBytes(byte[] bytes) {
    		try{
    			ByteInputStream byteInputStream = new ByteInputStream(bytes);
    			byteInputStream.close();
    			return (read_UAFV1_UINT16(byteInputStream));
    		}catch(IOException e){
    			// rethrow never returns; the throw keyword only satisfies the compiler's return
    			// check.
    			throw rethrow(e);
    		}
    }

    public static byte[] encodeInt(int i) {
        byte[] a = new byte[2];
		// Low byte first, so 0x1234 gives {0x34, 0x12}; bits above the low 16 are dropped.
		a[0] = (byte) (i & 0xFF);
		a[1] = (byte) ((i & 0xFF00) >> 8);
		return a;
    }

	public static long encodeBytes32(byte[] bytes) {
		try{
			ByteInputStream byteInputStream = new ByteInputStream(bytes);
			byteInputStream.close();
			// Example: bytes {0, 0, 0, 0x80} read as the int -2147483648, and the mask turns it
			// into 2147483648L.
			long ret = (read_UAFV1_UINT32(byteInputStream)) & 0xFFFFFFFFL;
			return ret;
		}catch(IOException e){
			throw rethrow(e);
		}
	}

	public static byte[] encodeInt32(long i) {
		// Byte order matches read_UAFV1_UINT32, so encodeBytes32(encodeInt32(x)) returns x for any
		// x from 0 to 0xFFFFFFFF; higher bits are dropped.
		byte[] a = new byte[4];
		a[0] = (byte) (i&0x000000ff);
		a[1] = (byte) ((i&0x0000ff00)>>8);
		a[2] = (byte) ((i&0x00ff0000)>>16);
		a[3] = (byte) ((i&0xff000000)>>24);
		return a;
	}

    public static int read_UAFV1_UINT16(ByteInputStream byteInputStream) throws IOException {
        // Java evaluates operands left to right, so the first byte read is the low byte: {0x34,
        // 0x12} gives 0x1234 = 4660.
        return byteInputStream.readUnsignedByte() + byteInputStream.readUnsignedByte() * 256;
    }

	public static int read_UAFV1_UINT32(ByteInputStream byteInputStream) throws IOException {
		// Result is an int, so a top byte of 0x80 or more wraps to a negative value;
		// encodeBytes32 masks it back to the unsigned value.
		return (
				byteInputStream.readUnsignedByte() +
				byteInputStream.readUnsignedByte()*0x100 +
				byteInputStream.readUnsignedByte()*0x10000 +
				byteInputStream.readUnsignedByte()*0x1000000
				);
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

///////////////////////////////////////////////////////////////////////////////
// EOF.
