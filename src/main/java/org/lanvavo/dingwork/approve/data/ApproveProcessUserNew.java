/*
 * One entry in an approval or report sender chain, holding display data (nickname, avatar,
 * show_type, bleader) next to upload data (type, qian_type, parent_id, selUserInfo). It is built
 * either from a server ApproveProcessUserInfo, which also rebuilds a SeledCompanyUsers selection,
 * or from a SeledCompanyUsers chosen locally. cal(tid) then derives show_type, nickname, avatar
 * and qian_type from that selection. cal does nothing while sponsorCompanyUsers is null, and
 * addTag needs initTagList to have run first because tagList starts null.
 */
package org.lanvavo.dingwork.approve.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

public class ApproveProcessUserNew {

    /**
     * show_type codes. cal picks one to decide whether the label is a single person, a list of
     * names, a department or a position.
     */
    public static final int SHOW_ONE_PERSION = 0;
    public static final int SHOW_MANY_PERSION = 1;
    public static final int SHOW_DEPARTMENT = 2;
    public static final int SHOW_POSITION = 3;
    private String id;
    private String tid;//后台需要是 审批 类型的id
    @SerializedName(value = "content")
    private String content;

    //展示用
    private String nickname;//姓名 或 等 表示部门和职位
    private String avatar;
    private int show_type;//0 一个人 1 多个人 2 部门 3 职位
    private boolean bleader;//是否是 领导审批
    private String department_name;//部门名字


    //上传 用的
    private String type;//传给后台用的 1 抄送 2审批（积签）
    private String qian_type;//0不传积签，1不积签，2积签
    private String parent_id;//父节点 id
    /**
     * Public, and also reachable through getInitiator, which turns null into an empty string.
     */
    public String initiator;//外出发起人配置 1 是发起人 0 是其他

    //这个空 表示拷贝上来的数据，那么这个属性 是 有值的
    private ApproveManyUsers selUserInfo;//后台需要的值


    //日报 发送人组件需要的值
    private SeledCompanyUsers sponsorCompanyUsers;//审批人组件需要的值
    private String localAvatarpath;
    private String upAvatarpath;


    public SeledCompanyUsers getSponsorCompanyUsers() {
        return sponsorCompanyUsers;
    }

    public void setSponsorCompanyUsers(SeledCompanyUsers sponsorCompanyUsers) {
        this.sponsorCompanyUsers = sponsorCompanyUsers;
    }

    public String getContent() {
        return content;
    }

    /**
     * Leaves every display and upload field at its default. cal must run afterwards to fill
     * show_type, nickname and qian_type from the selection.
     */
    public ApproveProcessUserNew(SeledCompanyUsers sponsorCompanyUsers, String content) {
        this.sponsorCompanyUsers = sponsorCompanyUsers;
        this.content = content;
    }

    /**
     * Sets only initiator. sponsorCompanyUsers stays null, so cal returns at once for such an
     * entry.
     */
    public ApproveProcessUserNew(String initiator) {
        this.initiator = initiator;
    }

    /**
     * Copies a server record for display and upload, then rebuilds a SeledCompanyUsers from it so
     * that cal works on the same group and ids. bleader is true only when getLeader equals the
     * string "1"; null or any other value gives false.
     */
    public ApproveProcessUserNew(ApproveProcessUserInfo user) {
        avatar = user.getIcon();
        nickname = user.getTitle();
        if ("1".equals(user.getLeader())) {
            bleader = true;
        } else {
            bleader = false;
        }
        // tid is stored as text for upload, while the rebuilt ApproveGroup keeps the value from
        // getTid, which cal compares with its int argument.
        tid = String.valueOf(user.getTid());
        content = user.getContent();//后台传回来的 这个是 积签 才有的值
        id = user.getId();//后台需要的值
        selUserInfo = user.getU_ids();//后台需要的值
        initiator = user.getInitiator();

        type = user.getType();
        qian_type = user.getQian_type();//父节点传来的积签才会有的 值
        parent_id = user.getParent_id();//父节点传来的积签才会有的 值
        sponsorCompanyUsers = new SeledCompanyUsers();
        ApproveGroup temp = new ApproveGroup();
        temp.setId(user.getTid());
        sponsorCompanyUsers.setApproveGroup(temp);
        // getU_ids must be non-null here, because its fields are read on the next lines.
        ApproveManyUsers selUserInfo = user.getU_ids();
        sponsorCompanyUsers.setSeledDepIds(selUserInfo.getDepartment_id());
        sponsorCompanyUsers.setSeledPosIds(selUserInfo.getPositions_id());
        sponsorCompanyUsers.setSeledOtherUids(selUserInfo.getU_ids());
        // type "2" marks the selection as boneqian. cal later turns this into qian_type "2"
        // whenever more than one person or a leader is involved.
        if ("2".equals(user.getType())) {
            sponsorCompanyUsers.setBoneqian(true);
        } else {
            sponsorCompanyUsers.setBoneqian(false);
        }

    }


    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getShow_type() {
        return show_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public boolean isBleader() {
        return bleader;
    }

    public void setBleader(boolean bleader) {
        this.bleader = bleader;
    }

    public String getUpAvatarpath() {
        return upAvatarpath;
    }

    public void setUpAvatarpath(String upAvatarpath) {
        this.upAvatarpath = upAvatarpath;
    }

    public String getLocalAvatarpath() {
        return localAvatarpath;
    }

    public void setLocalAvatarpath(String localAvatarpath) {
        this.localAvatarpath = localAvatarpath;
    }


    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public ApproveManyUsers getSelUserInfo() {
        return selUserInfo;
    }

    public void setSelUserInfo(ApproveManyUsers selUserInfo) {
        this.selUserInfo = selUserInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQian_type() {
        return qian_type;
    }

    public void setQian_type(String qian_type) {
        this.qian_type = qian_type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }


    //日报 计算 nickname
    public void cal(int tid) {

        // cal branches on whether the selection's group id differs from tid. The first branch
        // builds a short label and returns; the second chooses show_type from which of uids,
        // department and position are set. A null selection leaves every field unchanged.
        if (sponsorCompanyUsers == null) {
            return;
        }
        // In the different-group branch, qian_type is decided before the label. For example,
        // bleader false with 3 people and boneqian true gives "2", and bleader false with 1 person
        // gives "0" whatever boneqian is.
        if (sponsorCompanyUsers.getApproveGroup().getId() != tid){//部门 名字

            if (!this.isBleader() && sponsorCompanyUsers.getNumber() <= 1) {
                this.qian_type = "0";//不传积签
            } else if (sponsorCompanyUsers.isBoneqian()) {//发送给上级 想知道是否 积签 排除 自己一个人的情况
                this.qian_type = "2";//积签
            } else {
                this.qian_type = "1";//不积签
            }

            String title = sponsorCompanyUsers.getApproveGroup().getFullname();
            if (title.length() > 4) {
                title = title.substring(0, 4);
            }
            Department department = sponsorCompanyUsers.getDepartment();
            //唯一 一个例外 是选择自己的领导 传递信息特殊
            if(department!=null&&department.getId() == 0){//上级部门
                this.show_type = SHOW_DEPARTMENT;
                String tmp = department.getFullname();
                if (tmp.length() > 4) {
                    tmp = tmp.substring(0, 4);
                }

                this.nickname =tmp;
                //服务器内部判断需要 绑定是部门还是个人
                this.bleader = true;
                return;
            }

            // Names longer than five characters are cut to five plus "...". For 2 people,
            // "abcdefgh" and "xy" give "abcde.../xy"; for 5 people the label is "abcde...等5人".
            if (sponsorCompanyUsers.getNumber() == 1) {
                this.show_type = SHOW_ONE_PERSION;
                this.nickname = sponsorCompanyUsers.getFirstname();
                this.avatar = sponsorCompanyUsers.getFirstavatar();
            } else if (sponsorCompanyUsers.getNumber() == 2) {
                this.show_type = SHOW_MANY_PERSION;
                String name1 = sponsorCompanyUsers.getUsersForImages().get(0).getNickname();
                if (name1.length() > 5)
                    name1 = name1.substring(0, 5) + "...";
                name1 = name1 + "/";
                String name2 = sponsorCompanyUsers.getUsersForImages().get(1).getNickname();
                if (name2.length() > 5)
                    name2 = name2.substring(0, 5) + "...";
                this.nickname = name1 + name2;
            } else {
                this.show_type = SHOW_MANY_PERSION;
                String name1 = sponsorCompanyUsers.getUsersForImages().get(0).getNickname();
                if (name1.length() > 5)
                    name1 = name1.substring(0, 5) + "...";

                this.nickname = name1 + "等" + sponsorCompanyUsers.getNumber() + "人";
            }
            // Returning here skips the second branch and the qian_type step at its end.
            return;
        }

        // In the same-group branch with no explicit uids, a department alone means
        // SHOW_DEPARTMENT, a position alone means SHOW_POSITION, and both or neither mean
        // SHOW_MANY_PERSION. With uids, exactly one person means SHOW_ONE_PERSION and any other
        // count means SHOW_MANY_PERSION; the literals 0 and 1 equal those constants.
        HashSet<Integer> uids = sponsorCompanyUsers.getUids();
        if (uids == null || uids.size() == 0) {
            Department department = sponsorCompanyUsers.getDepartment();
            Position position = sponsorCompanyUsers.getPosition();
            if (department != null && position == null) {
                show_type = SHOW_DEPARTMENT;
            } else if (department == null && position != null) {
                show_type = SHOW_POSITION;
            } else {
                show_type = SHOW_MANY_PERSION;
            }

        } else {
            if (sponsorCompanyUsers.getNumber() == 1) {
                show_type = 0;
            } else {
                show_type = 1;
            }
        }

        if (show_type == SHOW_ONE_PERSION)//一个人
        {
            // A single person's nickname and avatar are copied whole, without the five-character
            // cut.
            this.nickname = sponsorCompanyUsers.getUsersForImages().get(0).getNickname();
            this.avatar = sponsorCompanyUsers.getUsersForImages().get(0).getAvatar();
        } else if (show_type == SHOW_DEPARTMENT) {
            Department department = sponsorCompanyUsers.getDepartment();
            // Department id 0 makes the label the department's full name, untruncated here. It
            // also sets bleader, so the qian_type step below treats the entry as a leader.
            if (department.getId() == 0) {
                this.nickname = department.getFullname();
                this.bleader = true;
            } else {
                // Otherwise the label lists members: one name alone, two as "a/b", and three or
                // more as the first name with the count. Each name is cut to five characters plus
                // "...".
                String name1 = sponsorCompanyUsers.getUsersForImages().get(0).getNickname();
                if (name1.length() > 5)
                    name1 = name1.substring(0, 5) + "...";
                int number = sponsorCompanyUsers.getNumber();
                if (number > 2) {
                    this.nickname = name1 + "等" + number + "人";
                } else if (number == 2) {
                    name1 = name1 + "/";
                    String name2 = sponsorCompanyUsers.getUsersForImages().get(1).getNickname();
                    if (name2.length() > 5)
                        name2 = name2.substring(0, 5) + "...";
                    this.nickname = name1 + name2;
                } else {
                    this.nickname = name1;
                }
            }

        } else if (show_type == SHOW_POSITION) {
            Position position = sponsorCompanyUsers.getPosition();
            String name1 = sponsorCompanyUsers.getUsersForImages().get(0).getNickname();
            if (name1.length() > 5)
                name1 = name1.substring(0, 5) + "...";
            int number = sponsorCompanyUsers.getNumber();
            if (number > 2) {
                this.nickname = name1 + "等" + number + "人";
            } else if (number == 2) {
                name1 = name1 + "/";
                String name2 = sponsorCompanyUsers.getUsersForImages().get(1).getNickname();
                if (name2.length() > 5)
                    name2 = name2.substring(0, 5) + "...";
                this.nickname = name1 + name2;
            } else {
                this.nickname = name1;
            }

        } else if (show_type == SHOW_MANY_PERSION) {
            String name1 = sponsorCompanyUsers.getUsersForImages().get(0).getNickname();
            if (name1.length() > 5)
                name1 = name1.substring(0, 5) + "...";

            // Exactly two people give "a/b". Any other count, including one, gives the first name
            // followed by 等, the count and 人.
            if (sponsorCompanyUsers.getNumber() == 2) {
                String name2 = sponsorCompanyUsers.getUsersForImages().get(1).getNickname();
                if (name2.length() > 5)
                    name2 = name2.substring(0, 5) + "...";
                this.nickname = name1 + "/" + name2;
            } else {
                this.nickname =  name1 + "等" + sponsorCompanyUsers.getNumber() + "人";
            }

        }
        // qian_type is decided after the label because bleader may have just been set. With a
        // department of id 0 and one person, bleader is now true, so the result is "2" or "1"
        // instead of "0".
        if (!this.isBleader() && sponsorCompanyUsers.getNumber() <= 1) {
            qian_type = "0";//不传积签
        } else if (sponsorCompanyUsers.isBoneqian()) {//发送给上级 想知道是否 积签 排除 自己一个人的情况
            qian_type = "2";//积签
        } else {
            qian_type = "1";//不积签
        }
    }

    public String getInitiator() {
        if (initiator == null) {
            return "";
        }
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    /**
     * null until initTagList runs, so getTagList can return null before that.
     */
    private ArrayList<String> tagList;

    public ArrayList<String> getTagList() {
        return tagList;
    }

    /**
     * Clears the existing list in place instead of replacing it, so a reference obtained earlier
     * from getTagList sees the emptied list.
     */
    public void initTagList() {
        if (tagList != null) {
            tagList.clear();
        } else {
            tagList = new ArrayList<>();
        }

    }

    /**
     * Appends to tagList, which must have been created by initTagList first.
     */
    public void addTag(String tag) {
        this.tagList.add(tag);
    }
}
