/*
 * Lists a company's media-account authors and the company's other members, and lets the current
 * user appoint or revoke authors. On creation it loads the company's members from the local user
 * database and sorts them. It then asks the server for the current authors and merges both into
 * one sectioned list for the adapter. The adapter's "set" and "cancel" callbacks call the add and
 * delete endpoints. Each successful change reloads the author list, which rebuilds the adapter
 * data and posts the new author list on the Rx event bus. A successful appointment also sends the
 * new author a private RongIM message.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.TwoLineWranDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.mediaaccount.adapter.SetAuthorAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.BusinessMediaAuthor;
import org.lanvavo.dingwork.rongIM.widget.provider.MediaCreatorSetContent;
import org.lanvavo.dingwork.util.GroupUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class BusinessMediaManagerSetAuthorActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView managerSetAuthorRcv;
    /**
     * Company id from the intent; it is sent as company_id on every request and keys the member
     * lookup, so it must be set before onCreate runs its queries.
     */
    String businessId;
    /**
     * Display name used only in the appointment message; onCreate replaces a missing value with
     * the group nickname or an empty string.
     */
    String companyName;
    List<BusinessMediaAuthor> businessMediaAuthors;
    /**
     * Members with no author entry, rebuilt from scratch on each author-list refresh.
     */
    List<BusinessMediaAuthor> noMediaAuthors = new ArrayList<>();
    /**
     * The exact list instance given to the adapter, so it is cleared and refilled in place instead
     * of being replaced.
     */
    List<BusinessMediaAuthor> allPeople=new ArrayList<>();
    private ArrayList<SimpleUser> userList = new ArrayList<>();
    SetAuthorAdapter setAuthorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_set_author);
        initRcv();
        // The company's members as seen by the current user; they are the candidate pool that the
        // author list is matched against.
        userList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), businessId);
        GroupUtil.sortUserlist(userList);
        // Runs before companyName is defaulted below, but the name is only read later, when an
        // appointment succeeds.
        getBusinessMediaAuthor();
        // Without this fallback, concatenating a null name into the notification text would
        // produce the literal word "null".
        if (TextUtils.isEmpty(companyName)) {
            Group group = GroupListDBClient.get(mappContext).select(businessId, getCurrentUser().getId());
            if (group != null) {
                companyName = group.getNickname();
                if(companyName==null){
                    companyName="";
                }
            }
            if (companyName == null) {
                companyName = "";
            }
        }
    }

    /**
     * Needs managerSetAuthorRcv to be bound already. It attaches a vertical list backed by
     * allPeople, which is still empty at this point.
     */
    private void initRcv() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        managerSetAuthorRcv.setLayoutManager(manager);
        setAuthorAdapter = new SetAuthorAdapter(this, allPeople);
        setAuthorAdapter.setOnClickItemOperateListener(new SetAuthorAdapter.OnClickItemOperateListener() {
            @Override
            public void clickCancel(final BusinessMediaAuthor businessMediaAuthor) {
                TwoLineWranDialog duserDialog = new TwoLineWranDialog(mContext,"创作者被撤销后，其发布的作品不会被删除，且该创作者不可再对作品进行编辑");
                duserDialog.setTitle("确定撤销"+businessMediaAuthor.getUserName() + "的创作者身份吗？");
                duserDialog.setConfirmText("撤销");
                duserDialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
                    @Override
                    public void dialogClickCloseListener() {

                    }

                    @Override
                    public void dialogClickConfirmListener() {
                        deleteBusinessMediaAuthor(businessMediaAuthor.getUserId());
                    }
                });
            }

            @Override
            public void clickSet(BusinessMediaAuthor author) {
                setBusinessMediaAuthor(author.getUserId());
            }
        });
        managerSetAuthorRcv.setAdapter(setAuthorAdapter);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        managerSetAuthorRcv = (RecyclerView) findViewById(R.id.managerSetAuthorRcv);
    }

    @Override
    protected void getExras() {
        businessId = mIntent.getStringExtra("businessId");
        companyName = mIntent.getStringExtra("businessName");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    /**
     * Left empty because each request here handles its outcome in its own HttpCallback.
     */
    @Override
    public void callBackForServerSucess(HttpRequest _request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest _request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    //设置作者
    private void setBusinessMediaAuthor(final String userid) {
        // Sends the acting user, the company and the chosen member as framer_id. On success it
        // refreshes the list and notifies the new author.
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", getCurrentUser().getId());
        param.put("company_id", businessId);
        param.put("framer_id", userid);
        getDataFromServer("http://server.example/app/company/addFramer", param, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                NewResult<BusinessMediaAuthor> result = new NewResult<>(jsonObject, BusinessMediaAuthor.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, "设置成功");
                // Refreshes the list before the notification is built, so a failure in building
                // the extra JSON below still leaves the list current.
                getBusinessMediaAuthor();
                String message = "我已将你设置为" + companyName + "企业媒体号的创作者，你将可以在公司企业媒体号内代表公司发布文章或视频！";
                String test = null;
                // The message extra carries {"companyid": businessId}. If building it throws, the
                // method returns early, so the toast and refresh still happen but no chat message
                // is sent.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("companyid", businessId);
                    test = obj.toString();
                } catch (JSONException e) {
                    return;
                }
                MediaCreatorSetContent content = MediaCreatorSetContent.obtain(message, test);
                // Sent as a private conversation addressed to the appointed user's id, with the
                // same text used as the push content.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userid, content, message, null, null);
            }

            @Override
            public void onBefore() {
                showProgressDialog("正在设置");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }
        });
    }

    //撤销作者
    private void deleteBusinessMediaAuthor(final String userid) {
        // Mirror of setBusinessMediaAuthor using the delFramer endpoint. It runs only after the
        // confirm button in the revoke dialog, and on success it just reloads the list.
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", getCurrentUser().getId());
        param.put("company_id", businessId);
        param.put("framer_id", userid);
        getDataFromServer("http://server.example/app/company/delFramer", param, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                NewResult<BusinessMediaAuthor> result = new NewResult<>(jsonObject, BusinessMediaAuthor.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, "撤销成功");
                getBusinessMediaAuthor();
            }

            @Override
            public void onBefore() {
                showProgressDialog("正在撤销");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }
        });
    }

    /**
     * Fetches the company's current authors and rebuilds allPeople. This is called on start and
     * after each successful set or revoke. Its onBefore shows no dialog, but onAfter still cancels
     * any progress dialog left by the calling request.
     */
    private void getBusinessMediaAuthor(){
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", getCurrentUser().getId());
        param.put("company_id", businessId);
        getDataFromServer("http://server.example/app/company/framer", param, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                NewResult<BusinessMediaAuthor> result = new NewResult<BusinessMediaAuthor>(jsonObject, BusinessMediaAuthor.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<BusinessMediaAuthor> result = (NewResult<BusinessMediaAuthor>) netResponse;
                businessMediaAuthors = result.getDatas();
                noMediaAuthors.clear();
                // Nested scan matching each member's client id against every author's user id.
                // Members who are not authors become placeholder entries that carry their client
                // id, the company id, avatar and nickname, plus the fixed fields "3" and "0".
                for (int i = 0; i < userList.size(); i++) {
                    SimpleUser user = userList.get(i);
                    boolean isAuthor = false;
                    for (int j = 0; j < businessMediaAuthors.size(); j++) {
                        if (user.getClient_id().equals(businessMediaAuthors.get(j).getUserId())) {
                            isAuthor = true;
                            break;
                        }
                    }
                    if (!isAuthor) {
                        noMediaAuthors.add(new BusinessMediaAuthor("", user.getClient_id(),
                                businessId, "3", "0", "", "", user.getAvatar(),
                                user.getNickname()));
                    }
                }
                // Layout of the list: a "4" header, then the server's authors, then, only when at
                // least one member is not an author, a "5" header followed by those members. For
                // example, 5 members with 2 of them authors gives 1+2+1+3 = 7 rows. If all 5 are
                // authors, it gives 6 rows with no "5" header. Authors the server returns who are
                // not in userList still appear in the author section.
                allPeople.clear();
                allPeople.add(new BusinessMediaAuthor("4"));
                allPeople.addAll(businessMediaAuthors);
                if (noMediaAuthors.size() > 0) {
                    allPeople.add(new BusinessMediaAuthor("5"));
                    allPeople.addAll(noMediaAuthors);
                }
                // Passes the same list instance the adapter was built with, after it has been
                // refilled.
                setAuthorAdapter.setDatas(allPeople);
                //更新企业媒体号下创作者列表后进行推送
                mRxManager.post("event_media_author_chaned", businessMediaAuthors);
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }
        });
    }
}
