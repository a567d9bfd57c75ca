/*
 * RecyclerView adapter for picking group members: an optional header row for the group itself,
 * followed by one row per member. The header count (groupsize) is 1, or 0 in multi-select mode
 * (list_type 2), and member rows map to userList at position - groupsize. Rows are drawn from
 * userList, note names, the caller's selection list userselList and the already-present uids in
 * haved_ids. In multi-select mode a click runs filter checks, then adds or removes the user in
 * userselList in place, which is the same list object the caller passed in. It then updates the
 * fragment's select-all text and reports the change to MyChangeSelListener. setSeledList must be
 * called before any member row binds or is clicked, because both read userselList without a null
 * check.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.fragment.GroupMemSelFragment;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class GroupMemselRecyclerAdapter extends Adapter<ViewHolder> {
	/** 头部 */
	private final static int VIEWTYPE_0 = 0;
	/** 中部 */
	private final static int VIEWTYPE_1 = 1;

	protected Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Source of member rows; setDataText writes note names back into it at the row's list index.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Current selection, shared by reference with the caller and changed in place by
	 * mulsellistener.
	 */
	private ArrayList<SimpleUser> userselList;

	private Group group;
	/**
	 * Read from preferences in the constructor and used only to pick the "cannot select yourself"
	 * toast.
	 */
	private String myuid;

	/** 显示的好友数量 */
	private int size;
	/** 显示的部门数据 */
	private int groupsize = 1;

	/** 普通类型列表 == 0, 多选 == 2 */
	private int list_type = 0;

	/**
	 * When true, a click on the row whose client id equals myuserid is ignored.
	 */
	private boolean creat_team = false;

	DisplayImageOptions options;
	DisplayImageOptions options2;
	/**
	 * A value of 1 hides the selection icon on member rows.
	 */
	private int choiceType = 0;

	// 存在部门名称(att_name)的成员时使用 listitem_lianxi_group 布局
	boolean userLayout2 = false;

	GroupMemSelFragment fragment;
	/**
	 * Used to tell whether a search hit came from the real nickname rather than the note name.
	 */
	private String searchStr = null;

	private XtomListView mListView;

	/** 多选监听器 */
	private MyChangeSelListener mylistener;
	private String myuserid;

	private ArrayList<NoteName> note_names;
    private String seldedtoast;

	/** 不可选择的成员 uid */
	private ArrayList<String> filterUidList;
	/** 已存在、不用再选的成员 uid */
	private ArrayList<String> haved_ids;
	/** 选择不可选成员时的提示 */
	private String filter_sel_str;
	/** 选中成员上限 默认是100 */
	private int maxnum;
	/** 隐藏不活跃成员 */
	private boolean hide_noactive;
	/** 是否显示管理员和负责人 */
	private boolean show_admin_leader;
	
	/**
	 * Uids already chosen elsewhere; clicking one shows seldedtoast and changes nothing.
	 */
	private ArrayList<String> seledUidList;

	public void setSearchStr(String str) {
		searchStr = str;
	}

	public void setAllUserSize(int allUserSize) {
		this.allUserSize = allUserSize;
	}

	/**
	 * Compared with the selection size to switch the fragment's button between select-all and
	 * cancel-all.
	 */
	int allUserSize;

	public void setfilterUserid(ArrayList<String> fidlist) {
		filterUidList = fidlist;
	}

	public void setfilter_sel_str(String cannot_sel) {
		filter_sel_str = cannot_sel;
	}

	public void setSeledUidList(ArrayList<String> list) {
		seledUidList = list;
	}

	public void setSeldedtoast(String str) {
		seldedtoast = str;
	}

	public void setHavedUserId(ArrayList<String> ids) {
		haved_ids = ids;
	}

	public void sethide_noactive(boolean isopen) {
		hide_noactive = isopen;
	}

	/**
	 * The context comes from the fragment's activity, so the fragment must already be attached
	 * when the adapter is built.
	 */
	public GroupMemselRecyclerAdapter(GroupMemSelFragment fragment, ArrayList<SimpleUser> userList, Group group, int list_type, int choiceType, boolean show_admin_leader) {
		this.fragment = fragment;
		this.mContext = fragment.getActivity();
		mInflater = LayoutInflater.from(mContext);
		this.userList = userList;
		this.group = group;
		this.list_type = list_type;
		this.choiceType = choiceType;
		this.show_admin_leader = show_admin_leader;
		// Multi-select lists have no group header row.
		if (list_type == 2) {
			groupsize = 0;
		}

		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}
		// Any member with a department name switches every member row to the layout that has
		// department fields.
		if (size > 0) {
			for (SimpleUser su : userList) {
				if (!isNull(su.getAtt_name())) {
					userLayout2 = true;
					break;
				}
			}
		}

		myuid = PreferenceUtil.getString2(mContext, "userId");
		// Member avatars use the headtest placeholder for loading, empty and failed images, with
		// corners rounded by 6 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest) // resource or drawable
				.showImageOnFail(R.drawable.headtest) // resource or drawable
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();

		// Same settings as options, but with the team placeholder; used for the group header
		// avatar.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image) // resource or drawable
				.showImageOnFail(R.drawable.team_image) // resource or drawable
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		// Default cap on selected plus already-present members.
		maxnum = 100;

	}

	/**
	 * The new list replaces the old reference; notifying the RecyclerView is left to the caller.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;

		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}
	}

	public void setSeledList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;
	}

	/** 设置成员被选择的监听器 */
	public void setSeledListener(MyChangeSelListener mylistener) {
		this.mylistener = mylistener;
	}

	/** 设置登陆用户的uid */
	public void setmyuserid(String l) {
		myuserid = l;
	}

	public void setcreat_team(boolean c) {
		creat_team = c;
	}

	/** 设置备注名列表 */
	public void setnote_names(ArrayList<NoteName> names) {
		this.note_names = names;
	}

	public void setMaxNum(int num) {
		// Zero or negative values are ignored and the previous cap is kept.
		if (num > 0) {
			maxnum = num;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		View itemView;
		// getItemViewType only returns 0 or 1, so holder is never left null.
		if (viewType == VIEWTYPE_0) {
			itemView = mInflater.inflate(R.layout.listitem_group, parent, false);
			holder = new ViewHolder0(itemView);
		} else if (viewType == VIEWTYPE_1) {
			if (userLayout2) {
				itemView = mInflater.inflate(R.layout.listitem_lianxi_group, parent, false);
			} else {
				itemView = mInflater.inflate(R.layout.listitem_lianxi_group_old, parent, false);
			}
			holder = new ViewHolder1(itemView);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// With groupsize 1, position 0 is the header and positions 1 onward are members; with
		// groupsize 0, every position is a member.
		boolean flag = position < groupsize;
		return (flag) ? VIEWTYPE_0 : VIEWTYPE_1;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (holder instanceof ViewHolder0) {
			ViewHolder0 holder2 = (ViewHolder0) holder;
			setData_0(holder2, group, position);
			holder2.itemView.setTag(R.id.TAG, group);
			holder2.itemView.setTag(R.id.index, position);
			holder2.itemView.setOnClickListener(groupchatlistener);
		} else if (holder instanceof ViewHolder1) {
			ViewHolder1 holder2 = (ViewHolder1) holder;
			// For example, with groupsize 1, position 3 shows userList[2].
			SimpleUser s = userList.get(position - groupsize);
			setData_2(holder2, s, position);
			holder2.itemView.setTag(R.id.TAG, s);
		}

	}

	/** 设置第一行的数据 */
	private void setData_0(ViewHolder0 holder, Group g, int position) {
		// The header row shows the end marker, not the divider, and keeps its chat button hidden.
		String name = g.getNickname();
		holder.name.setText(name);

		holder.lastimg.setVisibility(View.VISIBLE);
		holder.lineimg.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(g.getgroup_avatar(), holder.group_avatar, options2, null);

		holder.chat_btn.setVisibility(View.GONE);
	}

	/**
	 * Member rows store their list index as a tag, next to the user stored by onBindViewHolder.
	 */
	private void setData_2(ViewHolder1 holder, SimpleUser s, int position) {
		setDataText(holder, s, position);
		int listIndex = position - groupsize;
		holder.itemView.setTag(R.id.index, listIndex);
		// This default opens a private chat; only list_type 2 replaces it with the multi-select
		// handler.
		holder.itemView.setOnClickListener(chatclicklistener);

		if (list_type == 2) {
			// 多选
			holder.itemView.setOnClickListener(mulsellistener);
		} else if (list_type == 3) {
			holder.itemView.setOnClickListener(chatclicklistener);
		}

	}

	private void setDataText(ViewHolder1 holder, SimpleUser ss, int position) {
		String name = ss.getNickname();
		// A note name is matched by uid against the client id; on a match it becomes the shown
		// name and is saved on the user.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName n : note_names) {
				if (n.getuid().equals(ss.getClient_id())) {
					name = n.getnote_name();
					ss.setnote_nickname(name);
					// The user is stored back at its list index so that later reads of userList
					// see note_nickname.
					userList.set(position - groupsize, ss);
					break;
				}
			}
		}
		holder.name.setText(name);
		if (userLayout2) {
			String t = ss.getAtt_name();
			if (!isNull(t)) {
				holder.signgroupname.setText(t);
			} else {
				holder.signgroupname.setText("");
			}
			String tt = ss.getAtt_num();
			if (!isNull(tt)) {
				holder.signgroupnum.setText(tt);
				holder.signgroupnum.setVisibility(View.VISIBLE);
			} else {
				holder.signgroupnum.setVisibility(View.GONE);
			}
		}

		// 名字下方的隔断线的显示隐藏
		if ((position == groupsize && groupsize > 0) || (!isNull(ss.getcity_name()) && "line".equals(ss.getcity_name()))) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			// 普通
			holder.view_emp.setVisibility(View.GONE);
		}

		// The last row shows the end image and bottom spacer; other rows show the divider line.
		if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		// An "ungroupbottom" marker forces the end image on a row that is not last, without
		// touching bottomview; otherwise this repeats the last-row choice above.
		if ((!isNull(ss.getcity_name()) && "ungroupbottom".equals(ss.getcity_name()))) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			// 普通
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		String uid = ss.getusercode();

		// 是否激活
		int is_act = ss.getis_activated();

		// 原始姓名包含搜索内容,但备注后的姓名不包含
		boolean isnote_own_name = false;
		if (!isNull(ss.getnote_nickname())) {
			if (BaseUtil.containsStr(ss.getNickname(), searchStr) && !BaseUtil.containsStr(ss.getnote_nickname(), searchStr)) {
				isnote_own_name = true;
			}
		}
		if (isnote_own_name) {
			holder.noActiveText.setText("(姓名: " + ss.getNickname() + ")");
			holder.noActiveText.setTextColor(0xFF7D7D7D);
			holder.noActiveText.setVisibility(View.VISIBLE);
		} else if (is_act == 0) {
			// 非活跃成员
			holder.noActiveText.setText(holder.noActiveTextDefault);
			holder.noActiveText.setTextColor(0xFFFC686A);
			holder.noActiveText.setVisibility(View.VISIBLE);
		} else {
			holder.noActiveText.setVisibility(View.GONE);
		}
		// The plain tag holds the avatar URL and the keyed tag holds the user, so handlers can
		// read either one.
		holder.avator.setTag(ss.getAvatar());
		holder.avator.setTag(R.id.TAG, ss);
		// With no avatar URL, a coloured circle is chosen from the last character of usercode,
		// falling back to mobile and then to client id; that character must be a decimal digit for
		// parseInt to succeed.
		if (isNull(ss.getAvatar())) {
			// 默认头像
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			if (isNull(uid)) {
				uid = ss.getmobile();
			}

			if (isNull(uid)) {
				uid = ss.getClient_id();
			}
			int idnumber = Integer.parseInt(uid.substring(uid.length() - 1));

			// For example, an id ending in 7 selects bg_oval_7.
			switch (idnumber) {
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

			}

			// Shows the last two characters of the nickname, for example "ABCD" gives "CD"; names
			// of two characters or fewer are shown whole.
			int textlength = ss.getNickname().length();
			String showname;
			if (textlength > 2) {
				showname = ss.getNickname().substring(textlength - 2);
			} else {
				showname = ss.getNickname();
			}
			holder.avatar_name.setText(showname);
		} else {
			// 远程加载头像
			ImageLoader.getInstance().displayImage(ss.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}
		// With choiceType 1 the selection icon is hidden; any other value shows it.
		if (choiceType == 1) {
			holder.sel_img.setVisibility(View.GONE);
		} else {
			holder.sel_img.setVisibility(View.VISIBLE);
		}

		// 多选时候的数据
		boolean issel = false;
		// The user counts as selected when any entry in userselList has the same client id.
		String selid = ss.getClient_id();
		for (SimpleUser s : userselList) {
			if (selid.equals(s.getClient_id())) {
				issel = true;
				break;
			}
		}

		// 已存在的成员
		boolean haved_admit = false;
		// Already-present members get their own icon, which wins over the selected state.
		if (haved_ids != null && haved_ids.size() > 0) {
			for (String s : haved_ids) {
				if (selid.equals(s)) {
					haved_admit = true;
					break;
				}
			}
		}
		if (haved_admit) {
			holder.sel_img.setImageResource(R.drawable.sel_have_new);
		} else {
			if (issel) {
				holder.sel_img.setImageResource(R.drawable.sel_yes_new);
			} else {
				holder.sel_img.setImageResource(R.drawable.sel_no_new);
			}
		}
		// When show_admin_leader is false, the role badges keep whatever visibility the layout or
		// a recycled row left them with.
		if (show_admin_leader) {
			if ("admin".equals(ss.getRole())) {
				holder.manager.setVisibility(View.VISIBLE);
			} else {
				holder.manager.setVisibility(View.GONE);
			}
			
			if ("leader".equals(ss.getRole())) {
				holder.leader.setVisibility(View.VISIBLE);
			} else {
				holder.leader.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Holder for the group header row; chat_btn is hidden when bound, and sel_img is looked up but
	 * not bound.
	 */
	class ViewHolder0 extends ViewHolder {

		TextView name;
		ImageView group_avatar;
		ImageView lineimg;
		ImageView lastimg;
		ImageButton chat_btn;
		ImageView sel_img;

		public ViewHolder0(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.list_member_name);
			group_avatar = (ImageView) itemView.findViewById(R.id.group_avatar);
			lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
			lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
			chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
			sel_img = (ImageView) itemView.findViewById(R.id.sel_img);

		}
	}

	/**
	 * Holder for a member row; both member layouts must provide every id looked up here.
	 */
	class ViewHolder1 extends ViewHolder {

		TextView name;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		TextView signgroupnum;
		TextView signgroupname;
		// 非活跃成员
		TextView noActiveText;
		/**
		 * Captured once at inflation so the layout's default inactive label can be restored after
		 * a row is recycled.
		 */
		CharSequence noActiveTextDefault;
		View manager;
		View leader;

		public ViewHolder1(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.list_member_name);
			avator = (ImageView) itemView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
			view_emp = itemView.findViewById(R.id.view_emp);
			lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
			lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
			bottomview = itemView.findViewById(R.id.bottomview);
			color_avatar = itemView.findViewById(R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			signgroupnum = (TextView) itemView.findViewById(R.id.signgroupnum);
			signgroupname = (TextView) itemView.findViewById(R.id.signgroupname);
			noActiveText = (TextView) itemView.findViewById(R.id.list_member_noactive);
			noActiveTextDefault = noActiveText.getText();
			manager = itemView.findViewById(R.id.manager);
			leader = itemView.findViewById(R.id.leader);

		}
	}

	/** 点击成员进入单聊 */
	private OnClickListener chatclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the SimpleUser set in onBindViewHolder.
			SimpleUser simple = (SimpleUser) v.getTag(R.id.TAG);
			DingdingApplication.startPrivateChat(mContext, simple.getClient_id(), simple.getNickname());
		}
	};

	/** 点击群进入群聊 */
	private OnClickListener groupchatlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the group set on the header row; nothing happens when
			// RongIM.getInstance() returns null.
			Group g = (Group) v.getTag(R.id.TAG);
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startGroupChat(mContext, g.getGroup_id(), g.getNickname());
			}

		}
	};

	/**
	 * Checks run in a fixed order: filtered uids, uids selected elsewhere, already-present ids,
	 * inactive users when they are hidden, and the user themself while creating a team. Any of
	 * these returns before the selection changes.
	 */
	private OnClickListener mulsellistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 多选使用
			SimpleUser su = (SimpleUser) v.getTag(R.id.TAG);
			String uid = su.getClient_id();
			ImageView sel_img;
			boolean issel = false;

			int postion = 0;

			// A filtered uid equal to the user's own id gets the self-selection toast; other
			// filtered uids show filter_sel_str, if it is set.
			if (filterUidList != null && filterUidList.size() > 0) {
				for (String l : filterUidList) {
					if (uid.equals(l)) {

						if (uid.equals(myuid)) {
							ToastUtil.showToast(mContext, "不能选择自己!");
						} else if (!isNull(filter_sel_str)) {
							ToastUtil.showToast(mContext, filter_sel_str);
						}
						return;
					}
				}
			}

			if (seledUidList != null && seledUidList.size() > 0) {
				for (String l : seledUidList) {
					if (uid.equals(l)) {
						if (!isNull(seldedtoast)) {
							ToastUtil.showToast(mContext, seldedtoast);
						}
						return;
					}
				}
			}

			if (haved_ids != null && haved_ids.size() > 0) {
				for (String l : haved_ids) {
					if (uid.equals(l)) {
						return;
					}
				}
			}
			if (hide_noactive) {
				if (su.getis_activated() == 0) {
					return;
				}
			}
			// 建立团队的时候不可以选择自己
			if (creat_team) {
				if (uid.equals(myuserid))
					return;
			}
			// postion ends at the index of the matching entry; if nothing matches, the add branch
			// below resets it.
			for (SimpleUser su2 : userselList) {
				if (uid.equals(su2.getClient_id())) {
					issel = true;
					break;
				}
				postion++;
			}
			sel_img = (ImageView) v.findViewById(R.id.sel_img);

			// Removal is by the index found above, so an entry is removed even when several share
			// the same client id.
			if (issel) {
				// 取消选择
				sel_img.setImageResource(R.drawable.sel_no_new);
				userselList.remove(postion);

				int seledSize = userselList.size();
				// Any count other than the full total turns the button back to select-all.
				if (seledSize != allUserSize) {
					fragment.setTextRightStatus("全选", "#2DC4B9");
				}
			} else {
				// For example, with maxnum 100, 3 already-present members and 96 selected, 99 is
				// below 100, so the selected icon is drawn.
				int havedsize = (haved_ids != null) ? haved_ids.size() : 0;

				if (userselList.size() + havedsize < maxnum) {
					sel_img.setImageResource(R.drawable.sel_yes_new);
				}

				userselList.add(su);
				// After adding, the reported index is the new entry's last position.
				postion = userselList.size() - 1;

				int seledSize = userselList.size();
				if (seledSize == allUserSize) {
					fragment.setTextRightStatus("取消全选", "#888888");
				}
			}
			// The listener receives true for an add and false for a removal, together with the
			// index in userselList.
			if (mylistener != null) {
				mylistener.oneUserSel(!issel, postion);
			}

		}

	};

	@Override
	public int getItemCount() {
		// For example, 5 members with a header gives 6 rows; a null list gives just groupsize.
		int itemCount = ((userList == null) ? 0 : userList.size()) + groupsize;
		return itemCount;
	}

	/**
	 * Both null and the empty string count as missing.
	 */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}
}
