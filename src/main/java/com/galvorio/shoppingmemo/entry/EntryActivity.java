/*
 * Screen for adding a shopping item or editing an existing one, chosen by the id extra. A positive
 * id loads that row through the content provider into the fields; any other value starts from
 * defaults. The previous purchase date, next purchase date and interval are linked: when the
 * "before" button is checked, resetPurchaseDate derives the next date from the previous date and
 * the interval. It runs after interval edits, date picks and before saving. Saving runs checkData,
 * then either updates the row and closes, or inserts it and shows EntryDialog, whose continue
 * button calls entryContinue.
 */
package com.galvorio.shoppingmemo.entry;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvorio.shoppingmemo.R;
import com.galvorio.shoppingmemo.provider.Contract;
import com.galvorio.shoppingmemo.provider.ShoppingMemoDBHelper;
import com.galvorio.shoppingmemo.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * アイテム入力画面<br>
 *
 */
public class EntryActivity extends Activity {

	/**
	 * The checked button decides which date field is editable and whether resetPurchaseDate
	 * recomputes the next date.
	 */
	private RadioGroup purchase_div = null;

	/**
	 * 編集対象のアイテムID<br>
	 * Intentより取得
	 */
	private long mID = -1;

	/** 画面項目一覧 */
	private int[] mIDary = { R.id.editItemName ,
			R.id.editBeforePurchase ,
			R.id.editNextPurchase ,
			R.id.editInterval ,
			R.id.editPrice };

	/**
	 * 画面を生成する。編集対象のIDは Intent から取得する
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TJ",getClass().getSimpleName()+"#onCreate() ");
		Intent intent = getIntent();
		// A missing extra gives 0, which counts as a new item, because only mID > 0 means editing
		// everywhere below.
		mID = intent.getLongExtra("id", 0);
		setContentView(R.layout.activity_entry);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// initialSet runs before setListener, so filling the fields and checking a radio button
		// here fire none of the listeners added afterwards.
		initialSet();
		setListener();
	}


	/**
	 * <li>新規追加の場合：
	 *     未入力とし<br>
	 *     購入区分は「次回購入予定日」<br>
	 *     インターバルはゼロ<br>
	 *     購入価格もゼロとする<br>
	 * <li> 編集の場合：データを変更する<br>
	 */
	private void initialSet(){
		/* 購入区分 */
		purchase_div = (RadioGroup)this.findViewById(R.id.purchase_div);

		// In edit mode the next-date field is disabled, because resetPurchaseDate derives it from
		// the previous date while "before" is checked.
		if(mID > 0){
			purchase_div.check(R.id.purchase_div_before);
			EditText editNextPurchase = (EditText)this.findViewById(R.id.editNextPurchase);
			editNextPurchase.setEnabled(false);
			// すべての項目を設定
			ContentValues values = selectItemTbl();

			EditText view;
			// mIDary[i] maps to column i+1, so column 0 has no field. The order of mIDary must
			// match ITEM_TBL_COLS here and Contract.itemtbl.columns in inputData.
			for (int i = 0 ; i < mIDary.length ; i++){
				view = (EditText)this.findViewById(mIDary[i]);
				String colName = ShoppingMemoDBHelper.ITEM_TBL_COLS[i+1];
				// Columns whose names start with "int" hold integers and are shown via toString.
				// inputData and selectItemTbl use the same prefix rule.
				if (colName.substring(0, 3).equals("int")){
					view.setText(values.getAsInteger(colName).toString());
				}else {
					view.setText(values.getAsString(colName));
				}
			}
			setTitle(R.string.EditTitle);
		} else {
			purchase_div.check(R.id.purchase_div_next);
			EditText editBeforePurchase = (EditText)this.findViewById(R.id.editBeforePurchase);
			editBeforePurchase.setEnabled(false);

			/* インターバル */
			// インターバルは０を設定
			TextView interVal = (TextView)this.findViewById(R.id.editInterval);
			// A new item starts with interval 0, so resetPurchaseDate can parse the field at once.
			int defaultInterval = 0;
			interVal.setText(Integer.toString(defaultInterval));

			String today = FormatUtil.today();

			// 購入区分にしたがって購入日を設定する
			int checkedId = purchase_div.getCheckedRadioButtonId();
			// purchase_div_next was just checked, so this always takes the next-date branch and
			// fills the next purchase date with today.
			switch (checkedId) {
			case R.id.purchase_div_before:
				/* 前回購入日 */
				EditText beforeText = (EditText)this.findViewById(R.id.editBeforePurchase);
				beforeText.setText(today);
				break;
			case R.id.purchase_div_next:
				/* 次回購入日 */
				EditText nextText = (EditText)this.findViewById(R.id.editNextPurchase);
				nextText.setText(today);
				break;
			default:
				break;
			}
			/* 次回購入予定日 */
			this.resetPurchaseDate();

			/* 購入価格 */
			int defulatPrice = 0;
			EditText price = (EditText)this.findViewById(R.id.editPrice);
			price.setText(Integer.toString(defulatPrice));
			// The price also starts at "0", so the first save parses it even if the user never
			// touches it.
			setTitle(R.string.EntryTitle);
		}
	}

	/**
	 * 購入区分によって購入日を再計算する<br>
	 * なにもなければ変化しない
	 */
	public void resetPurchaseDate(){
		Locale locale = this.getResources().getConfiguration().locale;
		EditText editBeforePurchase = (EditText)this.findViewById(R.id.editBeforePurchase);
		String strBeforePurchaseDate = editBeforePurchase.getText().toString();
		EditText editNextPurchase = (EditText)this.findViewById(R.id.editNextPurchase);
		String strNextPurchaseDate = editNextPurchase.getText().toString();
		EditText editInterval = (EditText)this.findViewById(R.id.editInterval);
		// parseInt throws on blank or non-numeric text. That is why the interval focus listener
		// and the save path turn a blank field into "0" before calling here.
		int interval = Integer.parseInt(editInterval.getText().toString());

		int checkedId = purchase_div.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.purchase_div_before: // 前回購入日 + インターバル
			// 変更可にする
			editBeforePurchase.setEnabled(true);
			// The next date is derived from the previous date and the interval. An item never
			// bought has no previous date and keeps its next date.
			if (!strBeforePurchaseDate.equals("")) {
				// The next date is computed by FormatUtil.purchaceDate from the previous date and
				// the interval, using the screen locale.
				strNextPurchaseDate = FormatUtil.purchaceDate(locale,strBeforePurchaseDate,interval);
			}
			// 次回購入予定日は非活性化
			editNextPurchase.setEnabled(false);
			break;
		case R.id.purchase_div_next: // 次回購入予定日
			editNextPurchase.setEnabled(true);
			// 前回購入日は、非活性化
			editBeforePurchase.setEnabled(false);
			break;
		default: break;
		}
		// Both fields are always written back. In the "next" mode they get their own values again,
		// so the call then only changes which field is enabled.
		editBeforePurchase.setText(strBeforePurchaseDate);
		editNextPurchase.setText(strNextPurchaseDate);
	}

	/**
	 * あらたに購入日からインターバルを計算しセットする<br>
	 *
	 */
	public void resetInterval(){
		Locale locale = this.getResources().getConfiguration().locale;
		EditText editBeforePurchase = (EditText)this.findViewById(R.id.editBeforePurchase);
		String strBeforePurchaseDate = editBeforePurchase.getText().toString();
		EditText editNextPurchase = (EditText)this.findViewById(R.id.editNextPurchase);
		String strNextPurchaseDate = editNextPurchase.getText().toString();
		EditText editInterval = (EditText)this.findViewById(R.id.editInterval);
		// This is the inverse of resetPurchaseDate: the interval text comes from
		// FormatUtil.getDateDiff applied to the two date strings.
		String strInterval = FormatUtil.getDateDiff(locale,strBeforePurchaseDate,strNextPurchaseDate);
		editInterval.setText(strInterval);
	}


	/**
	 * イベントリスナーをセットする
	 */
	private void setListener(){
		Log.d("TJ",getClass().getSimpleName()+"#setListener() ");
		/* インターバル 変更時のリスナー */
		EditText editInterval = (EditText)this.findViewById(R.id.editInterval);
		editInterval.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("TJ",getClass().getSimpleName()+"#onFocusChange() "+hasFocus);
				// Gaining focus selects the whole value, so typing replaces it instead of
				// appending to it.
				if (hasFocus){
					// 選択状態にする
					EditText editText = (EditText)v;
					editText.selectAll();
				}else {
					// On losing focus, a blank interval becomes "0" first so resetPurchaseDate can
					// parse it. The next date is then recomputed with the new interval.
					blankToZero(v);
					resetPurchaseDate();
				}

			}
		});
		/* 価格 */
		EditText editPrice = (EditText)this.findViewById(R.id.editPrice);
		editPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("TJ",getClass().getSimpleName()+"#onFocusChange() "+hasFocus);
				if (hasFocus){
					// 選択状態にする
					EditText editText = (EditText)v;
					editText.selectAll();
				}else {
					blankToZero(v);
				}
			}
		});
		/* 登録ボタン */
		Button btnEntry  = (Button)this.findViewById(R.id.btnEntry);
		btnEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("TJ",getClass().getSimpleName()+"#onClick()");
				// チェック input値のチェック
				ArrayList<String>msgList = checkData();
				// Any message blocks saving. All messages are shown together in ConfirmDialog, and
				// the fields stay as entered.
				if (msgList.size()>0){
					for(String msg : msgList){
						Log.d("TJ","--- "+msg);
					}
					// message 表示
					DialogFragment dialog = ConfirmDialog.newInstance(msgList);
					// The dialog gets the list itself, so later changes to msgList would not
					// matter once it is shown.
					dialog.show(EntryActivity.this.getFragmentManager(), "TJ");
				} else {
					/* 購入日の再計算 */
					resetPurchaseDate();

					// resetPurchaseDate has run first, so the saved next date matches the current
					// previous date and interval.
					ContentValues values = inputData();
					if (mID>0) {
						updateData(values);
						EntryActivity.this.finish();
					}else{
						// After an insert the screen stays open, and EntryDialog asks whether to
						// finish or to clear the form through entryContinue.
						insertData(values);
						Bundle args = new Bundle();
						DialogFragment dialog = EntryDialog.newInstance(args);
						dialog.show(EntryActivity.this.getFragmentManager(), "TJ");
					}
				}
			}
		});
		/* キャンセル */
		Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EntryActivity.this.finish();
			}
		});
		/* 前回購入日 変更用 */
		EditText editBeforePurchase = (EditText)this.findViewById(R.id.editBeforePurchase);
		// Each date field gets its own listener, and the dialog writes back into the field whose
		// ID it was given.
		editBeforePurchase.setOnClickListener(new DateClickListener());

		/* 次回購入日 変更用 */
		EditText editNextPurchase = (EditText)this.findViewById(R.id.editNextPurchase);
		editNextPurchase.setOnClickListener(new DateClickListener());

		/* 購入区分
		 *  変更可能かどうかを変更する */
		purchase_div.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				EditText editBeforePurchase = (EditText)EntryActivity.this.findViewById(R.id.editBeforePurchase);
				EditText editNextPurchase = (EditText)EntryActivity.this.findViewById(R.id.editNextPurchase);
				// This only switches which date is editable. No date is recomputed until
				// resetPurchaseDate runs on the next interval change, date pick or save.
				switch (checkedId) {
				case R.id.purchase_div_before:
					editBeforePurchase.setEnabled(true);
					editNextPurchase.setEnabled(false);
					break;
				case R.id.purchase_div_next:
					editBeforePurchase.setEnabled(false);
					editNextPurchase.setEnabled(true);
					break;
				default: break;
				}
			}
		});
	}

	@Override
	protected void onStart(){
		super.onStart();
		Log.d("TJ",getClass().getSimpleName()+"#onStart() mID:"+mID);
	}

	/**
	 * 項目で空文字になっている場合に「０」をセットする<br>
	 *
	 * @param v 対象となるView
	 */
	private void blankToZero(View v){
		String val = ((EditText)v).getText().toString();
		// Only a fully empty field is replaced; whitespace or other text stays as typed.
		if (val == null || val.equals("")){
			((EditText)v).setText("0");
		}
	}
	/**
	 * 画面項目入力内容のチェック<br>
	 * <li>品名：必須
	 * <li>インターバル：空欄チェック
	 * <li>価格：空欄チェック・マイナスはOK
	 *
	 * @return チェック結果のメッセージ一覧
	 */
	private ArrayList<String> checkData(){
		Log.d("TJ",getClass().getSimpleName()+"#checkData()");
		ArrayList <String>msgList = new ArrayList<String>();
		String fieldName = "";

		// Only an empty item name adds a message. A blank interval or price is silently set to "0"
		// so inputData's parseInt succeeds. The date fields are not checked at all.
		for(int i = 0; i<mIDary.length;i++){
			int id = mIDary[i];
			Log.d("TJ",getClass().getSimpleName()+"#checkData()　["+i+"] id:"+id);
			TextView textView;
			switch (id) {
			case R.id.editItemName: // 品目
				textView = (TextView)this.findViewById(id);
				CharSequence text = textView.getText();
				if (text==null){
					fieldName = getString(R.string.fld_itemName);
					String message = getString(R.string.inputRequiereMsg,fieldName);
					msgList.add(message);
				} else {
					if (text.toString().equals("")){
						fieldName = getString(R.string.fld_itemName);
						String message = getString(R.string.inputRequiereMsg,fieldName);
						msgList.add(message);
					}
				}
				break;
			case R.id.editInterval: // インターバル
				textView = (TextView)this.findViewById(id);
				text = textView.getText();
				if (text==null){
					textView.setText("0");
				} else {
					if (text.toString().equals("")){
						textView.setText("0");
					}
				}
				break;
			case R.id.editPrice: // 価格
				textView = (TextView)this.findViewById(id);
				text = textView.getText();
				if (text==null){
					textView.setText("0");
				} else {
					if (text.toString().equals("")){
						textView.setText("0");
					}
				}
				break;
			default:
				break;
			}
		}
		return msgList;
	}

	/**
	 * 入力データの取得
	 *
	 * @return　取得した値
	 */
	private ContentValues inputData(){
		Log.d("TJ",getClass().getSimpleName()+"#inputData()");
		String strVal;
		String colName;
		ContentValues values = new ContentValues();

		List<String> colList = Contract.itemtbl.columns;

		// Field i pairs with column i+1 of Contract.itemtbl.columns, skipping column 0. With five
		// fields this reads columns 1 to 5.
		for (int i = 0; i<mIDary.length;i++){
			strVal = ((EditText)findViewById(mIDary[i])).getText().toString();
			colName = colList.get(i+1);
			Log.d("TJ","<<< "+colName+":"+strVal+" >>>");
			if (colName.substring(0, 3).equals("int")){
				// "int" columns are parsed in base 10; any other text is stored as the raw string.
				values.put(colName, Integer.parseInt(strVal,10));
			} else {
				values.put(colName, strVal);
			}
		}
		return values;
	}

	/**
	 * 新しいアイテムを追加する
	 *
	 * @param values 追加するアイテムの値
	 * @return 追加したアイテム
	 */
	private Uri insertData(ContentValues values){
		Log.d("TJ",getClass().getSimpleName()+"#insertData()");
		Uri uri;
		// The returned URI is only logged; the caller ignores it.
		uri = getContentResolver().insert(Contract.itemtbl.contentUri,values);
		Log.d("TJ",getClass().getSimpleName()+"#insertData() uri:"+uri);
		return uri;
	}

	/**
	 * 既存のアイテムを変更する
	 *
	 * @param values 変更する値
	 */
	private void updateData(ContentValues values){
		Log.d("TJ",getClass().getSimpleName()+"#updateData()");
		Uri uri;
		// The row is addressed by appending mID to the table URI, so no selection is passed. cnt
		// is the number of rows changed.
		uri = ContentUris.withAppendedId(Contract.itemtbl.contentUri, mID);
		int cnt = getContentResolver().update(uri, values, null, null);
		Log.d("TJ",getClass().getSimpleName()+"#updateData　cnt:"+cnt);
	}

	/**
	 * 次回購入予定日に本日の日付を設定して、フィールドにフォーカスを設定する<br>
	 * 引き続きアイテムの入力を行う場合に使用
	 */
	public void entryContinue(){

		String text;
		// Clears every field, gives the next purchase date today, then lets initialSet reapply the
		// new-item defaults. mID is unchanged, and this works only because EntryDialog is shown
		// after an insert, when mID is not positive.
		for (int i = 0;i<mIDary.length;i++){
			text = "";
			if (mIDary[i] == R.id.editNextPurchase ){
				// 次回購入予定日をセットする
				text = FormatUtil.today();
			}
			EditText editText;
			editText = (EditText)this.findViewById(mIDary[i]);
			editText.setText(text);
		}
		initialSet();
		// mIDary[0] is the item name, so focus lands where the next item is typed.
		findViewById(mIDary[0]).requestFocus();
	}

	/**
	 * 選択アイテムを表示する場合<br>
	 * mID で選択されたIDのアイテムの情報を取得する場合に使用
	 *
	 * @return 取得した ContentValues
	 */
	private ContentValues selectItemTbl(){

		ContentValues values = new ContentValues();
		String colName;
		String[] projection;
		Uri uri;
		Cursor cursor;

		uri = ContentUris.withAppendedId(Contract.itemtbl.contentUri,mID);
		Log.d("TJ",getClass().getSimpleName()+"#selectItemTbl() "+uri.toString());

		// Every contract column is requested. Passing an exactly sized array to toArray fills that
		// same array.
		projection = new String[Contract.itemtbl.columns.size()];
		projection = Contract.itemtbl.columns.toArray(projection);

		cursor = getContentResolver().query(uri, projection, null, null, null);

		// If no row matches, values comes back empty.
		if (cursor.moveToFirst()){
			for (int i = 0; i<projection.length;i++){
				colName = projection[i];
				if (colName.substring(0, 3).equals("int")){
					values.put(colName, cursor.getInt(cursor.getColumnIndex(colName)));
				}else {
					values.put(colName, cursor.getString(cursor.getColumnIndex(colName)));
				}
			}
		}
		cursor.close();

		// valuesの内容出力
		Set<String> set = values.keySet();
		// Only logs each loaded value, using the same "int" prefix rule to choose the getter.
		for (String key : set){
			if (key.substring(0, 3).equals("int")){
				Log.d("TJ",key+" = "+Long.toString(values.getAsLong(key)));
			} else {
				Log.d("TJ",key+" = "+values.getAsString(key));
			}
		}
		return values;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.entry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TJ",getClass().getSimpleName()+"#onOptionsItemSelected() "+item.getTitle());
		int id = item.getItemId();
		boolean rsltBool;
		switch (id) {
		// The up arrow, enabled in onCreate, closes the screen without saving.
		case android.R.id.home :
			// アクションバーのhomeが選択された場合、画面を終了する
			finish();
			rsltBool = true;
			break;

		default:
			rsltBool = super.onOptionsItemSelected(item);
			break;
		}
		return rsltBool;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * 購入日を押下された場合のイベント<br>
	 * Dialog により日付画面を表示する<br>
	 */
	public class DateClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Log.d("TJ",getClass().getSimpleName()+"#onClick()");
			Bundle args = new Bundle();
			String strDate = ((EditText)v).getText().toString();
			// An empty field opens the picker on today, because DateDialog_new.newInstance needs a
			// yyyy-MM-dd string to split.
			if (strDate == null ||strDate.equals("")){
				String today = FormatUtil.today();
				strDate = today;
			}
			args.putString("strDate", strDate);
			// v.getId() tells the dialog which of the two date fields to write back into.
			DateDialog_new dialog = DateDialog_new.newInstance(v.getId(),args);
			dialog.show(EntryActivity.this.getFragmentManager(), "TJ");
		}

	}

}
