/*
 * Shows one row per vote option, with the option name, vote count, percentage, a progress bar and
 * a nested grid of voters. Voters are found by splitting the option's comma-separated vote_uids
 * and matching each uid against the client ids in simpleUsers. Each bind builds a fresh
 * TouPiaoGridAdapter for the matched voters.
 */
package org.lanvavo.dingwork.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.TouPiaoListActivity;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.VoteListDetail;
import org.lanvavo.dingwork.view.MyGridView;

import xtom.frame.XtomAdapter;

public class TouPiaoListAdapter extends XtomAdapter {
	ArrayList<VoteListDetail> voteListDetails;
	ArrayList<SimpleUser> simpleUsers;
	TouPiaoListActivity mActivity;

	public TouPiaoListAdapter(ArrayList<VoteListDetail> voteListDetails,
			ArrayList<SimpleUser> simpleUsers, TouPiaoListActivity mActivity) {
		this.voteListDetails = voteListDetails;
		this.simpleUsers = simpleUsers;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		// Assumes a non-null option list.
		return voteListDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_votelist, null);
			holder = new ViewHolder();
			holder.tv_tpname = (TextView) view.findViewById(R.id.tv_tpname);

			holder.tv_tpnum = (TextView) view.findViewById(R.id.tv_tpnum);
			holder.tv_tppresent = (TextView) view
					.findViewById(R.id.tv_tppresent);
			holder.tp_preogressbar = (ProgressBar) view
					.findViewById(R.id.tp_preogressbar);
			holder.gridview = (MyGridView) view.findViewById(R.id.gridview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}

		VoteListDetail voteListDetail = voteListDetails.get(position);
		holder.tv_tpname.setText(voteListDetail.getOption_name());
		holder.tv_tpnum.setText(voteListDetail.getVote_num() + "票");
		holder.tv_tppresent.setText(voteListDetail.getProportion() + "%");
		// Float.valueOf throws on a non-numeric proportion. The progress is the proportion times
		// 100, truncated, so "33.3" sets 3330.
		Float present = Float.valueOf(voteListDetail.getProportion());
		holder.tp_preogressbar.setProgress((int) (present * 100));

		// 投票信息
		String[] uids = voteListDetail.getVote_uids().split(",");
		ArrayList<SimpleUser> users = new ArrayList<SimpleUser>();
		ArrayList<String> arrayUids = new ArrayList<String>(Arrays.asList(uids));
		for (int i = 0; i < arrayUids.size(); i++) {
			String str = arrayUids.get(i);
			for (int j = 0; j < simpleUsers.size(); j++) {
				SimpleUser simpleUser = simpleUsers.get(j);
				if (str.equals(simpleUser.getClient_id())) {
					users.add(simpleUser);
				}
			}
		}
		// Hides the grid when no uid matched a known user, so a recycled row shows no stale
		// voters.
		if (users.size() == 0) {
			holder.gridview.setVisibility(View.GONE);
		} else {
			holder.gridview.setVisibility(View.VISIBLE);
			// A new grid adapter is built on every bind, without note names or an image listener,
			// so voters always appear under their nicknames.
			TouPiaoGridAdapter adapter = new TouPiaoGridAdapter(mActivity,
					users);
			holder.gridview.setAdapter(adapter);
		}

		return view;
	}

	class ViewHolder {
		TextView tv_tpname;
		TextView tv_tpnum;
		TextView tv_tppresent;
		ProgressBar tp_preogressbar;
		MyGridView gridview;
	}
}
