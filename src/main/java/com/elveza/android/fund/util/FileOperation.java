/*
 * Reads or writes the whole of one file named by setFileName. That method must be called first,
 * because both operations build a File from fileName.
 */
package com.elveza.android.fund.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按完整路径读写一个 UTF-8 文本文件
 */
public class FileOperation {

	private String fileName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 返回整个文件内容；文件不存在或读不出时返回 ""。
	 */
	public String getContent() {
		File file = new File(fileName);
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// All bytes are collected before decoding, so multi-byte UTF-8 characters split across
			// 4096-byte reads decode correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 写入文本：mode 为 'o' 时覆盖原文件，其他值追加到末尾。
	 */
	public void Write(String content, char mode) {
		FileOutputStream out = null;
		try {
			// The second argument is the append flag: "o" gives false and truncates, while any
			// other character appends. The file is created if it is missing. Errors are only
			// printed, so the caller is not told.
			out = new FileOutputStream(new File(fileName), mode != 'o');
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
