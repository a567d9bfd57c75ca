/*
 * Runs one search in the chat library for the conversation and text taken from the extras, and
 * shows the text of each match in a simple list. The messages are kept in the same order, so a tap
 * can reopen the conversation at the chosen message's sent time. No request goes to the app's own
 * server, so the server callbacks do nothing.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SealSearchConversationResult;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * The messages of one conversation that contain the searched text ("filterString"); a tap
 * opens the conversation at that message.
 */
public class SealSearchChattingDetailActivity extends BaseActivity implements View.OnClickListener {
	private SealSearchConversationResult result;
	private String filterString;

	private ImageButton left;
	private ListView listView;
	/**
	 * Filled only by the search callback; position i here matches row i of the list view.
	 */
	private final ArrayList<Message> messages = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_chatting_detail);
		super.onCreate(savedInstanceState);
		// Without the parcelable extra nothing is searched and the list stays empty, so no tap can
		// reach result.getTitle() later.
		if (result == null) {
			return;
		}
		final Conversation conversation = result.getConversation();
		// Asks for at most 50 matches, with 0 as the start time.
		RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(),
				filterString, 50, 0, new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> list) {
						// Cleared first so that a repeated callback does not leave old entries out
						// of line with the new rows.
						messages.clear();
						ArrayList<String> texts = new ArrayList<String>();
						if (list != null) {
							for (Message m : list) {
								messages.add(m);
								// Matches that are not text stay in messages and get an empty row,
								// so positions never shift.
								texts.add(m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "");
							}
						}
						listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, texts));
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						ToastUtil.showToast(mContext, "搜索失败");
					}
				});
	}

	@Override
	protected void getExras() {
		result = mIntent.getParcelableExtra("searchConversationResult");
		filterString = mIntent.getStringExtra("filterString");
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.text_title)).setText(result == null ? "" : result.getTitle());
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message m = messages.get(position);
				// The title comes from the search result, and the sent time lets the conversation
				// open at that message.
				RongIM.getInstance().startConversation(mContext, m.getConversationType(), m.getTargetId(),
						result.getTitle(), m.getSentTime());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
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
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
