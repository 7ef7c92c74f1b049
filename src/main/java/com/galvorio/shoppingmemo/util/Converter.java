package com.galvorio.shoppingmemo.util;

import android.os.Build;

public class Converter {
	public static boolean convertChecked(boolean checked) {
		boolean flg = checked;
		switch(Build.VERSION.SDK_INT) {
		// On API levels 14 and 15 the flag is inverted; every other level returns it unchanged.
		case 14:
		case 15:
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
