/*
 * Feeds one search-results list with three kinds of row: matched chat records, then matched
 * groups, then matched contacts. Callers pass data in through setConversationList, setgroupList or
 * setgroupinfo, and setList, and each of these stores a count that getCount and getItemViewType
 * turn into position ranges. setgroupList also splits groups into company, department and team
 * lists, and getView uses them to order group rows and place a section header on the first row of
 * each. Each row's data object is stored as the view's plain tag, which the click listeners read
 * back, while the view holder stays under the R.id.TAG key. A click goes to the listener set
 * through setClickListener, or else to a built-in listener that opens a chat or a record search.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.MoreChattingRecordsActivity;
import org.lanvavo.dingwork.activity.MyContactsActivity;
import org.lanvavo.dingwork.activity.SealSearchChattingDetailActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SealSearchConversationResult;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.rongIM.utils.CommonUtils;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;
import org.lanvavo.dingwork.view.DingAvatarView;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 搜索结果页数据适配器
 */
public class SearchListAdapter2 extends XtomAdapter {
	/**
	 * These values are also compared as the bare numbers 0, 1 and 2 in get(), so the two must
	 * change together.
	 */
	private final static int VIEWTYPE_0 = 0; // 群组子项
	private final static int VIEWTYPE_1 = 1; // 联系人
	private final static int VIEWTYPE_2 = 2; // 消息记录

	/**
	 * Backs the group rows together with groupsize; the three typed lists below are derived from
	 * it in setgroupList.
	 */
	private ArrayList<Group> groupList;
	private ArrayList<OneUser> userList;
	private XtomListView mListView;
	private OnClickListener mclickListener;
	/**
	 * Filled by setgroupList from group_type: 0 goes here, 2 to companylist and 1 to
	 * departmentList; rows show companies first, then departments, then teams.
	 */
	private ArrayList<Group> teamList = new ArrayList<Group>();
	private ArrayList<Group> departmentList = new ArrayList<Group>();
	private ArrayList<Group> companylist = new ArrayList<Group>();
	private BaseFragment fragment;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	private DisplayImageOptions options_company;

	/**
	 * 会话记录
	 */
	private List<SealSearchConversationResult> mSearchConversationResultsList = new ArrayList<SealSearchConversationResult>();

	/**
	 * Number of contact rows; it always equals userList.size(), or 0 when userList is null.
	 */
	private int lianxisize = 0;
	/**
	 * Counts every group in groupList, even one whose group_type is not 0, 1 or 2 and so lands in
	 * none of the three typed lists.
	 */
	private int groupsize = 0;
	/**
	 * Number of chat-record rows shown, capped at 3 by setConversationList although
	 * mSearchConversationResultsList may hold more.
	 */
	private int conversationResultssize = 0;
	private android.app.Activity mActivity;
	/**
	 * Used only to test whether the real or the note nickname contains the query; mFilterString is
	 * what gets passed to the highlighting and record-search calls.
	 */
	private String searchStr = null;
	private String mFilterString;

	/**
	 * The context must be an Activity, because it is cast at once; any other Context throws
	 * ClassCastException.
	 */
	public SearchListAdapter2(Context context, ArrayList<OneUser> userList, ArrayList<Group> groupList, XtomListView XtomListView) {
		super(context);
		this.userList = userList;
		this.mActivity = (android.app.Activity) context;
		this.mListView = XtomListView;

		if (userList == null) {
			lianxisize = 0;
		} else {
			lianxisize = userList.size();
		}
		// getUser() inside setgroupList reads mContext, which super(context) has already set.
		setgroupList(groupList);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 设定默认的展示图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)) // 设置成圆角图片
				.build();
		// Same settings as options, but with the team placeholder; options_company below uses the
		// company placeholder, and setData_0 picks between these two by group_type.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)) // 设置成圆角图片
				.build();
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)) // 设置成圆角图片
				.build();
	}

	public void setaddlisener(final OnClickListener listener) {
	}

	public void setdellisener(final OnClickListener listener) {
	}

	public void setzhuanlisener(final OnClickListener listener) {
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	public void setuseFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public void setClickListener(OnClickListener listener) {
		this.mclickListener = listener;
	}

	/**
	 * Opens the dialer pre-filled with the tag user's mobile number; ACTION_DIAL only shows the
	 * number and does not place the call.
	 */
	private OnClickListener callclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser oneUser = ((OneUser) v.getTag());
			String phone = oneUser.getmobile();
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));

			mContext.startActivity(intent);
		}
	};

	private OnClickListener chatclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser oneUser = (OneUser) v.getTag();
			Uri uri = Uri
					.parse("rong://" + mContext.getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("conversation")
					.appendPath(ConversationType.PRIVATE.getName().toLowerCase())
					.appendQueryParameter("targetId", oneUser.getUid())
					.appendQueryParameter("title", oneUser.getNickname())
					.build();
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Same scheme as chatclicklistener, but with the group conversation type and the group's id
	 * and nickname.
	 */
	private OnClickListener groupchatclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Group group = (Group) v.getTag();
			Uri uri = Uri
					.parse("rong://" + mContext.getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("conversation")
					.appendPath(ConversationType.GROUP.getName().toLowerCase())
					.appendQueryParameter("targetId", group.getGroup_id())
					.appendQueryParameter("title", group.getNickname())
					.build();
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			mContext.startActivity(intent);
		}
	};
	/**
	 * The tag is the result object that setdata2 has already filled, so getTitle() returns the
	 * resolved display name.
	 */
	private OnClickListener conversationListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SealSearchConversationResult searchConversationResult = (SealSearchConversationResult) v.getTag();
			int count = searchConversationResult.getMatchCount();
			// With one matching message the chat opens straight away, positioned at that message's
			// sent time; with more, the detail activity receives the result and the filter string
			// so it can list every match.
			if (count == 1) {
				Conversation conversation = searchConversationResult.getConversation();
				RongIM.getInstance().startConversation(
						mActivity,
						conversation.getConversationType(),
						conversation.getTargetId(),
						searchConversationResult.getTitle(),
						searchConversationResult.getConversation().getSentTime());
			} else {
				Intent intent = new Intent(mActivity, SealSearchChattingDetailActivity.class);
				intent.putExtra("searchConversationResult", (SealSearchConversationResult) v.getTag());
				intent.putExtra("filterString", mFilterString);
				mContext.startActivity(intent);
			}
		}
	};
	private OnClickListener imgclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the user stored under R.id.TAG on the avatar view in setDataText, not the
			// row's plain tag.
			OneUser oneUser = (OneUser) v.getTag(R.id.TAG);

			Intent intent = new Intent(mContext, ShowLargePicActivity.class);

			ArrayList<String> avatars = new ArrayList<String>();
			avatars.add(oneUser.getAvatar_large());

			intent.putStringArrayListExtra("imagelist", avatars);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);

		}
	};

	public void setFilterString(String filterString) {
		this.mFilterString = filterString;
	}

	/**
	 * type uses its own codes: 0 company, 1 team, 2 department, which differ from group_type,
	 * where 2 is company, 1 department and 0 team. isShowTop marks the first row of a section.
	 */
	private class MyType {
		boolean isShowTop;

		int type;
	}

	// 选中我的联系人
	private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(mContext, MyContactsActivity.class);
			mContext.startActivity(intent);

		}
	};

	/**
	 * 设置会话列表
	 * 
	 * @param list
	 */
	public void setConversationList(List<SearchConversationResult> list) {
		// The whole converted list is kept, so the "more" link in setdata2 can pass every result
		// on, although at most 3 rows are shown; for example, 5 results give 3 rows.
		List<SealSearchConversationResult> mSearchConversationResults = CommonUtils.convertSearchResult(list);

		this.mSearchConversationResultsList = mSearchConversationResults;
		conversationResultssize = mSearchConversationResultsList.size();
		conversationResultssize = conversationResultssize < 3 ? conversationResultssize : 3;
	}

	public void setgroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
		// A null list sets groupsize to 0 but leaves the three typed lists holding their old
		// contents.
		if (groupList != null) {
			groupsize = groupList.size();
			// The lists are cleared before refilling, so calling this again does not leave groups
			// listed twice.
			teamList.clear();
			companylist.clear();
			departmentList.clear();
			for (int i = 0; i < this.groupList.size(); i++) {
				if (this.groupList.get(i).getGroup_type() == 0) {
					teamList.add(this.groupList.get(i));
				} else if (this.groupList.get(i).getGroup_type() == 2) {
					companylist.add(this.groupList.get(i));
				} else if (this.groupList.get(i).getGroup_type() == 1) {
					// A department's subtitle needs its company's name, so the company is read
					// from the local group database by company_id and the current user's id,
					// preferring short_name, then nickname, then an empty string.
					String companyName = "";
					Group g = GroupListDBClient.get(mContext).select(this.groupList.get(i).getCompany_id(), getUser().getId());
					if (g == null) {
						companyName = "";
					} else if (TextUtils.isEmpty(g.getShort_name())) {
						if (!TextUtils.isEmpty(g.getNickname())) {
							companyName = g.getNickname();
						}
					} else {
						companyName = g.getShort_name();
					}
					this.groupList.get(i).setCompany_name(companyName);
					departmentList.add(this.groupList.get(i));
				}
			}
		} else {
			groupsize = 0;
		}
	}

	/**
	 * Replaces the group with the matching id, or removes it when group is null. The three type
	 * lists and groupsize are then rebuilt through setgroupList.
	 */
	public void setgroupinfo(Group group, String group_id) {

		// If no id matches, i ends up equal to the list size and remove or set throws
		// IndexOutOfBoundsException, so group_id must already be in the list.
		int i = 0;
		for (Group group2 : groupList) {
			if (group2.getGroup_id().equals(group_id)) {
				break;
			}
			i++;
		}
		if (group == null) {
			groupList.remove(i);
		} else {
			groupList.set(i, group);
		}

		setgroupList(groupList);
	}

	public void setList(ArrayList<OneUser> userList) {
		this.userList = userList;
		if (userList == null) {
			lianxisize = 0;
		} else {
			lianxisize = userList.size();
		}
	}

	@Override
	public int getCount() {

		// Each call of setList, setgroupList or setConversationList changes this total, so the
		// owner has to refresh the list view afterwards.
		return lianxisize + groupsize + conversationResultssize;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three constants, so the list view recycles a convertView only into a row
		// of the same type and the holder cast in getView holds.
		return 3;
	}

	/**
	 * Example: 3 records, 4 groups and 5 contacts give type 2 for positions 0–2, type 0 for 3–6
	 * and type 1 for 7–11.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < conversationResultssize) {
			return VIEWTYPE_2;
		}
		boolean sea_team = position < groupsize + conversationResultssize;
		if (sea_team) {
			return VIEWTYPE_0;
		}
		boolean sea_lianixi = position < groupsize + lianxisize + conversationResultssize;
		if (sea_lianixi) {
			return VIEWTYPE_1;
		}
		return VIEWTYPE_0;
	}

	private User getUser() {
		// The application object must be a DingdingApplication, or the cast throws.
		return ((DingdingApplication) mContext.getApplicationContext()).getCurrentUser();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype = getItemViewType(position);
		View view;

		if (convertView == null) {
			view = get(viewtype);
		} else {
			view = convertView;
		}

		if (viewtype == VIEWTYPE_1) {
			// Contacts follow both earlier sections, so both counts are subtracted; for example, 3
			// records and 4 groups put position 7 at userList index 0.
			OneUser user = userList.get(position - groupsize - conversationResultssize);
			setData_1(viewtype, view, user, position);
			// The plain tag is the clicked item that the listeners read; the holder stays under
			// R.id.TAG and is not overwritten.
			view.setTag(user);
		} else if (viewtype == VIEWTYPE_0) {
			ViewHolder0 viewholder0 = (ViewHolder0) view.getTag(R.id.TAG);
			Group group = null;
			MyType mytype = new MyType();
			// Sections come in the order company, department, team. Example: 2 records, 1 company,
			// 2 departments and 1 team make position 2 the company with a header, 3 a department
			// with a header, 4 a department without one, and 5 the team with a header.
			if (companylist.size() > 0 && position == conversationResultssize) {
				group = companylist.get(position - conversationResultssize);
				mytype.type = 0;
				mytype.isShowTop = true;
			} else if (position < companylist.size() + conversationResultssize) {
				group = companylist.get(position - conversationResultssize);
				mytype.type = 0;
				mytype.isShowTop = false;
			} else if (departmentList.size() > 0 && position == companylist.size() + conversationResultssize) {
				group = departmentList.get(position - companylist.size() - conversationResultssize);
				mytype.type = 2;
				mytype.isShowTop = true;
			} else if (position < companylist.size() + departmentList.size() + conversationResultssize) {
				group = departmentList.get(position - companylist.size() - conversationResultssize);
				mytype.type = 2;
				mytype.isShowTop = false;
			} else if (teamList.size() > 0 && position == companylist.size() + departmentList.size() + conversationResultssize) {
				group = teamList.get(position - companylist.size() - departmentList.size() - conversationResultssize);
				mytype.type = 1;
				mytype.isShowTop = true;
			} else if (position < companylist.size() + teamList.size() + departmentList.size() + conversationResultssize) {
				group = teamList.get(position - companylist.size() - departmentList.size() - conversationResultssize);
				mytype.type = 1;
				mytype.isShowTop = false;
			}
			setData_0(viewholder0, group, viewtype, position, mytype);
			view.setTag(group);
			// R.id.index holds the absolute list position, the record rows included.
			view.setTag(R.id.index, position);
			if (mclickListener != null) {
				view.setOnClickListener(mclickListener);
			} else {
				view.setOnClickListener(groupchatclicklistener);
			}

		} else if (viewtype == VIEWTYPE_2) {
			ViewHolder2 viewhilder2 = (ViewHolder2) view.getTag(R.id.TAG);
			setdata2(view, viewhilder2, position);
			// This tags the same object that setdata2 has just filled with title, id and portrait,
			// so a later click sees the resolved values.
			view.setTag(mSearchConversationResultsList.get(position));
			if (mclickListener != null) {
				view.setOnClickListener(mclickListener);
			} else {
				view.setOnClickListener(conversationListener);
			}
		}
		return view;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private View get(int viewtype) {
		View view = null;
		if (viewtype == 0) {
			// Inflating with a null parent ignores the root layout's layout params. The new holder
			// goes under R.id.TAG so that a recycled view can find it again.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_sea_team2, null);
			ViewHolder0 viewhilder = new ViewHolder0();
			findViewText0(viewhilder, view);
			view.setTag(R.id.TAG, viewhilder);
		} else if (viewtype == 1) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_sea_lianxi2, null);
			ViewHolder1 viewhilder = new ViewHolder1();
			findViewText1(viewhilder, view);
			view.setTag(R.id.TAG, viewhilder);
		} else if (viewtype == 2) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_sea_conversation, null);

			ViewHolder2 viewhilder = new ViewHolder2();

			findViewText2(viewhilder, view);
			view.setTag(R.id.TAG, viewhilder);
		}
		return view;
	}

	private void setData_1(int viewtype, View view, OneUser user, int position) {
		ViewHolder1 viewHolderText = (ViewHolder1) view.getTag(R.id.TAG);
		setDataText(viewHolderText, user, viewtype, position);
		// Only groupsize is subtracted, so this index still counts the chat-record rows placed
		// before the contacts.
		view.setTag(R.id.index, position - groupsize);
		if (mclickListener != null) {
			view.setOnClickListener(mclickListener);
		} else {
			view.setOnClickListener(chatclicklistener);
		}
	}

	private void setDataText(ViewHolder1 viewHolderText, OneUser user,
			int viewtype, int position) {

		String nickname = user.getNickname();
		String note_nickname = user.getnote_nickname();
		// A non-empty note nickname takes the place of the account nickname, both as the shown
		// name and as the text passed to getOmitColored.
		String judgename = isNull(note_nickname) ? nickname : note_nickname;

		viewHolderText.name.setText(CharacterParser.getInstance()
				.getOmitColored(mFilterString, judgename, 0));

		// The first contact row shows the section header; its separator line is hidden only when
		// no rows come before it.
		if (position == groupsize + conversationResultssize) {
			viewHolderText.view_top.setVisibility(View.VISIBLE);
			if (position == 0) {
				viewHolderText.view_line.setVisibility(View.GONE);
			} else {
				viewHolderText.view_line.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolderText.view_top.setVisibility(View.GONE);
		}

		if (position == getCount() - 1) {
			viewHolderText.lastimg.setVisibility(View.VISIBLE);
			viewHolderText.lineimg.setVisibility(View.GONE);
		} else {
			viewHolderText.lastimg.setVisibility(View.GONE);
			viewHolderText.lineimg.setVisibility(View.VISIBLE);
		}
		String date_add = user.getusercode();
		String type_guide = user.getis_activated();

		// True when the note nickname is shown, the query is found in the real nickname, and it is
		// not found in the note nickname; the real name is then added in parentheses so the match
		// is visible.
		boolean flagutil = !isNull(user.getnote_nickname())
				&& BaseUtil.containsStr(user.getNickname(), searchStr)
				&& !BaseUtil.containsStr(user.getnote_nickname(), searchStr);

		if (flagutil) {
			viewHolderText.user_id.setText("(姓名: " + user.getNickname() + ")");
			viewHolderText.user_id.setVisibility(View.VISIBLE);
		} else if ("0".equals(type_guide)) {
			viewHolderText.user_id.setVisibility(View.VISIBLE);
			viewHolderText.user_id.setText("该用户还未下载注册盯盯 ");
		} else {
			viewHolderText.user_id.setVisibility(View.GONE);
		}

		// The avatar view gets the URL as its plain tag and the user under R.id.TAG, the key that
		// imgclicklistener reads.
		viewHolderText.avator.setTag(user.getAvatar());
		viewHolderText.avator.setTag(R.id.TAG, user);

		String avatar = user.getAvatar();
		if (!isNull(avatar)) {
			String avatarUrl = user.getAvatar();
			// 加载用户头像
			ImageLoader.getInstance().displayImage(avatarUrl, viewHolderText.avator, options, null);
			viewHolderText.avator.setVisibility(View.VISIBLE);
			viewHolderText.color_avatar.setVisibility(View.GONE);
		} else {
			// 否则显示彩色头像
			viewHolderText.avator.setVisibility(View.INVISIBLE);
			viewHolderText.color_avatar.setVisibility(View.VISIBLE);

			// The colored-oval key falls back from usercode to mobile to uid, taking the first
			// that is not empty by isNull.
			String uid = date_add;

			if (isNull(uid)) {
				uid = user.getmobile();
			}

			if (isNull(uid)) {
				uid = user.getUid();
			}

			// Only the last character is used, and Integer.parseInt throws NumberFormatException
			// if it is not a digit. Example: a key ending in 7 selects bg_oval_7.
			int int_coloravatar = Integer.parseInt(uid.substring(uid.length() - 1));
			switch (int_coloravatar) {
			case 0:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				viewHolderText.color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			default:
				break;
			}

			// 设置彩色头像文字
			String name = user.getNickname();
			// The oval shows the last two characters of the nickname, so "abcd" becomes "cd";
			// names of one or two characters are shown whole.
			int namelength = name.length();
			if (namelength > 2)
				name = name.substring(namelength - 2);
			viewHolderText.avatar_name.setText(name);
		}

	}

	private void setData_0(ViewHolder0 viewHolderText, Group group, int viewtype, int position, MyType mytypr) {
		String nickname = group.getNickname();
		String judgeName = nickname;
		// Only companies (group_type 2) prefer a non-empty short name over the nickname.
		if (group.getGroup_type() == 2) {
			String short_name = group.getShort_name();
			if (!isNull(short_name)) {
				judgeName = short_name;
			}
		}
		SpannableStringBuilder coloredName = CharacterParser.getInstance().getOmitColored(mFilterString, judgeName, 0);

		// If the highlighted text comes back empty, the plain name is shown instead, so the row is
		// never left blank.
		viewHolderText.name.setText("".equals(coloredName.toString()) ? judgeName : coloredName);

		// 分组类别
		if (mytypr.isShowTop) {
			viewHolderText.view_top.setVisibility(View.VISIBLE);
			if (position == 0) {
				viewHolderText.view_line.setVisibility(View.GONE);
			} else {
				viewHolderText.view_line.setVisibility(View.VISIBLE);
			}
			// Company and team headers hide the subtitle; a department's subtitle is made visible
			// further down.
			if (mytypr.type == 0) {
				viewHolderText.tv_top.setText("企业");
				viewHolderText.subtitle.setVisibility(View.GONE);
			} else if (mytypr.type == 1) {
				viewHolderText.tv_top.setText("团队");
				viewHolderText.subtitle.setVisibility(View.GONE);
			} else if (mytypr.type == 2) {
				viewHolderText.tv_top.setText("部门");
			}
		} else {
			viewHolderText.view_top.setVisibility(View.GONE);
		}

		if (mytypr.type == 0) {
			// 企业
			viewHolderText.subtitle.setVisibility(View.GONE);
			// The divider is hidden on the last row of each section, just above the next section's
			// header, but kept when that row is also the last row of the whole list.
			if (position == conversationResultssize + companylist.size() - 1) {
				if (position == getCount() - 1) {
					viewHolderText.lineimg.setVisibility(View.VISIBLE);
				} else {
					viewHolderText.lineimg.setVisibility(View.GONE);
				}
			} else {
				viewHolderText.lineimg.setVisibility(View.VISIBLE);
			}
		} else if (mytypr.type == 2) {
			// 部门
			if (position == conversationResultssize + companylist.size() + departmentList.size() - 1) {
				if (position == getCount() - 1) {
					viewHolderText.lineimg.setVisibility(View.VISIBLE);
				} else {
					viewHolderText.lineimg.setVisibility(View.GONE);
				}
			} else {
				viewHolderText.lineimg.setVisibility(View.VISIBLE);
			}
			viewHolderText.subtitle.setVisibility(View.VISIBLE);
			// A department shows its company's name, which setgroupList resolved, or its own
			// nickname when no company name was found.
			viewHolderText.subtitle.setText(TextUtils.isEmpty(group.getCompany_name()) ? group.getNickname() : group.getCompany_name());
		}

		else if (mytypr.type == 1) {
			// 团队
			viewHolderText.subtitle.setVisibility(View.GONE);
			if (position == conversationResultssize + companylist.size() + departmentList.size() + teamList.size() - 1) {
				if (position == getCount() - 1) {
					viewHolderText.lineimg.setVisibility(View.VISIBLE);
				} else {
					viewHolderText.lineimg.setVisibility(View.GONE);
				}
			} else {
				viewHolderText.lineimg.setVisibility(View.VISIBLE);
			}
		}

		// Departments get a generated avatar, built by ShowUserAvatarUtil from the group id and
		// name; companies and teams load group_avatar with their own placeholder options.
		if (group.getGroup_type() == 1) {
			viewHolderText.group_avatar.setVisibility(View.INVISIBLE);
			viewHolderText.color_avatar.setVisibility(View.VISIBLE);

			String group_id = group.getGroup_id();

			// 设置彩色头像文字
			String groupName = group.getShort_name();

			if (isNull(groupName)) {
				groupName = group.getNickname();
			}

			ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(group_id,
					viewHolderText.color_img, viewHolderText.avatar_name,
					groupName, true);

		} else {
			// 团队或企业头像

			viewHolderText.group_avatar.setVisibility(View.VISIBLE);
			viewHolderText.color_avatar.setVisibility(View.GONE);
			String group_avatar = group.getgroup_avatar();

			ImageLoader.getInstance().displayImage(group_avatar,
					viewHolderText.group_avatar, group.getGroup_type() == 2 ? options_company : options2,
					null);
		}
	}

	private void setdata2(View view, ViewHolder2 viewHolder2, int position) {
		// Chat records always take the top positions, so only position 0 carries their section
		// header.
		if (position == 0) {
			viewHolder2.view_top.setVisibility(View.VISIBLE);
		} else {
			viewHolder2.view_top.setVisibility(View.GONE);
		}
		// The "more" link appears only on the third row, and only when more than the 3 shown
		// results exist.
		if (position == 2 && mSearchConversationResultsList.size() > 3) {
			viewHolder2.tvmore.setVisibility(View.VISIBLE);
		} else {
			viewHolder2.tvmore.setVisibility(View.GONE);
		}
		viewHolder2.subtitle.setVisibility(View.VISIBLE);
		// The last shown record, at index 2 or less, hides its divider unless it is also the last
		// row of the whole list. With more than 3 results, position 2 is not size - 1, so its
		// divider stays.
		if (position == mSearchConversationResultsList.size() - 1
				&& position <= 2) {
			if (position == getCount() - 1) {
				viewHolder2.lineimg.setVisibility(View.VISIBLE);
			} else {
				viewHolder2.lineimg.setVisibility(View.GONE);
			}

		} else {
			viewHolder2.lineimg.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind and replaces the one from the view's earlier row.
		viewHolder2.tvmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MoreChattingRecordsActivity.class);
				// The cast succeeds only if the list object returned by convertSearchResult is
				// Serializable; otherwise it throws ClassCastException.
				intent.putExtra("list", (Serializable) mSearchConversationResultsList);
				intent.putExtra("filterString", mFilterString);
				mContext.startActivity(intent);
			}
		});
		SealSearchConversationResult sealSearchConversationResult = mSearchConversationResultsList
				.get(position);
		Conversation conversation = sealSearchConversationResult
				.getConversation();
		int count = sealSearchConversationResult.getMatchCount();
		// A private chat's name is found in this order: the local contact database, then the
		// current user's own account, then the RongIM user-info cache, and last the raw target id.
		// Each step also writes id, portrait and title back into the result object.
		if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
			AllUserDBClient dbClient = AllUserDBClient.get(mContext, getUser().getId());

			OneUser oneUser = dbClient.getOnesUer(getUser().getId(), conversation.getTargetId());

			String my_id = getUser().getId();
			String my_nickname = getUser().getUsername();
			String my_avatar = getUser().getAvatar();

			if (oneUser != null) {
				SimpleUser friend = new SimpleUser(oneUser);
				sealSearchConversationResult.setId(friend.getClient_id());
				String avatar = friend.getAvatar();
				sealSearchConversationResult.setPortraitUri(avatar);
				viewHolder2.avatar_view.setAvatarInfo(avatar, friend.getNickname(), friend.getClient_id(), 40, 40);
				if (!TextUtils.isEmpty(friend.getNickname())) {
					sealSearchConversationResult.setTitle(friend.getNickname());
					viewHolder2.name.setText(friend.getNickname());
				}
				else {
					sealSearchConversationResult.setTitle(friend.getuser_nickname());
					viewHolder2.name.setText(friend.getuser_nickname());
				}

			} else if (conversation.getTargetId().equals(my_id)) {
				sealSearchConversationResult.setId(my_id);
				UserInfo userinfo = new UserInfo(my_id, my_nickname, Uri.parse(my_avatar));
				String avatar = getUser().getAvatar();
				sealSearchConversationResult.setPortraitUri(avatar);
				viewHolder2.avatar_view.setAvatarInfo(avatar, userinfo.getName(), userinfo.getUserId(), 40, 40);
				if (!TextUtils.isEmpty(my_nickname)) {
					sealSearchConversationResult.setTitle(my_nickname);
					viewHolder2.name.setText(my_nickname);
				} else {
					sealSearchConversationResult.setTitle(my_id);
					viewHolder2.name.setText(my_id);
				}

			} else {
				UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
				if (userInfo != null) {
					Uri uri = userInfo.getPortraitUri();
					String portrait = uri == null ? null : uri.toString();
					sealSearchConversationResult.setPortraitUri(portrait);
					sealSearchConversationResult.setId(conversation.getTargetId());
					viewHolder2.avatar_view.setAvatarInfo(portrait,
							userInfo.getName(), userInfo.getUserId(), 40, 40);
					if (!TextUtils.isEmpty(userInfo.getName())) {
						sealSearchConversationResult
								.setTitle(userInfo.getName());
						viewHolder2.name.setText(CharacterParser.getInstance()
								.getOmitColored(mFilterString,
										userInfo.getName(), 0));
					} else {
						sealSearchConversationResult.setTitle(userInfo.getUserId());
						viewHolder2.name.setText(userInfo.getUserId());
					}

				} else {
					sealSearchConversationResult.setTitle(conversation.getTargetId());
					viewHolder2.name.setText(conversation.getTargetId());
				}
			}
		}

		if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {

			// Groups are looked up only in the local database. The avatar text takes the first two
			// characters of the short name, or of the nickname when there is no short name.
			Group group = GroupListDBClient.get(mContext).select(conversation.getTargetId(), getUser().getId());
			if (group != null) {
				String group_avatar = group.getgroup_avatar();
				sealSearchConversationResult.setId(group.getGroup_id());
				sealSearchConversationResult.setPortraitUri(group_avatar);
				String groupName = "";
				if (!TextUtils.isEmpty(group.getShort_name())) {
					sealSearchConversationResult.setTitle(group.getShort_name());
					viewHolder2.name.setText(group.getShort_name());
					groupName = group.getShort_name();
					if (groupName.length() > 2) {
						groupName = groupName.substring(0, 2);
					}
				} else {
					sealSearchConversationResult.setTitle(group.getNickname());
					viewHolder2.name.setText(group.getNickname());
					groupName = group.getNickname();
					if (groupName.length() > 2) {
						groupName = groupName.substring(0, 2);
					}
				}
				viewHolder2.avatar_view.setAvatarInfo(group_avatar, groupName, group.getGroup_id(), 40, 40);
			}
		}
		// One match shows the latest message with its send time; several matches show a count from
		// a string resource and hide the time.
		if (count == 1) {
			viewHolder2.subtitle.setText(CharacterParser.getInstance()
					.getColoredChattingRecord(mFilterString,
							sealSearchConversationResult.getConversation().getLatestMessage()));
			viewHolder2.tv_time.setVisibility(View.VISIBLE);
			viewHolder2.tv_time.setText(BaseUtil.TransTime(conversation
					.getSentTime()));
		} else {
			viewHolder2.subtitle.setText(mContext.getResources().getString(
					R.string.search_item_chat_records, count));
			viewHolder2.tv_time.setVisibility(View.GONE);
		}
	}

	private void findViewText1(ViewHolder1 holder, View view) {

		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.view_top = view.findViewById(R.id.view_top);
		holder.tv_top = (TextView) view.findViewById(R.id.tv_top);
		holder.view_line = view.findViewById(R.id.view_line);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

		// The selection marker in the shared contact layout is hidden in every search row.
		ImageView selimg = (ImageView) view.findViewById(R.id.sel_img);
		selimg.setVisibility(View.GONE);

	}

	private void findViewText0(ViewHolder0 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.view_top = view.findViewById(R.id.view_top);
		holder.tv_top = (TextView) view.findViewById(R.id.tv_top);
		holder.view_line = view.findViewById(R.id.view_line);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		holder.subtitle = (TextView) view.findViewById(R.id.subtitle);

	}

	private void findViewText2(ViewHolder2 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		// view_top here is cast to TextView, unlike the plain View in the other holders, so the
		// layout's view_top must be a TextView.
		holder.view_top = (TextView) view.findViewById(R.id.view_top);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
		holder.tvmore = (TextView) view.findViewById(R.id.tv_more);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.avatar_view = (DingAvatarView) view.findViewById(R.id.avatar_view);
	}

	/**
	 * Looked up once by findViewText1 when a contact row is inflated, and kept on the row under
	 * R.id.TAG.
	 */
	private static class ViewHolder1 {
		TextView name, user_id, avatar_name;
		ImageView avator, lineimg, lastimg, color_img;
		View view_line, view_top, color_avatar;
		TextView tv_top;

	}

	/**
	 * Filled by findViewText0 for group rows; subtitle carries a department's company name.
	 */
	private static class ViewHolder0 {
		TextView name, avatar_name, subtitle;
		ImageView group_avatar, lineimg, lastimg, color_img;
		View view_line, view_top, color_avatar;
		TextView tv_top;

	}

	/**
	 * Filled by findViewText2 for chat-record rows; avatar_view is the only avatar that setdata2
	 * sets.
	 */
	private static class ViewHolder2 {
		TextView name, avatar_name, subtitle, tvmore, tv_time;
		TextView view_top;
		DingAvatarView avatar_view;
		ImageView lineimg, lastimg, color_img, group_avatar;
		View color_avatar;

	}
}
