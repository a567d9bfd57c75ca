/*
 * Builds the list of nearby companies and discussion groups that a user can join, with an optional
 * leading header row that holds QR-scan and phone-contacts entries. When isOnlyAddTeam is false,
 * adapter position 0 is the header and data row i sits at position i+1, so getItemViewType,
 * onBindViewHolder and getItemCount shift by one together. Each data row shows a name, a rounded
 * distance range and an avatar loaded through the shared ImageLoader with options chosen by group
 * type. It also shows either an "already added" label or an add button. Click handlers come from
 * outside through the set…lisener methods and read the NearGroup stored in the clicked view's tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MyContactsTeamActivity;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

public class AddTeamRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	protected Context mContext;
	private ArrayList<NearGroup> userList;
	private LayoutInflater mInflater;
	private View.OnClickListener addclicklistener;//添加按钮的监听
	private View.OnClickListener itemclicklistener;//详情通信录讨论组详情的监听
    private View.OnClickListener qrcodeclicklistener;//扫一扫
	
	/**
	 * Decides whether the header row exists: true makes every position a data row, and false
	 * reserves position 0 for the header. The constructor sets it to true.
	 */
	private boolean isOnlyAddTeam=false;
	private ArrayList<NoteName> note_names;
	/**
	 * Only the reference is swapped and nothing is notified, so the caller has to refresh the
	 * adapter before the RecyclerView redraws.
	 */
	public void setList(ArrayList<NearGroup> user_list) {
  		this.userList = user_list;
	
	}
    /**
     * 是否显示 附近的企业/讨论组
     * @param isShowNearby
     */
    public void isShowFirstHead(boolean isShowNearby){
        this.isShowNearby=isShowNearby;
    }
	/**
	 * Listeners are attached while rows are bound, so rows that are already bound keep the old
	 * listener until they are bound again.
	 */
	public void setaddlisener(View.OnClickListener addclicklistener){
		this.addclicklistener=addclicklistener;
	}
	public void setitemlisener(View.OnClickListener itemclicklistener){
		this.itemclicklistener=itemclicklistener;
	}	
    public void setqrlisener(View.OnClickListener qrcodeclicklistener){
        this.qrcodeclicklistener=qrcodeclicklistener;
    }
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	public static final int VIEWTYPE_1 =1;//正常的item
	private static final int VIEWTYPE_0 =0;
	private int companyNum;// 附近公司个数
    private boolean isShowNearby=true;//显示附近公司/讨论组

	public AddTeamRecyclerAdapter(Context context, ArrayList<NearGroup> userList,
			int companyNum) {
		this.isOnlyAddTeam=true;
		this.mContext = context;
		this.mInflater=LayoutInflater.from(context);
		this.userList = userList;
		this.companyNum = companyNum;

		// Team avatars use team_image while loading, for an empty URI and on failure, and are
		// cached on disk but not in memory.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).cacheInMemory(false)
				.cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();

		// Company avatars use RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888
		// and keeps the memory cache smaller.
		options_company = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();

	}

	private DisplayImageOptions options;
	private DisplayImageOptions options_company;

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	if(viewType == VIEWTYPE_0){
	        View view = mInflater.inflate(R.layout.listitem_addteam_0,parent,false);
	        return new ViewHolder0(view);
    	}
    	else if(viewType == VIEWTYPE_1){
	        View view = mInflater.inflate(R.layout.listitem_addteam,parent,false);
	        return new ViewHolder1(view);
    	}
    	return null;
    }
    @Override
    public int getItemViewType(int position) {
        if(position==0&&!isOnlyAddTeam){
            return VIEWTYPE_0;
        }
        else{
            return VIEWTYPE_1;
        }
	}
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolder0){
            setData_0((ViewHolder0) holder,position);
        }
        else if(holder instanceof ViewHolder1){
            ViewHolder1 holderInstance=(ViewHolder1)holder;
            // Maps the adapter position to a list index. With the header, position 3 reads
            // userList.get(2); without it, position 3 reads get(3). The group goes into the row's
            // plain tag so that code holding the view can recover it.
            NearGroup group=userList.get(isOnlyAddTeam?position:position-1);
            setData_1(holderInstance,group,position);
            holderInstance.itemView.setTag(group);
        }
    }
    /**
     * Opens MyContactsTeamActivity from the header's contact entry and records two Umeng events,
     * one of them carrying entry=phone_address_book.
     */
    private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, MyContactsTeamActivity.class);
            mContext.startActivity(it);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry","phone_address_book");
            MobclickAgent.onEvent(mContext, "linkman_join_workgroup", map);
            MobclickAgent.onEvent(mContext, "743_joincompanyorteam_contact");

            
        }
    };

    private void setData_0(ViewHolder0 holder,int position){
        holder.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
        holder.list_contact_lay.setOnClickListener(mycontactconclicklistener);
    }
	/**
	 * 
	 * @param holder
	 * @param group
	 * @param position
	 */
    protected void setData_1(ViewHolder1 holder,NearGroup group,int position){
    	setDataText(holder,group,position);
       // Keyed tags such as R.id.index are stored beside the plain tag, so this does not overwrite
       // the group set in onBindViewHolder.
       holder.itemView.setTag(R.id.index, position-1);
    }
    private void setDataText(ViewHolder1 holder, NearGroup group,int position){
        
        holder.name.setText(group.getgroup_name());
        try {
            // The value is divided by 1000 and treated as kilometres. Text that Double.parseDouble
            // rejects jumps to the catch and shows the nolocation string.
            double dis= Double.parseDouble(group.getdistance()) / 1000;
            // Up to 10 km the value is only rounded up to a whole kilometre, so 4.2 becomes 5. Up
            // to 100 km it is rounded up to tens: 25.3 gives ceil(2.53)*10 = 30. Up to 1000 km it
            // is rounded up to hundreds: 350 gives ceil(3.5)*100 = 400. Above 1000 km only the
            // final ceil applies.
            if(dis<=10.0){//千米小于等于10
                
            }else if(dis <= 100.0){//千米小于100
                dis=Math.ceil(dis/10)*10;
            }
            else if(dis <= 1000.0){//千米小于1000
                dis=Math.ceil(dis/100)*100;
            }
            // A distance of exactly 0 stays 0, because ceil leaves it unchanged.
            String distance=(int)Math.ceil(dis)+"公里以内";//取近似值 ，往大数值取 0-1值按1算
            holder.user_id.setText(distance);
        }
        catch (NumberFormatException e){
            holder.user_id.setText(R.string.nolocation);
        }
        // view_emp shows only above the first data row, which is position 1 when the header takes
        // position 0 and position 0 otherwise.
        if(!isOnlyAddTeam){//是组织查找
            if(position==1){//是第一个
                holder.view_emp.setVisibility(View.VISIBLE);
            }
            else{
                holder.view_emp.setVisibility(View.GONE);
            }
        }
        else{
            if(position==0){//是第一个
                holder.view_emp.setVisibility(View.VISIBLE);
            }
            else{
                holder.view_emp.setVisibility(View.GONE);
            }
        }
        // getItemCount already counts the header, so the last adapter position is the last data
        // row in both modes.
        if(position==getItemCount()-1){//是最后一个
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        }
        else{
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

      // is_added is compared as the string "1", so any other value, null included, shows the add
      // button. The button's tag carries the group so the shared listener can tell which row was
      // tapped.
      if ("1".equals(group.getis_added())) {
          holder.havetxt.setVisibility(View.VISIBLE);
          holder.addbtn.setVisibility(View.GONE);
      } else {
          holder.havetxt.setVisibility(View.GONE);
          holder.addbtn.setVisibility(View.VISIBLE);
          holder.addbtn.setOnClickListener(addclicklistener);
          holder.addbtn.setTag(group);
      }

      // The plain tag gets the avatar URL and the R.id.TAG key later gets the group; both are kept
      // because one of them is keyed.
      holder.avator.setTag(group.getgroup_avatar());
      // Type 2 groups use the company options, and a verified one (attestation status 1) gets
      // ico_company to the right of its name. Every other case clears that drawable, so a recycled
      // holder does not keep the icon from an earlier row.
      if (group.getGroup_type() == 2) {
          if (group.getAttestation_status() == 1) {
              BaseUtil.setTextViewRightDrawable(mContext, holder.name, R.drawable.ico_company);
          } else {
              BaseUtil.setTextViewNullDrawable(mContext, holder.name);
          }
          ImageLoader.getInstance().displayImage(group.getgroup_avatar(),
                  holder.avator, options_company, null);
      }else{
          BaseUtil.setTextViewNullDrawable(mContext, holder.name);
          ImageLoader.getInstance().displayImage(group.getgroup_avatar(),
                  holder.avator, options, null);
      }
      holder.avator.setTag(R.id.TAG,group);
      // All rows share one itemclicklistener; the group in the tag tells which row was tapped.
      holder.userinfolay.setOnClickListener(itemclicklistener);
      holder.userinfolay.setTag(group);
  }

    class ViewHolder0 extends RecyclerView.ViewHolder {
        
        View list_contact_lay;
        View list_qrcode_lay;

        public ViewHolder0(View itemView) {
            super(itemView);
            list_contact_lay = itemView.findViewById(R.id.list_contact_lay);
            list_qrcode_lay = itemView.findViewById(R.id.list_qrcode_lay);
        }
    }
	class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView name,user_id;
        ImageView avator;
        ImageButton addbtn;
        TextView havetxt;
        View view_emp;
        View userinfolay;
        View lineimg;
        ImageView lastimg;
        public ViewHolder1(View itemView) {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.list_member_name);
            user_id= (TextView) itemView.findViewById(R.id.list_member_id);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            addbtn = (ImageButton) itemView.findViewById(R.id.addbtn);
            havetxt =(TextView) itemView.findViewById(R.id.havetxt);
            view_emp = itemView.findViewById(R.id.view_emp);
            userinfolay = itemView.findViewById(R.id.userinfolay);
            lineimg = itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
        }
    }

	protected boolean isNull(String str) {
		return (str == null || "".equals(str));
	}

	/**
	 * 数据总数
	 */
	@Override
	public int getItemCount() {
		// A null list counts as empty. When the header is shown, the count is then still 1.
		int num = userList == null ? 0 : userList.size();
        return isOnlyAddTeam?num:num+1;
	}

}
