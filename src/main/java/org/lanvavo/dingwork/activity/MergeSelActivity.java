/*
 * Shows the titles passed in the intent as selectable rows for merging the contact book, then
 * returns the chosen indexes to the caller. getExras reads the titles array and findView binds the
 * views. onCreate then builds the MergeSelAdapter once. The finish button puts the adapter's
 * selection under the extra "selindex" with RESULT_OK. The back and cancel buttons close the
 * screen without setting a result. The server callbacks are empty because the screen makes no
 * requests.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MergeSelAdapter;

import xtom.frame.http.HttpRequest;

public class MergeSelActivity extends BaseActivity implements View.OnClickListener{
	private String[] titles;
	private ImageButton back;
	private Button right,finishbtn;
	private TextView title;
	private ListView listView;
	private MergeSelAdapter mergeSelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. setSelList then needs listView from findView
		// and titles from getExras to be already set.
		this.setContentView(R.layout.activity_mergesel);
		super.onCreate(savedInstanceState);
		setSelList();
	}
	private void setSelList(){
		// The adapter is built only once; a later call keeps the existing one.
		if(mergeSelAdapter==null){
			mergeSelAdapter=new MergeSelAdapter(this,titles);
			listView.setAdapter(mergeSelAdapter);
		}
	}

	@Override
	protected void findView() {
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		listView=(ListView)findViewById(R.id.listview);
		finishbtn=(Button)findViewById(R.id.finishbtn);
	}

	@Override
	protected void getExras() {
		titles=mIntent.getStringArrayExtra("titles");
	}

	@Override
	protected void setListener() {
		right.setText(R.string.cancel);
		title.setText("通讯录合并");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		finishbtn.setOnClickListener(this);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
										BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
										BaseResult baseResult) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
		case R.id.button_title_right:
			// Both title buttons finish without setResult, so the caller gets Android's default
			// RESULT_CANCELED.
			this.finish();
			break;
		case R.id.finishbtn:
			// return the selected indexes
			Intent intent=new Intent();
			// The adapter's selected indexes go back under "selindex" for the caller to read in
			// onActivityResult.
			intent.putExtra("selindex", mergeSelAdapter.getSel_indexs());
			this.setResult(Activity.RESULT_OK, intent);
			MergeSelActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
