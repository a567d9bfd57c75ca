/*
 * Runs a picker screen where the user selects company members for an approval group: who may start
 * an approval (type 0), approvers (type 1) or companions (type 2). onCreate takes any preselection
 * left in TempDataUtil and puts a first-level CompanyUserFargment in the container. Opening a
 * department or position stacks a second fragment above it, and back or the group name pops it
 * again. The fragments report through the MySelListener callbacks while the activity keeps the
 * shared selected-uid set and the company data. On confirm, cal_seled turns that state into a
 * SeledCompanyUsers that is posted as an event before this screen and ApproveSelCompanyActivity
 * close.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.DepUser;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.approve.data.SeledCompanyUsers;
import org.lanvavo.dingwork.approve.dialog.FirstHintDialog;
import org.lanvavo.dingwork.approve.fragment.CompanyUserFargment;
import org.lanvavo.dingwork.rxbus.RxBus;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import com.brirobex.commonview.dialog.ConfirmDialog;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class ApproveSelUserActivity extends BaseCompatActivity implements View.OnClickListener, CompanyUserFargment.MySelListener {
    private View search_lay;
    private ImageView sel_all;
    private TextView allseltxt;
    private View seled_lay;
    private TextView selednumber;
    private Button confirm_btn;
    private ImageButton right;
    private ImageButton back;
    private TextView title_txt;
    //多人审批方式
    private View selmanytypelay;
    private ImageView allqiansel;
    private ImageView oneqiansel;
    private TextView selmanyhint;
    /**
     * False when the allqiansel option is picked and true when oneqiansel is picked; cal_seled
     * copies it into the result.
     */
    private boolean boneqian = false;
    /**
     * Uids of all selected members, shared with the fragments through getSeledIds/setSeledIds; as
     * a set, a person reached through several departments or positions counts once in the "N人"
     * label.
     */
    private HashSet<Integer> seledIds = new HashSet<>();
    //搜索部分
    protected EditText exittxt;

    //导航条 层级
    private TextView childtag;   //标签
    private TextView groupname; //审批组名称
    private ImageView devidearrow; //分隔箭头
    private TextView departname; //部门或岗位名称

    CompanyUserFargment companyuser_fargment; //第一级的fragment
    /**
     * Second-level fragment for one department or position, newly created on each
     * intoDepartment/intoPosition call; while it is visible, search, select-all and the refresh
     * after the review screen go to it instead of the first level.
     */
    private CompanyUserFargment fragment2;

    private int type = 0; //type:0 谁可以发起 1:选择审批人 2:选择同行人
    private int sender_tid; //发送人所在部门    用于选择上级领导
    /**
     * While true, taps on the select-all control are ignored (see onClick).
     */
    private boolean seledLeader = false; //是否选择了上级领导

    private ApproveGroup approveGroup;
    //公司数据
    private CompanyUsers companyUsers;
    //初始选中时
    private SeledCompanyUsers initSeledCompanyUsers; //初始选中
    //来源：send_approve 发起审批  edit 编辑
    private String from;

    //顶部导航
    private Department nowdepartment; //现在的导航
    /**
     * At most one of nowdepartment and nowposition is set; both null means the first level is
     * showing, which onKeyBack and setData_Info test.
     */
    private Position nowposition;

    /**
     * Each edit forwards the whole current query to whichever fragment is on screen, so filtering
     * follows the visible level.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checking isVisible and not just non-null matters because fragment2 keeps its last
            // value after the back stack is popped.
            if (fragment2 != null && fragment2.isVisible()) {
                fragment2.filterData(s.toString());
            } else {
                companyuser_fargment.filterData(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The four server callbacks are left empty; this screen handles no HTTP results of its own.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selcompanyuser);
        // The preselection is read and the shared slot cleared at once, so a later opening of a
        // picker does not pick up the same preselection.
        initSeledCompanyUsers = TempDataUtil.getInstance().getSeledCompanyUsers();
        TempDataUtil.getInstance().setSeledCompanyUsers(null);
        // addCompanyFragment reads type, sender_tid and approveGroup, and setData_Info
        // dereferences approveGroup, so these fields must already be filled from the intent by
        // this point.
        addCompanyFragment();
        setData_Info();
    }


    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Builds the first-level fragment with sel_type 0. It is placed with replace and without
     * addToBackStack, so it stays at the bottom. The tag "firstfragment" is how intoDepartment and
     * intoPosition find it to hide it.
     */
    private void addCompanyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        companyuser_fargment = new CompanyUserFargment();
        Bundle cumail = new Bundle();
        cumail.putInt("type", type);
        cumail.putInt("sel_type", 0);
        cumail.putInt("sender_tid", sender_tid);
        cumail.putParcelable("group", approveGroup);
        companyuser_fargment.setArguments(cumail);
        fragmentTransaction.replace(R.id.fragment_container,
                companyuser_fargment, "firstfragment");
        fragmentTransaction.commit();
    }

    @Override
    protected boolean onKeyBack() {
        // At the first level, returning false leaves the back key to the base class.
        if (nowdepartment == null && nowposition == null) {
            return false;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, which removes the
        // second-level fragment and undoes the hide of the first one.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);  //回到第一个fragment
        nowdepartment = null;
        nowposition = null;
        // Redraws the breadcrumb for the first level now that both current levels are cleared.
        setData_Info();
        return true;
    }

    @Override
    protected void findView() {
        sel_all = (ImageView) findViewById(R.id.sel_all);
        allseltxt = (TextView) findViewById(R.id.allseltxt);
        seled_lay = findViewById(R.id.seled_lay);
        selednumber = (TextView) findViewById(R.id.selednumber);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        selmanytypelay = (View) findViewById(R.id.selmanytypelay);
        selmanyhint = (TextView) findViewById(R.id.selmanyhint);
        allqiansel = (ImageView) findViewById(R.id.allqiansel);
        oneqiansel = (ImageView) findViewById(R.id.oneqiansel);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title_txt = (TextView) findViewById(R.id.title_txt);
        search_lay = (View) findViewById(R.id.search_lay);
        exittxt = (EditText) findViewById(R.id.exittxt1);
        //导航条 层级
        childtag = (TextView) findViewById(R.id.childtag);   //标签
        groupname = (TextView) findViewById(R.id.groupname); //审批组名称
        devidearrow = (ImageView) findViewById(R.id.devidearrow); //分隔箭头
        departname = (TextView) findViewById(R.id.departname);
    }

    @Override
    protected void getExras() {
        // approveGroup has no fallback, and setData_Info and selInitSeled read it without a null
        // check; type and sender_tid default to 0.
        approveGroup = getIntent().getParcelableExtra("approveGroup");
        type = getIntent().getIntExtra("type", 0);
        sender_tid = getIntent().getIntExtra("sender_tid", 0);
        from = getIntent().getStringExtra("from");
    }

    @Override
    protected void setListener() {
        // All clickable views go to onClick. The title then depends on type: 0 and 2 hide the
        // right button, and any other value, 1 included, shows it as a help icon that opens
        // FirstHintDialog.
        sel_all.setOnClickListener(this);
        seled_lay.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        allqiansel.setOnClickListener(this);
        oneqiansel.setOnClickListener(this);

        //设置标题
        if (type == 0) {
            right.setVisibility(View.GONE);
            title_txt.setText("谁可以发起这个审批");
        } else if (type == 2) {
            right.setVisibility(View.GONE);
            title_txt.setText("选择同行人");
        } else {
            //审批人
            right.setImageResource(R.drawable.help_icon_n);
            right.setVisibility(View.VISIBLE);
            title_txt.setText("选择审批人");
        }
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        //小导航
        groupname.setOnClickListener(this);//审批组名称
        //搜索
        exittxt.setVisibility(View.VISIBLE);
        // The activity's own search field takes over filtering through the watcher, and the
        // layout's search_text view is hidden.
        exittxt.addTextChangedListener(watcher);
        View search_text = (View) findViewById(R.id.search_text);
        search_text.setVisibility(View.GONE);
    }

    @Override
    public void onfilllistdone() {

    }

    @Override
    public void searchPersion() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Select-all does nothing until company data has been set, or while the
            // superior-leader entry is chosen, because selLeader shows the control as disabled.
            // selAll returns the new state, and the checkbox image is updated from it.
            case R.id.sel_all:
                if (companyUsers==null){
                    return;
                }
                if (seledLeader) {
                    return;
                }
                boolean seleall = false;
                if (fragment2 != null && fragment2.isVisible()) {
                    seleall = fragment2.selAll();
                } else {
                    seleall = companyuser_fargment.selAll();
                }
                setSelAllImg(seleall);
                break;
            case R.id.confirm_btn:
                confirmUsers();
                break;
            // Radio-like pair: picking one option shows it as selected and the other as
            // unselected, and sets boneqian.
            case R.id.allqiansel:
                allqiansel.setImageResource(R.drawable.sel_yes_new);
                oneqiansel.setImageResource(R.drawable.sel_no_new);
                boneqian = false;
                break;
            case R.id.oneqiansel:
                allqiansel.setImageResource(R.drawable.sel_no_new);
                oneqiansel.setImageResource(R.drawable.sel_yes_new);
                boneqian = true;
                break;
            case R.id.seled_lay:
                // The review screen opens only if at least one uid is selected. Company data and
                // the set go through TempDataUtil instead of the intent, and request code 1 is
                // what onActivityResult checks.
                if (seledIds.size() > 0) {
                    Intent mintent = new Intent(mContext, ApproveSeledActivity.class);
                    TempDataUtil.getInstance().setCompanyUsers(companyUsers);
                    TempDataUtil.getInstance().setSeledIds(seledIds);
                    mintent.putExtra("type", type);
                    startActivityForResult(mintent, 1);
                    overridePendingTransition(R.anim.bottom_in, R.anim.none);
                }
                break;
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                showHintDialog();
                break;
            // Tapping the group name in the breadcrumb acts like back: it returns to the first
            // level, or does nothing there.
            case R.id.groupname:
                onKeyBack();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before company data arrives. For type 0 the full member list is attached as
     * well. The event name is chosen by from: "send_approve" and "edit" each have their own, and
     * any other value, null included, uses the default. The previous picker activity is then
     * closed through ActivityRegistry, followed by this one.
     */
    private void confirmUsers() {
        if (companyUsers==null){
            return;
        }
        SeledCompanyUsers seledCompanyUsers = cal_seled();
        if (type == 0) {
            List<CUser> allusers = companyUsers.getMembers();
            seledCompanyUsers.setAllUsers(allusers);
        }
        if ("send_approve".equals(from)) {
            mRxManager.post("event_approve_send_sel_companyuser", seledCompanyUsers);
        } else if ("edit".equals(from)) {
            mRxManager.post("event_approve_edit_companyuser", seledCompanyUsers);
        } else {
            mRxManager.post("event_approve_sel_companyuser", seledCompanyUsers);
        }
        ActivityRegistry.finishActivity(ApproveSelCompanyActivity.class);
        finish();
    }

    public void setSelAllImg(boolean selall) {
        if (selall) {
            sel_all.setImageResource(R.drawable.sel_yes_v2);
        } else {
            sel_all.setImageResource(R.drawable.sel_no_v2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 1 is acted on; a cancel from the review screen leaves
        // the selection untouched.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1) {
                    // changed means the selection was edited on the review screen and confirm
                    // means the user submitted from there. Both can be true: the state is updated
                    // first, and then confirmUsers submits the updated selection.
                    boolean changed = data.getBooleanExtra("changed", false);
                    boolean confirm = data.getBooleanExtra("confirm", false);
                    if (changed) {
                        // The edited company data and uid set come back through TempDataUtil and
                        // are cleared once read. Only the edited copy's department and position
                        // lists are used, to see which groups are still whole-picked.
                        CompanyUsers companyUsers_temp = TempDataUtil.getInstance().getCompanyUsers();
                        TempDataUtil.getInstance().setCompanyUsers(null);
                        HashSet<Integer> seleds = TempDataUtil.getInstance().getSeledIds();
                        TempDataUtil.getInstance().setSeledIds(null);
                        // The returned set replaces the current selection in place, so the
                        // fragments that hold this same set object see the change.
                        seledIds.clear();
                        if (seleds.size() > 0) {
                            Iterator<Integer> itor2 = seleds.iterator();
                            while (itor2.hasNext()) {
                                Integer uid = itor2.next();
                                seledIds.add(uid);
                            }
                        }
                        // Any local department whose id is missing from the returned list loses
                        // its whole-picked flag. Flags are only ever cleared here, never set. For
                        // example, if 3 and 5 were whole-picked and only 5 comes back, 3 is
                        // cleared.
                        List<Department> departments = companyUsers.getDepartments();
                        if (!BaseUtil.isListEmpty(departments)) {
                            for (Department temp_department : departments) {
                                boolean inthis = depaerment_inthis(temp_department.getId(), companyUsers_temp);
                                if (!inthis) {
                                    temp_department.setAllseled(false);
                                }
                            }
                        }
                        List<Position> positions = companyUsers.getPositions();
                        if (!BaseUtil.isListEmpty(positions)) {
                            for (Position temp_position : positions) {
                                boolean inthis = position_inthis(temp_position.getId(), companyUsers_temp);
                                if (!inthis) {
                                    temp_position.setAllseled(false);
                                }
                            }
                        }
                        // The visible fragment recalculates its display after the removals, and
                        // selChanged refreshes the count and the multi-approver row.
                        if (fragment2 != null && fragment2.isVisible()) {
                            fragment2.afterdel_cal_and_show();
                        } else {
                            companyuser_fargment.afterdel_cal_and_show();
                        }
                        selChanged();
                    }
                    if (confirm) {
                        //直接确定
                        confirmUsers();
                    }
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    /**
     * Linear search by id over the edited copy's departments; false when that list is empty or has
     * no match. position_inthis does the same for positions.
     */
    private boolean depaerment_inthis(int id, CompanyUsers companyUsers_temp) {
        List<Department> departments = companyUsers_temp.getDepartments();
        if (!BaseUtil.isListEmpty(departments)) {
            for (Department temp_department : departments) {
                if (temp_department.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean position_inthis(int id, CompanyUsers companyUsers_temp) {
        List<Position> positions = companyUsers_temp.getPositions();
        if (!BaseUtil.isListEmpty(positions)) {
            for (Position temp_position : positions) {
                if (temp_position.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens one department with sel_type 1. The first fragment is hidden rather than replaced, so
     * its list state survives. The transaction goes on the back stack so onKeyBack can pop it. The
     * select-all image shows the department's own whole-picked flag, and the breadcrumb switches
     * to it.
     */
    @Override
    public void intoDepartment(Department department) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment2 = new CompanyUserFargment();
        Bundle cumail = new Bundle();
        cumail.putInt("type", type);
        cumail.putInt("sel_type", 1);
        cumail.putParcelable("group", approveGroup);
        cumail.putParcelable("department", department);
        fragment2.setArguments(cumail);
        Fragment fragmentFirst = fragmentManager.findFragmentByTag("firstfragment");
        if (fragmentFirst != null) {
            fragmentTransaction.hide(fragmentFirst);
        }
        fragmentTransaction.add(R.id.fragment_container, fragment2, "secondfragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        boolean seleall = department.isAllseled();
        setSelAllImg(seleall);
        nowdepartment = department;
        nowposition = null;
        setData_Info();
    }


    /**
     * Same flow as intoDepartment, with sel_type 2 and the position passed to the new fragment;
     * nowdepartment is cleared so only the position shows in the breadcrumb.
     */
    @Override
    public void intoPosition(Position position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment2 = new CompanyUserFargment();
        Bundle cumail = new Bundle();
        cumail.putInt("type", type);
        cumail.putInt("sel_type", 2);
        cumail.putParcelable("group", approveGroup);
        cumail.putParcelable("position", position);
        fragment2.setArguments(cumail);
        Fragment fragmentFirst = fragmentManager.findFragmentByTag("firstfragment");
        if (fragmentFirst != null) {
            fragmentTransaction.hide(fragmentFirst);
        }
        fragmentTransaction.add(R.id.fragment_container, fragment2, "secondfragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        boolean seleall = position.isAllseled();
        setSelAllImg(seleall);

        nowdepartment = null;
        nowposition = position;
        setData_Info();
    }

    /**
     * Shows the selected count as "N人", with a different text color once anyone is chosen. The
     * multi-approver mode row is only for type 1 with more than one person selected: 2 approvers
     * show it, and 1 or 0 hide it.
     */
    @Override
    public void selChanged() {
        int senum = seledIds.size();
        selednumber.setText(senum + "人");
        if (senum > 0) {
            selednumber.setTextColor(0xFF2DC4B9);
        } else {
            selednumber.setTextColor(0xFF333333);
        }
        selmanyhint.setText("多人审批时");
        if (type == 1) {
            if (senum > 1) {
                selmanytypelay.setVisibility(View.VISIBLE);
            } else {
                selmanytypelay.setVisibility(View.GONE);
            }
        } else {
            selmanytypelay.setVisibility(View.GONE);
        }
    }

    /**
     * With sel true, the count label is replaced by the superior-leader text, the multi-superior
     * mode row is shown whatever the count, and select-all is drawn as unavailable. With sel
     * false, the normal count view comes back and the select-all image follows
     * companyUsers.isSelall(). The flag is stored last and onClick reads it.
     */
    @Override
    public void selLeader(boolean sel) {
        if (sel) {
            showHint_Leader();
            selednumber.setText("上级领导");
            selednumber.setTextColor(0xFF333333);
            selmanyhint.setText("同时有多个上级时");
            selmanytypelay.setVisibility(View.VISIBLE);
            sel_all.setImageResource(R.drawable.sel_cannot_new);
            allseltxt.setTextColor(0xFFAAAAAA);
        } else {
            selChanged();
            allseltxt.setTextColor(0xFF333333);
            boolean all_sel = companyUsers.isSelall();
            setSelAllImg(all_sel);
        }
        seledLeader = sel;
    }

    /**
     * One-time hint, for approver selection only. The preference key includes the current user's
     * id, so each account sees it once. The flag is written right after show, so later calls
     * return early. The dialog has a single button, and its listener does nothing.
     */
    public void showHint_Department() {
        if (type != 1) {
            return;
        }
        boolean shown = PreferenceUtil.getBoolean2(mContext, "approve_sel_dapartment_hint_" + getCurrentUser().getId());
        if (shown) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "选择部门将选择部门下所有人，之后新加入的员工也将拥有审批权限", null, "知道了", null,
                0xFF2DC4B9, 0xFF2DC4B9, false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void sel_button_1() {

            }

            @Override
            public void sel_button_2() {

            }
        });
        confirmDialog.setAlignLeft(true);
        confirmDialog.show();
        PreferenceUtil.putBoolean2(mContext, "approve_sel_dapartment_hint_" + getCurrentUser().getId(), true);
    }

    /**
     * Same once-per-user pattern as showHint_Department, with its own preference key and text for
     * positions.
     */
    public void showHint_Position() {
        if (type != 1) {
            return;
        }
        boolean shown = PreferenceUtil.getBoolean2(mContext, "approve_sel_position_hint_" + getCurrentUser().getId());
        if (shown) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "选择岗位将选择岗位中所有人，之后新加入的员工也将拥有审批权限", null, "知道了", null,
                0xFF2DC4B9, 0xFF2DC4B9, false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void sel_button_1() {

            }

            @Override
            public void sel_button_2() {

            }
        });
        confirmDialog.setAlignLeft(true);
        confirmDialog.show();
        PreferenceUtil.putBoolean2(mContext, "approve_sel_position_hint_" + getCurrentUser().getId(), true);
    }

    /**
     * Unlike the department and position hints, this one is not limited to type 1.
     */
    public void showHint_Leader() {
        boolean shown = PreferenceUtil.getBoolean2(mContext, "approve_sel_leader_hint_" + getCurrentUser().getId());
        if (shown) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "选择上级领导将自动选择审批人的上级领导进行审批，如没有直属上级则自动按照：【子部门领导-部门领导-企业领导】的顺序流转", null, "知道了", null,
                0xFF2DC4B9, 0xFF2DC4B9, false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void sel_button_1() {

            }

            @Override
            public void sel_button_2() {

            }
        });
        confirmDialog.setAlignLeft(true);
        confirmDialog.show();
        PreferenceUtil.putBoolean2(mContext, "approve_sel_leader_hint_" + getCurrentUser().getId(), true);
    }

    public void showHintDialog() {
        new FirstHintDialog(this);
    }

    public CompanyUsers getCompanyUsers() {
        return companyUsers;
    }

    /**
     * Besides storing the data, posts it on RxBus under "event_approve_company_users" so
     * subscribers receive it.
     */
    public void setCompanyUsers(CompanyUsers companyUsers) {
        this.companyUsers = companyUsers;
        RxBus.getInstance().post("event_approve_company_users", companyUsers);
    }

    public HashSet<Integer> getSeledIds() {
        return seledIds;
    }

    /**
     * Replaces the reference, so code that still holds the previous set keeps a separate set that
     * later selections no longer reach.
     */
    public void setSeledIds(HashSet<Integer> seledIds) {
        this.seledIds = seledIds;
    }

    /**
     * Packs the current selection for submission. Group, type, boneqian, the count and the
     * company-wide select-all flag are always set. After that, users, first person, whole-picked
     * departments and positions, and leftover individual uids are added.
     */
    private SeledCompanyUsers cal_seled() {
        SeledCompanyUsers seledCompanyUsers = new SeledCompanyUsers();
        seledCompanyUsers.setApproveGroup(approveGroup);
        seledCompanyUsers.setType(type);
        seledCompanyUsers.setBoneqian(boneqian);
        int seleduser_num = seledIds.size();
        seledCompanyUsers.setNumber(seleduser_num);
        seledCompanyUsers.setAllseled(companyUsers.isSelall());
        //判断是否有用户或者上级领导选中
        boolean bseled = false;
        // With nobody selected, the result is returned with only the fields above. The exception
        // is when the first department has id 0 and is whole-picked, which is the superior-leader
        // entry selInitSeled may insert; then processing continues with empty user lists.
        if (seleduser_num == 0) {
            bseled = false;
            List<Department> departments = companyUsers.getDepartments();
            if (departments != null && departments.size() > 0) {
                Department first_depar = departments.get(0);
                if (first_depar.getId() == 0 && first_depar.isAllseled()) {
                    bseled = true;
                }
            }
            if (bseled == false) {
                return seledCompanyUsers;//啥也没选，直接提交
            }
        }
        ArrayList<CUser> users = new ArrayList<>();
        int count = 0;
        // firstuid is whichever uid the HashSet iterator yields first, not the one picked first;
        // it stays 0 when the set is empty.
        int firstuid = 0;
        HashSet<Integer> uids = new HashSet<>();
        Iterator<Integer> itor = seledIds.iterator();
        List<CUser> all_users = companyUsers.getMembers();
        while (itor.hasNext()) {
            int uid = itor.next();
            count++;
            if (count == 1) {
                firstuid = uid;
            }
            uids.add(uid);  //将选中的人添加到列表
            // Each selected uid is looked up in the full member list. A uid with no matching
            // member stays in uids but adds no CUser.
            for (CUser cuser : all_users) { //将用户列表添加
                if (cuser.getUid() == uid) {
                    users.add(cuser);
                }
            }
        }
        seledCompanyUsers.setUsersSeled(users);
        String firstname = null;
        String firstavatar = null;
        // Looks up the first person's name and avatar; both stay null if no member has firstuid,
        // for example in the leader-only case with firstuid 0.
        for (CUser cUser : companyUsers.getMembers()) {
            if (firstuid == cUser.getUid()) {
                firstname = cUser.getNickname();
                firstavatar = cUser.getAvatar();
            }
        }
        seledCompanyUsers.setFirstname(firstname);
        seledCompanyUsers.setFirstuid(firstuid);
        seledCompanyUsers.setFirstavatar(firstavatar);
        //整体选中的部门和岗位，其中的人不再单独记录
        //先处理部门
        List<Department> departments = companyUsers.getDepartments();
        // In cal_seled, the members of each whole-picked department are removed from uids, so uids
        // ends up holding only people picked one by one. Example: selected {1,2,7} and department
        // 4 whole-picked with members 1 and 2 gives departmentIds [4] and uids {7}.
        if (!BaseUtil.isListEmpty(departments)) {
            for (Department department : departments) {
                if (department.isAllseled()) {
                    List<Integer> deparmentIds = seledCompanyUsers.getDepartmentIds();
                    if (deparmentIds == null) {
                        deparmentIds = new ArrayList<>();
                        seledCompanyUsers.setDepartmentIds(deparmentIds);
                    }
                    deparmentIds.add(department.getId());
                    // The single department object is kept only while one department is
                    // whole-picked; a second one clears it.
                    if (deparmentIds.size() == 1) {
                        seledCompanyUsers.setDepartment(department);
                    } else {
                        seledCompanyUsers.setDepartment(null);
                    }
                    List<DepUser> depaish_users = department.getMembers();
                    if (!BaseUtil.isListEmpty(depaish_users)) {
                        for (DepUser depUser : depaish_users) {
                            int deuid = depUser.getUid();
                            uids.remove(deuid);
                        }
                    }
                }
            }
        }
        //岗位处理
        List<Position> positions = companyUsers.getPositions();
        // Positions follow the department rule: a single position object is kept only while one is
        // whole-picked. Their members are bare Integer uids and not DepUser objects.
        if (!BaseUtil.isListEmpty(positions)) {
            for (Position position : positions) {
                if (position.isAllseled()) {
                    List<Integer> positionIds = seledCompanyUsers.getPositionIds();
                    if (positionIds == null) {
                        positionIds = new ArrayList<>();
                        seledCompanyUsers.setPositionIds(positionIds);
                    }
                    positionIds.add(position.getId());
                    if (positionIds.size() == 1) {
                        seledCompanyUsers.setPosition(position);
                    } else {
                        seledCompanyUsers.setPosition(null);
                    }
                    List<Integer> posaish_uids = position.getMembers();
                    if (!BaseUtil.isListEmpty(posaish_uids)) {
                        for (Integer posuid : posaish_uids) {
                            uids.remove(posuid);
                        }
                    }
                }
            }
        }
        seledCompanyUsers.setUids(uids);
        return seledCompanyUsers;

    }


    public void selInitSeled() {
        // For approver selection in a group of type "company" whose id equals sender_tid, a
        // superior-leader pseudo-department with id 0 is inserted at index 0. It must stay first,
        // because cal_seled looks for it only there.
        List<Department> departments = companyUsers.getDepartments();
        List<Position> positions = companyUsers.getPositions();

        if (type == 1 && "company".equals(approveGroup.getType()) && sender_tid == approveGroup.getId()) {
            if (departments == null) {
                departments = new ArrayList<>();
                companyUsers.setDepartments(departments);
            }
            departments.add(0, new Department(0, 0, "上级领导", 0, 0, false));
        }
        if (initSeledCompanyUsers == null) {
            return;
        }
        //审批组不同，非同审批组
        if (initSeledCompanyUsers.getApproveGroup() == null) {
            // A preselection from another approval group, or with no group, is ignored and only
            // the possible leader entry is added.
            return;
        }
        if (initSeledCompanyUsers.getApproveGroup().getId() != approveGroup.getId()) {
            return;
        }
        // A fully selected preselection marks every department and position as whole-picked and
        // adds every member's uid.
        if (initSeledCompanyUsers.isAllseled()) {
            if (!BaseUtil.isListEmpty(departments)) {
                for (Department department : departments) {
                    department.setAllseled(true);
                }
            }
            if (!BaseUtil.isListEmpty(positions)) {
                for (Position position : positions) {
                    position.setAllseled(true);
                }
            }
            List<CUser> users = companyUsers.getMembers();
            if (!BaseUtil.isListEmpty(users)) {
                for (CUser cUser : users) {
                    seledIds.add(cUser.getUid());
                }
            }
        } else {
            // Otherwise each saved department id is matched against the current list. A match is
            // flagged whole-picked and all its members are added, and ids that no longer exist are
            // skipped.
            List<Integer> deparmentIds = initSeledCompanyUsers.getDepartmentIds(); //部门选中
            if (!BaseUtil.isListEmpty(deparmentIds)) { //至少有一个部门选中
                if (!BaseUtil.isListEmpty(departments)) { //部门列表存在
                    for (int seledid : deparmentIds) {  //所选部门id 列表
                        for (Department department : departments) {
                            if (seledid == department.getId()) {
                                department.setAllseled(true);
                                //部门中所有人加入选中列表
                                List<DepUser> departmentUsers = department.getMembers();
                                if (!BaseUtil.isListEmpty(departmentUsers)) {
                                    for (DepUser depUser : departmentUsers) { //部门用户列表
                                        seledIds.add(depUser.getUid());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            List<Integer> positionids = initSeledCompanyUsers.getPositionIds();
            if (!BaseUtil.isListEmpty(positionids)) {
                if (!BaseUtil.isListEmpty(positions)) {
                    for (int selpos : positionids) {
                        for (Position position : positions) {
                            if (selpos == position.getId()) {
                                position.setAllseled(true);
                                //岗位下人加入
                                List<Integer> positions_users = position.getMembers();
                                if (!BaseUtil.isListEmpty(positions_users)) {
                                    for (Integer posuid : positions_users) {
                                        seledIds.add(posuid);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Individually saved uids are added last; the set drops any already added through a
            // department or position.
            HashSet<Integer> ids = initSeledCompanyUsers.getUids();
            if (ids != null && ids.size() > 0) {
                for (Integer uid : ids) {
                    seledIds.add(uid);
                }
            }
        }
        // Counts are always refreshed, but the company select-all flag and image are turned on
        // only when the preselection was a full selection.
        selChanged();
        boolean allseled = initSeledCompanyUsers.isAllseled();
        if (allseled) {
            companyUsers.setSelall(true);
            setSelAllImg(true);
        }
    }

    private void setData_Info() {
        // childtag is shown only when the group's getChild() value is 2.
        if (approveGroup.getChild() == 2) {
            childtag.setVisibility(View.VISIBLE);
        } else {
            childtag.setVisibility(View.GONE);
        }
        //默认显示
        if (nowdepartment == null && nowposition == null) {
            // At the first level the full group name is shown. Inside a department or position it
            // is cut to 4 characters plus "...", so a 6-character name shows its first 4 followed
            // by "...", and the text color changes too.
            String s = approveGroup.getFullname();
            groupname.setText(s);
            groupname.setTextColor(0xFF6F6F6F);
        } else {
            String s = approveGroup.getFullname();
            if (s.length() > 4) {
                s = s.substring(0, 4) + "...";
            }
            groupname.setText(s);
            groupname.setTextColor(0xFF2DC4B9);
        }

        // The arrow and the second breadcrumb item appear only inside a level: departments show
        // getFullname and positions show getTitle.
        if (nowdepartment != null) {
            devidearrow.setVisibility(View.VISIBLE);
            departname.setText(nowdepartment.getFullname());
            departname.setVisibility(View.VISIBLE);
        } else if (nowposition != null) {
            devidearrow.setVisibility(View.VISIBLE);
            departname.setText(nowposition.getTitle());
            departname.setVisibility(View.VISIBLE);
        } else {
            devidearrow.setVisibility(View.GONE);
            departname.setVisibility(View.GONE);
        }

    }
}
