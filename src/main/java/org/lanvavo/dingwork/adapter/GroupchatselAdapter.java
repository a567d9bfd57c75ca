/*
 * Backs a list whose first row is a group header and whose remaining rows are that group's
 * members. getCount adds groupsize to the member count, and getItemViewType uses groupsize to
 * split header from member positions. getView inflates a row through get(type) only when no
 * recycled view is given. Each row is then bound through the holder kept in the view's plain tag.
 * The bound group or user is stored under the R.id.TAG key, where the click listeners read it
 * back: a header click starts a RongIM group chat and a member click starts a private chat.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

// 群聊的 成员adapter
public class GroupchatselAdapter extends XtomAdapter {

	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;
	/**
	 * Number of header rows ahead of the members, fixed at 1. It is the offset between adapter
	 * positions and userList indexes, so adapter position 3 shows userList.get(2).
	 */
	private int groupsize = 1;
	private XtomListView mListView;
	private ArrayList<SimpleUser> userList;
	private Group group;
	private Activity mActivity;
	private int size;
	DisplayImageOptions options;  // 头像 
	DisplayImageOptions options2;// 群头像 
	/**
	 * Optional per-user display names, matched by uid against the member's client id. When this is
	 * null or empty, nicknames are shown unchanged.
	 */
	private ArrayList<NoteName> note_names;

	@SuppressWarnings("deprecation")
	public GroupchatselAdapter(Context context, ArrayList<SimpleUser> userList, Group group, XtomListView listView) {
		super(context);
		this.userList = userList;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.mActivity = (Activity) context;
		this.mListView = listView;
		this.group = group;
		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Member avatars show headtest while loading, for an empty uri and on failure. They are
		// decoded as RGB_565, cached in memory and on disk, and drawn with corner radius 6.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest) // resource or
																								// drawable
				.showImageForEmptyUri(R.drawable.headtest) // resource
														// or
														// drawable
				.showImageOnFail(R.drawable.headtest) // resource
													// or
													// drawable
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build() // 构建完成
		;

		// Same setup as options except for the team_image placeholder; it is used only for the
		// header's group avatar.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image) // resource或者drawable
				.showImageForEmptyUri(R.drawable.team_image) // resource或者drawable
				.showImageOnFail(R.drawable.team_image) // resource或者drawable
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build() // 构建完成
		;

	}

	/**
	 * getCount and getView read the new list the next time they run. A null list leaves only the
	 * header row.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;

		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}

	}

	/**
	 * The names are applied the next time member rows are bound in setDataText.
	 */
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// With 4 members this gives 5 rows: the header at 0 and members at 1 to 4. A null list
		// gives 1.
		return (userList == null ? 0 : userList.size()) + groupsize;
	}

	@Override
	public Object getItem(int position) {
		// Rows do not use getItem; their data travels in view tags set by getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// With groupsize 1, only position 0 is the header type.
		boolean isfispos = position < groupsize;

		if (isfispos) {
			return VIEWTYPE_0;
		} else {
			return VIEWTYPE_1;
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A recycled convertView already carries the holder for its own type, because
		// getViewTypeCount reports two types and the list recycles per type.
		if (convertView == null) {
			convertView = get(type);
		}
		if (type == VIEWTYPE_1) {
			// Subtracting groupsize turns the adapter position into a list index, e.g. position 1
			// reads index 0.
			SimpleUser simpleUser = userList.get(position - groupsize);
			setData_2(type, convertView, simpleUser, position);
			// chatclicklistener reads this tag, so the row's click opens a chat with the user
			// bound here.
			convertView.setTag(R.id.TAG, simpleUser);
		} else if (type == VIEWTYPE_0) {

			ViewHolder0 holder0 = (ViewHolder0) convertView.getTag();
			setData_0(holder0, group, type, position);

			convertView.setTag(R.id.TAG, group);
			// The header's adapter position is stored, but groupchatlistener reads only R.id.TAG.
			convertView.setTag(R.id.index, position);
			convertView.setOnClickListener(groupchatlistener);

		}

		return convertView;
	}

	/**
	 * Inflates the layout for the row type and stores a new holder as the plain tag. The R.id
	 * keyed tags set later use separate slots and do not replace it. A type other than 0 or 1
	 * yields null.
	 */
	private View get(int type) {
		View view = null;
		ViewHolder0 holder0 = null;
		ViewHolder2 holder2 = null;
		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group, null);
			holder0 = new ViewHolder0();
			findViewText0(holder0, view);
			view.setTag(holder0);
			break;
		case VIEWTYPE_1:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_groupchat, null);
			holder2 = new ViewHolder2();
			findViewText2(holder2, view);
			view.setTag(holder2);
			break;

		default:
			break;
		}

		return view;

	}

	/**
	 * The R.id.index tag holds the list index (position - groupsize), not the adapter position.
	 */
	private void setData_2(final int type, View convertView, SimpleUser simpleUser, int position) {
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		setDataText(holder2, simpleUser, type, position);
		convertView.setTag(R.id.index, position - groupsize);
		convertView.setOnClickListener(chatclicklistener);
	}

	/**
	 * realpos is the adapter position including the header row, and getCount is compared against
	 * it below.
	 */
	private void setDataText(ViewHolder2 holder2, SimpleUser simpleUser, int type, int realpos) {
		// 姓名 手机 头像
		
		String nick_name = simpleUser.getNickname();

		// Linear scan where the first matching entry wins and later duplicates are ignored. Every
		// NoteName uid must be non-null, since equals is called on it.
		if (note_names != null && note_names.size() > 0) { // note_name处理
			for (NoteName notename : note_names) {
				if (notename.getuid().equals(simpleUser.getClient_id())) {
					nick_name = notename.getnote_name();
					break;
				}
			}
		}
		
		holder2.name.setText(nick_name);
		
		
		// Adapter position 1 is the first member, just under the header, so only that row shows
		// the view_emp spacer.
		if (realpos == 1) {

			holder2.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder2.view_emp.setVisibility(View.GONE);
		}
		// The last row shows lastimg and bottomview and hides the lineimg divider. For example,
		// with 4 members getCount is 5, so realpos 4 gets this look.
		if (realpos == getCount() - 1) {

			holder2.lastimg.setVisibility(View.VISIBLE);
			holder2.lineimg.setVisibility(View.GONE);
			holder2.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder2.lastimg.setVisibility(View.GONE);
			holder2.lineimg.setVisibility(View.VISIBLE);
			holder2.bottomview.setVisibility(View.GONE);
		}

		String cid = simpleUser.getusercode();
		// An is_activated of 0 shows the fixed notice text and hides the chat button and its
		// divider. Otherwise the id label is filled in but hidden.
		if (simpleUser.getis_activated() == 0) {
			holder2.user_id.setText("该用户还未下载注册盯盯 ");
			holder2.user_id.setVisibility(View.VISIBLE);
			holder2.chat_btn.setVisibility(View.GONE);
			holder2.mid_line.setVisibility(View.GONE);
		} else {
			String idstr = "盯盯号: " + cid;
			holder2.user_id.setText(idstr);
			holder2.user_id.setVisibility(View.GONE);
			holder2.chat_btn.setVisibility(View.VISIBLE);
			holder2.mid_line.setVisibility(View.VISIBLE);
		}

		// The plain tag is replaced by the avatar URL string; the user is kept under R.id.TAG.
		holder2.avator.setTag(simpleUser.getAvatar());
		holder2.avator.setTag(R.id.TAG, simpleUser);
		// An empty avatar URL falls through to the coloured placeholder built from the user's
		// code.
		if (!isNull(simpleUser.getAvatar())) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(simpleUser.getAvatar(), holder2.avator, options, null);
			holder2.avator.setVisibility(View.VISIBLE);
			holder2.color_avatar.setVisibility(View.GONE);
		} else {
			holder2.avator.setVisibility(View.INVISIBLE);
			holder2.color_avatar.setVisibility(View.VISIBLE);
			// The colour comes from the last character of the usercode, or of the mobile if the
			// usercode is empty; "5527" picks bg_oval_7. The chosen string must be non-null and
			// end in a digit, since parseInt throws NumberFormatException otherwise.
			String suid = simpleUser.getusercode();
			if (isNull(suid))
				suid = simpleUser.getmobile();

			switch (Integer.parseInt(suid.substring(suid.length() - 1))) {
			case 0:
				holder2.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder2.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder2.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder2.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder2.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder2.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder2.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder2.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder2.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder2.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}

			// The placeholder shows the nickname's last two characters, e.g. "Wang Lei" gives
			// "ei". Shorter names show whole, and the nickname must be non-null.
			String avatar_name = simpleUser.getNickname();
			int len = avatar_name.length();
			if (len > 2) {
				avatar_name = avatar_name.substring(len - 2);
			}

			holder2.avatar_name.setText(avatar_name);

		}
		// The call-and-message layout is hidden on every member row.
		holder2.callandmsglay.setVisibility(View.GONE);

	}
	
	/**
	 * A group_type of 2 with a non-empty short_name shows that short name; every other case shows
	 * the nickname. The header always shows lastimg and hides the divider and the chat button.
	 */
	private void setData_0(ViewHolder0 holder0, Group simpleUser, int type, int realpos) {//设置群聊信息
		String name = simpleUser.getNickname();
		
		if(simpleUser.getGroup_type() == 2){
			String short_name = simpleUser.getShort_name();
			if(!isNull(short_name))
				name = short_name;
		}
		holder0.name.setText(name);
		holder0.lastimg.setVisibility(View.VISIBLE);
		holder0.lineimg.setVisibility(View.GONE);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(simpleUser.getgroup_avatar(), holder0.group_avatar, options2, null);
		holder0.chat_btn.setVisibility(View.GONE); //隐藏群聊按钮
	}

	/**
	 * Runs once per inflated row so that each later bind skips findViewById.
	 */
	private void findViewText2(ViewHolder2 holder2, View item_view) {
		holder2.name = (TextView) item_view.findViewById(R.id.list_member_name);
		holder2.user_id = (TextView) item_view.findViewById(R.id.list_member_id);
		holder2.avator = (ImageView) item_view.findViewById(R.id.list_member_img);
		holder2.call_btn = (ImageButton) item_view.findViewById(R.id.call_btn);
		holder2.sel_img = (ImageView) item_view.findViewById(R.id.sel_img);
		holder2.view_emp = item_view.findViewById(R.id.view_emp);
		holder2.callandmsglay = (LinearLayout) item_view.findViewById(R.id.callandmsglay);
		holder2.chat_btn = (ImageButton) item_view.findViewById(R.id.chat_btn);
		holder2.mid_line = (ImageView) item_view.findViewById(R.id.mid_line);
		holder2.lineimg = (ImageView) item_view.findViewById(R.id.lineimg);
		holder2.lastimg = (ImageView) item_view.findViewById(R.id.lastimg);
		holder2.bottomview = item_view.findViewById(R.id.bottomview);

		holder2.color_avatar = item_view.findViewById(R.id.color_avatar);
		
		holder2.color_img = (ImageView) item_view.findViewById(R.id.color_img);
		holder2.avatar_name = (TextView)item_view.findViewById(R.id.avatar_name);

	}

	private void findViewText0(ViewHolder0 holder0, View item_view) {
		holder0.name = (TextView) item_view.findViewById(R.id.list_member_name);
		holder0.group_avatar = (ImageView) item_view.findViewById(R.id.group_avatar);
		holder0.lineimg = (ImageView) item_view.findViewById(R.id.lineimg);
		holder0.lastimg = (ImageView) item_view.findViewById(R.id.lastimg);
		holder0.chat_btn = (ImageButton) item_view.findViewById(R.id.chat_btn);
		holder0.sel_img = (ImageView) item_view.findViewById(R.id.sel_img);

	}
	
	public void setdellisener(View.OnClickListener listener){
		
	}
	
	public void setaddlisener(View.OnClickListener listener){
		
	}
	
	public void setzhuanlisener(View.OnClickListener listener){
		
	}

	private static class ViewHolder0 { // 群holder
		ImageView group_avatar, sel_img, lineimg, lastimg;
		TextView name;
		ImageButton chat_btn;
	}

	private static class ViewHolder2 { // 用户holder
		TextView name, user_id,avatar_name;
		ImageView avator, mid_line, lineimg, lastimg,color_img;
		ImageButton call_btn, chat_btn;
		ImageView sel_img;
		View view_emp, bottomview,color_avatar;
		LinearLayout callandmsglay;
	}

	/**
	 * The DIAL action opens the dialer with the number filled in, not a placed call. The user
	 * comes from the R.id.TAG of the clicked view.
	 */
	private View.OnClickListener callclicklistener = new View.OnClickListener() {  // 拨打电话
		@Override
		public void onClick(View v) {
			SimpleUser su = (SimpleUser) v.getTag(R.id.TAG);
			String mobile = su.getmobile();
			Intent callintent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
			mContext.startActivity(callintent);
		}
	};

	/**
	 * Reads the SimpleUser stored under R.id.TAG by getView and opens a chat using its client id
	 * and nickname.
	 */
	private View.OnClickListener chatclicklistener = new View.OnClickListener() {  //私聊
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
		}
	};

	private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {  //群聊
		@Override
		public void onClick(View v) {
			Group group = (Group) v.getTag(R.id.TAG);
			// When RongIM has no instance, the click does nothing.
			if (RongIM.getInstance() != null) {

				RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(), group.getNickname());
			}
		}
	};

	
	private View.OnClickListener homeclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			// Expects an Integer under R.id.index; a view without it throws NullPointerException
			// on unboxing.
			int index = Integer.valueOf((Integer)v.getTag(R.id.index));
			Intent itme = new Intent(mContext, HomePageActivity.class);

			itme.putExtra("useravatorstr", user.getAvatar());
			itme.putExtra("useravatar_large", user.getAvatar_large());
			itme.putExtra("usernamestr", user.getNickname());
			itme.putExtra("useridstr", user.getClient_id());
			itme.putExtra("usercode", user.getusercode());
			
			itme.putExtra("userjob", user.getjob());
			itme.putExtra("usercompany", user.getcompany());
			
			itme.putExtra("index", index);

			// Request code 1; the result is delivered to mActivity's onActivityResult.
			mActivity.startActivityForResult(itme, 1);

		}
	};
	
	/**
	 * Attached to the header row in getView; it opens the group bound under R.id.TAG by id and
	 * nickname.
	 */
	private View.OnClickListener groupchatlistener = new View.OnClickListener() { //进入群组

		@Override
		public void onClick(View v) {
			Group group = (Group) v.getTag(R.id.TAG);
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(), group.getNickname());
			}
		}
	};
	
	
	/**
	 * Opens the large picture viewer with a one-item list holding the large avatar URL, starting
	 * at index 0.
	 */
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {  //看大图

		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			Intent shopintent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> urllist = new ArrayList<String>();
			urllist.add(user.getAvatar_large());
			shopintent.putStringArrayListExtra("imagelist", urllist);
			shopintent.putExtra("position", 0);
			mContext.startActivity(shopintent);

		}
		
	};

}
