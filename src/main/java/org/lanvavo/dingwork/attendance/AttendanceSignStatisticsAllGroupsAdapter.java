/*
 * Lists one statistics row per attendance group, with the group name and five member counts, and
 * opens AttendanceSignStatisticsActivity for a group when its name or one of four count areas is
 * tapped. The host supplies the list with setDataList, the date range and ids with setTopDateType,
 * and the status with setUserStatus. The click handlers read those fields at tap time rather than
 * at bind time, so later setter calls also affect rows already on screen. A null or empty list
 * produces a single placeholder row instead of items.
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

public class AttendanceSignStatisticsAllGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * Context handed to AttendanceSignStatisticsActivity.startAction on every click.
     */
    private Context activity;
    /**
     * The caller's list, kept by reference and read on each bind and count.
     */
    private List<AttendanceSignStatisticsEntity> allRulesList;
    private int topDateType;
    private String topDateStartStr;
    private String topDateEndStr;
    /**
     * Passed to startAction just before the clicked row's own id.
     */
    private int groupid;
    private int teamid;
    private int userStatus;

    public AttendanceSignStatisticsAllGroupsAdapter(Context context) {
        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only getItemViewType chooses the type, so this layout is built only when the list is
        // null or empty.
        if (viewType == VIEW_TYPE_EMPTY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_emptyview, parent, false);
            return new EmptyHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_allgroups, parent, false);
            return new RuleHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RuleHolder) {
            RuleHolder ruleHolder = (RuleHolder) holder;
            // A RuleHolder exists only for a non-empty list, so position runs from 0 to size minus
            // 1 and indexes the list directly.
            AttendanceSignStatisticsEntity rules = allRulesList.get(position);
            ruleHolder.groupName.setText(rules.getGroupName());
            ruleHolder.totalMembers.setText(rules.getTotalMembers());
            ruleHolder.signMembers.setText(rules.getSignMembers());
            ruleHolder.laterMembers.setText(rules.getLaterMembers());
            ruleHolder.earlyMembers.setText(rules.getEarlyMembers());
            ruleHolder.emptyMembers.setText(rules.getEmptyMembers());
            // Listeners are reattached on every bind because holders are recycled and must point
            // at this row's entity.
            setDataListener(ruleHolder, rules);
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // The placeholder text is fixed here and does not depend on any type setting.
            emptyHolder.emptyView.setText("没有考勤记录哟~");
        }
    }

    /**
     * Maps each tappable area to the type code passed to startAction: group name 0, signed 1,
     * later 2, early 3, empty 4. The total count gets no listener.
     */
    private void setDataListener(RuleHolder ruleHolder, AttendanceSignStatisticsEntity rules) {
        setLayoutClickListener(ruleHolder.groupNameLayout, rules, 0);
        setLayoutClickListener(ruleHolder.signMembersLayout, rules, 1);
        setLayoutClickListener(ruleHolder.laterMembersLayout, rules, 2);
        setLayoutClickListener(ruleHolder.earlyMembersLayout, rules, 3);
        setLayoutClickListener(ruleHolder.emptyMembersLayout, rules, 4);
    }

    private void setLayoutClickListener(View view, AttendanceSignStatisticsEntity entity, int type) {
        // The entity rides on the view tag and is read back on click, so a recycled view opens the
        // row it was last bound to.
        view.setTag(R.id.TAG, entity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceSignStatisticsEntity rules = (AttendanceSignStatisticsEntity) view.getTag(R.id.TAG);
                // Arguments after the context are the literals 1 and 0, groupid, the row's id, its
                // group name, the tapped area's type, the date type and range, an empty string,
                // userStatus, and the group name again.
                AttendanceSignStatisticsActivity.startAction(
                        activity,
                        1,
                        0,
                        groupid,
                        rules.getId(),
                        rules.getGroupName(),
                        type,
                        topDateType,
                        topDateStartStr,
                        topDateEndStr,
                        "",
                        userStatus,
                        rules.getGroupName()
                );
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still reports one row (see getItemCount), so that row gets the placeholder
        // type.
        if (allRulesList == null || allRulesList.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Never returns 0: three groups give 3, while a null or empty list gives 1 for the
        // placeholder.
        return (allRulesList == null || allRulesList.isEmpty()) ? 1 : allRulesList.size();
    }

    public void setDataList(List<AttendanceSignStatisticsEntity> list) {
        // Only stores the reference and does not notify; the caller must call a notify method for
        // the RecyclerView to rebind.
        allRulesList = list;
    }

    /**
     * The values are read when a row is clicked, so calling this after binding still changes what
     * existing rows open.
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

    /**
     * Looks each child view up once per holder, so binding does not repeat findViewById.
     */
    static class RuleHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        TextView totalMembers;
        TextView signMembers;
        TextView laterMembers;
        TextView earlyMembers;
        TextView emptyMembers;
        View groupNameLayout;
        View signMembersLayout;
        View laterMembersLayout;
        View earlyMembersLayout;
        View emptyMembersLayout;

        public RuleHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.group_name);
            totalMembers = (TextView) itemView.findViewById(R.id.total_members);
            signMembers = (TextView) itemView.findViewById(R.id.sign_members);
            laterMembers = (TextView) itemView.findViewById(R.id.later_members);
            earlyMembers = (TextView) itemView.findViewById(R.id.early_members);
            emptyMembers = (TextView) itemView.findViewById(R.id.empty_members);
            groupNameLayout = itemView.findViewById(R.id.group_name_layout);
            signMembersLayout = itemView.findViewById(R.id.sign_members_layout);
            laterMembersLayout = itemView.findViewById(R.id.later_members_layout);
            earlyMembersLayout = itemView.findViewById(R.id.early_members_layout);
            emptyMembersLayout = itemView.findViewById(R.id.empty_members_layout);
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
