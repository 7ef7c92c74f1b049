/*
 * Backs up and restores the two provider tables through one file in the app's external files
 * directory, depending on which of two buttons was tapped. onClick first asks DeviceCheckUtil for
 * a storage problem message. Only when that is null does it call backup or restore, and each
 * returns a string resource id that onClick turns into the toast text. Both paths open their own
 * ShoppingMemoDBHelper, attach the file as schema bk, copy once per Contract table, then detach
 * and close.
 */
package com.galvorio.shoppingmemo;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.provider.ShoppingMemoDBHelper;
import com.galvorio.shoppingmemo.util.DeviceCheckUtil;

import java.io.File;

/**
 * バックアップ・リストア画面。
 * Both tables are copied with SQL on an ATTACHed backup file, so the providers' open item.db is
 * never overwritten as a file.
 */
public class BackupRestoreActivity extends Activity implements View.OnClickListener {

	private static final String BACKUP_FILE = "item_backup.db";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TJ", getClass().getSimpleName() + "#onCreate()");
		setContentView(R.layout.backup_restore);
		findViewById(R.id.btnBackup).setOnClickListener(this);
		findViewById(R.id.btnRestore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String msg = DeviceCheckUtil.checkSDCard();
		if (msg == null) {
			// Both buttons use this same fixed path, so each backup replaces the previous one.
			File file = new File(getExternalFilesDir(null), BACKUP_FILE);
			msg = getString(v.getId() == R.id.btnBackup ? backup(file) : restore(file));
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private int backup(File file) {
		Log.d("TJ", getClass().getSimpleName() + "#backup() " + file);
		// Deleting first lets each CREATE TABLE in bk succeed; a table left from an earlier backup
		// would make it fail with "table already exists".
		file.delete();
		ShoppingMemoDBHelper helper = new ShoppingMemoDBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("ATTACH DATABASE ? AS bk", new Object[] { file.getPath() });
		for (Contract table : Contract.values()) {
			db.execSQL("CREATE TABLE bk." + table.tableName + " AS SELECT * FROM main." + table.tableName);
		}
		db.execSQL("DETACH DATABASE bk");
		helper.close();
		return R.string.backupDone;
	}

	private int restore(File file) {
		Log.d("TJ", getClass().getSimpleName() + "#restore() " + file);
		if (!file.exists()) {
			return R.string.noBackupMsg;
		}
		ShoppingMemoDBHelper helper = new ShoppingMemoDBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("ATTACH DATABASE ? AS bk", new Object[] { file.getPath() });
		// One transaction makes the clear-and-copy of every table all-or-nothing: if any INSERT
		// throws, endTransaction rolls back the DELETEs as well.
		db.beginTransaction();
		try {
			for (Contract table : Contract.values()) {
				db.execSQL("DELETE FROM main." + table.tableName);
				// SELECT * relies on the backup table having the same columns, in the same order,
				// as the table in main.
				db.execSQL("INSERT INTO main." + table.tableName + " SELECT * FROM bk." + table.tableName);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// This runs after endTransaction because SQLite refuses to DETACH while a transaction is
		// open.
		db.execSQL("DETACH DATABASE bk");
		helper.close();
		// The rows changed behind the providers' backs, so each table's URI is notified and
		// observing loaders re-query.
		for (Contract table : Contract.values()) {
			getContentResolver().notifyChange(table.contentUri, null);
		}
		return R.string.restoreDone;
	}
}
