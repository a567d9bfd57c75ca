/*
 * Shows a fixed grid of six category tiles, each with a hard-coded icon and title, and overlays a
 * "new" badge or a VIP badge using counts supplied through setCollegeTypeNum. Until those counts
 * arrive, every badge is hidden. Once they are set, setNewAndVip compares each category's count
 * with the first count saved in preferences under that category's key, and shows the new badge
 * when the count has grown. A tile click hides that tile's new badge, re-applies its VIP badge and
 * reports the tile position to the listener.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeTypeNum;

import xtom.frame.util.PreferenceUtil;

public class CollegeTypeRvAdapter extends RecyclerView.Adapter {
    Context context;
    CollegeTypeNum collegeTypeNum;
    /**
     * Checked when a tile is clicked. While it is null, a click changes nothing on screen.
     */
    OnItemClickTypeListener onItemClickTypeListener;//item点击监听
    public CollegeTypeRvAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置学院六个专题item上面的内容
     */
    public void setCollegeTypeNum(CollegeTypeNum collegeTypeNum){
        // Null is ignored, so counts stay set until another non-null value replaces them. Each
        // accepted update rebinds all six tiles.
        if (collegeTypeNum != null){
            this.collegeTypeNum = collegeTypeNum;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_college_type_rv, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        //设置学院专题的图片、标题
        if(position == 0){
            viewHolder.collegeType.setImageResource(R.drawable.college_type_guanli_icon);
            viewHolder.typeTitle.setText("管理");
            if(collegeTypeNum != null){
                setNewAndVip(viewHolder,"one",collegeTypeNum.getGuanli(),collegeTypeNum.isVipGuanli());
            }else{
                // Before any counts arrive, both badges are hidden so that a recycled tile shows
                // neither.
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }else if (position == 1){
            viewHolder.collegeType.setImageResource(R.drawable.college_type_zhichang_icon);
            viewHolder.typeTitle.setText("职场");
            if(collegeTypeNum != null){
                setNewAndVip(viewHolder,"four",collegeTypeNum.getZhichang(),collegeTypeNum.isVipZhichang());
            }else{
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }else if (position == 2){
            viewHolder.collegeType.setImageResource(R.drawable.college_type_jinrong_icon);
            viewHolder.typeTitle.setText("金融");
            if(collegeTypeNum != null){
                setNewAndVip(viewHolder,"five",collegeTypeNum.getJinrong(),collegeTypeNum.isVipJinrong());
            }else{
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }else if (position == 3){
            viewHolder.collegeType.setImageResource(R.drawable.college_type_yingxiao_icon);
            viewHolder.typeTitle.setText("营销");
            if(collegeTypeNum != null){
                setNewAndVip(viewHolder,"two",collegeTypeNum.getYingxiao(),collegeTypeNum.isVipYingxiao());
            }else{
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }else if (position == 4){
            viewHolder.collegeType.setImageResource(R.drawable.college_type_qinggan_icon);
            viewHolder.typeTitle.setText("EQ");
            if(collegeTypeNum != null){
                setNewAndVip(viewHolder,"three",collegeTypeNum.getQinggan(),collegeTypeNum.isVipQinggan());
            }else{
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }else if (position == 5){
            viewHolder.collegeType.setImageResource(R.drawable.college_type_guo_icon);
            viewHolder.typeTitle.setText("国学");
            if(collegeTypeNum != null){
                setNewAndVip(viewHolder,"six",collegeTypeNum.getGuoxue(),collegeTypeNum.isVipGuoxue());
            }else{
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }
        //设置item的点击事件
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, nothing happens, not even the badge change.
                if (onItemClickTypeListener != null){
                    if (position == 0) {
                        // When counts are missing, the VIP badge keeps its current state. The new
                        // badge is hidden either way.
                        if (collegeTypeNum != null){
                            if (collegeTypeNum.isVipGuanli()){
                                viewHolder.collegeVip.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.collegeVip.setVisibility(View.GONE);
                            }
                        }
                        // Only the view changes. The saved count stays the same, so the next bind
                        // with the same counts shows the new badge again.
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }else if(position == 1){
                        if (collegeTypeNum != null){
                            if (collegeTypeNum.isVipZhichang()){
                                viewHolder.collegeVip.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.collegeVip.setVisibility(View.GONE);
                            }
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }else if(position == 2){
                        if (collegeTypeNum != null){
                            if (collegeTypeNum.isVipJinrong()){
                                viewHolder.collegeVip.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.collegeVip.setVisibility(View.GONE);
                            }
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }else if(position == 3){
                        if (collegeTypeNum != null){
                            if (collegeTypeNum.isVipYingxiao()){
                                viewHolder.collegeVip.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.collegeVip.setVisibility(View.GONE);
                            }
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }else if(position == 4){
                        if (collegeTypeNum != null){
                            if (collegeTypeNum.isVipQinggan()){
                                viewHolder.collegeVip.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.collegeVip.setVisibility(View.GONE);
                            }
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }else if(position == 5){
                        if (collegeTypeNum != null){
                            if (collegeTypeNum.isVipGuoxue()){
                                viewHolder.collegeVip.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.collegeVip.setVisibility(View.GONE);
                            }
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }
                    // Called after the badge update, with a bound position from 0 to 5.
                    onItemClickTypeListener.clickTypeListener(position);
                }
            }
        });

    }
    /**
     * Decides both badges for one tile. The key is written only when nothing is stored yet (the -1
     * default), so later binds compare against that first saved count. Example: a first bind with
     * num 10 stores 10 and shows no new badge. A later bind with num 12 shows the new badge and
     * hides the VIP badge. A later bind with num 10 or less hides the new badge and shows the VIP
     * badge only if is_vip is true.
     */
    private void setNewAndVip(ViewHolder viewHolder,String key,int num,boolean is_vip){
        //判断new：未保存过数量时先保存当前数量
        int workKV = PreferenceUtil.getIntWithDefault(context,key,-1);
        // -1 means "never saved", so a stored count of -1 is handled the same way as no stored
        // count.
        if(workKV == -1){
            viewHolder.collegeTypeNew.setVisibility(View.GONE);
            if(collegeTypeNum != null){
                PreferenceUtil.putInt2(context,key, num);
                if(is_vip){
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            }else{
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }else{
            // The new badge takes priority over the VIP badge: whenever the new badge shows, the
            // VIP badge is hidden.
            if(collegeTypeNum != null && num > workKV){
                viewHolder.collegeVip.setVisibility(View.GONE);
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            }else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if(collegeTypeNum != null){
                    if(is_vip){
                        viewHolder.collegeVip.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.collegeVip.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        // There are always six tiles, whatever the data. onBindViewHolder handles only positions 0
        // to 5.
        return 6;
    }

    /**
     * Caches the four views that each tile binds, looked up once per holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ImageView collegeType;//专题类型图片
        public ImageView collegeTypeNew;//专题类型是否有最新图片
        public ImageView collegeVip;//专题类型是否有会员图片
        public TextView typeTitle;//专题类型标题
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            collegeType = (ImageView) itemView.findViewById(R.id.collegeType);
            collegeTypeNew = (ImageView) itemView.findViewById(R.id.collegeTypeNew);
            collegeVip = (ImageView) itemView.findViewById(R.id.collegeVip);
            typeTitle = (TextView) itemView.findViewById(R.id.typeTitle);
        }
    }

    public void setOnItemClickListener(OnItemClickTypeListener onItemClickTypeListener){
        this.onItemClickTypeListener = onItemClickTypeListener;
    }

    public interface OnItemClickTypeListener{
        void clickTypeListener(int position);
    }
}
