/*
 * Serves one SQLite table of item.db through the Android content provider interface, and a
 * subclass supplies the table name, authority, match codes and MIME prefixes in setTableName.
 * onCreate opens the database helper, lets the subclass fill those fields and only then registers
 * the two URI patterns. Every query, update and delete passes its URI through genWhere, which uses
 * checkUri to reject unknown URIs and turns a row URI into an _id condition. Each write notifies
 * observers of the URI, and query registers the cursor for those notifications.
 */
package com.galvorio.shoppingmemo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.galvorio.shoppingmemo.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseTblProvider extends ContentProvider {
	
	private ShoppingMemoDBHelper dbHelper = null;
	/** ＵＲＬディスパッチャ */
	private UriMatcher mUriMatcher;
	/** プロバイダー名 */
	protected String mProviderName = SelectTblProvider.class.getSimpleName();
	/** 権限 */
	protected String mAuthority = null;
	/** テーブル名 */
	protected String mTableName = null;
	/** 全件取得で使用するコード値 */
	protected int mAllCode = 0;
	/** 指定のレコード取得で使用するコード値 */
	protected int mByIdCode = 0;
	/** 型文字列 */
	protected String mimeTypeForMany = null;
	/** 型文字列 */
	protected String mimeTypeForOne = null;
	
	/** コンストラクタ操作 */
	public BaseTblProvider() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}
	
	/** URIマッチャーの設定*/
	private void setUriMatcher(){
		mUriMatcher.addURI(mAuthority, mTableName, mAllCode);
		mUriMatcher.addURI(mAuthority, mTableName + "/#", mByIdCode);
	}
	/**
	 * テーブル名・権限の設定
	 */
	protected abstract void setTableName();
	
	/**
	 * 初期化処理（コンテントプロバイダー生成時に呼び出される。）
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new ShoppingMemoDBHelper(getContext());
		//テーブル名・権限の設定
		setTableName();
		// Must follow setTableName, because addURI reads the authority, table name and codes that
		// the subclass sets there.
		setUriMatcher();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d("TJ" , getClass().getSimpleName() + "#query() " + uri);
		//検索条件整形
		Map<String, Object> map = genWhere(uri, selection, selectionArgs);
		selection = (String)map.get("selection");
		selectionArgs = (String[])map.get("selectionArgs");
		//テーブル名設定
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(mTableName);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		//データ検索
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		//ログ出力
		Log.d("TJ", queryBuilder.toString());
		// Ties the cursor to this URI so that notifyChange calls on it reach the cursor's
		// observers.
		cursor.setNotificationUri(getContext().getContentResolver(),uri);
		//結果セット返却
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.d("TJ" , getClass().getSimpleName() + "#insert() " + uri);
		// The registration timestamp is set here on every insert and overwrites any
		// txt_regist_date the caller passed.
		values.put("txt_regist_date", FormatUtil.nowDateTime());
		logValues(values);
		int code = checkUri(uri);
		// Only the table URI accepts inserts; a row URI such as .../itemtbl/5 passes checkUri but
		// is rejected here.
		if(code != mAllCode){
			throw new IllegalArgumentException("insert() Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id;
		try{
			id = db.insert(mTableName, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so callers get null instead of a URI
			// and no change is notified.
			if(id < 0){
				return null;
			}
		}catch(SQLiteConstraintException e){
			Log.d("TJ" , getClass().getSimpleName() + "#insert() INSERT ERROR:" + e.getMessage());
			return null;
		}
		Uri rtnUri = Uri.withAppendedPath(uri, String.valueOf(id));
		getContext().getContentResolver().notifyChange(rtnUri, null);
		return rtnUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d("TJ" , getClass().getSimpleName() + "#delete() " + uri);
		Map<String, Object> map = genWhere(uri, selection, selectionArgs);
		selection = (String)map.get("selection");
		selectionArgs = (String[])map.get("selectionArgs");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int cnt = db.delete(mTableName,selection,selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d("TJ" , getClass().getSimpleName() + "#update() " + uri);
		logValues(values);
		Map<String, Object> map = genWhere(uri, selection, selectionArgs);
		selection = (String)map.get("selection");
		selectionArgs = (String[])map.get("selectionArgs");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int cnt = db.update(mTableName, values, selection,selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}
	protected void logValues(ContentValues values){
		if(values != null){
			Log.d("TJ","<<< values start <<<");
			Set<String> keySet = values.keySet();
			for( String key : keySet ){
				Log.d("TJ" ,key + " : [" + values.get(key) + "]");
			}
			Log.d("TJ","<<< values  end  <<<");
		}else{
			Log.d("TJ","<<< values is null >>>");
		}
	}
	

	@Override
	public String getType(Uri uri) {
		Log.d("TJ" , getClass().getSimpleName() + "#getType() " + uri);
		String type = null;
		int code = checkUri(uri);
		if(code == mAllCode){
			type = mimeTypeForMany;
		}else if(code == mByIdCode){
			type = mimeTypeForOne;
		}
		// Example: a table URI on ItemTblProvider gives
		// vnd.android.cursor.dir/vnd.ItemTblProvider.itemtbl; type is never null here because
		// checkUri throws for any other code.
		return type + mProviderName  + "." + mTableName;
	}
	
	/**
	 * Returns a map under the keys selection and selectionArgs. For .../itemtbl/5 the result is
	 * "_id = ? " with ["5"], and the caller's selection and arguments are dropped. For a table URI
	 * the selection passes through and the arguments are cloned, staying null when none were
	 * given.
	 */
	protected Map<String, Object> genWhere(Uri uri, String selection,
			String[] selectionArgs){
		Log.d("TJ" , getClass().getSimpleName() + "#genWhere() " + uri);
		String newSelection = null;
		String[] newSelectionArgs = null;
		int code = checkUri(uri);
		Log.d("TJ" , getClass().getSimpleName() + "#genWhere() code:" + code + " mByIdCode:" + mByIdCode);
		if(code == mByIdCode ){
			newSelection = "_id = ? ";
			newSelectionArgs = new String[]{uri.getLastPathSegment()};
		}else{
			newSelection = selection;
			if(selectionArgs != null){
				newSelectionArgs = selectionArgs.clone();
			}
		}
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		rtnMap.put("selection", newSelection);
		rtnMap.put("selectionArgs", newSelectionArgs);
		return rtnMap;
	}
	
	/**
	 * Returns mAllCode or mByIdCode and throws IllegalArgumentException for anything else,
	 * including UriMatcher.NO_MATCH (-1).
	 */
	protected int checkUri(Uri uri) {
		Log.d("TJ" , getClass().getSimpleName() + "#checkUri() " + uri);
		int code = mUriMatcher.match(uri);
		Log.d("TJ" , "UriMatcher return code : " + code);
		if (code != mAllCode && code != mByIdCode) {
			throw new IllegalArgumentException("unknown uri : " + uri);
		}
		return code;
	}

}
