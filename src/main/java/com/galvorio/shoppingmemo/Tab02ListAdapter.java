/*
 * Fills rows inflated from tab02_list_item with each record's name, purchase date, next purchase
 * date, interval and price, caching the TextViews in a ViewHolder tag. getView lets CursorAdapter
 * bind the row, reads back the _id stored on the Tab02CheckedItem, and queries the selecttbl
 * content URI for that id. A match paints the row light blue. Otherwise the next purchase date
 * text is compared with today's date string: pink when due or past, white when later. Each row
 * shown costs one provider query.
 */
package com.galvorio.shoppingmemo;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.util.FormatUtil;

public class Tab02ListAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	/**
	 * Taken once when the adapter is built, so an adapter kept across midnight still compares with
	 * the earlier day.
	 */
	private String today = FormatUtil.today();
    private Context mContext = null;

	// Constructor
	public Tab02ListAdapter(Context context, Cursor c, boolean autoRequery) {
		// 親クラスのコンストラクタの呼び出し
		super(context, c, autoRequery);

		mInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept for the content resolver query in getView.
		mContext = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = mInflater.inflate(
			R.layout.tab02_list_item,
			null);

	    ViewHolder holder = new ViewHolder();

	    holder.txt_item_name =
	    	(TextView)view.findViewById(R.id.tab02_txt_item_name);
	    holder.txt_purchase_date =
	    	(TextView)view.findViewById(R.id.tab02_txt_purchase_date);
	    holder.txt_next_purchase_date =
	    	(TextView)view.findViewById(R.id.tab02_txt_next_purchase_date);
	    holder.int_interval =
	    	(TextView)view.findViewById(R.id.tab02_int_interval);
	    holder.int_price =
	    	(TextView)view.findViewById(R.id.tab02_int_price);
           view.setTag(holder);

	    return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();

		String txt_item_name = cursor.getString(cursor
				.getColumnIndex("txt_item_name"));
		String txt_purchase_date = cursor.getString(cursor
				.getColumnIndex("txt_purchase_date"));
		// No null substitute here, so a missing date binds as empty text; getView then compares
		// the empty string, which sorts before today and marks the row pink.
		String txt_next_purchase_date = cursor.getString(cursor
				.getColumnIndex("txt_next_purchase_date"));
		int tmp_interval = cursor.getInt(cursor
				.getColumnIndex("int_interval"));
		String int_interval = Integer.toString(tmp_interval);
		int tmp_price = cursor.getInt(cursor
				.getColumnIndex("int_price"));
		String int_price = Integer.toString(tmp_price);
		long lng_id = cursor.getLong(cursor
				.getColumnIndex("_id"));

		holder.txt_item_name.setText(txt_item_name);
		holder.txt_purchase_date.setText(txt_purchase_date);
		holder.txt_next_purchase_date.setText(txt_next_purchase_date);
		holder.int_interval.setText(int_interval);
		holder.int_price.setText(int_price);

		((Tab02CheckedItem) view).setRecId(lng_id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // super.getView()にて、bindViewやsetTextを使って値を設定する
	    View view = super.getView(position, convertView, parent);

	    /* DBからデータとって来てカラーリングする */
	    long lng_id = ((Tab02CheckedItem)view).getRecId();

	    // Appends the id as the last path segment, so the query asks selecttbl for that one
	    // record.
	    Uri selecttblPerId = ContentUris.withAppendedId(Contract.selecttbl.contentUri, lng_id);
	    Cursor cur = mContext.getContentResolver().query(
	    		selecttblPerId,
	    		new String[] {"_id"},
	    		null,
	    		null,
	    		null);
	    // Only whether a record exists matters, so the cursor is closed right after counting.
	    int count = cur.getCount();
	    cur.close();
	    if(count > 0) {
	    	// サマリ計算に含まれるのは薄い水色
	    	view.setBackgroundColor(Color.rgb(224,248,247));
	    } else {
	    	/* 購入期限判定 */
	        TextView text_view = (TextView) view.findViewById(R.id.tab02_txt_next_purchase_date);
	        String str_next_purchase_date = text_view.getText().toString();
	    	// String order matches date order only when both strings use the same zero-padded,
	    	// year-first format; then a date equal to or before today gives a result of 0 or less.
	    	if (str_next_purchase_date.compareTo(today) <= 0) {
	    		// 期限当日または期限を過ぎているものは桃色でマーク
	    		view.setBackgroundColor(Color.rgb(246,206,245));
	    	} else {
	    		// バックグラウンドは白
		    	view.setBackgroundColor(Color.rgb(255,255,255));
	    	}
	    }
	    return view;
	}

    class ViewHolder {
    	TextView	txt_item_name;
    	TextView	txt_purchase_date;
    	TextView	txt_next_purchase_date;
    	TextView	int_interval;
    	TextView	int_price;
    	long			id;
    }
}
