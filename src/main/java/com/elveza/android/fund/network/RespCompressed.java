/*
 * Holds a compressed payload's declared original size, compressed size and raw bytes, as filled by
 * Response.decompress.
 */
package com.elveza.android.fund.network;

public class RespCompressed {

	public int		originalSize;
	public int		compressedSize;
	public byte[]	data;

}
