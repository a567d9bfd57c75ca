/*
 * Searches contacts and groups by keyword. When opened with the sel_result extra, it returns the
 * tapped contact or group to the caller. Each text change, or each search or go action, stores the
 * keyword and starts LoadDBTask, which merges matches from the all-user and personal databases off
 * the main thread. onPostExecute then hands over to getDBList_done, which queries groups on the
 * main thread, and fill_list binds both lists to one SearchListAdapter. An empty keyword instead
 * clears both lists in place, and refresh and load-more are turned off, so each search shows a
 * single unpaged result.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SearchListAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchActivity extends BaseActivity implements OnEditorActionListener {
	private String myuid;
	private int current_page = 0;
	private XtomListView mListView;
	private ProgressBar progressBar;
	private EditText exittxt;
	private SearchListAdapter mAdapter;
	private AllUserDBClient mClient;
	private GroupListDBClient mGroupClient;
	private PersionDBClient mpersionClient;
	private ArrayList<Group> grouplists = new ArrayList<Group>();
	private ArrayList<OneUser> userlists = new ArrayList<OneUser>();
	private String keyword;
	private RefreshLoadmoreLayout layout;
	private TextView emptyview;
	private AlertDialog dlg;
	/**
	 * Both flags are read from intent extras in getExras: bsel_result decides whether list taps
	 * return a result, and isLeftin decides whether finish plays the left-in exit animations.
	 */
	private boolean bsel_result,isLeftin=false;
	private OneUser addclient;
	private ImageButton cancel_btn;

	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		mInputMethodManager.hideSoftInputFromWindow(
				exittxt.getWindowToken(), 0);
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		// The current user's id scopes the all-user database client and both user queries in
		// LoadDBTask.
		myuid = getCurrentUser().getId();
		mClient = AllUserDBClient.get(mappContext, myuid);
		mGroupClient = GroupListDBClient.get(mappContext);
		mpersionClient = PersionDBClient.get(mappContext);
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			// A blank query is not searched; clearing the field fires the text watcher, which
			// empties the shown lists.
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
				exittxt.setText("");
				return true;
			}
			// A new search starts from page 0 and shows the spinner, which fill_list hides once
			// the results are bound.
			current_page = 0;
			progressBar.setVisibility(View.VISIBLE);
			getDBList();
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
		case 111:
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
		case 111:
		case 113:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 132:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		mListView.setEmptyView(emptyview);
	}

	@Override
	protected void getExras() {
		bsel_result = mIntent.getBooleanExtra("sel_result", false);
		isLeftin = mIntent.getBooleanExtra("leftin", false);
	}

	@Override
	protected void setListener() {
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout xtomrs) {
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomrs) {
				current_page++;
			}
		});
		// Refresh and load-more are turned off on both the layout and the list, so results arrive
		// as one batch and the page counters above have nothing to load.
		layout.setLoadmoreable(false);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				current_page++;
			}
		});
		layout.setRefreshable(false);
		exittxt.setOnEditorActionListener(this);
		mListView.init();
		mListView.setLoadmoreable(false);
		exittxt.addTextChangedListener(watcher);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
		case 111:
			showProgressDialog("请稍后");
			break;
		case 132:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
		case 111:
			cancelProgressDialog();
			break;
		case 132:
			cancelProgressDialog();
			break;
		// Request 113 does not use the progress dialog, so finishing it only hides the inline bar.
		case 113:
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void fill_list() {
		layout.refreshSuccess();
		progressBar.setVisibility(View.GONE);
		// The adapter is created once; later calls pass in the new list objects because LoadDBTask
		// and getgroups replace userlists and grouplists rather than refilling them.
		if (mAdapter == null) {
			mAdapter = new SearchListAdapter(mContext, userlists, grouplists, mListView);
			// The selection listener is attached only when the adapter is created, so bsel_result
			// must already be read before the first result is shown.
			if (bsel_result) {
				mAdapter.setClickListener(selOneClicklistener);
			}
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setgroupList(grouplists);
			mAdapter.setList(userlists);
			mAdapter.notifyDataSetChanged();
		}
		int left = 0;
		if (userlists != null) {
			left = userlists.size();
		}
		left += grouplists != null ? grouplists.size() : 0;
		
	}

	/**
	 * This task builds the user list on the background thread. onPostExecute then stores it in
	 * userlists and continues on the main thread.
	 */
	private class LoadDBTask extends AsyncTask<String, Void, Void> {
		/**
		 * Holds the merged result until onPostExecute, so the userlists field stays untouched
		 * while the query runs.
		 */
		private ArrayList<OneUser> found;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String key = params[0];
			// This local shadows the field, so the merge below edits only the list the database
			// returned.
			ArrayList<OneUser> userlists = mClient.select(myuid, key);
			ArrayList<OneUser> plist = mpersionClient.select_search(key,myuid);
			int size = userlists != null ? userlists.size() : 0;
			int sizep = plist != null ? plist.size() : 0;
			// Personal matches win over all-user matches with the same uid: all-user [a, b] and
			// personal [b, c] give [a, b from personal, c]. If only the personal list has rows, it
			// is used alone; otherwise the all-user result, which may be null or empty, is kept.
			if (size > 0 && sizep > 0) {
				// Replace users with the same uid, append the others
				for (OneUser user : plist) {
					// count ends as the index of the matching uid and is used only when bexist is
					// set.
					int count = 0;
					boolean bexist = false;
					for (OneUser userp : userlists) {
						if (userp.getUid().equals(user.getUid())) {
							bexist = true;
							break;
						}
						count++;
					}
					if (bexist) {
						userlists.set(count, user);
					} else {
						userlists.add(user);
					}
				}
			} else if (sizep > 0) {
				userlists = plist;
			}
			found = userlists;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the field was cleared while the query ran, the result is dropped so the emptied
			// list stays empty.
			if (isNull(keyword)) {
				return;
			}
			userlists = found;
			getDBList_done();
		}
	}

	private void getDBList() {
		LoadDBTask mTask = new LoadDBTask();
		mTask.execute(new String[] { keyword });
	}

	private void getgroups() {
		// Groups are read synchronously on the main thread after the user query finishes, so both
		// lists are shown together.
		grouplists = mGroupClient.select(getCurrentUser().getId(), keyword, true);
		fill_list();
	}

	private void getDBList_done() {
		// The no-results text is set only after a real search, while an empty field sets it to an
		// empty string.
		emptyview.setText(R.string.nosearch_content);
		getgroups();
	}

	private void hideInputMethod() {
		View focusView = getWindow().peekDecorView();
		if (focusView != null) {
			mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}
	@Override
	public void finish() {
		// When opened with the leftin extra, the exit animation is prepared before finishing and
		// applied after super.finish().
		if(isLeftin)setoutanimation(1);
		hideInputMethod();
		super.finish();
		if(isLeftin)rightInLeftOut();
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			log_w("afterTextChanged   --");
			keyword = s.toString();
			// Clearing the lists in place keeps the adapter's references valid, so notifying it is
			// enough to empty the screen.
			if (isNull(keyword)) {
				if (grouplists != null)
					grouplists.clear();
				if (userlists != null)
					userlists.clear();
				if (mAdapter == null) {
					mAdapter = new SearchListAdapter(mContext, userlists,
							grouplists, mListView);
					if (bsel_result) {
						mAdapter.setClickListener(selOneClicklistener);
					}
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setgroupList(grouplists);
					mAdapter.setList(userlists);
					mAdapter.notifyDataSetChanged();
				}
				emptyview.setText("");
				return;
			}
			// Every non-blank edit starts its own LoadDBTask, and each task that finishes replaces
			// userlists with its own result.
			current_page = 0;
			getDBList();
		}
	};

	/**
	 * Installed only when sel_result is true. The tapped row's tag decides the result: a Group is
	 * returned under "selgroup" or a OneUser under "seluser", both with RESULT_OK. Rows with any
	 * other tag, or none, are ignored.
	 */
	private OnClickListener selOneClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null) {
				if (tag instanceof Group) {
					hideInputMethod();
					Group group = (Group) tag;
					Intent intent = new Intent();
					intent.putExtra("selgroup", group);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (tag instanceof OneUser) {
					hideInputMethod();
					OneUser user = (OneUser) tag;
					Intent intent = new Intent();
					intent.putExtra("seluser", user);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	};
}
