/*
 * Binds a list of SimpleUser records to an XtomListView. Each record is drawn either as a person
 * row or, when its workgroup id is positive, as a team row. getView picks a view type; when no
 * recycled view is given, it inflates a layout and a holder of its child views through get, then
 * fills them through setData, which hands off to setDataText or setDataText2. The list_type passed
 * to the constructor fixes, for the adapter's lifetime, which action button person rows show and
 * whether tapping a row opens HomePageActivity. The add, zhuan and delete actions come from the
 * owning screen through the three setters; each is read when a row is bound, so it must be set
 * before rows are drawn.
 */
package org.lanvavo.dingwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class TeamMemberListAdapter extends XtomAdapter {
	private ArrayList<SimpleUser> userList;
	private BaseActivity mActivity;
	private XtomListView mListView;
	private int size;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	private OnClickListener zhuanclicklistener;
	private OnClickListener addclicklistener;
	private OnClickListener delclicklistener;
	/**
	 * Selects the person-row variant in setDataText: 0 gives the call button plus a row tap, 1 no
	 * button, 2 and 3 the zhuanbtn, 4 the delete button, 5 an add button or the havein label;
	 * other values leave the layout's defaults.
	 */
	private int list_type;
	/**
	 * Expects the row's SimpleUser as the button's plain tag, which setDataText sets for list_type
	 * 0. ACTION_DIAL only opens the dialer with the number filled in, so no call is placed.
	 */
	private OnClickListener callclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser userinfo = (SimpleUser) v.getTag();
			String phone = userinfo.getmobile();
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			mContext.startActivity(intent);
		}
	};
	/**
	 * Attached to whole rows only when list_type is 0. v is the row view, whose plain tag getView
	 * overwrites with the current SimpleUser on every bind, so a recycled row opens the user it
	 * now shows.
	 */
	private OnClickListener homeclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser userinfo = (SimpleUser) v.getTag();
			// Position stored by setData under R.id.index, passed on as the index extra.
			int index = Integer.valueOf((Integer) v.getTag(R.id.index));

			Intent intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("useravatorstr", userinfo.getAvatar());
			intent.putExtra("useravatar_large", userinfo.getAvatar_large());
			intent.putExtra("usernamestr", userinfo.getNickname());
			intent.putExtra("useridstr", userinfo.getClient_id());
			intent.putExtra("usercode", userinfo.getusercode());
			intent.putExtra("userjob", userinfo.getjob());
			intent.putExtra("usercompany", userinfo.getcompany());
			intent.putExtra("index", index);

			// Started through the activity rather than mContext so the result, with request code
			// 1, is delivered to the hosting BaseActivity.
			mActivity.startActivityForResult(intent, 1);
		}

	};
	/**
	 * Reads the user from the R.id.TAG keyed tag that setDataText puts on the avatar ImageView.
	 * Opens ShowLargePicActivity with a one-item list holding the large avatar, at position 0.
	 */
	private OnClickListener imgclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser userinfo = (SimpleUser) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> imagelist = new ArrayList<String>();
			imagelist.add(userinfo.getAvatar_large());
			intent.putStringArrayListExtra("imagelist", imagelist);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
	};

	/**
	 * context must be a BaseActivity, since it is cast here and later used for
	 * startActivityForResult; any other Context fails with ClassCastException. userlist must be
	 * non-null because its size is read at once.
	 */
	public TeamMemberListAdapter(Context context,
			ArrayList<SimpleUser> userlist, XtomListView lv, int list_type) {
		super(context);
		userList = userlist;
		mActivity = (BaseActivity) context;
		mListView = lv;
		this.list_type = list_type;
		size = userlist.size();

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;

		// Both option sets show their placeholder while loading, for an empty URI and on failure,
		// cache in memory and on disk, and round corners with radius 6. RGB_565 stores 2 bytes per
		// pixel instead of 4. options serves person avatars, options2 team avatars.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Only swaps the list reference; nothing here asks the list view to redraw.
	 */
	public void setList(ArrayList<SimpleUser> list) {
		userList = list;
		size = list.size();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The checks run in order, so a team record is always VIEWTYPE5, even as the only or first
		// row. For three person records, positions 0, 1 and 2 give VIEWTYPE1, VIEWTYPE3 and
		// VIEWTYPE2; a single person record gives VIEWTYPE4.
		if (userList.get(position).getworkgroup_id() > 0) {
			return VIEWTYPE5;
		}
		if (userList.size() == 1) {
			return VIEWTYPE4;
		}
		if (position == 0) {
			return VIEWTYPE1;
		}
		if (position == userList.size() - 1) {
			return VIEWTYPE2;
		}
		return VIEWTYPE3;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the five constants 0 to 4, since the list view requires every type from
		// getItemViewType to lie below this count.
		return 5;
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
		int type = getItemViewType(position);
		// The list view hands back only a view of the same type, so the holder under R.id.TAG
		// matches what setData expects; a new view is inflated only when none is recycled.
		if (convertView == null) {
			convertView = get(type);
		}
		SimpleUser userinfo = userList.get(position);
		setData(type, convertView, userinfo, position);
		// Set after setData, in the plain tag slot, because homeclicklistener reads the user from
		// here; the holder lives under the separate R.id.TAG key and is not disturbed.
		convertView.setTag(userinfo);
		return convertView;
	}

	/**
	 * These double as view-type indexes, so they must stay distinct and within 0 to 4.
	 */
	private static final int VIEWTYPE1 = 0;
	private static final int VIEWTYPE2 = 1;
	private static final int VIEWTYPE3 = 2;
	private static final int VIEWTYPE4 = 3;
	private static final int VIEWTYPE5 = 4;

	/**
	 * Each type inflates its own layout: first, last, center and only-one person rows, then the
	 * team row. Inflating with a null parent drops the root's layout parameters, hence the lint
	 * suppression.
	 */
	@SuppressLint("InflateParams")
	private View get(int i) {
		View convertView = null;
		switch (i) {
		case VIEWTYPE1:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_teammeb_first, null);
			TextHolder textholder = new TextHolder();
			findViewText(textholder, convertView);
			convertView.setTag(R.id.TAG, textholder);
			break;
		case VIEWTYPE2:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_teammeb_last, null);
			TextHolder textholder2 = new TextHolder();
			findViewText(textholder2, convertView);
			convertView.setTag(R.id.TAG, textholder2);
			break;
		case VIEWTYPE3:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_teammeb_center, null);
			TextHolder textholder3 = new TextHolder();
			findViewText(textholder3, convertView);
			convertView.setTag(R.id.TAG, textholder3);
			break;
		case VIEWTYPE4:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_teammeb_onlyone, null);
			TextHolder textholder4 = new TextHolder();
			findViewText(textholder4, convertView);
			convertView.setTag(R.id.TAG, textholder4);
			break;
		case VIEWTYPE5:
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_teaminfo, null);
			GroupHolder groupholder = new GroupHolder();
			findViewText2(groupholder, convertView);
			convertView.setTag(R.id.TAG, groupholder);
			break;
		}
		return convertView;
	}

	/**
	 * All four person types bind the same way. The R.id.index tag and row click are set together
	 * and only for list_type 0, because homeclicklistener needs that tag.
	 */
	private void setData(int type, View convertView, SimpleUser userinfo,
			int position) {
		switch (type) {
		case VIEWTYPE1:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), userinfo,
					type, position);
			if (list_type == 0) {
				convertView.setTag(R.id.index, position);
				convertView.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE2:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), userinfo,
					type, position);
			if (list_type == 0) {
				convertView.setTag(R.id.index, position);
				convertView.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE3:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), userinfo,
					type, position);
			if (list_type == 0) {
				convertView.setTag(R.id.index, position);
				convertView.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE4:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), userinfo,
					type, position);
			if (list_type == 0) {
				convertView.setTag(R.id.index, position);
				convertView.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE5:
			setDataText2((GroupHolder) convertView.getTag(R.id.TAG), userinfo,
					type, position);
			break;
		}

	}

	/**
	 * Fills a person row: name, code, distance, then either the avatar or colored initials, then
	 * the action part chosen by list_type. The avatar pair's visibility is set on both branches
	 * because a recycled view keeps the state of the row it last showed.
	 */
	@SuppressWarnings("deprecation")
	private void setDataText(TextHolder holder, SimpleUser userinfo, int type,
			int position) {
		holder.name.setText(userinfo.getNickname());
		String userIdStr = "盯盯号: " + userinfo.getusercode();
		holder.user_id.setText(userIdStr);

		// The plain tag holds the avatar URL; the keyed R.id.TAG tag set further down holds the
		// user, and the two slots do not overwrite each other.
		holder.avator.setTag(userinfo.getAvatar());
		try {
			// getDistance is divided by 1000 and shown in 米 below 1, else in 千米. Example: "500"
			// gives 0.5, shown as "500 米"; "2360" gives 2.36, which #.0 formats to "2.4 千米". Text
			// that is not a number falls to the nolocation string.
			double distance = Double.parseDouble(userinfo.getDistance()) / 1000;
			String distanceStr = "" + new DecimalFormat("#.0").format(distance);
			if (distance < 1.0) {
				distanceStr = (int) (distance * 1000) + " 米";
			} else {
				distanceStr += " 千米";
			}
			holder.location.setText(distanceStr);
		} catch (NumberFormatException e) {
			holder.location.setText(R.string.nolocation);
		}
		// With an avatar URL the image loader fills the ImageView; otherwise the colored initials
		// block takes its place.
		if (!isNull(userinfo.getAvatar())) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holder.avator, options,
					null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// No avatar: pick a colored oval from the last digit of the user's code
			String temp = "";
			int colortemp = 0;
			temp = userinfo.getusercode();
			// Falls back to mobile, then client id, when the code is empty. The chosen string must
			// end in a digit, since Integer.parseInt throws otherwise. Example: code "10237" ends
			// in 7 and selects bg_oval_7.
			if (isNull(temp))
				temp = userinfo.getmobile();
			if (isNull(temp))
				temp = userinfo.getClient_id();
			colortemp = Integer.parseInt(temp.substring(temp.length() - 1));
			switch (colortemp) {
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
			// Only the last two characters of the nickname are drawn: "abcd" becomes "cd", while
			// names of one or two characters show whole.
			String avatarname = userinfo.getNickname();
			int len = avatarname.length();
			if (len > 2)
				avatarname = avatarname.substring(len - 2);
			holder.avatar_name.setText(avatarname);
		}
		// Stored under R.id.TAG for imgclicklistener, which reads the user from this key.
		holder.avator.setTag(R.id.TAG, userinfo);
		// list_type decides which action button the row shows
		if (list_type == 0) {
			holder.call_btn.setTag(userinfo);
			holder.call_btn.setOnClickListener(callclicklistener);
		} else if (list_type == 1) {
			holder.call_btn.setVisibility(View.GONE);
		} else if (list_type == 2) {
			holder.call_btn.setVisibility(View.GONE);
			// Types 2 and 3 both show zhuanbtn. Type 2 keeps the layout's text and reports to the
			// add listener; type 3 sets the zhuan label and reports to the zhuan listener.
			holder.zhuanbtn.setVisibility(View.VISIBLE);
			holder.zhuanbtn.setOnClickListener(addclicklistener);
			holder.zhuanbtn.setTag(userinfo);// 仍然传的是SimpleUser类
		} else if (list_type == 3) {
			holder.call_btn.setVisibility(View.GONE);
			holder.zhuanbtn.setVisibility(View.VISIBLE);
			holder.zhuanbtn.setText(R.string.zhuan);
			holder.zhuanbtn.setOnClickListener(zhuanclicklistener);
			holder.zhuanbtn.setTag(userinfo);// 仍然传的是SimpleUser类
		} else if (list_type == 4) {
			holder.call_btn.setVisibility(View.GONE);
			holder.del_btn.setVisibility(View.VISIBLE);
			holder.del_btn.setOnClickListener(delclicklistener);
			holder.del_btn.setTag(userinfo);// 仍然传的是SimpleUser类
		} else if (list_type == 5) {
			holder.call_btn.setVisibility(View.GONE);
			// A user with is_added 1 shows the havein label instead of an add button, so no
			// listener is attached in that case.
			if (userinfo.getis_added() == 1) {
				holder.havein.setVisibility(View.VISIBLE);
				holder.add_btn.setVisibility(View.GONE);
			} else {
				holder.havein.setVisibility(View.GONE);
				holder.add_btn.setVisibility(View.VISIBLE);
				holder.add_btn.setOnClickListener(addclicklistener);
				holder.add_btn.setTag(userinfo);// 仍然传的是SimpleUser类
			}
		}
	}

	/**
	 * Fills a team row like a person row, but with the team code label and options2. The avatar is
	 * loaded even for an empty URL, so the team_image placeholder appears.
	 */
	@SuppressWarnings("deprecation")
	private void setDataText2(GroupHolder holder, SimpleUser userinfo,
			int type, int position) {
		holder.name.setText(userinfo.getNickname());
		String userIdStr = "团队号: " + userinfo.getusercode();
		holder.user_id.setText(userIdStr);
		try {
			double distance = Double.parseDouble(userinfo.getDistance()) / 1000;
			String distanceStr = "" + new DecimalFormat("#.0").format(distance);
			if (distance < 1.0) {
				distanceStr = (int) (distance * 1000) + " 米";
			} else {
				distanceStr += " 千米";
			}
			holder.location.setText(distanceStr);
		} catch (NumberFormatException e) {
			holder.location.setText(R.string.nolocation);
		}

		// img1 shows only on the list's last position and topimgline only on position 0. Both are
		// set in every case so recycled rows do not carry them over.
		if (position == userList.size() - 1) {
			holder.img1.setVisibility(View.VISIBLE);
		} else {
			holder.img1.setVisibility(View.INVISIBLE);
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holder.group_avatar, options2,
				null);
		if (userinfo.getis_added() == 1) {
			holder.havein.setVisibility(View.VISIBLE);
			holder.add_btn.setVisibility(View.GONE);
		} else {
			holder.havein.setVisibility(View.GONE);
			holder.add_btn.setVisibility(View.VISIBLE);
			holder.add_btn.setOnClickListener(addclicklistener);
			holder.add_btn.setTag(userinfo);// 仍然传的是SimpleUser类
		}
		if (position == 0) {
			holder.topimgline.setVisibility(View.VISIBLE);
		} else {
			holder.topimgline.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up each child view a person row may use, once per inflated view, so binding does not
	 * search the view tree again.
	 */
	private void findViewText(TextHolder holder, View convertView) {
		holder.name = (TextView) convertView.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) convertView
				.findViewById(R.id.list_member_id);
		holder.location = (TextView) convertView
				.findViewById(R.id.list_member_location);
		holder.avator = (ImageView) convertView.findViewById(R.id.list_member_img);
		holder.rlay_move = (RelativeLayout) convertView.findViewById(R.id.rlay_move);
		holder.call_btn = (ImageButton) convertView.findViewById(R.id.call_btn);
		holder.zhuanbtn = (Button) convertView.findViewById(R.id.zhuanbtn);
		holder.del_btn = (ImageButton) convertView.findViewById(R.id.del_btn);
		holder.add_btn = (ImageButton) convertView.findViewById(R.id.add_btn);
		holder.havein = (TextView) convertView.findViewById(R.id.havein);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
	}

	/**
	 * Same lookup for the team row layout.
	 */
	private void findViewText2(GroupHolder holder, View convertView) {
		holder.name = (TextView) convertView.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) convertView
				.findViewById(R.id.list_member_id);
		holder.location = (TextView) convertView
				.findViewById(R.id.list_member_location);
		holder.group_avatar = (ImageView) convertView
				.findViewById(R.id.group_avatar);
		holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
		holder.topimgline = (ImageView) convertView.findViewById(R.id.topimgline);
		holder.add_btn = (ImageButton) convertView.findViewById(R.id.add_btn);
		holder.havein = (TextView) convertView.findViewById(R.id.havein);
	}

	/**
	 * Cached child views of a person row, kept on the row under R.id.TAG.
	 */
	private static class TextHolder {
		TextView name;
		TextView user_id;
		TextView location;
		ImageView avator;
		ImageButton call_btn;
		ImageButton del_btn;
		ImageButton add_btn;
		Button zhuanbtn;
		TextView havein;
		RelativeLayout rlay_move;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	/**
	 * Cached child views of a team row, kept on the row under R.id.TAG.
	 */
	private static class GroupHolder {
		TextView name;
		TextView user_id;
		TextView location;
		ImageView group_avatar;
		ImageView img1;
		ImageView topimgline;
		ImageButton add_btn;
		TextView havein;
	}

	/**
	 * Read at bind time in setDataText for list_type 3; rows bound before this call keep the
	 * listener that was current then.
	 */
	public void setzhuanlisener(OnClickListener clicklistener) {
		zhuanclicklistener = clicklistener;
	}

	/**
	 * Used by zhuanbtn for list_type 2, by add_btn for list_type 5, and by add_btn on team rows.
	 */
	public void setaddlisener(OnClickListener clicklistener) {
		addclicklistener = clicklistener;
	}

	/**
	 * Used by del_btn when list_type is 4.
	 */
	public void setdellisener(OnClickListener clicklistener) {
		delclicklistener = clicklistener;
	}
}
