/*
 * Shows a scrolling list of messages, titled from the launching intent. On creation the adapter is
 * filled from locally stored rows and scrolled to the end, then request 561 asks the server for
 * the current user's messages. callBackForServerData parses the reply's "data" array, merges it
 * into the local store, and after 300 ms reloads the adapter from the store and scrolls again.
 * Tapping an item opens a web screen; items with status 1 also send a click-count request (562)
 * first.
 */
package org.lanvavo.dingwork.master_community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.master_community.adapter.MasterCommunityMessageListAdapter;
import org.lanvavo.dingwork.master_community.db.MasterCommunityMessageDB;
import org.lanvavo.dingwork.master_community.db.MasterCommunityMessageDao;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityMessage;
import org.lanvavo.dingwork.util.GsonUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class MasterCommunityMessageListActivity extends BaseActivity{
    /** 是否滚动到底部 */
    private boolean isScrollBottom =true;
    private TextView mTitleTv;
    private String mTitle;
    private RecyclerView mMessageListRv;
    private MasterCommunityMessageListAdapter mAdapter;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; the title extra is
     * read back in initData.
     */
    public static void start(Context context,String title){
        Intent intent = new Intent(context,MasterCommunityMessageListActivity.class);
        intent.putExtra("title",title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_community_message_list);
        // Order matters: initData uses mTitleTv and mAdapter, and initListener uses mAdapter, so
        // initView must run first.
        initView();
        initData();
        initListener();
    }



    private void initView() {
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv  = (TextView) findViewById(R.id.title_tv);
        mMessageListRv = (RecyclerView) findViewById(R.id.message_list_rv);
        mMessageListRv.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MasterCommunityMessageListAdapter(mContext,getCurrentUser().getId());
        mMessageListRv.setAdapter(mAdapter);
    }

    private void initData() {
        mTitle = getIntent().getStringExtra("title");
        mTitleTv.setText(mTitle);
        // Cached rows are shown before the network reply arrives, so the list is not empty while
        // request 561 is pending.
        List<MasterCommunityMessageDB> list = MasterCommunityMessageDao.getInstance().queryMessageListFromDB();
        mAdapter.setDatasFromDB(list);
        // The scroll is posted to the view's queue so it runs after the adapter's new items are
        // laid out.
        scrollBottom();
        getMessageList();
    }

    private void initListener() {
        mAdapter.setOnItemClicklistener(new MasterCommunityMessageListAdapter.OnItemClicklistener() {
            @Override
            public void onItemClickliener(int posttion,MasterCommunityMessage bean) {
                // Status arrives as a string and must be a decimal integer for parseInt.
                int status = Integer.parseInt(bean.getStatus());
                // For statuses other than 1 or 2 the url stays empty and the web screen is still
                // started with "".
                String url = "";
                // Status 1 records a click and then opens the item's own URL; status 2 builds a
                // detail-page URL from the current user id and the item's contents id.
                if(status == 1){
                    statisticsClickNum(bean);
                    url = bean.getUrl();
                }else if(status == 2){
                    url =  "https://web.app.example/moments/v2/detail.html?userId="+getCurrentUser().getId()+"&id="+bean.getContents_id();
                }
                MasterCommunityWebActivity.start(mContext,url);
            }
        });
    }

    /** 滚动到底部 */
    private void scrollBottom() {
        if (isScrollBottom)
            mMessageListRv.post(new Runnable() {
                @Override
                public void run() {
                    // Targets the last item, e.g. with 5 items it scrolls to position 4.
                    mMessageListRv.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            });
    }

    /** 从服务器获取消息列表 */
    private void getMessageList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        // Request id 561 is the key that callBackForServerData and callBackForServerFailed switch
        // on.
        getDataFromServer(new HttpRequest(561,
                "https://circle.app.example/app/message/getList", map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // This wraps the reply in an MResult of BaseResult, but the message list is taken
                // from the raw string in callBackForServerData.
                return new MResult<BaseResult>(jsonObject){
                    @Override
                    public BaseResult parse(JSONObject jo) throws DataParseException {
                        return new BaseResult(jo);
                    }
                };
            }
        });
    }
    /** 统计信息点击量 */
    private void statisticsClickNum(MasterCommunityMessage msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("id", msg.getContents_id());
        // No callback here has a case for 562, so the reply to this click count is not handled on
        // this screen.
        getDataFromServer(new HttpRequest(562,
                "https://circle.app.example/app/message/addClick", map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<BaseResult>(jsonObject){
                    @Override
                    public BaseResult parse(JSONObject jo) throws DataParseException {
                        return new BaseResult(jo);
                    }
                };
            }
        });
    }
    /** 对比服务器数据与本地列表 */
    private void setMessageList(List<MasterCommunityMessage> list) {
        // The stored messages, converted to the same type as the server list, so the store can
        // compare the two.
        List<MasterCommunityMessage> chatList = MasterCommunityMessageDao.getInstance().queryMessageListFromDBconvert();
        // The merge runs only when both lists hold items; otherwise the server list is saved as
        // is, even when it is null or empty.
        if(list!=null && list.size()>0 && chatList != null && chatList.size() >0){
            MasterCommunityMessageDao.getInstance().deleteAndSave(chatList,list);
        }else {
            MasterCommunityMessageDao.getInstance().save(list);
        }
        //适配器改变数据
        mMessageListRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MasterCommunityMessageDB> chatList = MasterCommunityMessageDao.getInstance().queryMessageListFromDB();
                mAdapter.setDatasFromDB(chatList);
                scrollBottom();
            }
        },300);
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        switch (request.getId()) {
            case 561:
                try {
                    JSONObject jb = new JSONObject(result);
                    // getJSONArray throws JSONException when "data" is missing or not an array;
                    // that is caught below and the cached list stays on screen.
                    String data = jb.getJSONArray("data").toString();
                    List<MasterCommunityMessage> datas = GsonUtil.toList(data,MasterCommunityMessage.class);
                    setMessageList(datas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // A failed message request changes nothing, so the rows loaded from the store remain.
        switch (request.getId()) {
            case 561:
                break;
        }
    }


    /**
     * Setup is done by initView, initData and initListener from onCreate, so these base-class
     * hooks are left empty.
     */
    @Override
    protected void getExras() {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
