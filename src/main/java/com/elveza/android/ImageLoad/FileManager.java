/*
 * Builds the saved-picture directory path by appending a fixed subfolder to the root path from
 * CommonUtil.
 */
package com.elveza.android.ImageLoad;

import android.content.Context;

public class FileManager {
	public static String getSaveFilePath(Context context) {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath(context) + "eastmoney/pic/";
		} else {
			return CommonUtil.getRootFilePath(context) + "eastmoney/pic/";
		}
	}
}
