/*
 * Shows a paged list of a company's potential clients, either yesterday's new ones (type 3) or the
 * running total (other types), and lets the user contact or apply to add each one as an enterprise
 * client. onCreate reads type and businessId from the arguments, looks up the company nickname in
 * the local group table, wires the adapter and fetches page one. Pull-to-refresh resets page to 1
 * and load-more increments it; both call getQianzaiKehuData, whose callback replaces or extends
 * qianzaiKehuDataList and decides whether the adapter limits what it shows. Applying to a client
 * marks the row pending, posts addPotential to the server, sends an IM apply message and opens a
 * private chat once the send succeeds.
 */
package org.lanvavo.dingwork.mediaaccount.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.VerifyPersionActivity;
import org.lanvavo.dingwork.authentication.activity.AuthenticationTipsActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.adapter.QianzaiKehuAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.FangkeData;
import org.lanvavo.dingwork.mediaaccount.entity.FangkeData1;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerMessageContent;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 潜在客户列表
 */
public class QianzaiKehuFragment extends BaseFragment {

    /**
     * Packs type and businessId into the arguments bundle. onCreate reads them back and uses 3 as
     * the type when the key is absent.
     */
    public static QianzaiKehuFragment newInstance(int type, String businessId) {
        QianzaiKehuFragment qianzaiKehuFragment = new QianzaiKehuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("businessId", businessId);
        qianzaiKehuFragment.setArguments(bundle);
        return qianzaiKehuFragment;
    }

    private TextView fangkeNumTv;
    private RecyclerView fangkeRcv;
    private SmartRefreshLayout smartRefreshLoadmoreLayout;
    private LinearLayout emptyView;

    /**
     * page is 1-based and is sent as a string together with page_size. The value 15 is also the
     * threshold for deciding whether another page may exist.
     */
    int page = 1, page_size = 15;
    QianzaiKehuAdapter qianzaiKehuAdapter;
    /**
     * Null until the first successful response. A page-1 response replaces it, and later pages
     * append to it.
     */
    List<FangkeData> qianzaiKehuDataList;
    String companyName;
    /**
     * Only ever false in this class and passed as-is to the adapter constructor. Per-response
     * visibility is chosen later through the second argument of setDatas.
     */
    boolean isShowRenzhengItem = false;
    int type;
    String businessId;
    /**
     * Kept across showKnowDialog calls so one dialog instance is reused instead of a new one
     * stacking each time.
     */
    AlertDialog dlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is supplied before super.onCreate runs. The view fields assigned in findView
        // are used from here on, so findView must have run by this point.
        setContentView(R.layout.fragment_fangke);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type", 3);
            businessId = getArguments().getString("businessId");
        }

        // The group row is keyed by company id and current user. When no row exists, companyName
        // keeps its earlier value; when the nickname is null, it becomes an empty string.
        Group group = GroupListDBClient.get(mappContext).select(businessId, getUser().getId());
        if(group != null){
            companyName = group.getNickname();
            if(companyName == null){
                companyName = "";
            }
        }

        // Placeholder label for the header. Once data arrives it is replaced by the total count,
        // for example "12人", or by "0人".
        if (type == 3) {
            fangkeNumTv.setText("昨日新增");
        } else if (type == 4) {
            fangkeNumTv.setText("累计客户");
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        fangkeRcv.setLayoutManager(manager);
        // The list may still be null here; real data reaches the adapter only through setDatas in
        // the fetch callback.
        qianzaiKehuAdapter = new QianzaiKehuAdapter(getContext(), qianzaiKehuDataList, isShowRenzhengItem, type);
        qianzaiKehuAdapter.setOnItemClickSomeThingListener(new QianzaiKehuAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemAddOrContactListener(FangkeData mFangkeData, boolean isContacted) {
                // An already-contacted client gets a friend request. Confirming opens
                // VerifyPersionActivity with a greeting built from companyName.
                if (isContacted) {
                    final CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(getActivity(), null);
                    dialog.setContent("确定加他为好友并联系他吗？");
                    dialog.setConfirmText("确定");
                    dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickConfirmListener() {
                            Intent intent = new Intent(getContext(), VerifyPersionActivity.class);
                            intent.putExtra("uid", mFangkeData.getClient_id());
                            intent.putExtra("verifyContent", "我是" + companyName + "客户代表");
                            startActivity(intent);
                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });
                } else if (mFangkeData.getClient_status() == 0) {
                    // Status 0 means an apply request is pending, the same value set locally in
                    // the confirm branch below, so a repeat tap only shows this toast.
                    ToastUtil.showToast(getContext(), "已添加，等待对方同意");
                } else {
                    // Any other status offers to apply. Confirming sets the status to pending and
                    // sends the apply message.
                    final CloudDiskWarnDialog dialog = new CloudDiskWarnDialog(getActivity(), null);
                    dialog.setContent("确定向他申请将他加为企业客户吗？");
                    dialog.setConfirmText("确定");
                    dialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickConfirmListener() {
                            // The status is changed in memory before the request is sent, so a
                            // second tap on this row takes the pending-toast branch.
                            mFangkeData.setClient_status(0);
                            //申请
                            sendApplyMessage(mFangkeData.getClient_id(), mFangkeData.getNickname());
                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });
                }
            }

            @Override
            public void clickItemUserListener(FangkeData mFangkeData) {
                Intent intent = new Intent(getActivity(), PersonalMediaActivity.class);
                // Opens the profile in own mode when the tapped client is the logged-in user, and
                // in others mode otherwise.
                if (getUser().getId().equals(mFangkeData.getClient_id())) {
                    intent.putExtra("userid", mFangkeData.getClient_id());
                    intent.putExtra("type", PersonalMediaActivity.TYPE_OWN);
                } else {
                    intent.putExtra("userid", mFangkeData.getClient_id());
                    intent.putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
                }
                startActivity(intent);
            }
        });

        qianzaiKehuAdapter.setOnClickgotoAuthenticationListener(onClickgotoAuthenticationListener);

        fangkeRcv.setAdapter(qianzaiKehuAdapter);
        getQianzaiKehuData();
    }

    /**
     * Reads the group row again at click time and passes it to the authentication tips screen with
     * entry 2. The row may be null if no match exists.
     */
    View.OnClickListener onClickgotoAuthenticationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Group group = GroupListDBClient.get(mappContext).select(businessId, getUser().getId());
            Intent intent = new Intent(getActivity(), AuthenticationTipsActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("entry", 2);
            startActivity(intent);
        }
    };

    /**
     * Creates the dialog once and returns early if it is already visible, so its content is not
     * rebuilt while showing.
     */
    private void showKnowDialog() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(getContext()).create();
        }
        dlg.setCanceledOnTouchOutside(true);
        if (dlg.isShowing()) {
            return;
        }
        // The window content is replaced only after show(), because the dialog sets up its own
        // content when first shown and would overwrite an earlier setContentView.
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok_title);
        TextView textView = (TextView) window.findViewById(R.id.msg);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray33));

        textView.setText("已拒绝成为企业客户");
        TextView sure = (TextView) window.findViewById(R.id.ok);
        sure.setText("好的，知道了");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    @Override
    protected void findView() {
        // Binds the views and installs the refresh header and load-more footer. These must exist
        // before setListener attaches the handlers and before onCreate uses the views.
        fangkeNumTv = (TextView) rootView.findViewById(R.id.fangkeNumTv);
        fangkeRcv = (RecyclerView) rootView.findViewById(R.id.fangkeRcv);
        smartRefreshLoadmoreLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);

        smartRefreshLoadmoreLayout.setRefreshHeader(new ClassicsHeader(getActivity(), "下拉刷新",
                "正在刷新", "释放刷新"));
        smartRefreshLoadmoreLayout.setRefreshFooter(new CustomFooter(getActivity()));
    }

    @Override
    protected void setListener() {
        smartRefreshLoadmoreLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 makes the success callback replace the list instead of
                // appending to it.
                page = 1;
                getQianzaiKehuData();
            }
        });
        smartRefreshLoadmoreLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request. onFailure steps it back, so a failed
                // page is fetched again on the next load-more.
                page++;
                getQianzaiKehuData();
            }
        });
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    private void getQianzaiKehuData() {
        String url = "";
        // Type 3 uses the potentialClient endpoint; every other type uses potentialCount.
        if (type == 3) {
            url = "http://api.example/app/company/potentialClient";
        } else {
            url = "http://api.example/app/company/potentialCount";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("company_id", businessId);
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        getDataFromServer(url, params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                NewResult result = new NewResult<FangkeData1>(jsonObject, FangkeData1.class);
                return result;
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<FangkeData1> result = (NewResult<FangkeData1>) netResponse;
                FangkeData1 fangkeData1 = result.getData();
                // A full page suggests more rows may follow. For example, 15 rows keeps load-more
                // on, while 9 rows turns it off. When the total is an exact multiple of 15, one
                // extra empty page is requested.
                if (fangkeData1.getData().size() >= page_size) {
                    smartRefreshLoadmoreLayout.setEnableLoadMore(true);
                } else {
                    smartRefreshLoadmoreLayout.setEnableLoadMore(false);
                }
                // Each branch ends the indicator that started this request before the list is
                // replaced or extended.
                if (page == 1) {
                    smartRefreshLoadmoreLayout.finishRefresh();
                    qianzaiKehuDataList = fangkeData1.getData();
                } else {
                    smartRefreshLoadmoreLayout.finishLoadMore();
                    qianzaiKehuDataList.addAll(fangkeData1.getData());
                }

                // An empty or null list hides the refresh layout and shows the empty view instead
                // of a blank list.
                if (qianzaiKehuDataList != null && qianzaiKehuDataList.size() > 0) {
                    smartRefreshLoadmoreLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // Shows the server's total count, not the number of rows loaded so far.
                    fangkeNumTv.setText(fangkeData1.getCount() + "人");

                    // For an approved company (is_approve "1") the adapter gets false. Otherwise
                    // the adapter gets true once the count exceeds 3 for type 3 or 6 for type 4.
                    // For example, a count of 5 gives true for type 3 but false for type 4.
                    if ("1".equals(fangkeData1.getIs_approve())) {
                        //已认证可以看见全部
                        qianzaiKehuAdapter.setDatas(qianzaiKehuDataList, false);
                    } else {
                        //未认证
                        if (type == 3) {
                            //昨日新增
                            if (fangkeData1.getCount() <= 3) {
                                qianzaiKehuAdapter.setDatas(qianzaiKehuDataList, false);
                            } else {
                                qianzaiKehuAdapter.setDatas(qianzaiKehuDataList, true);
                            }
                        } else if (type == 4) {
                            //累计客户
                            if (fangkeData1.getCount() <= 6) {
                                qianzaiKehuAdapter.setDatas(qianzaiKehuDataList, false);
                            } else {
                                qianzaiKehuAdapter.setDatas(qianzaiKehuDataList, true);
                            }
                        }
                    }
                } else {
                    smartRefreshLoadmoreLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    fangkeNumTv.setText("0人");
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // On page 1 only the refresh indicator is stopped and the existing list is kept.
                // On later pages the load-more indicator is stopped and the page counter is rolled
                // back.
                if (page == 1) {
                    smartRefreshLoadmoreLayout.finishRefresh();
                } else {
                    smartRefreshLoadmoreLayout.finishLoadMore();
                    page--;
                }
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
                // A page lost to the network ends its indicator and steps back, as in onFailure.
                onFailure(httpRequest, null);
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Posts the server apply request first, then builds the IM message and sends it over RongIM as
     * a private message. A private chat with the client is opened only after a successful send.
     */
    private void sendApplyMessage(final String targetId, final String nickname) {

        // The server request is sent before anything else, so it goes out even if building the
        // message fails below.
        applyCustomer(targetId);

        Group group = GroupListDBClient.get(mappContext).select(businessId, getUser().getId());

        // Uses the group nickname looked up again here, or an empty prefix when there is no row,
        // followed by the current user's nickname.
        String msg = (group != null ? group.getNickname() : "") + "客户代表" + getUser().getNickname() + "，申请添加你为企业客户";
        String extra;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyid", businessId);
            // The extra payload carries only the company id. If JSON building throws, the method
            // returns without sending the IM message.
            extra = jsonObject.toString();
        } catch (JSONException e) {
            return;
        }

        final ApplyCustomerMessageContent applyCustomerMessageContent = ApplyCustomerMessageContent.obtain(msg, extra);

        // msg serves as both the message text and the push content; no push data is attached.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, applyCustomerMessageContent, msg, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                // "3" is passed through to startPrivateChat. On error nothing happens, and the row
                // stays marked pending locally.
                DingdingApplication.startPrivateChat(getContext(), targetId, nickname, "3");
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        });

    }

    /**
     * Registers the client as a potential client with status "0", matching the pending status set
     * locally. Each callback ignores the outcome, including parse results and failures.
     */
    private void applyCustomer(String chatedid) {
        String url = "http://api.example/app/company/addPotential";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser().getId());
        params.put("company_id", businessId);
        params.put("client_id", chatedid);
        params.put("status", "0");

        getDataFromServer(url, params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                NewResult result = new NewResult<FangkeData1>(jsonObject, FangkeData1.class);
                return result;
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {

            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {

            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * The base-class result hooks are left empty because every request here handles its own result
     * through an HttpCallback.
     */
    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }
}
