/*
 * Shows the current user's replies to service comments as a paged list and lets the user delete
 * one. getinfolist fetches the page named by the page field, twenty rows at a time. Its callback
 * fills or extends huifuList, and setAdapter hands that list to the adapter. Scrolling to the end
 * raises page and fetches again, and the failure callbacks step page back. A delete click stores
 * the tapped reply in companyHuifu_del and opens a confirm dialog, whose delete button runs
 * deleteone; that removes the reply from huifuList once the server accepts.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ServiceHuifuAdapter;
import org.lanvavo.dingwork.entity.ServiceHuifu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ServiceHuifuFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private TextView empty_tv;
    private List<ServiceHuifu> huifuList;
    private ServiceHuifuAdapter adapter;
    /**
     * Number of the page last asked for, starting at 1. onLoadMore raises it before each request,
     * and the failure callbacks lower it again when a later page does not arrive.
     */
    private int page = 1;
    /**
     * Rows asked for per request. A reply with fewer rows than this is treated as the last page.
     */
    private final static int PAGE_SIZE = 20;
    private ProgressBar progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frag_xrecyclerview);
        super.onCreate(savedInstanceState);
        // Fetches page 1 when the fragment is created, so its result replaces the list. The
        // load-more listener fetches every later page.
        getinfolist();
    }

    @Override
    protected void findView() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.listview);
        empty_tv = (TextView) rootView.findViewById(R.id.empty_tv);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Text for the empty view that setAdapter attaches to the list.
        empty_tv.setText("你还没有回复任何评论");
        recyclerView.setPullRefreshEnabled(false);//不开启下拉刷新
        recyclerView.setLoadingMoreEnabled(true);//设置开启上拉加载更多
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // Raises page before the call, so getinfolist asks for the next page; the failure
                // callbacks undo this step.
                page++;
                getinfolist();
            }
        });
    }

    /**
     * Asks the server for one page of the user's replies. It sends the user id, page and PAGE_SIZE
     * as strings and parses the reply into a NewResult of ServiceHuifu rows.
     */
    private void getinfolist() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", getUser().getId());
        paramsMap.put("page", page + "");
        paramsMap.put("page_size", PAGE_SIZE + "");
        getDataFromServer("https://service.example/app/user/serviceReply", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult(jsonObject, ServiceHuifu.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                List<ServiceHuifu> hList = (List<ServiceHuifu>) ((NewResult) netResponse).getDatas();
                // Page 1 takes the server list as it is. Later pages add to the list already
                // shown, and one without data adds nothing.
                if (page == 1) {
                    huifuList = hList;
                } else if (null != hList) {
                    huifuList.addAll(hList);
                }
                setAdapter();
                // A later page ends the load-more state, so the next page can be asked for.
                if (page > 1) {
                    recyclerView.loadmoreComplete();
                }
                // Load-more stays on only after a full page. For example, 20 rows keep it on,
                // while 13 rows or no list turn it off, since a short page means nothing follows.
                if (null != hList && hList.size() >= PAGE_SIZE) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // On failure, this ends whichever XRecyclerView loading state matches the page
                // that was asked for. A later page's number steps back, so the next scroll asks
                // for it again.
                if (page == 1) {
                    recyclerView.refreshFail();
                } else {
                    recyclerView.loadmoreComplete();
                    page--;
                }
                ToastUtil.showToast(getContext(), netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                // A later page ends the load-more state and steps back, as in onFailure.
                if (page > 1) {
                    page--;
                    recyclerView.loadmoreComplete();
                }
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {
                // Hides the spinner after each request ends, whatever its result.
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first call builds the adapter and attaches the empty view. Later calls pass huifuList
     * again, because page 1 replaces it with a new list object that the adapter would not
     * otherwise hold.
     */
    private void setAdapter() {
        if (null == adapter) {
            adapter = new ServiceHuifuAdapter(getActivity(), huifuList);
            adapter.setDelclicklistener(delClickListener);
            recyclerView.setAdapter(adapter);
            recyclerView.setEmptyView(empty_tv);
        } else {
            adapter.setHuifuList(huifuList);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The tapped view carries its ServiceHuifu as its tag. It is kept in a field because the
     * dialog's button callbacks get no arguments.
     */
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            companyHuifu_del = (ServiceHuifu) v.getTag();
            del_dialog();
        }
    };

    private void del_dialog() {
        ConfirmDialog orderDialog = new ConfirmDialog(getActivity(), "删除后将不再显示", null, "取消", "删除", 0xff8a8a8a, 0xff2dc4b9, false, commonDialogInterface);
        orderDialog.show();
    }

    /**
     * Only the second button, delete, acts; cancel leaves the list as it is.
     */
    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {
        @Override
        public void sel_button_1() {//取消

        }

        @Override
        public void sel_button_2() {//删除
            deleteone();
        }

    };
    /**
     * Reply chosen for deletion, set by delClickListener and read by deleteone after the user
     * confirms.
     */
    private ServiceHuifu companyHuifu_del;

    private void deleteone() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser().getId());
        // The reply's company id goes under the key credit_code, beside the reply's own id as
        // reply_id.
        params.put("credit_code", companyHuifu_del.getCompany_id());
        params.put("reply_id", companyHuifu_del.getId());
        getDataFromServer("https://service.example/app/serviceComment/delReply", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewBaseResult(jsonObject);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                // The reply leaves the list only after the server accepts. List.remove matches by
                // equals, and if no element matches, the list is unchanged.
                huifuList.remove(companyHuifu_del);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(getContext(), netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onBefore() {
                // The progress dialog covers the delete request, and onAfter closes it whatever
                // the result.
                showProgressDialog("请稍侯");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * The base-class result hooks stay empty because each request here handles its own result in
     * its HttpCallback.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }
}
