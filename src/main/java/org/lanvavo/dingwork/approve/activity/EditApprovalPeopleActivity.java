/*
 * Screen for editing one approval step: its title, note text, approver mode and, for fixed
 * members, the approver tags and the countersign mode. onCreate takes the step and the company
 * selection data from TempDataUtil and clears each slot. setData then renders the step by
 * initiator mode ("1" the initiator approves, "2" the initiator chooses, anything else fixed
 * members), and cal_user_tags turns stored department, position and user id strings into removable
 * chips shown by TagFlowAdapter. Events from the approver-type and member-picker screens replace
 * `user` and render again. Save and delete run locally when the step has no server id and
 * otherwise call the server; on success an event is posted back to the opener and the screen
 * finishes.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.commonview.dialog.InputDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.ApproveProcessUserNew;
import org.lanvavo.dingwork.approve.data.ApproveSender;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.DepUser;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.approve.data.SeledCompanyUsers;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import rx.functions.Action1;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 修改审批人
 */

public class EditApprovalPeopleActivity extends BaseCompatActivity implements
        View.OnClickListener {
    private TextView title;
    private ImageButton back;
    private View del_btn;
    private View save_btn;
    /**
     * The step being edited; event handlers replace it with a new object, and saveOK posts
     * whichever object is current at save time.
     */
    private ApproveProcessUserNew user;
    /**
     * Taken from the original step in onCreate and kept when user is replaced; isNull or "0" marks
     * a step not yet stored on the server, so save and delete then skip the request.
     */
    private String step_id;
    /**
     * Selection context of the sponsoring company; its approve group id is the reference for
     * deciding whether picked approvers belong to a different group.
     */
    private SeledCompanyUsers sponsorCompanyUsers;
    /**
     * Departments, positions and members of the current company, used to turn selected ids into
     * chip names unless isParentCompany is set.
     */
    private CompanyUsers companyUsers;

    private TextView name;
    private TextView typename;
    private TextView typecontent;
    private View userlay;
    private View userhint;
    private View huiqianlay;
    private TagFlowLayout usertaglay;
    private TextView huoqiantag;
    private TextView huiqiantag;
    /**
     * Countersign mode: "2" is the mode marked by huoqiantag, "1" the one marked by huiqiantag,
     * and "0" means a single approver, which hides the choice row.
     */
    private String qian_type;
    /**
     * Mode as computed on the first render; onKeyBack compares qian_type with it to notice a mode
     * change made only by tapping a chip.
     */
    private String init_qian_type;
    private View paddingview;
    private EditText edit;

    /**
     * Step title shown in name; it is set on the first render and afterwards only by the rename
     * dialog, so replacing user keeps it.
     */
    private String nowname;
    /**
     * Note text as loaded, then as captured in save; onKeyBack compares the edit box with it.
     */
    private String contentstr;

    /**
     * Chip margins in pixels (4dp sideways, 5dp vertically), set in setData before the adapter
     * first inflates chips.
     */
    private int tag_margin_lr;
    private int tag_margin_tb;
    /**
     * Backing list of the adapter, which is built once over this object; it is cleared and
     * refilled in place, so the adapter sees new contents after notifyDataChanged.
     */
    private ArrayList<UserTag> userTags = new ArrayList<UserTag>();
    /**
     * Records edits that onKeyBack cannot find by comparison: chip removal, approver-type
     * switches, a new member selection and a rename.
     */
    private boolean changed = false;
    private View namelay;
    private View selapproveuserlay;
    private TagFlowAdapter tagFlowAdapter;

    /**
     * Set in onCreate when a fixed step's own group id differs from the sponsor's; tags are then
     * resolved against parentCompanyUsers instead of companyUsers.
     */
    private boolean isParentCompany = false;
    /**
     * Filled only when get_deps succeeds; until then cal_user_tags returns early and no chips are
     * built for such a step.
     */
    private CompanyUsers parentCompanyUsers;

    // 重写保存返回
    @Override
    protected boolean onKeyBack() {
        // Comparisons run only when no explicit edit was recorded; once changed is true the prompt
        // is shown without them.
        if(!changed){ // 不是拉人导致的修改
            // A null qian_type skips this check, because equals is called on qian_type.
            if (qian_type != null && !qian_type.equals(init_qian_type)) {
                changed = true;
            }
            String str = edit.getEditableText().toString();
            // Both texts are first reduced to isNull; if exactly one side is empty, that counts as
            // a change, and equals runs only when isNull reports neither side empty.
            boolean now = isNull(str);
            boolean before = isNull(contentstr);
            if (now != before) {
                changed = true;
            } else {
                if (!now && !before && !str.equals(contentstr)) {
                    changed = true;
                }
            }
        }
        if (changed) {
            backDialog();
        } else {
            finish();
        }
        return true;
    }

    // 菜单键不处理
    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    // 删除某个终端用户
    private View.OnClickListener del_user_clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Each chip's delete icon carries its own UserTag as the view tag (set in getView), so
            // the removal matches the exact object.
            UserTag tag = (UserTag) v.getTag();
            userTags.remove(tag);
            setTagAdapter();
            // The mode is recomputed with the current choice; dropping to one non-leader approver
            // forces "0", and showQianInfo then hides the row.
            cal_qian_type(qian_type);
            showQianInfo();
            changed = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_editpeople_activity);
        // Each TempDataUtil slot is read and then set to null, so this screen keeps the only
        // reference and the next opener has to fill the slots again.
        user = TempDataUtil.getInstance().getApproveProcessUserNew();
        TempDataUtil.getInstance().setApproveProcessUserNew(null);
        // The id is copied out before any handler can replace user, because the replacement
        // objects are built without it.
        step_id = user.getId();

        sponsorCompanyUsers = TempDataUtil.getInstance()
                .getSponsorCompanyUsers();
        TempDataUtil.getInstance().setSponsorCompanyUsers(null);
        companyUsers = TempDataUtil.getInstance().getCompanyUsers();
        TempDataUtil.getInstance().setCompanyUsers(null);

        // Only a fixed-member step ("0") compares its own selection's group with the sponsor's to
        // detect approvers from another company.
        if("0".equals(user.initiator)){	// 指定审批人，判断选择人是否在本公司
        	int seled_group = sponsorCompanyUsers.getApproveGroup().getId();
        	int user_group = user.getSponsorCompanyUsers().getApproveGroup().getId();
        	if(seled_group != user_group){ // 非本公司审批人
        		isParentCompany = true;
        		// Fetches that company's structure asynchronously; the setData call below cannot
        		// build chips for this step until the response arrives.
        		get_deps(String.valueOf(user_group));
        	}
        }
        contentstr = user.getContent();

        // First render: intial=true loads the name, note and stored mode; tchange=false resolves
        // chips from the company lists.
        setData(true, false);

        // Results from the approver-type screen, which is opened from selapproveuserlay with
        // from_edit set.
        mRxManager.on("event_edit_approver_user", new Action1<Object>() {
            @Override
            public void call(Object event) {
                if(event instanceof String){
                    String type = (String) event;
                    if("TYPE_SELECT_APPROVER".equals(type)){
                        // Fixed members: this only opens a picker, and its result returns through
                        // event_approve_edit_companyuser below.
                        changeOneApprover();
                    }else if("TYPE_PROMOTER".equals(type)){
                        // Switching counts as a change only if the step was not already in that
                        // mode, so picking the same mode again leaves no pending edit.
                        if(!"1".equals(user.initiator)){
                            changed = true;
                        }
                        // A fresh step of mode "1" replaces the old one; setData with intial=false
                        // keeps nowname and the typed note.
                        user = new ApproveProcessUserNew("1");
                        setData(false, false);
                    }else if("TYPE_PROMOTER_SELECT".equals(type)){
                        if(!"2".equals(user.initiator)){
                            changed = true;
                        }
                        user = new ApproveProcessUserNew("2");
                        setData(false, false);
                    }
                }
            }
        });
        
        // Member picker result. changed is set before the check, so even an ignored empty
        // selection (count 0 and no department ids) triggers the exit prompt.
        mRxManager.on("event_approve_edit_companyuser", new Action1<Object>() {
			@Override
			public void call(Object event) {
				changed = true;
				SeledCompanyUsers seledCompanyUsers = (SeledCompanyUsers) event;
				if(seledCompanyUsers.getNumber() == 0 && BaseUtil.isListEmpty(seledCompanyUsers.getDepartmentIds())){
					return;
				}
				// The new step is built from the selection, and cal is called with the sponsor
				// group id before the group comparison.
				user = new ApproveProcessUserNew(seledCompanyUsers, null);
				user.cal(sponsorCompanyUsers.getApproveGroup().getId());
				// tchange is true when the picked approvers belong to a different group than the
				// sponsor; cal_user_tags then builds chips straight from the selected users
				// instead of looking up ids.
				boolean tchange = sponsorCompanyUsers.getApproveGroup().getId() != user.getSponsorCompanyUsers().getApproveGroup().getId();
				setData(false, tchange);
			}
		});
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        del_btn = findViewById(R.id.del_btn);
        save_btn = findViewById(R.id.save_btn);

        name = (TextView) findViewById(R.id.name);
        typename = (TextView) findViewById(R.id.typename);
        typecontent = (TextView) findViewById(R.id.typecontent);
        userlay = findViewById(R.id.userlay);
        userhint = findViewById(R.id.userhint);
        huiqianlay = findViewById(R.id.huiqianlay);
        usertaglay = (TagFlowLayout) findViewById(R.id.usertaglay);
        huoqiantag = (TextView) findViewById(R.id.huoqiantag);
        huiqiantag = (TextView) findViewById(R.id.huiqiantag);
        paddingview = findViewById(R.id.paddingview);
        edit = (EditText) findViewById(R.id.edit);
        namelay = findViewById(R.id.namelay);
        selapproveuserlay = findViewById(R.id.selapproveuserlay);
    }

    @Override
    protected void setListener() {
        title.setText("编辑审批人");
        back.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        huoqiantag.setOnClickListener(this);
        huiqiantag.setOnClickListener(this);
        namelay.setOnClickListener(this);
        selapproveuserlay.setOnClickListener(this);
    }

    private void setData(boolean intial, boolean tchange){
        // getInitiator must be non-null here. Modes "1" and "2" hide the member chips, the hint
        // and the countersign row.
        if(user.getInitiator().equals("1")){ // 发起人
            if(intial){
                nowname = user.getNickname();
                name.setText(nowname);
            }
            typename.setText("发起人");
            typecontent.setText("发起人自己作为审批人");
            userlay.setVisibility(View.GONE);
            userhint.setVisibility(View.GONE);
            huiqianlay.setVisibility(View.GONE);
        }else if(user.getInitiator().equals("2")){ // 发起人自选
            if(intial){
                nowname = user.getNickname();
                name.setText(nowname);
            }
            typename.setText("发起人自选");
            typecontent.setText("发起人根据实际情况自行选择审批人");
            userlay.setVisibility(View.GONE);
            userhint.setVisibility(View.GONE);
            huiqianlay.setVisibility(View.GONE);
        }else{	// 指定成员
        	if(intial){
        		String nickname = user.getNickname(); // 原始昵称
        		ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
        		if(note_names != null && note_names.size() > 0){
        			// A stored note name for this step id overrides the nickname; the first match
        			// is used.
        			for(NoteName notename : note_names){
        				if (notename.getuid().equals(user.getId())) {
        					nickname = notename.getnote_name();
        					break;
        				}
        			}
        		}
        		nowname = nickname;
        		name.setText(nowname);
        	}
            typename.setText("指定审批人");
            typecontent.setText("管理员根据公司章程设置固定的审批人");
            userlay.setVisibility(View.VISIBLE);
            userhint.setVisibility(View.VISIBLE);
            huiqianlay.setVisibility(View.VISIBLE);
            tag_margin_lr = BaseUtil.dip2px(mappContext, 4.0f);
            tag_margin_tb = BaseUtil.dip2px(mappContext, 5.0f);
            cal_user_tags(tchange);
            setTagAdapter();
            // On the first render a stored mode "1" or "2" is kept as it is; otherwise the step
            // type seeds cal_qian_type, which still gives "0" for a single non-leader approver.
            if(intial){ // 获取默认签审
                qian_type = user.getQian_type();
                if(!("1".equals(qian_type) || "2".equals(qian_type))){
                    qian_type = user.getType();
                    cal_qian_type(qian_type);
                }
                init_qian_type = qian_type;
            }else{
                if(user.getSponsorCompanyUsers().isBoneqian()){ // 或签
                    qian_type = "2";
                }else{
                    qian_type = "1";
                }
                cal_qian_type(qian_type);
            }
            showQianInfo();
        }
        // The note is written into the box only once, so renders caused by later events keep what
        // the user typed.
        if(intial){
            edit.setText(contentstr);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The title-bar back button goes through the same unsaved-change check as the hardware
            // key.
            case R.id.button_title_left:
                onKeyBack();
                break;
            // Tapping a mode only sets qian_type and redraws the chips; it does not set changed,
            // because onKeyBack finds it by comparison.
            case R.id.huoqiantag:
                qian_type = "2";
                showQianInfo();
                break;
            case R.id.huiqiantag:
                qian_type = "1";
                showQianInfo();
                break;
            case R.id.del_btn:
                delDialog();
                break;
            case R.id.save_btn:
                save();
                break;
            case R.id.namelay:
                renameDialog();
                break;
            case R.id.selapproveuserlay:	// 修改审批人
                intent = new Intent(EditApprovalPeopleActivity.this, SelectApproverTypeActivity.class);
                intent.putExtra("from_edit", true);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.none);
                break;
            default:
                break;
        }
    }

    /**
     * One removable chip. cal_user_tags sets dep_id, pos_id or user_id for a tag, and a tag with
     * all three zero and the name "上级领导" stands for the superior leader; 0 means unset.
     */
    private class UserTag{
        public String name;
        public int dep_id;
        public int pos_id;
        public int user_id;
        /**
         * Headcount shown only on department and position chips; the counts in cal_qian_type and
         * cal_now_userInfo come from the member lists instead.
         */
        public int memberNumber;
        public List<DepUser> dep_members;
        public List<Integer> pos_members;
    }

    /**
     * Rebuilds userTags from the step's selection. With tchange it turns the selected users into
     * plain user chips. Otherwise it resolves the stored id strings against the company lists,
     * returning early and leaving the old chips when those lists are missing.
     */
    private void cal_user_tags(boolean tchange){
        if(tchange){
            userTags.clear();
            List<CUser> users = user.getSponsorCompanyUsers().getUsersSeled();
            if(users != null && users.size() > 0){
                for(CUser sel_user : users){
                    UserTag tag = new UserTag();
                    tag.user_id = sel_user.getUid();
                    tag.name = sel_user.getNickname();
                    userTags.add(tag);
                }
            }
            return;
        }

        // A cross-company step waits for parentCompanyUsers and a local step for companyUsers;
        // without the relevant lists no names can be looked up.
        if(isParentCompany){
        	if(parentCompanyUsers == null){
        		return;
        	}
        }else if(companyUsers == null){
        	return;
        }
        
        if(userTags == null) userTags = new ArrayList<>();
        else userTags.clear();
        // A leader step gets one leader chip, and any stored ids are ignored.
        if(user.isBleader()){
            UserTag tag = new UserTag();
            tag.dep_id = 0;
            tag.name = "上级领导";
            tag.memberNumber = 2;
            tag.dep_members = null;
            userTags.add(tag);
            return;
        }
        List<Department> dep_list;
        List<Position> pos_list;
        List<CUser> member_list;
        if(isParentCompany){
        	dep_list = parentCompanyUsers.getDepartments();
        	pos_list = parentCompanyUsers.getPositions();
        	member_list = parentCompanyUsers.getMembers();
        }else{
        	dep_list = companyUsers.getDepartments();
        	pos_list = companyUsers.getPositions();
        	member_list = companyUsers.getMembers();
        }
        SeledCompanyUsers seledcompanyusers = user.getSponsorCompanyUsers();
        List<Integer> deps = new ArrayList<Integer>();
        List<Integer> poses = new ArrayList<Integer>();
        List<Integer> users = new ArrayList<Integer>();
        // Ids arrive as comma-separated strings, e.g. "12,15" gives deps [12, 15]; a non-numeric
        // piece throws NumberFormatException from parseInt.
        String str = seledcompanyusers.getSeledDepartmentIds();
        if (!isNull(str)) {
            String[] deparr = str.split(",");
            for (String depart : deparr) {
                deps.add(Integer.parseInt(depart));
            }
        }
        str = seledcompanyusers.getSeledPositionIds();
        if (!isNull(str)) {
            String[] posarr = str.split(",");
            for (String pos : posarr) {
                poses.add(Integer.parseInt(pos));
            }
        }
        // 各个部门
        if(deps.size() > 0){
            for(int dId: deps){
            	// Department id 0 encodes the superior leader and gets a fixed chip without a
            	// department lookup.
            	if(dId == 0){ // 上级领导对象的dep_id为0
                    UserTag tag = new UserTag();
                    tag.dep_id = dId;
                    tag.name = "上级领导";
                    tag.memberNumber = 2;
                    tag.dep_members = null;
                    userTags.add(tag);
                    continue;
            	}
                // An id with no matching department adds no chip; the first matching department
                // ends the search.
                if(dep_list != null && dep_list.size() > 0){
                    for(Department department: dep_list){
                        if(department.getId() == dId){
                            UserTag tag = new UserTag();
                            tag.dep_id = dId;
                            tag.name = department.getFullname();
                            tag.memberNumber = department.getMember_count();
                            tag.dep_members = department.getMembers();
                            userTags.add(tag);
                            break;
                        }
                    }
                }
            }
        }
        // 各个职位
        if(poses.size() > 0){
            for(int pId: poses){
                if(pos_list != null && pos_list.size() > 0){
                    // Each position entry whose id matches adds a chip.
                    for(Position position: pos_list){
                        if(position.getId() == pId){
                            UserTag tag = new UserTag();
                            tag.pos_id = pId;
                            tag.name = position.getTitle();
                            tag.memberNumber = position.getMember_count();
                            tag.pos_members = position.getMembers();
                            userTags.add(tag);
                        }
                    }
                }
            }
        }
        // 各个用户
        str = seledcompanyusers.getSeledOtherUsers();
        if (!isNull(str)) {
            String[] userarr = str.split(",");
            for (String userid : userarr) {
                users.add(Integer.parseInt(userid));
            }
        }
        if(users.size() > 0){
            for(int uId: users){
                if(member_list != null && member_list.size() > 0){
                    // The loop variable shadows the user field inside this loop only.
                    for(CUser user: member_list){
                        if(user.getUid() == uId){
                            UserTag tag = new UserTag();
                            tag.user_id = uId;
                            tag.name = user.getNickname();
                            userTags.add(tag);
                        }
                    }
                }
            }
        }
    }

    private void setTagAdapter() {
        // The adapter is created once over userTags and only notified afterwards; paddingview
        // fills the gap when there are no chips.
        if(tagFlowAdapter == null){
            tagFlowAdapter = new TagFlowAdapter(userTags);
            usertaglay.setAdapter(tagFlowAdapter);
        }else{
            tagFlowAdapter.notifyDataChanged();
        }
        if(userTags == null || userTags.size() == 0){
            paddingview.setVisibility(View.VISIBLE);
        }else{
            paddingview.setVisibility(View.GONE);
        }
    }

    private class TagFlowAdapter extends TagAdapter<UserTag> {
        public TagFlowAdapter(List<UserTag> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, UserTag t) {
            // The chip is read from userTags by position rather than from t; both come from the
            // same list object.
            View customView = LayoutInflater.from(EditApprovalPeopleActivity.this).inflate(R.layout.approve_user_tag, null);
            TextView textView = (TextView) customView.findViewById(R.id.tagname);
            UserTag usertag = userTags.get(position);
            String text = usertag.name;
            // Only department and position chips show a headcount, e.g. "Sales (8人)"; user and
            // leader chips show the name alone.
            if(usertag.dep_id != 0){
                text += " (" + usertag.memberNumber + "人)";
            }else if(usertag.pos_id != 0){
                text += " (" + usertag.memberNumber + "人)";
            }
            textView.setText(text);
            View del_btn = customView.findViewById(R.id.de_img);
            del_btn.setTag(usertag);
            del_btn.setOnClickListener(del_user_clickListener);

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(tag_margin_lr, tag_margin_tb, tag_margin_lr, tag_margin_tb);
            customView.setLayoutParams(layoutParams);
            return customView;
        }
    }

    // 计算当前各个信息
    private void cal_now_userInfo(){
        // Writes the chips back into the step's selection before saving. The department and
        // position id lists are cleared and refilled in place, the three id strings are rebuilt,
        // and the total count is stored. It returns without changes for an empty list or for modes
        // "1" and "2".
        if(userTags == null || userTags.size() == 0){
            return;
        }
        if("1".equals(user.initiator) || "2".equals(user.initiator)){
            return;
        }

        SeledCompanyUsers seledcompanyusers = user.getSponsorCompanyUsers();
        if(seledcompanyusers == null) return;
        List<Integer> deps = seledcompanyusers.getDepartmentIds();
        if(deps != null){
            deps.clear();
        }else{
            deps = new ArrayList<Integer>();
            seledcompanyusers.setDepartmentIds(deps);
        }
        List<Integer> poses = seledcompanyusers.getPositionIds();
        if(poses != null){
            poses.clear();
        }else{
            poses = new ArrayList<Integer>();
            seledcompanyusers.setPositionIds(poses);
        }
        String users = "";
        boolean bleader = false;
        // Each chip lands in one bucket, checked in the order department, position, user, leader.
        for(UserTag userTag: userTags){
            if(userTag.dep_id > 0){
                deps.add(userTag.dep_id);
            }else if(userTag.pos_id > 0){
                poses.add(userTag.pos_id);
            }else if(userTag.user_id > 0){
                users += userTag.user_id+",";
            }else if("上级领导".equals(userTag.name)){
            	bleader = true;
            }
        }
        // The trailing comma is trimmed, e.g. "7,9," becomes "7,9"; with no users the uid list is
        // set to null and an empty string is stored.
        if(users.length() > 0){
            users = users.substring(0, users.length()-1);
        }else{
            seledcompanyusers.setUids(null);
        }
        seledcompanyusers.setSeledOtherUids(users);

        String str = "";
        // Commas go only between items, e.g. [3, 5] gives "3,5"; an empty list stores "".
        if(deps.size() > 0){
            int size = deps.size();
            for(int i=0; i<size; ++i){
                if(i < (size-1)){
                    str = str+deps.get(i)+",";
                }else{
                    str = str+deps.get(i);
                }
            }
        }
        seledcompanyusers.setSeledDepIds(str);

        String str_poses = "";
        if(poses.size() > 0){
            int size = poses.size();
            for(int i=0; i<size; ++i){
                if(i < (size-1)){
                    str_poses = str_poses+poses.get(i)+",";
                }else{
                    str_poses = str_poses+poses.get(i);
                }
            }
        }
        seledcompanyusers.setSeledPosIds(str_poses);
        
        // This method only ever sets the leader flag to true.
        if(bleader){
        	user.setBleader(true);
        }

        // The count adds the members of each department and position plus one for each user or
        // leader chip, e.g. a 4-member department and two users give 6.
        int number = 0;
        for(UserTag userTag: userTags){
            if(userTag.dep_id > 0){
                number += userTag.dep_members.size();
            }else if(userTag.pos_id > 0){
                number += userTag.pos_members.size();
            }else{
                number++;
            }
        }
        seledcompanyusers.setNumber(number);
    }

    // 计算默认的会签方式
    private void cal_qian_type(String type){
        // Picks the mode for the current chips. No chips give "0". Otherwise approvers are counted
        // as in cal_now_userInfo: one non-leader approver gives "0", and anything more, or a
        // leader chip, keeps the passed type.
        if(userTags == null || userTags.size() == 0){
            qian_type = "0";
            return;
        }
        int num = 0; // 审批人数
        boolean bleader = false;
        for(UserTag usertag: userTags){
            if(usertag.dep_id > 0){
                num += usertag.dep_members.size();
            }else if(usertag.pos_id > 0){
                num += usertag.pos_members.size();
            }else{
                num++;
                if(usertag.user_id == 0
                		&& "上级领导".equals(usertag.name)){
                	bleader = true;
                }
            }
        }
        // E.g. a single user chip gives "0", while a single leader chip or two user chips keep
        // type.
        if(num <= 1 && !bleader){
            qian_type = "0"; // 一人审批
        }else{
            qian_type = type;
        }
    }

    // 修改显示审批信息
    private void showQianInfo(){
        // Highlights the chosen mode chip; any other value, including "0" and null, hides the
        // whole row.
        if("2".equals(qian_type)){ // 或签
            huiqianlay.setVisibility(View.VISIBLE);
            huiqiantag.setTextColor(0xff333333);
            huiqiantag.setBackgroundResource(R.drawable.backgroud_hqian);
            huoqiantag.setTextColor(0xfff59100);
            huoqiantag.setBackgroundResource(R.drawable.backgroud_huoqian);
        }else if("1".equals(qian_type)){ 
            huiqianlay.setVisibility(View.VISIBLE);
            huiqiantag.setTextColor(0xfff95b45);
            huiqiantag.setBackgroundResource(R.drawable.backgroud_huiqian);
            huoqiantag.setTextColor(0xff333333);
            huoqiantag.setBackgroundResource(R.drawable.backgroud_hqian);
        }else{
            huiqianlay.setVisibility(View.GONE);
        }
    }

    // 保存用户修改
    private void save(){
        // Only fixed-member steps need chips; an empty one is not saved and emptyDialog offers
        // only deletion.
        if(!("1".equals(user.initiator)
                || "2".equals(user.initiator))){
            if(userTags == null || userTags.size() == 0){ // 为空指定人
                emptyDialog();
                return;
            }
        }
        // The note is captured before either path so that saveOK stores it.
        contentstr = edit.getEditableText().toString();
        // 本地修改
        if(isNull(step_id) || "0".equals(step_id)){
            cal_now_userInfo();
            saveOK();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getLoginUser().getId());
        params.put("id", step_id);
        params.put("title", nowname);
        params.put("content", contentstr);
        // type is "2" only for that mode and "1" otherwise, including "0", while qian_type is sent
        // unchanged.
        if("2".equals(qian_type)){
            params.put("type", "2");
        }else{
            params.put("type", "1");
        }
        params.put("qian_type", qian_type);
        // A missing initiator is set to "0" on the object itself before it is sent.
        if(isNull(user.initiator)){
            user.initiator = "0";
        }
        params.put("initiator", user.initiator);
        // For fixed members tid is the group of the picked approvers, and parent_id is added only
        // when that group differs from the sponsor's.
        if("0".equals(user.initiator)){
        	int seled_group = user.getSponsorCompanyUsers().getApproveGroup().getId();
        	int all_group = sponsorCompanyUsers.getApproveGroup().getId();
        	
            params.put("tid", String.valueOf(seled_group));
            if(seled_group != all_group){	// 审批人不在本公司
            	params.put("parent_id", String.valueOf(seled_group));
            }
            params.put("icon", "avatar/20210514172503Jhc3JZR7KPpRIbyOPR_1291800.jpg?x-oss-process=style/avatar"); // 固定传
        }else{
            // Initiator modes send the sponsor's group and an empty icon.
            params.put("tid", String.valueOf(sponsorCompanyUsers.getApproveGroup().getId()));
            params.put("icon", "");
        }
        
        // The id strings are rebuilt from the chips here, before they are read into
        // approval_peoples.
        cal_now_userInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("department_id", user.getSponsorCompanyUsers().getSeledDepartmentIds());
            json.put("positions_id", user.getSponsorCompanyUsers().getSeledPositionIds());
            json.put("u_ids", user.getSponsorCompanyUsers().getSeledOtherUsers());
        } catch (Exception e) {
        }
        params.put("approval_peoples", json.toString());
        // This reads the leader flag after cal_now_userInfo, which sets it when a leader chip is
        // present.
        if(user.isBleader()){
        	params.put("leader", "1");
        }else{
        	params.put("leader", "0");
        }

        getDataFromServer("https://approval.example/new/Adminsetting/approveUpdate", params,
                new HttpCallback() {

                    @Override
                    public Object parse(JSONObject jsonobj) throws DataParseException {
                        return new NewResult(jsonobj, NewResult.class);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, NetResponse result) {
                        // The local object is updated only after the server accepts the change; on
                        // failure the server message is shown and the screen stays open.
                        saveOK();
                    }

                    @Override
                    public void onFailure(HttpRequest request, NetResponse result) {
                        ToastUtil.showToast(mContext, result.getMsg());
                    }

                    @Override
                    public void onNetFailure(HttpRequest request) {
                        super.onNetFailure(request);
                    }

                    @Override
                    public void onBefore() {
                        showProgressDialog("请稍候");
                    }

                    @Override
                    public void onAfter() {
                        cancelProgressDialog();
                    }
                });
    }

    /**
     * Copies the edited name, note and mode into the step and mirrors mode "2" into the
     * selection's isBoneqian flag, which setData reads on a later edit. It also restores step_id,
     * since user may be a replacement object, and posts the step to the opener before finishing.
     */
    private void saveOK(){
        user.setNickname(nowname);
        user.setContent(contentstr);
        user.setQian_type(qian_type);
        if(user.getSponsorCompanyUsers() != null){
            if("2".equals(qian_type)){
                user.getSponsorCompanyUsers().setBoneqian(true);
            }else{
                user.getSponsorCompanyUsers().setBoneqian(false);
            }
        }
        user.setId(step_id);
        mRxManager.post("event_approve_edit_save_companyuser",  user);
        finish();
    }

    // 删除该审批步骤
    private void delete(){
        // A step without a server id is removed locally; otherwise the server delete must succeed
        // first. In both cases an event with an empty payload is posted and the screen finishes.
        if(isNull(step_id) || "0".equals(step_id)){
            deleteOK();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getLoginUser().getId());
        params.put("id", step_id);
        params.put("tid", String.valueOf(sponsorCompanyUsers.getApproveGroup().getId()));

        getDataFromServer("https://approval.example/new/Adminsetting/approveDelete", params,
                new HttpCallback() {
                    @Override
                    public Object parse(JSONObject jsonobj)
                            throws DataParseException {
                        return new NewResult(jsonobj, NewResult.class);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, NetResponse result) {
                        deleteOK();
                    }

                    @Override
                    public void onFailure(HttpRequest request, NetResponse result) {
                        ToastUtil.showToast(mContext, result.getMsg());
                    }

                    @Override
                    public void onNetFailure(HttpRequest request) {
                        super.onNetFailure(request);
                    }

                    @Override
                    public void onBefore() {
                        showProgressDialog("请稍候");
                    }

                    @Override
                    public void onAfter() {
                        cancelProgressDialog();
                    }
                });
    }

    private void deleteOK(){
        mRxManager.post("event_approve_edit_del_companyuser",  "");
        finish();
    }

    /**
     * Left empty; each request here passes its own HttpCallback that handles the result.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    // 返回保存窗口
    private ConfirmDialog.ConfirmListener backDialogInterface = new ConfirmDialog.ConfirmListener() {

        // Exit prompt: button 2 saves, which can still stop at the empty-approver prompt or a
        // failed request; button 1 discards and finishes.
        @Override
        public void sel_button_2() {
            save();
        }

        @Override
        public void sel_button_1() {
            finish();
        }
    };
    private void backDialog(){
        new ConfirmDialog(EditApprovalPeopleActivity.this,
                "将退出编辑，是否保存修改？", null,
                "不保存", "保存并退出",
                0xff8a8a8a, 0xff2dc4b9, false,
                backDialogInterface).show();
    }

    // 删除对话框

    private ConfirmDialog.ConfirmListener delDialogInterface = new ConfirmDialog.ConfirmListener() {

        // Delete confirmation: only button 2 deletes, and cancel leaves the screen as it is.
        @Override
        public void sel_button_2() {
            delete();
        }

        @Override
        public void sel_button_1() {
        }
    };
    private void delDialog(){
        new ConfirmDialog(EditApprovalPeopleActivity.this,
                "确定将该审批步骤删除吗？", null,
                "取消", "删除",
                0xff8a8a8a, 0xff2dc4b9, false,
                delDialogInterface).show();
    }

    // 提示为空
    private ConfirmDialog.ConfirmListener emptyDialogInterface = new ConfirmDialog.ConfirmListener() {

        // The empty-approver prompt has a single button, "知道了", which is button 1 and deletes the
        // step.
        @Override
        public void sel_button_2() {
        }

        @Override
        public void sel_button_1() {
            delete();
        }
    };
    private void emptyDialog(){
        new ConfirmDialog(EditApprovalPeopleActivity.this,
                "审批人为空，该步骤将被删除。", null,
                "知道了", null,
                0xff2dc4b9, 0, false,
                emptyDialogInterface).show();
    }


    // 修改名称对话框
    private InputDialog.InputListener inputDialogInterface = new InputDialog.InputListener() {

        // Rename result: empty input leaves everything unchanged, and a different non-empty name
        // marks the screen changed.
        @Override
        public void sel_button_2(String str) {
            if(isNull(str)){ // 名称为空时不修改
            }else{
                if(!nowname.equals(str)){
                    changed = true;
                    nowname = str;
                }
                name.setText(str);
            }
        }

        @Override
        public void sel_button_1(String str) {
        }
    };

    private void renameDialog(){
        InputDialog input = new InputDialog(EditApprovalPeopleActivity.this,
                "修改名称", nowname, nowname,
                "不超过15个字，支持中英文、数字、符号",
                "取消", "保存", inputDialogInterface);
        // Input is capped at 15 characters, matching the hint text.
        input.setMaxLength(15);
        input.show();
    }

    // 修改当前审批人
    private void changeOneApprover(){
    	// Opens the right member picker for the sponsor's group. A group with child 2 goes to the
    	// company picker: directly when no sender companies are cached, otherwise with a groups
    	// list holding the nearest earlier entry with child 1 followed by this group.
    	ApproveGroup approveGroup = sponsorCompanyUsers.getApproveGroup();
    	if(approveGroup.getChild() == 2){
    		ApproveSender approveSender = TempDataUtil.getInstance().getApproveSender();
    		if(approveSender == null || BaseUtil.isListEmpty(approveSender.getCompanys())){
    			Intent intent = new Intent(mContext, ApproveSelCompanyActivity.class);
        		intent.putExtra("type", 1); // 指定成员
        		intent.putExtra("tid", approveGroup.getId());
        		intent.putExtra("from", "edit");
        		startActivity(intent);
    		}else{
    			List<ApproveGroup> arr = approveSender.getCompanys();
    			int seledindex = 0;
    			ApproveGroup seledgroup = null;
    			for(ApproveGroup group: arr){
    				if(group.getId() == approveGroup.getId() && group.getChild() == 2){
    					break;
    				}
    				seledindex++;
    			}
    			// E.g. with the list [A(child 1), B(child 2)] and this group B, seledindex is 1
    			// and the backward walk finds A, giving groups [A, B]. If the group is first, is
    			// not found (index equals size), or has no earlier child-1 entry, nothing opens.
    			if(seledindex > 0 && seledindex < arr.size()){
    				for(int i=seledindex; i >= 0; --i){
    					ApproveGroup group = arr.get(i);
						if(group.getChild() == 1){
    						seledgroup = group;
    						break;
    					}
    				}
    			}
    			if(seledindex > 0 && seledgroup != null){
    				ArrayList<ApproveGroup> groups = new ArrayList<>();
    				groups.add(seledgroup);
    				groups.add(arr.get(seledindex));
    				
    				Intent intent = new Intent(mContext, ApproveSelCompanyActivity.class);
            		intent.putParcelableArrayListExtra("groups", groups);
    				intent.putExtra("type", 1); // 指定成员
            		intent.putExtra("tid", approveGroup.getId());
            		intent.putExtra("from", "edit");
            		startActivity(intent);
    			}
    		}
    		return;
    	}
    	
    	// Other groups go straight to the user picker with the group passed as an extra.
    	Intent intent = new Intent(mContext, ApproveSelUserActivity.class);
    	intent.putExtra("approveGroup", approveGroup);
    	intent.putExtra("sender_tid", approveGroup.getId());
    	intent.putExtra("type", 1);
    	intent.putExtra("from", "edit");
		startActivity(intent);
    }
    
    // 获取指定公司的部门
	private void get_deps(String tid){
		// Loads another company's departments, positions and members into parentCompanyUsers, then
		// builds and shows the chips that onCreate could not build yet.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getLoginUser().getId());
		params.put("tid", tid);
		getDataFromServer("https://approval.example/new/index/departments", params,
				new HttpCallback() {
					@Override
					public Object parse(JSONObject jsonobj)
							throws DataParseException {
						return new NewResult(jsonobj, CompanyUsers.class);
					}
					
		            @SuppressWarnings("unchecked")
		            @Override
		            public void onSuccess(HttpRequest request, NetResponse result) {
		                NewResult<CompanyUsers> newResult = (NewResult<CompanyUsers>) result;
		                // The chips can be built only now; the new data goes through the same
		                // cal_user_tags and setTagAdapter path as local data.
		                parentCompanyUsers = newResult.getData();
		                cal_user_tags(false);
		            	setTagAdapter();
		            }
		            
		            @Override
		            public void onFailure(HttpRequest request, NetResponse result) {
		                ToastUtil.showToast(mContext, result.getMsg());
		            }
		            @Override
		            public void onNetFailure(HttpRequest request) {
		                super.onNetFailure(request);
		            }
		            @Override
		            public void onBefore() {
		                showProgressDialog("请稍候");
		            }
		            @Override
		            public void onAfter() {
		                cancelProgressDialog();
		            }
				});
	}
}
