/*
 * Lists the current user's removed works, read from the local work database and newest first, and
 * lets a long press restore one on the server. Loading runs on a background task: it reads and
 * sorts workinfos, then, when there are any, broadcasts a message-clear intent before
 * filllistdate() fills the list on the UI thread. A long press stores the pressed item in
 * longclickwork and opens a one-item dialog. Its item sends request 147, and on success the item's
 * fields are updated, the list is redrawn and a local change broadcast carries the item. A result
 * from an item screen with request code ITEM_RESULT can delete the matching entry by id.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.RemovedWorkListAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class RemovedListActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request code matched in onActivityResult to recognise results from an item screen.
	 */
	final int ITEM_RESULT=3;
	private ImageButton back;
	private Button right;
	private TextView title,emptyview;
	private RemovedWorkListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Written by the background task and read on the UI thread only after onPostExecute, so the
	 * two never touch it at the same time.
	 */
	private ArrayList<WorkList> workinfos;
	private ProgressBar progressbar;
	private AlertDialog dlg;
	/**
	 * The item most recently long-pressed; the restore request and its success callback both act
	 * on it.
	 */
	private WorkList longclickwork;
	private LocalBroadcastManager broadcastManager;
	@Override
	protected boolean onKeyMenu() 
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_removedlist);
		super.onCreate(savedInstanceState);
		new RemovedWorkListTask().execute();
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
		// Dismissing a showing dialog before the activity goes away keeps Android from reporting a
		// leaked window.
		if(dlg!=null&&dlg.isShowing())
			dlg.dismiss();
		dlg=null;
		super.onDestroy();
	}

	@Override
	protected void getExras() 
	{
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() 
	{
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		mListView=(ListView)findViewById(R.id.listview);
		emptyview=(TextView)findViewById(R.id.emptyview);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() 
	{
		title.setText(R.string.removedplace);
		emptyview.setText(R.string.noremovedworks);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
	}
	
	
	//自定义列表选择对话框点击事件
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.item1:        // 恢复
			// Restore uses the id of the long-pressed item; item2 is hidden in the dialog, so only
			// item1 can arrive here.
			undo_task_guan(String.valueOf(longclickwork.id));
			dlg.dismiss();
			break;
		}
	}
	
	//恢复事务提交到服务器
	private void undo_task_guan(String taskid)
	{
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("token", getToken());
		map.put("task_id",taskid);
		// Id 147 is what the progress and result callbacks check to recognise this request.
		HttpRequest mRequest=new HttpRequest(147,addSysWebService("system_service.php?action=undo_task_follow"),map) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException 
			{
				return new MResult<BaseResult>(json){
					@Override
					public BaseResult parse(JSONObject jsonobject)throws DataParseException 
					{
						return new BaseResult(jsonobject);
					}};
			}
		};
		getDataFromServer(mRequest);
	}
	
	//从数据库读取已移除的事务并按时间倒序排列
	private class RemovedWorkListTask extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The user id picks the database and also filters the query.
			String user_id=getCurrentUser().getId();
			WorkDBClient dbclient=WorkDBClient.get(mappContext,user_id);
			workinfos=dbclient.getremovedlist(user_id);
			if(workinfos!=null&&workinfos.size()>0)
				Collections.sort(workinfos,comparator);
			// Runs on the background thread after sorting; it does nothing when the list is empty.
			clearrmmsgs();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread, so it can touch the views that doInBackground must not.
			filllistdate();
		}
		
		Comparator<WorkList> comparator=new Comparator<WorkList>()
		{
			public int compare(WorkList work1, WorkList work2)
			{
				String timestr1=null;
				// Category "5" items sort by creation time, and all others by start time.
				if("5".equals(work1.category))
					timestr1=work1.create_time;
				else
					timestr1=work1.start_time;
				String timestr2=null;
				if("5".equals(work2.category))
					timestr2=work2.create_time;
				else
					timestr2=work2.start_time;
				// Reversed string comparison, newest first: if work2's time string sorts after
				// work1's, 1 is returned and work2 goes ahead. Times must therefore share one
				// fixed-width format for the text order to match the time order.
				if(timestr2.compareTo(timestr1)>0)
					return 1;
				else if(timestr2.compareTo(timestr1)==0)
					return 0;
				else
					return -1;
			}
		};
	}
	
	private void filllistdate()
	{
		// With nothing to show, the empty text replaces both the list and the spinner.
		if(workinfos==null||workinfos.size()==0)
		{
			emptyview.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
			return;
		}
		View headview=LayoutInflater.from(this).inflate(R.layout.listitem_dowork_empty2, null);
		// The header is added only when the adapter is first created, because a ListView takes
		// headers before it is given an adapter.
		if(mAdapter==null)
		{
			mListView.addHeaderView(headview);
			mAdapter=new RemovedWorkListAdapter(mContext, workinfos, longlistener);
			mListView.setAdapter(mAdapter);
		}else
		{
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		progressbar.setVisibility(View.GONE);
	}
	
	private void clearrmmsgs()
	{
		if(workinfos==null||workinfos.size()==0)
			return;
		send_clear_msg_brodcast();
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) 
	{
		if(request.getId()==147)
		{
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) 
	{
		if(request.getId()==147)
		{
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) 
	{
		if(request.getId()==147)
		{
			String nowtime=BaseUtil.TransTimeAndDate(Calendar.getInstance());
			// The restored item stays in this list; only its fields change before the redraw and
			// the broadcast.
			longclickwork.deal_time="0";
			longclickwork.is_read=nowtime;
			filllistdate();
			send_change_brodcast(longclickwork);
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) 
	{
		if(request.getId()==147)
		{
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}
	
	private void send_change_brodcast(WorkList work)
	{
		Intent intent=new Intent();
		// The receiver gets the changed item under "changedwork" through the in-app
		// LocalBroadcastManager.
		intent.setAction("org.lanvavo.dingwork.work.change");
		intent.putExtra("changedwork", work);
		if(broadcastManager==null)
			broadcastManager=LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void send_clear_msg_brodcast()
	{
		Intent intent=new Intent();
		intent.setAction("org.lanvavo.dingwork.rmwork.msg.clear");
		// Unlike the change broadcast, this one goes out through the context's global
		// sendBroadcast, so receivers must be registered there.
		sendBroadcast(intent);
	}
	
	View.OnLongClickListener longlistener=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) 
		{
			// The adapter must tag each row view with its WorkList; returning true consumes the
			// press, so no normal click follows.
			longclickwork=(WorkList)v.getTag();
			listdialog();
			return true;
		}
	};
	
	//自定义列表选择对话框
	protected void listdialog()
	{
		dlg=new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);

		TextView item1=(TextView)window.findViewById(R.id.item1);
		ImageView divide=(ImageView)window.findViewById(R.id.item2_devide);
		TextView item2=(TextView)window.findViewById(R.id.item2);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		// Only the restore entry is offered; the second entry and its divider are hidden.
		item2.setVisibility(View.GONE);
		divide.setVisibility(View.GONE);
		item1.setText(R.string.huanyuan);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode!=RESULT_OK)
			return;
		int workid=0;
		if(requestCode==ITEM_RESULT)
		{
			// The id comes back as a string extra. For example, with ids [7, 4, 9] and workid "4",
			// the loop stops at index 1 and that entry is removed.
			workid=Integer.parseInt(data.getStringExtra("workid"));
			boolean shoulddelete=data.getBooleanExtra("delete", false);
			
			if(shoulddelete)
			{
				int index=0;
				boolean sign=false;
				for(WorkList work:workinfos)
				{
					if(work.id==workid)
					{
						sign=true;
						break;
					}
					index++;
				}
				// An id that isn't found leaves the list and the adapter untouched.
				if(sign)
				{
					workinfos.remove(index);
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
