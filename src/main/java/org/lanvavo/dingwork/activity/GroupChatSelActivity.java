/*
 * Shows the members of one workgroup in a list that can be refreshed by pulling. The group comes
 * from the "groupinfo" intent extra, and its id and the user's token are sent to the server.
 * Results are tied to their callbacks by request id 123. On success, members that are not
 * activated are removed and the rest go to a GroupchatselAdapter. On failure, a LoadDBTask runs,
 * and when it finishes the screen shows whatever userList still holds.
 */
package org.lanvavo.dingwork.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupchatselAdapter;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupChatSelActivity extends BaseActivity {

    /**
     * The group whose members are listed. Both getClientList and setListener read it, so it must
     * be set from the intent before either one runs.
     */
    private Group groupinfo;

    private XtomListView userListView;
    /**
     * The last member list from the server, with members that are not activated removed; it stays
     * null until the first successful response.
     */
    private ArrayList<SimpleUser> userList;
    private ProgressBar progressbar;
    private GroupchatselAdapter adapter;
    private TextView title;
    private RefreshLoadmoreLayout layout;
    private int list_type = 0;
    private ImageButton back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupchatsel);
        super.onCreate(savedInstanceState);
        // The member request starts as soon as the screen is created, so there is no cached list
        // to show first.
        getClientList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected void getExras() {
        // Holds null if the intent has no "groupinfo" extra.
        groupinfo = getIntent().getParcelableExtra("groupinfo");

    }

    private void getDBList() {
        // The task does nothing in the background; its only effect is calling getDBList_done on
        // the UI thread.
        new LoadDBTask().execute();
    }

    private void saveDBList() {
        new SaveDBTask().execute();
    }

    private void getDBList_done() {
        // Falls back to whatever userList already holds. A null or empty list only clears the
        // progress state; anything else is shown as is.
        if (userList == null || userList.size() == 0) {
            layout.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            layout.refreshSuccess();
        } else {
            log_w("getDBList_done  --");
            filllist();
        }
    }

    // Requests the member list of the current workgroup.
    public void getClientList() {
        String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
        HashMap<String, String> parames = new HashMap<String, String>();
        parames.put("token", getCurrentUser().getToken());
        // Sends the group id together with the current user's token, so a user must be logged in
        // when this runs.
        parames.put("workgroup_id", groupinfo.getGroup_id());
        // Id 123 is the key the success, failure and get-data-failed callbacks compare against to
        // recognise this request.
        getDataFromServer(new HttpRequest(123, url, parames) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // Each element of the response is parsed into a SimpleUser by the nested parse
                // method.
                return new MResult<SimpleUser>(json) {

                    @Override
                    public SimpleUser parse(JSONObject json)
                            throws DataParseException {
                        return new SimpleUser(json);
                    }
                };
            }
        });
    }

    private void filllist() {
        log_w("filllist  --");
        layout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        layout.refreshSuccess();
        // Indices of users that are not activated, collected in descending order
        // so they can be removed one by one without shifting the rest.
        ArrayList<Integer> a = new ArrayList<Integer>();
        if (userList != null && userList.size() > 0) {
            int size = userList.size();
            for (int i = 0; i < size; i++) {
                SimpleUser user = userList.get(i);
                if (user.getis_activated() == 0) {
                    // Inserting at the front keeps the indices in descending order: with five
                    // users where users 1 and 3 are inactive, a becomes [3, 1].
                    a.add(0, i);
                }
            }
            if (a.size() > 0) {
                for (int i : a) {
                    // The Integer is unboxed to int, so remove(int) removes by position rather
                    // than by value; in the example, removing 3 and then 1 leaves the original
                    // users 0, 2 and 4.
                    userList.remove(i);
                }
            }
        }
        if (adapter == null) {
            // The adapter is built on the first fill only, with the note names taken from the
            // application context; later fills swap in the new list and redraw the same adapter.
            adapter = new GroupchatselAdapter(this, userList,groupinfo, userListView);
            ArrayList<NoteName> nn = getApplicationContext().getnote_names();
            adapter.setnote_names(nn);
            userListView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void callBackForServerSucess(HttpRequest request,
                                        BaseResult baseResult) {
        if (request.getId() == 123) {
            // The cast holds because request 123 always parses into an MResult<SimpleUser>.
            userList = ((MResult<SimpleUser>) baseResult).getObjects();
            filllist();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult baseResult) {
        if (request.getId() == 123) {
            // Shows the server's message, then falls back to the list already in memory.
            ToastUtil.showToast(mappContext, baseResult.getMsg());
            getDBList();
        }
    }

    @Override
    protected void callBackForGetDataFailed(int id, int optId) {
        super.callBackForGetDataFailed(id, optId);
        // Here the id is passed as optId rather than inside a request, so the match is made on
        // optId.
        if (optId == 123) {
            getDBList();
        }
    }

    @Override
    protected void findView() {
        userListView = (XtomListView) findViewById(R.id.teammember_listview);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        title = (TextView) findViewById(R.id.title);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        back = (ImageButton) findViewById(R.id.button_title_left);
    }

    @Override
    protected void setListener() {
        title.setText(groupinfo.getNickname());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupChatSelActivity.this.finish();
            }
        });
        userListView.init();
        // Load-more is turned off on both the list and the layout, because the whole member list
        // comes back in one response.
        userListView.setLoadmoreable(false);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
                // Hides the list and shows the spinner while the request runs; filllist or
                // getDBList_done makes the list visible again.
                layout.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getClientList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
            }

        });
        layout.setLoadmoreable(false);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        request.getId();
    }

    private class LoadDBTask extends AsyncTask<Void, Void, Void> {
        boolean loading = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so getDBList_done can touch the views safely.
            loading = false;
            getDBList_done();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    private class SaveDBTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
