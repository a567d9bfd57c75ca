/*
 * Gson model of four counters, a current value and a previous-day value for each of two counts,
 * all held as String.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 数据中心实体类
 */
public class MediaDataCenter {

    @SerializedName(value = "client_count")
    private String clientCount;
    @SerializedName(value = "potential_count")
    private String potentialCount;
    /**
     * The annotation value must match the server key character for character, or Gson leaves this
     * field null.
     */
    @SerializedName(value = "yeserter_potential_count")
    private String yeserterPotentialCount;
    @SerializedName(value = "yester_client_count")
    private String yesterClientCount;

    public String getYesterClientCount() {
        return yesterClientCount;
    }

    public void setYesterClientCount(String yesterClientCount) {
        this.yesterClientCount = yesterClientCount;
    }

    /**
     * The two current counts return "" when null, but the two previous-day getters return null, so
     * display code needs a separate null guard for those.
     */
    public String getClientCount() {
        return clientCount == null ? "" : clientCount;
    }

    public void setClientCount(String clientCount) {
        this.clientCount = clientCount;
    }

    public String getYeserterPotentialCount() {
        return yeserterPotentialCount;
    }

    public void setYeserterPotentialCount(String yeserterPotentialCount) {
        this.yeserterPotentialCount = yeserterPotentialCount;
    }

    public String getPotentialCount() {
        return potentialCount == null ? "" : potentialCount;
    }

    public void setPotentialCount(String potentialCount) {
        this.potentialCount = potentialCount;
    }


}
