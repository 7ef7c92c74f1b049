/*
 * Defines each provider table once and holds its column list; its name, authority, content URI and
 * URI match codes are derived from the constant's name and position.
 */
package com.galvorio.shoppingmemo.provider;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public enum Contract {
	/** 購入済テーブル */
	itemtbl ( ShoppingMemoDBHelper.ITEM_TBL_COLS),
	/** おまかせ選択テーブル */
	selecttbl ( ShoppingMemoDBHelper.SELECT_TBL_COLS);
	
	//テーブル名
	public final String tableName;
	//権限
	public final String authority;
	//全取得コード
	public final int allCode;
	//ID指定取得コード
	public final int byIdCode;
	//コンテントURI
	public final Uri contentUri;
	// コンテント型名
	public final String mimeTypeForOne = "vnd.android.cursor.item/vnd.";
	public final String mimeTypeForMany = "vnd.android.cursor.dir/vnd.";
	
	public final List<String> columns;

	private Contract(final String[] columns) {
		tableName = name().toLowerCase(Locale.US);
		// Codes step by ten per constant: itemtbl gets 0 and 1, selecttbl gets 10 and 11, so
		// reordering the constants changes them.
		allCode = ordinal() * 10;
		authority = "com.galvorio.shoppingmemo" + "." + tableName;
		contentUri = Uri.parse("content://" + authority + "/" + tableName);
		byIdCode = ordinal() * 10 + 1;
		this.columns = Collections.unmodifiableList(Arrays.asList(columns));
	}
}
