/*
 * Returns the checked flag inverted on ICE_CREAM_SANDWICH and its MR1 API level, and unchanged on
 * every other level.
 */
package com.galvorio.shoppingmemo.util;

import android.os.Build;

public class Converter {
	public static boolean convertChecked(boolean checked) {
		boolean flg = checked;
		switch(Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			if (checked) {
				flg = false;
			} else {
				flg = true;
			}
			break;
		default:
			break;
		}
		return flg;
	}
}
