/*
 * Lists the members of one group, each row with avatar, name and four counts formatted into text.
 * Tapping the name area or one of the counts opens AttendanceSignStatisticsActivity for that
 * member. The host sets the list, date range, group and team ids, user status and team name
 * through setters, and the click handler reads those fields at tap time. A null or empty list
 * produces one placeholder row.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.DingAvatarView;

public class AttendanceSignStatisticsSelGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private Context activity;
    private List<AttendanceSignStatisticsEntity> allRulesList;
    private int topDateType;
    private String topDateStartStr;
    private String topDateEndStr;
    private int groupid;
    private int teamid;
    /**
     * Passed last to startAction; null until setTeamname is called.
     */
    private String teamname;
    private int userStatus;

    public AttendanceSignStatisticsSelGroupAdapter(Context context) {
        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_EMPTY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_emptyview, parent, false);
            return new EmptyHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_singlegroup, parent, false);
            return new RuleHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RuleHolder) {
            RuleHolder ruleHolder = (RuleHolder) holder;
            AttendanceSignStatisticsEntity rules = allRulesList.get(position);
            ruleHolder.nameView.setText(rules.getUserName());
            // Here the uid is turned into a string for the avatar, while the click handler parses
            // it as an integer.
            ruleHolder.avatarView.setAvatarInfo(rules.getUserAvatar(), rules.getUserName(), String.valueOf(rules.getUid()));
            // Each count is inserted with %s, so whatever the getter returns is shown in its
            // string form.
            ruleHolder.signMembers.setText(String.format("打卡：%s次", rules.getSignMembers()));
            ruleHolder.laterMembers.setText(String.format("迟到：%s次", rules.getLaterMembers()));
            ruleHolder.earlyMembers.setText(String.format("早退：%s次", rules.getEarlyMembers()));
            ruleHolder.emptyMembers.setText(String.format("缺卡：%s次", rules.getEmptyMembers()));
            // The codes here are name and sign 0, later 1, early 2, empty 3, which differs from
            // the all-groups adapter.
            setLayoutClickListener(ruleHolder.nameLayout, rules, 0);
            setLayoutClickListener(ruleHolder.signMembers, rules, 0);
            setLayoutClickListener(ruleHolder.laterMembers, rules, 1);
            setLayoutClickListener(ruleHolder.earlyMembers, rules, 2);
            setLayoutClickListener(ruleHolder.emptyMembers, rules, 3);
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            emptyHolder.emptyView.setText("没有考勤记录哟~");
        }
    }

    private void setLayoutClickListener(View view, AttendanceSignStatisticsEntity entity, int type) {
        // The entity is stored as a view tag and read on click, so a recycled view opens the
        // member it was last bound to.
        view.setTag(R.id.TAG, entity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceSignStatisticsEntity entity = (AttendanceSignStatisticsEntity) view.getTag(R.id.TAG);
                // Passes the literal 2, the member's uid, groupid, teamid, the member's name, the
                // tapped type, the date type and range, the member's avatar, userStatus and
                // teamname.
                AttendanceSignStatisticsActivity.startAction(
                        activity,
                        2,
                        Integer.parseInt(entity.getUid()),
                        groupid,
                        teamid,
                        entity.getUserName(),
                        type,
                        topDateType,
                        topDateStartStr,
                        topDateEndStr,
                        entity.getUserAvatar(),
                        userStatus,
                        teamname
                );
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (allRulesList == null || allRulesList.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Never 0: a null or empty list gives 1, so the placeholder row appears.
        return (allRulesList == null || allRulesList.isEmpty()) ? 1 : allRulesList.size();
    }

    public void setDataList(List<AttendanceSignStatisticsEntity> list) {
        // Stored by reference; the caller must notify the adapter so the RecyclerView rebinds.
        allRulesList = list;
    }

    /**
     * These values are read at click time, so they must be set before the user taps a row.
     */
    public void setTopDateType(int type,String startdatestr,String enddatestr,int _groupid,int _teamid) {
        topDateType = type;
        topDateStartStr = startdatestr;
        topDateEndStr = enddatestr;
        groupid = _groupid;
        teamid = _teamid;
    }

    public void setUserStatus(int status) {
        userStatus = status;
    }

    public void setTeamname(String Teamname) {
        this.teamname = Teamname;
    }

    /**
     * Caches the row's views once; the four count views also act as click targets.
     */
    static class RuleHolder extends RecyclerView.ViewHolder {
        DingAvatarView avatarView;
        TextView nameView;
        TextView signMembers;
        TextView laterMembers;
        TextView earlyMembers;
        TextView emptyMembers;
        View nameLayout;

        public RuleHolder(View itemView) {
            super(itemView);
            avatarView = (DingAvatarView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            signMembers = (TextView) itemView.findViewById(R.id.sign_counts);
            laterMembers = (TextView) itemView.findViewById(R.id.later_counts);
            earlyMembers = (TextView) itemView.findViewById(R.id.early_counts);
            emptyMembers = (TextView) itemView.findViewById(R.id.empty_counts);
            nameLayout = itemView.findViewById(R.id.name_layout);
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
