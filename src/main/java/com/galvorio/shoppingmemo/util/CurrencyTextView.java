/*
 * A TextView that shows an integer string as locale currency and gives the plain integer back from
 * getText. setText formats and getText parses, both through one static NumberFormat that
 * setNumberFormat builds lazily, so all instances share the locale seen at first use.
 */
package com.galvorio.shoppingmemo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewDebug;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

@RemoteViews.RemoteView
public class CurrencyTextView extends TextView {
	/**
	 * Set only while null, so a later locale change never reaches it.
	 */
	private static NumberFormat fmt = null;

	public CurrencyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CurrencyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurrencyTextView(Context context) {
		super(context);
	}

	private void setNumberFormat() {
		if (fmt == null) {
			Locale locale = getResources().getConfiguration().locale;
			if (locale == null) {
				Log.d("TJ", getClass().getSimpleName() + "#setNumberFormat() locale is null");
				fmt = NumberFormat.getCurrencyInstance();
			} else {
				fmt = NumberFormat.getCurrencyInstance(locale);
			}
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		setNumberFormat();
		String strVal = "0";
		try {
			
			if (text != null) {
				strVal = text.toString();
			}
			if (strVal == null || strVal.equals("")) {
				strVal = "0";
			}
			// Null or empty text becomes "0", and with a US locale "1500" shows as "$1,500.00";
			// non-integer or out-of-int-range text is shown as given.
			int intVal = Integer.parseInt(strVal);
			text = fmt.format(intVal);
			
		} catch (NumberFormatException e) {
			text = text.toString();
			Log.e("TJ", e.getLocalizedMessage());
			e.printStackTrace();
		}
		super.setText(text, type);
	}
	
	@Override
	@ViewDebug.CapturedViewProperty
	public CharSequence getText() {
		CharSequence text = super.getText();
		setNumberFormat();
		try {
			// "$1,500.00" parses back to "1500", and intValue drops any cents; text not in
			// currency form returns unchanged.
			Number num = fmt.parse(text.toString());
			text = Integer.toString(num.intValue());
		} catch (ParseException e) {
			Log.e("TJ", e.getLocalizedMessage());
			e.printStackTrace();
		}
		return text;
	}
}
