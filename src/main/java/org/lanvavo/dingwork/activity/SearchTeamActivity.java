/*
 * Searches teams on the server by keyword, page by page, and lets the user ask to join one. A
 * search action resets to page 0 and sends request 80 tagged "刷新"; each load-more raises
 * current_page and sends request 80 tagged "加载更多", and the success callback uses the tag to
 * replace or extend teamlists. Tapping a team's add button stores it in sel_team and opens a
 * confirm dialog whose OK sends join request 81. A successful join clears the activity stack and
 * opens FirstPageActivity.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TeamListAdapter2;
import org.lanvavo.dingwork.entity.SimpleTeamInfo;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchTeamActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	private String keyword;
	private EditText exittxt;
	private ImageButton search_btn;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private TextView emptyview;
	private XtomListView mListView;

	private AlertDialog dlg;
	private SimpleTeamInfo sel_team;
	/**
	 * Page requested next; a failed load-more steps it back so the same page is asked for again.
	 */
	private int current_page = 0;
	/**
	 * Changed only in place with clear and addAll, followed by notifyDataSetChanged, and never
	 * reassigned.
	 */
	private ArrayList<SimpleTeamInfo> teamlists = new ArrayList<SimpleTeamInfo>();
	private TeamListAdapter2 mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchteam);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected void getExras() {
		
	}
	
	@Override
	protected boolean onKeyBack() {
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(
						exittxt.getWindowToken(), 0);
				exittxt.setText("");
				return true;
			}
			// A new keyword restarts paging at page 0 and shows the progress bar until
			// callAfterDataBack hides it.
			current_page = 0;
			progressBar.setVisibility(View.VISIBLE);
			searchteam("刷新");
			mInputMethodManager
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	private void cancelsearch() {
		mInputMethodManager
				.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		exittxt.setText("");
		if (keyword != null) {
			keyword = null;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Request 80 is the team search, 81 the join.
		switch (request.getId()) {
		case 80:
			@SuppressWarnings("unchecked")
			MResult<SimpleTeamInfo> resulteam = (MResult<SimpleTeamInfo>) result;
			@SuppressWarnings("unchecked")
			ArrayList<SimpleTeamInfo> teammdata = (ArrayList<SimpleTeamInfo>) resulteam.getObjects();
			// The request description, set from searchteam's _reset argument, tells a fresh search
			// from a next page.
			if ("刷新".equals(request.getDescription())) {
				layout.refreshSuccess();
				teamlists.clear();
				teamlists.addAll(teammdata);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			if ("加载更多".equals(request.getDescription())) {
				layout.loadmoreSuccess();
				mListView.stopLoadmore();
				// An empty next page turns off the layout's load-more.
				if (teammdata.size() > 0) {
					teamlists.addAll(teammdata);
					mAdapter.notifyDataSetChanged();
				} else {
					layout.setLoadmoreable(false);
				}
			}
			// A full page means more may follow: with a page size of 20, 20 results keep load-more
			// on and 7 end it.
			if (teammdata.size() >= getSysInitInfo().getSys_pagesize()) {
				mListView.loadmoreSuccess();
				mListView.setLoadmoreable(true);
			} else {
				mListView.loadmoreFinished();
				mListView.setLoadmoreable(false);
			}
			// The adapter and its add listener are set up on the first non-empty result.
			if (teamlists.size() != 0) {
				if (mAdapter == null) {
					mAdapter = new TeamListAdapter2(mContext,
							teamlists, mListView);
					mListView.setAdapter(mAdapter);
					mAdapter.setaddLisener(addlisListener);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 81:
			// After joining, a preference flag is stored, every registered activity is finished
			// and the first page starts fresh.
			PreferenceUtil.putString2(mContext, "joinTeamType", "1");
			ActivityRegistry.finishAll();
			startActivity(new Intent(mContext, FirstPageActivity.class));
			break;
		}
	}

	private View.OnClickListener addlisListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped view's tag carries its team, kept in sel_team for the dialog's OK button.
			sel_team = (SimpleTeamInfo) v.getTag();
			adddialog();
		}

	};

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 80:
			if ("加载更多".equals(request.getDescription())) {
				// Undoes the increment made when the load-more started.
				current_page--;
				mListView.stopLoadmore();
			}
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 81:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		}
	}

	@Override
	protected void findView() {
		
		exittxt = (EditText) findViewById(R.id.exittxt);
		search_btn = (ImageButton) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		mListView.setEmptyView(emptyview);
	}

	@Override
	protected void setListener() {
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button reuses the editor-action path with a null key event.
				onEditorAction(exittxt, EditorInfo.IME_ACTION_SEARCH, null);
			}
		});

		// Both the layout and the list can report load-more; each raises current_page and requests
		// the next page.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
				current_page++;
				searchteam("加载更多");
			}
		});
		layout.setLoadmoreable(false);
		
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				current_page++;
				searchteam("加载更多");
			}
		});
		
		// Pull-to-refresh is off; a new search comes only from the editor action or the button.
		layout.setRefreshable(false);
		exittxt.setOnEditorActionListener(this);
		
		emptyview.setText(R.string.nosearch_team);
	}

	public void jointeam(SimpleTeamInfo ss) {
		String url = addSysWebService("system_service.php?action=join_team");

		HashMap<String, String> maps = new HashMap<String, String>();

		maps.put("token", getToken());
		maps.put("tid", ss.getId());

		HttpRequest teamrequest = new HttpRequest(81, url, maps) {

			@Override
			public BaseResult parse(JSONObject obj) throws DataParseException {

				// The join reply is parsed as a plain BaseResult; the callbacks use only its
				// message, and only on failure.
				return new BaseResult(obj);
			}

		};
		getDataFromServer(teamrequest);
	}

	public void searchteam(String _reset) {
		// Without a keyword no request is sent.
		if (isNull(keyword)) {
			return;
		}
		String url = addSysWebService("system_service.php?action=get_team_list");

		HashMap<String, String> maps = new HashMap<String, String>();

		maps.put("token", getToken());
		maps.put("keyword", keyword);
		maps.put("page", String.valueOf(current_page));

		// The _reset tag travels as the request description and comes back in the callbacks.
		HttpRequest internetrequest = new HttpRequest(
				80, url, maps, _reset) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				// Parses the response as a list result whose items each become a SimpleTeamInfo.
				return new MResult<SimpleTeamInfo>(obj) {
					@Override
					public SimpleTeamInfo parse(JSONObject obj)
							throws DataParseException {

						return new SimpleTeamInfo(obj);
					}
				};
			}
		};

		getDataFromServer(internetrequest);
	}

	protected void adddialog() {

		dlg = new AlertDialog.Builder(this).create();
		// show() comes before the window content is replaced, since AlertDialog installs its own
		// layout when shown and would otherwise cover the custom view.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView nombre = (TextView) window.findViewById(R.id.msg);
		title.setText("确定加入");
		nombre.setText(R.string.dialog_addteam);

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// Joins the team picked when the dialog was opened.
				jointeam(sel_team);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		// Only the join shows a blocking progress dialog; the search uses the inline progress bar
		// instead.
		case 81:
			showProgressDialog(R.string.jointeaming);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		// Hides whichever indicator the request showed.
		case 80:
			progressBar.setVisibility(View.GONE);
			break;
		case 81:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

}
