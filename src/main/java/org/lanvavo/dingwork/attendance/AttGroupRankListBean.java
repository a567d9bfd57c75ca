/*
 * Gson target for one attendance group's ranking summary. Its fields are bound to snake_case JSON
 * keys through SerializedName, with a nested TopOneBean for each listed user. The String and list
 * getters never return null; they substitute an empty string or a fresh empty list. The noAttGroup
 * flag has no JSON mapping annotation and is set through the constructor when a placeholder page
 * is needed.
 */
package org.lanvavo.dingwork.attendance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import xtom.frame.BaseRequest;

public class AttGroupRankListBean extends BaseRequest {
    @SerializedName("task_id")
    private String taskId;
    @SerializedName("team_name")
    private String teamName;
    @SerializedName("schedule_name")
    private String scheduleName;
    @SerializedName("rank")
    private int rank;
    @SerializedName("schedule_create_time")
    private String scheduleCreateTime;
    @SerializedName("top_one")
    private ArrayList<TopOneBean> topOne;
    /**
     * Set to true by AttGroupSignStatisticsActivity for the placeholder it shows when the server
     * returns no groups.
     */
    private boolean noAttGroup = false;

    /**
     * The only declared constructor. The activity calls it with true to build that placeholder.
     */
    public AttGroupRankListBean(boolean noAttGroup) {
        this.noAttGroup = noAttGroup;
    }

    public static class TopOneBean {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("time")
        private int time;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname == null ? "" : nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar == null ? "" : avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * Returns the int parsed from the time key with no conversion in this class.
         */
        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    public String getTaskId() {
        return taskId == null ? "" : taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTeamName() {
        return teamName == null ? "" : teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getScheduleName() {
        return scheduleName == null ? "" : scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * When the list is absent, each call returns a new empty list, so anything added to it is not
     * kept in the bean.
     */
    public ArrayList<TopOneBean> getTopOne() {
        return topOne == null ? new ArrayList<>() : topOne;
    }

    public void setTopOne(ArrayList<TopOneBean> topOne) {
        this.topOne = topOne;
    }

    public boolean isNoAttGroup() {
        return noAttGroup;
    }

    public void setNoAttGroup(boolean noAttGroup) {
        this.noAttGroup = noAttGroup;
    }

    public String getScheduleCreateTime() {
        return scheduleCreateTime == null ? "" : scheduleCreateTime;
    }

    public void setScheduleCreateTime(String scheduleCreateTime) {
        this.scheduleCreateTime = scheduleCreateTime;
    }
}
