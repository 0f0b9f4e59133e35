/*
 * Stores a Java-serialized object in SharedPreferences as Base64 text and reads it back. The
 * object graph must be serializable, otherwise saveObject prints the error and stores nothing.
 */
package com.elveza.android.fund.util;

import android.content.SharedPreferences;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的对象（登录用户）以 Base64 文本存进首选项，和 BaseActivity.saveMemoryObj 的做法相同。
 */
public class FundUserManager {

	/**
	 * 读取对象；没有保存过或读不出时返回 null。
	 */
	public static Object readObject(SharedPreferences sp, String key) {
		String base64 = sp.getString(key, "");
		// An empty string, which is also the default for a missing key, means nothing was saved.
		if (base64.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decodeBase64(base64.getBytes())));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存对象；obj 为 null 时保存的也是 null，之后读出 null。
	 */
	public static void saveObject(SharedPreferences sp, String key, Object obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			// commit writes synchronously. Its boolean result is not checked, so a failed write
			// goes unreported.
			sp.edit().putString(key, new String(Base64.encodeBase64(baos.toByteArray()))).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
