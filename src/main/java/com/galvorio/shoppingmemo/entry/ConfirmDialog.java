/*
 * Shows a list of input-check messages in one alert with an OK button. newInstance stores the list
 * in the fragment arguments. onCreateDialog reads it back from there and joins it into the alert
 * body. Keeping it in the arguments lets the framework rebuild the dialog with the same messages
 * after the fragment is recreated.
 */
package com.galvorio.shoppingmemo.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.galvorio.shoppingmemo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * アイテム入力画面のメッセージダイアログ
 */
public class ConfirmDialog extends DialogFragment{
	/** argument key for this fragment */
	private static final String ARG_KEY = "messages";

	/**
	 * インスタンスを生成する
	 */
	public static DialogFragment newInstance(ArrayList<String> messages){
		Log.d("TJ",DialogFragment.class.getSimpleName()+"#newInstance()");
		ConfirmDialog dialog = new ConfirmDialog();

		Bundle args = new Bundle();
		args.putStringArrayList(ARG_KEY, messages);
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * create dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Log.d("TJ",getClass().getSimpleName()+"#onCreateDialog()");
		List<String> messages = getArguments().getStringArrayList(ARG_KEY);

		StringBuilder stringBuf = new StringBuilder();
		// The separator goes before every message except the first, so the list ["A","B"] becomes
		// "A\nB" with no trailing line break.
		int cnt = 0;
		for(String msg : messages){
			if (cnt>0){
				stringBuf.append("\n");
			}
			stringBuf.append(msg);
			cnt++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.confirmTitle);
		builder.setMessage(stringBuf.toString());
		// The button only logs; tapping an AlertDialog button closes the dialog by itself.
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("TJ",getClass().getSimpleName()+" PositiveButton onClick()");
			}
		});
		return builder.create();
	}
}
