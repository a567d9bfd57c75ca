/*
 * Holds a selection of company members for an approval group in three forms: department ids,
 * position ids and individual user ids. The second constructor fills those collections by parsing
 * comma-separated strings from an ApproveProcessV2's sponsor data. getSeledDepartmentIds,
 * getSeledPositionIds and getSeledOtherUsers turn them back into comma-separated strings, unless
 * an explicit string was set first. setUsersSeled also derives a preview of at most nine users and
 * a uid tag string, so those two stay matched to the selection only when it is set through that
 * method.
 */
package org.lanvavo.dingwork.approve.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 代表选择的人员
 */
public class SeledCompanyUsers {

    // department
    private List<Integer> departmentIds;
    private List<Integer> positionIds;
    /**
     * A set, so a uid listed twice is stored once; HashSet iteration order is unspecified, so
     * getSeledOtherUsers may list uids in a different order than they were parsed.
     */
    private HashSet<Integer> uids;

    private int number;
    private String firstname;
    private int firstuid;
    private String firstavatar;
    private ApproveGroup approveGroup;
    private boolean allseled;
    private int type;
    private boolean boneqian;
    /**
     * Preview subset derived in setUsersSeled; null when the selected list is null or empty.
     */
    private List<CUser> usersForImages;
    /**
     * Uids of usersForImages, each followed by a comma, e.g. uids 5 and 8 give "5,8,"; empty when
     * there is no preview.
     */
    private String usersForImagestag;
    private List<CUser> usersSeled;

    private List<CUser> allUsers;

    public SeledCompanyUsers() {
    }

    private Department department;
    private Position position;

    /**
     * When non-empty, getSeledDepartmentIds returns this as is instead of building a string from
     * departmentIds.
     */
    private String seledDepIds;

    public List<Integer> getDepartmentIds() {
        return departmentIds;
    }

    public void setDepartmentIds(List<Integer> departmentIds) {
        this.departmentIds = departmentIds;
    }

    public List<Integer> getPositionIds() {
        return positionIds;
    }

    public void setPositionIds(List<Integer> positionIds) {
        this.positionIds = positionIds;
    }

    public HashSet<Integer> getUids() {
        return uids;
    }

    public void setUids(HashSet<Integer> uids) {
        this.uids = uids;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getFirstavatar() {
        return firstavatar;
    }

    public void setFirstavatar(String firstavatar) {
        this.firstavatar = firstavatar;
    }

    public int getFirstuid() {
        return firstuid;
    }

    public void setFirstuid(int firstuid) {
        this.firstuid = firstuid;
    }

    public ApproveGroup getApproveGroup() {
        return approveGroup;
    }

    public void setApproveGroup(ApproveGroup approveGroup) {
        this.approveGroup = approveGroup;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAllseled() {
        return allseled;
    }

    public void setAllseled(boolean allseled) {
        this.allseled = allseled;
    }

    public boolean isBoneqian() {
        return boneqian;
    }

    public void setBoneqian(boolean boneqian) {
        this.boneqian = boneqian;
    }

    public List<CUser> getUsersForImages() {
        return usersForImages;
    }

    public List<CUser> getUsersSeled() {
        return usersSeled;
    }

    /**
     * Stores the given list reference and rebuilds the preview: 12 selected users yield a 9-entry
     * usersForImages and a tag of nine uids, each followed by a comma.
     */
    public void setUsersSeled(List<CUser> usersSeled) {
        this.usersSeled = usersSeled;

        if (usersSeled != null && usersSeled.size() > 0) {
            usersForImages = new ArrayList<>();
            // The tag is reset before appending so uids from an earlier call do not pile up.
            usersForImagestag = "";
            int i = 0;
            for (CUser cUser : usersSeled) {
                // The counter caps the preview at nine; the loop breaks at the tenth user instead
                // of scanning the rest.
                if (i < 9) {
                    usersForImages.add(cUser);
                    usersForImagestag += cUser.getUid() + ",";
                    i++;
                } else {
                    break;
                }
            }

        } else {
            usersForImages = null;
            usersForImagestag = "";
        }

    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getUsersForImagestag() {
        return usersForImagestag;
    }

    public void setUsersForImagestag(String usersForImagestag) {
        this.usersForImagestag = usersForImagestag;
    }

    public void setAllUsers(List<CUser> allUsers) {
        this.allUsers = allUsers;
    }

    /**
     * A null list is reported as a fresh empty list, so adding to the returned list stores nothing
     * here.
     */
    public List<CUser> getAllUsers() {
        return allUsers == null ? new ArrayList<>() : allUsers;
    }

    public void setSeledDepIds(String seledDepIds) {
        this.seledDepIds = seledDepIds;
    }

    public String getSeledDepIds() {
        return seledDepIds;
    }

    private void transToIntList(String ids) {

    }

    /**
     * A non-empty seledDepIds wins; otherwise departmentIds are joined with commas and the last
     * comma cut, so [3, 7] builds "3,7," and returns "3,7". Returns an empty string when both
     * sources are null or empty.
     */
    public String getSeledDepartmentIds() {
        if (!TextUtils.isEmpty(seledDepIds)) {
            return seledDepIds;
        }

        String depIds = "";
        if (departmentIds != null && departmentIds.size() > 0) {
            for (int a : departmentIds) {
                depIds += (a + ",");
            }
            // The non-empty check above guarantees at least one trailing comma, so length - 1
            // never drops below zero.
            depIds = depIds.substring(0, depIds.length() - 1);
        }

        return depIds;
    }


    public void setSeledPosIds(String seledPosIds) {
        this.seledPosIds = seledPosIds;
    }

    public String getSeledPosIds() {
        return seledPosIds;
    }

    /**
     * Same precedence as getSeledDepartmentIds: a non-empty seledPosIds wins, else positionIds
     * such as [2] give "2".
     */
    public String getSeledPositionIds() {
        if (!TextUtils.isEmpty(seledPosIds)) {
            return seledPosIds;
        }

        String posIds = "";
        if (positionIds != null && positionIds.size() > 0) {
            for (int a : positionIds) {
                posIds += (a + ",");
            }
            posIds = posIds.substring(0, posIds.length() - 1);
        }

        return posIds;
    }

    private String seledPosIds;

    public void setSeledOtherUids(String seledOtherUids) {
        this.seledOtherUids = seledOtherUids;
    }

    private String seledOtherUids;

    /**
     * A non-empty seledOtherUids wins; otherwise the uid set is joined, e.g. {4, 9} gives "4,9" or
     * "9,4" depending on set iteration order.
     */
    public String getSeledOtherUsers() {
        if (!TextUtils.isEmpty(seledOtherUids)) {
            return seledOtherUids;
        }

        String uidStr = "";
        if (uids != null && uids.size() > 0) {
            for (int a : uids) {
                uidStr += (a + ",");
            }

            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }
        return uidStr;
    }

    /**
     * The sponsor count and is_all flag (true only when it equals 1) are copied first, so they are
     * set even when sponsor peoples is null and the constructor returns early with every id
     * collection left null.
     */
    public SeledCompanyUsers(ApproveProcessV2 approveProcessV2, ApproveGroup approveGroup) {
        this.number = approveProcessV2.getSponsor_num();

        this.allseled = approveProcessV2.getIs_all() == 1;

        this.approveGroup = approveGroup;
        ApproveManyUsers approveManyUsers = approveProcessV2.getSponsor_peoples();

        if (approveManyUsers == null) {
            return;
        }

        String departmentIdString = approveManyUsers.getDepartment_id();
        String positionIdString = approveManyUsers.getPositions_id();
        String uidIdString = approveManyUsers.getU_ids();

        // Each string is split on commas and parsed, so "4,5" gives [4, 5]; split drops trailing
        // empty pieces, so "4,5," parses the same, but an inner blank or non-numeric piece, as in
        // "4,,5", makes Integer.parseInt throw NumberFormatException out of the constructor.
        if (!TextUtils.isEmpty(departmentIdString)) {
            this.departmentIds = new ArrayList<>();
            String[] depArray = departmentIdString.split(",");

            for (String id : depArray) {
                this.departmentIds.add(Integer.parseInt(id));
            }
        }

        if (!TextUtils.isEmpty(positionIdString)) {
            this.positionIds = new ArrayList<>();
            String[] posArray = positionIdString.split(",");
            for (String id : posArray) {
                this.positionIds.add(Integer.parseInt(id));
            }
        }

        // Uids go into a set, so "3,3" yields the single uid 3.
        if (!TextUtils.isEmpty(uidIdString)) {
            this.uids = new HashSet<>();
            String[] uidArray = uidIdString.split(",");
            for (String id : uidArray) {
                this.uids.add(Integer.parseInt(id));
            }
        }
    }

    @Override
    public String toString() {
        return "SeledCompanyUsers{" +
                "departmentIds=" + departmentIds +
                ", positionIds=" + positionIds +
                ", uids=" + uids +
                ", number=" + number +
                ", firstname='" + firstname + '\'' +
                ", firstuid=" + firstuid +
                ", firstavatar='" + firstavatar + '\'' +
                ", approveGroup=" + approveGroup +
                ", allseled=" + allseled +
                ", type=" + type +
                ", boneqian=" + boneqian +
                ", usersForImages=" + usersForImages +
                ", usersForImagestag='" + usersForImagestag + '\'' +
                ", usersSeled=" + usersSeled +
                ", allUsers=" + allUsers +
                ", department=" + department +
                ", position=" + position +
                ", seledDepIds='" + seledDepIds + '\'' +
                ", seledPosIds='" + seledPosIds + '\'' +
                ", seledOtherUids='" + seledOtherUids + '\'' +
                '}';
    }
}
