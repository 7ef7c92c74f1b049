/*
 * Fills rows inflated from tab01_list_item with each cursor row's item name, next purchase date
 * and price. newView looks up the three TextViews once and keeps them in a ViewHolder set as the
 * view's tag, and bindView reads that tag back to set the text. bindView also stores the row's _id
 * on the view, which needs the layout root to be a Tab01CheckedItem or the cast fails. getSumPrice
 * walks the whole cursor and totals int_price on each call.
 */
package com.galvorio.shoppingmemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class Tab01ListAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	/**
	 * Only sumPrice sets this total, so it is current only right after getSumPrice.
	 */
	private int mSumPrice = 0;

	// Constructor
	public Tab01ListAdapter(Context context, Cursor c, boolean autoRequery) {
		// 親クラスのコンストラクタの呼び出し
		super(context, c, autoRequery);

		mInflater =
				(LayoutInflater)context.getSystemService(
				        Context.LAYOUT_INFLATER_SERVICE
				        );
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// With a null parent, no parent layout params are applied to the inflated root; that is
		// what the lint suppression covers.
		View view = mInflater.inflate(
				R.layout.tab01_list_item,
				null
				);

	    ViewHolder holder = new ViewHolder();

	    holder.txt_item_name = (TextView)view.findViewById(
	    		R.id.tab01_txt_item_name
	    		);
	    holder.txt_next_purchase_date = (TextView)view.findViewById(
	    		R.id.tab01_txt_next_purchase_date
	    		);
	    holder.int_price = (TextView)view.findViewById(
	    		R.id.tab01_int_price
	    		);
	    view.setTag(holder);

	    return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag was set in newView, so this holder's TextViews belong to this same view.
		ViewHolder holder = (ViewHolder)view.getTag();

		long lng_id = cursor.getLong(
				cursor.getColumnIndex("_id")
				);
		String txt_item_name = cursor.getString(
				cursor.getColumnIndex("txt_item_name")
				);
        String tmp_date = cursor.getString(
                cursor.getColumnIndex("txt_next_purchase_date")
                );
        // A null next purchase date is shown as "---" instead of empty text.
        String txt_next_purchase_date = (tmp_date==null?"---":tmp_date);
        int tmp_price = cursor.getInt(
                cursor.getColumnIndex("int_price")
                );
        String int_price = Integer.toString(tmp_price);

	    holder.txt_item_name.setText(txt_item_name);
	    holder.txt_next_purchase_date.setText(txt_next_purchase_date);
	    holder.int_price.setText(int_price);

		// Viewにデータベースのレコード_idをセットする
		((Tab01CheckedItem)view).setRecId(lng_id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    //super.getView()にて、bindViewやsetTextを使って値を設定する
	    View view = super.getView(position, convertView, parent);
	    return view;
	}

	/**
	 * Rebuilds the total first, so a changed cursor gives a fresh sum. For example, prices 100,
	 * 250 and 0 give 350.
	 */
	public int getSumPrice() {
		/* 合計金額計算 */
		sumPrice();

		/* 計算した合計金額を返す */
		return mSumPrice;
	}

	/**
	 * Resets to 0 before looping, so repeated calls don't add up. An empty cursor makes
	 * moveToFirst return false, and the total stays 0.
	 */
	private void sumPrice() {
		/* 合計変数の初期化 */
		mSumPrice = 0;

		/* カーソル変数にサマっていたカーソルを取得*/
		Cursor cursor = getCursor();

		/* カーソルを先頭へ移動させる */
		boolean bln_cursor = cursor.moveToFirst();

		/* カーソルが動けなくなるまで 足し算 する */
		while (bln_cursor) {
			int tmp_price = cursor.getInt(
					cursor.getColumnIndex("int_price")
					);
			mSumPrice = mSumPrice + tmp_price;
			// The loop ends when moveToNext returns false after the last row.
			bln_cursor = cursor.moveToNext();
		}
	}

	class ViewHolder {
		TextView	txt_item_name;
		TextView	txt_next_purchase_date;
		TextView	int_price;
		long		id;
	}

}
