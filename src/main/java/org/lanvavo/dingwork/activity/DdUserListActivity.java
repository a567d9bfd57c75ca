/*
 * Shows a read-only list of users, passed in through an intent, in a RecyclerView. Each row can
 * show a note name taken from the application's stored list. The title comes from an extra, with a
 * default when the extra is empty, and the right-hand title button is hidden.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.LianxirenListAdapter5;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.http.HttpRequest;

public class DdUserListActivity extends BaseActivity {

	private TextView title;
	private ImageButton left;
	private Button right;
	private RecyclerView mRecyclerView;
	private ArrayList<SimpleUser> userselList;  
	private String titlestr; //标题
	private LianxirenListAdapter5 mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and fill_list runs right after it. It uses
		// mRecyclerView and userselList, so findView and getExras must have run inside
		// super.onCreate.
		setContentView(R.layout.activity_delmember);
		super.onCreate(savedInstanceState);
		fill_list();
	}

	private boolean changed = false;
	private boolean can_edit=false;
	private boolean exetype = false;
	private boolean seldingtype = false;
	private void fill_list() {
		// The adapter is built only once; repeated calls do nothing because the list is bound by
		// reference when the adapter is created.
		if(mAdapter==null){
			mAdapter = new LianxirenListAdapter5(this,userselList);
			// Note names are handed to the adapter so rows can show them.
			ArrayList<NoteName> names = getApplicationContext().getnote_names();  // 备注名称
			mAdapter.setnote_names(names);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	@Override
	protected boolean onKeyBack() {
		
		
		return false;
	}

	@Override
	protected void findView() {
		
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);    
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

	}

	@Override
	protected void getExras() {
		userselList = getIntent().getParcelableArrayListExtra("userselList");
		// A missing extra becomes an empty list, so the adapter never receives null.
		if(userselList ==null){
			userselList = new ArrayList<SimpleUser>();
		}
		titlestr = mIntent.getStringExtra("titlestr");
	}

	

	@Override
	protected void setListener() {
		// Without a title extra, the default "cc/report" heading is used.
		if (!isNull(titlestr)) {
			title.setText(titlestr);
		} else {
			title.setText("抄送/汇报");
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest what, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest what, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest what) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest what) {

	}

	

}
