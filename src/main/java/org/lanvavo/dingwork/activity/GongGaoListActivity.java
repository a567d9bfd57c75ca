/*
 * Shows the announcement history of one work group as a paged list fetched from the server as
 * request 168, with XRecyclerView pull-to-refresh and load more. A refresh asks for current_page
 * after resetting it to zero, a load more asks for the next page, and current_page only moves once
 * that page arrives. The single gonggaos list is shared by the adapter, the search screen (through
 * TempDataUtil) and onActivityResult, which puts new announcements at the top and removes deleted
 * ones. Tapping an unread item marks it read locally, raises its read count and sends a local
 * broadcast before opening the detail screen.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GongGaoRecyclerListAdapter;
import org.lanvavo.dingwork.entity.AddAuth;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.SearchLayoutController;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class GongGaoListActivity extends BaseCompatUIContorlActivity {
    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private ProgressBar progressBar;
    private TextView emptyview;

    /**
     * Read from the launching intent in getExras; workgroup_id is sent with every list request and
     * the others are passed to the write screen.
     */
    private String workgroup_id,easemob_groupid;
    private String groupname, groupavatar;

    /**
     * Zero-based page number of the last loaded page; refresh resets it, a successful load more
     * advances it.
     */
    private int current_page= 0;

    private GongGaoRecyclerListAdapter mAdapter;

    private ArrayList<GongGao> gonggaos = new ArrayList<GongGao>();

    /**
     * Taken from the application object and given to the adapter every time the adapter is created
     * or refreshed.
     */
    private ArrayList<NoteName> note_names;

    private int groupusernum;

    /**
     * The add-auth id returned by request 175, forwarded to SendGonggaoActivity by gotowrite.
     */
    private String gonggao_auth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gonggaolist);
        getlistdata("refresh");
        note_names = getApplicationContext().getnote_names();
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
        progressBar =null;
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyview = (TextView)findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        easemob_groupid = mIntent.getStringExtra("easemob_groupid");
        groupname = mIntent.getStringExtra("groupname");
        groupavatar = mIntent.getStringExtra("groupavatar");

        groupusernum = mIntent.getIntExtra("groupusernum",0);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.gg_history);
        emptyview.setText("");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setImageResource(R.drawable.title_search);
        // The search icon is set but the button stays invisible; search is opened from search_lay
        // instead.
        right.setVisibility(View.INVISIBLE);
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearch();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page zero, so the list is rebuilt from the first
                // page.
                current_page = 0;
                getlistdata("refresh");
            }

            @Override
            public void onLoadMore() {
                getlistdata("loadmore");
            }
        });
        mRecyclerView.setLoadingMoreEnabled(true);
    }

    private void getlistdata(String desc) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("workgroup_id", workgroup_id);
        // Load more asks for the page after the last loaded one without changing current_page,
        // e.g. after two successful load mores current_page is 2 and the request sends 3, while a
        // refresh sends 0.
        params.put("page", String.valueOf("loadmore".equals(desc) ? current_page + 1 : current_page));
        // The id 168 and the description refresh or loadmore are what the callbacks use to tell
        // this request and its mode apart; the parser turns each JSON item into a GongGao inside
        // an MResult.
        getDataFromServer(new HttpRequest(168, addSysWebService("system_service.php?action=get_workgroup_notice_list"), params, desc) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                MResult<GongGao> result = new MResult<GongGao>(json) {
                    @Override
                    public GongGao parse(JSONObject json) throws DataParseException {
                        return new GongGao(json);
                    }
                };
                return result;
            }
        });
    }

    /**
     * Opens the write screen with the group details and the add-auth id; the new announcement
     * comes back through onActivityResult as request code 1.
     */
    private void gotowrite() {
        Intent ii = new Intent(mContext, SendGonggaoActivity.class);
        ii.putExtra("workgroup_id", workgroup_id);
        ii.putExtra("add_auth_id", gonggao_auth);
        ii.putExtra("easemob_groupid",easemob_groupid);
        ii.putExtra("groupname", groupname);
        ii.putExtra("groupavatar", groupavatar);

        startActivityForResult(ii, 1);
    }

    /**
     * The current list is handed to the search screen through the TempDataUtil singleton, not
     * through intent extras.
     */
    private void gotoSearch() {
        Intent ii = new Intent(mappContext, SearchGonggaoActivity.class);
        TempDataUtil.getInstance().setGonggaos(gonggaos);
        ii.putExtra("groupusernum", groupusernum);
        startActivity(ii);
    }
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // For the list request, stops and hides the loading indicator and only now sets the
        // empty-view text, which stays blank until a response arrives.
        if (request.getId() == 168) {
            progressBar.setIndeterminateDrawable(null);
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.gg_history)));
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        if (request.getId() == 168) {
            ArrayList<GongGao> gongGaosTemp = ((MResult<GongGao>) result).getObjects();
            // Refresh clears and refills the same list object in place, so an adapter already
            // holding it sees the new content; the search bar is shown only when at least one
            // announcement came back.
            if("refresh".equals(request.getDescription())) {
                mRecyclerView.refreshSuccess();
                gonggaos.clear();
                gonggaos.addAll(gongGaosTemp);
                SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), gonggaos != null && !gonggaos.isEmpty());
                // The adapter is built on the first successful response, with the click listener
                // and note names attached; the empty view is set up only on this refresh path.
                if (mAdapter == null) {
                    mAdapter = new GongGaoRecyclerListAdapter(mContext, gonggaos, groupusernum);
                    mAdapter.setitemlistener(itemclicklistener);
                    mAdapter.setnote_names(note_names);
                    mRecyclerView.setAdapter(mAdapter);
                    setListEmptyView();
                } else {
                    mAdapter.setList(gonggaos);
                    mAdapter.setnote_names(note_names);
                    mAdapter.notifyDataSetChanged();
                }
            }else {
                mRecyclerView.loadmoreComplete();
                // The page counter moves on even when the page is empty, but the page-size check
                // below then turns load more off.
                current_page++;
                if(gongGaosTemp.size()>0) {
                    gonggaos.addAll(gongGaosTemp);
                }else{
                    ToastUtil.showToast(mContext, "已经到最后拉");
                }
                if (mAdapter == null) {
                    mAdapter = new GongGaoRecyclerListAdapter(mContext, gonggaos, groupusernum);
                    mAdapter.setitemlistener(itemclicklistener);
                    mAdapter.setnote_names(note_names);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(gonggaos);
                    mAdapter.setnote_names(note_names);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // A full page means more may exist, e.g. with a page size of 20, a page of 20 items
            // keeps load more on while a page of 7 turns it off.
            if (gongGaosTemp.size() >= getSysInitInfo().getSys_pagesize()) {
                mRecyclerView.setLoadingMoreEnabled(true);
            } else {
                mRecyclerView.setLoadingMoreEnabled(false);
            }
        } else if (request.getId() == 175) {
            // Only the first returned object's add-auth id is kept.
            gonggao_auth = ((MResult<AddAuth>) result).getObjects().get(0).getadd_auth_id();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        if (request.getId() == 168) {
            // Ends whichever spinner matches the failed mode and shows the server's message.
            if ("refresh".equals(request.getDescription())) {
                mRecyclerView.refreshFail();
            } else {
                mRecyclerView.loadmoreComplete();
            }
            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag is cast to the GongGao it shows.
            GongGao item = (GongGao) v.getTag();
            // Only an unread item ("0") sends the read broadcast and has its read count raised,
            // e.g. "4" becomes "5"; marking it "1" afterwards keeps a second tap from counting it
            // again.
            if ("0".equals(item.getis_read())) {
                send_read_brodcast(item);
                String read_num = item.getread_num();
                if (!isNull(read_num)) {
                    item.setread_num(String.valueOf(Integer.parseInt(read_num) + 1));
                }
            }
            item.setis_read("1");
            mAdapter.notifyDataSetChanged();

            Intent ii = new Intent(mContext, GongGaoInfoActivity.class);
            ii.putExtra("id", item.getid());
            ii.putExtra("groupid", item.getworkgroup_id());

            // The detail screen answers as request code 2, which may report a deleted
            // announcement.
            startActivityForResult(ii, 2);
        }

    };

    /**
     * LocalBroadcastManager delivers the read event only to receivers in this app's process
     * registered for the gonggao read action, with the announcement and group ids.
     */
    private void send_read_brodcast(GongGao item) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.gonggao.read");
        intent.putExtra("id", item.getid());
        intent.putExtra("workgroup_id", item.getworkgroup_id());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // The announcement returned by the write screen is put at index 0 so the newest
                // shows first.
                GongGao gonggao = data.getParcelableExtra("retGongGao");
                if (gonggaos == null) {
                    gonggaos = new ArrayList<>();
                }
                gonggaos.add(0, gonggao);
                if (mAdapter == null) {
                    mAdapter = new GongGaoRecyclerListAdapter(mContext, gonggaos, groupusernum);
                    mAdapter.setitemlistener(itemclicklistener);
                    mAdapter.setnote_names(note_names);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(gonggaos);
                    mAdapter.notifyDataSetChanged();
                }

                break;
            case 2:
                // The detail screen reports the id of a deleted announcement; zero or less means
                // nothing was deleted.
                int del_id = data.getIntExtra("del_id", 0);
                if (del_id > 0) {
                    // Linear search for the deleted id, e.g. ids 9, 7, 5 with del_id 7 stop at pos
                    // 1; when no id matches, pos ends equal to the size and nothing is removed.
                    int pos= 0;
                    for (GongGao item : gonggaos) {
                        int id = item.getid();
                        if (id == del_id) {
                            break;
                        }
                        pos ++;
                    }
                    if (pos < gonggaos.size()) {
                        gonggaos.remove(pos);
                        // With the last announcement gone the search bar is hidden, matching the
                        // refresh rule of showing it only for a non-empty list.
                        if(gonggaos.isEmpty()){
                            hideSearchlayout();
                        }
                        mAdapter.setList(gonggaos);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Without a network the pull-to-refresh spinner is ended as a failed refresh.
     */
    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();
    }
}
