/*
 * Loads a work group's OKRs from the server page by page, with pull-to-refresh and load-more on an
 * XRecyclerView. setListener reads groupid and type from the arguments and wires refresh to reset
 * current_page and load-more to advance it. getOKRList then sends request 295, tagged "refresh" or
 * "loadmore". On success, the results get sender avatars from userList and either replace or
 * extend groupokrlist, and load-more stays on only while full pages arrive. The list is drawn only
 * once checkDone sees both this fetch and the host GroupOKRActivity's message fetch finished.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupOKRActivity;
import org.lanvavo.dingwork.adapter.GroupOKRRecyclerAdapter;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.entity.UidInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class OKRListFragment extends BaseFragment
{
    private XRecyclerView mRecyclerView;
    private ProgressBar progressbar;
    private TextView emptyview;
    private GroupOKRRecyclerAdapter mAdapter;
    private ArrayList<OKRInfo> groupokrlist;


    /**
     * Only "done" and "going" add a status filter to the request; any other value sends none.
     */
    private String type;//OKR状态：done，已完成，going，进行中

    /**
     * Set by the first successful OKR response; checkDone needs it together with the host's
     * message flag.
     */
    private boolean get_okrs_done;//获取OKR内容是否完成

    //--------------OKR消息实体数组----------------------------
    private GroupOKRActivity groupOKRActivity;
    private boolean get_msg_done = false;
    private SparseIntArray OKRMsgArray = new SparseIntArray();
    //---------------群组成员列表----------------
    private ArrayList<UidInfo> userList;
    //-------------群组备注名----------------------------
    private ArrayList<NoteName> note_names;
    //记录当前获取的页面
    private int current_page;
    /**
     * Read from the arguments in setListener and sent as workgroup_id.
     */
    private String groupid;

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a GroupOKRActivity; checkDone reads its message-done flag.
        groupOKRActivity = (GroupOKRActivity)getActivity();
        setContentView(R.layout.frag_okrlist);
        super.onCreate(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The first load asks for page 0, since current_page starts at 0, and goes through the
        // refresh branch.
        getOKRList("refresh");
    }
    private void getOKRList(String description)
    {
        String murl = addSysWebService("system_service.php?action=get_workgroup_okr_data");
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("token", getToken());
        params.put("workgroup_id", groupid);
        // Pages count from 0 and are sent as decimal strings.
        params.put("page", String.valueOf(current_page));
        // "done" maps to status 9 and "going" maps to 0.
        if("done".equals(type))//设置OKR完成状态标志
            params.put("okr_status", "9");
        else if("going".equals(type))
            params.put("okr_status", "0");
        // Both callbacks match on id 295, and the description passed here picks the refresh or
        // load-more branch.
        getDataFromServer(new HttpRequest(295, murl, params,description) {
            @Override
            public Object parse(JSONObject json) throws DataParseException
            {
                return new MResult<OKRInfo>(json)
                {
                    @Override
                    public OKRInfo parse(JSONObject json) throws DataParseException {
                        return new OKRInfo(json);
                    }
                };
            }
        });
    }
    @Override
    protected void findView()
    {
        mRecyclerView = (XRecyclerView)rootView.findViewById(R.id.rv);
        progressbar = (ProgressBar)rootView.findViewById(R.id.progressbar);
        emptyview = (TextView)rootView.findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener()
    {
        // Unlike MyPbFragment, the arguments are not null-checked here, so the fragment must be
        // created with a Bundle.
        groupid =getArguments().getString("groupid");
        type = getArguments().getString("type");//OKR状态：done，已完成，going，进行中
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh()
            {
                // A refresh always restarts from page 0.
                current_page = 0;
                getOKRList("refresh");
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; the failure callback steps it back.
                current_page ++;
                getOKRList("loadmore");
            }
        });
    }
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data)
    {
        if(request.getId() == 295)
        {
            MResult<OKRInfo> mMResult = (MResult<OKRInfo>)data;
            ArrayList<OKRInfo> mOKRInfos = (ArrayList<OKRInfo>)mMResult.getObjects();
            // Set even for an empty page, so checkDone can still show the empty view.
            get_okrs_done = true;
            if(mOKRInfos != null && mOKRInfos.size() > 0)
            {
                //----------设置发送方的头像------------------
                if(userList != null && userList.size()>0)
                {
                    for(OKRInfo mokrinfo:mOKRInfos)
                    {
                        for(UidInfo muidinfo:userList)
                        {
                            // Each OKR takes the avatar of the first member whose uid equals its
                            // poster uid; OKRs with no match keep their own avatar.
                            if(mokrinfo.getPost_uid().equals(muidinfo.getUid()))
                            {
                                mokrinfo.setSender_avatar(muidinfo.getAvatar());
                                break;
                            }
                        }
                    }
                }
            }

            //----------------整理群组OKR数据-----------------------
            if(groupokrlist == null)
            {
                groupokrlist = new ArrayList<OKRInfo>();
            }

            // A refresh replaces the list contents, while load-more appends to them.
            if("refresh".equals(request.getDescription()))
            {
                mRecyclerView.refreshSuccess();
                //刷新数据
                groupokrlist.clear();
                if(mOKRInfos != null && mOKRInfos.size() > 0)
                    groupokrlist.addAll(mOKRInfos);
            }
            if("loadmore".equals(request.getDescription()))
            {
                mRecyclerView.loadmoreComplete();
                if(mOKRInfos != null && mOKRInfos.size() > 0)
                {
                    groupokrlist.addAll(mOKRInfos);
                }
                else
                {
                    // An empty load-more page turns load-more off; the page-size check below
                    // reaches the same result.
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }

            // Load-more stays on only when a full page came back. For example, with a page size of
            // 20, 20 items keep it on, while 7 items or a null list turn it off.
            if(mOKRInfos != null && mOKRInfos.size() >= getSysInitInfo().getSys_pagesize())
            {
                //获取的记录达到一页的数目，还可以继续上拉加载更多
                mRecyclerView.setLoadingMoreEnabled(true);
            }
            else
            {
                mRecyclerView.setLoadingMoreEnabled(false);
            }
            checkDone();
        }
    }
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {
        if(request.getId() == 295)
        {
            //获取群组OKR失败
            ToastUtil.showToast(mappContext, data.getMsg());
            // Only the refresh branch hides the progress bar on failure.
            if("refresh".equals(request.getDescription()))
            {
                mRecyclerView.refreshFail();
                progressbar.setVisibility(View.GONE);
            }
            if("loadmore".equals(request.getDescription()))
            {
                // Rolls the page back so the next load-more asks for the same page again; for
                // example, if page 2 fails, current_page returns to 1 and the retry requests 2.
                current_page --;
                mRecyclerView.loadmoreComplete();
            }
        }
    }
    /**
     * 判断OKR内容和OKR消息是否都已获取完成
     */
    public void checkDone()
    {
        // Returns without drawing while no GroupOKRActivity is attached.
        if(groupOKRActivity == null)
            return;
        // Re-reads the host's flag on each call, so whichever fetch finishes last triggers the
        // fill.
        get_msg_done = groupOKRActivity.isGet_msg_done();
        if(get_msg_done && get_okrs_done)//所有的HTTP请求都完成了,开始进行数据的整理
        {
            filllistdate();
        }
    }
    private void filllistdate()
    {
        // With no OKRs, any existing adapter is notified so old rows go away, and the empty view
        // is shown.
        if(groupokrlist == null || groupokrlist.size() == 0)
        {
            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
            progressbar.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
            return;
        }
        if(mAdapter == null) {
            // Built once with the current user's id; later fills reuse it and push the new list,
            // message array and note names.
            mAdapter = new GroupOKRRecyclerAdapter(getActivity(), groupokrlist, getUser().getId());
            mAdapter.setOKRMsgArray(OKRMsgArray);
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.setOKRMsgArray(OKRMsgArray);
            mAdapter.setListData(groupokrlist);
            mAdapter.setnote_names(note_names);
            mAdapter.notifyDataSetChanged();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
    }
}
