/*
 * Shows the current user's task history in a pull-to-refresh list. On creation it registers a
 * local broadcast receiver for task changes and starts a background load from the local task
 * database. When the load finishes, the list view is filled: the adapter is built on the first
 * fill and has its data swapped on later fills. Change broadcasts then edit or remove matching
 * entries in the shared in-memory list in place. The search bar opens a separate search screen
 * after clearing the shared search data.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AllWorkRecyclerListAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.SearchDataCollect;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;

public class MyHomeWorkActivity extends BaseCompatUIContorlActivity
{
	private ImageButton				back;
	private ImageButton				right;

	private TextView				title;
	private ProgressBar				progressBar;
	private TextView				emptyview;
	/**
	 * Read from the launching intent's "userid" and "username" extras in getExras.
	 */
	private String					homeuserid;
	private String					homeusername;
	private WorkDBClient			mworklistClient;
	private AllWorkRecyclerListAdapter			mAdapter;

	private String					daytxt;
	/**
	 * Reset to 0 on pull-to-refresh and incremented on load-more.
	 */
	private int						current_page	= 0;

	/**
	 * Filled on the background thread by LoadWorkListTask, then changed on the main thread by
	 * handleEvent and handed to the adapter through setListData.
	 */
	private ArrayList<WorkList>		workinfos;
	private View search_lay;

	private LocalBroadcastManager	broadcastManager;
	private IntentFilter			mFilter;
	private BroadcastReceiver		mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhomework);

		// handleEvent checks for this same action string. Because the receiver is registered with
		// LocalBroadcastManager, it only gets broadcasts sent inside this app's process.
		mFilter = new IntentFilter("org.lanvavo.dingwork.work.change");
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context content, Intent intent)
			{
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// The receiver is registered before the load starts. A change broadcast that arrives
		// before the load completes finds workinfos null and is dropped.
		new LoadWorkListTask().execute();
	}

	/**
	 * Finds the entry whose numeric id equals the "changedwork_id" extra. A finish sets status "9"
	 * and the finish time. A delete flags the entry and removes it. Otherwise non-empty content
	 * and status extras replace the old values, so on a finish a non-empty "task_status" extra
	 * overrides the "9".
	 */
	private void handleEvent(Intent intent)
	{
		if ("org.lanvavo.dingwork.work.change".equals(intent.getAction()))
		{
			String changedtaskid = intent.getStringExtra("changedwork_id");
			boolean finish = intent.getBooleanExtra("finish", false);
			boolean delete = intent.getBooleanExtra("delete", false);
			String changedtaskfiletimes = intent.getStringExtra("deal_time");
			String task_status = intent.getStringExtra("task_status");
			String edited_content = intent.getStringExtra("workcontent");
			if(!isNull(changedtaskid)){
				// The id extra must be a decimal integer string, or parseInt throws
				// NumberFormatException.
				int changedtaskid_int = Integer.parseInt(changedtaskid);
				if (workinfos!=null && workinfos.size() > 0)
				{
					// m counts the entries skipped before the match, so after the break it is the
					// match's index; a match on the third entry leaves m at 2.
					int m = 0;
					boolean changed = false;
					for (WorkList work : workinfos)
					{
						if (work.id == changedtaskid_int)
						{
							changed = true;
							if (finish)
							{
								work.task_status = "9";
								if (changedtaskfiletimes != null)
									work.finish_time = changedtaskfiletimes;
							}
							if(delete){
								work.is_delete = "1";
								changed = true;
							}else{
								if (!isNull(edited_content))
								{
									work.content = edited_content;
								}
								if (!isNull(task_status))
								{
									work.task_status = task_status;
								}
							}
							// Breaking before m++ keeps m on the matched index. Removal waits
							// until after the loop, so the list is never changed while the
							// for-each iterates over it.
							break;
						}
						m++;
					}

					// With no match m equals the list size, so this guard keeps remove(m) from
					// running on an out-of-range index.
					if (changed)
					{
						if(delete){
							workinfos.remove(m);
							if (mAdapter != null)
								mAdapter.setListData(workinfos);
						}
					}
					// Runs even when nothing was removed, so edited content or status is redrawn.
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}	
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (mReceiver != null && broadcastManager != null)
		{
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();

		return true;
	}

	@Override
	protected void findView()
	{
		super.findView();
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);

		title = (TextView) findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		emptyview = (TextView) findViewById(R.id.emptyview);
		// The recycler shows this view when it has no items. Its text stays blank until loading
		// ends, so no empty message flashes during the load.
		mRecyclerView.setEmptyView(emptyview);
		search_lay = findViewById(R.id.search_lay);
	}

	@Override
	protected void getExras()
	{
		homeuserid = mIntent.getStringExtra("userid");
		homeusername = mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener()
	{
		title.setText(R.string.task_history);
		emptyview.setText("");
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
		linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager2);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Refresh starts again from page 0. Load-more is turned off below, so in practice
				// only pull-to-refresh fires here.
				current_page = 0;
				getlistdata("refresh");
			}
			@Override
			public void onLoadMore() {
				current_page++;
				getlistdata("loadmore");
			}
		});
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	private void gotoSearch() {
		// Clears the shared search data so the search screen opens without a leftover list.
		SearchDataCollect.getInstance().setWorkinfos(null);
		startActivity(new Intent(this, SearchTaskActivity.class));
	}

	/**
	 * Ends the refresh animation and shows the search layout only when the list has entries. The
	 * first call builds the adapter with the current user id and the app's note names; later calls
	 * only swap the data.
	 */
	private void filllistview()
	{
		mRecyclerView.refreshSuccess();
		SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),workinfos!=null && !workinfos.isEmpty());
		if(mAdapter == null){
			String myuserid = getCurrentUser().getId();
			mAdapter = new AllWorkRecyclerListAdapter(mContext,workinfos, null, myuserid);
			ArrayList<NoteName> mnote_names = getApplicationContext().getnote_names();
			mAdapter.setnote_names(mnote_names);
			mRecyclerView.setAdapter(mAdapter);
			setListEmptyView();
		}else{
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
		emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.task_history)));
	}

	@Override
	protected void callBeforeDataBack(HttpRequest hr)
	{
		// Only request id 128 tagged "refresh" shows the spinner, so load-more requests leave the
		// list visible.
		if (hr.getId() == 128)
		{
			if ("refresh".equals(hr.getDescription()))
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest hr)
	{
		if (hr.getId() == 128)
		{
			// The spinner is hidden only once no network tasks are still pending, so overlapping
			// requests don't hide it early.
			if (this.isNetTasksFinished())
			{
				progressBar.setVisibility(View.GONE);
				emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.task_history)));
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest hr, BaseResult br)
	{
	}

	@Override
	public void callBackForServerFailed(HttpRequest hr, BaseResult br)
	{
	}

	@Override
	public void noNetWork()
	{
		super.noNetWork();
		// Ends the pull-to-refresh gesture in its failed state.
		mRecyclerView.refreshFail();
	}

	private void getlistdata(final String from)
	{
	}

	// Loads the current user's non-deleted tasks from the local database
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			log_w("LoadWorkListTask  doInBackground");
			// Runs off the main thread. It sets the mworklistClient and workinfos fields, which
			// onPostExecute reads later on the main thread.
			String myuserid = getCurrentUser().getId();
			mworklistClient = WorkDBClient.get(mappContext, myuserid);
			workinfos = mworklistClient.select_notdel(myuserid, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Called on the main thread, where view updates are allowed.
			filllistview();
		}

	}

}
