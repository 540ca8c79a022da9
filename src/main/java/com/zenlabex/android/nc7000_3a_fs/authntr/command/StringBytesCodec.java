/*
 * Abstract two-way conversion between strings and byte arrays, left to subclasses.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

public abstract class StringBytesCodec {

	public abstract String unwrap(byte[] value);

	public abstract byte[] wrap(String value);
}
