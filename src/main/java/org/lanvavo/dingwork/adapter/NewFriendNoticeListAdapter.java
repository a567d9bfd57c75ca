/*
 * Supplies list rows for a mix of friend-request notices (Notice) and group notices (any other
 * object, cast to GroupNotice), all drawn from one shared row layout. getView asks getItemViewType
 * for the row's kind, inflates the layout through get if nothing is recycled, and then fills the
 * cached TextHolder through setDataText or setDataGroup. Button and row listeners come from the
 * hosting screen through the setters and are attached each time a row binds, so they should be set
 * before the list is shown. getItemViewType stores the parsed notice type in the keytype field,
 * and setDataText reads it later in the same getView call.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity2;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.entity.GroupNotice;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Notice;

import xtom.frame.XtomAdapter;

/**
 * The context passed in must be a MyNewFriendActivity, because the constructor casts it and button
 * colours are read through that activity.
 */
public class NewFriendNoticeListAdapter extends XtomAdapter {

	/**
	 * Avatar display settings. Both use RGB_565, memory and disk caching and 6px rounded corners,
	 * with a fixed placeholder for loading, empty and failed images. The company set is used only
	 * for group notices of type 1, and the user set for person avatars.
	 */
	private DisplayImageOptions options_company;
	private DisplayImageOptions options_user;
	private ArrayList<Object> noticeList;
	/**
	 * Scratch values written by getItemViewType. keytype still holds the current row's notice type
	 * when setDataText runs, because getView classifies a row just before binding it.
	 */
	private int keytype, checktype;
	/**
	 * These must stay in the range 0 to getViewTypeCount()-1, which the list framework needs so it
	 * can recycle views by type.
	 */
	private static final int VIEWTYPE1 = 0, VIEWTYPE2 = 1, VIEWTYPE3 = 2, VIEWTYPE_GROUP = 3;
	/**
	 * Each listener stays null until its setter is called; a null listener set on a button simply
	 * leaves it without a click handler.
	 */
	private View.OnClickListener agresslistener, refuselistener, addfriendlistener, invitelistener,
			itemClickListener;
	private ListView mListView;
	private MyNewFriendActivity mActivity;
	/**
	 * Entries are matched by uid against the notice sender, and a match's note name replaces the
	 * nickname shown.
	 */
	private ArrayList<NoteName> note_names;// 备注列表

	public NewFriendNoticeListAdapter(Context context, ArrayList<Object> mLsitData,
			ListView mListView) {
		super(context);
		noticeList = mLsitData;
		// Throws ClassCastException if the adapter is built with any other context.
		mActivity = (MyNewFriendActivity) context;
		this.mListView = mListView;
		// 初始化头像显示选项
		options_company = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.creat_company).
				showImageForEmptyUri(R.drawable.creat_company).
				showImageOnFail(R.drawable.creat_company).
				bitmapConfig(Bitmap.Config.RGB_565).
				cacheInMemory(true).
				cacheOnDisk(true).
				displayer(new RoundedBitmapDisplayer(6)).
				build();

		options_user = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.headtest).
				showImageForEmptyUri(R.drawable.headtest).
				showImageOnFail(R.drawable.headtest).
				bitmapConfig(Bitmap.Config.RGB_565).
				cacheInMemory(true).
				cacheOnDisk(true).
				displayer(new RoundedBitmapDisplayer(6)).
				build();
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged so the list redraws.
	 */
	public void setList(ArrayList<Object> mLsitData) {
		noticeList = mLsitData;
	}

	public void setAgreeListener(View.OnClickListener listener) {
		this.agresslistener = listener;
	}

	public void setRefuseListener(View.OnClickListener listener) {
		this.refuselistener = listener;
	}

	public void setAddfriendlistener(View.OnClickListener addfriendlistener) {
		this.addfriendlistener = addfriendlistener;
	}

	public void setInvitelistener(View.OnClickListener addfriendlistener) {
		this.invitelistener = addfriendlistener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public int getViewTypeCount() {
		// Four kinds: pending request, handled request, add or invite reminder, and group notice.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// 0：待处理请求，1：已处理请求，2：添加或邀请提醒（类型4、5），3：群通知
		Object obj = noticeList.get(position);
		if (obj instanceof Notice) {
			Notice notice = (Notice) obj;
			// parseInt throws on a non-numeric type string. Types 4 and 5 return VIEWTYPE3 before
			// status is read. For example, type "1" with status "0" gives VIEWTYPE1, and with
			// status "2" gives VIEWTYPE2.
			keytype = Integer.parseInt(notice.getnotice_type());
			if (keytype == 4 || keytype == 5) {
				return VIEWTYPE3;
			}
			checktype = Integer.parseInt(notice.getstatus());
			if (checktype == 0) {
				return VIEWTYPE1;
			} else {
				return VIEWTYPE2;
			}
		} else {
			// Any entry that is not a Notice is treated as a group notice.
			return VIEWTYPE_GROUP;
		}

	}

	@Override
	public Object getItem(int position) {
		// Rows carry their data through view tags instead, so callers cannot rely on getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Every type inflates the same layout, so a recycled row may come from another type. Both
		// binders therefore first reset the status label, the button, the red dot and the name
		// drawable.
		if (convertView == null) {
			convertView = get(type);
		}
		Object object = noticeList.get(position);
		if (object instanceof Notice) {
			Notice notice = (Notice) object;
			setData(type, convertView, notice);
			// The plain tag holds the notice, while the holder sits under the R.id.TAG key, so
			// both can be stored on one view.
			convertView.setTag(notice);
		} else {
			GroupNotice notice = (GroupNotice) object;
			setData_Group(convertView, notice);
			convertView.setTag(notice);
		}
		return convertView;

	}

	/**
	 * The layout is the same whatever the type; views are looked up once here and kept in the
	 * holder so later binds skip findViewById.
	 */
	private View get(int type) {

		View convertView = null;
		convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_newfriend_item, null);
		TextHolder holder = new TextHolder();
		findViewText(holder, convertView);
		convertView.setTag(R.id.TAG, holder);
		return convertView;
	}

	private void setData(int type, View convertView, Notice notice) {
		TextHolder holder = (TextHolder) convertView.getTag(R.id.TAG);
		setDataText(holder, notice, type);// 设置内容
	}

	private void setData_Group(View convertView, GroupNotice notice) {
		TextHolder holder = (TextHolder) convertView.getTag(R.id.TAG);
		setDataGroup(holder, notice);// 设置内容
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	/**
	 * b is the view type from getItemViewType. Types 1 and 2 show a request with an alias, content
	 * and attachment; type 3 shows an add or invite reminder. Both paths share the avatar fallback
	 * and the row-click binding at the end.
	 */
	private void setDataText(TextHolder holder, Notice data, int b) {
		holder.action_status.setVisibility(View.GONE);
		holder.action_btn.setVisibility(View.GONE);
		// 设置未读标识
		holder.user_red_img
				.setVisibility(data.getis_read().equals("0") ? View.VISIBLE : View.GONE);
		// Clears the trailing icon that a type-4 reminder may have left on a recycled row.
		holder.user_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		String uid;
		if (b == VIEWTYPE1 || b == VIEWTYPE2) {
			String nickname = data.getnickname();
			uid = data.getfrom_uid();
			// Linear scan over the aliases, where the first entry whose uid equals from_uid wins.
			if (note_names != null && note_names.size() > 0) {
				for (NoteName n_n : note_names) {
					if (n_n.getuid().equals(uid)) {
						nickname = n_n.getnote_name();
						break;
					}
				}
			}
			holder.user_nickname.setText(nickname);
			holder.msg_content.setText(data.getcontent());
			holder.msg_content.setVisibility(isNull(data.getcontent()) ? View.GONE : View.VISIBLE);
			holder.user_avatar.setTag(data.getavatar());
			if (b == VIEWTYPE2) {// 已同意/已拒绝
				// Status "1" shows agreed and "2" shows rejected; any other value leaves the label
				// hidden.
				if (data.getstatus().equals("1")) {
					holder.action_status.setText(R.string.agreed);
					holder.action_status.setVisibility(View.VISIBLE);
				} else if (data.getstatus().equals("2")) {
					holder.action_status.setText(R.string.rejected);
					holder.action_status.setVisibility(View.VISIBLE);
				}
			}
			if (b == VIEWTYPE1) {// 同意
				holder.action_btn.setVisibility(View.VISIBLE);
				// The Notice rides on the button tag so the shared agree listener can tell which
				// request was tapped.
				holder.action_btn.setTag(data);
				holder.action_btn.setText(R.string.agree);
				holder.action_btn.setBackgroundResource(R.drawable.bg_green);
				holder.action_btn.setTextColor(mActivity.getResources().getColor(R.color.white));
				holder.action_btn.setOnClickListener(agresslistener);
			}
			String attach = data.getattachment();
			// With no attachment the line is hidden; the placeholder text set here only shows if
			// something makes it visible again.
			if (isNull(attach)) {
				holder.notice_attachment.setText(mContext.getString(R.string.msg_additional) + mContext.getString(R.string.text_none));
				holder.notice_attachment.setVisibility(View.GONE);
			} else {
				holder.notice_attachment.setText(mContext.getString(R.string.msg_additional) + attach);
				holder.notice_attachment.setVisibility(View.VISIBLE);
			}
		} else {
			// Reminders show the phone-contact name and a gray button. Which variant applies is
			// taken from keytype, set for this same position by getItemViewType.
			holder.msg_content.setText(mContext.getString(R.string.contact) + "：" + data.getPhone_nickname());
			holder.action_btn.setTag(data);
			holder.action_btn.setBackgroundResource(R.drawable.bg_gray);
			holder.action_btn.setTextColor(mActivity.getResources().getColor(R.color.gray6F));
			if (keytype == 4) {
				holder.user_nickname.setText(data.getnickname());
				holder.user_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.dingicon, 0);
				// For type 4, status "2" means a request was already sent, so "waiting" replaces
				// the Add button.
				if (data.getstatus().equals("2"))// 2表示已经请求,等待确认
				{
					holder.action_status.setText(R.string.waiting);
					holder.action_status.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.action_btn.setText(R.string.add);
					holder.action_btn.setOnClickListener(addfriendlistener);
					holder.action_btn.setVisibility(View.VISIBLE);
				}
			}
			// Type 5 always shows the Invite button, whatever the status.
			if (keytype == 5) {
				holder.user_nickname.setText(data.getPhone_nickname());
				holder.action_btn.setText(R.string.invite);
				holder.action_btn.setOnClickListener(invitelistener);
				holder.action_btn.setVisibility(View.VISIBLE);
			}
		}
		// 设置用户头像
		if (!isNull(data.getavatar())) {
			ImageLoader.getInstance().displayImage(data.getavatar(), holder.user_avatar, options_user, null);
			holder.user_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.user_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);

			// The colour key falls back from usercode to from_uid to the phone number and finally
			// to "0". Its last character must be a digit, since parseInt throws on anything else.
			// For example, a key ending in "7" selects bg_oval_7.
			String color_key = data.getusercode();
			if (isNull(color_key)) {
				color_key = data.getfrom_uid();
			}
			if (isNull(color_key)) {
				color_key = data.getPhone_mobile();
			}
			if (isNull(color_key)) {
				color_key = "0";
			}

			int color_num = Integer.parseInt(color_key.substring(color_key.length() - 1));
			switch (color_num) {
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

			// Needs a non-null nickname or phone nickname. Only the last two characters are kept,
			// so "Alice" shows "ce"; names of two characters or fewer are shown whole.
			String nickname = data.getnickname();
			if (isNull(nickname)) {
				nickname = data.getPhone_nickname();
			}
			int nickname_lenght = nickname.length();
			String avatar_name = nickname;
			if (nickname_lenght > 2) {
				avatar_name = nickname.substring(nickname_lenght - 2);
			}
			holder.avatar_name.setText(avatar_name);
		}

		// The row keeps the notice under R.id.TAG so the item click listener can read it.
		holder.item_layout.setTag(R.id.TAG, data);
		if (itemClickListener != null) {
			holder.item_layout.setOnClickListener(itemClickListener);
		}

	}

	/**
	 * Same layout as a request row. Status "approved" or "rejected" shows a label, and any other
	 * value, null included, shows the Agree button. Only type 0 applies aliases, and type 1 uses
	 * the company image settings.
	 */
	private void setDataGroup(TextHolder holder, GroupNotice data) {

		holder.action_status.setVisibility(View.GONE);
		holder.action_btn.setVisibility(View.GONE);
		// 设置未读标识
		holder.user_red_img
				.setVisibility(data.getis_read().equals("0") ? View.VISIBLE : View.GONE);
		holder.user_nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		String uid;

		String nickname = data.getnickname();
		if (data.getType() == 0)
		{
			uid = data.getfrom_uid();
			if (note_names != null && note_names.size() > 0) {
				for (NoteName n_n : note_names) {
					if (n_n.getuid().equals(uid)) {
						nickname = n_n.getnote_name();
						break;
					}
				}
			}
		}

		holder.user_nickname.setText(nickname);
		holder.msg_content.setText(data.getcontent());
		holder.msg_content.setVisibility(isNull(data.getcontent()) ? View.GONE : View.VISIBLE);
		holder.user_avatar.setTag(data.getavatar());
		// Calling equals on the literal keeps a null status safe; null falls through to the Agree
		// branch.
		if ("approved".equals(data.getStatus())) {// 已同意/已拒绝
			holder.action_status.setText(R.string.agreed);
			holder.action_status.setVisibility(View.VISIBLE);
			holder.action_btn.setVisibility(View.GONE);

		} else if ("rejected".equals(data.getStatus())) {
			holder.action_status.setText(R.string.rejected);
			holder.action_status.setVisibility(View.VISIBLE);
			holder.action_btn.setVisibility(View.GONE);
		} else {// 同意
			holder.action_btn.setVisibility(View.VISIBLE);
			holder.action_btn.setTag(data);
			holder.action_btn.setText(R.string.agree);
			holder.action_btn.setBackgroundResource(R.drawable.bg_green);
			holder.action_btn.setTextColor(mActivity.getResources().getColor(R.color.white));
			holder.action_btn.setOnClickListener(agresslistener);
			holder.action_status.setVisibility(View.GONE);

		}

		String attach = data.getattachment();
		if (isNull(attach)) {
			holder.notice_attachment.setText(mContext.getString(R.string.msg_additional) + mContext.getString(R.string.text_none));
			holder.notice_attachment.setVisibility(View.GONE);
		} else {
			holder.notice_attachment.setText(mContext.getString(R.string.msg_additional) + attach);
			holder.notice_attachment.setVisibility(View.VISIBLE);
		}

		// For type 1 the image loader runs even when the URL is empty, so the company placeholder
		// from options_company is shown.
		if (data.getType() == 1)
		{
			holder.user_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(data.getavatar(), holder.user_avatar, options_company, null);
		} else {
			// 设置用户头像
			if (!isNull(data.getavatar())) {
				ImageLoader.getInstance().displayImage(data.getavatar(), holder.user_avatar, options_user, null);
				holder.user_avatar.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			} else {
				holder.user_avatar.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);

				// Unlike person notices there is no phone-number step; the key goes from usercode
				// to from_uid to "0" and must end in a digit.
				String color_key = data.getusercode();
				if (isNull(color_key)) {
					color_key = data.getfrom_uid();
				}
				if (isNull(color_key)) {
					color_key = "0";
				}

				int color_num = Integer.parseInt(color_key.substring(color_key.length() - 1));
				switch (color_num) {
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

				// Re-reads the account nickname, so the circle label ignores any alias set above,
				// and the nickname must be non-null here.
				nickname = data.getnickname();
				int nickname_lenght = nickname.length();
				String avatar_name = nickname;
				if (nickname_lenght > 2) {
					avatar_name = nickname.substring(nickname_lenght - 2);
				}
				holder.avatar_name.setText(avatar_name);
			}

		}

		holder.item_layout.setTag(R.id.TAG, data);
		if (itemClickListener != null) {
			holder.item_layout.setOnClickListener(itemClickListener);
		}

	}

	/**
	 * Reads the Notice from the clicked view's R.id.TAG tag and opens HomePageActivity2 with that
	 * person's details. It then marks an unread notice as read and refreshes the list.
	 */
	private View.OnClickListener avatarclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Notice n = (Notice) v.getTag(R.id.TAG);
			int noticetype = Integer.parseInt(n.getnotice_type());
			int origin = n.getorigin();
			Intent intent = new Intent(mActivity.getApplicationContext(), HomePageActivity2.class);
			intent.putExtra("useravatorstr", n.getavatar());
			// Falls back to the phone-contact name when the account nickname is empty.
			if(isNull(n.getnickname()))
				intent.putExtra("usernamestr", n.getPhone_nickname());
			else
				intent.putExtra("usernamestr", n.getnickname());
			intent.putExtra("useridstr", n.getfrom_uid());
			intent.putExtra("usermobile", n.getPhone_mobile());
			intent.putExtra("usercode", n.getusercode());
			intent.putExtra("fromstr", getFromType(origin));
			// Invite notices (type 5) are flagged as 1 and every other type as 0.
			intent.putExtra("fromtype", noticetype == 5 ? 1 : 0);
			intent.putExtra("ishidemessageinvite", true);
			mActivity.startActivity(intent);
			// The read flag changes only on the local object; notifyDataSetChanged redraws the
			// rows so the red dot goes away.
			if (n.getis_read().equals("0")) {
				n.setis_read("1");
				notifyDataSetChanged();
			}

		}
	};

	/**
	 * Maps origin codes 1 to 7 to a localised source label, for example 3 to the contact label;
	 * any other code returns an empty string.
	 */
	private String getFromType(int origin) {
		// 1：搜索，2：附近的Ding友，3：通讯录好友，4:扫一扫，5:附近的群，6:邀请，7:分享名片，其他为空
		String froms = "";
		switch (origin) {
			case 1:
				froms = mContext.getString(R.string.search);
				break;
			case 2:
				froms = mContext.getString(R.string.near_dy);
				break;
			case 3:
				froms = mContext.getString(R.string.contact);
				break;
			case 4:
				froms = mContext.getString(R.string.cap_qrcode2);
				break;
			case 5:
				froms = mContext.getString(R.string.near_group);
				break;
			case 6:
				froms = mContext.getString(R.string.invite_by_friend);
				break;
			case 7:
				froms = mContext.getString(R.string.share_cards);
				break;

		}
		return froms;
	}

	/**
	 * Caches the row's child views; it is stored on the row under R.id.TAG by get.
	 */
	private static class TextHolder {
		TextView user_nickname;
		TextView msg_content;
		ImageView user_avatar;
		Button action_btn;
		TextView action_status;
		TextView notice_attachment;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		ImageView user_red_img;// 未读标识
		View item_layout;
	}

	/**
	 * Every lookup is cast to the type the binders expect, so the layout's ids must exist with
	 * matching widget classes, or the casts fail or the binders hit null.
	 */
	private void findViewText(TextHolder holder, View convertView) {
		holder.user_nickname = (TextView) convertView.findViewById(R.id.user_name);
		holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
		holder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
		holder.action_btn = (Button) convertView.findViewById(R.id.action_btn);
		holder.action_status = (TextView) convertView.findViewById(R.id.action_status);
		holder.notice_attachment = (TextView) convertView.findViewById(R.id.notice_attachment);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
		holder.user_red_img = (ImageView) convertView.findViewById(R.id.friend_new);
		holder.item_layout = convertView.findViewById(R.id.item_layout);

	}

}
