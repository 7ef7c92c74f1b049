/*
 * Exercises the two providers behind Contract.itemtbl and Contract.selecttbl and the database
 * helper they share. It covers query, insert, update and delete on table and id URIs, the MIME
 * types, refusal of unknown URIs, two helpers creating a new database at the same moment, and
 * upgrades from schema versions 1 and 2 to 3.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.provider.ShoppingMemoDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	private static ContentValues name(String name) {
		ContentValues cv = new ContentValues();
		cv.put("txt_item_name", name);
		return cv;
	}

	@Test
	public void providersQueryInsertUpdateAndDeleteOnTableAndIdUris() {
		Uri items = Contract.itemtbl.contentUri;
		Uri milk = resolver.insert(items, name("Milk"));
		// The first row in an empty table gets _id 1, returned as the table URI plus /1.
		assertEquals(Uri.withAppendedPath(items, "1"), milk);
		resolver.insert(items, name("Tea"));
		Cursor c = resolver.query(milk, new String[] { "txt_item_name", "txt_regist_date" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Milk", c.getString(0));
		// The provider fills txt_regist_date itself; only its length, 14, is checked.
		assertEquals(14, c.getString(1).length());
		assertEquals(1, c.getCount());
		c.close();
		// On the id URI the update hits row 1 (Milk) and counts 1 even though the selection names
		// Tea. The table URI update on the next line is what renames Tea.
		assertEquals(1, resolver.update(milk, name("Soy milk"), "txt_item_name = ?", new String[] { "Tea" }));
		assertEquals(1, resolver.update(items, name("Green tea"), "txt_item_name = ?", new String[] { "Tea" }));
		assertEquals(Arrays.asList("Soy milk", "Green tea"), App.rows(items, "txt_item_name"));
		assertEquals(1, resolver.delete(milk, null, null));
		assertEquals(Arrays.asList("Green tea"), App.rows(items, "txt_item_name"));
		resolver.insert(Contract.selecttbl.contentUri, name("Jam"));
		// A table URI with no selection deletes every row, here the single Jam row.
		assertEquals(1, resolver.delete(Contract.selecttbl.contentUri, null, null));
		assertEquals(Collections.emptyList(), App.rows(Contract.selecttbl.contentUri, "_id"));
		// A table URI gives the dir type and an id URI the item type, even when no row has that id
		// (7).
		assertEquals("vnd.android.cursor.dir/vnd.ItemTblProvider.itemtbl", resolver.getType(items));
		assertEquals("vnd.android.cursor.item/vnd.SelectTblProvider.selecttbl",
				resolver.getType(Uri.withAppendedPath(Contract.selecttbl.contentUri, "7")));
	}

	@Test
	public void unknownUrisAndInsertOnAnIdUriAreRefused() {
		// The selecttbl provider's authority with the itemtbl path is not a URI that provider
		// accepts, so each call below throws IllegalArgumentException.
		Uri wrongTable = Uri.parse("content://" + Contract.selecttbl.authority + "/itemtbl");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(wrongTable, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(wrongTable, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(wrongTable));
		assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(Uri.withAppendedPath(Contract.itemtbl.contentUri, "1"), name("Milk")));
		assertEquals(Collections.emptyList(), App.rows(Contract.itemtbl.contentUri, "_id"));
	}

	/** Both providers open item.db at once on first start; the tables must be made once. */
	@Test
	public void twoHelpersOpeningANewDatabaseTogetherCreateItOnce() throws Exception {
		for (int round = 0; round < 10; round++) {
			// Each round starts with no database file, so both helpers race to create it.
			context.deleteDatabase(ShoppingMemoDBHelper.DB_NAME);
			CyclicBarrier barrier = new CyclicBarrier(2);
			List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
			List<Thread> threads = new ArrayList<>();
			for (int t = 0; t < 2; t++) {
				threads.add(new Thread(() -> {
					ShoppingMemoDBHelper helper = new ShoppingMemoDBHelper(context);
					try {
						// The barrier releases both threads together so that their opens overlap.
						barrier.await();
						helper.getReadableDatabase();
					} catch (Throwable e) {
						// Errors are collected rather than thrown, because an exception on a
						// worker thread would not fail the test.
						errors.add(e);
					} finally {
						helper.close();
					}
				}));
			}
			for (Thread t : threads) {
				t.start();
			}
			for (Thread t : threads) {
				t.join();
			}
			assertEquals(Collections.emptyList(), errors);
		}
	}

	private SQLiteDatabase oldDatabase(int version, String selectDiv) {
		// The databases folder may not exist yet, and openOrCreateDatabase needs it.
		context.getDatabasePath(ShoppingMemoDBHelper.DB_NAME).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(ShoppingMemoDBHelper.DB_NAME), null);
		String cols = "_id INTEGER PRIMARY KEY AUTOINCREMENT, txt_item_name TEXT, txt_purchase_date TEXT,"
				+ " txt_next_purchase_date TEXT, int_interval INTEGER, int_price INTEGER, ";
		db.execSQL("CREATE TABLE itemtbl (" + cols + "txt_category TEXT, txt_regist_date TEXT)");
		// selectDiv is empty for version 1 and adds txt_div for version 2; that is the only
		// difference between the two layouts.
		db.execSQL("CREATE TABLE selecttbl (" + cols + selectDiv + "txt_regist_date TEXT)");
		// Both tables get the same _id, 3, so the check can join them.
		db.execSQL("INSERT INTO itemtbl (_id, txt_item_name, int_price) VALUES (3, 'Milk', 150)");
		db.execSQL("INSERT INTO selecttbl (_id, txt_item_name, int_price) VALUES (3, 'Milk', 150)");
		// Setting user_version makes the helper see an old schema and run its upgrade when it
		// opens the database.
		db.setVersion(version);
		return db;
	}

	@Test
	public void upgradeFromVersionsOneAndTwoKeepsRowsAndResetsTheSequence() {
		String[] selectDiv = { "", "txt_div TEXT, " };
		for (int version = 1; version <= 2; version++) {
			context.deleteDatabase(ShoppingMemoDBHelper.DB_NAME);
			oldDatabase(version, selectDiv[version - 1]).close();
			ShoppingMemoDBHelper helper = new ShoppingMemoDBHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			assertEquals(3, db.getVersion());
			Cursor c = db.rawQuery("SELECT i.txt_item_name, i.int_price, s.txt_div,"
					+ " (SELECT seq FROM sqlite_sequence WHERE name = ?)"
					+ " FROM itemtbl i JOIN selecttbl s ON s._id = i._id", new String[] { "selecttbl" });
			assertTrue(c.moveToFirst());
			// Version 1 had no txt_div, so the upgrade fills in 0; version 2 keeps its null, which
			// the concatenation prints as null. Both end with the counter at 1000000.
			assertEquals("Milk|150|" + (version == 1 ? "0" : null) + "|1000000",
					c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getInt(3));
			c.close();
			helper.close();
		}
	}
}
