/*
 * Base search screen that wires the search box, cancel button and list, and turns each search or
 * go key press, and each non-empty edit once needTextWatch is set, into a background search.
 * Subclasses plug in through hooks. isDo can veto a search and searchContent runs on the AsyncTask
 * worker thread. searchpersion_done then runs on the UI thread to show results, and
 * clearSearchContent runs when the box is emptied.
 */
package org.lanvavo.dingwork.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/**
 * activity 基类
 * 
 */
public class SearchContentActivity extends BaseCompatActivity  implements TextWatcher,
		TextView.OnEditorActionListener {
	protected EditText exittxt;
	protected TextView emptyview;
	protected View  emptyLayoutView;
	protected XtomListView mListView;
	private ImageButton cancel_btn;
	public RefreshLoadmoreLayout layout;
	private int current_page = 0;
	private String keyword;
	private String myuid;
	/**
	 * afterTextChanged only searches non-empty text while this is true; findView sets it.
	 */
	protected boolean needTextWatch = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myuid = getCurrentUser().getId();
	}







	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = (View) findViewById(R.id.empty_layout);
		needTextWatch = true;



	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		
		exittxt.setOnEditorActionListener(this);
		exittxt.addTextChangedListener(this);
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);
		mListView.init();
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == 2) {
			keyword = v.getText().toString();
			// The keyboard is hidden whether or not the text is empty.
			mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
			if (!isNull(keyword)) {
				current_page = 0;
				searchNote();
			} else {
				// Setting the empty text fires afterTextChanged, which clears the results through
				// clearSearchContent.
				exittxt.setText("");
			}
			return true;
		}
		return false;
	}

	/**
	 * 执行搜索
	 */
	private void searchNote() {
		// A true from isDo skips the search; the base returns false, so every call searches unless
		// a subclass overrides it.
		if(!isDo(keyword)){
			new SearchWorkListTask().execute(keyword);
		}
	}

	protected boolean isDo(String keyword) {
		return false;
	}

	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(String... params) {
			String keywords = params[0];
			String uid = getCurrentUser().getId();
			// searchContent gets the text captured when the task started, not the current keyword,
			// and must not touch views because it runs off the UI thread.
			searchContent(keywords,uid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After every search the no-results text is set, the subclass shows its results, and
			// then the empty layout is attached to the list.
			emptyview.setText(R.string.nosearch_content);
			searchpersion_done();
			mListView.setEmptyView(emptyLayoutView);
		}

	}

	protected void searchContent(String keyword,String uid) {

	}

	protected void searchpersion_done() {

	}


	@Override
	public void afterTextChanged(Editable s) {
		keyword = s.toString();
		if(isNull(keyword)){
			// For empty text the message is cleared, the subclass drops its results and the empty
			// layout is hidden; INVISIBLE keeps its space in the layout.
			emptyview.setText("");
			clearSearchContent();
			emptyLayoutView.setVisibility(View.INVISIBLE);
		}else if(needTextWatch){
			emptyLayoutView.setVisibility(View.VISIBLE);
			searchNote();

		}
	}

	protected void clearSearchContent(){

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
	public void finish() {
		// The keyboard is hidden before the screen closes.
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		super.finish();
	}
}
