/*
 * Lists the people picked on the previous screen as whole departments, whole positions and
 * remaining individual members, and lets the user delete entries before returning. Input arrives
 * through TempDataUtil. onCreate takes the selected uid set and the CompanyUsers data, clears
 * both, and rebuilds a separate CompanyUsers. In it, a fully selected department or position
 * absorbs its members' uids so they are not listed again. Deletions edit only this rebuilt object.
 * If anything changed, back recomputes the uid set from what remains and stores both values in
 * TempDataUtil. It then returns the changed and confirm flags.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.ApproveSeledAdapter;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.DepUser;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.http.HttpRequest;

public class ApproveSeledActivity extends BaseCompatActivity {

    private ImageButton back;
    private Button right;
    private TextView title;
    private RecyclerView recyclerView;
    private ProgressBar progressbar;
    private ApproveSeledAdapter adapter;
    /**
     * Rebuilt selection that the adapter shows and deletions edit. It holds only all-selected
     * departments and positions plus leftover individual members.
     */
    private CompanyUsers companyUsers;

    /**
     * Set by any deletion. It decides whether back writes the selection to TempDataUtil.
     */
    private boolean changed = false;
    /**
     * Only chooses the title text.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview2);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        progressbar.setVisibility(View.GONE);

        // Both TempDataUtil values must be set before launch. A null id set or CompanyUsers throws
        // in the loops below. Both slots are cleared right after reading.
        HashSet<Integer> common_sel_ids = TempDataUtil.getInstance()
                .getSeledIds();
        TempDataUtil.getInstance().setSeledIds(null);

        // Copied so that removing absorbed uids below never changes the set object taken from
        // TempDataUtil.
        HashSet<Integer> sel_ids = new HashSet<>();
        for (Integer id : common_sel_ids) {
            sel_ids.add(id);
        }

        companyUsers = new CompanyUsers();

        CompanyUsers temp = TempDataUtil.getInstance().getCompanyUsers();
        TempDataUtil.getInstance().setCompanyUsers(null);

        // 选择的部门
        List<Department> departments = temp.getDepartments();
        if (getListSize(departments) > 0) {
            for (Department department : departments) {
                if (BaseUtil.isListEmpty(department.getMembers())) {
                    continue;
                }

                // Only an all-selected department becomes an entry. For a partly selected one, its
                // picked members stay in sel_ids and show as individuals.
                if (department.isAllseled()) {

                    List<Department> temp_depts = companyUsers.getDepartments();
                    if (temp_depts == null) {
                        temp_depts = new ArrayList<>();
                        companyUsers.setDepartments(temp_depts);
                    }

                    temp_depts.add(department);

                    List<DepUser> dep_users = department.getMembers();
                    if (getListSize(dep_users) > 0) {
                        for (DepUser du : dep_users) {
                            // For example, a department with members 1 and 2 and sel_ids {1, 2, 5}
                            // leaves {5}.
                            sel_ids.remove(du.getUid());
                        }
                    }
                }
            }
        }

        // 选择的职位
        List<Position> positions = temp.getPositions();
        if (getListSize(positions) > 0) {
            for (Position position : positions) {
                if (BaseUtil.isListEmpty(position.getMembers())) {
                    continue;
                }

                // Same rule as departments. Position members are plain uids.
                if (position.isAllseled()) {

                    List<Position> temp_position = companyUsers.getPositions();
                    if (temp_position == null) {
                        temp_position = new ArrayList<>();
                        companyUsers.setPositions(temp_position);
                    }

                    temp_position.add(position);

                    List<Integer> dep_users = position.getMembers();
                    if (getListSize(dep_users) > 0) {
                        for (Integer du : dep_users) {
                            sel_ids.remove(du);
                        }
                    }
                }
            }
        }

        // 剩余单独选择的成员
        if (sel_ids.size() > 0) {
            // Each leftover uid is matched against temp's full member list. A uid with no match
            // there is dropped from the display.
            ArrayList<CUser> members = new ArrayList<>();
            for (Integer id : sel_ids) { // 已选的
                for (CUser user : temp.getMembers()) { // 公司成员
                    if (user.getUid() == id) {
                        members.add(user);
                    }
                }
            }

            companyUsers.setMembers(members);

            // Pinyin is filled from the nickname and cached on the user only when there are two or
            // more members to sort. The comparator relies on it being set.
            if (companyUsers.getMembers().size() > 1) {
                for (CUser cuser : companyUsers.getMembers()) {
                    if (isNull(cuser.getPinyin())) {
                        cuser.setPinyin(BaseUtil.getLetter(cuser.getNickname()));
                    }
                }
                Collections.sort(companyUsers.getMembers(), comparator);
            }
        }
        setAdapter();
    }

    private void setAdapter() {
        // The adapter is created once, holding the companyUsers object. Later calls only refresh
        // it.
        if (adapter == null) {
            adapter = new ApproveSeledAdapter(mContext, companyUsers);
            adapter.setItemDellistener(itemDelclicklistener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) super.findViewById(R.id.button_title_left);
        right = (Button) super.findViewById(R.id.button_title_right);
        title = (TextView) super.findViewById(R.id.text_title);
        recyclerView = (RecyclerView) super.findViewById(R.id.recy);
        progressbar = (ProgressBar) super.findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void setListener() {
        back.setImageResource(R.drawable.back_down);
        right.setText("确定");

        // Both buttons go through back and differ only in the confirm flag.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApproveSeledActivity.this.back(false);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApproveSeledActivity.this.back(true);
            }
        });
        // Type 0 selects an initiator, type 1 an approver and type 2 a companion. Any other value
        // leaves the title blank.
        if (type == 0) {
            title.setText("选择发起人");
        } else if (type == 1) {
            title.setText("选择审批人");
        } else if (type == 2) {
            title.setText("选择同行人");
        } else {
            title.setText("");
        }
    }

    /**
     * Rebuilds the uid set only after a deletion. Members of remaining departments, positions and
     * individuals are merged into one HashSet, so duplicates collapse. For example, department {1,
     * 2}, position {2, 3} and member 4 give {1, 2, 3, 4}.
     */
    private void back(boolean backconfirm) {
        // 更改过
        if (changed) {
            HashSet<Integer> seledIds = new HashSet<>();

            // 选择的部门
            List<Department> departments = companyUsers.getDepartments();
            if (getListSize(departments) > 0) {
                for (Department department : departments) {
                    if (getListSize(department.getMembers()) > 0) {
                        for (DepUser du : department.getMembers()) {
                            seledIds.add(du.getUid());
                        }
                    }
                }
            }

            List<Position> positions = companyUsers.getPositions();
            if (getListSize(positions) > 0) {
                for (Position position : positions) {
                    if (getListSize(position.getMembers()) > 0) {
                        for (Integer id : position.getMembers()) {
                            seledIds.add(id);
                        }
                    }
                }
            }

            // 单独选择的成员
            List<CUser> members = companyUsers.getMembers();
            if (getListSize(members) > 0) {
                for (CUser user : members) {
                    seledIds.add(user.getUid());
                }
            }

            // When nothing changed, these slots keep the nulls set in onCreate, so the caller must
            // check changed before reading them.
            TempDataUtil.getInstance().setCompanyUsers(companyUsers);
            TempDataUtil.getInstance().setSeledIds(seledIds);
        }

        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        intent.putExtra("confirm", backconfirm);
        // RESULT_OK is returned even on cancel. The caller tells cancel from confirm by the
        // confirm extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean onKeyBack() {
        // Returns true after going back itself with confirm false.
        back(false);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    /**
     * Removes the tapped entry, matched with equals, from its list. A removed department or
     * position drops all its members from the set rebuilt in back, unless another remaining entry
     * covers them. Its members do not come back as individuals.
     */
    private View.OnClickListener itemDelclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changed = true;
            Object obj = v.getTag();
            if (obj instanceof Department) {
                Department dp = (Department) obj;
                companyUsers.getDepartments().remove(dp);
            } else if (obj instanceof Position) {
                Position p = (Position) obj;
                companyUsers.getPositions().remove(p);
            } else if (obj instanceof CUser) {
                CUser user = (CUser) obj;
                companyUsers.getMembers().remove(user);
            }
            // Called before notifyDataSetChanged so the adapter's counts match the shortened
            // lists.
            adapter.recalsize();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Orders members by role rank, then by pinyin ascending. admin ranks 0, leader 1 and all
     * others 2. For example, an admin comes before a leader whatever their names, and two plain
     * members "chen" and "zhao" sort as "chen" then "zhao".
     */
    private Comparator<CUser> comparator = new Comparator<CUser>() {

        @Override
        public int compare(CUser old_group, CUser new_group) {
            int old = ("admin".equals(old_group.getRole())) ? 0
                    : ("leader".equals(old_group.getRole())) ? 1 : 2;
            int take = ("admin".equals(new_group.getRole())) ? 0
                    : ("leader".equals(new_group.getRole())) ? 1 : 2;
            if (old > take) {
                return 1;
            } else if (old < take) {
                return -1;
            }

            String old_pinyin = old_group.getPinyin();
            String new_pinyin = new_group.getPinyin();
            // Needs non-null pinyin on both users. onCreate fills it before sorting.
            int compareTo = old_pinyin.compareTo(new_pinyin);
            if (compareTo > 0) {
                return 1;
            } else if (compareTo == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Treats a null list as empty, so callers skip the loop instead of checking for null.
     */
    private <T> int getListSize(List<T> list) {
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from back, uses the none enter animation and the
        // bottom_out exit animation.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }
}
