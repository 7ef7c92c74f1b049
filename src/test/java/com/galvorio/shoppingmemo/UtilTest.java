/*
 * Robolectric unit tests for the date helpers in FormatUtil and for CurrencyTextView, which shows
 * its number as currency while getText still returns the plain value.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import com.galvorio.shoppingmemo.util.CurrencyTextView;
import com.galvorio.shoppingmemo.util.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void purchaceDateShiftsAcrossMonthAndYearEndsAndBackwards() {
		// Jan 30 + 3 days runs past January's 31 days to Feb 2. Dec 30 + 5 crosses into 2027. A
		// negative count moves back, landing on Feb 29 in the leap year 2024.
		assertEquals("2026-02-02", FormatUtil.purchaceDate(Locale.US, "2026-01-30", 3));
		assertEquals("2027-01-04", FormatUtil.purchaceDate(Locale.US, "2026-12-30", 5));
		assertEquals("2024-02-29", FormatUtil.purchaceDate(Locale.US, "2024-03-01", -1));
	}

	@Test
	public void dateDiffCountsDaysAndNeverGoesNegative() {
		assertEquals("10", FormatUtil.getDateDiff(Locale.US, "2026-12-25", "2027-01-04"));
		// Reversed dates would give -10, but the result is clamped to "0".
		assertEquals("0", FormatUtil.getDateDiff(Locale.US, "2027-01-04", "2026-12-25"));
	}

	@Test
	public void currencyTextViewShowsCurrencyAndGivesBackThePlainNumber() {
		Context context = RuntimeEnvironment.getApplication();
		CurrencyTextView view = new CurrencyTextView(context);
		// -2 is WRAP_CONTENT; layout params and a measure pass are needed before getLayout returns
		// the drawn text.
		view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		view.setText("1500");
		view.measure(0, 0);
		NumberFormat fmt = NumberFormat.getCurrencyInstance(context.getResources().getConfiguration().locale);
		// The expected text comes from the device locale's currency format, so the test passes
		// under any default locale.
		assertEquals(fmt.format(1500), view.getLayout().getText().toString());
		assertEquals("1500", view.getText().toString());
		// An empty value reads back as "0", and a non-number such as "12a" is drawn and returned
		// unchanged.
		view.setText("");
		assertEquals("0", view.getText().toString());
		view.setText("12a");
		view.measure(0, 0);
		assertEquals("12a", view.getLayout().getText().toString());
		assertEquals("12a", view.getText().toString());
	}
}
