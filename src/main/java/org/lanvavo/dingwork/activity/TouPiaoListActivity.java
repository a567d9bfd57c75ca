/*
 * Shows who took part in a vote (the list of voters). The vote and work-group ids come from the
 * launching intent; onCreate opens the current user's member database and requests the vote's
 * voter list (request 315). When that arrives, the details are kept and paired with the group's
 * members, taken from the local database if it has any, otherwise fetched from the server (request
 * 123); either way a TouPiaoListAdapter is built from the details and the members. A failed
 * request 315 is reported as an anonymous vote and closes the screen.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TouPiaoListAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.VoteListDetail;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.ToastUtil;

/**
 *  投票名单
 */
public class TouPiaoListActivity extends BaseActivity {
	private ImageButton back;
	private Button right;
	private TextView title;
	private ListView vote_listview;
	private RefreshLoadmoreLayout vote_refreshLoadmoreLayout;
	/**
	 * Filled by request 315 and read again when request 123 returns, so the member request is
	 * issued only after the details are stored.
	 */
	ArrayList<VoteListDetail> voteListDetails;
	/**
	 * Stays null until the first voter-list response; after that the local member lookup is not
	 * repeated.
	 */
	private ArrayList<SimpleUser> alluserList;
	private AllUserDBClient alluserdb;
	String workgroup_id;
	String vote_id;
	
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_toupiaolist);
		super.onCreate(savedInstanceState);
		
		// The member database is opened per logged-in user, keyed by the current user's id.
		alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		// vote_id here is the field filled from the intent extra in getExras.
		getVoteDetail(vote_id);
	}
	
	private void getVoteDetail(String vote_id){

		String url = addSysWebService("system_service.php?action=get_vote_user_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("vote_id", vote_id);
		
		// The id 315 routes this response to the matching case in the success and failure
		// callbacks.
		final HttpRequest request = new HttpRequest(315, url, params) {
			
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				// The inner parse turns one JSON object into a VoteListDetail; getObjects later
				// hands back the parsed list.
				return new MResult<VoteListDetail>(o) {

					@Override
					public VoteListDetail parse(JSONObject o)
							throws DataParseException {
						return new VoteListDetail(o);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	private void getClientList() {
		String urlString = addSysWebService("system_service.php?action=get_workgroup_member_list");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", workgroup_id);
		// The id 123 marks the member-list fallback in the success callback.
		HttpRequest r2load = new HttpRequest(123, urlString, params) {

			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<SimpleUser>(o) {

					@Override
					public SimpleUser parse(JSONObject o)
							throws DataParseException {
						return new SimpleUser(o);
					}
				};
			}
		};
		getDataFromServer(r2load);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		vote_id = mIntent.getStringExtra("vote_id");
		workgroup_id = mIntent.getStringExtra("workgroup_id");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int reqtag = request.getId();
		switch (reqtag) {
		case 123: {
			// Pairs the members fetched from the server with the vote details stored by the
			// earlier 315 response.
			ArrayList<SimpleUser> totalList = ((MResult<SimpleUser>) result)
					.getObjects();
			
			TouPiaoListAdapter adapter = new TouPiaoListAdapter(voteListDetails, totalList, this);
			vote_listview.setAdapter(adapter);
			break;
		}
		case 315:{
			result.getMsg();
			voteListDetails = ((MResult<VoteListDetail>) result).getObjects();
			
			// Only the first 315 response looks up members; later ones replace voteListDetails
			// without building a new adapter.
			if(alluserList == null){
				ArrayList<SimpleUser> userList = null;
				userList = alluserdb.getGroupUers_s(
						getCurrentUser().getId(), workgroup_id);
				// The list is stored even when empty, so an empty database result still counts as
				// looked up.
				alluserList = userList;
				if (userList != null && userList.size() > 0) {
					TouPiaoListAdapter adapter = new TouPiaoListAdapter(voteListDetails, alluserList, this);
					vote_listview.setAdapter(adapter);
				}else {
					// No members stored locally, so they are fetched from the server, and the
					// adapter is built when request 123 returns.
					getClientList();
				}
				
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int reqtag = request.getId();
		switch (reqtag) {
		case 315:{
			// Any failure of the voter-list request is taken to mean an anonymous vote; the user
			// is told the details can't be viewed and the screen closes.
			ToastUtil.showToast(mContext, "本次为匿名投票，无法查看投票详情！");
			finish();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		vote_listview = (ListView) findViewById(R.id.vote_listview);
	}

	@Override
	protected void setListener() {
		// The fixed title "voter list" is set here rather than in findView.
		title.setText("投票名单");
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callBackForGetDataFailed(int statusCode, int reason) {
		
	}
	
}
