/*
 * Lists notifications taken from instant-messaging history rather than from the HTTP callbacks,
 * which are all empty. On creation it asks RongIM for up to 200 latest private messages of the
 * "media_message" conversation. It keeps the text messages whose extra field parses as JSON and
 * wraps each one in a SystemMsg. These go into msgs, which the adapter shares, and filllist shows
 * them. Tapping a sender opens a media page; tapping an item opens the article or video screen for
 * its notification type and, in most cases, closes this screen.
 */
package org.lanvavo.dingwork.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SystemMessageAdapter;
import org.lanvavo.dingwork.entity.SystemMsg;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;

import xtom.frame.http.HttpRequest;

public class SystemMessageActivty extends BaseCompatActivity{
	private View back;
	private TextView title;
	private XRecyclerView recyclerview;
	private SystemMessageAdapter adapter;
	private ProgressBar progressbar;
	private  int page = 0;
	/**
	 * The same list object is passed to the adapter, so items appended in getmsgs appear after
	 * notifyDataSetChanged without handing the adapter a new list.
	 */
	private  List<SystemMsg> msgs = new ArrayList<SystemMsg>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmsg);
		// This only starts the query; its callback fills the list later.
		getmsgs();
		//清除通知栏消息
		NotificationManager noticeManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the status-bar notification with this fixed id once the messages screen opens.
		noticeManager.cancel(1342177280);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void findView() {
		back  = findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		recyclerview.setPullRefreshEnabled(false);
		recyclerview.setLoadingMoreEnabled(false);
	}
	@Override
	protected void setListener() {
		title.setText("消息通知");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemMessageActivty.this.finish();
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
		recyclerview.setLayoutManager(layoutManager);
	}
	/**
	 * Hides the spinner and creates the adapter once, with both click listeners; later calls only
	 * notify it.
	 */
	private void filllist() {
		progressbar.setVisibility(View.GONE);
		if(null == adapter){
			adapter = new SystemMessageAdapter(this, msgs);
			adapter.setPersionClickListener(persionClickListener);
			adapter.setWenzhangClickListener(wenzhangClickListener);
			recyclerview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Each row view carries its SystemMsg as its tag, and a row with no user id does nothing. For
	 * the current user no extras are added, so PersonalMediaActivity opens without the other-user
	 * type and id.
	 */
	private View.OnClickListener persionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemMsg msg = (SystemMsg) v.getTag();
			String userid = msg.getUserid();
			if(isNull(userid))
				return;
			String current_userid = getCurrentUser().getId();
			Intent intent = new Intent(mContext,PersonalMediaActivity.class);
			if(!current_userid.equals(userid)){
				intent.putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
				intent.putExtra("userid", userid);
			}
			startActivity(intent);
		}
	};
	/**
	 * Picks the target screen from the message type: "normal", "zan", "comment" or "reply", and
	 * any other type starts nothing. A row counts as video when item_type is "2" or it has a video
	 * URL; otherwise it counts as an article.
	 */
	private View.OnClickListener wenzhangClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			boolean isback = false;
			SystemMsg msg = (SystemMsg) v.getTag();
			String type = msg.getType();
			String item_type = msg.getItem_type();
			String id =msg.getItem_id();
			String iscompany = msg.getIscompany();
			String commentid = msg.getCommentid();
			String video_url = msg.getVideo_url();
			String current_userid = getCurrentUser().getId();
			boolean isenterprise = "1".equals(iscompany);
			
			if("normal".equals(type)){
				// A "normal" message with status "0" opens a media page, with business extras when
				// iscompany is "1". It also sets isback, so this screen stays open.
				if("0".equals(msg.getStatus())){
					intent = new Intent(mContext,PersonalMediaActivity.class);
					if(isenterprise){
						intent.putExtra("isBusinessMedia", true);
						intent.putExtra("businessId",msg.getCompany_id());
					}else{
						// The other-user extras are added only for a non-empty user id that
						// differs from the current user's.
						if(!isNull(msg.getUserid()) && !current_userid.equals(msg.getUserid())){
							intent.putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
							intent.putExtra("userid", msg.getUserid());
						}
					}
					isback = true;
				}else{
					if("2".equals(item_type) || !isNull(video_url)){//视频消息
						intent = InfoStreamVideoActivity.getStartMediaIntent(mContext,id, current_userid, true, isenterprise);
					}else{//文章
						intent = InfoStreamWebActivity.getStartMediaIntent(mContext,id, current_userid, true, isenterprise);
					}
				}
				
			}else if("zan".equals(type)){//文章被赞消息
				if("2".equals(item_type) || !isNull(video_url)){//视频消息
					intent = InfoStreamVideoActivity.getStartMediaZanIntent(mContext,id, current_userid, isenterprise);
				}else{
					intent = InfoStreamWebActivity.getStartMediaZanIntent(mContext,id, current_userid, isenterprise);
				}
			}else if("comment".equals(type)){//文章被评论消息
				if("2".equals(item_type) || !isNull(video_url)){//视频消息
					intent = InfoStreamVideoActivity.getStartMediaCommentIntent(mContext,id, current_userid, isenterprise);
				}else{
					intent = InfoStreamWebActivity.getStartMediaCommentIntent(mContext,id, current_userid, isenterprise);
				}
			}else if("reply".equals(type)){//文章被回复消息
				if("2".equals(item_type) || !isNull(video_url)){//视频消息
					intent = InfoStreamVideoActivity.getStartMediaReplyIntent(mContext,id, commentid, current_userid, isenterprise);
				}else{
					intent = InfoStreamWebActivity.getStartMediaReplyIntent(mContext,id, commentid, current_userid, isenterprise);
				}
			}
			if(null != intent){
				startActivity(intent);
			}
			// In every case except the status "0" media page, a local broadcast is sent and this
			// screen closes through finish and rightInLeftOut.
			if(!isback){
				Intent msgintent = new Intent("org.lanvavo.dingwork.school.h5goRecommendInfo");
				LocalBroadcastManager.getInstance(mappContext).sendBroadcast(msgintent);
				finish();
				rightInLeftOut();
			}
		}
	};
	
	private  void getmsgs(){
		RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				if(null != messages && messages.size() > 0){
					for(Message message: messages){
						org.json.JSONObject jsonObject = null;
						MessageContent content = message.getContent();
						String text = null;
						// Only TextMessage content is examined. Its extra field holds the JSON
						// that SystemMsg reads, and its content holds the display text.
						if (content instanceof TextMessage) {    
				            TextMessage textMessage = (TextMessage) content;    
				                
				            String strJson = textMessage.getExtra();//附加信息
				            text = textMessage.getContent();
				            // An extra that is not valid JSON leaves jsonObject null, so that
				            // message is skipped below.
				            try {
								jsonObject = new JSONObject(strJson);
							} catch (Exception e) {
							}
				        }
						if(null ==jsonObject){
							continue;
						}
						msgs.add(new SystemMsg(text, jsonObject,message.getSentTime()));
					}
				}
				// filllist runs even when nothing matched, so an empty result still replaces the
				// spinner, and the conversation's unread state is cleared afterwards.
				filllist();
				//清除未读状态
				RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "media_message", null);
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// On error only the spinner is hidden, and no adapter is created.
				progressbar.setVisibility(View.GONE);
			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "media_message", 200, callback);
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
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}
}
