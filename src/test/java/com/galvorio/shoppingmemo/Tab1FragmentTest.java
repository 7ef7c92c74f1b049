/*
 * Tests Tab 1, the shopping list: adding from the form, rejecting an empty name, checking and
 * unchecking a row, deleting by long press, and the two clear buttons. Rows are seeded with
 * App.insert into the item table and App.select into the shopping-list table under the same _id,
 * which ties a listed row to its item.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ListView;

import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.util.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Tab1FragmentTest {

	private static final Uri SELECT = Contract.selecttbl.contentUri;
	private static final Uri ITEM = Contract.itemtbl.contentUri;

	@Test
	public void addInsertsAShoppingRowAndClearsTheForm() {
		MainActivity a = App.start();
		App.add(a, "Eggs", "250");
		// The first added row gets _id 1000001, one past the counter the helper starts at 1000000,
		// and stores txt_div 1.
		assertEquals(Arrays.asList("1000001|Eggs|250|1"), App.rows(SELECT, "_id", "txt_item_name", "int_price", "txt_div"));
		ListView list = ((Tab1Fragment) a.getmFragment(0)).getListView();
		assertEquals(Arrays.asList("Eggs"), App.names(list, R.id.tab01_txt_item_name));
		// A row with no next date shows ---.
		assertEquals("---", App.text(list.getChildAt(0), R.id.tab01_txt_next_purchase_date));
		assertEquals("250", App.text(a, R.id.tab01_sum_price));
		assertEquals("", App.text(a, R.id.tab01_EntryName));
		assertEquals("", App.text(a, R.id.tab01_EntryPrice));
	}

	@Test
	public void addRejectsAnEmptyNameAndStoresAnUnparsablePriceAsZero() {
		MainActivity a = App.start();
		App.add(a, "", "100");
		// The toast explains the refusal, nothing is stored, and the typed price stays in the
		// form.
		assertEquals("Item name is required.", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), App.rows(SELECT, "_id"));
		assertEquals("100", App.text(a, R.id.tab01_EntryPrice));
		App.add(a, "Salt", "12a");
		// 12a cannot be parsed as a number, so it is saved as 0.
		assertEquals(Arrays.asList("Salt|0"), App.rows(SELECT, "txt_item_name", "int_price"));
	}

	@Test
	public void checkingARowMarksTheItemBoughtTodayAndUncheckingRestoresItsDates() {
		long id = App.insert(Contract.itemtbl, "Rice", "2026-01-01", "2026-01-11", 10, 900);
		App.select(id, "Rice", "2026-01-01", "2026-01-11", 10, 900);
		ListView list = App.list(App.start(), 0);
		// Checking a row writes today as the item's purchase date, and today plus its 10-day
		// interval as the next date.
		App.click(list, 0);
		String today = FormatUtil.today();
		String next = FormatUtil.purchaceDate(Locale.getDefault(), today, 10);
		assertEquals(Arrays.asList(today + "|" + next), App.rows(ITEM, "txt_purchase_date", "txt_next_purchase_date"));
		App.click(list, 0);
		// Unchecking puts back the dates the item had before: 2026-01-01 and 2026-01-11.
		assertEquals(Arrays.asList("2026-01-01|2026-01-11"), App.rows(ITEM, "txt_purchase_date", "txt_next_purchase_date"));
	}

	@Test
	public void longPressDeletesAnUncheckedRowAfterConfirmingAndRefusesACheckedOne() {
		long id = App.insert(Contract.itemtbl, "Tea", "2026-01-01", "2999-01-01", 10, 300);
		App.select(id, "Tea", "2026-01-01", "2999-01-01", 10, 300);
		MainActivity a = App.start();
		ListView items = App.list(a, 1);
		// Before the deletion, Tab 2 colours Tea as listed.
		assertEquals(Color.rgb(224, 248, 247), ((ColorDrawable) items.getChildAt(0).getBackground()).getColor());
		ListView list = App.list(a, 0);
		App.click(list, 0);
		// Long-pressing a checked row shows a refusing toast and opens no dialog.
		App.longPress(list, 0);
		assertEquals("A checked item cannot be deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Unchecking first lets the long press ask for confirmation.
		App.click(list, 0);
		App.longPress(list, 0);
		assertEquals("Delete Tea from the shopping list?", shadowOf(App.dialog()).getMessage());
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), App.rows(SELECT, "_id"));
		assertEquals(0, list.getCount());
		items = App.list(a, 1);
		// After the confirm dialog restarts Tab 2's loader, Tea's row is white again.
		assertEquals(Color.WHITE, ((ColorDrawable) items.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void clearButtonsDeleteTheCheckedRowsThenAllRows() {
		long tea = App.insert(Contract.itemtbl, "Tea", "2026-01-01", "2999-01-01", 10, 300);
		App.select(tea, "Tea", "2026-01-01", "2999-01-01", 10, 300);
		// Jam and Oil take the ids just after Tea's but have no item-table rows.
		App.select(tea + 1, "Jam", null, null, 0, 200);
		App.select(tea + 2, "Oil", null, null, 0, 400);
		MainActivity a = App.start();
		ListView list = App.list(a, 0);
		// Checks the rows at positions 1 and 2; the asserts below show these were Tea and Oil.
		App.click(list, 1);
		App.click(list, 2);
		a.findViewById(R.id.butCheckedClear).performClick();
		App.settle();
		assertEquals(Arrays.asList("Jam"), App.rows(SELECT, "txt_item_name"));
		assertEquals(Arrays.asList("Jam"), App.names(list, R.id.tab01_txt_item_name));
		// The total now holds only Jam's 200.
		assertEquals("200", App.text(a, R.id.tab01_sum_price));
		ListView items = App.list(a, 1);
		// Tea has left the shopping list, so Tab 2 shows it white.
		assertEquals(Color.WHITE, ((ColorDrawable) items.getChildAt(0).getBackground()).getColor());
		App.list(a, 0);
		a.findViewById(R.id.butAllClear).performClick();
		App.settle();
		assertEquals(Collections.emptyList(), App.rows(SELECT, "_id"));
		assertEquals(0, list.getCount());
		// After every row is cleared, the total is 0.
		assertEquals("0", App.text(a, R.id.tab01_sum_price));
	}
}
