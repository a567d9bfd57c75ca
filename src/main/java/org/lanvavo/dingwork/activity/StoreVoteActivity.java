/*
 * Shows the current user's stored votes in a vertical list, ordered by creation time from greatest
 * to least, with a month header that follows scrolling. On creation a background task reads the
 * votes from VoteDBClient, sorts them and passes them to filllistdate. The first filllistdate call
 * builds the adapter, and later calls only swap the data. Local broadcasts change a vote's status
 * or remove a vote in the shared myvotelist, then refresh through the same filllistdate path. A
 * search entry opens SearchWorkActivity, and the server callbacks react only to request id 147.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreVoteRecyclerAdapter;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Vote;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class StoreVoteActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton back,right;
	private TextView title,monthinfo;
	private TextView emptyview;
	private View search_lay;
	
	
	/**
	 * Shared by the adapter and the scroll listener. It is null until the load task finishes, is
	 * replaced in onPostExecute, and is edited in place by handleEvent.
	 */
	private ArrayList<Vote> myvotelist;
	private View emptyLayoutView;
	private StoreVoteRecyclerAdapter mAdapter;
	private ArrayList<NoteName> note_names;	
	private ProgressBar progressbar;
	
	private XRecyclerView mRecyclerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mRecyclerView is used a few lines later, so
		// the views must already be bound when super.onCreate returns.
		setContentView(R.layout.activity_storelist);
		super.onCreate(savedInstanceState);
		
		mFilter = new IntentFilter("org.lanvavo.dingwork.approve.deal");
		mFilter.addAction("org.lanvavo.dingwork.changedapproves");
		mFilter.addAction("org.lanvavo.dingwork.vote.delete");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
		// only while this activity exists.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		note_names = getApplicationContext().getnote_names();
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
		mRecyclerView.setLayoutManager(layoutManager);
		// Loading starts only after the layout manager is attached, because filllistdate sets the
		// adapter on mRecyclerView.
		new LoadApproveListTask().execute();
	}
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Applies a vote change from another screen to the loaded list. A broadcast is dropped if it
	 * arrives before the list is loaded or while the list is empty.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.approve.deal".equals(action)) {
			String approve_id = intent.getStringExtra("approve_id");
			String approve_status = intent.getStringExtra("approve_status");
			String current_time = intent.getStringExtra("current_time");
			
			// The id arrives as a string extra and is parsed to match Vote.getId(). Only the first
			// matching vote is updated.
			int approve_idint = Integer.parseInt(approve_id);
			if (null == myvotelist || myvotelist.size() <= 0) {
				return;
			}
			for (Vote approve : myvotelist) {
				if (approve.getId() == approve_idint) {
					approve.setVote_status(approve_status);
					// deal_time is overwritten only when the broadcast carries a non-empty time.
					if(!isNull(current_time))
						 approve.deal_time = current_time;
					filllistdate();
					break;
				}
			}
		} else if ("org.lanvavo.dingwork.vote.delete".equals(action)) {
			// Here the id is an int extra. A missing extra gives 0, which removes a vote only if
			// some vote has id 0.
			int approve_id = intent.getIntExtra("vote_id", 0);
			
			if (null == myvotelist || myvotelist.size() <= 0) {
				return;
			}
			boolean isFocu = false;
			int i = 0;
			// i counts positions up to the match, so after the break it holds the index to remove.
			// The removal happens after the loop, so the list is not changed while it is being
			// iterated.
			for (Vote approve : myvotelist) {
				if (approve.getId() == approve_id) {
					isFocu = true;
					break;
				}
				i++;
			}
			if(isFocu){
				myvotelist.remove(i);
				filllistdate();
			}
		}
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
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		StoreVoteActivity.this.finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.title_text);
		monthinfo = (TextView) findViewById(R.id.data_work_info);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = findViewById(R.id.empty_layout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
		search_lay = findViewById(R.id.search_lay2);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.string_vote);
		emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.vote_history)));
		back.setOnClickListener(this);
		search_lay.setOnClickListener(this);
		mRecyclerView.setPullRefreshEnabled(false);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			onKeyBack();
			break;
		case R.id.search_lay2:
			Intent searchintent = new Intent(mappContext,SearchWorkActivity.class);
			searchintent.putExtra("seatch_type", 12);
			startActivity(searchintent);
			break;
		default:
			break;
		}
	}
	
	
	private class LoadApproveListTask extends AsyncTask<Void, Void, Void> {		
		@Override
		protected void onPreExecute() {

		}
		private ArrayList<Vote> loadedlist;
		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the UI thread; myvotelist is replaced only in onPostExecute, where the
			// adapter sees the new list.
			String user_id = getCurrentUser().getId();
			VoteDBClient client = VoteDBClient.get(mappContext, user_id);
			loadedlist = client.select(user_id);
			// A list of zero or one vote needs no sorting.
			if(null != loadedlist && loadedlist.size() >1){
				Collections.sort(loadedlist, comparator);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			myvotelist = loadedlist;
			filllistdate();
		}
	}
	/**
	 * Orders votes by their create_time strings, from greatest to least. If vote2's time sorts
	 * after vote1's, compare returns 1, so vote2 comes first. Both times must be non-null, and
	 * their string order must match time order.
	 */
	private Comparator<Vote> comparator = new Comparator<Vote>() {
		@Override
		public int compare(Vote vote1, Vote vote2) {
			String time1 = vote1.getCreate_time();
			String time2 = vote2.getCreate_time();
			if (time2.compareTo(time1) > 0) {
				return 1;
			} else {
				if (time2.compareTo(time1) == 0) {
					return 0;
				}
				return -1;
			}
		}
	};
	/**
	 * Pushes myvotelist to the screen. The first call creates the adapter, empty view, footer and
	 * scroll listener, and sets the month header from the first vote. Later calls only hand the
	 * list to the adapter and notify it.
	 */
	private void filllistdate(){
		if(null == myvotelist || myvotelist.size() ==0 ){
			progressbar.setVisibility(View.GONE);
			monthinfo.setVisibility(View.GONE);
		}
		//处理是否展示search
		SearchLayoutController.getInstance().setSearchLayoutVisibility2(getWindow(), myvotelist != null && !myvotelist.isEmpty());
		if(mAdapter == null){
			mAdapter = new StoreVoteRecyclerAdapter(mContext, myvotelist,getCurrentUser().getId());
			mAdapter.setnote_names(note_names);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setEmptyView(emptyLayoutView);
			View mFootView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
			mRecyclerView.setFootView(mFootView);
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					android.support.v7.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					//通过LayoutManager找到当前显示的第一个item的position
					if (layoutManager instanceof LinearLayoutManager) {
					 	LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
						int first = linearLayoutManager.findFirstVisibleItemPosition();
						// Positions above zero are shifted down by one before indexing myvotelist.
						// So positions 0 and 1 both read the first vote, and position 5 reads
						// index 4.
						if(first >0){
							first --;
						}
						// Positions past the last vote, such as the footer, leave the header
						// unchanged.
						if(first < myvotelist.size()){
							String create_time =myvotelist.get(first).getCreate_time();
							String monthinfostr = "";
							// create_time is read as a year in chars 0 to 3 and a month in chars 5
							// and 6, and a leading zero in the month is dropped. For example,
							// month chars "07" give the year plus "年7月", and "11" give the year
							// plus "年11月".
							char tens = create_time.charAt(5);
							if(tens=='0'){
								monthinfostr = create_time.substring(0, 4)+"年"+create_time.charAt(6)+"月";			
							}else{
								monthinfostr = create_time.substring(0, 4)+"年"+tens +create_time.charAt(6)+"月";				
							}
							monthinfo.setText(monthinfostr);
						}
					}
				}
			});
			// The header starts at the first vote's month, and it is hidden when there are no
			// votes.
			if(null !=myvotelist && myvotelist.size() >0){
				String create_time = myvotelist.get(0).getCreate_time();
				String monthinfostr = "";
				char tens = create_time.charAt(5);
				if(tens=='0'){
					monthinfostr = create_time.substring(0, 4)+"年"+create_time.charAt(6)+"月";
				}else{
					monthinfostr = create_time.substring(0, 4)+"年"+tens +create_time.charAt(6)+"月";
				}
				monthinfo.setText(monthinfostr);
			}else{
				monthinfo.setVisibility(View.GONE);
			}
		}else{
			mAdapter.setListData(myvotelist);
			mAdapter.notifyDataSetChanged();
		}
		progressbar.setVisibility(View.GONE);
	}
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Request id 147 is the only request these callbacks react to. It is wrapped in a progress
		// dialog that callAfterDataBack cancels.
		if (request.getId() == 147) {
			showProgressDialog("请稍后");
		} 
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 147) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 147) {
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 147) {
			// On failure the server's message is shown as a toast.
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}
}
