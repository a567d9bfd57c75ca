/*
 * Binds a list of Notice entries to three row layouts in a ListView. getItemViewType parses each
 * notice's notice_type and status to pick a layout: type 0 notices get VIEWTYPE3, and the rest get
 * VIEWTYPE1 when status is 0 or VIEWTYPE2 otherwise. getView inflates through get() only when no
 * recycled row is offered, and stores a TextHolder under the R.id.TAG key. It then fills the row
 * through setData and setDataText. The context must be a TeamNoticeActivity, which loads avatars
 * and starts HomePageActivity when an avatar is tapped. The agree and refuse listeners should be
 * set before rows are bound, because pending rows attach them during binding.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.TeamNoticeActivity;
import org.lanvavo.dingwork.entity.Notice;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.XtomAdapter;

// 团队通知列表适配器
public class TeamNoticeListAdapter extends XtomAdapter {

	/**
	 * The values 0 and 1 are the literals that setDataText tests as view_type: 0 for a pending row
	 * with agree and reject buttons, and 1 for a handled row with a status label.
	 */
	private static final int VIEWTYPE1 = 0;//状态为0 未处理的
	private static final int VIEWTYPE2 = 1;//已处理的
	private static final int VIEWTYPE3 = 2;//通知类型为0的
	private ArrayList<Notice> noticeList;
	private TeamNoticeActivity mActivity;
	/**
	 * Overwritten on every getItemViewType call, so it only holds the values of the last row
	 * queried.
	 */
	private int keytype;
	private ListView mListView;
	private OnClickListener agresslistener;
	private OnClickListener refuselistener;
	private int checktype;
	private int size;
	private String nickName;
	private String myid = null;
	/**
	 * Shared by every row; it reads the Notice from the clicked view's R.id.TAG tag, which
	 * setDataText puts on both the image avatar and the colored avatar.
	 */
	private OnClickListener avatarclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Notice notice = (Notice) v.getTag(R.id.TAG);
			Intent openpeopleintent = new Intent(mActivity.getApplicationContext(), HomePageActivity.class);
			openpeopleintent.putExtra("useravatorstr", notice.getavatar());
			openpeopleintent.putExtra("usernamestr", notice.getnickname());
			openpeopleintent.putExtra("useridstr", notice.getfrom_uid());
			openpeopleintent.putExtra("usercode", notice.getusercode());
			openpeopleintent.putExtra("useravatar_large", notice.getavatar_large());
			mActivity.startActivity(openpeopleintent);
			
		}
	};
	public TeamNoticeListAdapter(Context context, ArrayList<Notice> noticeList, ListView listView) {
		super(context);
		this.noticeList = noticeList;
		// The cast throws ClassCastException unless the adapter is created from a
		// TeamNoticeActivity.
		this.mActivity = (TeamNoticeActivity) context;
		this.mListView = listView;
		size = noticeList.size();
		nickName = PreferenceUtil.getString2(context, "nickName");
	}

	/**
	 * Swaps the list reference only; nothing here redraws the rows.
	 */
	public void setList(ArrayList<Notice> noticeList) {
		this.noticeList = noticeList;
		size = noticeList.size();
	}

	/**
	 * setDataText tags the agree button with its Notice, so the listener can recover the notice
	 * from the clicked view.
	 */
	public void setAgreeListener(OnClickListener listener) {
		agresslistener = listener;
	}

	public void setRefuseListener(OnClickListener listener) {
		this.refuselistener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		int num = noticeList == null ? 0 : noticeList.size();
		log_w("num = " + num);
		return num;
	}
	
	/**
	 * 3种布局类型, 从0开始
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 to 2), so a recycled row is only
		// reused for a notice of the same layout.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// parseInt throws NumberFormatException on a non-numeric value. For example, notice_type
		// "3" with status "1" gives keytype 3 and checktype 1, so the row is VIEWTYPE2.
		keytype = Integer.parseInt(noticeList.get(position).getnotice_type());
		checktype = Integer.parseInt(noticeList.get(position).getstatus());
		if (keytype == 0) {
			return VIEWTYPE3;
		} else {
			if (checktype == 0) {
				return VIEWTYPE1;
			} else {
				return VIEWTYPE2;
			}
		}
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
		// The type is computed first so that both a new row and a recycled one are bound with the
		// layout's matching rules.
		int type = getItemViewType(position);
		if (convertView == null) {
			view = get(type);
		}
		Notice fromType = noticeList.get(position);
		setData(type, view, fromType);
		// The plain tag holds the Notice, while the holder stays under the separate R.id.TAG key,
		// so the two do not overwrite each other.
		view.setTag(fromType);
		return view;
	}

	/**
	 * The three branches differ only by layout resource. findViewText looks up every id in each
	 * layout, and any id a layout lacks leaves that holder field null.
	 */
	private View get(int type) {
		View view = null;
		TextHolder textHolder = null;
		switch (type) {
		case VIEWTYPE1:
			view = LayoutInflater.from(mContext).inflate(R.layout.noticetype1, null);
			textHolder = new TextHolder();
			findViewText(textHolder, view);
			view.setTag(R.id.TAG, textHolder);
			break;
		case VIEWTYPE2:
			view = LayoutInflater.from(mContext).inflate(R.layout.noticetype2, null);
			textHolder = new TextHolder();
			findViewText(textHolder, view);
			view.setTag(R.id.TAG, textHolder);
			break;
		case VIEWTYPE3:
			view = LayoutInflater.from(mContext).inflate(R.layout.noticetype3, null);
			textHolder = new TextHolder();
			findViewText(textHolder, view);
			view.setTag(R.id.TAG, textHolder);
			break;
		default:
			break;
		}
		return view;
	}

	private void setData(int type, View view, Notice notice) {
		switch (type) {
		case VIEWTYPE1:
			TextHolder holder = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder, notice, type);
			break;
		case VIEWTYPE2:
			TextHolder holder2 = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder2, notice, type);
			break;
		case VIEWTYPE3:
			TextHolder holder3 = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder3, notice, type);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills a holder from a notice; view_type tells which of the optional widgets the layout is
	 * expected to carry.
	 */
	private void setDataText(TextHolder h, Notice f, int view_type) {
		h.notice_nickname.setText(f.getnickname());
		h.notice_content.setText(f.getcontent());
		String create_time = f.getcreate_time();
		create_time = BaseUtil.TransTime(create_time);
		h.notice_time.setText(create_time);
		// For handled rows, status "1" shows the agreed text and "2" the ignored text; any other
		// status leaves the label's current text untouched.
		if (view_type == 1) {
			h.notice_img.setTag(f.getavatar());
			if (f.getstatus().equals("1")) {
				h.notice_checktype.setText(R.string.agreed);
			} else if (f.getstatus().equals("2")) {
				h.notice_checktype.setText(R.string.huluoed);
			}
		}
		// For pending rows, both buttons carry the Notice as their tag, so the shared refuse and
		// agree listeners know which request was acted on.
		if (view_type == 0) {
			h.notice_img.setTag(f.getavatar());
			h.notice_reject.setTag(f);
			h.notice_reject.setOnClickListener(refuselistener);
			h.notice_agree.setTag(f);
			h.notice_agree.setOnClickListener(agresslistener);
		}

		if (view_type == 0 || view_type == 1) {
			// Origin codes 1 to 7 show a labelled source line and 0 hides it; any other code
			// leaves the line's visibility and text as they were.
			int fromtype = f.getorigin();
			// 请求来源
			if (fromtype == 0) {
				h.notice_fromtype.setVisibility(View.GONE);
			} else if (fromtype == 1) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 搜索");
			} else if (fromtype == 2) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 附近盯友");
			} else if (fromtype == 3) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 手机通讯录");
			} else if (fromtype == 4) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 扫一扫");
			} else if (fromtype == 5) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 附近团队");
			} else if (fromtype == 6) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 好友邀请");
			} else if (fromtype == 7) {
				h.notice_fromtype.setVisibility(View.VISIBLE);
				h.notice_fromtype.setText("来源: 名片分享");
			}
			String attachment = f.getattachment();
			// When isNull reports no attachment, the line reads "附加消息: 无" instead of being hidden.
			if (isNull(attachment)) {
				h.notice_attachment.setText("附加消息: " + "无");
			}else{
				h.notice_attachment.setText("附加消息: " + attachment);
			}
			h.notice_attachment.setVisibility(View.VISIBLE);
		}
		// With an avatar URL, a round image is loaded with headtest as placeholder; otherwise a
		// colored oval with name initials stands in.
		if (!isNull(f.getavatar())) {
			mActivity.loadImageround(f.getavatar(), R.drawable.headtest, h.notice_img);
			h.notice_img.setVisibility(View.VISIBLE);
			h.color_avatar.setVisibility(View.GONE);
		} else {
			h.notice_img.setVisibility(View.INVISIBLE);
			h.color_avatar.setVisibility(View.VISIBLE);
			String seed = f.getusercode();
			if (isNull(seed)) {
				seed = f.getfrom_uid();
			}
			// The last character of the seed picks the oval, so the seed must end in a digit. For
			// example, usercode "10237" gives 7 and bg_oval_7.
			int code = Integer.parseInt(seed.substring(seed.length() - 1));
			switch (code) {
			case 1:
				h.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				h.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				h.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				h.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				h.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				h.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				h.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				h.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				h.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			case 0:
				h.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			default:
				break;
			}
			// Keeps the last two characters of the nickname, so "张小明" shows "小明"; names of one or
			// two characters show unchanged. A non-null nickname is assumed.
			String nickName = f.getnickname();
			String nickName_ = nickName;
			int length = nickName.length();
			if (length > 2) {
				nickName_ = nickName.substring(length - 2);
			}
			h.avatar_name.setText(nickName_);
		}

		// Both avatar variants carry the Notice under R.id.TAG, which is where avatarclicklistener
		// reads it.
		h.notice_img.setTag(R.id.TAG, f);
		h.notice_img.setOnClickListener(avatarclicklistener);
		
		h.color_avatar.setTag(R.id.TAG, f);
		h.color_avatar.setOnClickListener(avatarclicklistener);
	};

	private void findViewText(TextHolder h, View mvView) {
		h.notice_nickname = (TextView) mvView.findViewById(R.id.notice_nickname);
		h.notice_content = (TextView) mvView.findViewById(R.id.notice_content);
		h.notice_img = (ImageView) mvView.findViewById(R.id.notice_img);
		h.notice_reject = (Button) mvView.findViewById(R.id.notice_reject);
		h.notice_agree = (Button) mvView.findViewById(R.id.notice_agree);
		h.notice_checktype = (TextView) mvView.findViewById(R.id.notice_checktype);
		h.notice_time = (TextView) mvView.findViewById(R.id.notice_time);
		h.notice_attachment = (TextView) mvView.findViewById(R.id.notice_attachment);
		h.notice_fromtype = (TextView) mvView.findViewById(R.id.notice_fromtype);
		h.color_avatar = mvView.findViewById(R.id.color_avatar);
		h.color_img = (ImageView) mvView.findViewById(R.id.color_img);
		h.avatar_name = (TextView) mvView.findViewById(R.id.avatar_name);
	}
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private static class TextHolder {
		TextView notice_nickname;
		TextView notice_content;
		TextView notice_checktype;
		Button notice_reject;
		Button notice_agree;
		ImageView notice_img;
		TextView notice_time;
		TextView notice_attachment;
		TextView notice_fromtype;
		
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	
}
