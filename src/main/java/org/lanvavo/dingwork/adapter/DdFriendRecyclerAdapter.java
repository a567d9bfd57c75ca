/*
 * Binds a list of users to RecyclerView rows and decides what a tap on a row does. Each row shows
 * a display name (an alias from note_names if one matches), an optional second line, and an
 * avatar. The avatar is either loaded by ImageLoader or drawn as a coloured oval with the tail of
 * the nickname. list_type picks the row click: open the user's home page, toggle multi-selection,
 * start a private chat, or hand off to a listener set by the caller. Multi-selection changes the
 * caller's userselList in place and reports each change to MyChangeSelListener, so the setters
 * must run before rows are bound or clicked.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class DdFriendRecyclerAdapter extends RecyclerView.Adapter<DdFriendRecyclerAdapter.ViewHolder1> {

	protected Context mContext;
	private LayoutInflater mInflater;
	private int list_type = 0;// 0，跳转主页；2，多选列表；3，私聊用户；4，选取单个成员
	private ArrayList<SimpleUser> userList;
	private String myuid;
	private boolean creat_team = false;
	private boolean showbottomview =true;
	private String searchStr = null;

	DisplayImageOptions options;
	DisplayImageOptions options2;// 团队图片的显示选项

	/**
	 * list_type picks the row click behaviour, and listtype becomes choiceType, where 2 shows the
	 * selection box. myuid is read from preferences under "userId". Both image option sets round
	 * corners by 6, decode as RGB_565 and cache in memory and on disk; they differ only in their
	 * placeholder drawable.
	 */
	public DdFriendRecyclerAdapter(final Context context,
			final ArrayList<SimpleUser> userList, final int list_type,
			final int listtype) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.userList = userList;
		this.list_type = list_type;
		this.choiceType = listtype;
		myuid = PreferenceUtil.getString2(mContext, "userId");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		maxnum = 100;
	}
	
	public void setSearchStr(String str){
		searchStr = str;
	}

	public void setList_type(int type) {
		list_type = type;
	}
	
	public boolean isShowbottomview() {
		return showbottomview;
	}

	public void setShowbottomview(boolean showbottomview) {
		this.showbottomview = showbottomview;
	}

	/**
	 * Holds the views of one listitem_lianxi_ddfriend row, looked up once when the row is
	 * inflated.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView name, user_id;
		ImageView avator, sel_img, lineimg, lastimg, color_img, auth_img;
		View view_emp, bottomview, color_avatar;
		TextView avatar_name;

		public ViewHolder1(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.list_member_name);
			user_id = (TextView) itemView.findViewById(R.id.list_member_id);
			avator = (ImageView) itemView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
			view_emp = itemView.findViewById(R.id.view_emp);
			lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
			lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
			bottomview = itemView.findViewById(R.id.bottomview);
			color_avatar = itemView.findViewById(R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			auth_img = (ImageView) itemView.findViewById(R.id.auth_img);
		}
	}

	/**
	 * Limit for the number of existing users plus selected users; a multi-select click shows the
	 * selected icon only while that sum is below it.
	 */
	private int maxnum = 100;

	private int choiceType = 0;// 2，显示选择框
	/**
	 * filterUidList holds users whose multi-select click only shows a toast. haved_ids holds users
	 * already present: they are drawn with sel_have_new and their clicks are ignored.
	 */
	private ArrayList<String> filterUidList, haved_ids;
	/**
	 * When true, a multi-select click on a user whose is_activated is 0 does nothing.
	 */
	private boolean hide_noactive;
	private String filter_sel_str;

	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	public void setfilterUserid(ArrayList<String> list) {
		filterUidList = list;
	}

	public void setfilter_sel_str(String str) {
		this.filter_sel_str = str;
	}

	// 已存在的用户
	public void setHavedUserId(ArrayList<String> list) {
		haved_ids = list;
	}

	public void sethide_noactive(boolean isHide) {
		hide_noactive = isHide;
	}

	/**
	 * The caller's list, mutated in place by mulsellistener. It must be set before a multi-select
	 * click that adds a user, because that path calls size() on it.
	 */
	private ArrayList<SimpleUser> userselList;// 已选择的用户列表
	private MyChangeSelListener mylistener;
	/**
	 * Compared with the clicked id only when creat_team is true; it is separate from myuid, which
	 * comes from preferences.
	 */
	private String myuserid;
	private ArrayList<NoteName> note_names;

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	
	public void setSeledList(ArrayList<SimpleUser> list) {
		userselList = list;
	}

	public void setSeledListener(MyChangeSelListener myChangeSelListener) {
		mylistener = myChangeSelListener;
	}

	public void setmyuserid(String str) {
		myuserid = str;
	}

	public void setcreat_team(boolean creat_team) {
		this.creat_team = creat_team;
	}

	public void setnote_names(ArrayList<NoteName> list) {
		note_names = list;
	}

	private View.OnClickListener seloneclicklistener;

	public void setseloneclicklistener(final View.OnClickListener listener) {
		seloneclicklistener = listener;
	}
	
	/**
	 * Zero or negative values are ignored and the previous limit is kept.
	 */
	public void setMaxNum(final int number) {
		if(number>0) {
			maxnum = number;
		}
	}

	@Override
	public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder1 holder = new ViewHolder1(mInflater.inflate(
				R.layout.listitem_lianxi_ddfriend, parent, false));
		return holder;
	}

	/**
	 * The user is tagged on itemView under R.id.TAG after binding, and each click listener reads
	 * it back from that tag.
	 */
	@Override
	public void onBindViewHolder(ViewHolder1 holder, int position) {
		// 数据绑定到itemview上
		SimpleUser user = userList.get(position);

		setData_2(holder, user, position);
		holder.itemView.setTag(R.id.TAG, user);
	}

	// 设置显示
	private void setData_2(final ViewHolder1 holder,
			final SimpleUser user, final int position) {

		// 显示文本
		setDataText(holder, user, position);

		// The position is stored for homeclicklistener, which passes it on as the "index" extra. A
		// list_type other than 0, 2, 3 or 4 sets no listener here.
		holder.itemView.setTag(R.id.index, position);
		if (list_type == 0) {// 跳转详情
			holder.itemView.setOnClickListener(homeclicklistener);
		} else if (list_type == 2) {// 多选
			holder.itemView.setOnClickListener(mulsellistener);
		} else if (list_type == 3) {// 点击跳转私聊
			holder.itemView.setOnClickListener(chatclicklistener);
		} else if (list_type == 4) {// 点击选取成员
			holder.itemView.setOnClickListener(seloneclicklistener);
		}

	}

	private void setDataText(final ViewHolder1 holder,
			final SimpleUser user, final int position) {
		String name = user.getNickname();
		// The first NoteName whose uid equals the user's client id wins. Its alias replaces the
		// nickname and is also written into the user object, which is stored back at the same
		// position.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName noteName : note_names) {
				if (noteName.getuid().equals(user.getClient_id())) {
					name = noteName.getnote_name();
					user.setnote_nickname(name);
					userList.set(position, user);
					break;
				}
			}
		}
		holder.name.setText(name);
		holder.view_emp.setVisibility(View.GONE);
		// The last row shows lastimg in place of the lineimg divider. bottomview is made visible
		// there only when showbottomview is true.
		if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			if(showbottomview){
				holder.bottomview.setVisibility(View.VISIBLE);
			}
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		String useridstr = user.getusercode();
		int is_act = user.getis_activated();
		
		// When the user has an alias and BaseUtil.containsStr finds searchStr in the real nickname
		// but not in the alias, the real name is shown below the alias. This case takes priority
		// over the not-registered notice.
		boolean canshow = false;
		if (!isNull(user.getnote_nickname())
				&& BaseUtil.containsStr(user.getNickname(),
						searchStr) && !BaseUtil.containsStr(user.getnote_nickname(),
								searchStr)) {
			canshow = true;
      }
		if (canshow){
			holder.user_id.setText("(姓名: " + user.getNickname() + ")");
			holder.user_id.setVisibility(View.VISIBLE);
		} else if (is_act == 0) {
			holder.user_id.setText("该用户还未下载注册盯盯 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setVisibility(View.GONE);
		}

		// 图像
		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);
		// With an avatar URL the image is loaded with options, whose placeholder is headtest.
		// Without one, the coloured oval and name text are used instead.
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					user.getAvatar(), holder.avator, options,
					null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE, so the avatar keeps its space in the row layout.
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from usercode to mobile to client id, and finally to "1",
			// so charAt always has a non-empty string.
			String account = useridstr;
			if (isNull(account)) {
				account = user.getmobile();
			}
			if (isNull(account)) {
				account = user.getClient_id();
			}
			if (isNull(account)) {
				account = "1";
			}
			// A final digit picks the oval directly, and any other final character picks by its
			// code modulo 10. "13800001234" ends in 4 and picks bg_oval_4.
			char last = account.charAt(account.length() - 1);
			int num = Character.isDigit(last) ? Character.digit(last, 10) : last % 10;
			// num is always 0 to 9, since a char is non-negative, so the default branch is never
			// reached. An id ending in 'a' (code 97) gives 7.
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
			// Only the last two characters of the nickname fit in the oval, so "张小明" shows "小明".
			// Names of two characters or fewer are kept whole.
			String accountname = user.getNickname();
			int len = 0;
			if (!isNull(accountname)) {
				len = accountname.length();
			}
			if (len > 2) {
				accountname = accountname.substring(len - 2);
			}
			holder.avatar_name.setText(accountname);
		}
		// Only an auth_flag of 1 shows the badge.
		if (user.getAuth_flag() == 1) {
			holder.auth_img.setVisibility(View.VISIBLE);
		} else {
			holder.auth_img.setVisibility(View.GONE);
		}

		// This visibility can still be overridden below when the row has no selection state to
		// show.
		if (choiceType == 2) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.GONE);
		}

		// 是否选中
		String userid = user.getClient_id();

		boolean seloned = false;// 已选择
		if (userselList != null && userselList.size() > 0) {
			for (SimpleUser simpleUser : userselList) {
				if (userid.equals(simpleUser.getClient_id())) {
					seloned = true;
					break;
				}
			}
		}

		// 是否已存在
		boolean isexit = false;
		if (haved_ids != null && haved_ids.size() > 0) {
			for (String str : haved_ids) {
				if (userid.equals(str)) {
					isexit = true;
					break;
				}
			}
		}

		// The order of priority is: already present, then selected, then the empty box (only in
		// list_type 2). Any other row hides the marker even when choiceType is 2.
		if (isexit) {
			holder.sel_img.setImageResource(R.drawable.sel_have_new);
		} else if (seloned) {
			holder.sel_img.setImageResource(R.drawable.sel_yes_new);
		} else if (list_type == 2) {
			holder.sel_img.setImageResource(R.drawable.sel_no_new);
		} else {
			holder.sel_img.setVisibility(View.GONE);
		}

	}

	// 跳转私聊
	private android.view.View.OnClickListener chatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The user comes from the R.id.TAG tag set in onBindViewHolder. The chat is opened
			// with the user's client id and nickname.
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			DingdingApplication.startPrivateChat(mContext,
					user.getClient_id(), user.getNickname());
		}
	};

	private android.view.View.OnClickListener homeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			// The index tag is set in setData_2 and is forwarded as the "index" extra.
			int position = Integer.valueOf((Integer) v.getTag(R.id.index));
			Intent intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("useravatorstr", user.getAvatar());
			intent.putExtra("useravatar_large", user.getAvatar_large());
			intent.putExtra("usernamestr", user.getNickname());
			intent.putExtra("useridstr", user.getClient_id());
			intent.putExtra("usercode", user.getusercode());
			intent.putExtra("usermobile", user.getmobile());
			intent.putExtra("userjob", user.getjob());
			intent.putExtra("usercompany", user.getcompany());
			intent.putExtra("index", position);
			mContext.startActivity(intent);
		}
	};

	// 多选列表
	private android.view.View.OnClickListener mulsellistener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The checks run in order: filter list, already present, inactive, self when creating
			// a team. Only a click that passes all of them toggles the selection.
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			String clickuserid = user.getClient_id();
			if (filterUidList != null && filterUidList.size() > 0) {
				for (String str : filterUidList) {
					if (clickuserid.equals(str)) {
						// A filtered user who is the current user gets the "cannot choose
						// yourself" toast. Other filtered users get filter_sel_str, if it is set.
						if (clickuserid.equals(myuid)) {
							ToastUtil.showToast(mContext, "不能选择自己!");
						} else if (!isNull(filter_sel_str)) {
							ToastUtil.showToast(mContext, filter_sel_str);
						}
						return;// 被过滤的用户不可选择
					}
				}
			}
			if (haved_ids != null && haved_ids.size() > 0) {
				for (String str : haved_ids) {
					if (clickuserid.equals(str)) {
						return;
					}
				}
			}

			// 若设置为true,则未激活用户点击无响应
			if (hide_noactive && user.getis_activated() == 0) {
				return;
			}

			if (creat_team && clickuserid.equals(myuserid)) {
				return;// 不能选择自己
			}
			// 是否已选择
			boolean seloned = false;
			// Counts the entries before the match, so on a match it equals that entry's index in
			// userselList.
			int seledposition = 0;
			if (userselList != null && userselList.size() > 0) {
				for (int i = 0; i < userselList.size(); i++) {
					SimpleUser simpleUser = userselList.get(i);
					if (!clickuserid.equals(simpleUser.getClient_id())) {
						seledposition += 1;
					} else {
						seloned = true;
						break;
					}
				}
			}

			// 如果已选择，则再次点击，取消选择，已经选择数量 1-1，否则 已经选择数量1 +1
			final ImageView selimg = (ImageView) v.findViewById(R.id.sel_img);

			if (seloned) {
				selimg.setImageResource(R.drawable.sel_no_new);
				// Removes by the index found above, so the listener below receives the position
				// the user held before removal.
				userselList.remove(seledposition);
			} else {
				// 已存在数量加已选数量未超过上限时才显示选中
				int addhave = 0;
				if (haved_ids != null) {
					addhave = haved_ids.size();
				}
				// With maxnum 100 and 3 existing users, 96 selected gives 99 and the icon turns
				// on. At 97 selected the sum is 100 and the icon stays, yet the user is still
				// added.
				if (userselList.size() + addhave < maxnum) {
					selimg.setImageResource(R.drawable.sel_yes_new);
				}
				userselList.add(user);
				seledposition = userselList.size() - 1;
			}
			// The listener receives true when a user was added and false when one was removed,
			// together with that user's index in userselList.
			if (mylistener != null) {
				mylistener.oneUserSel(!seloned, seledposition);
			}

		}
	};

	@Override
	public int getItemCount() {
		// A null list counts as empty, so an adapter made with no data shows no rows.
		return (userList == null) ? 0 : userList.size();
	}
	
	/**
	 * Treats both null and the empty string as missing.
	 */
	protected boolean isNull(final String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

}
