/*
 * Offers edit or delete for one item-table row chosen in Tab 2. Edit opens EntryActivity with the
 * row id. Delete removes the row through the content resolver and, if the row was checked, takes
 * its price off Tab2Fragment's running total. All values come from the arguments bundle that
 * newInstance writes.
 */
package com.galvorio.shoppingmemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvorio.shoppingmemo.entry.EntryActivity;
import com.galvorio.shoppingmemo.provider.Contract;

/**
 * 商品一覧(Tab2)の編集・削除ダイアログ
 */
public class DeleteEditDialog extends DialogFragment {

	public static DeleteEditDialog newInstance(long id, String itemName, boolean checked, int price) {
		Log.d("TJ", DeleteEditDialog.class.getSimpleName() + "#newInstance() id:" + id);
		DeleteEditDialog dialog = new DeleteEditDialog();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putString("itemName", itemName);
		args.putBoolean("checked", checked);
		args.putInt("price", price);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d("TJ", getClass().getSimpleName() + "#onCreateDialog()");
		// Declared final so both anonymous listeners can read the same bundle when they are
		// clicked.
		final Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getString("itemName"));
		builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), EntryActivity.class);
				// EntryActivity receives the id as a long extra under the key id.
				intent.putExtra("id", args.getLong("id"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.deleteTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by id URI from the item table, not from the shopping-list table.
				int cnt = getActivity().getContentResolver().delete(
						ContentUris.withAppendedId(Contract.itemtbl.contentUri, args.getLong("id")), null, null);
				// cnt is only logged. The price correction below still runs when cnt is 0; for
				// example, a checked row priced 150 makes addSumPrice receive -150.
				Log.d("TJ", getClass().getSimpleName() + "#onClick() cnt:" + cnt);
				// チェック済みの商品なら合計金額から差し引く
				if (args.getBoolean("checked")) {
					((Tab2Fragment) ((MainActivity) getActivity()).getmFragment(1)).addSumPrice(-args.getInt("price"));
				}
			}
		});
		return builder.create();
	}
}
