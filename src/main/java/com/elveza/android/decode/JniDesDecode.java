package com.elveza.android.decode;

/**
 * DES加密解密接口
 */
public class JniDesDecode {	
	/**
	 * 密钥设置接口
	 * @param key  密钥
	 * @param m 密钥长度
	 */
	public static native void SetKey(byte[] key, int m);
		
	/**
	 * 加密接口
	 * @param Output 加密后数据
	 * @param Input 需要加密的数据
	 * @param m 需要加密的数据长度
	 * @return 是否加密成功
	 */
	public static native boolean Des_Encrypt(byte[] Output, byte[] Input, long inputLen, int reserve, int m);
	
	/**
	 * 解密接口
	 * @param Output 解密后数据
	 * @param Input 需要解密的数据
	 * @param m 需要解密的数据长度
	 * @return 是否解密成功
	 */	
	public static native boolean Des_Decrypt(byte[] Output, byte[] Input, int m);
}
