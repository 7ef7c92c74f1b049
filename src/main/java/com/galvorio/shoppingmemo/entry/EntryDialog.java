/*
 * Asks, after a new item is inserted, whether to stop or keep entering items. The negative button
 * finishes the hosting activity. The positive button calls EntryActivity.entryContinue to reset
 * the form for another item, so the host must be an EntryActivity.
 */
package com.galvorio.shoppingmemo.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.galvorio.shoppingmemo.R;

/**
 * 画面入力後のダイアログ
 *
 */
public class EntryDialog extends DialogFragment{

	public static EntryDialog newInstance(Bundle args){
		Log.d("TJ",EntryDialog.class.getSimpleName()+"#newInstance()");
		EntryDialog dialog = new EntryDialog();
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState){
		Log.d("TJ",getClass().getSimpleName()+"#onCreateDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.EntryDialogTitle);
		builder.setMessage(R.string.EntryDialogMsg);

		builder.setNegativeButton(R.string.EntryDialogComplete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("TJ",getClass().getSimpleName()+"#onClick()");
				// finish() ends the whole entry screen, not just this dialog.
				getActivity().finish();
			}
		}).setPositiveButton(R.string.EntryDialogContinue,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("TJ",getClass().getSimpleName()+"#onClick()");
				((EntryActivity)getActivity()).entryContinue();
			}
		});
		return builder.create();
	}
}
