/*
 * Asks the user to confirm removing one row from the shopping-list table and, on OK, deletes it
 * through the content resolver. The id and name travel in the fragment arguments set by
 * newInstance, so they survive the dialog being recreated.
 */
package com.galvorio.shoppingmemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.galvorio.shoppingmemo.provider.Contract;

/**
 * 買い物リスト(Tab1)の商品削除確認ダイアログ
 */
public class DeleteConfirmDialog extends DialogFragment {

	public static DeleteConfirmDialog newInstance(long id, String name) {
		Log.d("TJ", DeleteConfirmDialog.class.getSimpleName() + "#newInstance() id:" + id);
		DeleteConfirmDialog dialog = new DeleteConfirmDialog();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putString("name", name);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d("TJ", getClass().getSimpleName() + "#onCreateDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.deleteTitle);
		// The name fills the placeholder in the message; with Tea the tests expect "Delete Tea
		// from the shopping list?".
		builder.setMessage(getString(R.string.deleteConfirmMsg, getArguments().getString("name")));
		builder.setNegativeButton(R.string.Cancel, null);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				long id = getArguments().getLong("id");
				// Deletes by id URI; cnt is the number of rows removed and is only logged.
				int cnt = getActivity().getContentResolver().delete(
						ContentUris.withAppendedId(Contract.selecttbl.contentUri, id), null, null);
				Log.d("TJ", getClass().getSimpleName() + "#onClick() cnt:" + cnt);
				// 商品と購入間隔データのLoader再始動
				Tab2Fragment f2 = (Tab2Fragment) ((MainActivity) getActivity()).getmFragment(1);
				// Restarts Tab2Fragment's loader 1 so that Tab 2 re-queries once the shopping-list
				// row is gone. The cast assumes the host is MainActivity.
				getActivity().getLoaderManager().restartLoader(1, null, f2);
			}
		});
		return builder.create();
	}
}
