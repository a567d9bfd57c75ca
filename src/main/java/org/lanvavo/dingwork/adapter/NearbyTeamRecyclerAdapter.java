/*
 * Shows a list of nearby groups in a RecyclerView, or one placeholder row when the list is null or
 * empty. getItemCount and getItemViewType both check the list the same way, so an empty list gives
 * exactly one VIEWTYPE_0 row, and emptyType picks that row's text: loading, location failed, or no
 * groups. Click listeners are supplied by the caller and attached at bind time, and each row's
 * NearGroup goes into view tags so a shared listener can tell which row was clicked.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MyContactsTeamActivity;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

public class NearbyTeamRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int companyNum;
	private LayoutInflater mInflater;

	private ArrayList<NearGroup> userList = null;
	private ArrayList<NoteName> note_names;
	
	private boolean isShowNearby = true;
	private DisplayImageOptions options;
	private DisplayImageOptions options_company;
	
	/**
	 * The placeholder row, used only when there is no group data.
	 */
	private static final int VIEWTYPE_0 = 0;
	/**
	 * A normal group row, used for every position while the list has entries.
	 */
	public  static final int VIEWTYPE_1 = 1;
	
	private int emptyType = 2;//0为正常的空布局，1为未定位成功，2为定位中
	

    protected Context mContext;
    
    private View.OnClickListener addclicklistener;
    private View.OnClickListener itemclicklistener;
    private View.OnClickListener qrcodeclicklistener;

	public NearbyTeamRecyclerAdapter(Context context,
			ArrayList<NearGroup> nearbygroupList, int companyNum) {
		super();
		
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		
		this.userList = nearbygroupList;
		this.companyNum = companyNum;

		// Team avatars are rounded with radius 10 and cached on disk but not in memory. Company
		// avatars use RGB_565, are cached in memory as well, and are rounded with radius 6.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)
		.showImageForEmptyUri(R.drawable.team_image)
		.showImageOnFail(R.drawable.team_image).cacheInMemory(false)
		.cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
		options_company = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.creat_company)
		.showImageForEmptyUri(R.drawable.creat_company)
		.showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must do that for the new list to appear.
	 */
	public void setList(ArrayList<NearGroup> nearbygroupList) {
		this.userList = nearbygroupList;
	}
	public void isShowFirstHead(boolean showint){
		this.isShowNearby = showint;
	}
	/**
	 * The three listeners are attached only when rows are bound, so they should be set before the
	 * first bind; rows already on screen keep the old listener until they are bound again.
	 */
	public void setaddlisener(View.OnClickListener clicklisener){
		addclicklistener = clicklisener;
	}
	public void setitemlisener(View.OnClickListener clicklisener){
		itemclicklistener = clicklisener;
	}
	public void setqrlisener(View.OnClickListener clicklisener){
		qrcodeclicklistener = clicklisener;
	}
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns these two types, so the null return is not reached in
        // normal use.
        if(viewType == VIEWTYPE_0) {
        	return new ViewHolder0(mInflater.inflate(R.layout.activity_addlianxi_empty, parent, false));
        } else if(viewType == VIEWTYPE_1) {
        	return new ViewHolder1(mInflater.inflate(R.layout.listitem_addteam, parent, false));
        }
		return null;
    }
	@Override
	public int getItemViewType(int position) {
		if (userList != null && !userList.isEmpty()) {
			return VIEWTYPE_1;
		}
		return VIEWTYPE_0;
	}


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder0) {
            setData_0((ViewHolder0) holder, position);
        } else if(holder instanceof ViewHolder1) {
        	ViewHolder1 holder_1 = ((ViewHolder1) holder);
        	// Safe only because VIEWTYPE_1 is chosen when userList is non-empty, and position then
        	// runs from 0 to size-1.
        	NearGroup nearGroup = userList.get(position);
        	setData_1(holder_1, nearGroup, position);
        	// The plain tag holds the NearGroup, and setData_1 also stores the position under the
        	// R.id.index key, so a listener on the item view can read either.
        	holder.itemView.setTag(nearGroup);
        }
    }
    /**
     * Unlike setList, this refreshes right away, so the placeholder shows the new state on the
     * next bind.
     */
    public void setType(int type){// 0:正常的空布局 1：定位失败 2：正在定位
    	emptyType = type;
    	notifyDataSetChanged();
    }
    public int getEmptyType() {
		return emptyType;
	}
    class ViewHolder0 extends RecyclerView.ViewHolder{
		TextView list_contact_lay;
		TextView list_qrcode_lay;
		View loadingView;

    	public ViewHolder0(View view) {
			super(view);
			list_contact_lay = (TextView) view.findViewById(R.id.texttips);
	        list_qrcode_lay = (TextView) view.findViewById(R.id.content);
	        loadingView =  view.findViewById(R.id.loading);
		}
    }
    class ViewHolder1 extends RecyclerView.ViewHolder{
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageButton addbtn;
		TextView havetxt;
		View view_emp;
	    View userinfolay;
	    View lineimg;
	    ImageView lastimg;

    	public ViewHolder1(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			user_id = (TextView) view.findViewById(R.id.list_member_id);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			addbtn = (ImageButton) view.findViewById(R.id.addbtn);
			havetxt = (TextView) view.findViewById(R.id.havetxt);
			view_emp = view.findViewById(R.id.view_emp);
			userinfolay = view.findViewById(R.id.userinfolay);
			lineimg = view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
	    }
    }
    /**
     * Opens MyContactsTeamActivity, then sends an analytics event whose "entry" is the phone
     * address book.
     */
    private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 跳转到加入通讯录的群组列表
			Intent intent = new Intent(mContext, MyContactsTeamActivity.class);
			mContext.startActivity(intent);
			//统计通过联系人方式加入工作组
				HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "phone_address_book");
			MobclickAgent.onEvent(mContext, "linkman_join_workgroup", map);
		}
	};
	/**
	 * Case 2 shows the loading spinner. Cases 1 and 0 hide it, so a row reused from the loading
	 * state loses it. Any other value leaves the views as they were.
	 */
	private void setData_0(ViewHolder0 holder, int position) {
		switch (emptyType) {
		case 2:
			setTextViewTopDrawable(mContext, holder.list_contact_lay, R.drawable.nearby_head_empty);
			holder.list_contact_lay.setText(R.string.tips_nearby_no_location);
			holder.list_qrcode_lay.setText("加载中");
			holder.loadingView.setVisibility(View.VISIBLE);
			break;
		case 1:
			setTextViewTopDrawable(mContext, holder.list_contact_lay, R.drawable.nearby_head_empty);
			holder.list_contact_lay.setText(R.string.tips_nearby_no_location);
			holder.list_qrcode_lay.setText("点击这里重新定位 ＞");
			holder.loadingView.setVisibility(View.GONE);
			break;
		case 0:				
			setTextViewTopDrawable(mContext, holder.list_contact_lay, R.drawable.nearby_empty_head1);
			holder.list_contact_lay.setText(R.string.tips_nearby_empty);
			holder.list_qrcode_lay.setText("您来创建第一个！");
			holder.loadingView.setVisibility(View.GONE);

			break;
		}
		
		// The same caller-supplied listener handles the lower text in all three states, for
		// example retrying location or creating a group.
		holder.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
	}
    protected void setData_1(ViewHolder1 holder, NearGroup nearGroup, int position) {
		setDataText(holder, nearGroup, position);
    	holder.itemView.setTag(R.id.index, position);
	}
    private void setDataText(ViewHolder1 holder, NearGroup pf, int position){
    	holder.name.setText(pf.getgroup_name());
    	
    	String dis = "";
    	try {
			// The distance string is read as metres. Example: "850" gives 0.85 km, which is under
			// 1, so it becomes 850 and shows as "850m". "2500" gives 2.5 and shows as "2.50km"
			// through the "#.00" format.
			double douDis = Double.parseDouble(pf.getdistance())/1000;
			DecimalFormat df=new DecimalFormat("#.00");
			dis = dis+df.format(douDis);
			if(douDis < 1){
				int inDis = (int) (douDis*1000);
				dis = inDis+"m";
			}else{
				dis = dis + "km";
			}
			holder.user_id.setText(dis);
		} catch (NumberFormatException e) {
			holder.user_id.setText(R.string.nolocation);
		}

		holder.view_emp.setVisibility(View.GONE);
		// Only the final row shows lastimg in place of the divider line. Every other row resets
		// both views, because recycled holders keep their old visibility.
		if(position == getItemCount() - 1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		// An is_added value of exactly "1" shows the already-added text. Anything else, null
		// included, shows the add button, tagged with this group so addclicklistener knows what to
		// add.
		if("1".equals(pf.getis_added())){
			holder.havetxt.setVisibility(View.VISIBLE);
			holder.addbtn.setVisibility(View.GONE);
		}else{
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.VISIBLE);
			holder.addbtn.setOnClickListener(addclicklistener);
			holder.addbtn.setTag(pf);
		}
		holder.avator.setTag(pf.getgroup_avatar());
		// Group type 2 gets company avatar options. It also gets a right-hand icon when
		// attestation status is 1; otherwise any icon is cleared, so a recycled row cannot keep a
		// stale one.
		if(pf.getGroup_type() == 2){
			if(pf.getAttestation_status() == 1){
				BaseUtil.setTextViewRightDrawable(mContext, holder.name, R.drawable.ico_company);
			}else{
				BaseUtil.setTextViewNullDrawable(mContext, holder.name);
			}
			ImageLoader.getInstance().displayImage(pf.getgroup_avatar(), holder.avator, options_company, null);
		}else{
			BaseUtil.setTextViewNullDrawable(mContext, holder.name);
			ImageLoader.getInstance().displayImage(pf.getgroup_avatar(), holder.avator, options, null);
		}

		// This keyed tag is separate from the plain tag set above, which keeps the avatar URL, so
		// both values stay on the view.
		holder.avator.setTag(R.id.TAG,pf);
		holder.userinfolay.setOnClickListener(itemclicklistener);
		holder.userinfolay.setTag(pf);
    }	


	@Override
	public int getItemCount() {
		// Returns 1 when the list is null or empty, to make room for the placeholder row.
		if(userList != null && !userList.isEmpty()){
			return userList.size();
		}
		return 1;
	}
	/**
	 * True for null or the empty string, false otherwise, whitespace included.
	 */
	protected boolean isNull(String value) {
		if (value == null || "".equals(value))
			return true;
		return false;
	}

	public static void setTextViewTopDrawable(Context mContext, TextView v,
			int topResourceId) {
		Drawable drawableTop = mContext.getResources().getDrawable(topResourceId);
		// setCompoundDrawables draws using the drawable's own bounds, so without this call the
		// image would have zero size and not show.
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),drawableTop.getMinimumHeight());
		v.setCompoundDrawables(null,drawableTop, null, null);
	}
}
