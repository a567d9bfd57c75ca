/*
 * Lets the user type a place name, gets AMap input tips for it in the city taken from the
 * "citycode" intent extra, lists them, and returns the tapped tip to the caller. Each text change
 * saves the text as keyword and starts an AsyncTask that sends an Inputtips request. The tip
 * callback fills the shared placeinfos list only if its query still equals the latest keyword and
 * no clear has happened since. It then creates the adapter on the first result or refreshes it
 * after that. Emptying the field sets isClear, empties the list and hides both the list and the
 * empty view.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PoiplaceSearchAdapter;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.view.XtomListView;

public class AttendanceSearchPlaceActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	protected EditText exittxt;

	private View emptyLayoutView;

	private RefreshLoadmoreLayout layout;
	protected XtomListView mListView;
	private PoiplaceSearchAdapter poiplaceAdapter;
	/**
	 * Shared by the tip callback, the adapter and onItemClick. The adapter is built on this same
	 * instance, so changes to it show up after notifyDataSetChanged.
	 */
	private ArrayList<Tip> placeinfos = new ArrayList<Tip>();
	private String myuid;
	/**
	 * This starting value is replaced in setListener by the "citycode" extra, which is null if the
	 * extra is missing.
	 */
	private String citycode = "济南";
	private int current_page = 0;
	/**
	 * Stays false until findView runs, and afterTextChanged starts no search while it is false.
	 */
	protected boolean needTextWatch = false;
	private String keyword;
	
	/**
	 * Set by clearSearchContent and reset by each new search. A tip response that arrives after a
	 * clear, with no newer search, is thrown away.
	 */
	private boolean isClear = false;
	private Button cancel_btn;
	/**
	 * 搜索地点提示
	 * 
	 * @param content
	 */
	protected void searchContent(String content,String uid) {
		// Reset for the new query. Tips from an earlier request are dropped unless they match
		// the current keyword.
		isClear = false;
		final String query = content;
		Inputtips inputTips = new Inputtips(AttendanceSearchPlaceActivity.this, new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Drops stale responses. If the user types "ab" and then "abc", the answer for
				// "ab" arrives when keyword is already "abc", so it is ignored and cannot
				// overwrite newer tips.
				if(isClear || query == null || !query.equals(keyword)){
					return;
				}
				if (rCode == 1000) {// 正确返回
					// Replaces the earlier tips instead of adding to them, so the list always
					// holds exactly one response.
					placeinfos.clear();
					for(int i=0;i<tipList.size();i++){
						placeinfos.add(tipList.get(i));
						String place_info=citycode+"place_info=>"+tipList.get(i).getName()+"|code|"+
								tipList.get(i).getAdcode()+"|distric|"+tipList.get(i).getDistrict();
						Logger.logError("ttag",place_info);
					}
					if (poiplaceAdapter == null) {
						poiplaceAdapter = new PoiplaceSearchAdapter(AttendanceSearchPlaceActivity.this, placeinfos);
						poiplaceAdapter.setShowico(false);
						mListView.setAdapter(poiplaceAdapter);
					}else {
						poiplaceAdapter.notifyDataSetChanged();
					}
					
				}
				
			}
		}); 

		
		try {
			inputTips.requestInputtips(content, citycode);	//citycode为城市名称
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}
	protected void searchpersion_done() {
		cancelProgressDialog();
	}

	/**
	 * 清空搜索内容
	 */
	protected void clearSearchContent() {
		isClear = true;
		if(poiplaceAdapter!=null) {
			if(placeinfos!=null) {
				placeinfos.clear();
			}
			poiplaceAdapter.notifyDataSetChanged();
		}
		// INVISIBLE hides the empty view as well, which the list would otherwise show for an empty
		// adapter.
		mListView.setVisibility(View.INVISIBLE);
		emptyLayoutView.setVisibility(View.INVISIBLE);
	}

	

	/**
	 * 获取启动页面传递的参数
	 */
	private String startType;

	@Override
	protected void getExras() {
		startType = getIntent().getStringExtra("type");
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
		// startType must already hold the "type" extra here. The short hint "搜索" is used only for
		// "att_loc_search".
		exittxt.setHint(startType.equals("att_loc_search") ? "搜索" : String.format(getResources()
					.getString(R.string.hint_search_content),"地点/公司名称"));
		mListView.setOnItemClickListener(this);
		
		// Starts the screen with a hidden, empty list before any text is typed.
		clearSearchContent();
		citycode = mIntent.getStringExtra("citycode");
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
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		cancel_btn=(Button) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyLayoutView = findViewById(R.id.emptylayout);
		needTextWatch = true;
		mListView.setPadding(30, 0, 0, 0);
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		mListView.setDividerHeight(1);
		mListView.setEmptyView(emptyLayoutView);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_palce);
		super.onCreate(savedInstanceState);
		// startType must already be set by getExras. Only the "att_loc_search" entry opens the
		// keyboard.
		if(startType.equals("att_loc_search")) {
			// Posting delays showSoftInput until the field is attached and can take input.
			exittxt.post(new Runnable() {
				@Override
				public void run() {
					mInputMethodManager.showSoftInput(exittxt, 0);
				}
			});
		}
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

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		keyword = s.toString();
		// An empty field clears the results instead of searching.
		if (isNull(keyword)) {
			clearSearchContent();
		} else {
			if (needTextWatch) {
				mListView.setVisibility(View.VISIBLE);
				searchNote();
			}
		}
	}
	/**
	 * 异步搜索地点
	 *
	 */
	private void searchNote() {
		SearchWorkListTask searchWorkList = new SearchWorkListTask();
		// Passes the keyword as it is now, so the task searches the text that started it even if
		// the user keeps typing.
		searchWorkList.execute(new String[] { keyword });
	}
	/**
	 * 异步搜索地点
	 *
	 */
	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String content = params[0];
			String uid=getCurrentUser().getId();
			searchContent(content,uid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			searchpersion_done();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to default handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (placeinfos != null) {
			Intent intent = new Intent();
			// Sends the tapped Tip back under "search_tip". The result code -1 is the value of
			// Activity.RESULT_OK.
			intent.putExtra("search_tip", placeinfos.get(position));
			setResult(-1, intent);
			finish();
		}
	}
}
