/*
 * Shows a flat RecyclerView list of company members. It works in one of two modes chosen at
 * construction. In plain mode a row tap reports that member to the listener. In multiple-choice
 * mode each row has a checkbox-like selimg that toggles the member in selectMembersBeans and then
 * reports the whole list. Members in defaultMembersBeans are shown selected under a shade that
 * takes their taps. Selection is re-read from these lists on every bind, since row views are
 * reused.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.view.RoundImageView;

public class ParentCompanyMemberAdatper extends RecyclerView.Adapter {

    /**
     * The rows, one per member. getItemCount reads its size directly.
     */
    List<MembersBean> datas;
    Context context;
    /**
     * Chosen by the constructor used. Only the five-argument constructor can turn on
     * multiple-choice mode.
     */
    boolean isMultipleChoice= false;
    /**
     * Members the user has selected. The five-argument constructor and setSelectAll store the
     * caller's list object itself, so toggles here change the caller's list.
     */
    ArrayList<MembersBean> selectMembersBeans= new ArrayList<MembersBean>();
    private DisplayImageOptions options2;

    /**
     * Plain mode: no checkboxes, and a row tap reports the single member.
     */
    public  ParentCompanyMemberAdatper(Context context,List<MembersBean> membersBeans){
        this.context =  context;
        this.datas =membersBeans;
        isMultipleChoice= false;
        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Multiple-choice mode when isMultipleChoice is true. hasSelect seeds the selectable picks,
     * and defaultlSelect lists members shown as selected and locked.
     */
    public  ParentCompanyMemberAdatper(Context context,List<MembersBean> membersBeans,boolean isMultipleChoice,ArrayList<MembersBean> hasSelect,ArrayList<MembersBean> defaultlSelect){
        this.context =  context;
        this.datas =membersBeans;
        this.isMultipleChoice= isMultipleChoice;
        this.selectMembersBeans =hasSelect;
        this.defaultMembersBeans =defaultlSelect;
        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    public  void setDatas(List<MembersBean> membersBeans){
        this.datas =membersBeans;
        notifyDataSetChanged();
    }
    /**
     * Members shown as selected and not toggleable. Field initializers run before any constructor
     * body, so the five-argument constructor's assignment replaces this empty list even though the
     * field is declared below it.
     */
    ArrayList<MembersBean> defaultMembersBeans= new ArrayList<MembersBean>();
    /**
     * Replaces the selection list as given and redraws, so every row reads its checkbox state from
     * the new list.
     */
    public  void  setSelectAll(ArrayList<MembersBean> membersBeans){

        this.selectMembersBeans =membersBeans;
        notifyDataSetChanged();
    }

    /**
     * All rows use the member layout, so the view type is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder vh = null;
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.item_parent_company_department_member, parent, false);
        vh = new ParentCompanyMemberAdatper.ViewHolderMember(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

         final  ParentCompanyMemberAdatper.ViewHolderMember viewHolderMember = (ParentCompanyMemberAdatper.ViewHolderMember) holder;
            // The first divider is always hidden. line2 is hidden only on the first row, so
            // dividers sit between rows.
            viewHolderMember.line.setVisibility(View.GONE);
            final MembersBean membersBean =datas.get(position);
            if(position==0){
                viewHolderMember.line2.setVisibility(View.GONE);
            }else {
                viewHolderMember.line2.setVisibility(View.VISIBLE);
            }

            // In multiple-choice mode the select box is shown and the row tap is routed through
            // it. Otherwise the row tap goes straight to clickItemListener.
            if(isMultipleChoice ){
                //显示待选框
                viewHolderMember.selectIvRl.setVisibility(View.VISIBLE);
                // Toggles by the view's selected state: a selected box removes every entry with
                // this member's uid, and an unselected one adds this member. The listener then
                // gets the whole current selection list.
                viewHolderMember.selimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(viewHolderMember.selimg.isSelected()){
                            //已经选中，取消选择
                            viewHolderMember.selimg.setSelected(false);
                            for(int i=0;i< selectMembersBeans.size();i++){
                                if(membersBean.getUid().equals(selectMembersBeans.get(i).getUid())){
                                    selectMembersBeans.remove(i);
                                }
                            }

                        }else {
                            //没选中，变成选中状态
                            selectMembersBeans.add(membersBean);
                            viewHolderMember.selimg.setSelected(true);
                        }
                        if (onClickItemListener != null) {
                            onClickItemListener.clickItemSelectBtListener(selectMembersBeans);
                        }
                    }
                });
                // Reset before reapplying, because a reused holder may still carry the previous
                // row's selected state or shade.
                viewHolderMember.selimg.setSelected(false);
                viewHolderMember.selectShadeView.setVisibility(View.GONE);
                //选中状态处理-------

                for(int i=0;i< selectMembersBeans.size();i++){
                    // Members are matched by uid, not by object identity, so an equal-uid copy in
                    // the selection still checks the box.
                    if(membersBean.getUid().equals(selectMembersBeans.get(i).getUid())){
                        viewHolderMember.selimg.setSelected(true);
                    }
                }
                //默认状态处理
                for(int i=0;i< defaultMembersBeans.size();i++){
                    // A default member is marked selected and covered by the shade view. The
                    // shade's empty click listener keeps taps from reaching selimg underneath.
                    if(membersBean.getUid().equals(defaultMembersBeans.get(i).getUid())){
                        viewHolderMember.selimg.setSelected(true);
                        viewHolderMember.selectShadeView.setVisibility(View.VISIBLE);
                        viewHolderMember.selectShadeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //拦截事件
                            }
                        });
                    }
                }
                //选择一行时候，对选择框的触发
                viewHolderMember.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row tap reuses selimg's own click handler, so a tap anywhere on the
                        // row toggles the same way.
                        viewHolderMember.selimg.performClick();
                    }
                });
            }else {
                // Hides the select box, since stale visibility could carry over from a reused
                // holder.
                viewHolderMember.selectIvRl.setVisibility(View.GONE);
                viewHolderMember.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickItemListener != null) {
                            onClickItemListener.clickItemListener(membersBean);
                        }

                    }
                });
            }


            // Role "admin" shows the creator icon, "leader" shows the yellow leader tag, and any
            // other role hides both.
            if ("admin".equals(membersBean.getRole())) {
                viewHolderMember.managerIv.setVisibility(View.VISIBLE);
                viewHolderMember.managerIv.setImageResource(R.drawable.company_creater);
                viewHolderMember.isLeader.setVisibility(View.GONE);
            } else if ("leader".equals(membersBean.getRole())) {
                viewHolderMember.managerIv.setVisibility(View.GONE);
                viewHolderMember.isLeader.setVisibility(View.VISIBLE);
                viewHolderMember.isLeader.setBackgroundResource(R.drawable.shape_yellow_bg_2);
                viewHolderMember.isLeader.setTextColor(0xffffae00);
            } else {
                viewHolderMember.managerIv.setVisibility(View.GONE);
                viewHolderMember.isLeader.setVisibility(View.GONE);
            }

            // Avatar URLs not starting with "http" get a fixed base URL prepended. An empty one
            // falls back to the colored initials placeholder.
            if (TextUtils.isEmpty(membersBean.getAvatar())) {
                noLogoImg(viewHolderMember, membersBean.getUserName(),membersBean.getUid());
            } else {
                viewHolderMember.color_avatar_fl.setVisibility(View.GONE);
                viewHolderMember.avatarIv.setVisibility(View.VISIBLE);
                if(membersBean.getAvatar().startsWith("http")){
                    ImageLoader.getInstance().displayImage(membersBean.getAvatar(), viewHolderMember.avatarIv, options2);
                }else {
                    ImageLoader.getInstance().displayImage("https://cdn.example/" + membersBean.getAvatar(), viewHolderMember.avatarIv, options2);
                }
            }
            // The user name is preferred, and the nickname is used only when the user name is null
            // or empty.
            if(TextUtils.isEmpty(membersBean.getUserName())){
                viewHolderMember.departmentNameTv.setText(membersBean.getNickname());
            }else {
                viewHolderMember.departmentNameTv.setText(membersBean.getUserName());
            }



    }

    /**
     * Builds the placeholder avatar. The last uid character picks bg_oval_<digit>, with 0 for a
     * non-digit or empty uid. The text is the user name's last two characters, so "abcde" shows
     * "de".
     */
    private void noLogoImg(ViewHolderMember membersBean, String userName,String uid) {
        membersBean.avatarIv.setVisibility(View.INVISIBLE);
        membersBean.color_avatar_fl.setVisibility(View.VISIBLE);
        int index = 0;
        if (!TextUtils.isEmpty(uid)) {
            String colorIndexStr = uid.substring(uid.length() - 1);
            try {
                index = Integer.parseInt(colorIndexStr);
            } catch (NumberFormatException e) {
            }
        }
        int imgResID = 0;
        try {
            // The drawable id is read by reflection from R.drawable. Any failure, such as a
            // missing field, falls back to bg_oval_0.
            imgResID = Integer.parseInt(R.drawable.class.getDeclaredField("bg_oval_" + index).get(null).toString());
        } catch (Exception e) {
            imgResID = R.drawable.bg_oval_0;
            e.printStackTrace();
        }
        membersBean.color_img_iv.setBackgroundResource(imgResID);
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


    @Override
    public int getItemCount() {
        return  datas.size();
    }

    public static class ViewHolderMember extends RecyclerView.ViewHolder{
        public View rootView;
        public View line,line2;
        public RoundImageView avatarIv;
        public FrameLayout color_avatar_fl;
        public ImageView color_img_iv;
        public TextView avatar_name_tv;
        public ImageView managerIv,selimg;
        public RelativeLayout selectIvRl;
        public TextView departmentNameTv,isLeader;
        public View selectShadeView ;
        public ViewHolderMember(View convertView) {
            super(convertView);
            rootView = convertView;
            line=  convertView.findViewById(R.id.line);
            line2=  convertView.findViewById(R.id.line2);
            selimg= (ImageView) convertView.findViewById(R.id.selimg);
            selectShadeView =convertView.findViewById(R.id.selectShadeView);
            selectIvRl= (RelativeLayout) convertView.findViewById(R.id.selectIvRl);
            avatarIv= (RoundImageView) convertView.findViewById(R.id.avatarIv);
            color_avatar_fl= (FrameLayout) convertView.findViewById(R.id.color_avatar_fl);
            color_img_iv= (ImageView) convertView.findViewById(R.id.color_img_iv);
            avatar_name_tv= (TextView) convertView.findViewById(R.id.avatar_name_tv);
            managerIv= (ImageView) convertView.findViewById(R.id.managerIv);
            departmentNameTv= (TextView) convertView.findViewById(R.id.departmentNameTv);
            isLeader= (TextView) convertView.findViewById(R.id.isLeader);
        }
    }
    ParentCompanyMemberAdatper.OnClickItemListener onClickItemListener;


    /**
     * 设置监听
     */
    public void setOnClickListener(ParentCompanyMemberAdatper.OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
    public interface OnClickItemListener {
        void clickItemListener(MembersBean membersBean);
        void clickItemSelectBtListener(ArrayList<MembersBean> selectMembersBeans);
    }
}
