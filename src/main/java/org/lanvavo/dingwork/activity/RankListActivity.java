/*
 * Reads the place and the comment from the intent extras and fills the header at creation. It then
 * fetches the ranked list as request 154 and hands it to RanklListAdapter when it arrives.
 * Failures and the wait show nothing to the user.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.RanklListAdapter;
import org.lanvavo.dingwork.entity.RankList;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/**
 * The execution ranking among colleagues: the user's place ("paiming") with the chart's comment
 * ("comment_str"), or a hint when the user has no tasks ("nome"), above the ranked list.
 */
public class RankListActivity extends BaseActivity implements View.OnClickListener {
	private String comment_str;
	private String paiming;
	private boolean nome;

	private ImageButton left;
	private TextView rankText, commentText;
	private XtomListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ranklist);
		super.onCreate(savedInstanceState);
		// rankText and nome are set only in findView and getExras, yet they are used right after
		// super.onCreate, so those hooks must already have run by then. With nome true, the place
		// and comment extras are ignored.
		if (nome) {
			rankText.setText("暂无排名");
			commentText.setText("您还没有工作任务");
		} else {
			// A paiming of "3" shows as 第3名.
			rankText.setText("第" + paiming + "名");
			commentText.setText(comment_str);
		}
		getRankList();
	}

	private void getRankList() {
		// Only the token is sent, and the inner parse turns each JSON object of the reply into one
		// RankList.
		String url = addSysWebService("system_service.php?action=get_power_rank");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		getDataFromServer(new HttpRequest(154, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<RankList>(obj) {
					@Override
					public RankList parse(JSONObject json) throws DataParseException {
						return new RankList(json);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		comment_str = mIntent.getStringExtra("comment_str");
		paiming = mIntent.getStringExtra("paiming");
		// nome defaults to false, so a caller that leaves it out gets the ranked header.
		nome = mIntent.getBooleanExtra("nome", false);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		rankText = (TextView) findViewById(R.id.rank_text);
		commentText = (TextView) findViewById(R.id.rank_comment);
		listView = (XtomListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.text_title)).setText("排行榜");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// The cast holds because request 154, built in getRankList, is the only request this
		// screen sends, and it parses into MResult<RankList>.
		ArrayList<RankList> list = ((MResult<RankList>) result).getObjects();
		// A null list becomes an empty one so the adapter always gets a list; the adapter also
		// receives the list view itself.
		listView.setAdapter(new RanklListAdapter(this, list == null ? new ArrayList<RankList>() : list, listView));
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
