/*
 * Shows the rows of the select table in a list sorted by next purchase date, name and id, and
 * shows the adapter's price total beneath it. onActivityCreated attaches an empty adapter and
 * starts loader 0; onLoadFinished swaps in each new cursor and refreshes the total. onStart wires
 * the entry button, which inserts a row, and the item click, which writes purchase dates into the
 * item table. It also wires a long click that opens a delete dialog for unchecked rows, and two
 * buttons that delete rows and restart loader 1 of the second-tab fragment. Every handler first
 * moves focus to the total view, which makes the edit fields' focus listeners close the soft
 * keyboard.
 */
package com.galvorio.shoppingmemo;

import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.util.Converter;
import com.galvorio.shoppingmemo.util.CurrencyTextView;
import com.galvorio.shoppingmemo.util.FormatUtil;

import java.util.Locale;

/**
 *  Tab1の処理用フラグメント.
 */
public class Tab1Fragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 *   リストアダプタ
	 */
	private Tab01ListAdapter pAdapter = null;
	/**
	 *  合計金額
	 */
	private int mSumPrice = 0;
	/**
	 *  ソートのためのキー
	 */
	private String mOrderBy = "txt_next_purchase_date , txt_item_name , _id";
	/**
	 * インスタンスを生成する。
	 * @return　生成したTab1Fragmentのインスタンス
	 */
    public static Tab1Fragment newInstance(){
    	Tab1Fragment f = new Tab1Fragment();
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	Log.d("TJ",getClass().getSimpleName() + "#onCreate()");
		super.onCreate(savedInstanceState);
	}

 	@Override
	public View onCreateView(
 			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("TJ",getClass().getSimpleName() + "#onCreateView()");
		View v = inflater.inflate(R.layout.tab01, container, false);
		return v;
	}

 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
    	Log.d("TJ",getClass().getSimpleName() + "#onActivityCreated()");
		// The adapter starts with no cursor; rows only appear once onLoadFinished swaps one in.
		pAdapter = new Tab01ListAdapter(getActivity(),null,true);
		setListAdapter(pAdapter);
		// The loader uses the activity's LoaderManager, which Tab2Fragment's loader 1 also uses,
		// so the ids 0 and 1 must stay distinct. The null args make onCreateLoader choose the
		// default select-table URI.
		getActivity().getLoaderManager().initLoader(0, null, this);
 	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	Log.d("TJ",getClass().getSimpleName() + "#onCreateLoader() id:" + id);
        // Now create, and return, a CursorLoader
    	String[] projection = {"_id" , "txt_item_name" , "txt_next_purchase_date" , "int_price"};	
		String selection = null;
		String[] selectionArgs = null;
		// Rows with equal next purchase dates fall back to item name, then to _id, so the order is
		// fully determined.
		String sortOrder = mOrderBy;
		Uri uri;
		// Only a Bundle carrying a "uri" string overrides the table; the one initLoader call in
		// this class passes null, so it always queries the select table.
		if (args == null){
			uri = Contract.selecttbl.contentUri;
		}else{
			String uris = args.getString("uri");
			uri = Uri.parse(uris);
		}
		Log.d("TJ", "コンテントURI : " + uri.toString());
        return new CursorLoader(getActivity(),
        						uri, projection, selection ,selectionArgs, sortOrder);
    }

    @Override
    public void onStart() {
        super.onStart();
    	Log.d("TJ",getClass().getSimpleName() + "#onStart()");

        // Listeners are attached here because the views are looked up through the activity. Each
        // start replaces the previous listeners rather than adding to them.
        setListener();
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
       	Log.d("TJ",getClass().getSimpleName() + "#onLoadFinished()");
       // The total is read after the swap, so it reflects the rows of the new cursor.
       pAdapter.swapCursor(cursor);
    	// 支払必要金額の表示変更
    	mSumPrice=pAdapter.getSumPrice();
		CurrencyTextView sumPriceView = (CurrencyTextView) getActivity().findViewById(R.id.tab01_sum_price);
    	// The plain decimal integer is handed to the view, for example 1250 becomes "1250".
    	sumPriceView.setText(Integer.toString(mSumPrice));

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
    	Log.d("TJ",getClass().getSimpleName() + "#onLoaderReset()");
       // Drops the adapter's cursor when the loader resets; the displayed total is left unchanged.
       pAdapter.swapCursor(null);
	}

	/********************************************************************
	/	リスナー設定
	/*******************************************************************/
	private void setListener(){
    	Log.d("TJ",getClass().getSimpleName() + "#setListener() ");
		// 商品名フィールド
		EditText nameText = (EditText) getActivity().findViewById(R.id.tab01_EntryName);
		// Both entry fields get a listener that shows the keyboard on focus and hides it on focus
		// loss.
		hideSoftInput(nameText);
		// Price フィールド
		EditText priceText = (EditText) getActivity().findViewById(R.id.tab01_EntryPrice);
		hideSoftInput(priceText);
		// 登録ボタン処理
		Button entryBtn = (Button) getActivity().findViewById(R.id.tab01_btnEntry);
		entryBtn.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
         		// Moving focus away first closes the keyboard before the form is read and cleared.
         		setFocusDummy();
         		btnEntryProc((Button)v);
         		return;
         	}
        });
		// リストのチェックボックス処理
		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
         		setFocusDummy();
				boolean sw;
				// The checked state of the clicked row decides the update mode: true stamps
				// today's date, false restores the stored dates.
				if(Converter.convertChecked(((Tab01CheckedItem)view).isChecked())){
					sw=true;
				}else{
					sw=false;
				}
		    	updateItemTbl(id,sw);
			}
        });
        // リストの長押し処理
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
         		setFocusDummy();
         		Tab01CheckedItem cb = (Tab01CheckedItem)view;
         		// Checked rows cannot be deleted by long press; only a toast is shown.
         		if (cb.isChecked()){
         			Toast.makeText(getActivity(), R.string.notDelete_message, Toast.LENGTH_SHORT).show();
         		}else{
         			Log.d("TJ",getClass().getSimpleName() + "#onItemLongClick()");
         			TextView tv = (TextView)view.findViewById(R.id.tab01_txt_item_name);
         			String name = (String)tv.getText();
         			Log.d("TJ","**** id:"+id+" " + name);
         			// The row id and displayed name are passed to the confirmation dialog, which
         			// handles the deletion.
         			DialogFragment newFragment = DeleteConfirmDialog.newInstance(id,name);
         			newFragment.show(getFragmentManager(), "TJ");
         		}
         		// Returning true consumes the long press so the ordinary item click does not also
         		// run.
         		return true;
			}
		});
        // 選択済み商品の一括削除
		Button deleteCheckButton = (Button)getActivity().findViewById(R.id.butCheckedClear);
		deleteCheckButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d("TJ",getClass().getSimpleName() + "#onClick() ");
         		setFocusDummy();
				deleteCheckedSelctTbl();
				// 商品と購入間隔データのLoader再始動
				Tab2Fragment f2 = (Tab2Fragment)((MainActivity)getActivity()).getmFragment(1);
				getActivity().getLoaderManager().restartLoader(1, null, f2);

			}
		});
        // 全商品選択情報の削除を行う。
		Button deleteAllButton = (Button)getActivity().findViewById(R.id.butAllClear);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.d("TJ",getClass().getSimpleName() + "#onClick() ");
         		setFocusDummy();
				deleteAllSelectTbl();
				// 商品と購入間隔データのLoader再始動
				Tab2Fragment f2 = (Tab2Fragment)((MainActivity)getActivity()).getmFragment(1);
				getActivity().getLoaderManager().restartLoader(1, null, f2);
			}
		});
	}
	// フォーカス取得時にソフトキーボードを表示し、フォーカスを失ったときに閉じる設定
	private void hideSoftInput(View v){
		// setView stores the target view in a field and returns the listener itself, so the view
		// is captured without a final local. The same pattern is used for the inner Runnable.
		v.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			View v=null;
			InputMethodManager m = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// A Handler built with no arguments binds to the looper of the calling thread, here
			// the main thread that runs onStart.
			Handler h = new Handler();
			public View.OnFocusChangeListener setView(View v){
				this.v=v;
				return this;
			}
			public void onFocusChange(View v,boolean hasFocus){
				if (hasFocus){
					// Showing the keyboard is posted as a message, so it runs after the focus
					// callback returns rather than inside it.
					Message msg = Message.obtain(h, new Runnable(){
						View v=null;
						InputMethodManager m = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						public Runnable setView(View v){
							this.v=v;
							return this;
						}
						public void run(){
							m.showSoftInput(v,0);
						};
					}.setView(this.v));
					h.sendMessage(msg);
				}else{
					// The window token of the view losing focus is used to close the keyboard.
					m.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}.setView(v));
	}
	/**
	 * Any focused edit field loses focus here, which triggers the hide branch of its listener.
	 * This only works if the total view can take focus; otherwise requestFocus does nothing and
	 * the keyboard stays open.
	 */
	private void setFocusDummy(){
        View totalView = getActivity().findViewById(R.id.textTotal);
		totalView.requestFocus();
	}
	/**
	 *  登録ボタン処理。
	 * @param r 押されたボタン
	 */
	private void btnEntryProc(Button r){
    	// 商品選択テーブル追加処理
    	ContentValues cv = new ContentValues();
    	// 区分
    	cv.put("txt_div", "1");
    	// 商品名
		EditText eTxt = (EditText)getActivity().findViewById(R.id.tab01_EntryName);
		// A missing or empty name shows the required-field message and returns before anything is
		// inserted.
		if (eTxt.getText() == null){
			String messagetext = getString(R.string.inputRequiereMsg,getString(R.string.fld_itemName));
			Toast.makeText(getActivity(), messagetext, Toast.LENGTH_SHORT).show();
			return;
		}
		String itemName = eTxt.getText().toString();
		if(itemName.equals("")){
			String messagetext = getString(R.string.inputRequiereMsg,getString(R.string.fld_itemName));
			Toast.makeText(getActivity(), messagetext, Toast.LENGTH_SHORT).show();
			return;
		}			
		cv.put("txt_item_name", itemName);
		//　価格
		eTxt = (EditText)getActivity().findViewById(R.id.tab01_EntryPrice);
		// The price defaults to 0. An empty or non-numeric entry such as "12a" throws
		// NumberFormatException, which is logged, and 0 is stored.
		int prc = 0;
		if (eTxt.getText() == null){
			Log.e("TJ", "tab01_EntryPrice is null.");
		}else{
			String strPrice = eTxt.getText().toString();
			try{
				prc=Integer.parseInt(strPrice,10);
			}catch(Exception ae){
				Log.e("TJ",ae.getLocalizedMessage());
			}
		}
		cv.put("int_price", prc);
		// The new row goes into the select table; the loader's cursor supplies the updated list.
		getActivity().getContentResolver().insert(Contract.selecttbl.contentUri,cv);
		// フォーム初期化
		eTxt.setText("");
		// eTxt still points at the price field here, so the name field is fetched again before it
		// is cleared.
		eTxt = (EditText)getActivity().findViewById(R.id.tab01_EntryName);
		eTxt.setText("");
		return;
	}

	/**
	 * 選択済み商品をSELECTテーブルから削除する。
	 */
	private void deleteCheckedSelctTbl(){
		Log.d("TJ",getClass().getSimpleName() + "#deleteCheckedSelctTbl()() ");
		ListView listView = getListView();
		int cnt = 0;
		// These are the ids of the rows the ListView reports as checked. Each one is deleted
		// through its own id URI, and cnt sums the results, so three ids that each delete one row
		// give 3. With no checked rows the loop is skipped and cnt stays 0.
		long[] result = listView.getCheckedItemIds();
		for(long id:result){
	    	Uri uri = Uri.withAppendedPath(Contract.selecttbl.contentUri,Long.toString(id));
			cnt += getActivity().getContentResolver().delete(uri, null, null);
		}
        Log.d("TJ",getClass().getSimpleName() + "#deleteCheckedSelctTbl()() cnt:" +cnt);
	}
	
	/**
	 * 選択済み商品を全てSELECTテーブルから削除する。
	 */
	private void deleteAllSelectTbl(){
        Log.d("TJ",getClass().getSimpleName() + "#deleteSelectTbl() ");
		// A null selection applies the delete to every row the select-table URI covers.
		long cnt = getActivity().getContentResolver().delete(Contract.selecttbl.contentUri, null, null);
        Log.d("TJ",getClass().getSimpleName() + "#deleteSelectTbl() cnt:" +cnt);
	}
	
	/**
	 * ITEMテーブルの更新を行う。 ブーリアンで 購入日を取得するか、既存のものを設定するかを切り替える。
	 * @param id        ITEMテーブルへの鍵
	 * @param sw        trueなら当日を購入日とする
	 */
	private void updateItemTbl(long id , boolean sw){
		Log.d("TJ",getClass().getSimpleName() + "#updateItemTbl() ");

	      // The configuration locale is passed to the next-date calculation.
	      Locale l = getResources().getConfiguration().locale;

		ContentValues cv = new ContentValues();
    	String[] projection = {"txt_purchase_date" ,
    			"txt_next_purchase_date",
    			"int_interval" };
    	// The same id is read from the select table and then used as the key for the item-table
    	// update.
    	Uri uri = ContentUris.withAppendedId(Contract.selecttbl.contentUri, id);
    	Cursor c = getActivity().getContentResolver().query(uri, projection, null, null, null);
    	// If the select table has no row for the id, nothing is updated and the cursor is still
    	// closed.
    	if(c.moveToFirst()){
    		// 購入間隔を取得
    		int intv = c.getInt(c.getColumnIndex("int_interval"));
    		// チェックをつけたときは当日日付、外したときは元のアイテムの日付をセットする。
    		if (sw){
    			// When checked, the purchase date becomes today and the next date is derived from
    			// today plus the stored interval.
    			cv.put("txt_purchase_date" , FormatUtil.today());
    			// 次回チェック予定日を算定
    			String nextDate = FormatUtil.purchaceDate(l,cv.getAsString("txt_purchase_date"), intv);
				cv.put("txt_next_purchase_date", nextDate);
    		}else{
	    		// When unchecked, the dates stored in the select row are copied back, undoing a
	    		// previous stamp in the item table.
	    		cv.put("txt_purchase_date" , c.getString(c.getColumnIndex("txt_purchase_date")));
	    		cv.put("txt_next_purchase_date", c.getString(c.getColumnIndex("txt_next_purchase_date")));
    		}
	    	uri = ContentUris.withAppendedId(Contract.itemtbl.contentUri, id);
	        int cnt = getActivity().getContentResolver().update(uri, cv, null, null);
	        Log.d("TJ",getClass().getSimpleName() + "#updateItemTbl() cnt:" +cnt);
    	}
    	c.close();
	}

	/**
	 * The lifecycle overrides from here on only log and delegate to the superclass.
	 */
	@Override
	public void onResume() {
        Log.d("TJ",getClass().getSimpleName() + "#onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
        Log.d("TJ",getClass().getSimpleName() + "#onPause()");
		super.onPause();
	}

	@Override
	public void onDestroy() {
        Log.d("TJ",getClass().getSimpleName() + "#onDestroy()");
		super.onDestroy();
	}
}
