/*
 * Shows a list of members in two kinds of row. Rows whose type is "1" are preset members: they are
 * always drawn selected and shaded and cannot be toggled. Every other row is a normal row that the
 * user can toggle. getItemViewType picks the kind for each MembersBean, and onBindViewHolder fills
 * the row. Each tap on a normal row edits selectPeoples and then passes that whole list to the
 * OnClickItemListener. Members passed in startSelectPeoples are also drawn selected and shaded,
 * but they are never added to selectPeoples.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.view.DingAvatarView;

public class AddHUiqianPeopleAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order. setDatas replaces this list and redraws every row.
     */
    List<MembersBean> datas = new ArrayList<>();

    /**
     * Members the user has ticked by tapping, matched by uid. The list starts empty and grows or
     * shrinks only in the click handler below.
     */
    ArrayList<MembersBean> selectPeoples = new ArrayList<>();

    /**
     * Members chosen before this list opened. They are drawn selected and shaded, and this adapter
     * never copies them into selectPeoples.
     */
    ArrayList<MembersBean> startSelectPeoples = new ArrayList<>();

    Context context;

    /**
     * Only used as the number in the header text over the first preset row; it is not derived from
     * datas.
     */
    int defaultMembersSize = 0;

    /**
     * May be null; the click handler checks it before each call.
     */
    OnClickItemListener onClickItemListener;

    /**
     * Stores the caller's list references as given, so later changes the caller makes to them show
     * up on the next bind.
     */
    public AddHUiqianPeopleAdapter(Context context, List<MembersBean> datas, int defaultMembersSize, ArrayList<MembersBean> startSelectPeoples) {
        this.context = context;
        this.datas = datas;
        this.defaultMembersSize = defaultMembersSize;
        this.startSelectPeoples = startSelectPeoples;
    }

    public void setDatas(List<MembersBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    private final int TYPE_DEFAULT = 0;
    private final int TYPE_NORMAL = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DEFAULT: {
                // Both kinds inflate the same layout and differ only in how onBindViewHolder fills
                // it.
                final View view = LayoutInflater.from(context).inflate(R.layout.item_add_huiqian_people, parent,false);
                return new ViewHolderDefault(view);
            }
            case TYPE_NORMAL: {
                final View view = LayoutInflater.from(context).inflate(R.layout.item_add_huiqian_people, parent,false);
                return new ViewHolderNormal(view);
            }
            default: {
                // getItemViewType only returns the two types above, so this branch is not reached.
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MembersBean membersBean = datas.get(position);
        if (holder instanceof ViewHolderDefault) {
            final ViewHolderDefault vhd = (ViewHolderDefault) holder;
            // The preset header appears only on position 0, so it shows only when a preset row is
            // first in datas.
            if(position == 0){
                vhd.title.setText("流程已默认设置"+defaultMembersSize+"人会签");
                vhd.title.setVisibility(View.VISIBLE);
            }else {
                vhd.title.setText("");
                vhd.title.setVisibility(View.GONE);
            }
            // Preset rows get no click listener, so tapping them changes nothing.
            vhd.selectIv.setSelected(true);
            vhd.selectShadeView.setVisibility(View.VISIBLE);
            vhd.nickname.setText(membersBean.getNickname());
            // An avatar value starting with "http" is used as is; any other value is treated as a
            // path and appended to a fixed base URL. The 34,34 pair is passed to the avatar view
            // unchanged.
            if(membersBean.getAvatar().startsWith("http")){
                vhd.avatar.setAvatarInfoNoDef(membersBean.getAvatar(), membersBean.getNickname(), membersBean.getUid(),34,34);
            }else {
                vhd.avatar.setAvatarInfoNoDef("https://avatar-storage.example/" + membersBean.getAvatar(), membersBean.getNickname(), membersBean.getUid(),34,34);
            }
        } else if (holder instanceof ViewHolderNormal) {
            final ViewHolderNormal viewHolderNormal = (ViewHolderNormal) holder;
            // A normal row gets the header when it starts the list or follows a preset row. For
            // example, with types [1,1,0,0], position 0 shows the preset header and position 2
            // shows this one.
            if(position == 0 || getItemViewType(position-1) == TYPE_DEFAULT){
                viewHolderNormal.title.setText("新增会签人");
                viewHolderNormal.title.setVisibility(View.VISIBLE);
            }else {
                viewHolderNormal.title.setText("");
                viewHolderNormal.title.setVisibility(View.GONE);
            }
            viewHolderNormal.selectShadeView.setVisibility(View.GONE);

            // The icon and shade are reset before the checks below because a recycled holder may
            // still carry the state of another member.
            viewHolderNormal.selectIv.setSelected(false);
            viewHolderNormal.selectShadeView.setVisibility(View.GONE);
            // A normal row is shown ticked when its uid is in selectPeoples.
            for(int k=0;k<selectPeoples.size();k++){
                if(membersBean.getUid().equals(selectPeoples.get(k).getUid())){
                    viewHolderNormal.selectIv.setSelected(true);
                }
            }
            //把本来选中的默认设置
            for(int j=0;j<startSelectPeoples.size();j++){
                // A uid in startSelectPeoples also adds the shade. The empty listener makes the
                // shade clickable, so taps that land on it are consumed there.
                if(membersBean.getUid().equals(startSelectPeoples.get(j).getUid())){
                    viewHolderNormal.selectIv.setSelected(true);
                    viewHolderNormal.selectShadeView.setVisibility(View.VISIBLE);
                    viewHolderNormal.selectShadeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }

            viewHolderNormal.nickname.setText(membersBean.getNickname());
            if(membersBean.getAvatar().startsWith("http")){
                viewHolderNormal.avatar.setAvatarInfoNoDef(membersBean.getAvatar(), membersBean.getNickname(), membersBean.getUid(),34,34);
            }else {
                viewHolderNormal.avatar.setAvatarInfoNoDef("https://avatar-storage.example/" + membersBean.getAvatar(), membersBean.getNickname(), membersBean.getUid(),34,34);
            }
            // The toggle follows the icon's current selected state, not a lookup in selectPeoples.
            viewHolderNormal.selectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderNormal.selectIv.isSelected()) {
                        viewHolderNormal.selectIv.setSelected(false);
                        // Removes every entry with this uid. The i-- keeps the element that shifts
                        // into slot i from being skipped: with [A,A,B], removing index 0 gives
                        // [A,B], and i goes back to 0 to check the next A.
                        for(int i=0;i<selectPeoples.size();i++){
                            if(membersBean.getUid().equals(selectPeoples.get(i).getUid())){
                                selectPeoples.remove(i);
                                i--;
                            }
                        }
                    } else {
                        viewHolderNormal.selectIv.setSelected(true);
                        selectPeoples.add(membersBean);
                    }
                    // The listener receives the adapter's own selectPeoples object, so later taps
                    // keep changing the list it holds.
                    if(onClickItemListener != null){
                        onClickItemListener.clickItemSelectBtListener(selectPeoples);
                    }
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Compares with the constant first, so a null type gives a normal row.
        if("1".equals(datas.get(position).getType())){
            return TYPE_DEFAULT;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // A null datas list shows an empty list.
        return datas == null?0:datas.size();
    }

    /**
     * Both holders look up the same ids because both kinds inflate the same layout. Only the
     * holder class tells onBindViewHolder which binding to apply.
     */
    public static class ViewHolderDefault extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public TextView nickname;
        public DingAvatarView avatar;
        public ImageView selectIv;
        public View selectShadeView;
        public RelativeLayout selectRlBt;

        public ViewHolderDefault(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.title = rootView.findViewById(R.id.title);
            this.nickname = rootView.findViewById(R.id.nickname);
            this.avatar = rootView.findViewById(R.id.avatar);
            this.selectIv = rootView.findViewById(R.id.selectIv);
            this.selectShadeView = rootView.findViewById(R.id.selectShadeView);
            this.selectRlBt = rootView.findViewById(R.id.selectRlBt);
        }
    }
    public static class ViewHolderNormal extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public TextView nickname;
        public DingAvatarView avatar;
        public ImageView selectIv;
        public View selectShadeView;
        public RelativeLayout selectRlBt;


        public ViewHolderNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.title = rootView.findViewById(R.id.title);
            this.nickname = rootView.findViewById(R.id.nickname);
            this.avatar = rootView.findViewById(R.id.avatar);
            this.selectIv = rootView.findViewById(R.id.selectIv);
            this.selectShadeView = rootView.findViewById(R.id.selectShadeView);
            this.selectRlBt = rootView.findViewById(R.id.selectRlBt);
        }
    }

    /**
     * Called after every toggle of a normal row, with the current selection.
     */
    public interface OnClickItemListener{
        public void clickItemSelectBtListener(ArrayList<MembersBean> selectPeoples);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnClickListener(OnClickItemListener onClickListener){
        this.onClickItemListener = onClickListener;
    }
}
