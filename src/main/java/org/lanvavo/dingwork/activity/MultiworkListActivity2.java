package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MultiworkAdapter;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MultiworkListActivity2 extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private Button right;
	private TextView title;
	private String miltiid;
	private String workcontent;
	private boolean from_widget;
	
	private boolean from_message_list;//是否是通过消息列表进入到该列表
	
	private MultiworkAdapter mAdapter;
	private ListView mListView;
	private ArrayList<WorkList> workinfos;
	private ProgressBar progressbar;
	// 广播处理
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	
	/** 存放task列表每一项的task对应的未读消息个数 */
	private SparseIntArray workMsgArray = new SparseIntArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_multilist2);
		super.onCreate(savedInstanceState);

		if (checkLoginStatus()) {
			return;
		}

		// 注册广播 任务时间/任务内容更新
		mFilter = new IntentFilter("org.lanvavo.dingwork.work.msg.change");
		mFilter.addAction("org.lanvavo.dingwork.work.change");
		// 修改代办任务列表
		mFilter.addAction("org.lanvavo.dingwork.freshdetail.repeattask");
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				handleEvent(i);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		//获取未读消息数量
		getmsgnums();
		getMultiList(miltiid);
	}
	
	private void handleEvent(Intent i) {
		String action = i.getAction();

		if ("org.lanvavo.dingwork.work.change".equals(action)
				|| "org.lanvavo.dingwork.freshdetail.repeattask".equals(action)) {
			//刷新多任务列表
			getMultiList(miltiid);
		}else if("org.lanvavo.dingwork.work.msg.change".equals(action)){
			//重新统计未读消息数量
			getmsgnums();
		}
	}
	
	//获取多任务 列表
	public void getMultiList(String mutiid) {
		String url = addSysWebService("system_service.php?action=get_multi_task_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("multi_task_id", mutiid);
		getDataFromServer(new HttpRequest(208, url, params) {
			@Override
			public Object parse(JSONObject jsonObj) throws DataParseException {
				return new MResult<WorkList>(jsonObj) {

					@Override
					public WorkList parse(JSONObject json) throws DataParseException {
						return new WorkList(json);
					}
				};
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			if (mReceiver != null) 
				broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			
		}
		
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		mIntent.putExtra("retWorkinfo", workinfos);
		setResult(RESULT_OK, mIntent);
		finish();
		checkfinish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	private void checkfinish() {
		// 从微件进入且首页不在时，打开首页
		if (from_widget && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

	}

	@Override
	protected void getExras() {
		miltiid = mIntent.getStringExtra("multi_work_id");
		workcontent = mIntent.getStringExtra("workcontent");
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		
		from_message_list = mIntent.getBooleanExtra("from_message_list", false);
	}

	@Override
	protected void setListener() {
		title.setSingleLine(true);
		title.setText(workcontent);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest reqeust) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest reqeust) {

	}

	private void filllistdate() {
		if (mAdapter == null) {
			String userid = getCurrentUser().getId();
			ArrayList<NoteName> names=getApplicationContext().getnote_names();
			mAdapter = new MultiworkAdapter(mContext, workinfos, userid);
			mAdapter.setnote_names(names);
			mAdapter.setmsgnumarray(workMsgArray);
			mAdapter.setFromMessageList(from_message_list);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult ret) {
		if (request.getId() == 208) {
			@SuppressWarnings("unchecked")
			MResult<WorkList> us = ((MResult<WorkList>) ret);
			workinfos = us.getObjects();
			filllistdate();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 208) {
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}
	
	/** 从融云获取未读消息数量 */
	private void getmsgnums() {
		RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				
			}

			@Override
			public void onSuccess(List<Message> messages) {
				workMsgArray.clear();
				if (messages != null && messages.size() > 0) {
					for (Message m : messages) {
						JSONObject extraJson = null;
						MessageContent content = m.getContent();
						if (content instanceof TextMessage) {
							String extraString = ((TextMessage) content).getExtra();
							try {
								extraJson = new JSONObject(extraString);
							} catch (Exception e) {

							}
						}
						if (extraJson == null)
							continue;
						String work_id_str = BaseUtil.jsonget_str(extraJson,
								"workid");
						int work_id = 0;
						if (work_id_str != null) {
							try {
								work_id = Integer.parseInt(work_id_str);
							} catch (NumberFormatException e) {

							}
						}
						if (work_id == 0)
							continue;
						int categoryInt=BaseUtil.jsonget_int(extraJson, "category");
						String category= categoryInt != 0? String.valueOf(categoryInt) : BaseUtil.jsonget_str(extraJson, "category");
						if(!"2".equals(category))
							continue;
						int tmp=workMsgArray.get(work_id);
						workMsgArray.put(work_id, tmp+1);
						
					}
				}
				refresh_adapter();
			}
			
		};
		
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200,callback);
	}
	
	private void refresh_adapter(){
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

}
