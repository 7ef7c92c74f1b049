/*
 * Tests EntryActivity opened from Tab 2's new-item button: the empty form, the required-name
 * check, saving with a choice to continue or leave, and how the date and interval fields drive
 * each other. Saved rows are read straight from the item-table provider.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.galvorio.shoppingmemo.entry.EntryActivity;
import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.util.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

	private static EntryActivity newItem(MainActivity a) {
		// Switches to Tab 2, clicks its new-item button, then builds the EntryActivity that the
		// click started.
		App.list(a, 1);
		a.findViewById(R.id.butNewItem).performClick();
		return App.next(a, EntryActivity.class);
	}

	private static String[] form(EntryActivity e) {
		// Field order is name, previous purchase, next purchase, interval, price.
		return new String[] { App.text(e, R.id.editItemName), App.text(e, R.id.editBeforePurchase),
				App.text(e, R.id.editNextPurchase), App.text(e, R.id.editInterval), App.text(e, R.id.editPrice) };
	}

	@Test
	public void newItemChecksTheNameSavesAndOffersToContinue() {
		MainActivity a = App.start();
		EntryActivity e = newItem(a);
		String today = FormatUtil.today();
		assertEquals("New item", e.getTitle());
		// A new form has an empty name and previous date, today as the next date, and 0 for
		// interval and price.
		assertEquals(Arrays.asList("", "", today, "0", "0"), Arrays.asList(form(e)));
		e.findViewById(R.id.btnEntry).performClick();
		App.settle();
		// Saving without a name shows a dialog and stores nothing.
		assertEquals("Item name is required.", shadowOf(App.dialog()).getMessage());
		assertEquals(Collections.emptyList(), App.rows(Contract.itemtbl.contentUri, "_id"));
		App.type(e, R.id.editItemName, "Milk");
		App.type(e, R.id.editPrice, "150");
		e.findViewById(R.id.btnEntry).performClick();
		App.settle();
		// The empty previous date is stored as an empty string, not null; App.rows would print a
		// null as the text null.
		assertEquals(Arrays.asList("Milk||" + today + "|0|150"), App.rows(Contract.itemtbl.contentUri,
				"txt_item_name", "txt_purchase_date", "txt_next_purchase_date", "int_interval", "int_price"));
		// The positive answer keeps the activity open with a reset form; the negative answer below
		// finishes it.
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("", "", today, "0", "0"), Arrays.asList(form(e)));
		assertFalse(e.isFinishing());
		App.type(e, R.id.editItemName, "Tea");
		e.findViewById(R.id.btnEntry).performClick();
		App.settle();
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(e.isFinishing());
		assertEquals(Arrays.asList("Milk", "Tea"), App.rows(Contract.itemtbl.contentUri, "txt_item_name"));
		// Tab 2's list has picked up both inserts by the time the test switches back to it.
		assertEquals(Arrays.asList("Milk", "Tea"), App.names(App.list(a, 1), R.id.tab02_txt_item_name));
	}

	private static void pickDate(EntryActivity e, int field, int year, int month, int day) {
		e.findViewById(field).performClick();
		App.settle();
		((DatePicker) App.dialog().findViewById(R.id.datePicker1)).updateDate(year, month, day);
		App.press(AlertDialog.BUTTON_POSITIVE);
	}

	private static void leave(EntryActivity e, int field, String text) {
		// Focusing the field and then moving focus away runs what the field does on losing focus,
		// such as refilling an emptied value.
		e.findViewById(field).requestFocus();
		App.type(e, field, text);
		e.findViewById(R.id.editItemName).requestFocus();
	}

	@Test
	public void datesFollowThePickerThePurchaseKindAndTheInterval() {
		MainActivity a = App.start();
		EntryActivity e = newItem(a);
		// DatePicker months are zero-based, so month 1 here means February.
		pickDate(e, R.id.editNextPurchase, 2027, 1, 20);
		assertEquals("2027-02-20", App.text(e, R.id.editNextPurchase));
		((RadioGroup) e.findViewById(R.id.purchase_div)).check(R.id.purchase_div_before);
		assertTrue(e.findViewById(R.id.editBeforePurchase).isEnabled());
		assertFalse(e.findViewById(R.id.editNextPurchase).isEnabled());
		pickDate(e, R.id.editBeforePurchase, 2027, 0, 10);
		assertEquals("2027-01-10", App.text(e, R.id.editBeforePurchase));
		// With interval 0, the next date follows the previous date: 2027-01-10.
		assertEquals("2027-01-10", App.text(e, R.id.editNextPurchase));
		leave(e, R.id.editInterval, "25");
		// 25 days after 2027-01-10: 21 days reach 2027-01-31, and 4 more give 2027-02-04.
		assertEquals("2027-02-04", App.text(e, R.id.editNextPurchase));
		leave(e, R.id.editInterval, "");
		// An emptied interval becomes 0, and the next date falls back to the previous date.
		assertEquals("0", App.text(e, R.id.editInterval));
		assertEquals("2027-01-10", App.text(e, R.id.editNextPurchase));
		leave(e, R.id.editPrice, "");
		assertEquals("0", App.text(e, R.id.editPrice));
		App.type(e, R.id.editNextPurchase, "2027-03-01");
		e.resetInterval();
		// resetInterval counts the days from 2027-01-10 to 2027-03-01: 21 + 28 + 1 = 50.
		assertEquals("50", App.text(e, R.id.editInterval));
		App.type(e, R.id.editNextPurchase, "2027-03-20");
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // summer time from 2027-03-14
		try {
			// 2027-01-10 to 2027-03-20 is 21 + 28 + 20 = 69 days; the hour lost to the clock
			// change must not turn that into 68.
			e.resetInterval();
		} finally {
			// The default zone is restored in finally, so later tests run in the usual zone.
			TimeZone.setDefault(zone);
		}
		assertEquals("69", App.text(e, R.id.editInterval));
		e.findViewById(R.id.btnCancel).performClick();
		assertTrue(e.isFinishing());
		e = newItem(a);
		// The up button also finishes without saving, as the empty table below shows.
		shadowOf(e).clickMenuItem(android.R.id.home);
		assertTrue(e.isFinishing());
		assertEquals(Collections.emptyList(), App.rows(Contract.itemtbl.contentUri, "_id"));
	}
}
