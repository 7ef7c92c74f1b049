/*
 * Shows the rows of the item table in a checkable list, loaded through a CursorLoader registered
 * under id 1, and keeps a running total of the prices of the rows the user has checked. Row clicks
 * adjust that total, and a long press opens a delete/edit dialog. The select button copies every
 * checked row into the select table, clears the checks and total, reloads and switches tab. Menu
 * items change the sort order or the filter and restart the loader so the new query takes effect.
 */
package com.galvorio.shoppingmemo;

import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorio.shoppingmemo.entry.EntryActivity;
import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.util.Converter;
import com.galvorio.shoppingmemo.util.CurrencyTextView;
import com.galvorio.shoppingmemo.util.FormatUtil;

public class Tab2Fragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created in onActivityCreated with no cursor; the loader callbacks supply and remove its
	 * cursor.
	 */
	private Tab02ListAdapter mAdapter = null;
	/**
	 * Sum of the parsed prices of currently checked rows; changed by row clicks and addSumPrice,
	 * reset to 0 by the select button.
	 */
	private int mSumPrice = 0 ;
	/**
	 * Filter clause and its arguments for the loader query; both null means every row is listed.
	 */
	private String mSelection = null ;
	/**
	 * Set together with mSelection: one argument for the expire filter, null for all rows.
	 */
	private String[] mSelectionArgs = null ;
	/**
	 * Sort clause read by onCreateLoader; each option ends with _id so rows with equal dates and
	 * names keep a fixed order.
	 */
	private String mOrderBy = "txt_next_purchase_date , txt_item_name , _id" ;
	
	public static Tab2Fragment newInstance()
    {
		Tab2Fragment fragment = new Tab2Fragment();
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("TJ", getClass().getSimpleName() + "#onCreate()" );
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}
	
	
    @Override
    public void onStart()
    {
        super.onStart();
        Log.d( "TJ", getClass().getSimpleName() + "#onStart()" );
        // Done here rather than in onCreateView because both look up views in the activity layout
        // and the list view; this runs again on each start, redrawing the total and re-attaching
        // listeners.
        priceToText();
        setListener();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		Log.d("TJ", getClass().getSimpleName() + "#onCreateView()" );
		View view = inflater.inflate(R.layout.tab02, container, false);
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TJ", getClass().getSimpleName() + "#onActivityCreated()" );
		super.onActivityCreated(savedInstanceState);
		mAdapter = new Tab02ListAdapter(getActivity(), null, true);
		setListAdapter(mAdapter);
		// Registered with the activity's LoaderManager, so id 1 is keyed in the activity's scope;
		// null args make onCreateLoader use the item table URI.
		getActivity().getLoaderManager().initLoader(1, null, this);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d("TJ", getClass().getSimpleName() + "#onCreateLoader() id:" + id);
		String[] projection = { BaseColumns._ID, "txt_item_name",
				"txt_purchase_date",
				"txt_next_purchase_date", "int_interval",
				"int_price" };
		String selection = mSelection;
		String[] selectionArgs = mSelectionArgs;
		String sortOrder = mOrderBy;
		Uri uri;
		// Every call in this file passes null args, so the "uri" branch is reached only if a
		// caller supplies a bundle.
		if (args == null) {
			uri = Contract.itemtbl.contentUri;
		} else {
			String uriString = args.getString("uri");
			uri = Uri.parse(uriString);
		}
		Log.d("TJ", "onCreateLoader() called. コンテントURI : " + uri.toString());
		CursorLoader loader = new CursorLoader(getActivity(), uri, projection,
				selection, selectionArgs, sortOrder);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		Log.d("TJ" , "onLoadFinished() called.") ;
		// The loader owns the cursor, so the adapter only swaps it in and does not close the
		// previous one.
		mAdapter.swapCursor(data);

	}
	
	@Override
	public void onLoaderReset(Loader<Cursor>loader)
	{
		Log.d("TJ" , "onLoaderReset() called.") ;
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}
	
	private void setListener()
	{
		
		ListView listView = getListView() ;
		// setListview stores the list in a field so onItemClick can re-click the row through
		// performItemClick.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			ListView listView ;
			public AdapterView.OnItemClickListener setListview(ListView listView)
			{
				this.listView = listView ;
				return this ;
			}
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				
				
				Log.d("TJ",getClass().getSimpleName() + "#onListItemClick() position=" + position
						+ " is clicked. " + ((Tab02CheckedItem)view).isChecked() ) ;
				
				
				
				// 合計金額の表示
				int price = convertPriceToInt(view) ;
				
				// The list has already toggled the row when this runs; when it is now checked, the
				// select table is queried for a row with the same id.
				if ( Converter.convertChecked(((Tab02CheckedItem)view).isChecked()) ) {
					Uri uri = ContentUris.withAppendedId(Contract.selecttbl.contentUri, id );
					String[] projection = { BaseColumns._ID } ;
					Cursor cursor = getActivity().getContentResolver().query( uri, projection , null , null , null ) ;
					
					Log.d("TJ",getClass().getSimpleName() + "#onTouchEvent() cursor.getCount() " + cursor.getCount() + " ****" ) ;
					if ( cursor.getCount() > 0 ) {
						
						TextView txtItemName = (TextView) view.findViewById(R.id.tab02_txt_item_name);
						String item = (String) txtItemName.getText(); 
								
						
						
						String msg = getActivity().getString(R.string.selectedMsg, item );
						Toast.makeText(getActivity() , msg, Toast.LENGTH_SHORT).show();
						
						// On API 14 and 15 the view is marked checked first, before the re-click.
						if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH  || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1  ) {
							((Tab02CheckedItem)view).setChecked(true);
						} 
						listView.performItemClick(view, position, id);
					} 
					// Closed on both branches; an unchecked row skips the query entirely.
					cursor.close();
					mSumPrice += price ;
				} else {
					mSumPrice -= price ;
				}
				priceToText();
			}
			
			}.setListview(listView));

		
		// Passes id, name, checked state and price to the dialog; returning true consumes the
		// press so no item click follows.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("TJ" , getClass().getSimpleName() + "#onItemLongClick()" ) ;
				TextView itemView = (TextView) view.findViewById(R.id.tab02_txt_item_name);
				String itemName = (String) itemView.getText(); 
				
				boolean flg = ((Tab02CheckedItem)view).isChecked() ;
				
				// 合計金額の表示
				int price = convertPriceToInt(view) ;
				
				DialogFragment dialog = DeleteEditDialog.newInstance(id,itemName, flg , price );
				
		        dialog.show(getFragmentManager(), "TJ");
		        
				return true;
			}});
	
		// Both buttons live in the activity layout, not in this fragment's view.
		Button btnSelect = (Button) getActivity().findViewById(R.id.btnSelect);
		Log.d("TJ" , btnSelect.toString() ) ;
		btnSelect.setOnClickListener(new View.OnClickListener(){
			
			// Held because this inside the listener is the listener, while restartLoader needs the
			// fragment as its callbacks.
			Tab2Fragment fragment = null ;
			public View.OnClickListener setFragment( Tab2Fragment fragment ) {
				this.fragment = fragment ;
				return this ;
			}
			@Override
			public void onClick(View v) {
				Log.d( "TJ" , getClass().getSimpleName() + "#onClick()" ) ;
				
				ListView listView = getListView() ;
				
				long[] list = listView.getCheckedItemIds() ;

				for ( int cnt = 0 ; cnt < list.length ; cnt++)
				{
					long id = list[cnt] ;
					Log.d( "TJ" , getClass().getSimpleName() + "#onClick() id=" + id + " is checked" ) ;
					// Each checked row is copied with its own query and insert.
					insertSelectTbl( id ) ;
				}
				
				// Checks and the total are reset together so the label matches the now empty
				// selection.
				listView.clearChoices() ;
				mSumPrice = 0 ;
				priceToText() ;
				
				getActivity().getLoaderManager().restartLoader(1, null, fragment) ;

				((MainActivity)getActivity()).selectTab() ;
			}}.setFragment(this));	
		
		Button btnNewItem = (Button) getActivity().findViewById(R.id.butNewItem);
		btnNewItem.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Log.d( "TJ" , getClass().getSimpleName() + "#onClick()" ) ;
				Intent intent = new Intent(getActivity(), EntryActivity.class);
				intent.putExtra("id", (long) 0);
				startActivity(intent);
			}}) ;

	}

	/**
	 * Any text that is not a plain integer is logged and counted as 0, so that row leaves the
	 * total unchanged.
	 */
	private int convertPriceToInt(View view) {
		CurrencyTextView txtPrice = (CurrencyTextView) view
				.findViewById(R.id.tab02_int_price);
		int price = 0;

		try {
			price = Integer.parseInt(txtPrice.getText().toString());
		} catch (Exception e) {
			Log.e("TJ", "Error at Integer.parseInt. "
					+ "tab02_int_price is " + txtPrice.getText());
		}
		return price;
	}	
	
	
	/**
	 * Copies one item row into the select table, reading each value as int or string by the column
	 * name's "int" prefix and adding txt_div "0". If no item row matches, the insert is still
	 * attempted with empty values; insert failures are only logged.
	 */
	private void insertSelectTbl( long id)
	{
		Log.d( "TJ" , getClass().getSimpleName() + "#insertSelectTbl() " + id ) ;

		ContentValues values = new ContentValues();
		String[] projection = Contract.itemtbl.columns.toArray(new String[0]);
		Uri uri = ContentUris.withAppendedId(Contract.itemtbl.contentUri, id);
		String selection = null;
		String[] selectionArgs = null;
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, selection, selectionArgs, null);
		if (cursor.moveToFirst()) {
			// Reads projection indexes 0 to selecttbl column count minus 3; with 8 select columns
			// that is indexes 0 to 5, so itemtbl.columns must have at least that many entries.
			for (int cnt = 0; cnt < Contract.selecttbl.columns.size() - 2; cnt++) {
				// Needs every copied column name to be at least three characters long, or
				// substring throws.
				if (projection[cnt].substring(0, 3).equals("int")) {
					int val = cursor.getInt(cursor.getColumnIndex(projection[cnt]));
					values.put(projection[cnt], val);
				} else {
					values.put(projection[cnt],
							cursor.getString(cursor.getColumnIndex(projection[cnt])));
				}
			}
			// txt_div の追加
			values.put("txt_div", "0");
		}
		cursor.close();

		try {
			uri = getActivity().getContentResolver().insert( Contract.selecttbl.contentUri, values);
			if (uri != null) {
				Log.d( "TJ" , getClass().getSimpleName() + "#insertSelectTbl() " + uri.toString() ) ;
			} else {
				Log.d( "TJ" , getClass().getSimpleName() + "#insertSelectTbl() INSERT ERROR id:" + id ) ;
			}
		} catch (Exception e) {
			Log.e("TJ", e.getLocalizedMessage());
		}
	}
	
	/**
	 * Writes the total as a plain integer into the activity's sum label.
	 */
	private void priceToText() {

		String text = Integer.toString(mSumPrice);

		TextView txtSumPrice = (TextView) getActivity().findViewById(
				R.id.tab02_sum_price);
		txtSumPrice.setText(text);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;

	    // The CursorLoader keeps the query it was built with, so each sort or filter option
	    // restarts it. A sort option leaves the filter alone and a filter option leaves the sort
	    // alone, so both persist together.
	    switch (item.getItemId()) {

	    case R.id.tab02_submenu_id :
	    	menuCheck(item);
			mOrderBy = "_id" ;
			getActivity().getLoaderManager().restartLoader(1, null, this);
			break ;

	    case R.id.tab02_submenu_name :
	    	menuCheck(item);
			mOrderBy = "txt_item_name , _id" ;
			getActivity().getLoaderManager().restartLoader(1, null, this);
			break ;
			
	    case R.id.tab02_submenu_beforeDate:
	    	menuCheck(item);
			mOrderBy = "txt_purchase_date , txt_item_name , _id" ;
			getActivity().getLoaderManager().restartLoader(1, null, this);
			break ;
			
	    case R.id.tab02_submenu_nextDate:
	    	menuCheck(item);
			mOrderBy = "txt_next_purchase_date , txt_item_name , _id" ;
			getActivity().getLoaderManager().restartLoader(1, null, this);
			break ;
			
	    case R.id.tab02_submenu_all:
	    	menuCheck(item);
			mSelection = null ;
			mSelectionArgs = null ;
			getActivity().getLoaderManager().restartLoader(1, null, this);
			break ;
			
	    case R.id.tab02_submenu_expire:
	    	menuCheck(item);
			// Keeps rows whose next purchase date, compared as text, is at or before
			// FormatUtil.today().
			mSelection = "txt_next_purchase_date <= ? " ;
			mSelectionArgs = new String[1] ;
			mSelectionArgs[0] = FormatUtil.today() ;
			getActivity().getLoaderManager().restartLoader(1, null, this);
			break ;
			
	    case R.id.tab02_menu_backupRestore:
	    	Log.d( "TJ" , getClass().getSimpleName() + "#onOptionsItemSelected() " + "バックアップ・リストア選択") ;
			Intent intent = new Intent(
					getActivity(),
					BackupRestoreActivity.class);
			startActivity(intent) ;
			break ;

		default:
	      ret = super.onOptionsItemSelected(item);
	      break;
	    }

	    return ret;
	  }
	  
	/**
	 * Flips the item's checked flag; each call toggles, so a second selection of the same item
	 * unchecks it.
	 */
	private void menuCheck(MenuItem item)
	  {
		  // MenuItemのチェック状態を反転する。
			if( item.isChecked() ) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
	  }
	/**
	 * オプションメニューが最初に呼び出される時に1度だけ呼び出されます。 
	 */ 
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		inflater.inflate(R.menu.tab02menu, menu); 
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		
		// Nothing beyond super's state is put in outState, so mSumPrice, the sort order and the
		// filter are not stored here.
		super.onSaveInstanceState(outState);
	
	}
	
	/**
	 * Lets other code adjust the total; a negative val lowers it, and the label is refreshed at
	 * once.
	 */
	public void addSumPrice( int val )
	{
		mSumPrice += val ;
		priceToText() ;
	}

	
}
