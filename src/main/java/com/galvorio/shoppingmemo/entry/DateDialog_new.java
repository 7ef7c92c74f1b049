/*
 * Lets the user pick a date for one of the entry screen's date fields and writes the result back.
 * newInstance splits a yyyy-MM-dd string into year, zero-based month and day, and stores them with
 * the ID of the target view. onCreateDialog inflates the picker layout, and onStart loads the
 * argument date into it once. OK formats the picked date, puts it into the target EditText and
 * asks EntryActivity to recompute the purchase dates, so the host must be an EntryActivity.
 */
package com.galvorio.shoppingmemo.entry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.galvorio.shoppingmemo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日付入力用 Dialog
 *
 */
@SuppressLint("InflateParams")
public class DateDialog_new extends DialogFragment{

	/** Root View */
	private View mRootView = null;

	/** DatePicker に引数の日付を設定済みか */
	private boolean mDateSet = false;

	/**
	 * インスタンスを生成する
	 */
	public static DateDialog_new newInstance(int viewID, Bundle args){
		// 日付を分解
		String strDate = args.getString("strDate");
		// The string must have three dash-separated numeric parts, or the parsing below throws.
		String[] strDateArray = strDate.split("-");

		int year = Integer.parseInt(strDateArray[0]);
		// DatePicker and Calendar count months from 0, so a month part of "03" is stored as 2.
		int month = Integer.parseInt(strDateArray[1]) - 1;
		int day = Integer.parseInt(strDateArray[2]);

		Bundle argDate = new Bundle();
		argDate.putInt("year", year);
		argDate.putInt("month", month);
		argDate.putInt("day", day);
		argDate.putInt("viewID", viewID);

		DateDialog_new dialog = new DateDialog_new();
		dialog.setArguments(argDate);

		return dialog;
	}

	/**
	 * Fragment クラスにおいてダイアログを表示する
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated view is kept so getDateString and onStart can find the DatePicker later.
		// The dialog is created before onStart runs, so the field is set by then.
		mRootView = inflater.inflate(R.layout.date_dialog_old, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Viewをダイアログのコンテンツとして設定
		builder.setView(mRootView);

		builder.setMessage("設定")
		.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("TJ","NegativeButton onClick()");
			}
		}).setPositiveButton(R.string.OK,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("TJ","PositiveButton onClick()");
				String strDate = getDateString();
				Log.d("TJ",strDate);
				// The field is found in the activity by the view ID saved in newInstance. The date
				// is written before resetPurchaseDate so the recalculation reads the new value.
				EditText dateView = (EditText)getActivity().findViewById(getArguments().getInt("viewID"));
				dateView.setText(strDate);
				((EntryActivity)getActivity()).resetPurchaseDate();
			}
		});
		return builder.create();
	}

	/**
	 * 画面で指定された日付を文字列として取得する
	 *
	 * @return 画面で指定された日付
	 */
	private String getDateString(){
		DatePicker datePicker = (DatePicker) mRootView.findViewById(R.id.datePicker1);

		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();

		// Locale
		Locale locale = mRootView.getResources().getConfiguration().locale;

		// Calendar を編集
		Calendar calendar = Calendar.getInstance(locale);
		// The picker's month is already zero-based, so it goes to Calendar unchanged.
		calendar.set(year, month, day);

		// Date formatter
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
		// Produces the same yyyy-MM-dd shape that newInstance splits, so reopening the dialog on
		// this field starts from the date just chosen.
		String strDate = format.format(calendar.getTime());

		return strDate;
	}

	/**
	 * onStart イベントで DatePicker に日付を設定する
	 */
	@Override
	public void onStart(){
		// 引数より現在設定されている日付を取得する
		Bundle args = getArguments();
		int year = args.getInt("year");
		int month = args.getInt("month");
		int dayOfMonth = args.getInt("day");

		// 取得した日付をセットする
		DatePicker datePicker = (DatePicker) mRootView.findViewById(R.id.datePicker1);
		// Only the first onStart sets the argument date, so a restart keeps the date the user picked.
		if (!mDateSet) {
			datePicker.updateDate(year, month, dayOfMonth);
			mDateSet = true;
		}

		// 親の onStart をコールする
		super.onStart();
	}
}
