/*
 * Drives Robolectric tests the way a user would: starting MainActivity, switching tabs, clicking
 * list rows and dialog buttons, typing into fields, and reading rows back through the content
 * resolver. Each action that can start loader work ends with settle, which waits until the
 * AsyncTask pool and the main looper are both quiet, so assertions see refreshed lists. The data
 * helpers write through the providers using the app's column names.
 */
package com.galvorio.shoppingmemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvorio.shoppingmemo.provider.Contract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: starts MainActivity as the launcher does and lets its loaders finish. */
class App {

	static MainActivity start() {
		// setup runs create, start and resume; settle then waits for the first loader results.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that the last startActivity asked for, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the last started activity is not the expected class, then builds it
		// from that intent so its extras arrive.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** CursorLoader queries on AsyncTask's pool: run the main looper until both are quiet. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Needs three quiet checks in a row, resetting to zero on any busy one. It gives up after
		// 500 rounds of at least 10 ms each, about five seconds, without failing.
		for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
			// Runs queued main-looper work, such as loader results posted back from the pool.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Background work can post to the looper after it was idled, so the pool and the
			// looper are both checked after the sleep.
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	static ListView list(MainActivity activity, int tab) {
		activity.getActionBar().setSelectedNavigationItem(tab);
		settle();
		// Selecting the tab shows its fragment; both tab fragments are cast to ListFragment.
		return ((android.app.ListFragment) activity.getmFragment(tab)).getListView();
	}

	static void click(ListView list, int position) {
		// Passes the row's own id, so listeners that read the id get the real _id.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		settle();
	}

	static void longPress(ListView list, int position) {
		// Calls the long-click listener directly, with the same arguments a real long press would
		// pass.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
		settle();
	}

	static AlertDialog dialog() {
		// Returns the latest dialog shown anywhere in the test, whichever fragment showed it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		settle();
	}

	static ContentValues item(String name, String purchase, String next, int interval, int price) {
		ContentValues cv = new ContentValues();
		cv.put("txt_item_name", name);
		cv.put("txt_purchase_date", purchase);
		cv.put("txt_next_purchase_date", next);
		cv.put("int_interval", interval);
		cv.put("int_price", price);
		return cv;
	}

	static long insert(Contract table, String name, String purchase, String next, int interval, int price) {
		// The id is parsed from the last path segment of the new row's URI; for example, itemtbl's
		// URI plus /1 gives 1.
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(table.contentUri, item(name, purchase, next, interval, price)).getLastPathSegment());
	}

	/** Puts an item on the shopping list under its own _id, as Tab 2's Select does. */
	static void select(long id, String name, String purchase, String next, int interval, int price) {
		ContentValues cv = item(name, purchase, next, interval, price);
		cv.put("_id", id);
		cv.put("txt_div", "0");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.selecttbl.contentUri, cv);
	}

	/** One row per entry: the named columns joined by "|", in _id order. */
	static List<String> rows(Uri uri, String... columns) {
		List<String> rows = new ArrayList<>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, "_id");
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				// A null column shows as the text null, because StringBuilder appends a null
				// string that way.
				row.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	/** The list as it is on screen: the item name of each laid-out row. */
	static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<>();
		// Only laid-out children count, so rows scrolled out of view are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i), nameId));
		}
		return names;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Sets the text directly, with no focus change or key events.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Tab 1's form: name + price + tab01_btnEntry. */
	static void add(MainActivity activity, String name, String price) {
		type(activity, R.id.tab01_EntryName, name);
		type(activity, R.id.tab01_EntryPrice, price);
		// performClick runs the listener at once; settle then lets the list reload.
		activity.findViewById(R.id.tab01_btnEntry).performClick();
		settle();
	}
}
