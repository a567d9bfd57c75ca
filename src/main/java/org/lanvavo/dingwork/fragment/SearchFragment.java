/*
 * Searches the locally stored user list by keyword and shows the matches for picking people. Each
 * text change, and the keyboard's search or go action, runs LoadDBTask. That task queries
 * AllUserDBClient off the main thread, replaces userlists, and on completion reaches fill_list
 * through getDBList_done and getgroups. The SearchPersionAdapter is built once from the options
 * read in setListener, and afterwards only receives the new list and keyword. Single selections
 * are forwarded to the host activity, and deleteListener keeps userselList in step with removals
 * made elsewhere.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SearchPersionAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.interface2.MyGroupSelListener;
import org.lanvavo.dingwork.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 人员或群组择的搜索页面
 */
public class SearchFragment
		extends
		BaseFragment
		implements
		TextView.OnEditorActionListener,
		MyChangeSelListener
{
	/**
	 * Current user's id, set in onCreate and used both to open the user database and as the owner
	 * in the select_s query.
	 */
	private String				myuid;
	/**
	 * Reset to 0 on each new search and incremented by both load-more callbacks.
	 */
	private int					current_page = 0;
	
	// 输入框
	private EditText			exittxt;
	// 取消
	private ImageButton			cancel_btn;
	
	/**
	 * Shown by the list when it has no rows. searchContentString hides it when the box is emptied,
	 * so a cleared search shows no empty message.
	 */
	private View				emptyLayoutView;
	// 刷新和上拉加载
	private RefreshLoadmoreLayout	layout;
	/**
	 * Visible while a keyboard-triggered search runs; fill_list hides it and shows the list again.
	 */
	private ProgressBar			progressBar;
	// 列表
	private XtomListView			mListView;
	// 空空如也
	private TextView			emptyview;
	// 群组
	private ArrayList<Group>	grouplists	= new ArrayList<Group>();
	// 人
	private ArrayList<SimpleUser>	userlists	= new ArrayList<SimpleUser>();
	/**
	 * Built by whichever of fill_list or searchContentString runs first; later calls only update
	 * it.
	 */
	private SearchPersionAdapter	mAdapter;
	
	/**
	 * Obtained in onCreate; onEditorAction, cancelsearch, hideInputMethod and onResume all assume
	 * it is set.
	 */
	protected InputMethodManager	mInputMethodManager;
	
	// ..列表类型
	private int list_type = 0;
	// .选择类型
	private int choiceType = 0;
	// .过滤掉的用户id集合
	private ArrayList<String>	filterUidList;
	// .过滤提示
	private String				filter_sel_str;
	// 已选用戶ID
	private ArrayList<String>	seledUidList;
	// .已选择的，点击后的提示
	private String				seldedtoast;
	//.多选选择的最大值
	private int					maxnum;
	// 已选装的用户
	private ArrayList<SimpleUser> userselList;
	// 已有的人员
	private ArrayList<String> haved_ids;
	// 关键字缓存
	private String				keyword;

	// 单个用户选择的回调
	private MyGroupSelListener	myListener;
	
	
	/**
	 * Per-user database client read by LoadDBTask in the background.
	 */
	private AllUserDBClient mClient;
	private GroupListDBClient mGroupClient;
	// .是否隐藏未激活用户
	private boolean hide_noactive;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate; the user id and database clients are taken
		// right after it.
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		myuid = getUser().getId();
		mClient = AllUserDBClient.get(mappContext, myuid);
		
		mGroupClient = GroupListDBClient.get(mappContext);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Stores the caller's list object itself. deleteListener later clears and refills this same
	 * object, so the caller sees those changes.
	 */
	public void setseled_list(ArrayList<SimpleUser> userselList)
	{
		this.userselList = userselList;
	}
	
	/**
	 * Read by fill_list only when it first builds the adapter, so it must be set before the first
	 * search result arrives.
	 */
	public void sethaved_ids(ArrayList<String> haved_ids)
	{
		this.haved_ids = haved_ids;
	}

	
	public void onAttach(Activity activity)
	{
		// The host activity must implement MyGroupSelListener, or this cast throws
		// ClassCastException; single selections from the adapter are forwarded to it.
		myListener = (MyGroupSelListener) activity;
		
		initBroadCast();
		setDeleteListener(deleteListener);
		super.onAttach(activity);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/** 搜索完成 **/
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Handles only the search and go keyboard actions. Returning false for any other action
		// leaves it to the default handling.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO))
		{
			/** 搜索内容 **/
			keyword = v.getText().toString();

			// An empty keyword just hides the keyboard and consumes the action without querying.
			if (isNull(keyword))
			{
				mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
				return true;
			}
			else
			{
				/*** 从新搜索 **/
				current_page = 0;
				// The list is hidden and the progress bar shown until fill_list swaps them back
				// after the query finishes.
				progressBar.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				
				getDBList();
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 清空搜索
	 */
	private void cancelsearch()
	{
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		// setText fires the text watcher, so clearing the box also runs searchContentString with
		// an empty string, which empties the result lists.
		exittxt.setText("");
		if (keyword != null)
		{
			keyword = null;
		}
	}
	
	
	
	
	// 其他页面的请求回调。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		request.getId();
	}
	
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
		int id = request.getId();
		// For request ids 111, 113 and 132 the server's message is shown as a toast; other ids are
		// ignored.
		switch (id)
		{
			case 111:
			case 113:
			case 132:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
		}
	}
	
	
	
	
	
	protected void findView()
	{
		exittxt = (EditText) rootView.findViewById(R.id.exittxt);
		cancel_btn = (ImageButton) rootView.findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
		emptyview = (TextView) rootView.findViewById(R.id.emptyview);
		emptyLayoutView = rootView.findViewById(R.id.empty_layout);
	}
	
	protected void setListener()
	{
		if (getArguments() != null)
		{
			list_type = getArguments().getInt("list_type", 0);
			// choiceType defaults to 2 when the Bundle lacks the key, but stays 0 when there are
			// no arguments at all. A maxnum of 0 means no limit is passed to the adapter.
			choiceType = getArguments().getInt("choiceType", 2);
			// 过滤的对象
			filterUidList = getArguments().getStringArrayList("filterUidList");
			// .是否隐藏未激活用户
			hide_noactive = getArguments().getBoolean("hide_noactive", false);
			// 过滤提示
			filter_sel_str = getArguments().getString("filter_sel_str");
			// 已选择用戶ID
			seledUidList = getArguments().getStringArrayList("seledUidList");
			// .已选择的，点击后的提示
			seldedtoast = getArguments().getString("seldedtoast");
			// .多选选择的最大值
			maxnum = getArguments().getInt("maxnum", 0);
		}
		
		cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 取消
				hideInputMethod();
				// Popping with a null name and the inclusive flag clears the fragment manager's
				// whole back stack, not just this fragment.
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener()
		{
			public void onStartLoadmore(XtomRefreshLoadmoreLayout loadmoreLayout)
			{
				// .获取更多
				current_page++;
			}
			
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout)
			{
			}
		});
		
		// Refresh and load-more are disabled on both the layout and the list, so results arrive
		// only from typed or submitted keywords.
		layout.setLoadmoreable(false);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener()
		{
			public void onStartLoadmore()
			{
				current_page++;
			}
		});
		layout.setRefreshable(false);

		exittxt.setOnEditorActionListener(this);
		emptyview.setText(R.string.nosearch_content);
		mListView.init();
		mListView.setLoadmoreable(false);
		
		// Attached last, so from here on every change to the box starts a search.
		exittxt.addTextChangedListener(watcher);
	}
	
	// 所有页面的请求之前的回调。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。
	protected void callBeforeDataBack(HttpRequest request)
	{
		int id = request.getId();
		// Ids 111 and 132 block with a progress dialog, while 113 only hides the empty text.
		// callAfterDataBack undoes each of these for the same ids.
		switch (id)
		{
			case 111:
			case 132:
				showProgressDialog("请稍后");
				break;
				
			case 113:
				emptyview.setVisibility(View.GONE);
				break;
		}
	}
	
	// 所有页面的请求之后的回调。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。
	protected void callAfterDataBack(HttpRequest request)
	{
		int id = request.getId();
		switch (id)
		{
			case 111:
			case 132:
				cancelProgressDialog();
				break;
				
			case 113:
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	
	private void fill_list()
	{
		layout.refreshSuccess();
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		// On first use the adapter takes every option read from the arguments, plus the caller's
		// selection lists and the keyword.
		if (mAdapter == null)
		{
			mAdapter = new SearchPersionAdapter(getActivity(), userlists, list_type, choiceType);
			// 是否过滤已有该用户
			if (filterUidList != null)
			{
				mAdapter.setfilterUserid(filterUidList);
			}
			// 过滤提示
			if (!isNull(filter_sel_str))
			{
				mAdapter.setfilter_sel_str(filter_sel_str);
			}
			// 已选择的用戶
			if (seledUidList != null)
			{
				mAdapter.setSeledUidList(seledUidList);
				mAdapter.setSeldedtoast(seldedtoast);
			}
			// 修改已有群组中的成员
			if( haved_ids != null )
			{
				mAdapter.setHavedUserId(haved_ids);
			}
			
			//.多选选择的最大值
			if( maxnum > 0 )
			{
				mAdapter.setMaxNum(maxnum);
			}
			
			// .是否隐藏未激活用户
			mAdapter.sethide_noactive(hide_noactive);
			
			mAdapter.setSeledListener(this);
			mAdapter.setuserselList(userselList);
			mAdapter.setSearchStr(keyword);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			// doInBackground replaces userlists with a new list object, so the adapter is given
			// that list again, with the current keyword, before the redraw.
			mAdapter.setSearchStr(keyword);
			mAdapter.setList(userlists);
			mAdapter.notifyDataSetChanged();
		}
		// The empty view is attached after each fill, so a query with no matches shows
		// emptyLayoutView.
		mListView.setEmptyView(emptyLayoutView);
	}
	
	
	private void getDBList()
	{
		// The keyword is passed as the task's argument, so the query uses its value at this moment
		// even if typing changes the field before the task runs.
		new LoadDBTask().execute(keyword);
	}
	private class LoadDBTask extends AsyncTask<String, Void, Void>
	{
		protected void onPreExecute()
		{
			
		}
		protected void onPostExecute(Void result)
		{
			getDBList_done();
		}
		@Override
		protected Void doInBackground(String... params)
		{
			String key = params[0];
			// Runs off the main thread and swaps userlists for the database result; onPostExecute
			// then continues on the main thread.
			userlists = mClient.select_s(myuid, key);
			return null;
		}
	}
	
	
	private void getgroups()
	{
		fill_list();
	}
	
	private void getDBList_done()
	{
		// This chain, getDBList_done to getgroups to fill_list, is the one path from a finished
		// query to the screen.
		getgroups();
	}
	
	
	private TextWatcher	watcher	= new TextWatcher()
								{
									public void onTextChanged(CharSequence s, int start, int before, int count)
									{
										log_w("onTextChanged   --" + s);
										// Fires on every change, including the one from setText in
										// cancelsearch, so each keystroke starts its own search.
										searchContentString(s.toString());
									}
									
									public void beforeTextChanged(CharSequence s, int start, int count, int after)
									{
									}
									
									public void afterTextChanged(Editable s)
									{
										log_w("afterTextChanged   --" + s);
									}
								};
	
	// 搜索
	private void searchContentString(String s)
	{
		// The keyword is stored before the empty check, so the adapter and later fills see the
		// latest text.
		keyword = s;
		// Empty input clears both result lists in place and hides the empty message instead of
		// querying. Any other text restarts from page 0 with a database query.
		if (isNull(s))
		{
			if (grouplists != null)
			{
				grouplists.clear();
			}
			if (userlists != null)
			{
				userlists.clear();
			}
			if (mAdapter == null)
			{
				mAdapter = new SearchPersionAdapter(getActivity(), userlists, list_type, choiceType);
				// 是否过滤已有该用户
				if (filterUidList != null)
				{
					mAdapter.setfilterUserid(filterUidList);
				}
				// 过滤提示
				if (!isNull(filter_sel_str))
				{
					mAdapter.setfilter_sel_str(filter_sel_str);
				}
				// 已选择的用戶
				if (seledUidList != null)
				{
					mAdapter.setSeledUidList(seledUidList);
					mAdapter.setSeldedtoast(seldedtoast);
				}
				//.多选选择的最大值
				if( maxnum > 0 )
				{
					mAdapter.setMaxNum(maxnum);
				}
				// .是否隐藏未激活用户
				mAdapter.sethide_noactive(hide_noactive);
				
				mAdapter.setSeledListener(this);
				mAdapter.setuserselList(userselList);
				mListView.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.setSearchStr(keyword);
				mAdapter.setList(userlists);
				mAdapter.notifyDataSetChanged();
			}
			
			emptyLayoutView.setVisibility(View.GONE);
		}
		else
		{
			current_page = 0;
			getDBList();
		}
	}
	
	
	// .隐藏键盘
	private void hideInputMethod()
	{
		Activity activity = getActivity();
		Window w = activity.getWindow();
		// peekDecorView returns null when the window has no decor view yet; in that case the
		// keyboard is left alone.
		View v = w.peekDecorView();
		if (v != null)
		{
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	public void allUsersel(Group group)
	{
	}
	
	public void oneUserSel(boolean flag, int position)
	{
		// Forwards the adapter's selection flag and row position to the host activity unchanged.
		myListener.oneUserSel(flag, position);
	}
	
	public void onResume()
	{
		super.onResume();
		// The keyboard is requested for the search box each time the fragment resumes.
		mInputMethodManager.showSoftInput(exittxt, 0);
	}
	
	/**
	 * 刷新多选的结果，返回已选择的结果给选择人员界面的listview
	 */
	public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userlist)
	{
		// Before the first search there is no adapter, so nothing is refreshed.
		if (mAdapter != null)
		{
			mAdapter.setuserselList(userselList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener()
	{
		public void onUserChange(ArrayList<SimpleUser> userlist)
		{
			// Updates happen only once the adapter exists; before that, removals made elsewhere
			// are not copied.
			if (mAdapter != null)
			{
				if (userselList == null)
					userselList = new ArrayList<SimpleUser>();
				// The selection list is cleared and refilled rather than replaced, so the object
				// shared with the caller and the adapter stays the same. For example, a userlist
				// of three users leaves exactly those three in userselList.
				userselList.clear();
				for( SimpleUser sel : userlist)
				{
					userselList.add(sel);
				}
				mAdapter.setuserselList(userselList);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
}
