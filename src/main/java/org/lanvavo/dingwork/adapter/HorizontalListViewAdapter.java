/*
 * Feeds a horizontal strip of SimpleUser members, each an oval avatar with the nickname, where the
 * first position carries a manager badge. getView builds or reuses a cell with its ViewHolder,
 * then picks a placeholder or the real avatar from the activation flag. Tapping an avatar runs
 * homeclicklistener, which reads the user stored on the image and opens HomePageActivity with that
 * user's profile fields as extras. The scroll callbacks only log what they receive.
 */
package org.lanvavo.dingwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class HorizontalListViewAdapter extends XtomAdapter implements
		AbsListView.OnScrollListener {
	private BaseActivity mActivity;
	private List<SimpleUser> users;
	private Context mContext;
	private LayoutInflater mInflater;

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
		private ImageView team_manager;
	}

	/**
	 * Unlike the null-tolerant grids, users must stay non-null, since getCount calls size
	 * directly.
	 */
	public HorizontalListViewAdapter(Context context, List<SimpleUser> users) {
		mContext = context;
		this.users = users;
		mActivity = (BaseActivity) context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setUsers(List<SimpleUser> users){
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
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
		// A fresh holder is made each call, but on reuse it is replaced by the one cached in the
		// view's tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = (View) mInflater.inflate(R.layout.horizontal_list_item,
					null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.img_list_item);
			holder.team_manager=(ImageView) convertView
					.findViewById(R.id.team_manager);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.text_list_item);
			convertView.setTag(holder);
			log_w("getView newview  position=" + position);
		} else {
			holder = (ViewHolder) convertView.getTag();
			log_w("getView oldview position=" + position);
		}

		SimpleUser user = users.get(position);
		holder.mTitle.setText(user.getNickname());
		// Inactive members get the noactive_mem image, loaded from an empty URL, instead of their
		// own avatar.
		if(user.getis_activated()==0)//未激活USER
			mActivity.loadImageOval2("",R.drawable.noactive_mem, holder.mImage);
		else
		 mActivity.loadImageOval2(user.getAvatar(), R.drawable.headtest, holder.mImage);
		// the first member is marked as the team manager
		if(position==0)
			holder.team_manager.setVisibility(View.VISIBLE);
		else
			holder.team_manager.setVisibility(View.INVISIBLE);
		
		// The tag and listener sit on the avatar image, not the whole cell, so only taps on the
		// picture open the profile.
		holder.mImage.setTag(R.id.TAG, user);
		holder.mImage.setOnClickListener(homeclicklistener);
		return convertView;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only logs positions; scrolling changes no state.
		log_w("firstVisibleItem =" + firstVisibleItem
				+ ", visibleItemCount=" + visibleItemCount + ",totalItemCount="
				+ totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Each scroll state is just logged, and states other than these three fall through
		// silently.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
			log_w("OnScrollListener.SCROLL_STATE_FLING");
		}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			log_w("OnScrollListener.SCROLL_STATE_IDLE");
		}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			log_w("OnScrollListener.SCROLL_STATE_TOUCH_SCROLL");
		}
			break;
		}

	}
	@SuppressLint("DefaultLocale")
	private View.OnClickListener homeclicklistener =new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Relies on getView having tagged the tapped image with its SimpleUser.
			SimpleUser user=(SimpleUser)view.getTag(R.id.TAG);
			Intent intent=new Intent(mContext,HomePageActivity.class);
			
			// Each profile field travels as a string-keyed extra; the keys are the contract with
			// the opened activity.
			intent.putExtra("useravatorstr", user.getAvatar());
			intent.putExtra("usernamestr", user.getNickname());
			intent.putExtra("useridstr", user.getClient_id());
			intent.putExtra("usercode", user.getusercode());
			intent.putExtra("userpinyin", user.getCharindex());
			intent.putExtra("usermobile", user.getmobile());
			intent.putExtra("useravatar_large", user.getAvatar_large());
			intent.putExtra("userjob", user.getjob());
			intent.putExtra("usercompany", user.getcompany());
			mActivity.startActivity(intent);
		}
	};
}
