/*
 * Binds one company's departments and members into a single RecyclerView list. The list has one
 * header row with the company name and a home button, then one row per department, then one row
 * per member. getItemViewType and getItemCount decide the row layout from which of the two lists
 * is null. onBindViewHolder turns an adapter position into an index in the matching list by
 * subtracting the rows above it. Clicks on any row go to the one OnClickItemListener set through
 * setOnClickListener.
 */
package org.lanvavo.dingwork.parent_son_company.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.parent_son_company.entity.CompanyDepartment;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.view.DingAvatarView;
import org.lanvavo.dingwork.view.RoundImageView;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives the base ViewHolder and picks
 * the row kind with instanceof checks.
 */
public class ParentCompanyDepartmentAdatper extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. The codes
     * also tell which block of rows a position falls in.
     */
    private  final int TYPE_HEAD =0;
    private  final int TYPE_DEPARTMENT =1;
    private  final int TYPE_MEMBER =2;
    /**
     * Image options for member avatars: cached on disk but not in memory.
     */
    private DisplayImageOptions options2;

    String companyName;
    /**
     * A null list means that block of rows is absent. An empty list gives zero rows.
     */
    List<CompanyDepartment.DepartmentBean> departmentBeans = new ArrayList<>();
    List<MembersBean> membersBeans = new ArrayList<>();

    Context context;

    /**
     * A null companyDepartment leaves both lists as the empty ArrayLists from the field
     * initializers, so the adapter still shows just the header.
     */
    public  ParentCompanyDepartmentAdatper(Context context, String companyName, CompanyDepartment companyDepartment){
        this.context =  context;
        this.companyName =companyName;
        if (companyDepartment != null) {
            departmentBeans = companyDepartment.getDepartment();
            membersBeans =companyDepartment.getMembers();
        }
        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Unlike the constructor, a null argument here sets both lists to null. getItemViewType and
     * getItemCount then treat both blocks as absent and show only the header row.
     */
    public  void setCompanyDepartment(CompanyDepartment companyDepartment){
        if (companyDepartment != null) {
            departmentBeans = companyDepartment.getDepartment();
            membersBeans =companyDepartment.getMembers();
        }else {
            departmentBeans = null;
            membersBeans =null;
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces both lists as given, either of which may be null, and redraws every row.
     */
    public  void  setDatas(List<CompanyDepartment.DepartmentBean> departmentBeans,List<MembersBean> membersBeans){
        this.departmentBeans  =departmentBeans;
        this.membersBeans =membersBeans;
        notifyDataSetChanged();
    }

    /**
     * Each view type inflates its own row layout and wraps it in the matching holder. A type
     * outside the three constants leaves vh null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder vh = null;
        View view = null;
        switch (viewType) {
            case TYPE_HEAD:
                view = LayoutInflater.from(context).inflate(R.layout.item_parent_company_department_head, parent, false);
                vh = new ParentCompanyDepartmentAdatper.ViewHolderHead(view);
                break;
            case TYPE_DEPARTMENT:
                view = LayoutInflater.from(context).inflate(R.layout.item_parent_company_department, parent, false);
                vh = new ParentCompanyDepartmentAdatper.ViewHolderDepartMent(view);
                break;
            case TYPE_MEMBER:
                view = LayoutInflater.from(context).inflate(R.layout.item_parent_company_department_member, parent, false);
                vh = new ParentCompanyDepartmentAdatper.ViewHolderMember(view);

                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The header holder has no list index. It only shows the company name and wires the home
        // button.
        if (holder instanceof ParentCompanyDepartmentAdatper.ViewHolderHead) {
            final ParentCompanyDepartmentAdatper.ViewHolderHead viewHolderHead = (ParentCompanyDepartmentAdatper.ViewHolderHead) holder;
            // The name is set only when non-empty, so an empty name leaves whatever text the
            // header layout already holds.
            if (!TextUtils.isEmpty(companyName)) {
                viewHolderHead.companyNameTv.setText(companyName);
            }
            viewHolderHead.companyGoHomeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickItemHomeBtListener();
                    }
                }
            });
        } else if (holder instanceof ParentCompanyDepartmentAdatper.ViewHolderDepartMent) {
            // Position 0 is the header, so department rows start at position 1 and index 0 of
            // departmentBeans.
            int realposition = position - 1;
            // This is the view type of the row just above. It is TYPE_HEAD only for the first
            // department, so the divider line shows only above that row.
            final int datatype = getItemViewType(realposition);
            ParentCompanyDepartmentAdatper.ViewHolderDepartMent viewHolderDepartment = (ParentCompanyDepartmentAdatper.ViewHolderDepartMent) holder;
            final CompanyDepartment.DepartmentBean departmentBean =  departmentBeans.get(realposition);
            if(datatype==TYPE_HEAD){
                viewHolderDepartment.line.setVisibility(View.VISIBLE);
            }else {
                viewHolderDepartment.line.setVisibility(View.GONE);
            }

            viewHolderDepartment.departmentNameTv.setText(departmentBean.getFullname());
            // Avatars that don't start with "http" are relative paths and get a fixed base URL
            // prepended.
            if(departmentBean.getAvatarThumb().startsWith("http")){
                viewHolderDepartment. departmentAvatarIv.setAvatarInfoNoDef(departmentBean.getAvatarThumb(),  departmentBean.getFullname(),departmentBean.getId(),34,34);
            }else {
                viewHolderDepartment. departmentAvatarIv.setAvatarInfoNoDef("https://cdn.example/" +departmentBean.getAvatarThumb(),   departmentBean.getFullname(),departmentBean.getId(),34,34);
            }
            viewHolderDepartment.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickItemDepartMentListener(departmentBean);
                    }
                }
            });
        }else if (holder instanceof ParentCompanyDepartmentAdatper.ViewHolderMember) {
            // Also the position of the row above. When that row is a department or the header,
            // this is the first member row, and only then is its divider shown.
            int realposition = position - 1;
            final int datatype = getItemViewType(realposition);

            ParentCompanyDepartmentAdatper.ViewHolderMember viewHoldermember = (ParentCompanyDepartmentAdatper.ViewHolderMember) holder;

            if (datatype==TYPE_DEPARTMENT||datatype==TYPE_HEAD ) {
                viewHoldermember.line.setVisibility(View.VISIBLE);
            }else {
                viewHoldermember.line.setVisibility(View.GONE);
            }
            // Members come after the header and every department row. Example: with 3 departments,
            // position 5 gives 5 - 3 - 1 = member index 1. With no department list, the index
            // stays position - 1.
            if(departmentBeans!=null){
                realposition =position- departmentBeans.size() - 1;
            }
            final MembersBean membersBean = membersBeans.get(realposition);
            // Role "admin" shows the creator icon, "leader" shows the yellow leader tag, and any
            // other role hides both. Every branch sets both views because holders are reused
            // between rows.
            if ("admin".equals(membersBean.getRole())) {
                viewHoldermember.managerIv.setVisibility(View.VISIBLE);
                viewHoldermember.managerIv.setImageResource(R.drawable.company_creater);
                viewHoldermember.isLeader.setVisibility(View.GONE);
            } else if ("leader".equals(membersBean.getRole())) {
                viewHoldermember.managerIv.setVisibility(View.GONE);
                viewHoldermember.isLeader.setVisibility(View.VISIBLE);
                viewHoldermember.isLeader.setBackgroundResource(R.drawable.shape_yellow_bg_2);
                viewHoldermember.isLeader.setTextColor(0xffffae00);
            } else {
                viewHoldermember.managerIv.setVisibility(View.GONE);
                viewHoldermember.isLeader.setVisibility(View.GONE);
            }
            // Without an avatar URL, a colored circle with the name's last two characters stands
            // in for the photo.
            if (TextUtils.isEmpty(membersBean.getAvatar())) {
                noLogoImg(viewHoldermember, membersBean.getUserName(),membersBean.getUid());
            } else {
                viewHoldermember.color_avatar_fl.setVisibility(View.GONE);
                viewHoldermember.avatarIv.setVisibility(View.VISIBLE);

                if(membersBean.getAvatar().startsWith("http")){
                    ImageLoader.getInstance().displayImage(membersBean.getAvatar(), viewHoldermember.avatarIv, options2);
                }else {
                    ImageLoader.getInstance().displayImage("https://cdn.example/" + membersBean.getAvatar(), viewHoldermember.avatarIv, options2);
                }
            }
            viewHoldermember.departmentNameTv.setText(membersBean.getUserName());
            viewHoldermember.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickItemMemeberListener(membersBean);
                    }
                }
            });

        }
    }

    /**
     * Fills the holder's placeholder avatar. The background color comes from the uid's last
     * character and the text from the user name's last two characters. The first parameter is the
     * row holder, despite its name.
     */
    private void noLogoImg(ViewHolderMember membersBean, String userName,String uid) {
        membersBean.avatarIv.setVisibility(View.INVISIBLE);
        membersBean.color_avatar_fl.setVisibility(View.VISIBLE);
        int index = 0;
        if (!TextUtils.isEmpty(uid)) {
            // The last character of the uid picks the color. Example: a uid ending in '7' parses
            // to 7. A non-digit fails to parse and leaves index at 0.
            String colorIndexStr = uid.substring(uid.length() - 1);
            try {
                index = Integer.parseInt(colorIndexStr);
            } catch (NumberFormatException e) {
            }
        }
        int imgResID = 0;
        try {
            // Looks up the drawable field bg_oval_<index> on R.drawable by reflection and reads
            // its resource id. Example: index 7 reads R.drawable.bg_oval_7.
            imgResID = Integer.parseInt(R.drawable.class.getDeclaredField("bg_oval_" + index).get(null).toString());
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, falls back to bg_oval_0.
            imgResID = R.drawable.bg_oval_0;
            e.printStackTrace();
        }
        membersBean.color_img_iv.setBackgroundResource(imgResID);
        // Names of up to two characters are shown whole. Longer names show only their last two
        // characters, so "abcde" shows "de". A null or empty name shows nothing.
        String nickName = "";
        if (!TextUtils.isEmpty(userName)) {
            int length = userName.length();
            if (length <= 2) {
                nickName = userName;
            } else {
                nickName = userName.substring(userName.length() - 2);
            }
        }
        membersBean.avatar_name_tv.setText(nickName);
    }

    /**
     * With both lists, position 0 is the header, 1 to departments.size() are departments, and the
     * rest are members. Example: 2 departments and 3 members give header 0, departments 1–2,
     * members 3–5. With one list null, every non-zero position belongs to the other list. With
     * both null, every position is reported as the header.
     */
    @Override
    public int getItemViewType(int position) {
        if(departmentBeans != null && membersBeans != null ){// all
            if(position ==0){
                return  TYPE_HEAD;
            }else if(position <=departmentBeans.size() ){
                return  TYPE_DEPARTMENT;
            }else {
                return  TYPE_MEMBER;
            }
        }else  if(departmentBeans != null && membersBeans == null ){
            if(position ==0){
                return  TYPE_HEAD;
            }else {
                return  TYPE_DEPARTMENT;
            }
        }else  if(departmentBeans == null && membersBeans != null ){
            if(position ==0){
                return  TYPE_HEAD;
            }else {
                return  TYPE_MEMBER;
            }
        }
        return TYPE_HEAD;
    }

    /**
     * One header row plus the size of each non-null list. It never returns less than 1.
     */
    @Override
    public int getItemCount() {
        if(departmentBeans != null && membersBeans != null ){
            return  departmentBeans.size() + membersBeans.size() + 1 ;
        }else  if(departmentBeans != null && membersBeans == null ){
            return  departmentBeans.size()  + 1 ;
        }else  if(departmentBeans == null && membersBeans != null ){
            return 1+ membersBeans.size() ;
        }
        return 1;
    }

    /**
     * Caches the header row's views so binding does no findViewById lookups.
     */
    public static class ViewHolderHead extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView companyNameTv, companyGoHomeTv;

        public ViewHolderHead(View convertView) {
            super(convertView);
            rootView = convertView;
            companyGoHomeTv= (TextView) convertView.findViewById(R.id.companyGoHomeTv);
            companyNameTv= (TextView) convertView.findViewById(R.id.companyNameTv);
        }
    }
    /**
     * Holds a department row's views. line is the divider shown only on the first department.
     */
    public static class ViewHolderDepartMent extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;
        public DingAvatarView departmentAvatarIv;
        public TextView departmentNameTv;

        public ViewHolderDepartMent(View convertView) {
            super(convertView);
            rootView = convertView;
            line=  convertView.findViewById(R.id.line);
            departmentAvatarIv= (DingAvatarView) convertView.findViewById(R.id.departmentAvatarIv);
            departmentNameTv= (TextView) convertView.findViewById(R.id.departmentNameTv);
        }
    }

    /**
     * Holds a member row's views. avatarIv and color_avatar_fl are alternatives: binding shows one
     * and hides the other.
     */
    public static class ViewHolderMember extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;
        public RoundImageView avatarIv;
        public FrameLayout color_avatar_fl;
        public ImageView color_img_iv;
        public TextView avatar_name_tv;
        public ImageView managerIv;
        public TextView departmentNameTv,isLeader;

        public ViewHolderMember(View convertView) {
            super(convertView);
            rootView = convertView;
            line=  convertView.findViewById(R.id.line);
            avatarIv= (RoundImageView) convertView.findViewById(R.id.avatarIv);
            color_avatar_fl= (FrameLayout) convertView.findViewById(R.id.color_avatar_fl);
            color_img_iv= (ImageView) convertView.findViewById(R.id.color_img_iv);
            avatar_name_tv= (TextView) convertView.findViewById(R.id.avatar_name_tv);
            managerIv= (ImageView) convertView.findViewById(R.id.managerIv);
            departmentNameTv= (TextView) convertView.findViewById(R.id.departmentNameTv);
            isLeader= (TextView) convertView.findViewById(R.id.isLeader);
        }
    }
    /**
     * Null until setOnClickListener is called. Each click handler checks it first, so clicks
     * before then do nothing.
     */
    ParentCompanyDepartmentAdatper.OnClickItemListener onClickItemListener;


    /**
     * 设置监听
     */
    public void setOnClickListener(ParentCompanyDepartmentAdatper.OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
    /**
     * Callbacks for the three row kinds: the header home button, a department row, or a member
     * row, with the bound entity passed on.
     */
    public interface OnClickItemListener {
        void clickItemHomeBtListener();

        void clickItemDepartMentListener(CompanyDepartment.DepartmentBean departmentBean);

        void clickItemMemeberListener(MembersBean membersBean);
    }
}
