/*
 * Shows attendance sign-in records in one of two layouts. In the first, a single member's log sits
 * under one user header. In the second, used when showAllData is set, records are grouped by
 * attendance index with a header before each new group. Each row shows time, type, status, date,
 * and an optional address, approval, remark and horizontal photo strip. Tapping a photo builds
 * image infos for all of the record's photos and asks the host BaseCompatActivity to show them,
 * starting at the tapped one. The host sets the list, the data type for the empty message, the
 * user header data and the showAllData flag through setters.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PictureAdapter3;
import org.lanvavo.dingwork.view.DingAvatarView;

public class AttendanceSignStatisticsMyLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * The constructor casts the Context, so the adapter must be created with a BaseCompatActivity
     * or it throws ClassCastException.
     */
    private BaseCompatActivity activity;
    private List<AttendanceSignStatisticsEntity> allRulesList;
    private int userId;
    private String userName;
    private String userAvatar;
    /**
     * Chooses the empty-state message; stays 0 until setDataType is called.
     */
    private int type;
    /**
     * false puts one user header at position 0; true puts a header wherever the attendance index
     * changes.
     */
    private boolean showAllData = false;

    public AttendanceSignStatisticsMyLogsAdapter(Context context) {
        activity = (BaseCompatActivity) context;
    }

    public void setShowAllData(boolean show) {
        showAllData = show;
    }

    /**
     * Expects the clicked view's plain tag to hold the photo string and its R.id.TAG tag to hold a
     * JSON array of objects with photo and photo_large keys. Every entry becomes an image info,
     * but only the entry whose photo matches receives the clicked ImageView and supplies the start
     * index. For example, three photos with the second one clicked give a list of three and index
     * 1.
     */
    private View.OnClickListener imgclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = 0;
            String imgIdString = (String) view.getTag();
            JSONArray jsonArray = (JSONArray) view.getTag(R.id.TAG);
            ArrayList imgarray = new ArrayList();
            // A missing array leaves the list empty and the index at 0, and the viewer is still
            // started.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject tmObj = jsonArray.getJSONObject(i);
                        if (imgIdString.equals(tmObj.getString("photo")))
                        {
                            index = i;
                            imgarray.add(activity.getImageInfos((ImageView) view, tmObj.getString("photo_large"),imgIdString));
                        }
                        else
                            imgarray.add(activity.getImageInfos(null, tmObj.getString("photo_large"), tmObj.getString("photo")));
                    } catch (JSONException e) {
                        // An entry that fails to parse is skipped after printing the stack trace,
                        // and the loop continues.
                        e.printStackTrace();
                    }
                }
            }
            activity.startToShowPicAnimationActivity(index, imgarray);

        }
    };

    /**
     * Performs the same lookup as imgclicklistener, building the image list and start index from
     * the view's two tags.
     */
    private View.OnClickListener imgclicklistener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = 0;
            String imgIdString = (String) view.getTag();
            JSONArray jsonArray = (JSONArray) view.getTag(R.id.TAG);
            ArrayList imgarray = new ArrayList();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject tmObj = jsonArray.getJSONObject(i);
                        if (imgIdString.equals(tmObj.getString("photo")))
                        {
                            index = i;
                            imgarray.add(activity.getImageInfos((ImageView) view, tmObj.getString("photo_large"),imgIdString));
                        }
                        else
                            imgarray.add(activity.getImageInfos(null, tmObj.getString("photo_large"), tmObj.getString("photo")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            activity.startToShowPicAnimationActivity(index, imgarray);

        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_EMPTY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_emptyview, parent, false);
            return new EmptyHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_singlemember, parent, false);
            return new RuleHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RuleHolder) {
            RuleHolder ruleHolder = (RuleHolder) holder;
            AttendanceSignStatisticsEntity rules = allRulesList.get(position);
            if (showAllData) {
                boolean bshow;
                // A header shows at position 0 and wherever the attendance index differs from the
                // row above. For example, indexes 3, 3, 5 give headers at positions 0 and 2, so
                // only consecutive rows with equal indexes share a header.
                if (position == 0)
                    bshow = true;
                else {
                    AttendanceSignStatisticsEntity lastrules = allRulesList.get(position - 1);
                    if(rules.getAttendanceIndex() != lastrules.getAttendanceIndex())
                        bshow = true;
                    else
                        bshow = false;
                }

                if (bshow) {
                    ruleHolder.nameView.setText(rules.getAttendanceName());
                    // In this mode the header shows the log icon and the record's sign count
                    // instead of the avatar.
                    ruleHolder.avatarView.setVisibility(View.GONE);
                    ruleHolder.icon.setImageResource(R.drawable.attendance_log_icon);
                    ruleHolder.icon.setVisibility(View.VISIBLE);
                    ruleHolder.totalView.setText(String.valueOf(rules.getSignNum()));
                    ruleHolder.userInfoLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // Visibility is set in both branches because a recycled holder may still show
                    // the header of a previous row.
                    ruleHolder.userInfoLayout.setVisibility(View.GONE);
                }
            } else {
                if (position == 0) {
                    ruleHolder.nameView.setText(userName);
                    ruleHolder.avatarView.setAvatarInfo(userAvatar, userName, String.valueOf(userId));
                    // getItemCount equals the list size here, since a RuleHolder is only bound
                    // when the list is non-empty.
                    ruleHolder.totalView.setText(String.valueOf(getItemCount()));
                    ruleHolder.userInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    ruleHolder.userInfoLayout.setVisibility(View.GONE);
                }
            }
            ruleHolder.timeView.setText(rules.getSignTime());
            AttendanceSignViewControl.getInstance();
            AttendanceSignViewControl.setSignTypeView(ruleHolder.typeView, rules.getSignType());
            AttendanceSignViewControl.getInstance();
            AttendanceSignViewControl.setSignStatusView(ruleHolder.statusView, rules.getSignStatus());
            ruleHolder.dateView.setText(rules.getSignDate());
            // Null and empty addresses both hide the address line.
            if (rules.getSignAddress() == null || rules.getSignAddress().isEmpty()) {
                ruleHolder.addressView.setVisibility(View.GONE);
            } else {
                ruleHolder.addressView.setVisibility(View.VISIBLE);
                ruleHolder.addressView.setText(rules.getSignAddress());
            }
            // Any non-null approval shows the line; its text and look are left to
            // setSignApproveView.
            if (rules.getSignApprove() != null) {
                ruleHolder.approveView.setVisibility(View.VISIBLE);
                AttendanceSignViewControl.getInstance();
                AttendanceSignViewControl.setSignApproveView(ruleHolder.approveView, rules.getSignApprove());
            } else {
                ruleHolder.approveView.setVisibility(View.GONE);
            }
            // The text is set even for a null remark, but the next line hides the view when the
            // remark is null or empty.
            ruleHolder.etcView.setText("备注： " + rules.getRemark());
            ruleHolder.etcView.setVisibility(rules.getRemark() == null || rules.getRemark().isEmpty() ? View.GONE : View.VISIBLE);
            ArrayList<String> photoArray = rules.getPhotoArray();
            if (null != photoArray && !photoArray.isEmpty()) {
                // A fresh horizontal layout manager and PictureAdapter3 are created on every bind,
                // so a recycled row never keeps another record's photos.
                LinearLayoutManager layoutManagerimg = new LinearLayoutManager(activity);
                layoutManagerimg.setOrientation(LinearLayoutManager.HORIZONTAL);
                ruleHolder.img_rv.setLayoutManager(layoutManagerimg);
                PictureAdapter3 pictureAdapter = new PictureAdapter3(activity, photoArray,false);
                pictureAdapter.setAllPictures(rules.getPhotoJsonArray());
                // imgclicklistener goes to the picture adapter; on a click it needs the two view
                // tags described above to locate the photos.
                pictureAdapter.setOnItemDelLitener2(imgclicklistener);
                ruleHolder.img_rv.setAdapter(pictureAdapter);
                ruleHolder.img_rv.setVisibility(photoArray.isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                ruleHolder.img_rv.setVisibility(View.GONE);
            }
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // Types 1 to 5 each select their own message; any other value, including the default
            // 0, keeps this general one.
            String emptyviewstr = "没有考勤记录哟~";
            switch (type) {
                case 1: emptyviewstr = "没有迟到记录哟~"; break;
                case 2: emptyviewstr = "没有早退记录哟~"; break;
                case 3: emptyviewstr = "没有缺勤记录哟~"; break;
                case 4: emptyviewstr = "没有请假记录哟~"; break;
                case 5: emptyviewstr = "没有外出记录哟~"; break;
            }
            emptyHolder.emptyView.setText(emptyviewstr);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list maps to the single placeholder row.
        if (allRulesList == null || allRulesList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Never 0: a null or empty list counts as one placeholder row.
        return (allRulesList == null || allRulesList.isEmpty()) ? 1 : allRulesList.size();
    }

    public void setDataList(List<AttendanceSignStatisticsEntity> list) {
        // Keeps the caller's list by reference without notifying; the caller must notify the
        // adapter to rebind.
        allRulesList = list;
    }

    public void setDataType(int _type) {
        type = _type;
    }

    /**
     * Read only by the position-0 header when showAllData is false.
     */
    public void setUserData(int _userid,String _userName,String userAvatar) {
        userId = _userid;
        userName = _userName;
        this.userAvatar = userAvatar;
    }

    /**
     * Holds one row's views; etcView is a RadioButton used here only to show the remark text.
     */
    class RuleHolder extends RecyclerView.ViewHolder {
        DingAvatarView avatarView;
        TextView nameView;
        TextView totalView;
        View userInfoLayout;
        ImageView icon;
        TextView typeView;
        TextView timeView;
        TextView statusView;
        TextView dateView;
        TextView addressView;
        TextView approveView;
        RadioButton etcView;
        RecyclerView img_rv;


        public RuleHolder(View itemView) {
            super(itemView);
            avatarView = (DingAvatarView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            totalView = (TextView) itemView.findViewById(R.id.total);
            userInfoLayout = itemView.findViewById(R.id.user_info_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            timeView = (TextView) itemView.findViewById(R.id.time);
            typeView = (TextView) itemView.findViewById(R.id.type);
            statusView = (TextView) itemView.findViewById(R.id.status);
            dateView = (TextView) itemView.findViewById(R.id.date);
            addressView = (TextView) itemView.findViewById(R.id.address);
            approveView = (TextView) itemView.findViewById(R.id.approve);
            etcView = (RadioButton) itemView.findViewById(R.id.etc);
            img_rv = (RecyclerView)itemView.findViewById(R.id.img_rv);
        }
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView emptyView;
        public EmptyHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.emptyview);
        }
    }
}
