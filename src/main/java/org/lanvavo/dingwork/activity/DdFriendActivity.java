/*
 * Hosts a DdFriendFragment in the container of the shared fragment layout. The intent extras read
 * in getExras are copied into the fragment's arguments when onCreate adds it. The back key is
 * handed to the fragment. The listener and network callbacks do nothing here.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.fragment.DdFriendFragment;
import org.lanvavo.dingwork.interface2.MyGroupSelListener;

import xtom.frame.http.HttpRequest;

public class DdFriendActivity extends BaseCompatActivity implements MyGroupSelListener{

	private int list_type;
	private boolean cc_approve;
	private boolean cc_report;
	private boolean fromgreetingcard;
   
	private DdFriendFragment fragment1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		
		addDdFragment();
	}
	
	/**
	 * replace swaps out any fragment already in the container, and the tag lets it be found later.
	 * is_from_ddfriendactivity is always true from this host.
	 */
	private void addDdFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		 fragment1 = new DdFriendFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("list_type", list_type);
		bundle.putBoolean("cc_approve", cc_approve);
		bundle.putBoolean("cc_report", cc_report);
		bundle.putBoolean("is_from_ddfriendactivity", true);
		bundle.putBoolean("fromgreetingcard", fromgreetingcard);
		fragment1.setArguments(bundle);
		ft.replace(R.id.fragment_container, fragment1,"SelMemberFragment");

		ft.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	/**
	 * Back is consumed only when the fragment exists and reports that it handled the key.
	 */
	@Override
    protected boolean onKeyBack() {
		return (fragment1!=null&&fragment1.onBackPressed());
		
	}
	
	

	/**
	 * Missing extras fall back to 0 and false.
	 */
	@Override
	protected void getExras() {
		list_type = mIntent.getIntExtra("list_type", 0);
		cc_approve = mIntent.getBooleanExtra("cc_approve", false);
		cc_report = mIntent.getBooleanExtra("cc_report", false);
		fromgreetingcard = mIntent.getBooleanExtra("fromgreetingcard",false);
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void allselGroup(Group group) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
		
	}

	@Override
	public void oneUserSel(boolean issel, int position) {
		
	}
}
