/*
 * Shows one row of the first list as a FrameLayout that inflates its item layout as its only child
 * and passes the Checkable calls to the CheckBox inside, so a ListView's check state shows up in
 * that box. It also holds the database _id that Tab01ListAdapter.bindView stores on the row. Every
 * constructor calls initialize, which must finish before isChecked or setChecked run, since both
 * use mCheckBox.
 */
package com.galvorio.shoppingmemo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewDebug;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class Tab01CheckedItem extends FrameLayout implements Checkable {

    /**
     * Looked up once in initialize from the inflated child; isChecked and setChecked read and
     * write only this box.
     */
    private CheckBox mCheckBox;
    /**
     * Row _id set by the adapter on each bind; stays 0 until setRecId is first called.
     */
    private long recId = 0;

    public Tab01CheckedItem(Context context) {
        super(context);
        Log.d("TJ", this.getClass().getSimpleName() + "#Tab01CheckedItem()①");
        initialize(context);
    }

    public Tab01CheckedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("TJ", this.getClass().getSimpleName() + "#Tab01CheckedItem()②");
        initialize(context);
    }

    public Tab01CheckedItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d("TJ", this.getClass().getSimpleName() + "#Tab01CheckedItem()③");
        initialize(context);
    }

    /**
     * アイテムを子要素として追加
     * @param context コンテキスト
     */
    private void initialize(Context context) {
        Log.d("TJ", this.getClass().getSimpleName() + "#initialize()");
        // アイテム用のレイアウト(xmlファイル)を自コントロールの子に追加する
        View itemView = inflate(getContext(), R.layout.tab01_checableitem, null);
        // 自コントロールに追加
        addView(itemView);

        // アイテム内のチェックボタン部用のコントローラ取得のための設定
        mCheckBox = (CheckBox) findViewById(R.id.tab01_check);
    }

    @Override
    public void toggle() {
        // Only logs, so the check state changes only through setChecked, not through toggle.
        Log.d("TJ", this.getClass().getSimpleName() + "#toggle()");
    }

    @ViewDebug.ExportedProperty
    @Override
    public boolean isChecked() {
        // チェックボタンのチェック状態を取得する
        boolean checkstate = mCheckBox.isChecked();
        Log.d("TJ", this.getClass().getSimpleName() + "#isChecked( "+checkstate+" )");
        return checkstate;
    }

    @Override
    public void setChecked(boolean checkstate) {
        // チェックボタンのチェック状態を設定する
        Log.d("TJ", this.getClass().getSimpleName() + "#setChecked( "+checkstate+" )");
        mCheckBox.setChecked(checkstate);
    }

    public long getRecId() {
        return recId;
    }

    public void setRecId(long recId) {
        this.recId = recId;
    }
}
