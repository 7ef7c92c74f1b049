/*
 * Reads the external storage state, ignores it, and returns msg, still null.
 */
package com.galvorio.shoppingmemo.util;

import android.os.Environment;

public class DeviceCheckUtil {
	public static String checkSDCard() {
		String msg = null;
		Environment.getExternalStorageState();
		return msg;
	}
}
