/*
 * Shows company members that came from a search, each with a name, role badges, an activation or
 * code line, an avatar and a selection mark. The avatar is either an image loaded through
 * Universal Image Loader or a coloured oval with the last two characters of the nickname. A member
 * is marked as selected when its client id is in the chooseIds list the caller passes in. Tapping
 * a row hands that member's client id to the owning ManageCompanyActivity.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ManageCompanyActivity;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class CompanySearchUserAdapter extends XtomAdapter {

	private ArrayList<SimpleUser> userList;
	private DisplayImageOptions options;
	private ManageCompanyActivity mActivity;
	private XtomListView mListView;
	/**
	 * Client ids drawn as selected. The list is held by reference, so changes made by the caller
	 * show after the list is redrawn.
	 */
	ArrayList<String> chooseIds;
	private int[] selindexs;

	public CompanySearchUserAdapter(Context context, ArrayList<SimpleUser> list, XtomListView mListView,
			ArrayList<String> ids) {
		super(context);
		userList = list;
		// The context must be a ManageCompanyActivity; any other context throws ClassCastException
		// here.
		mActivity = (ManageCompanyActivity) context;
		this.mListView = mListView;
		this.chooseIds = ids;

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// decoded as RGB_565, cached in memory and on disk, and drawn with corners rounded by 6.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6));
		options = builder.build();

	}

	public void setList(ArrayList<SimpleUser> list) {
		userList = list;
	}

	public int[] getselindex() {
		return selindexs;
	}

	public void setselindex(int[] indexs) {
		selindexs = indexs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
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
		View tv = convertView;
		if (tv == null) {
			tv = get();
		}
		SimpleUser nu = userList.get(position);
		setData_2(tv, nu, position);
		// The plain tag holds the bound SimpleUser, while the ViewHolder stays under R.id.TAG.
		tv.setTag(nu);
		return tv;
	}

	private View get() {
		View tv = LayoutInflater.from(mContext).inflate(R.layout.listitem_companymember_sel, null);
		ViewHolder2 mListViewHolder2 = new ViewHolder2();
		findViewText2(mListViewHolder2, tv);
		tv.setTag(R.id.TAG, mListViewHolder2);
		return tv;
	}

	private void setData_2(View tv, SimpleUser user, int position) {
		ViewHolder2 mHolder2 = (ViewHolder2) tv.getTag(R.id.TAG);
		setDataText(mHolder2, user, position);
		// The position tag is what clicklistener uses to look up the user, so it must be refreshed
		// on every bind of a recycled view.
		tv.setTag(R.id.index, position);
		tv.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder2 mHolder2, SimpleUser user, int position) {
		mHolder2.name.setText(user.getNickname());

		// Only the first row shows the top spacer. The last row swaps the divider for the end
		// image and shows the bottom view.
		if (position == 0) {
			mHolder2.view_emp.setVisibility(View.VISIBLE);
		} else {
			mHolder2.view_emp.setVisibility(View.GONE);
		}
		if (position == getCount() - 1) {
			mHolder2.lastimg.setVisibility(View.VISIBLE);
			mHolder2.lineimg.setVisibility(View.GONE);
			mHolder2.bottomview.setVisibility(View.VISIBLE);
		} else {
			mHolder2.lastimg.setVisibility(View.GONE);
			mHolder2.lineimg.setVisibility(View.VISIBLE);
			mHolder2.bottomview.setVisibility(View.GONE);
		}
		int adminflag = user.getadmin_flag();
		if (adminflag == 1) {// showleader
			mHolder2.leader_img.setImageResource(R.drawable.company_lead);
			mHolder2.leader_img.setVisibility(View.VISIBLE);
		} else {
			mHolder2.leader_img.setVisibility(View.GONE);
		}
		// reset first so a recycled row doesn't keep an old selection mark
		mHolder2.sel_img.setVisibility(View.INVISIBLE);
		// A linear scan over chooseIds. equals is called on the user's client id, so that id must
		// be non-null whenever the list is non-empty.
		for (int i = 0; i < chooseIds.size(); i++) {
			if (user.getClient_id().equals(chooseIds.get(i))) {
				mHolder2.sel_img.setVisibility(View.VISIBLE);
				break;
			} else {
				mHolder2.sel_img.setVisibility(View.INVISIBLE);
			}
		}
		if (adminflag == 1) {// 管理员
			mHolder2.guanli_img.setVisibility(View.VISIBLE);
			mHolder2.guanli_img.setImageResource(R.drawable.company_gunali);
		} else if (adminflag == 2) {// 创建者
			mHolder2.guanli_img.setVisibility(View.VISIBLE);
			mHolder2.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			mHolder2.guanli_img.setVisibility(View.GONE);
		}

		String count = user.getusercode();
		int pwd = user.getis_activated();
		String upid = "";
		// A missing user code or is_activated of 0 shows the inactive text. Otherwise the code
		// text is set but the view is hidden.
		if (isNull(count) || pwd == 0) {
			upid = "未激活 ";
			mHolder2.user_id.setText(upid);
			mHolder2.user_id.setVisibility(View.VISIBLE);
		} else {
			upid = "盯盯号\u003a" + " " + count;
			mHolder2.user_id.setText(upid);
			mHolder2.user_id.setVisibility(View.GONE);
		}
		// The plain tag holds the avatar URL; the R.id.TAG tag is set to the user at the end of
		// this method.
		mHolder2.avator.setTag(user.getAvatar());
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), mHolder2.avator, options, null);
			mHolder2.avator.setVisibility(View.VISIBLE);
			mHolder2.color_avatar.setVisibility(View.GONE);
		} else {
			mHolder2.avator.setVisibility(View.INVISIBLE);
			mHolder2.color_avatar.setVisibility(View.VISIBLE);
			
			// The colour key comes from the user code, then the mobile number, then the client id,
			// whichever is first non-empty. Its last character must be a digit, or parseInt
			// throws. For example, "1024" ends in 4 and selects bg_oval_4.
			String number = count;
			if(isNull(number)){
				number = user.getmobile();
			}
			if(isNull(number)){
				number = user.getClient_id();
			}
			int index = 0;
			int num_len = number.length();
			String last_digit = number.substring(num_len-1);
			index = Integer.parseInt(last_digit);
			switch (index) {
			case 0:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				mHolder2.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}
			String nickname = user.getNickname();
			int len = nickname.length();
			// Longer nicknames keep their last two characters, for example "abcd" becomes "cd".
			// Shorter ones are shown whole, and the nickname must be non-null.
			if(len>2){
				nickname = nickname.substring(len-2);
			}
			mHolder2.avatar_name.setText(nickname);
		}
		mHolder2.avator.setTag(R.id.TAG, user);
	}

	private OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads the index set by setData_2, which is the zero-based position in userList.
			int pos = (Integer) view.getTag(R.id.index);
			SimpleUser nu = (SimpleUser) userList.get(pos);
			String uid = nu.getClient_id();

			// Only the client id is passed on. Updating chooseIds and redrawing rows is left to
			// the activity.
			mActivity.addToAdapter(uid);
		}
	};

	private void findViewText2(ViewHolder2 mViewHolder2, View tv) {
		mViewHolder2.name = (TextView) tv.findViewById(R.id.list_member_name);
		mViewHolder2.user_id = (TextView) tv.findViewById(R.id.list_member_id);
		mViewHolder2.avator = (ImageView) tv.findViewById(R.id.list_member_img);
		mViewHolder2.sel_img = (ImageView) tv.findViewById(R.id.sel_img);
		mViewHolder2.view_emp = tv.findViewById(R.id.view_emp);
		mViewHolder2.lineimg = (ImageView) tv.findViewById(R.id.lineimg);
		mViewHolder2.lastimg = (ImageView) tv.findViewById(R.id.lastimg);
		mViewHolder2.guanli_img = (ImageView) tv.findViewById(R.id.guanli_img);
		mViewHolder2.leader_img = (ImageView) tv.findViewById(R.id.leader_img);
		mViewHolder2.bottomview = tv.findViewById(R.id.bottomview);
		
		mViewHolder2.color_avatar = tv.findViewById(R.id.color_avatar);
		mViewHolder2.color_img = (ImageView) tv.findViewById(R.id.color_img);
		mViewHolder2.avatar_name = (TextView) tv.findViewById(R.id.avatar_name);
	}

	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		ImageView guanli_img;
		ImageView leader_img;
		View bottomview;
		
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

}
