/*
 * Lists groups and companies, each row showing avatar, name, code, relation or joined state and an
 * add button, and opens the matching screen when a row is tapped. The constructor prepares two
 * rounded-avatar image option sets, one for company groups (type 2) and one for all others.
 * getView inflates a row once through get, binds it via setData_1 and setDataText, then stores the
 * NearGroup as the row's plain tag for the click handler. The isAddParentSonCompany flag, fixed at
 * construction, switches both binding and tap handling to a parent and subsidiary linking flow.
 * Otherwise isFromSearch, set through setSearch, chooses the source label and type passed to the
 * group page, and add-button taps go to the listener given to setaddlisener.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.GroupPageActivity2;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.parent_son_company.activity.AddParentCompanyVerifyActivity;
import org.lanvavo.dingwork.parent_son_company.activity.ApplyCompanyInfoActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class SeaTeamListAdapter extends XtomAdapter {
    /**
     * Replaced by setList; getCount reads it directly, so a null list shows no rows.
     */
    private ArrayList<NearGroup> userList;
    /**
     * Avatar settings for non-company groups, with team_image shown while loading, for empty URIs
     * and on failure.
     */
    private DisplayImageOptions options;
    /**
     * Avatar settings for company groups (type 2), with creat_company as the placeholder in the
     * same three cases.
     */
    private DisplayImageOptions option_company;
    /**
     * Set through setaddlisener and attached to each add button that setDataText wires, with that
     * row's NearGroup as the button's tag.
     */
    private View.OnClickListener addclicklistener;
    private Activity mActivity;
    private XtomListView mListView;

    /**
     * context must be an Activity: it is cast to one and used both to start screens and to reach
     * the window manager, so any other Context throws ClassCastException here.
     */
    public SeaTeamListAdapter(Context context, ArrayList<NearGroup> list, XtomListView mListView, boolean isAddParentSonCompany, String myCompanyId, String myCompanyName) {
        super(context);
        this.userList = list;
        this.mActivity = (Activity) context;
        this.mListView = mListView;
        // Field initializers declared further down run before this constructor body, so these
        // assignments are not overwritten by them.
        this.isAddParentSonCompany = isAddParentSonCompany;
        this.myCompanyId = myCompanyId;
        this.myCompanyName = myCompanyName;
        if (userList == null) {
            size = 0;
        } else {
            size = userList.size();
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both option sets decode in RGB_565, cache in memory and on disk, and round the corners
        // with radius 6.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        option_company = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Kept equal to the list length by the constructor and setList.
     */
    private int size;

    /**
     * Only swaps the list and recounts size; no redraw is requested here.
     */
    public void setList(ArrayList<NearGroup> list) {
        this.userList = list;
        if (userList == null) {
            size = 0;
        } else {
            size = userList.size();
        }
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = get();
        }
        // position indexes userList directly, with no header offset.
        final NearGroup myContasts = userList.get(position);
        setData_1(convertView, myContasts, position);
        // The click listener reads this plain tag at tap time, so a recycled row always opens the
        // item it was last bound to.
        convertView.setTag(myContasts);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NearGroup myContasts = (NearGroup) v.getTag();
                // In linking mode the tapped company becomes the target of an application. The
                // intent carries its id, name and current relation, plus the caller's own company
                // id and name.
                if (isAddParentSonCompany) {
                    Intent intent = new Intent(mContext, ApplyCompanyInfoActivity.class);
                    intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_SEARCH);
                    intent.putExtra("targetCompanyId", myContasts.getid());
                    intent.putExtra("targetCompanyName", myContasts.getgroup_name());
                    intent.putExtra("relation", myContasts.getRelation());
                    intent.putExtra("myCompanyId", myCompanyId);
                    intent.putExtra("myCompanyName", myCompanyName);

                    intent.putExtra("isStartApply", true);
                    mActivity.startActivity(intent);

                } else {
                    // When is_added is "1" the group home page opens with name, id and type; any
                    // other value, null included, opens the group page with avatar, code, location
                    // and certification status instead.
                    if ("1".equals(myContasts.getis_added())) {
                        // 已经加入群了
                        Intent intent = new Intent(mActivity,
                                GroupHomePageActivity.class);
                        intent.putExtra("groupnamestr",
                                myContasts.getgroup_name());
                        intent.putExtra("groupidstr", myContasts.getid());
                        intent.putExtra("type", myContasts.getGroup_type());
                        mActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity,
                                GroupPageActivity2.class);
                        intent.putExtra("groupavatorstr",
                                myContasts.getgroup_avatar());
                        intent.putExtra("groupnamestr",
                                myContasts.getgroup_name());
                        intent.putExtra("groupidstr", myContasts.getid());
                        intent.putExtra("groupcode", myContasts.getgroup_code());
                        intent.putExtra("grouppositionstr",
                                myContasts.getlocation());
                        intent.putExtra("groupavatar_large",
                                myContasts.getgroup_avatar_large());
                        // Search and other entry differ both in the fromstr label and in fromtype,
                        // which is 4 for search and 2 otherwise.
                        intent.putExtra("fromstr", isFromSearch ? "搜索"
                                : mActivity.getResources().getString(
                                R.string.near_team));
                        intent.putExtra("groupAttestation_status",
                                myContasts.getAttestation_status());
                        if (isFromSearch) {
                            intent.putExtra("fromtype", 4);
                        } else {
                            intent.putExtra("fromtype", 2);
                        }
                        intent.putExtra("type", myContasts.getGroup_type());
                        mActivity.startActivity(intent);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Builds the row view with its ViewHolder1 stored under the R.id.TAG key, leaving the plain
     * tag free for the NearGroup.
     */
    private View get() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_seateam, null);
        ViewHolder1 holder = new ViewHolder1();
        findViewText1(holder, view);
        view.setTag(R.id.TAG, holder);
        return view;
    }

    /**
     * Set via setSearch; read only when a row not marked as added is tapped.
     */
    private boolean isFromSearch = false;

    private void setData_1(View view, NearGroup contacts, int position) {
        ViewHolder1 holder = (ViewHolder1) view.getTag(R.id.TAG);
        setDataText(holder, contacts, position);
        // Also records the row position under the R.id.index key.
        view.setTag(R.id.index, position);
    }

    private void setDataText(ViewHolder1 holder, NearGroup contacts, int position) {
        holder.name.setText(contacts.getgroup_name());
        try {
            holder.user_id.setText("盯盯号："
                    + (contacts.getgroup_code()));
        } catch (NumberFormatException e) {
            holder.user_id.setText(R.string.nolocation);
        }
        // Only the first row shows the view_emp spacer.
        if (position == 0) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }

        // The last row swaps the divider lineimg for lastimg; with five items, position 4 shows
        // lastimg and positions 0 to 3 show lineimg.
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        // In linking mode, a company already related as "mother" or "child" gets a colored badge
        // and its add button loses its listener. Any other relation hides the badge and wires the
        // add button with the row's NearGroup as its tag.
        if (isAddParentSonCompany) {
            if ("mother".equals(contacts.getRelation())) {
                holder.guanxiTv.setVisibility(View.VISIBLE);
                holder.guanxiTv.setText("母公司");
                holder.guanxiTv.setTextColor(0xfff89d00);
                holder.guanxiTv.setBackgroundResource(R.drawable.shape_yellow_bg_2);
                holder.addbtn.setImageResource(R.drawable.icon_add_3);
                holder.addbtn.setOnClickListener(null);
            } else if ("child".equals(contacts.getRelation())) {
                holder.guanxiTv.setVisibility(View.VISIBLE);
                holder.guanxiTv.setText("子公司");
                holder.guanxiTv.setTextColor(0xff3f8cf2);
                holder.guanxiTv.setBackgroundResource(R.drawable.shape_blue_bg_2);
                holder.addbtn.setImageResource(R.drawable.icon_add_3);
                holder.addbtn.setOnClickListener(null);
            } else {
                holder.guanxiTv.setVisibility(View.GONE);
                holder.addbtn.setImageResource(R.drawable.add_m2);
                holder.addbtn.setTag(contacts);
                holder.addbtn.setOnClickListener(addclicklistener);
            }
        } else {
            // Outside linking mode, groups with is_added "1" show havetxt in place of the add
            // button.
            if ("1".equals(contacts.getis_added())) {
                holder.havetxt.setVisibility(View.VISIBLE);
                holder.addbtn.setVisibility(View.GONE);
            } else {
                holder.havetxt.setVisibility(View.GONE);
                holder.addbtn.setVisibility(View.VISIBLE);
                holder.addbtn.setImageResource(R.drawable.add_m2);
                holder.addbtn.setOnClickListener(addclicklistener);
                holder.addbtn.setTag(contacts);
            }
        }

        // The avatar's plain tag holds the avatar URL; its R.id.TAG tag, set at the end, holds the
        // NearGroup that imgclicklistener reads.
        holder.avator.setTag(contacts.getgroup_avatar());
        // Group type 2 uses the company placeholder, and gets ico_company at the right of the name
        // when attestation_status is 1. Otherwise the drawable is cleared, so recycled rows do not
        // keep it.
        if (contacts.getGroup_type() == 2) {
            if (contacts.getAttestation_status() == 1) {
                BaseUtil.setTextViewRightDrawable(mContext, holder.name,
                        R.drawable.ico_company);
            } else {
                BaseUtil.setTextViewNullDrawable(mContext, holder.name);
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(contacts.getgroup_avatar(),
                    holder.avator, option_company, null);
        } else {
            BaseUtil.setTextViewNullDrawable(mContext, holder.name);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(contacts.getgroup_avatar(),
                    holder.avator, options, null);
        }

        holder.avator.setTag(R.id.TAG, contacts);
    }

    private static class ViewHolder1 {
        TextView name;
        ImageView avator, lastimg;
        View lineimg;
        ImageButton addbtn;
        TextView havetxt, guanxiTv;
        TextView user_id;
        View view_emp;
    }

    private void findViewText1(ViewHolder1 holder, View view) {
        holder.name = (TextView) view.findViewById(R.id.list_member_name);
        holder.guanxiTv = (TextView) view.findViewById(R.id.guanxiTv);
        holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
        holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
        holder.addbtn = (ImageButton) view.findViewById(R.id.addbtn);
        holder.havetxt = (TextView) view.findViewById(R.id.havetxt);
        holder.view_emp = (View) view.findViewById(R.id.view_emp);
        holder.lineimg = (View) view.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);

    }

    /**
     * The listener receives the add button, whose tag is the row's NearGroup.
     */
    public void setaddlisener(View.OnClickListener addclicklistener) {
        this.addclicklistener = addclicklistener;
    }

    public void setSearch(boolean isFromSearch) {
        this.isFromSearch = isFromSearch;
    }

    /**
     * Set only by the constructor, so a different mode needs a new adapter.
     */
    private boolean isAddParentSonCompany = false;// 是否为添加母子公司的页面
    /**
     * Own company id and name, forwarded to ApplyCompanyInfoActivity in linking mode.
     */
    String myCompanyId;
    String myCompanyName;

    public void setCompanyNum(int companyNum) {
        this.companyNum = companyNum;
    }

    private int companyNum = 0;

    /**
     * Expects the clicked view's R.id.TAG tag to hold a NearGroup, as setDataText puts on the
     * avatar. It opens ShowLargePicActivity with a one-item list holding the large avatar,
     * starting at index 0.
     */
    private View.OnClickListener imgclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NearGroup userinfo = (NearGroup) v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, ShowLargePicActivity.class);
            ArrayList<String> pic_strs = new ArrayList<String>();
            pic_strs.add(userinfo.getgroup_avatar_large());
            intent.putStringArrayListExtra("imagelist", pic_strs);
            intent.putExtra("position", 0);
            mContext.startActivity(intent);
        }
    };

}
