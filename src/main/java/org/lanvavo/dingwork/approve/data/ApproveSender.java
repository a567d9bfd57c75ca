/*
 * Holds company and team ApproveGroup lists and a list of buyids strings. It has no setters, and
 * each getter returns its field as stored, null when unset.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.List;

public class ApproveSender {


    private List<ApproveGroup> companys;
    private List<ApproveGroup> teams;
    private List<String> buyids;


    public List<ApproveGroup> getCompanys() {
        return companys;
    }

    public List<ApproveGroup> getTeams() {
        return teams;
    }


    public List<String> getBuyids() {
        return buyids;
    }
}
