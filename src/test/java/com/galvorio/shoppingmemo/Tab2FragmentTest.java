/*
 * Robolectric tests that drive tab 2 of MainActivity through item rows seeded in the item table.
 * They cover checking rows against a running price total, copying checked rows to the shopping
 * list, deleting and editing an item, and backup and restore. App seeds the rows, starts the
 * activity and reads back views, rows and dialogs; each test asserts on the provider's tables and
 * on the views shown afterwards.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.view.Window;
import android.widget.ListView;

import com.galvorio.shoppingmemo.entry.EntryActivity;
import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.provider.ItemTblProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Tab2FragmentTest {

	private static final Uri SELECT = Contract.selecttbl.contentUri;
	private static final Uri ITEM = Contract.itemtbl.contentUri;

	@Test
	public void checkingRowsKeepsARunningTotalAndRefusesListedItems() {
		App.insert(Contract.itemtbl, "Milk", "2026-01-01", "2999-01-01", 7, 150);
		long listed = App.insert(Contract.itemtbl, "Rice", "2026-01-01", "2999-02-01", 7, 900);
		App.insert(Contract.itemtbl, "Tea", "2026-01-01", "2999-03-01", 7, 300);
		// Puts Rice into the shopping list so that checking its row later is refused.
		App.select(listed, "Rice", "2026-01-01", "2999-02-01", 7, 900);
		MainActivity a = App.start();
		ListView list = App.list(a, 1);
		// Checking Milk (150) and Tea (300) gives 450; unchecking Milk leaves 300.
		App.click(list, 0);
		App.click(list, 2);
		assertEquals("450", App.text(a, R.id.tab02_sum_price));
		App.click(list, 0);
		assertEquals("300", App.text(a, R.id.tab02_sum_price));
		// Rice is already listed, so the click raises a toast, leaves the row unchecked and keeps
		// the total at 300.
		App.click(list, 1);
		assertEquals("Rice is already in the shopping list.", ShadowToast.getTextOfLatestToast());
		assertEquals(false, list.isItemChecked(1));
		assertEquals("300", App.text(a, R.id.tab02_sum_price));
	}

	@Test
	public void selectCopiesCheckedItemsToTheShoppingListAndShowsTab1() {
		App.insert(Contract.itemtbl, "Milk", "2026-01-01", "2999-01-01", 7, 150);
		App.insert(Contract.itemtbl, "Tea", "2026-01-02", "2999-03-01", 5, 300);
		MainActivity a = App.start();
		ListView list = App.list(a, 1);
		App.click(list, 0);
		App.click(list, 1);
		// The selected rows keep their item ids 1 and 2 and get txt_div 0 in the selection table.
		// The checks are then cleared, the total resets to 0 and navigation moves to tab 1, whose
		// total is 150 + 300 = 450.
		a.findViewById(R.id.btnSelect).performClick();
		App.settle();
		assertEquals(Arrays.asList("1|Milk|2026-01-01|2999-01-01|7|150|0", "2|Tea|2026-01-02|2999-03-01|5|300|0"),
				App.rows(SELECT, "_id", "txt_item_name", "txt_purchase_date", "txt_next_purchase_date",
						"int_interval", "int_price", "txt_div"));
		assertEquals(0, list.getCheckedItemIds().length);
		assertEquals("0", App.text(a, R.id.tab02_sum_price));
		assertEquals(0, a.getActionBar().getSelectedNavigationIndex());
		ListView tab1 = ((Tab1Fragment) a.getmFragment(0)).getListView();
		assertEquals(Arrays.asList("Milk", "Tea"), App.names(tab1, R.id.tab01_txt_item_name));
		assertEquals("450", App.text(a, R.id.tab01_sum_price));
	}

	@Test
	public void deleteRemovesTheItemAndTakesACheckedPriceOffTheTotal() {
		App.insert(Contract.itemtbl, "Milk", "2026-01-01", "2999-01-01", 7, 150);
		App.insert(Contract.itemtbl, "Tea", "2026-01-01", "2999-03-01", 7, 300);
		MainActivity a = App.start();
		ListView list = App.list(a, 1);
		App.click(list, 0);
		App.click(list, 1);
		// Both rows are checked first, so deleting Tea must take its 300 off the 450 total,
		// leaving 150.
		App.longPress(list, 1);
		assertEquals("Tea", shadowOf(App.dialog()).getTitle());
		// The negative button of the long-press dialog is the delete action here; the positive one
		// opens the edit screen.
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Milk"), App.rows(ITEM, "txt_item_name"));
		assertEquals(Arrays.asList("Milk"), App.names(list, R.id.tab02_txt_item_name));
		assertEquals("150", App.text(a, R.id.tab02_sum_price));
	}

	/** ItemTblProvider that keeps each cursor it gives out for one row. */
	public static class RowCursors extends ItemTblProvider {
		/**
		 * Static so the test can read the cursors after the activity has queried. The list
		 * outlives a single test, so it is cleared before use.
		 */
		static final List<Cursor> given = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Cursor cursor = super.query(uri, projection, selection, args, sort);
			if (uri.getPathSegments().size() > 1) {
				given.add(cursor);
			}
			return cursor;
		}
	}

	/** Edits an item saved without a previous purchase date. */
	@Test
	public void editLoadsTheItemAndSavesTheChange() {
		// The empty purchase date is why the edit screen must pick the purchase_div_before radio
		// button.
		long id = App.insert(Contract.itemtbl, "Soap", "", "2027-01-01", 30, 400);
		MainActivity a = App.start();
		// The provider is swapped in only after start, so list loading is not recorded and just
		// the edit screen's single-row load is counted.
		RowCursors.given.clear();
		Robolectric.setupContentProvider(RowCursors.class, Contract.itemtbl.authority);
		App.longPress(App.list(a, 1), 0);
		App.press(AlertDialog.BUTTON_POSITIVE);
		EntryActivity e = App.next(a, EntryActivity.class);
		assertEquals(1, RowCursors.given.size());
		// The one cursor that loaded the item has to be closed once the form is filled.
		assertTrue(RowCursors.given.get(0).isClosed());
		assertEquals(id, e.getIntent().getLongExtra("id", 0));
		assertEquals("Edit item", e.getTitle());
		assertEquals("Soap", App.text(e, R.id.editItemName));
		assertEquals("30", App.text(e, R.id.editInterval));
		assertEquals(R.id.purchase_div_before, ((android.widget.RadioGroup) e.findViewById(R.id.purchase_div))
				.getCheckedRadioButtonId());
		App.type(e, R.id.editItemName, "Hand soap");
		App.type(e, R.id.editPrice, "450");
		e.findViewById(R.id.btnEntry).performClick();
		App.settle();
		// The empty purchase date stays empty after saving, and the activity finishes and tab 2
		// refreshes.
		assertEquals(Arrays.asList("Hand soap||2027-01-01|30|450"), App.rows(ITEM, "txt_item_name",
				"txt_purchase_date", "txt_next_purchase_date", "int_interval", "int_price"));
		assertTrue(e.isFinishing());
		assertEquals(Arrays.asList("Hand soap"), App.names(App.list(a, 1), R.id.tab02_txt_item_name));
	}

	@Test
	public void restoreBringsBackWhatBackupSaved() {
		long milk = App.insert(Contract.itemtbl, "Milk", "2026-01-01", "2999-01-01", 7, 150);
		App.insert(Contract.itemtbl, "Tea", "2026-01-01", "2999-03-01", 7, 300);
		App.select(milk, "Milk", "2026-01-01", "2999-01-01", 7, 150);
		MainActivity a = App.start();
		// Brings up tab 2, whose tab02_menu_backupRestore item is then picked from the options
		// menu.
		App.list(a, 1);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				shadowOf(a).getOptionsMenu().findItem(R.id.tab02_menu_backupRestore));
		BackupRestoreActivity b = App.next(a, BackupRestoreActivity.class);
		// With no backup yet, restore only shows a toast and leaves both tables as they were.
		b.findViewById(R.id.btnRestore).performClick();
		assertEquals("No backup file found.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Milk", "Tea"), App.rows(ITEM, "txt_item_name"));
		b.findViewById(R.id.btnBackup).performClick();
		assertEquals("Backup saved.", ShadowToast.getTextOfLatestToast());
		// Clearing both tables and adding a different row makes it visible whether restore
		// replaces the data or merges with it.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ITEM, null, null);
		RuntimeEnvironment.getApplication().getContentResolver().delete(SELECT, null, null);
		App.insert(Contract.itemtbl, "Other", "2026-01-01", "2999-01-01", 7, 1);
		App.settle();
		assertEquals(Collections.emptyList(), App.rows(SELECT, "_id"));
		b.findViewById(R.id.btnRestore).performClick();
		App.settle();
		assertEquals("Backup restored.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Milk", "Tea"), App.names(App.list(a, 1), R.id.tab02_txt_item_name));
		assertEquals(Arrays.asList("Milk"), App.names(App.list(a, 0), R.id.tab01_txt_item_name));
		// Restore brings back the original ids 1 and 2 and drops Other. Milk appears in tab 1
		// again because the selection table is restored as well.
		assertEquals(Arrays.asList("1|Milk", "2|Tea"), App.rows(ITEM, "_id", "txt_item_name"));
	}
}
