/*
 * Checks MainActivity with data placed in the providers before start: tab titles and loaded
 * cursors, the Tab 1 total, and Tab 2's order, colours and sort and filter menu. It also checks
 * that recreation keeps exactly one fragment per tab along with the selected tab. The start test
 * prints the first screen of both tabs, row by row.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.provider.ShoppingMemoDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The README's start command runs this and prints the first screen. */
	@Test
	public void start() {
		MainActivity a = App.start();
		// Both fragments exist from the start, so Tab 2's list can be read without selecting it.
		ListView tab1 = ((Tab1Fragment) a.getmFragment(0)).getListView();
		ListView tab2 = ((Tab2Fragment) a.getmFragment(1)).getListView();
		System.out.println("Screen: " + a.getTitle() + ", tab \"" + a.getActionBar().getSelectedTab().getText()
				+ "\" selected");
		for (int t = 0; t < 2; t++) {
			ListView list = t == 0 ? tab1 : tab2;
			System.out.println("Tab " + (t + 1) + " \"" + a.getActionBar().getTabAt(t).getText() + "\": "
					+ list.getCount() + " rows, total "
					+ App.text(a, t == 0 ? R.id.tab01_sum_price : R.id.tab02_sum_price));
			for (int i = 0; i < list.getCount(); i++) {
				// Each list item is the adapter's cursor moved to that row.
				Cursor row = (Cursor) list.getItemAtPosition(i);
				System.out.println("  " + row.getString(row.getColumnIndex("txt_item_name")) + "  next "
						+ row.getString(row.getColumnIndex("txt_next_purchase_date")) + "  price "
						+ row.getInt(row.getColumnIndex("int_price")));
			}
		}
		assertEquals("Shopping list", a.getActionBar().getTabAt(0).getText());
		assertEquals("Items", a.getActionBar().getTabAt(1).getText());
		// A non-null cursor shows that each loader has delivered.
		assertNotNull(((CursorAdapter) tab1.getAdapter()).getCursor());
		assertNotNull(((CursorAdapter) tab2.getAdapter()).getCursor());
		SQLiteDatabase db = new ShoppingMemoDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The helper leaves selecttbl's AUTOINCREMENT counter at 1000000 in a new database, so the
		// first row added in Tab 1 gets _id 1000001.
		Cursor c = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] { "selecttbl" });
		assertTrue(c.moveToFirst());
		assertEquals(1000000, c.getInt(0));
		c.close();
	}

	@Test
	public void tab1TotalIsTheSumOfListedPrices() {
		App.select(1, "Milk", null, null, 0, 150);
		App.select(2, "Eggs", null, null, 0, 230);
		MainActivity a = App.start();
		assertEquals(2, ((Tab1Fragment) a.getmFragment(0)).getListView().getCount());
		// The total is 150 + 230 = 380.
		assertEquals("380", App.text(a, R.id.tab01_sum_price));
	}

	@Test
	public void tab2RowsSortByNextDateAndAreColouredByState() {
		// Future's next date is far ahead and Due's is past; Listed is also put on the shopping
		// list under the same _id.
		App.insert(Contract.itemtbl, "Future", "2026-01-01", "2999-01-01", 7, 100);
		App.insert(Contract.itemtbl, "Due", "2026-01-01", "2000-01-01", 7, 100);
		long listed = App.insert(Contract.itemtbl, "Listed", "2026-01-01", "2998-01-01", 7, 100);
		App.select(listed, "Listed", "2026-01-01", "2998-01-01", 7, 100);
		ListView list = App.list(App.start(), 1);
		// Ascending next date puts Due (2000) first, then Listed (2998), then Future (2999).
		assertEquals(Arrays.asList("Due", "Listed", "Future"), App.names(list, R.id.tab02_txt_item_name));
		// Expected backgrounds in row order: due, listed, then white for an item with neither
		// state.
		int[] colours = { Color.rgb(246, 206, 245), Color.rgb(224, 248, 247), Color.WHITE };
		for (int i = 0; i < 3; i++) {
			assertEquals(colours[i], ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
		}
	}

	@Test
	public void tab2MenuSortsAndFilters() {
		App.insert(Contract.itemtbl, "Bread", "2026-03-01", "2999-01-01", 7, 100);
		App.insert(Contract.itemtbl, "Apple", "2026-02-01", "2999-05-01", 7, 100);
		App.insert(Contract.itemtbl, "Cheese", "2026-01-01", "2000-01-01", 7, 100);
		MainActivity a = App.start();
		ListView list = App.list(a, 1);
		Menu menu = shadowOf(a).getOptionsMenu();
		// The expected orders are: by id; by name; by previous date ascending (Cheese 2026-01,
		// Apple 02, Bread 03); by next date (Cheese 2000, Bread 2999-01, Apple 2999-05); expired
		// only, where Cheese is the one past date; and all again, which keeps the next-date order.
		String[][] expected = {
				{ "Bread", "Apple", "Cheese" }, { "Apple", "Bread", "Cheese" },
				{ "Cheese", "Apple", "Bread" }, { "Cheese", "Bread", "Apple" }, { "Cheese" },
				{ "Cheese", "Bread", "Apple" } };
		int[] items = { R.id.tab02_submenu_id, R.id.tab02_submenu_name, R.id.tab02_submenu_beforeDate,
				R.id.tab02_submenu_nextDate, R.id.tab02_submenu_expire, R.id.tab02_submenu_all };
		for (int i = 0; i < items.length; i++) {
			// Goes through the activity's menu dispatch, the same path a tap in the options menu
			// takes, and expects the item to be handled.
			assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(items[i])));
			App.settle();
			assertEquals(Arrays.asList(expected[i]), App.names(list, R.id.tab02_txt_item_name));
			// The chosen item is left checked in its group.
			assertTrue(menu.findItem(items[i]).isChecked());
		}
	}

	/** After the recreation, Tab 1's add and Tab 2's running total still work. */
	@Test
	public void recreationKeepsOneFragmentPerTabAndTheSelectedTab() {
		App.insert(Contract.itemtbl, "Milk", "2026-01-01", "2999-01-01", 7, 150);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Selecting Tab 2 before recreating means the restored state has Tab 1 hidden.
		App.list(controller.get(), 1);
		MainActivity a = controller.recreate().get();
		App.settle();
		StringBuilder fragments = new StringBuilder();
		for (Fragment f : a.getFragmentManager().getFragments()) {
			fragments.append(f.getClass().getSimpleName()).append(f.isHidden() ? ":hidden " : ":shown ");
		}
		// Fragments are listed in the order they were added, and each class may appear only once.
		assertEquals("Tab1Fragment:hidden Tab2Fragment:shown ", fragments.toString());
		assertEquals(1, a.getActionBar().getSelectedNavigationIndex());
		App.click(App.list(a, 1), 0);
		// Clicking the first Tab 2 row adds its price, 150, to Tab 2's total.
		assertEquals("150", App.text(a, R.id.tab02_sum_price));
		App.list(a, 0);
		App.add(a, "Eggs", "250");
		// Tab 1's total counts only the new row, 250.
		assertEquals("250", App.text(a, R.id.tab01_sum_price));
	}
}
