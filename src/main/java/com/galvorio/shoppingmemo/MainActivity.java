/*
 * Hosts two fragments as action bar tabs and lets other classes reach them by index through
 * getmFragment. onCreate either adds new fragments or, after recreation, takes the ones the
 * FragmentManager restored under the tags tab1 and tab2. The tab callbacks then show or hide the
 * fragment at the tab's position, so array index and tab position must stay aligned.
 */
package com.galvorio.shoppingmemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

/**
 * 起動画面。Tab1Fragment(買い物リスト)とTab2Fragment(商品一覧)をアクションバーのタブで切り替える。
 * Both fragments stay added; the tabs only show and hide them, so each keeps its views and loader.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {

	/** index 0: Tab1Fragment, index 1: Tab2Fragment */
	private Fragment[] mFragment = new Fragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TJ", getClass().getSimpleName() + "#onCreate()");
		if (savedInstanceState == null) {
			mFragment[0] = Tab1Fragment.newInstance();
			mFragment[1] = Tab2Fragment.newInstance();
			// Fragment 1 starts hidden, so only the shopping list is visible before any tab
			// callback runs.
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, mFragment[0], "tab1")
					.add(android.R.id.content, mFragment[1], "tab2")
					.hide(mFragment[1])
					.commit();
		} else {
			// 再生成(回転など): FragmentManagerが復元した2つを使う
			mFragment[0] = getFragmentManager().findFragmentByTag("tab1");
			mFragment[1] = getFragmentManager().findFragmentByTag("tab2");
		}
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which calls onTabSelected with position 0. That only
		// shows fragment 0, so fragment 1's restored hidden flag still tells which tab had been
		// chosen.
		bar.addTab(bar.newTab().setText(R.string.tab1).setTabListener(this));
		bar.addTab(bar.newTab().setText(R.string.tab2).setTabListener(this));
		if (savedInstanceState != null) {
			// 復元された表示/非表示から、再生成前に選ばれていたタブを選び直す
			bar.setSelectedNavigationItem(mFragment[1].isHidden() ? 0 : 1);
		}
	}

	public Fragment getmFragment(int index) {
		// Valid indexes are 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
		return mFragment[index];
	}

	/**
	 * Tab1(買い物リスト)を表示する。
	 */
	public void selectTab() {
		// Changing the selection makes the action bar call onTabUnselected for the old tab and
		// onTabSelected for the new one.
		getActionBar().setSelectedNavigationItem(0);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d("TJ", getClass().getSimpleName() + "#onTabSelected() " + tab.getPosition());
		// The old tab's hide and this show share the one transaction the action bar passes in, so
		// they take effect together.
		ft.show(mFragment[tab.getPosition()]);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.hide(mFragment[tab.getPosition()]);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
