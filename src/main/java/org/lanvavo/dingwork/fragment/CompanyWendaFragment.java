/*
 * Shows the answers the user has given to company questions as a paged list that grows as the user
 * scrolls, and lets the user delete one. getinfolist sends the user id, page and page size to the
 * answers index endpoint. Its success callback replaces or extends answerList and passes it
 * through setAdapter into a single CompanyAnswerAdapter. The load-more listener raises the shared
 * page counter, and the failure callbacks step it back. Deleting is a fixed sequence: the row's
 * delete click stores the tagged item in answer_del, the dialog's second button calls deleteone,
 * and a successful reply removes that item from answerList.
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
import org.lanvavo.dingwork.adapter.CompanyAnswerAdapter;
import org.lanvavo.dingwork.entity.CompanyHuida;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class CompanyWendaFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    /**
     * The 1-based page to request next. It is raised before each load-more request and lowered
     * again when that request fails, so the next scroll asks for the same page.
     */
    private int page = 1;
    /**
     * Doubles as the end-of-data test: a reply shorter than 20 items switches load-more off.
     */
    private static int PAGE_SIZE = 20;

    private TextView empty_tv;

    /**
     * Backing list shared with the adapter: page 1 replaces it, later pages append to it, and a
     * delete removes from it.
     */
    private List<CompanyHuida> answerList;

    private CompanyAnswerAdapter adapter;
    private ProgressBar progressbar;

    /**
     * The answer chosen for deletion. It is set by the click and read both when deleteone builds
     * its request and when the success reply removes it.
     */
    private CompanyHuida answer_del;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frag_xrecyclerview);
        super.onCreate(savedInstanceState);
        // First request; page is still 1, so the reply replaces the list.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        empty_tv.setText("你还没有回答任何提问");

        // Paging is load-more only; there is no pull-to-refresh.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                page++;
                getinfolist();
            }
        });
    }

    /**
     * Empty: the requests in this class handle their replies in the HttpCallback objects passed to
     * getDataFromServer.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    private void getinfolist(){
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getUser().getId());
        map.put("page", page + "");
        map.put("page_size", PAGE_SIZE + "");
        getDataFromServer("https://service.example/app/user/answersIndex", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult<>(json, CompanyHuida.class);
            }
            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult<CompanyHuida> result = (NewResult<CompanyHuida>) response;
                List<CompanyHuida> list = result.getDatas();
                // Page 1 replaces the list, even with null; later pages append only when the
                // server returned a list.
                if (page == 1) {
                    answerList = list;
                } else if (list != null) {
                    answerList.addAll(list);
                }
                setAdapter();
                // Only a load-more request has a footer in its loading state that must be ended.
                if (page > 1) {
                    recyclerView.loadmoreComplete();
                }
                // For example, a reply of 20 items leaves load-more on for the next page, while 12
                // items or none marks the end of the data.
                if (list != null && list.size() >= PAGE_SIZE) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                if (page == 1) {
                    // Page 1 failures report a failed refresh; later pages end the load-more state
                    // and step the page number back.
                    recyclerView.refreshFail();
                } else {
                    recyclerView.loadmoreComplete();
                    page--;
                }
                ToastUtil.showToast(getContext(), response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                // Page 1 network failures leave the paging state alone. Later pages release the
                // footer and undo the increment, for example from 4 back to 3.
                if (page > 1) {
                    recyclerView.loadmoreComplete();
                    page--;
                }
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
                // Hides the loading indicator after every list request ends, whether it succeeded
                // or failed.
                progressbar.setVisibility(View.GONE);
            }
        });
    }


    private void setAdapter() {
        // Created once with the empty view attached; each later reply gives the current list to
        // the same adapter and redraws it.
        if (adapter == null) {
            adapter = new CompanyAnswerAdapter(getActivity(), answerList);
            adapter.setDelclicklistener(delClickListener);
            recyclerView.setAdapter(adapter);
            recyclerView.setEmptyView(empty_tv);
        } else {
            adapter.setAnswerList(answerList);
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener delClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to hold the CompanyHuida for its row; a tag of any
            // other type throws ClassCastException.
            answer_del = (CompanyHuida) v.getTag();
            del_dialog();
        }
    };

    private void del_dialog(){
        // Confirm dialog with a cancel button and a delete button; its listener calls deleteone
        // only for the second button.
        new ConfirmDialog(getActivity(), "删除后将不再显示", null,"取消", "删除",
                0xff8a8a8a, 0xff2dc4b9 , false, commonDialogInterface).show();
    }
    // The second button confirms the deletion
    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {
        @Override
        public void sel_button_1() {
        }
        @Override
        public void sel_button_2() {
            deleteone();
        }
    };

    private void deleteone(){
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getUser().getId());
        // The answer is identified by its company id, sent as credit_code, and its own id, sent as
        // a_id.
        map.put("credit_code", answer_del.getCompany_id());
        map.put("a_id", answer_del.getId());
        getDataFromServer("https://service.example/app/user/delAnswers", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewBaseResult(json);
            }
            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // The local list drops the item by equals instead of refetching, then the adapter
                // redraws.
                answerList.remove(answer_del);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                // A progress dialog covers the delete request until onAfter cancels it.
                showProgressDialog("请稍侯");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }
}
