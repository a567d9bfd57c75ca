/*
 * Searches announcements handed over through TempDataUtil. searchContent filters the full list by
 * title or content on the worker thread, and searchpersion_done shows the matches. Tapping an item
 * marks it read, sends a read broadcast if it was unread and opens GongGaoInfoActivity. When that
 * screen returns a del_id, the matching entry is dropped from both the results and the full list.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GongGaoListAdapter;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.util.TempDataUtil;

public class SearchGonggaoActivity extends SearchContentActivity {
	private ArrayList<GongGao> gonggaolist = new ArrayList<GongGao>();
	private GongGaoListAdapter mAdapter;
	private ArrayList<GongGao> allGonggaoLists;
	private int groupusernum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		needTextWatch = true;
	}

	@Override
	protected void setListener() {
		super.setListener();
		// The announcement-content label is inserted into the hint format string.
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content),"公告内容"));
	}

	@Override
	protected void searchContent(String keyword,String uid) {
		if(allGonggaoLists!=null){
			// The results are collected into a new list, which searchpersion_done hands to the
			// adapter, so the list the adapter is showing is not changed here.
			ArrayList<GongGao> results = new ArrayList<GongGao>();
			for(GongGao gonggao:allGonggaoLists){
				// String.contains is a case-sensitive substring test; keyword "会议" matches any
				// announcement whose title or content includes "会议".
				if(gonggao.getcontent().contains(keyword) || gonggao.gettitle().contains(keyword)){
					results.add(gonggao);
				}
			}
			gonggaolist = results;
		}

	}

	@Override
	protected void getExras() {
		super.getExras();
		// The full list is taken from the shared holder, which is then cleared so it no longer
		// refers to it.
		allGonggaoLists = TempDataUtil.getInstance().getGonggaos();
		TempDataUtil.getInstance().setGonggaos(null);
		// groupusernum defaults to 0 and is only passed to the adapter.
		groupusernum = mIntent.getIntExtra("groupusernum", 0);
	}

	@Override
	protected void searchpersion_done() {
		if (mAdapter == null) {
			mAdapter = new GongGaoListAdapter(mContext, gonggaolist,groupusernum);
			mAdapter.setitemlistener(itemclicklistener);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setList(gonggaolist);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void clearSearchContent() {
		if (mAdapter != null) {
			if (gonggaolist != null) {
				gonggaolist.clear();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GongGao tag = (GongGao) v.getTag();
			// The read broadcast goes out only when is_read is "0"; the item is set to "1" either
			// way, so a later tap sends nothing.
			if ("0".equals(tag.getis_read())) {
				send_read_brodcast(tag);
			}
			tag.setis_read("1");
			mAdapter.notifyDataSetChanged();
			Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
			intent.putExtra("id", tag.getid());
			intent.putExtra("groupid", tag.getworkgroup_id());
			// Request code 2 is the one onActivityResult checks for a deleted announcement.
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * 发送公告已读广播
	 *
	 * @param gonggao
	 *            已读的公告
	 */
	private void send_read_brodcast(GongGao gonggao) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.gonggao.read");
		intent.putExtra("id", gonggao.getid());
		intent.putExtra("workgroup_id", gonggao.getworkgroup_id());
		// LocalBroadcastManager delivers the broadcast only within this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2) {
			String del_id = data.getStringExtra("del_id");
			int id = 0;
			try {
				// A null or non-numeric del_id makes parseInt throw NumberFormatException, leaving
				// id at 0 so nothing is removed.
				id = Integer.parseInt(del_id);
			} catch (NumberFormatException e) {
			}
			if (id > 0) {
				// Example: result ids [5, 7, 9] and del_id "7" stop the loop at i = 1 and that
				// entry is removed; an unknown id leaves i equal to the size and nothing changes.
				int i = 0;
				for (GongGao gonggao : gonggaolist) {
					if (gonggao.getid() == id) {
						break;
					}
					i++;
				}
				if (i < gonggaolist.size()) {
					GongGao removed = gonggaolist.remove(i);
					if (allGonggaoLists != null) {
						// The entry is also taken out of a copy of the full list, so later
						// searches no longer return it.
						ArrayList<GongGao> remaining = new ArrayList<GongGao>(allGonggaoLists);
						remaining.remove(removed);
						allGonggaoLists = remaining;
					}
					mAdapter.setList(gonggaolist);
					mAdapter.notifyDataSetChanged();
				}

			}

		}
	}
}
