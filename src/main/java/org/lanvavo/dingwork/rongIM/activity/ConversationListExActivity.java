package org.lanvavo.dingwork.rongIM.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveStatus;
import org.lanvavo.dingwork.rongIM.fragment.ConversationListEx3Fragment;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;

/**
 * 融云消息列表界面，提供融云界面自定义实例
 */
public class ConversationListExActivity extends BaseCompatActivity {
	private ImageButton leftbtn;
	private ConversationListEx3Fragment listFragment;
	/**
	 * Set from the "hasSchedule" extra; false makes onCreate ask the server instead of showing the
	 * rank area straight away.
	 */
	private boolean hasSchedule = false;//有无签到计划
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_conversationlist);
		hasSchedule = getIntent().getBooleanExtra("hasSchedule",false);
		listFragment = new ConversationListEx3Fragment();
		// The URI built from the package name tells the fragment which conversation types to list,
		// each passed as a query parameter whose value is "false".
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话，非聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话，非聚合显示
				.appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")//设置客服会话

				.build();

		listFragment.setUri(uri);

		// The fragment is created before the request below is sent, so the success callback finds
		// it already set.
		if(hasSchedule ){
			listFragment.setShowSignRankRl();
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, listFragment);
		transaction.commit();
		//查看是否有签到计划
		if(!hasSchedule ){
			getHaveSchedule();
		}

	}

	private void getHaveSchedule() {
		// The URL and the common signed parameters are both built from the same path string, and
		// the current user's id is then added to the parameters.
		String url = addWebSignService("settings/schedule/isexist");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(), "settings/schedule/isexist");
		params.put("user_id", getCurrentUser().getId());
		getDataFromServer(url, params, new HttpCallback() {
			@Override
			public void onBefore() {

			}

			@Override
			public void onNetFailure(HttpRequest httpParam) {
				super.onNetFailure(httpParam);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) {
				// parse wraps the JSON in NewResult<ApproveStatus>, which is why the response can
				// be cast here. A status of 1 turns on the rank area, the same call onCreate makes
				// when the flag is passed in.
				NewResult<ApproveStatus> result = (NewResult<ApproveStatus>) response;
				if(result.getData().getStatus() == 1){
					if(listFragment!=null){
						listFragment.setShowSignRankRl();
					}
				}

			}

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new NewResult<ApproveStatus>(jo, ApproveStatus.class);
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse response) {

			}

			@Override
			public void onAfter() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(Event.OnReceiveMessageProgressEvent event) {


	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void findView() {
		leftbtn = (ImageButton) findViewById(R.id.button_title_left);

	}

	@Override
	protected void setListener() {
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpReq) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest httpReq) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest httpReq, BaseResult result) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest httpReq, BaseResult result) {

	}

}
