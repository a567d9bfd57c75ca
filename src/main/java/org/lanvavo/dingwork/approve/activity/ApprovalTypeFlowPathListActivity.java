/*
 * Shows a list of approval flow paths for one approval type, one work group or all types, and lets
 * the user pick one to start a new approval submission. A static starter packs the launch
 * parameters into intent extras, getExras reads them back, and onCreate picks a mode from
 * fromInto. Modes 1 to 3 first show the list passed in the intent, while mode 4 fetches it from
 * the server at once. Later EventBus refresh events refetch by mode, and every fetch uses one of
 * request ids 579 to 581, whose shared success callback replaces approveFlowPaths and switches
 * between the list and an empty-state layout. For admins, the right title-bar button leads either
 * to flow-path management or to creating a process.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SendApproveNewActivity;
import org.lanvavo.dingwork.approve.adapter.ApproveTypeFlowPathAdapter;
import org.lanvavo.dingwork.approve.data.ApproveTitle;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.approve.data.ApproveTypeFlowPath;
import org.lanvavo.dingwork.approve.data.EventBusRefreshList;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class ApprovalTypeFlowPathListActivity extends BaseCompatActivity implements View.OnClickListener{
    /**
     * Each argument goes into an extra of the same name that getExras reads back, so the key names
     * here and there must stay in step. fromInto selects the mode (1 to 4), and approveFlowPaths
     * supplies the initial list, which mode 4 ignores and replaces with a server fetch.
     */
    public static void startApproveTypeFlowPathList(Context mContext,int fromInto,String url,String tid,int isAdmin,String approveTypeId,String approveTypeTitle,ArrayList<ApproveFlowPath.DataBean> approveFlowPaths,String officeContent){
        Intent intent = new Intent(mContext,ApprovalTypeFlowPathListActivity.class);
        intent.putExtra("fromInto",fromInto);
        intent.putExtra("url",url);
        intent.putExtra("tid",tid);
        intent.putExtra("isAdmin",isAdmin);
        intent.putExtra("approveTypeId",approveTypeId);
        intent.putExtra("approveTypeTitle",approveTypeTitle);
        intent.putExtra("approveFlowPaths",approveFlowPaths);
        intent.putExtra("officeContent",officeContent);
        mContext.startActivity(intent);
    }
    /**
     * Mode selector. Modes 1 and 4 load paths by the type url, 2 loads all paths and 3 loads by
     * tid. Any other value, including the default 0, only shows the passed list, hides the right
     * button and ignores refresh events.
     */
    int fromInto;
    String url;
    String tid;
    /**
     * 1 marks the user as an administrator, which gates the right title button; any other value
     * hides it.
     */
    int isAdmin;
    String approveTypeId;
    String approveTypeTitle;
    private ImageButton button_title_left;
    private ImageView button_title_right;
    private LinearLayout noApproveFlowPathll;
    private TextView text_title;
    private RecyclerView recyclerview;
    ApproveTypeFlowPathAdapter approveTypeFlowPathAdapter;
    /**
     * Current list. It starts as the intent extra, each successful fetch replaces it, and the
     * adapter receives this reference when it is created.
     */
    ArrayList<ApproveFlowPath.DataBean> approveFlowPaths;
    private FrameLayout title;

    /**
     * Ids of groups the user administers. getMyAdminGroupTask fills it in the background, and
     * removeExpireGroup then filters it on the main thread; its size decides the right button's
     * visibility in mode 1.
     */
    private ArrayList<String> groupIds = new ArrayList<String>();
    /**
     * Optional text forwarded as "contentstr" when starting a submission; it is left out when
     * empty.
     */
    String officeContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_available_approval_type_list);
        // fromInto, isAdmin and the view fields are read right after setContentView, so getExras
        // and findView must have filled them by then.
        if(fromInto==1){
            if(1==isAdmin){
                // Admins in mode 1 don't get the right button decided here; the background task
                // decides it once their admin groups are known.
                new getMyAdminGroupTask().execute();
            }else{
                button_title_right.setVisibility(View.GONE);
            }
        }else if(fromInto==4){
            if(1==isAdmin){
                button_title_right.setVisibility(View.VISIBLE);
            }else{
                button_title_right.setVisibility(View.GONE);
            }
            // In mode 4 the title gets no suffix, and the list is filled only when request 579
            // returns.
            text_title.setText(approveTypeTitle);
            getTypeApproveFlowPath();
        }else{
            button_title_right.setVisibility(View.GONE);
        }
        // Modes other than 4 render the passed list at once. A null extra is treated as empty, so
        // the empty-state layout appears; a non-empty list gets a suffix appended to the title.
        if(fromInto!=4){
            if (approveFlowPaths == null) approveFlowPaths = new ArrayList<>();
            if(approveFlowPaths.size()>0){
                text_title.setText(approveTypeTitle+"流程");
                initCourseRv();
            }else{
                text_title.setText(approveTypeTitle);
                recyclerview.setVisibility(View.GONE);
                noApproveFlowPathll.setVisibility(View.VISIBLE);
            }
        }
        // onDestroy unregisters this, so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads a dash-separated list of expired group ids from preferences and deletes each match
     * from groupIds through the iterator. Removing through the iterator avoids a
     * ConcurrentModificationException. Example: stored "g1-g3" with groupIds [g1, g2] leaves [g2],
     * so the button shows; had both matched, the list would empty and the button would hide. A
     * missing or empty preference leaves groupIds unchanged.
     */
    private void removeExpireGroup() {
        String expireGroupId = PreferenceUtil.getString2(this, "expireGroupId");
        if (!TextUtils.isEmpty(expireGroupId)) {
            String[] split = expireGroupId.split("-");
            if (split.length > 0) {
                if (groupIds != null && groupIds.size() > 0) {
                    Iterator<String> iterator = groupIds.iterator();
                    while (iterator.hasNext()) {
                        String groupid = iterator.next();
                        for (int i = 0; i < split.length; i++) {
                            if (groupid.equals(split[i])) {
                                iterator.remove();
                                // The id is already removed, so comparing it with the remaining
                                // expired ids is unnecessary.
                                break;
                            }
                        }
                    }
                }

            }
        }

        if (groupIds.size() > 0) {
            button_title_right.setVisibility(View.VISIBLE);
        } else {
            button_title_right.setVisibility(View.GONE);
        }
    }


    /**
     * Collects the current user's admin group ids off the main thread, then hands the filtering
     * and button update to removeExpireGroup on the main thread.
     */
    private class getMyAdminGroupTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private String myuid;

        @Override
        protected void onPreExecute() {
            // The user id is captured on the main thread, so doInBackground works only with this
            // value.
            myuid = getCurrentUser().getId();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... arg0) {
            // 先找到我管理的group的id
            ArrayList<String> myIds = AllUserDBClient.get(mContext, myuid)
                    .getAdminGroupId2(myuid);

            Log.i(TAG, "groupIds: " + groupIds);
            // The admin ids from the user database go to the group-list database together with the
            // user id, and the group_id of each returned group is kept.
            ArrayList<Group> groups = GroupListDBClient.get(mappContext)
                    .select_somegroup(myuid, myIds);
            // Clearing first keeps repeated runs from piling up duplicate ids.
            groupIds.clear();
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    groupIds.add(groups.get(i).getGroup_id());
                }
            }

            return groupIds;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The result is ignored because removeExpireGroup reads the shared groupIds field,
            // which is the same list.
            removeExpireGroup();
        }
    }

    /**
     * Refresh events with id "1" or "2" refetch for the current mode; other ids are ignored.
     * Results arrive through callBackForServerSucess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent1(EventBusRefreshList event){
        if(event.id.equals("1")||event.id.equals("2")){
            if(fromInto==1||fromInto==4){
                getTypeApproveFlowPath();
            }else if(fromInto==2){
                getAllApproveFlowPath();
            }else if(fromInto==3){
                getGroupApproveFlowPath();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Request 579 sends the token and the url extra to fetch paths for one approval type.
     */
    public void getTypeApproveFlowPath() {
        String url2=addSysWebService("webservice.php?m=webservice&c=user&a=approvev2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("url", url);
        getDataFromServer(new HttpRequest(579, url2, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<ApproveFlowPath>(jsonObject) {
                    @Override
                    public ApproveFlowPath parse(JSONObject dataJsonObject)
                            throws DataParseException {
                        return new ApproveFlowPath(dataJsonObject);
                    }
                };
            }
        });
    }
    /**
     * Request 580 sends only the token, so nothing narrows the query to one type or group.
     */
    public void getAllApproveFlowPath() {
        String url2=addSysWebService("webservice.php?m=webservice&c=user&a=approveallv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        getDataFromServer(new HttpRequest(580, url2, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<ApproveFlowPath>(jsonObject) {
                    @Override
                    public ApproveFlowPath parse(JSONObject dataJsonObject)
                            throws DataParseException {
                        return new ApproveFlowPath(dataJsonObject);
                    }
                };
            }
        });
    }

    /**
     * Request 581 sends the token and tid to fetch a work group's paths.
     */
    public void getGroupApproveFlowPath() {
        String url2=addSysWebService("webservice.php?m=webservice&c=user&a=approveWorkgroupv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("tid", tid);
        getDataFromServer(new HttpRequest(581, url2, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<ApproveFlowPath>(jsonObject) {
                    @Override
                    public ApproveFlowPath parse(JSONObject dataJsonObject)
                            throws DataParseException {
                        return new ApproveFlowPath(dataJsonObject);
                    }
                };
            }
        });
    }

    /**
     * Builds the adapter over the current approveFlowPaths. Later fetches call setDatas on the
     * existing adapter instead of rebuilding it.
     */
    private void initCourseRv() {
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        approveTypeFlowPathAdapter = new ApproveTypeFlowPathAdapter(this,approveFlowPaths);
        recyclerview.setAdapter(approveTypeFlowPathAdapter);
        approveTypeFlowPathAdapter.setOnClickApproveFlowPath(new ApproveTypeFlowPathAdapter.OnClickApproveFlowPathListener() {
            @Override
            public void clickItemListener(int position, final ApproveFlowPath.DataBean dataBean) {
                // Converts the clicked row into an ApproveType with "0" and two empty strings for
                // its last fields. It also builds a Group whose id and third field both come from
                // tid and whose nickname comes from fullname.
                ApproveType approveType = new ApproveType(dataBean.getId(),dataBean.getA_id(),dataBean.getA_title(),dataBean.getTitle(),"0","","");
                Group group = new Group(dataBean.getTid(),dataBean.getFullname(),dataBean.getTid(),"","",0);
                gotoSendapprove(approveType,group);
            }
        });
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (ImageView) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        noApproveFlowPathll = (LinearLayout) findViewById(R.id.noApproveFlowPathll);
    }

    @Override
    protected void getExras() {
        // Missing ints default to 0, which for fromInto selects no mode and for isAdmin means
        // non-admin. The cast yields null when no list extra was set.
        fromInto = mIntent.getIntExtra("fromInto",0);
        url = mIntent.getStringExtra("url");
        tid = mIntent.getStringExtra("tid");
        isAdmin = mIntent.getIntExtra("isAdmin",0);
        approveTypeId = mIntent.getStringExtra("approveTypeId");
        approveTypeTitle = mIntent.getStringExtra("approveTypeTitle");
        officeContent = mIntent.getStringExtra("officeContent");
        approveFlowPaths = (ArrayList<ApproveFlowPath.DataBean>)mIntent.getSerializableExtra("approveFlowPaths");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                getApprovalTypes();
                break;
        }
    }

    /**
     * Sends the user and type ids. On success, a non-empty data list opens the flow-path manager
     * for this type, while a null or empty one opens ApproveProcessActivity with an ApproveTitle
     * built from the type id and title. A progress dialog covers the request from onBefore to
     * onAfter, and server failures show the response message as a toast.
     */
    private void getApprovalTypes() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("type_id", approveTypeId);
        getDataFromServer("https://approval.service.example/new/Adminsetting/index", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<ApproveTypeFlowPath>(jsonObject, ApproveTypeFlowPath.class);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult result2 = (NewResult)response;
                List datas = result2.getDatas();
                if(datas != null && datas.size() > 0) {
                    ApprovalTypeFlowPathManagerActivity.startApproveTypeFlowPathManagerList(mContext,isAdmin,approveTypeId,approveTypeTitle);
                } else {
                    ApproveTitle approveTitle = new ApproveTitle(approveTypeId,approveTypeTitle);
                    Intent intent = new Intent(mContext, ApproveProcessActivity.class);
                    intent.putExtra("approveTitle", approveTitle);
                    startActivity(intent);
                }
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Ids 579 to 581 share one handler because all three parse into MResult<ApproveFlowPath>.
        // Only the first parsed object's data is used, and when no object came back the list and
        // views stay as they were.
        switch (request.getId()){
            case 579:
            case 580:
            case 581:
                MResult<ApproveFlowPath> approveTypeFlowPathMResult = (MResult<ApproveFlowPath>)result;
                if(approveTypeFlowPathMResult.getObjects()!=null&&approveTypeFlowPathMResult.getObjects().size()>0){
                    ArrayList<ApproveFlowPath.DataBean> dataBeans = approveTypeFlowPathMResult.getObjects().get(0).getData();
                    approveFlowPaths = dataBeans;
                    if(approveFlowPaths!=null&&approveFlowPaths.size()>0){
                        noApproveFlowPathll.setVisibility(View.GONE);
                        recyclerview.setVisibility(View.VISIBLE);
                        // The adapter is created lazily. In mode 4, or when the passed list was
                        // empty, the first non-empty response builds it here.
                        if(approveTypeFlowPathAdapter==null){
                            initCourseRv();
                        }else{
                            approveTypeFlowPathAdapter.setDatas(approveFlowPaths);
                        }
                    }else{
                        recyclerview.setVisibility(View.GONE);
                        noApproveFlowPathll.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    /**
     * Looks up the group for the current user in the local group database. If there is no record,
     * it shows a toast naming the group and stops. Otherwise it opens SendApproveNewActivity with
     * the type's a_id parsed as an int, which throws NumberFormatException for a non-numeric a_id.
     * It also passes the flow-path id as s_id, the title, a fixed entry "11", fromgroup true, the
     * group object and its id and name.
     */
    private void gotoSendapprove(ApproveType approve,Group groupinfo){
        if (groupinfo != null && GroupListDBClient.get(mappContext).select(groupinfo.getGroup_id(),
                getCurrentUser().getId()) == null) {
            ToastUtil.showToast(mContext, "你已不在" + groupinfo.getNickname());
            return;
        }
        Intent intent = new Intent(this,SendApproveNewActivity.class);
        intent.putExtra("approve_type",Integer.parseInt(approve.getA_id()));
        intent.putExtra("s_id",approve.getId());
        intent.putExtra("title",approve.getTitle());
        if(!TextUtils.isEmpty(officeContent)) {
            intent.putExtra("contentstr",officeContent);
        }
        intent.putExtra("entry", "11");
        intent.putExtra("fromgroup", true);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("workgroup_id", groupinfo.getGroup_id());
        intent.putExtra("workgroup_name", groupinfo.getNickname());
        startActivity(intent);
    }

}
