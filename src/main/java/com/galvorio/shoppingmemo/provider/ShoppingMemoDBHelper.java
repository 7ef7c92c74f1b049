/*
 * Creates and migrates item.db, which holds itemtbl and selecttbl with the column lists given in
 * the two arrays here. The table DDL is generated from column-name prefixes, so adding a column to
 * an array changes both fresh installs and the version 1 migration. onCreate builds both tables
 * and seeds the autoincrement counter of selecttbl. onUpgrade reaches the same state from older
 * versions by falling through its cases.
 */
package com.galvorio.shoppingmemo.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

public class ShoppingMemoDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "TJ";
	/** 購入済み商品テーブル列定義 */
	public static final String[] ITEM_TBL_COLS = {"_id","txt_item_name","txt_purchase_date",
									"txt_next_purchase_date","int_interval","int_price",
									"txt_category","txt_regist_date"};
	/** おまかせ選択テーブル列定義 */
	public static final String[] SELECT_TBL_COLS = {"_id","txt_item_name","txt_purchase_date",
											"txt_next_purchase_date","int_interval","int_price",
											"txt_div","txt_regist_date"};
	/**データベース定義*/
	public static final String DB_NAME = "item.db";
	public static final int DB_VERSION = 3;
	
	public ShoppingMemoDBHelper(Context context) {
		super(context, DB_NAME,null,DB_VERSION);
	}
	/**
	 * Each provider has its own helper on item.db. Opening under one lock for all of them lets
	 * only the first open create the tables; the others then see the current version.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (ShoppingMemoDBHelper.class) {
			return super.getWritableDatabase();
		}
	}
	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (ShoppingMemoDBHelper.class) {
			return super.getReadableDatabase();
		}
	}
	/**
	 *  テーブル作成
	 *  
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables use AUTOINCREMENT, so SQLite keeps their counters in sqlite_sequence.
		// Seeding the selecttbl counter at 1000000 makes its first _id 1000001, while itemtbl ids
		// start at 1.
		Log.d(TAG , getClass().getSimpleName() + "#onCreate()");
		//購入済商品テーブル作成
		db.execSQL(genCreateTableSQL(Contract.itemtbl.tableName , ITEM_TBL_COLS));
		//おまかせ選択テーブル作成
		db.execSQL(genCreateTableSQL(Contract.selecttbl.tableName , SELECT_TBL_COLS));
		//おまかせ選択テーブルシーケンス設定
		db.execSQL(insertSequence());
	}
	/**
	 *  テーブルアップグレード
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < newVersion){
			// The cases have no break: from version 1 both the table rebuild and the sequence step
			// run, and from version 2 only the sequence step runs.
			switch(oldVersion){
			case 1:
				//バージョン１から２へのアップグレード
				ver1to2(db);
			case 2:
				//おまかせ選択テーブルシーケンス設定
				db.execSQL(updateSequence());
				// A selecttbl that never held a row has no sequence row to update.
				if (DatabaseUtils.queryNumEntries(db, "sqlite_sequence", "name = ?", new String[] { "selecttbl" }) == 0) {
					db.execSQL(insertSequence());
				}
			default:
			}
		}
	}
	/**
	 * テーブル作成SQL文字列を構築する。
	 */
	private String genCreateTableSQL(String strTableName,String columnArray[]){
		// _id becomes INTEGER PRIMARY KEY AUTOINCREMENT, txt* becomes TEXT, int* becomes INTEGER,
		// and any other name gets no type; itemtbl yields "CREATE TABLE itemtbl( _id INTEGER
		// PRIMARY KEY AUTOINCREMENT , txt_item_name TEXT , ... )". Names other than _id need at
		// least three characters, or substring throws.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("CREATE TABLE " + strTableName + "( ");
		int time = 0;
		for(String clm : columnArray){
			if(time > 0){
				strBuilder.append(" , ");
			}
			strBuilder.append(clm);
			if(clm.equals("_id")){
				strBuilder.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			}else if(clm.substring(0, 3).equals("txt")){
				strBuilder.append(" TEXT");
			}else if(clm.substring(0, 3).equals("int")){
				strBuilder.append(" INTEGER");
			}
			time++;
		}
		strBuilder.append(")");
		String strSQL = strBuilder.toString();
		Log.d(TAG,getClass().getSimpleName()  + "strSQL : " + strSQL);
		return strSQL;
	}
	/**
	 * 二つのテーブルをバージョン2にアップグレード
	 */
	private void ver1to2(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		//テーブル名変更
		sql.setLength(0);
		// Renaming first frees the names, so the new tables can be created with the current
		// columns before the rows are copied across.
		sql.append("alter table itemtbl rename to old_itemtbl");
		Log.d(TAG,  "<<< " + sql.toString());
		db.execSQL(sql.toString());
		sql.setLength(0);
		sql.append("alter table selecttbl rename to old_selecttbl");
		Log.d(TAG,  "<<< " + sql.toString());
		db.execSQL(sql.toString());
		// テーブル作成
		db.execSQL(genCreateTableSQL(Contract.itemtbl.tableName , ITEM_TBL_COLS));
		db.execSQL(genCreateTableSQL(Contract.selecttbl.tableName , SELECT_TBL_COLS));
		//既存テーブルから新テーブルにデータ移行
		//購入済み商品テーブルデータ移行
		sql.setLength(0);
		// Copies every column by name, so old_itemtbl must already have all current itemtbl
		// columns.
		sql.append("insert into itemtbl( ");
		sql.append(strColumn(ITEM_TBL_COLS,null));
		sql.append(" ) select ");
		sql.append(strColumn(ITEM_TBL_COLS, null));
		sql.append(" from old_itemtbl");
		Log.d(TAG,  "<<< " + sql.toString());
		db.execSQL(sql.toString());
		//購入済商品テーブル旧データ削除
		sql.setLength(0);
		sql.append("drop table old_itemtbl");
		Log.d(TAG,  "<<< " + sql.toString());
		db.execSQL(sql.toString());
		//おまかせ選択テーブルデータ移行
		SparseArray<String> map = new SparseArray<String>();
		// Index 6 is txt_div, so the copy selects the literal '0' for it instead of reading
		// old_selecttbl, and every migrated row gets txt_div '0'.
		map.put(6, "0");
		sql.setLength(0);
		sql.append("insert into selecttbl( ");
		sql.append(strColumn(SELECT_TBL_COLS,null));
		sql.append(" ) select ");
		sql.append(strColumn(SELECT_TBL_COLS, map));
		sql.append(" from old_selecttbl");
		Log.d(TAG,  "<<< " + sql.toString());
		db.execSQL(sql.toString());
		//おまかせ選択テーブル旧データ削除
		sql.setLength(0);
		sql.append("drop table old_selecttbl");
		Log.d(TAG,  "<<< " + sql.toString());
		db.execSQL(sql.toString());
	}
	/**
	 * Builds a comma-separated column list in which a column whose index has a value in map is
	 * replaced by that value AS the column name, quoted when the name starts with txt; {6:"0"} on
	 * SELECT_TBL_COLS gives "..., int_price , '0' AS txt_div , txt_regist_date".
	 */
	private String strColumn(String[] cols,SparseArray<String> map){
		StringBuilder sql = new StringBuilder();
		for(int i = 0;i<cols.length;i++){
			if(i>0){
				sql.append(" , ");
			}
			String val = null;
			if(map != null){
				val = map.get(i);
				if(val != null){
					if(cols[i].substring(0,3).equals("txt")){
						sql.append("'" + val + "'");
					}else{
						sql.append(val);
					}
					sql.append(" AS " + cols[i]);
				}
			}
			if(val == null){
				sql.append(cols[i]);
			}
		}
		return sql.toString();
	}
	/**
	 * シーケンス挿入SQL生成
	 */
	private String insertSequence(){
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO sqlite_sequence(seq, name) ");
		sql.append("values(1000000 , 'selecttbl' )");
		return sql.toString();
	}
	/**
	 *  シーケンス更新SQL生成
	 */
	private String updateSequence(){
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE sqlite_sequence SET seq = 1000000 ");
		sql.append("WHERE name = 'selecttbl' ");
		return sql.toString();
	}
}
