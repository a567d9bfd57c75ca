/*
 * Lists the members of one group from the local user store, leaving out the current user, and
 * returns the tapped member as the extra "seluser" with RESULT_OK. Each row shows the member's
 * note name when one is set, otherwise the nickname. No server requests are made, so the network
 * callbacks are empty.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.http.HttpRequest;

/**
 * Picks one member of a group chat ("groupid") to mention; the choice goes back as "seluser".
 * The user does not list himself.
 */
public class GroupMemberSelActivity extends BaseActivity implements View.OnClickListener {
	private String groupid;

	private ImageButton left;
	private ListView listView;
	/**
	 * Holds the listed members in the same order as the adapter's names, so a row position indexes
	 * straight into this list.
	 */
	private ArrayList<SimpleUser> members = new ArrayList<SimpleUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupmembersel);
		super.onCreate(savedInstanceState);
		String myid = getCurrentUser().getId();
		ArrayList<SimpleUser> all = AllUserDBClient.get(mappContext, myid).getGroupUers_s(myid, groupid);
		ArrayList<String> names = new ArrayList<String>();
		// A null result from the store leaves both lists empty and the list blank.
		if (all != null) {
			for (SimpleUser u : all) {
				// Comparing by client id drops the user's own entry. Members and names grow
				// together in this branch, so their positions stay aligned.
				if (!myid.equals(u.getClient_id())) {
					members.add(u);
					String note = getApplicationContext().getnote_name(u.getClient_id());
					names.add(isNull(note) ? u.getNickname() : note);
				}
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void getExras() {
		groupid = mIntent.getStringExtra("groupid");
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.text_title)).setText("选择提醒的人");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position is valid here because the adapter was built from names, which
				// always has the same length as members.
				data.putExtra("seluser", members.get(position));
				setResult(RESULT_OK, data);
				finish();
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
