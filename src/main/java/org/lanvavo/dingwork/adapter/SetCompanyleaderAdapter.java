/*
 * Shows company members as rows that can be toggled as leaders by editing each SimpleUser's
 * admin_flag. The state lives on the model objects, not in a position array. setDataText derives
 * the mark and setSel from admin_flag on every bind: 1 is marked, 2 gets the company_creater
 * badge, and any other value is unmarked. clickindex flips a tapped row's flag between 0 and 1 and
 * repaints it through its holder. Callers supply the list, optional note names and the current
 * search text; the search text only decides whether a row also shows the member's real name.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class SetCompanyleaderAdapter extends XtomAdapter {

	private ArrayList<SimpleUser> userList;
	private BaseCompatActivity mActivity;
	private XtomListView mListView;
	DisplayImageOptions options;
	/**
	 * Search text, null until setSearchStr is called. It is read only for rows that have a note
	 * nickname.
	 */
	private String searchStr = null;
	private ArrayList<NoteName> note_names;

	public void setSearchStr(String str) {
		searchStr = str;
	}

	/**
	 * Until this is set, note_names stays null and every row shows its plain nickname.
	 */
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public SetCompanyleaderAdapter(Context context, ArrayList<SimpleUser> mlist,
			XtomListView listview) {
		super(context);
		this.userList = mlist;
		mActivity = (BaseCompatActivity) context;
		mListView = listview;
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();

	}

	public void setList(ArrayList<SimpleUser> list) {
		userList = list;
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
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

		if (convertView == null) {
			convertView = get();
		}
		SimpleUser simpleUser = userList.get(position);
		setItemData(convertView, simpleUser, position);
		convertView.setTag(simpleUser);
		return convertView;
	}

	private View get() {
		View convertView;
		ViewHolder2 holder;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_companymember_sel, null);
		holder = new ViewHolder2();
		findViewText2(holder, convertView);
		convertView.setTag(R.id.TAG, holder);
		return convertView;
	}

	private void setItemData(View convertView, SimpleUser simpleUser, int position) {

		ViewHolder2 holder;
		holder = (ViewHolder2) convertView.getTag(R.id.TAG);
		setDataText(holder, simpleUser, position);
		convertView.setTag(R.id.index, position);
		convertView.setOnClickListener(clicklistener);

	}

	private void setDataText(ViewHolder2 holder, SimpleUser simpleUser,
			int position) {
		String nickname = simpleUser.getNickname();
		if (note_names != null && note_names.size() > 0) {

			for (NoteName note : note_names) {
				if (note.getuid().equals(simpleUser.getClient_id())) {
					// The matched note name is also stored on the user, which the search check
					// further down relies on.
					nickname = note.getnote_name();
					simpleUser.setnote_nickname(nickname);
					userList.set(position, simpleUser);
					break;
				}
			}

		}
		holder.name.setText(nickname);
		// Unlike the member-selection adapter, this adapter never shows the top spacer.
		holder.view_emp.setVisibility(View.GONE);
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		// The creator badge depends only on admin_flag 2, and in this adapter it is independent of
		// the leader mark.
		if (simpleUser.getadmin_flag() == 2) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			holder.guanli_img.setVisibility(View.GONE);
		}

		// setSel is re-derived from admin_flag on each bind, so the two never drift apart after a
		// click.
		if (simpleUser.getadmin_flag() == 1) {
			simpleUser.setSel(true);
			holder.sel_img.setVisibility(View.VISIBLE);
			holder.leader_img.setImageResource(R.drawable.company_lead);
			holder.leader_img.setVisibility(View.VISIBLE);
		} else {
			simpleUser.setSel(false);
			holder.sel_img.setVisibility(View.INVISIBLE);
			holder.leader_img.setVisibility(View.GONE);
		}

		String id = simpleUser.getusercode();
		int is_activated = simpleUser.getis_activated();
		// the search matched the real name but not the note name
		boolean isnotetocontain = false;
		// Members without a note nickname never trigger the real-name line.
		if (!isNull(simpleUser.getnote_nickname())) {
			if (BaseUtil.containsStr(simpleUser.getNickname(), searchStr)
					&& !BaseUtil.containsStr(simpleUser.getnote_nickname(), searchStr)) {
				isnotetocontain = true;
			}
		}
		if (isnotetocontain) {
			// For example, a member noted as "Boss" with nickname "Li" and search "Li" shows
			// "(…Li)" under the note name. This line takes precedence over the registration
			// notice.
			holder.user_id.setText("(姓名: " + simpleUser.getNickname() + ")");
			holder.user_id.setVisibility(View.VISIBLE);
		} else if (is_activated == 0) {
			holder.user_id.setText("该用户还未下载注册盯盯 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setVisibility(View.GONE);
		}
		holder.avator.setTag(simpleUser.getAvatar());
		if (!isNull(simpleUser.getAvatar())) {
			ImageLoader.getInstance().displayImage(simpleUser.getAvatar(),
					holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			if (isNull(id)) {
				id = simpleUser.getmobile();
			}
			if (isNull(id)) {
				id = simpleUser.getClient_id();
			}
			// background color chosen by the last digit of the id
			int num = Integer.parseInt(id.substring(id.length() - 1));
			switch (num) {
			case 0:
				holder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			default:
				break;
			}

			// show the last two characters of the nickname
			String showName = simpleUser.getNickname();
			int length = showName.length();
			if (length > 2) {
				showName = showName.substring(length - 2);
			}
			holder.avatar_name.setText(showName);
		}
		holder.avator.setTag(R.id.TAG, simpleUser);

	}

	private void findViewText2(ViewHolder2 holder, View convertView) {
		holder.name = (TextView) convertView.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) convertView
				.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) convertView
				.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
		holder.view_emp = convertView.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) convertView.findViewById(R.id.lastimg);

		holder.guanli_img = (ImageView) convertView.findViewById(R.id.guanli_img);
		holder.leader_img = (ImageView) convertView.findViewById(R.id.leader_img);

		holder.bottomview = convertView.findViewById(R.id.bottomview);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) convertView
				.findViewById(R.id.avatar_name);
	}

	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg, lastimg,guanli_img,leader_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickindex(v);
		}
	};

	public void clickindex(View v) {
		// v is the row view itself, which carries the position and the holder from get and
		// setItemData.
		int index = (Integer) v.getTag(R.id.index);
		ViewHolder2 holder = (ViewHolder2) v.getTag(R.id.TAG);
		SimpleUser simpleUser = userList.get(index);
		// Rows with admin_flag 2 cannot be toggled; the code shows a toast and leaves the user
		// unchanged.
		if(simpleUser.getadmin_flag()==2){
			ToastUtil.showToast(mContext, "管理员不能设置成企业领导");
			return;
		}
		// The flip is written to the model, so a later rebind of this row through setDataText
		// shows the same state the click just drew.
		if(simpleUser.getadmin_flag()==1){
			simpleUser.setadmin_flag(0);
			simpleUser.setSel(false);
			holder.leader_img.setVisibility(View.GONE);
			holder.sel_img.setVisibility(View.INVISIBLE);
		}else{
			simpleUser.setadmin_flag(1);
			simpleUser.setSel(true);
			holder.leader_img.setVisibility(View.VISIBLE);
			holder.sel_img.setVisibility(View.VISIBLE);
		}
	}
}
