/*
 * Builds the rows of an approval detail list. For reimbursement (approve_type 2) or purchase
 * (approve_type 4) requests it shows one row per detail item, then a total row, then one row per
 * user after the first entry of the user list, then one grid row of carbon-copied users when there
 * are any. getCount and getItemViewType derive this layout from item_size, which setList sets, and
 * from the cc list; getView inflates a layout per view type through get and fills it through the
 * matching set method. Picture thumbnails in detail rows open a full-screen viewer, attached files
 * show a type icon or thumbnail, and tapping a cc user opens a profile page.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity2;
import org.lanvavo.dingwork.entity.ApproveDetail;
import org.lanvavo.dingwork.entity.ApproveUser;
import org.lanvavo.dingwork.entity.BaoXiao;
import org.lanvavo.dingwork.entity.CaiGou;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.UidInfo;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.MyGridView;

import xtom.frame.XtomAdapter;

// 审批详情
public class ApproveDetailAdapter extends XtomAdapter{

	/**
	 * Source of all row data; it is read again on every bind, so changes to it appear once the
	 * list is redrawn.
	 */
	private ApproveDetail mapproveDetail;
	/**
	 * setData compares each listed user against this uid to pick the applicant status texts
	 * instead of the approver ones.
	 */
	private String post_uid; // 申请人的 uid
	/**
	 * Ordered user list set by setList; entry 0 is never drawn, and user rows map to entries from
	 * 1 upward.
	 */
	private List<ApproveUser> approveusers;
	/**
	 * Compared in setList against each user's uid.
	 */
	private String myuid;
	/**
	 * True only when myuid matches the first entry of the user list.
	 */
	private boolean mysend;

	/**
	 * Rounded-corner avatar options built once in the constructor, with one placeholder for
	 * loading, failure and empty URI, cached on disk only.
	 */
	private DisplayImageOptions options_oval;
	/**
	 * Values must stay within 0..getViewTypeCount()-1 (here 0..4), because the list recycles views
	 * per type.
	 */
	private static final int VIEWTYPE_NORMAL = 0;
	private static final int VIEWTYPE_BAOXIAO = 1;
	private static final int VIEWTYPE_CAIGOU = 2;
	private static final int VIEWTYPE_TOTAL = 3;
	private static final int VIEWTYPE_CCUSER = 4;
	/**
	 * Number of reimbursement or purchase detail rows; while it is 0 there are no detail rows and
	 * no total row.
	 */
	private int item_size;
	private View.OnClickListener file_item_listener;
	private View.OnClickListener dingcallListener;

	private ArrayList<NoteName> note_names;
	/**
	 * Column count for the cc user grid, computed once from the screen width in calculatenum.
	 */
	private int column_num = 0;
	/**
	 * Reused list of cc users, refilled each time the cc row is bound.
	 */
	private List<UidInfo> ccusers;

	public ApproveDetailAdapter(Context context, ApproveDetail data, String userid, View.OnClickListener dListener) {
		super(context);
		this.mapproveDetail = data;
		this.post_uid = mapproveDetail.post_uid;
		this.myuid = userid;
		this.dingcallListener = dListener;
		// setList reads mapproveDetail and myuid, so both must be assigned before this call.
		setList(mapproveDetail.getUser_list());
		options_oval = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(6))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();

		calculatenum();
	}
	/**
	 * Fits as many 46dp cells as the screen width minus 22dp allows, rounding dp to pixels with
	 * +0.5; e.g. density 3 and width 1080px give 66px padding and 138px cells, so (1080-66)/138 =
	 * 7 columns.
	 */
	private void calculatenum() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screen_padding_left = (int) (22 * metrics.density + 0.5);
		int min_item_width = (int) (46 * metrics.density + 0.5);
		column_num = (metrics.widthPixels - screen_padding_left) / min_item_width;
	}

	/* 设定人员 */
	public void setList(List<ApproveUser> persions) {
		// Also recomputes mysend and item_size; each user's uid must be non-null for the equals
		// check below.
		this.approveusers = persions;
		boolean hasme = false;
		int me_index = 0;
		// me_index ends at the position of the first entry whose uid equals myuid.
		for(ApproveUser temp2 : persions) {
			 if(temp2.uid.equals(myuid)) {
				 hasme = true;
				 break;
			 }
			 me_index += 1;
		}
		if(hasme) {
			if(me_index == 0) {
				mysend = true;
			}
		}
		// item_size is assigned here only for types 2 and 4 with a non-null list; otherwise it
		// keeps its previous value.
		if(mapproveDetail.approve_type == 2) {
				ArrayList<BaoXiao> baoXiao_list = mapproveDetail.baoXiao_list;
				if(baoXiao_list != null) {
					item_size = baoXiao_list.size();
				}
		} else if(mapproveDetail.approve_type == 4) {
				ArrayList<CaiGou> caiGou_list = mapproveDetail.caiGou_list;
				if(caiGou_list != null) {
					item_size = caiGou_list.size();
				}
		}
	}

	/**
	 * Used by setData for display names and passed to the cc grid adapter on its next bind; null
	 * keeps nicknames.
	 */
	public void setnote_names(ArrayList<NoteName> notenames) {
		this.note_names = notenames;
	}

	/**
	 * Attached to the file layouts of detail rows bound after this call, and only when non-null.
	 */
	public void setFileListener(View.OnClickListener l) {
		this.file_item_listener = l;
	}

	@Override
	public int getCount() {
		int app_type = mapproveDetail.approve_type;
		boolean has_cc = true;
		if(mapproveDetail.cc_user_list == null || mapproveDetail.cc_user_list.size() <= 0) { // 抄送人
			has_cc = false;
		}
		int cc_size = has_cc ? 1 : 0;
		// With no users the adapter shows nothing, not even detail or cc rows.
		int user_size = approveusers == null ? 0 : approveusers.size();
		if(user_size <= 0) {
			return 0;
		} else {
			// With details, the total row takes the slot of user entry 0, so rows = details +
			// total + (users - 1) + cc = item_size + user_size + cc; e.g. 3 details, 4 users and a
			// cc list give 8 rows.
			if(item_size > 0) {
				return item_size + cc_size + user_size;
			}
			// Without details there is no total row and user entry 0 is simply left out; e.g. 4
			// users and no cc list give 3 rows.
			return item_size + cc_size + user_size - 1;
		}
	}

	@Override
	public Object getItem(int index) {
		// Rows are built from mapproveDetail by position, so no item object or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of VIEWTYPE constants so recycled views only come back for their
		// own type.
		return 5;
	}

	@Override
	public int getItemViewType(int index) {
		// With 3 detail items and a cc list in 8 rows: rows 0-2 are details, 3 is the total, 4-6
		// are users and 7 is the cc grid.
		int app_type = mapproveDetail.approve_type;
		if(app_type == 2) {
			if(index < item_size) { // 报销
				return VIEWTYPE_BAOXIAO;
			}
		} else if(app_type == 4) {
			if(index < item_size) { // 采购
				return VIEWTYPE_CAIGOU;
			}
		}
		// The total row sits right after the detail rows and exists only when there is at least
		// one detail.
		if(item_size > 0) {
			if(index == item_size) { // 总金额
				return VIEWTYPE_TOTAL;
			}
		}
		boolean has_cc = true;
		if(mapproveDetail.cc_user_list == null || mapproveDetail.cc_user_list.size() <= 0) { // 抄送人
			has_cc = false;
		}
		if(has_cc) {
			// The cc grid, when present, is always the last row.
			if(index == getCount() - 1) {
				return VIEWTYPE_CCUSER;
			}
		} else {
			return VIEWTYPE_NORMAL; // 普通的
		}
		return VIEWTYPE_NORMAL;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		int type = getItemViewType(index);
		// Only a new view is built through get; a recycled one already carries the holder for its
		// type.
		if(convertView == null) {
			convertView = get(type);
		}
		switch (type) {
			case VIEWTYPE_BAOXIAO:
				setBxView(convertView, index);
				break;
			case VIEWTYPE_CAIGOU:
				setCgView(convertView, index);
				break;
			case VIEWTYPE_TOTAL:
				setTotalView(convertView);
				break;
			case VIEWTYPE_NORMAL:
				// Maps the row to the user list while skipping entry 0: with 3 details, row 4
				// gives user 1; with no details, row 0 gives user 1.
				int a_index = item_size > 0 ? index - item_size : index - item_size + 1;
				setData(convertView, a_index);
				break;
			case VIEWTYPE_CCUSER:
				set_ccuser_list(convertView);
				break;
			default:
				break;
		}

		return convertView;
	}


	private void setData(View convertView, int index) {
		// get stored this holder under R.id.TAG for the normal type.
		ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
		ApproveUser approve_detail = approveusers.get(index);
		// Index 1 is the first user row shown, so it gets the top_1 decoration and every later row
		// gets top_2.
		if(index == 1) {
			holder.top_1.setVisibility(View.VISIBLE);
			holder.topline_1.setVisibility(View.VISIBLE);
			holder.top_2.setVisibility(View.GONE);
			holder.topline_2.setVisibility(View.GONE);
		} else {
			holder.top_2.setVisibility(View.VISIBLE);
			holder.topline_2.setVisibility(View.VISIBLE);
			holder.top_1.setVisibility(View.GONE);
			holder.topline_1.setVisibility(View.GONE);
		}
		// head + name
		String head_url = approve_detail.avatar;
		// With an avatar URL the image is loaded and the initials overlay is hidden; otherwise a
		// coloured oval and the last two characters of the nickname are shown.
		if (!isNull(head_url)) {
			loadImageOval(head_url, holder.avatarimg, R.drawable.headtest);
			holder.avatar_name.setVisibility(View.GONE);
		} else {
			String uid1 = approve_detail.uid;
			int l = uid1.length();
			// The uid's last character must be a digit for parseInt and picks one of ten oval
			// backgrounds; e.g. uid "10027" gives bg_oval_7.
			int lastchar = Integer.parseInt(uid1.substring(l - 1));
			switch (lastchar) {
				case 0:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_9);
					break;
				default:
					break;
			}
			String name = approve_detail.nickname;
			int namelength = name.length();
			String avatarname;
			// Keeps the last two characters; e.g. the nickname "abc" shows "bc".
			if (namelength > 2) {
				avatarname = name.substring(namelength - 2);
			} else {
				avatarname = name;
			}
			holder.avatar_name.setText(avatarname);
			holder.avatar_name.setVisibility(View.VISIBLE);
		}
		String name = approve_detail.nickname;
		String name_uid = approve_detail.uid;
		// The first note name whose uid matches replaces the nickname in the name line only; the
		// initials above still use the nickname.
		if(note_names != null && note_names.size() > 0) {
			for(NoteName notename : note_names) {
				if(notename.getuid().equals(name_uid)) {
					name = notename.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(name);
		// post_uid must be non-null here.
		boolean is_sender = post_uid.equals(approve_detail.uid);
		// bar icon
		int status = 0;
		String remark = "";
		// The applicant row shows "发起申请" (status 0, tick icon) for "0" or "撤销申请" (status 3) for
		// "3"; any other value leaves the remark empty and the icon at status 0.
		if(is_sender) {
            if ("0".equals(approve_detail.approve_status)) {
				status = 0;
				remark = "发起申请";
			} else if ("3".equals(approve_detail.approve_status)) {
				holder.remark.setTextColor(0xFF24B4C9);
				remark = "撤销申请";
				status = 3;
			}
		} else {
			// For approvers, "0" is pending (icon status 2), "1" approved, "2" rejected, "4"
			// transferred, and "-1" not yet reached, which sets a grey colour but no text, so the
			// remark line is hidden.
			if ("0".equals(approve_detail.approve_status)) {
				holder.remark.setTextColor(0xFFFFA736);
				remark = "审批中";
				status = 2;
			} else if ("1".equals(approve_detail.approve_status)) {
				holder.remark.setTextColor(0xFF1CB486);
				remark = "已通过";
				status = 0;
			} else if ("2".equals(approve_detail.approve_status)) {
				holder.remark.setTextColor(0xFFFD7A7A);
				remark = "已拒绝";
				status = 1;
			} else if("4".equals(approve_detail.approve_status)) {
				holder.remark.setTextColor(0xFF71BF02);
				remark = "已转交";
				status = 4;
			} else if("-1".equals(approve_detail.approve_status)) {
				holder.remark.setTextColor(0xFFbbbbbb);
				status = -1;
			}
		}
		// The user's own remark appears only after a status text, appended in grey inside
		// parentheses, e.g. "已通过 (ok)".
		if(!isNull(remark)) {
			holder.remark.setText(remark);
			String add_remark = approve_detail.remark;
			if(!isNull(add_remark)) {
				String append_remark = " (" + add_remark + ")";
				SpannableStringBuilder builder = new SpannableStringBuilder(append_remark);
				ForegroundColorSpan   colorSpan_xx = new ForegroundColorSpan(0xFF9A9A9A);
				builder.setSpan(colorSpan_xx, 0, append_remark.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.remark.append(builder);
			}
			holder.remark.setVisibility(View.VISIBLE);
		} else {
			holder.remark.setVisibility(View.GONE);
		}
		// status selects the icon, and its codes differ from approve_status; e.g. approved "1"
		// becomes icon status 0.
		if(status == 0){  // 已通过
			holder.iconstatus.setImageResource(R.drawable.approve_ok_icon);
		} else if (status == 1) { // 拒绝
			holder.iconstatus.setImageResource(R.drawable.approve_nook_icon);
		} else if (status == 2) { // 未操作
			holder.iconstatus.setImageResource(R.drawable.approve_wait_icon);
		} else if( status == 3) {
			holder.iconstatus.setImageResource(R.drawable.approvr_cancel);
		} else if(status == 4) { // 转交
			holder.iconstatus.setImageResource(R.drawable.approve_zhuan_icon);
		} else if (status == -1) { // 未轮到
			holder.iconstatus.setImageResource(R.drawable.approve_notarrive_icon);
		}
		String dealtime =  approve_detail.deal_time;
		// The time is hidden for pending and not-yet-reached users and when deal_time starts with
		// "0"; deal_time must be non-null unless status is 2, since startsWith is called on it.
		if(status == 2) {
			holder.time.setVisibility(View.GONE);
		} else if(dealtime.startsWith("0") || status < 0) {
			holder.time.setVisibility(View.GONE);
		} else {
            holder.time.setVisibility(View.VISIBLE);
			String transforom = BaseUtil.TransTime5(approve_detail.deal_time);
			holder.time.setText(transforom);
		}
		// The call button is hidden on every user row.
		holder.dingcall.setVisibility(View.GONE);
		// The last user row gets the bottom spacer instead of the divider line.
		if(index == approveusers.size() - 1) {
			holder.bottomline.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.bottomline.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
	}

	/**
	 * index is also the position in baoXiao_list, because detail rows come first.
	 */
	private void setBxView(View convertView, int index) {
		ViewHolder_Bx holder =( ViewHolder_Bx)convertView.getTag(R.id.TAG);
		ArrayList<BaoXiao> bx_list = mapproveDetail.baoXiao_list;
		BaoXiao item = bx_list.get(index);
		// Labels count from 1, e.g. index 0 shows "报销明细-1".
		holder.bx_item_txt.setText("报销明细-" + (index + 1));
		holder.typetxt.setText(item.type);
		holder.moneytxt.setText(item.money + "元");
		holder.content_txt.setText(item.content);
		fill_piclist(holder.pic_recyclerview, item.image_str, item.image_thumb_str, index);
		String file_path = item.file_path;
		if(!isNull(file_path)) {
			holder.file_lay.setVisibility(View.VISIBLE);
			// The item index is stored as the tag so file_item_listener can tell which detail's
			// file was tapped.
			holder.file_lay.setTag(index);
			if(file_item_listener != null) {
				holder.file_lay.setOnClickListener(file_item_listener);
			}
			setFileInfo(file_path, item.file_name, item.file_size, holder.file_type_img, holder.file_name_tx, holder.file_size_tx);
		} else {
			holder.file_lay.setVisibility(View.GONE);
		}
	}

	/**
	 * index is also the position in caiGou_list, because detail rows come first.
	 */
	private void setCgView(View convertView, int index) {
		ViewHolder_Cg holder = (ViewHolder_Cg)convertView.getTag(R.id.TAG);
		ArrayList<CaiGou> cg_list = mapproveDetail.caiGou_list;
		CaiGou item = cg_list.get(index);
		holder.bx_item_txt.setText("采购明细-" + (index + 1));
		holder.name_t.setText(item.name);
		holder.type_txt.setText(item.norms);
		holder.danweitxt.setText(item.unit);
		holder.danjiatxt.setText(item.price + "元");
		holder.numtxt.setText(item.num);
		String total_price = item.total_price;
		// Pads total_price to two decimals: "12" becomes "12.00", "12.5" becomes "12.50" because
		// the point position plus 2 equals the length, and "12.55" or "12.555" stay as they are.
		int point = total_price.indexOf(".");
		if(point < 0) {
			total_price += ".00";
		} else {
			point += 2;
			if(point == total_price.length()) {
				total_price += "0";
			}
		}
		holder.zjtxt.setText(total_price + "元");
		holder.content_txt.setText(item.content);
		fill_piclist(holder.pic_recyclerview, item.image_str, item.image_thumb_str, index);
		String file_path = item.file_path;
		if(!isNull(file_path)) {
			holder.file_lay.setVisibility(View.VISIBLE);
			holder.file_lay.setTag(index);
			if(file_item_listener != null) {
				holder.file_lay.setOnClickListener(file_item_listener);
			}
			setFileInfo(file_path, item.file_name, item.file_size, holder.file_type_img, holder.file_name_tx, holder.file_size_tx);
		} else {
			holder.file_lay.setVisibility(View.GONE);
		}
	}

	private void set_ccuser_list(View convertView) {

		// The grid is looked up on every bind because get stores no holder for the cc type.
		MyGridView gridview = (MyGridView) convertView.findViewById(R.id.gridview2);
		gridview.setNumColumns(column_num);
		if(ccusers == null) {
			ccusers = new ArrayList<>();
		} else {
			ccusers.clear();
		}
		// Each Ccpersion becomes a UidInfo, and each bind builds a new grid adapter with the cc
		// count, the profile click listener and the note names.
		for(Ccpersion ccpersion : mapproveDetail.cc_user_list) {
			UidInfo uidInfo = new UidInfo(ccpersion);
			ccusers.add(uidInfo);
		}
		GroupmemGridAdapter4 adapter = new GroupmemGridAdapter4(mContext, ccusers, mapproveDetail.cc_user_list.size());
		adapter.setImgListener(cc_imglisener);
		adapter.setnote_names(note_names);
		gridview.setAdapter(adapter);
	}

	private void setTotalView(View convertView) {
		// Looked up on every bind because get stores no holder for the total type.
		TextView zjtxt = (TextView) convertView.findViewById(R.id.zjtxt);
		TextView approve_numbertxt = (TextView) convertView.findViewById(R.id.approve_numbertxt);
		String total_money = mapproveDetail.total_money;
		// Same two-decimal padding as in setCgView, e.g. "300" shows "300.00".
		int point = total_money.indexOf(".");
		if(point < 0) {
			total_money += ".00";
		} else {
			point += 2;
			if(point == total_money.length()) {
				total_money += "0";
			}
		}
		zjtxt.setText(total_money);
		approve_numbertxt.setText(mapproveDetail.approve_number);
	}

	/**
	 * Holders are attached only for the three types whose set methods read them through getTag.
	 */
	private View get(int viewType) {
		final View convertView;
		switch (viewType) {
			case VIEWTYPE_BAOXIAO:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_baoxiao, null);
				ViewHolder_Bx bx_holder = new ViewHolder_Bx();
				findView_bx(bx_holder, convertView);
				convertView.setTag(R.id.TAG, bx_holder);
				break;
			case VIEWTYPE_CAIGOU:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_caigou, null);
				ViewHolder_Cg cg_holder = new ViewHolder_Cg();
				findView_cg(cg_holder, convertView);
				convertView.setTag(R.id.TAG, cg_holder);
				break;
			case VIEWTYPE_TOTAL:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.approve_detail_total, null);
				break;
			case VIEWTYPE_CCUSER:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.approve_ccuserlay, null);
				break;
			case VIEWTYPE_NORMAL:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_detail, null);
				ViewHolder holder = new ViewHolder();
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);
				break;
			default:
				convertView = null;
				break;
		}
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.top_1 = convertView.findViewById(R.id.top_1);
		holder.top_2 = convertView.findViewById(R.id.top_2);
		holder.topline_1 = convertView.findViewById(R.id.topline_1);
		holder.topline_2 = convertView.findViewById(R.id.topline_2);
		holder.bottomline = convertView.findViewById(R.id.bottomline);
		holder.bottomview = convertView.findViewById(R.id.bottomview);
		holder.iconstatus = (ImageView)convertView.findViewById(R.id.iconstatus);
		holder.avatarimg = (ImageView)convertView.findViewById(R.id.avatarimg);
		holder.avatar_name =(TextView)convertView.findViewById(R.id.avatar_name);
		holder.name = (TextView)convertView.findViewById(R.id.name);
		holder.time =(TextView)convertView.findViewById(R.id.time);
		holder.remark =(TextView)convertView.findViewById(R.id.remark);
		holder.dingcall = convertView.findViewById(R.id.dingcall);
	}

	private void findView_bx(ViewHolder_Bx holder, View convertView) {
		holder.bx_item_txt =(TextView)convertView.findViewById(R.id.bx_item_txt);
		holder.typetxt = (TextView)convertView.findViewById(R.id.typetxt);
		holder.moneytxt = (TextView)convertView.findViewById(R.id.moneytxt);
		holder.content_txt =(TextView)convertView.findViewById(R.id.content_txt);
		holder.pic_recyclerview = (RecyclerView)convertView.findViewById(R.id.pic_recyclerview);
		holder.file_lay = convertView.findViewById(R.id.file_lay);
		holder.file_type_img  = (ImageView)convertView.findViewById(R.id.file_type_img);
		holder.file_name_tx = (TextView)convertView.findViewById(R.id.file_name_tx);
		holder.file_size_tx =(TextView)convertView.findViewById(R.id.file_size_tx);
	}

	private void findView_cg(ViewHolder_Cg holder, View convertView ) {
		holder.bx_item_txt = (TextView)convertView.findViewById(R.id.bx_item_txt);
		holder.name_t = (TextView)convertView.findViewById(R.id.name_t);
		holder.type_txt = (TextView)convertView.findViewById(R.id.type_txt);
		holder.danweitxt = (TextView)convertView.findViewById(R.id.danweitxt);
		holder.danjiatxt = (TextView)convertView.findViewById(R.id.danjiatxt);
		holder.numtxt = (TextView)convertView.findViewById(R.id.numtxt);
		holder.zjtxt = (TextView)convertView.findViewById(R.id.zjtxt);
		holder.content_txt = (TextView)convertView.findViewById(R.id.content_txt);
		holder.pic_recyclerview = (RecyclerView)convertView.findViewById(R.id.pic_recyclerview);
		holder.file_lay = convertView.findViewById(R.id.file_lay);
		holder.file_type_img  = (ImageView)convertView.findViewById(R.id.file_type_img);
		holder.file_name_tx = (TextView)convertView.findViewById(R.id.file_name_tx);
		holder.file_size_tx =(TextView)convertView.findViewById(R.id.file_size_tx);
	}

	/**
	 * Cached children of a user row, filled by findView.
	 */
	private static class ViewHolder {
		View top_1;
		View top_2;
		View topline_1;
		View topline_2;
		View bottomline;
		View bottomview;
		 ImageView iconstatus; // 处理状态的图标
		 ImageView avatarimg;
		 TextView avatar_name;
		 TextView name;
		 TextView time; // 处理时间
		 TextView remark; // 备注
		 View dingcall;
	}

	/**
	 * Cached children of a reimbursement detail row, filled by findView_bx.
	 */
	private static class ViewHolder_Bx {
		TextView bx_item_txt; // 报销明细
		TextView typetxt;
		TextView moneytxt;
		TextView content_txt;
		RecyclerView pic_recyclerview;
		View file_lay;
		ImageView file_type_img;
		TextView file_name_tx;
		TextView file_size_tx;
	}

	/**
	 * Cached children of a purchase detail row, filled by findView_cg.
	 */
	private static class ViewHolder_Cg {
		TextView bx_item_txt; // 采购明细
		TextView name_t;
		TextView type_txt;
		TextView danweitxt;
		TextView danjiatxt;
		TextView numtxt;
		TextView zjtxt;
		TextView content_txt;
		RecyclerView pic_recyclerview;
		View file_lay;
		ImageView file_type_img;
		TextView file_name_tx;
		TextView file_size_tx;
	}

	/** 款式为圆角矩形 */
	private void loadImageOval(String url, ImageView imageview, int def_resid) {
		// options_oval supplies the placeholder for loading, failure and empty URL.
		ImageLoader.getInstance().displayImage(url, imageview, options_oval, null);
	}

	/**
	 * The picture list is hidden when there are no original image paths; otherwise the thumbnails,
	 * split on "|", fill a 4-column grid.
	 */
	private void fill_piclist(RecyclerView recyclerView, String inputs, String thumbs, int index) {
		if(isNull(inputs)) {
			recyclerView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			String[] thumbArr = thumbs.split("\\|");
			String[] originArr = null;
			if(!isNull(inputs)) {
				originArr = inputs.split("\\|");
			}
			ArrayList<String> thumbList = new ArrayList<>(Arrays.asList(thumbArr));
			ArrayList<String> oList;
			if(originArr != null && originArr.length == thumbArr.length && originArr.length > 0) {
				oList = new ArrayList<>(Arrays.asList(originArr));
			}
			int h = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
			ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
			// One row of height h holds up to 4 thumbnails and more get two rows; e.g. 5
			// thumbnails give 2h.
			lp.height = thumbList.size() > 4 ? h * 2 : h;
			recyclerView.setLayoutParams(lp);
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			PictureAdapter4 picAdapter;
			// A recycled row keeps its RecyclerView and adapter, so that adapter gets the new
			// thumbnails and item index and is refreshed instead of rebuilt.
			if(adapter == null) {
				picAdapter = new PictureAdapter4(mContext, thumbList);
				picAdapter.setitem_index(index);
				picAdapter.setOnItemLitener(picclicklistener);
				GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
				recyclerView.setLayoutManager(gridLayoutManager);
				recyclerView.setAdapter(picAdapter);
			} else {
				picAdapter = (PictureAdapter4) adapter;
				picAdapter.setpics(thumbList);
				picAdapter.setitem_index(index);
				picAdapter.setOnItemLitener(picclicklistener);
				picAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens the picture viewer at the tapped thumbnail, rebuilding the detail item's full picture
	 * list from mapproveDetail.
	 */
	private View.OnClickListener picclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The tapped view carries the thumbnail position, the detail item index and,
			// optionally, a list of image views under these tag ids.
			Integer position = (Integer)view.getTag(R.id.position);
			Integer item_index = (Integer)view.getTag(R.id.TAG);

			ArrayList<ImageView> tagView = (ArrayList<ImageView>) view.getTag(R.id.view);

			ArrayList<ImageInfos> pictures = new ArrayList<>();
			String[] thumbs = null, oss = null;
			if(mapproveDetail.approve_type == 2) {
				BaoXiao item = mapproveDetail.baoXiao_list.get(item_index);
				thumbs = item.image_thumb_str.split("\\|");
				if(!isNull(item.image_str)) {
					oss = item.image_str.split("\\|");
				}
			} else if (mapproveDetail.approve_type == 4) {
				CaiGou item = mapproveDetail.caiGou_list.get(item_index);
				thumbs = item.image_thumb_str.split("\\|");
				if(!isNull(item.image_str)) {
					oss = item.image_str.split("\\|");
				}
			}
			if(thumbs != null && thumbs.length > 0) {
				int index_num = 0;
				for(String str1 : thumbs) {
					String origin, thumb = str1;
					if(oss != null && oss.length > index_num) {
						origin = oss[index_num];
					} else {
						origin = thumb;
					}
					if(!isUploadedOssFile(thumb) && !thumb.startsWith("file") && !thumb.startsWith("http:")) {
						thumb = "file://" + thumb;
					}
					if(!isUploadedOssFile(origin) && !origin.startsWith("file") && !origin.startsWith("http:")) {
						origin = "file://" + origin;
					}
					// Uses the image view at the same position when the tag list is long enough,
					// else null.
					if(tagView != null && tagView.size() > index_num) {
						pictures.add(getImageInfos(tagView.get(index_num), origin, thumb));
					} else {
						pictures.add(getImageInfos(null, origin, thumb));
					}
					index_num += 1;
				}
			}
			startToShowPicAnimationActivity(position, pictures, true);
		}
	};

	public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> images,
												boolean has_delete) {
		// mContext must be an Activity, because it is cast before the viewer is started.
		ShowPicAnimationActivity.startAcvity((Activity)mContext, index, images);
	}

	public ImageInfos getImageInfos(ImageView view, String oPath, String cPath) {
		ImageInfos imageInfo ;
		if(view != null) {
			Rect rect = new Rect();
			view.invalidate();
			view.getGlobalVisibleRect(rect);
			imageInfo = new ImageInfos(oPath, cPath);
		} else {
			imageInfo = new ImageInfos(oPath, cPath);
		}
		return imageInfo;
	}

	/**
	 * A tapped cc user opens a profile through gotohomepage.
	 */
	private View.OnClickListener cc_imglisener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotohomepage(v);
		}
	};

	/**
	 * Shows the file name and formatted size and picks the icon from the file name: pictures get a
	 * rounded thumbnail of the file itself, other types a fixed icon resource.
	 */
	private void setFileInfo(String file_path, String filename, long size, ImageView img_icon, TextView file_name_tx, TextView file_size_tx) {
		file_name_tx.setText(filename);

		FileTypeUtils mill = new FileTypeUtils() ;
		file_size_tx.setText(mill.formatFileSize(size));
		int resid = FileUtils.fileTypeImageId_round(filename);
		if(resid == R.drawable.rc_file_icon_picture) {
			int default_id = R.drawable.file_round_pic;
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(8))
					.showImageOnLoading(default_id)
					.showImageForEmptyUri(default_id)
					.showImageOnFail(default_id)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.build();
			String tempurl = file_path;
			if(isUploadedOssFile(file_path) && !file_path.startsWith("https:")) {
				tempurl = "https://oss-bucket.example/" + file_path;
			} else {
				if(file_path.startsWith("http") || file_path.startsWith("file")) {

				} else {
					tempurl = "file://" + file_path;
				}
			}
			ImageLoader.getInstance().displayImage(tempurl, img_icon, mOptions);
		} else {
			img_icon.setImageResource(resid);
		}
	}

	/**
	 * Treats a path as an uploaded storage key unless it is shorter than 5 characters or starts
	 * with "/", "file:" or "http:", so https: URLs also count as uploaded; e.g. "/sdcard/x.pdf" is
	 * local and "abc/x.pdf" is a key.
	 */
	protected boolean isUploadedOssFile(String path) {
		if (path.length() < 5) {
			return false;
		} else if (path.startsWith("/")) {
			return false;
		} else if (path.startsWith("file:")) {
			return false;
		} else if (path.startsWith("http:")) {
			return false;
		}
		return true;
	}

	/**
	 * The view's R.id.TAG must hold a UidInfo; a real uid opens the member page, while an empty
	 * uid or "-1" opens the contact page built from the name and phone code, with the
	 * phone-contacts source label.
	 */
	public void gotohomepage(View view) {
		UidInfo info = (UidInfo)view.getTag(R.id.TAG);
		String uid = info.getUid();
		if (!isNull(uid) && !"-1".equals(uid)) {
			Intent mIntent = new Intent(mContext, HomePageActivity.class);
			mIntent.putExtra("useridstr", uid);
			mContext.startActivity(mIntent);
		} else {
			Intent i4 = new Intent(mContext, HomePageActivity2.class);
			i4.putExtra("usernamestr", info.getNickname());
			i4.putExtra("usermobile", info.getUsercode());
			i4.putExtra("fromstr", "手机通讯录");
			i4.putExtra("fromtype", 1);
			mContext.startActivity(i4);
		}
	}
}
