/*
 * Lets the user pick copy (cc) recipients from the members of one work group. The members come
 * from the local AllUserDBClient database, with the current user removed and the user's note names
 * attached. A ChooseCcMemberAdapter lists them in a vertical XRecyclerView; the title-bar text,
 * which alternates between 单选 and 多选, is passed to it as its mode and also shows or hides the
 * bottom bar. That bottom bar holds a horizontal AvatarAdapter strip of the chosen people and a
 * confirm button. changeCcUsers keeps ccuserselList, the strip and the button's count in step, and
 * a search box filters the list. Server callbacks do nothing.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAdapter;
import org.lanvavo.dingwork.adapter.ChooseCcMemberAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.http.HttpRequest;

public class ChooseCcMembersActivity extends BaseActivity {

    /**
     * userList holds the members shown and searched; ccuserselList holds the chosen recipients and
     * is the list given to AvatarAdapter, so every change to it is followed by a notify call.
     */
    private ArrayList<SimpleUser> userList = new ArrayList<>(), ccuserselList = new ArrayList<>();
    private XRecyclerView mRecyclerView;
    private ImageButton back;
    private TextView title, emptyView, right;
    private ProgressBar progress;
    private ChooseCcMemberAdapter adapter;
    private Group groupinfo;
    private MyEditWithRightClear exittxt1;
    /**
     * Group whose members are loaded: the "groupid" extra, else the group's id, else its company
     * id.
     */
    private String workgroup_id;
    String myid;
    ArrayList<NoteName> note_names;
    private View bottom_lay, searchtip;
    private Button confirm_btn;
    private RecyclerView mRecycler;
    private AvatarAdapter mAdapter;
    /**
     * Read from the "type" extra, defaulting to 0.
     */
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selccmember);
        super.onCreate(savedInstanceState);
        // myid is used to drop the current user from the list, and note_names supplies display
        // aliases; both must be set before setUserList.
        myid = this.getCurrentUser().getId();
        note_names = getApplicationContext().getnote_names();
        setUserList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void findView() {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        right = (TextView) this.findViewById(R.id.button_title_right);
        title = (TextView) this.findViewById(R.id.title);
        mRecyclerView = (XRecyclerView) this.findViewById(R.id.list);
        emptyView = (TextView) this.findViewById(R.id.emptyview);
        progress = (ProgressBar) this.findViewById(R.id.teammember_progress);
        bottom_lay = this.findViewById(R.id.bottom_lay);
        mRecycler = (RecyclerView) this.findViewById(R.id.id_recyclerview);
        confirm_btn = (Button) this.findViewById(R.id.confirm_btn);
        searchtip = this.findViewById(R.id.searchtip);
        exittxt1 = (MyEditWithRightClear) this.findViewById(R.id.exittxt);
    }

    @Override
    protected void getExras() {
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        // setUserList later replaces this with the list read from the database.
        userList = mIntent.getParcelableArrayListExtra("members");
        workgroup_id = mIntent.getStringExtra("groupid");
        if (isNull(workgroup_id)) {
            if (groupinfo != null) {
                workgroup_id = groupinfo.getGroup_id();
                if (workgroup_id == null || workgroup_id.equals("")) {
                    workgroup_id = groupinfo.getCompany_id();
                }
            }
        }
        type = mIntent.getIntExtra("type", 0);
    }

    /**
     * 改变已选抄送人列表
     *
     */
    public void changeCcUsers(SimpleUser userInfo, boolean b) {
        // The strip is built lazily here or in setListener, whichever runs first.
        if (mAdapter == null) {
            mAdapter = new AvatarAdapter(this, ccuserselList);
            mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecycler.setAdapter(mAdapter);
            mRecycler.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (b) {
                ccuserselList.add(userInfo);
                // Scrolls the strip so the newest avatar is in view.
                mAdapter.notifyItemInserted(ccuserselList.size() - 1);
                mRecycler.smoothScrollToPosition(ccuserselList.size() - 1);
            } else {
                // The member is found by indexOf, so equals decides the match; the same position
                // drives the removal animation.
                int position = ccuserselList.indexOf(userInfo);
                ccuserselList.remove(position);
                mAdapter.notifyItemRemoved(position);
            }
        }
        // The count appears in the label, e.g. three chosen gives "确定(3)".
        if (ccuserselList.size() == 0) {
            confirm_btn.setText("确定");
        } else {
            confirm_btn.setText("确定(" + ccuserselList.size() + ")");
        }
    }

    @Override
    protected void setListener() {
        // The title prefers the group's short name over its nickname, so groupinfo must be present
        // by this point.
        String group_short_name = groupinfo.getShort_name();
        if (isNull(group_short_name)) {
            String group_nickname = groupinfo.getNickname();
            title.setText(group_nickname);
        } else {
            title.setText(group_short_name);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(false);
        if (mAdapter == null) {
            mAdapter = new AvatarAdapter(this, ccuserselList);
            mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecycler.setAdapter(mAdapter);
            mRecycler.setItemAnimator(new DefaultItemAnimator());
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar is visible only while the text reads 单选, and that text becomes
                // the adapter's mode.
                if (right.getText().toString().equals("单选")) {
                    right.setText("多选");
                    bottom_lay.setVisibility(View.GONE);
                } else {
                    right.setText("单选");
                    bottom_lay.setVisibility(View.VISIBLE);
                }
                // Each toggle builds a fresh adapter from the full userList, so the previous
                // adapter's list is no longer shown.
                adapter = new ChooseCcMemberAdapter(ChooseCcMembersActivity.this, userList, right.getText().toString());
                ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
                adapter.setnote_names(note_names);
                mRecyclerView.setAdapter(adapter);
            }
        });

        searchtip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchtip.setVisibility(View.GONE);
                exittxt1.setVisibility(View.VISIBLE);
                exittxt1.setFocusable(true);

                exittxt1.setFocusableInTouchMode(true);
                exittxt1.requestFocus();
                // Shows the soft keyboard 300 ms after the edit box has been made visible and has
                // asked for focus.
                exittxt1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInputMethodManager.showSoftInput(exittxt1, 0);
                    }
                }, 300);
            }
        });
        exittxt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every text change.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void filterData(String filterStr) {
        ArrayList<SimpleUser> result = new ArrayList<>();
        result.clear();
        // An empty query shows the full member list again.
        if (TextUtils.isEmpty(filterStr)) {
            result = userList;
        } else {
            emptyView.setText(R.string.nosearch_content);
            // Matching is a case-sensitive substring test on nickname, note name, mobile and user
            // code, e.g. "138" matches any member whose mobile contains 138.
            for (SimpleUser userList : userList) {
                String friendNickName = userList.getNickname();
                BaseUtil.getfirstLetter(userList.getCharindex());
                String note_friendNickName = userList.getnote_nickname();
                String senimobile = userList.getmobile();
                String code = userList.getusercode();

                if (friendNickName.contains(filterStr) || note_friendNickName.contains(filterStr)
                        || senimobile.contains(filterStr) || code.contains(filterStr)) {
                    result.add(userList);
                }
            }
            // The empty view is attached only when nothing matches.
            if (result.size() == 0) {
                mRecyclerView.setEmptyView(emptyView);
            }
        }
        // adapter stays null until filllist has run, so filtering before that changes nothing on
        // screen.
        if (adapter != null) {
            adapter.setList(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        req.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        req.getId();
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        req.getId();
    }

    private void setUserList() {
        // The progress bar is hidden at once because the list is read locally.
        progress.setVisibility(View.GONE);
        String user_id = this.getCurrentUser().getId();
        AllUserDBClient userdb = AllUserDBClient.get(mappContext, user_id);
        userList = userdb.getGroupUers_s(user_id, workgroup_id);
        if (userList != null) {
            // Removing at i shifts the next member into slot i, so i-- makes the loop check that
            // slot again.
            for (int i = 0; i < userList.size(); i++) {
                SimpleUser p = userList.get(i);

                // admin_flag is reset to 0 for every member on this screen.
                p.setadmin_flag(0);
                String user_idchat = p.getClient_id();
                if (user_idchat.equals(myid)) {
                    userList.remove(i);
                    i--;
                }
            }
        } else {
            userList = new ArrayList<>();
        }
        // For each member, every note name with a matching uid is applied, so the last match wins.
        for (int len = 0; len < userList.size(); len++) {
            SimpleUser userInfo = userList.get(len);
            String user_idChat = userInfo.getClient_id();
            for (int id = 0; id < note_names.size(); id++) {
                NoteName fri = note_names.get(id);
                String uid = note_names.get(id).getuid();
                if (user_idChat.equals(uid)) {
                    userInfo.setnote_nickname(fri.getnote_name());
                }
            }
        }
        filllist();
    }

    private void filllist() {
        // The first call creates the adapter, using the title text as its mode; later calls swap
        // in the new list.
        mRecyclerView.refreshSuccess();
        if (adapter == null) {
            adapter = new ChooseCcMemberAdapter(this, userList, right.getText().toString());
            adapter.setnote_names(note_names);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        req.getId();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
