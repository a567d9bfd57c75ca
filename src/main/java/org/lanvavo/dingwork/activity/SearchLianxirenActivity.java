/*
 * Shell activity that hosts a SearchLxFragment in the search_framelay container. The fragment does
 * the searching, and every framework hook here is left empty.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.fragment.SearchLxFragment;

import xtom.frame.http.HttpRequest;

public class SearchLianxirenActivity extends BaseCompatActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// The layout is set first so that the search_framelay container exists when
		// addDrawerFragment adds the fragment.
		this.setContentView(R.layout.searchlx_activity);
		super.onCreate(saveInstanceState);
		addDrawerFragment();
	}

	private void addDrawerFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction1 = fragmentManager.beginTransaction();
		SearchLxFragment searchLxFragment = new SearchLxFragment();
		// The tag "SearchLxFragment" lets other code find this instance through findFragmentByTag.
		transaction1.add(R.id.search_framelay, searchLxFragment, "SearchLxFragment");
		transaction1.commit();
	}

	/**
	 * Both key hooks return false and add no behaviour of their own.
	 */
	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}
}
