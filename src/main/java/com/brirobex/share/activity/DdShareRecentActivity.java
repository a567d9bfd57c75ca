/*
 * Lets the user pick a recent chat, or a user or group found by searching the local databases, as
 * the target of a share. Recents load on a background task once any link preview is done. Typing
 * in the search box swaps the same RecyclerView between the recent adapter and a search adapter,
 * and an empty box swaps it back. Picking a row opens a confirm dialog. Confirming either sends
 * the prepared MessageContent through ForwardOrShareMessagecontent or, when there is no content,
 * returns the picked Group or SimpleUser as the activity result. The flags wait_rong and
 * wait_analysis decide when the progress bar may be hidden.
 */
package com.brirobex.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.share.DdShareManager;
import com.brirobex.share.adapter.DdShareRecentAdapter;
import com.brirobex.share.adapter.DdShareSelAdapter;
import com.brirobex.share.entity.Recent;
import com.brirobex.share.linkpreview.LinkPreviewCallback;
import com.brirobex.share.linkpreview.SourceContent;
import com.brirobex.share.linkpreview.TextCrawler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.db.RecentDbClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.RongImConnect;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.BaseRequest;
import xtom.frame.http.HttpRequest;

//最近聊天
public class DdShareRecentActivity extends BaseCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText editText;
    private View search_rootlay;
    private TextView emptyview;
    private View emptylay;
    private RecyclerView mrecyclerView;
    private TextView title_txt;
    private ImageView titleline;
    /**
     * Written by LoadDbListTask on a background thread and read on the main thread in
     * filllistdate; null or empty shows the empty view.
     */
    private ArrayList<Recent> recents;
    private DdShareRecentAdapter mAdapter;
    private GroupListDBClient mGroupClient;
    private PersionDBClient mpersionClient;

    /**
     * Current search text, set by the watcher and by the editor action. SearchDBTask.onPostExecute
     * reads it again to drop results once the box has been emptied.
     */
    private String keyword;
    private ArrayList<NoteName> note_names;
    private String share_title, share_word, sharedurl, mhtmlTitle;//sharedurl图文分享使用
    private ProgressBar progressbar;
    /**
     * True when the caller passed rightin. It picks the back arrow icon instead of the close icon
     * and skips the bottom-out exit animation in finish.
     */
    private boolean rightin;

    /**
     * Search results adapter. It and mAdapter take turns on mrecyclerView, and each fill method
     * reinstalls its own adapter.
     */
    private DdShareSelAdapter mSearchAdapter;
    /**
     * Both search lists are replaced on a background thread by SearchDBTask and handed to
     * mSearchAdapter on the main thread.
     */
    private ArrayList<Group> search_groupList;
    private ArrayList<SimpleUser> search_dd_userList;
    private AppBarLayout appBarLayout;

    private ImageButton back;

    /**
     * Content to send. If it is still null when the user confirms, sendMsg returns the chosen
     * target as a result instead of sending.
     */
    private MessageContent messageContent;
    private boolean fromShareLink;//从站内外连接跳转进来

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate. mrecyclerView and sharedurl, used below,
        // are only assigned in findView and getExras, so those hooks must have run by the time
        // super.onCreate returns.
        setContentView(org.lanvavo.dingwork.R.layout.ddshare_recent);
        super.onCreate(savedInstanceState);

        // When checkLoginStatus returns true, none of the setup below runs.
        if (checkLoginStatus()) return;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mrecyclerView.setLayoutManager(mLayoutManager);
        this.note_names = getApplicationContext().getnote_names();
        this.mGroupClient = GroupListDBClient.get(mappContext);
        this.mpersionClient = PersionDBClient.get(mappContext);

        // Only a sharedurl with no ready-made messageContent needs building. The application-wide
        // share content is cleared first, and setWebShareMessage stores the new one there later.
        if (messageContent == null && sharedurl != null && getIntent().getExtras() != null) {
            getApplicationContext().setSharemessageContent(null);

            if (!sharedurl.toLowerCase().contains("http://") && !sharedurl.toLowerCase().contains("https://")) {
                mIsPlainNormalText = true;
                description = sharedurl;
                setWebShareMessage();
            } else {
                TextCrawler textCrawler = new TextCrawler();
                textCrawler.makePreview(callback, sharedurl);
                // wait_analysis defers loading the recent list until the preview callback, which
                // starts LoadDbListTask itself.
                wait_analysis = true;
            }

        }

        if (!wait_analysis) {
            new LoadDbListTask().execute();
        }

        // When Rong is not connected, the list and app bar are hidden behind the progress bar. The
        // activity listens on the Rong event bus until onEventMainThread sees CONNECTED.
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongContext.getInstance().getEventBus().register(this);
            this.wait_rong = true;
            RongImConnect.connect_RongIM(this, getCurrentUser().getRc_token());
            appBarLayout.setVisibility(View.INVISIBLE);
            mrecyclerView.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each flag holds back hiding the progress bar: wait_rong until Rong connects, and
     * wait_analysis until the link preview arrives.
     */
    private boolean wait_rong = false, wait_analysis = false;

    /**
     * Called through the event bus registration made in onCreate, and only CONNECTED matters. The
     * progress bar is hidden here only if the recent adapter already exists and no preview is
     * pending; otherwise filllistdate hides it later.
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            wait_rong = false;
            appBarLayout.setVisibility(View.VISIBLE);
            mrecyclerView.setVisibility(View.VISIBLE);

            if (mAdapter != null && !wait_rong && !wait_analysis)
                progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending success-dialog runnable so it cannot dismiss dlg or call finish after
        // destruction.
        try {
            if (this.handler != null && this.runnable != null)
                this.handler.removeCallbacks(this.runnable);
        } catch (Exception e) {
        }

        RongContext.getInstance().getEventBus().unregister(this);
        if (this.dlg != null) this.dlg.dismiss();
        this.dlg = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // After a send, back may start the first page. Before any send, a share that came from a
        // link also closes the running first page. Either way this activity then finishes and the
        // key counts as consumed.
        if (sended)
            checkfinish();
        else if(fromShareLink) {
            Activity acitity = ActivityRegistry.findActivity(FirstPageActivity.class);
            if (acitity != null) {
                acitity.finish();
            }
        }

        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Only the bottom-slide entry gets a matching bottom-out exit; with rightin the transition
        // is left untouched.
        if(!rightin)
            overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
    }

    @Override
    protected void findView() {
        mrecyclerView = (RecyclerView) findViewById(org.lanvavo.dingwork.R.id.teammember_listview);
        progressbar = (ProgressBar) findViewById(org.lanvavo.dingwork.R.id.teammember_progress);
        appBarLayout= (AppBarLayout) findViewById(com.brirobex.selectuser.R.id.app_bar);
        back = (ImageButton) findViewById(xtom.frame.R.id.button_title_left);
        title_txt = (TextView) findViewById(org.lanvavo.dingwork.R.id.title_txt);
        titleline = (ImageView) findViewById(org.lanvavo.dingwork.R.id.titleline);
        editText = (EditText) findViewById(org.lanvavo.dingwork.R.id.exittxt);
        emptyview = (TextView) findViewById(org.lanvavo.dingwork.R.id.emptyview);
        emptylay = findViewById(org.lanvavo.dingwork.R.id.emptylay);
    }

    @Override
    protected void getExras() {
        // All share inputs come from the intent, and toselClickListener passes the same keys on to
        // DdShareSelActivity.
        this.messageContent = getIntent().getParcelableExtra("messageContent");
        this.share_title = getIntent().getStringExtra("share_title");
        this.share_word = getIntent().getStringExtra("share_word");
        this.sharedurl = getIntent().getStringExtra("sharedurl");
        this.mhtmlTitle = getIntent().getStringExtra("mhtmlTitle");
        this.rightin = getIntent().getBooleanExtra("rightin", false);
        this.fromShareLink=getIntent().getBooleanExtra("fromShareLink",false);
    }

    @Override
    protected void setListener() {
        if(rightin) {
            back.setImageResource(xtom.frame.R.drawable.bg_button_arrow);
        } else {
            back.setImageResource(org.lanvavo.dingwork.R.drawable.dd_close);
        }
        back.setOnClickListener(this);
        // An empty or missing share_title falls back to a generic share title.
        if (TextUtils.isEmpty(this.share_title)) {
            title_txt.setText("分享");
        } else {
            title_txt.setText(this.share_title);
        }
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            log_w("afterTextChanged   --");
            // Each edit decides which list is shown: an empty box restores the recent list at
            // once, and any other text starts a new background search.
            keyword = s.toString();

            if (isNull(keyword)) {
                filllistdate();
            } else
                searchDBList();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    private void searchDBList() {
        SearchDBTask task = new SearchDBTask();
        task.execute(keyword);
    }

    /**
     * Searches users and groups in the local databases off the main thread and trims and sorts the
     * users there. The result is shown on the main thread. One task starts per edit, so several
     * can run together, all writing the same two fields.
     */
    private class SearchDBTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String user_id = getCurrentUser().getId();
            boolean result = false;
            int pos = 0;
            String keyword = params[0];
            search_dd_userList = mpersionClient.select(keyword);

            search_groupList = mGroupClient.select(user_id, keyword, true);

            // Only the first group with group_type 2 and member_status 3 is removed. The loop
            // breaks on it, so pos still points at that group, and any later matches stay.
            if (search_groupList != null && search_groupList.size() > 0) {
                for (pos = 0; pos < search_groupList.size(); pos++) {
                    Group group = search_groupList.get(pos);
                    if (group.getGroup_type() == 2 && group.getMember_status() == 3) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    search_groupList.remove(pos);
                }
            }

            // Users are filtered and sorted here, so the main thread receives a finished list.
            sortddusers(search_dd_userList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // keyword here is the activity field, not the task's parameter. Results that arrive
            // after the box was cleared are therefore dropped, and the recent list stays.
            if (!isNull(keyword)) fill_Search_List();
        }

    }

    /**
     * Removes users who are not activated and the current user. Every other user gets a charindex
     * from the note nickname or, if that is empty, from the nickname, and the list is then sorted
     * by it.
     */
    private void sortddusers(ArrayList<SimpleUser> users) {
        if (users != null && users.size() > 0) {
            ArrayList<Integer> removequeue = new ArrayList<>();
            String user_id = getCurrentUser().getId();
            int sz = users.size();
            for (int i = 0; i < sz; i++) {
                SimpleUser user = users.get(i);
                if (user.getis_activated() == 0) {
                    // Indices are inserted at the front, so removequeue runs from highest to
                    // lowest. For hits at 1 and 4 it holds [4, 1]; removing 4 first leaves index 1
                    // still pointing at the right user.
                    removequeue.add(0, i);
                } else if (user.getClient_id().equals(user_id)) {
                    removequeue.add(0, i);
                } else {
                    String nickname = user.getnote_nickname();
                    if (isNull(nickname))
                        nickname = user.getNickname();
                    user.setCharindex(BaseUtil.getLetter(nickname));
                }
            }
            if (removequeue.size() > 0) {
                // The int cast selects remove(int index). An Integer argument would call
                // remove(Object), which matches nothing in a list of SimpleUser.
                for (Integer i : removequeue)
                    users.remove((int) i);
            }
            sortusersbypinyin(users);
        }
    }

    /**
     * Bubble sort into ascending charindex order using String.compareTo; equal keys keep their
     * order. Each outer pass moves the largest remaining key to the end: C, A, B becomes A, C, B
     * and then A, B, C in the first pass.
     */
    private void sortusersbypinyin(List<SimpleUser> userList) {
        if (userList == null)
            return;
        int x = userList.size();
        for (int i = 0; i < x - 1; i++) {
            for (int y = 0; y < x - 1 - i; y++) {
                String first = userList.get(y).getCharindex();
                String after = userList.get(y + 1).getCharindex();
                if (first.compareTo(after) > 0) {
                    SimpleUser u = userList.get(y);
                    userList.set(y, userList.get(y + 1));
                    userList.set(y + 1, u);
                }
            }
        }
    }

    private void fill_Search_List() {

        // Groups are sorted here on the main thread, while users were already sorted in
        // SearchDBTask.
        sortgroupsbypinyin(search_groupList);
        int count = 0;
        if (search_groupList != null)
            count += search_groupList.size();
        if (search_dd_userList != null)
            count += search_dd_userList.size();

        // When neither list has a match, the search-miss text and icon are shown instead of the
        // list.
        if (count == 0) {
            emptyview.setText("未找到结果，换个姿势再来~");
            emptyview.setCompoundDrawablesWithIntrinsicBounds(0, xtom.frame.R.drawable.empty_search, 0, 0);
            emptylay.setVisibility(View.VISIBLE);
            mrecyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptylay.setVisibility(View.GONE);

            if (mSearchAdapter == null) {
                mSearchAdapter = new DdShareSelAdapter(mContext, search_groupList, search_dd_userList);
                mSearchAdapter.setnote_names(note_names);
                mSearchAdapter.setSearchStr(keyword);
                mSearchAdapter.setSeluserClickListener(seluserClickListener);
                mrecyclerView.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.setSearchStr(keyword);
                mSearchAdapter.setGroupList(search_groupList);
                mSearchAdapter.setUserList(search_dd_userList);
                mSearchAdapter.notifyDataSetChanged();
                // setAdapter is called again because filllistdate may have put mAdapter on the
                // same RecyclerView in between.
                mrecyclerView.setAdapter(mSearchAdapter);
            }
            mrecyclerView.setVisibility(View.VISIBLE);
        }

        // Progress stays up only while Rong is still connecting; wait_analysis is not checked
        // here.
        if (!wait_rong)
            progressbar.setVisibility(View.GONE);
    }

    /**
     * The result is negative when lhs's pinyin sorts before rhs's, so groups end up in ascending
     * pinyin order.
     */
    private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
        @Override
        public int compare(Group lhs, Group rhs) {
            // Comparing rhs to lhs and mapping the sign to -1, 0 or 1 gives the same order as
            // lhs.getPinyin().compareTo(rhs.getPinyin()).
            if (rhs.getPinyin().compareTo(lhs.getPinyin()) > 0) {
                return -1;
            } else if (rhs.getPinyin().compareTo(lhs.getPinyin()) == 0) {
                return 0;
            } else
                return 1;
        }
    };

    private void sortgroupsbypinyin(ArrayList<Group> grouplist) {
        // Null or single-entry lists need no ordering and are left without pinyin keys.
        if (grouplist == null || grouplist.size() <= 1)
            return;

        // Keys are recomputed from each group's nickname with getLetter2 on every call, before the
        // comparator reads them.
        for (Group group : grouplist) {
            String name = group.getNickname();
            group.setPinyin(BaseUtil.getLetter2(name));
        }

        // 进行排序
        Collections.sort(grouplist, comparator_pinyin);

    }

    /**
     * Loads the current user's recent chats in the background. Group entries whose group is gone
     * from the local group table are dropped, and they are deleted from the recent table too.
     */
    private class LoadDbListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String user_id = getCurrentUser().getId();
            RecentDbClient dbclient = RecentDbClient.get(mappContext, user_id);
            recents = dbclient.select(user_id);
            if (recents != null && !recents.isEmpty()) {
                ListIterator<Recent> iterator = recents.listIterator();
                // ListIterator.remove lets entries be dropped during iteration without a
                // ConcurrentModificationException. Person entries are kept as they are.
                while (iterator.hasNext()) {
                    Recent recent = iterator.next();
                    if (recent.isBgroup()) {
                        if (mGroupClient.select(recent.getId(), user_id) == null) {
                            iterator.remove();
                            dbclient.delete(recent.getId(), true, user_id);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            filllistdate();
        }

    }

    private void filllistdate() {
        // With no recents, the empty view is shown and the progress bar hidden at once, even while
        // Rong or the preview is still pending.
        if (recents == null || recents.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
            emptylay.setVisibility(View.VISIBLE);
            mrecyclerView.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.GONE);
            return;
        } else {
            emptylay.setVisibility(View.GONE);
            mrecyclerView.setVisibility(View.VISIBLE);
            // The first load builds mAdapter with both click listeners. Later calls, such as
            // clearing the search box, reuse it and reattach it in place of mSearchAdapter.
            if (mAdapter == null) {
                mAdapter = new DdShareRecentAdapter(mContext, recents);
                mAdapter.setnote_names(note_names);
                mAdapter.setSeluserClickListener(seluserClickListener);
                mAdapter.setToselClickListener(toselClickListener);
                mAdapter.setHas_type0(true);
                mrecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setHas_type0(true);
                mAdapter.setList(recents);
                mAdapter.notifyDataSetChanged();
                mrecyclerView.setAdapter(mAdapter);
            }

            // The bar stays while Rong is connecting or a preview is pending; onEventMainThread
            // hides it once the connection is made.
            if (!wait_rong && !wait_analysis)
                progressbar.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the fuller picker with the same share inputs. Request code 3 is matched in
     * onActivityResult, which forwards the picker's result and closes this screen.
     */
    private View.OnClickListener toselClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mappContext, DdShareSelActivity.class);
            if (messageContent != null) {
                intent.putExtra("messageContent", messageContent);
            }
            intent.putExtra("fromrecrnt", true);
            intent.putExtra("sharedurl", sharedurl);
            intent.putExtra("share_title", share_title);
            intent.putExtra("share_word", share_word);
            intent.putExtra("mhtmlTitle", mhtmlTitle);
            intent.putExtra("fromShareLink",fromShareLink);
            startActivityForResult(intent, 3);
        }
    };

    /**
     * Each row carries its target as the view tag and its display name under R.id.name. For
     * share_word 分享 and name X, the question reads 确定分享给X吗?.
     */
    private View.OnClickListener seluserClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isNull(share_word))
                share_word = "分享";
            // Kept in a field so sendMsg can reach it after the dialog is confirmed.
            seled_Object = (BaseRequest) v.getTag();
            String seluser_name = (String) v.getTag(R.id.name);
            String message = "确定" + share_word + "给" + seluser_name + "吗?";
            ConfirmDialog dialog = new ConfirmDialog(mContext, message, null,
                    "取消", "确定", 0xff8A8A8A, 0xff2DC4B9, false,
                    commonDialogInterface);
            dialog.show();

            // A Recent is turned into a Group or SimpleUser right after show, still within this
            // click. sendMsg therefore never sees a Recent, and the result extras in pick mode get
            // the expected types.
            if (seled_Object instanceof Recent) {
                Recent recent = (Recent) seled_Object;
                if (recent.isBgroup()) {
                    seled_Object = new Group(recent.getId(),
                            recent.getNickname(), recent.getUsercode(),
                            recent.getAvatar(), recent.getShort_name(),
                            recent.getGroup_type());
                } else {
                    seled_Object = new SimpleUser(recent.getId(),
                            recent.getUsercode(), recent.getNickname());
                }
            }

        }
    };

    private BaseRequest seled_Object;

    /**
     * Only sel_button_2 acts, and it sends. sel_button_1 leaves the picked target in place and
     * does nothing.
     */
    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {

        @Override
        public void sel_button_2() {
            log_w("sel_button_2");
            sendMsg();
        }

        @Override
        public void sel_button_1() {
        }

    };

    @Override
    public void onClick(View v) {
        // The title back button goes through onKeyBack, so it gets the same link-share handling as
        // the back key.
        if (v.getId() == xtom.frame.R.id.button_title_left) {
            onKeyBack();
        }
    }

    /**
     * These HTTP callbacks are left empty; the shown code sends no HTTP request.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest rq) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest rq) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest rq, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest rq, BaseResult result) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Search and Go keys are handled here. Blank text hides the keyboard and clears the
        // box; other text shows the progress bar and searches. Other actions return false so the
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO) {
            keyword = v.getText().toString();
            if (isNull(keyword)) {
                mInputMethodManager.hideSoftInputFromWindow(
                        editText.getWindowToken(), 0);
                editText.setText("");
            } else {
                progressbar.setVisibility(View.VISIBLE);
                searchDBList();
                mInputMethodManager.hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Set once a message is sent, after which onKeyBack may start the first page instead of
     * closing it.
     */
    boolean sended = false;

    /**
     * With messageContent, sends it to seled_Object and closes later, either after the success
     * dialog's delay or, for link shares, when the send reports success. Without it, returns the
     * pick as a Group under selgroup or a SimpleUser under seluser and finishes at once. Any other
     * tag type finishes with no result set.
     */
    private void sendMsg() {
        if (messageContent != null) {
            sended = true;
            if(!fromShareLink) {
                success_dialog("分享成功!");
            }

            // The DdShareManager callback is told before the send is started, not after it
            // completes.
            if (DdShareManager.getDdShareCallBack() != null) {
                DdShareManager.getDdShareCallBack().onSendMessage();
            }

            ForwardOrShareMessagecontent pro = new ForwardOrShareMessagecontent(this);
            pro.setFromShareLink(fromShareLink);
            pro.setSendStatusListener(new ForwardOrShareMessagecontent.onSendStatusListener() {

                // Only share-link sends report here (other sends close through the success
                // dialog): the activity closes when the send succeeds and stays open on failure.
                @Override
                public void sendStatus(boolean result) {
                    if (result) {
                        // checkfinish runs before finish, so a missing first page is started while
                        // this activity is still alive.
                        checkfinish();
                        finish();
                    }
                }

                @Override
                public void errormsg(String msg) {
                }
            });

            // The sender's nickname goes along with the message.
            pro.onMessageForwardOrShare(messageContent, seled_Object, getCurrentUser()
                    .getNickname());

        } else {
            if (seled_Object instanceof Group) {
                Intent data = new Intent();
                data.putExtra("selgroup", (Group) seled_Object);
                setResult(RESULT_OK, data);
            } else if (seled_Object instanceof SimpleUser) {

                Intent data = new Intent();
                data.putExtra("seluser", (SimpleUser) seled_Object);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    // Opens the first page when a shared link arrives and it is not already running
    private void checkfinish() {
        if (!TextUtils.isEmpty(sharedurl)) {
            Activity fpage = ActivityRegistry.findActivity(FirstPageActivity.class);
            if (fpage == null)
                startActivity(new Intent(mContext, FirstPageActivity.class));

        }
    }

    /**
     * Receives the TextCrawler preview started in onCreate; onPre does nothing.
     */
    private LinkPreviewCallback callback = new LinkPreviewCallback() {

        @Override
        public void onPre() {
        }

        @Override
        public void onPos(SourceContent sourceContent, boolean isNull) {
            // Only the first image is kept, and only if the preview found any; otherwise
            // imageString stays null. The share content is built before wait_analysis is cleared
            // and the recents are loaded.
            if (sourceContent != null) {

                if (sourceContent.getImages().size() > 0) {
                    imageString = sourceContent.getImages().get(0);
                }
                fromString = sourceContent.getCannonicalUrl();
                description = sourceContent.getDescription();
                titleString = sourceContent.getTitle();
                finalUri = sourceContent.getFinalUrl();

                setWebShareMessage();
                wait_analysis = false;
                log_w("LinkPreviewCallback  onPos");
                new LoadDbListTask().execute();
            }

        }
    };

    private String description;
    private boolean mIsPlainNormalText;
    private String imageString, fromString, titleString, finalUri;

    /**
     * Builds the outgoing content. Plain text becomes a TextMessage from description. Otherwise it
     * is a ShareMessageContent with the final URL, the first image and a title, where a non-empty
     * mhtmlTitle from the intent wins over the crawled title. The result is also stored on the
     * application context.
     */
    private void setWebShareMessage() {

        if (mIsPlainNormalText) {

            messageContent = TextMessage.obtain(description);
        } else {
            messageContent = TextUtils.isEmpty(mhtmlTitle) ? ShareMessageContent
                    .obtain(titleString, finalUri, imageString) : ShareMessageContent
                    .obtain(mhtmlTitle, finalUri, imageString);
        }
        getApplicationContext().setSharemessageContent(messageContent);
    }

    private AlertDialog dlg;

    protected void success_dialog(String msg) {
        // The dialog uses the defdialog theme and ignores outside touches. It is shown first, and
        // its window content is replaced afterwards.
        dlg = new AlertDialog.Builder(this, xtom.frame.R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(xtom.frame.R.style.dialog_style);
        window.setContentView(org.lanvavo.dingwork.R.layout.dialog_add_success);
        TextView title = (TextView) window.findViewById(xtom.frame.R.id.title);
        title.setText(msg);
        // After 1500 ms the runnable dismisses the dialog and closes the activity; onDestroy
        // removes it if the activity goes first.
        handler.postDelayed(runnable, 1500);
    }

    /**
     * Created together with the activity on the main thread, so the runnable runs there too.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null)
                dlg.dismiss();

            checkfinish();
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 3 is passed on, so a canceled picker leaves this screen
        // open.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 3) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
