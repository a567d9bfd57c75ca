/*
 * Takes both lists from TempDataUtil at creation, replaces a null with an empty list, labels each
 * tab with its count and starts on the unread tab. show swaps the adapter and records in shown
 * which list is on screen, so the item listener can map a tapped row back to the right person. No
 * server request is made.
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
import org.lanvavo.dingwork.entity.UidInfo;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.http.HttpRequest;

/**
 * Who has and who has not read a report: the two lists come through TempDataUtil (unread in
 * the first, read in the second); a tap opens that person's home page.
 */
public class ReadUsersActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private TextView noreadTab, readTab;
	private ListView listView;

	private ArrayList<UidInfo> noreadusers;
	private ArrayList<UidInfo> readusers;
	/**
	 * This is the list behind the current adapter; rows and entries share positions.
	 */
	private ArrayList<UidInfo> shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_readusers);
		super.onCreate(savedInstanceState);
		noreadusers = TempDataUtil.getInstance().getUidInfos();
		readusers = TempDataUtil.getInstance().getUidInfos2();
		if (noreadusers == null) {
			noreadusers = new ArrayList<UidInfo>();
		}
		if (readusers == null) {
			readusers = new ArrayList<UidInfo>();
		}
		// The counts are written once here and are not updated when the tabs switch.
		noreadTab.setText("未读(" + noreadusers.size() + ")");
		readTab.setText("已读(" + readusers.size() + ")");
		show(noreadusers);
	}

	private void show(ArrayList<UidInfo> users) {
		shown = users;
		ArrayList<String> names = new ArrayList<String>();
		// Rows follow the order of users, so position i in the list view is users.get(i).
		for (UidInfo u : users) {
			String note = getApplicationContext().getnote_name(u.getUid());
			// A note name from the application context wins; when isNull holds for it, the
			// nickname is shown instead.
			names.add(isNull(note) ? u.getNickname() : note);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		// Selection compares references, not contents, so show must be given one of the two fields
		// themselves.
		noreadTab.setSelected(users == noreadusers);
		readTab.setSelected(users == readusers);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		noreadTab = (TextView) findViewById(R.id.noread_tab);
		readTab = (TextView) findViewById(R.id.read_tab);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.text_title)).setText("阅读情况");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		noreadTab.setOnClickListener(this);
		readTab.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The uid and nickname go to HomePageActivity; the nickname is sent even when the
				// row shows a note name.
				UidInfo u = shown.get(position);
				Intent intent = new Intent(mContext, HomePageActivity.class);
				intent.putExtra("useridstr", u.getUid());
				intent.putExtra("usernamestr", u.getNickname());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == noreadTab) {
			show(noreadusers);
		} else if (v == readTab) {
			show(readusers);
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
