/*
 * Shows one page-by-page list of a business's products filtered by a status code (`type`), with
 * pull-to-refresh and load-more, and lets the user take an item offline, publish it, delete it or
 * edit it. Data enters through `getProductData`, which fills the shared `datas` list that the
 * adapter also displays. Manage taps store the chosen item, open a choice dialog or a confirm
 * dialog, and on confirm send one of three requests. On success the item is removed from the list.
 * Offline and publish also post an `EventBusProductOpe` so that fragments of other types reload
 * from page 1.
 */
package org.lanvavo.dingwork.infostream_business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.infostream_business.activity.ProductPublishActivity;
import org.lanvavo.dingwork.infostream_business.adapter.BusinessProductManageAdapter;
import org.lanvavo.dingwork.infostream_business.entity.EventBusProductOpe;
import org.lanvavo.dingwork.infostream_business.entity.ProductBean;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class BusinessProductManageFragment extends BaseFragment {

    /**
     * Holds the items on screen. The adapter gets this same list, and paging appends to it or
     * clears it.
     */
    List<ProductBean> datas = new ArrayList<>();
    BusinessProductManageAdapter businessProductManageAdapter;
    /**
     * Stays empty when the fragment is created without arguments.
     */
    String businessId = "";
    int type;
    int page = 1;
    int page_size = 20;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private ProductBean opeProductBean;
    private CloudDiskManagerDialog cloudDiskManagerDialog;
    /**
     * These labels serve only as action keys in `underLIneDialog` and its confirm callback,
     * compared with `equals`.
     */
    private static final String UNDER_LINE = "下线";
    private static final String DELETE = "删除";
    private static final String PUBLISH = "发布";

    private LinearLayout emptyView;

    /**
     * Stores `type` and `businessId` as arguments. `onCreate` reads them back and uses 1 for
     * `type` when the key is absent.
     */
    public static BusinessProductManageFragment newInstance(int type, String businessId) {
        BusinessProductManageFragment fragment = new BusinessProductManageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putString("businessId", businessId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `recyclerView` is assigned only in `findView`, so `findView` must have run by the time
        // the layout manager is set below.
        setContentView(R.layout.fragment_business_product_manage);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
            businessId = getArguments().getString("businessId");

        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built over `datas` itself, so later changes to the list are what it
        // renders.
        businessProductManageAdapter = new BusinessProductManageAdapter(getContext(), datas, type);
        recyclerView.setAdapter(businessProductManageAdapter);

        businessProductManageAdapter.setOnItemClickSomeThingListener(new BusinessProductManageAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // Only type 1 items open a detail page. The page URL carries the item's company id
                // and its own id.
                if (type == 1) {
                    Intent intent = new Intent(getActivity(), InfoStreamBusinessActivity.class);
                    intent.putExtra("weburl", "https://web.example/enterprise/v3/#/servicedetail?credit_code=" + datas.get(position).getCompanyId() + "&service_id=" + datas.get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void clickItemManageListener(int position) {
                // The tapped product is kept in a field because the confirm dialog and the later
                // network callbacks act on it. Tapping another item before a request returns
                // replaces it, while each sent request keeps its own item for the later removal.
                opeProductBean = datas.get(position);
                // Type 1 offers only going offline. Types 3 and 5 open the edit/delete/publish
                // menu. Any other type just records the item.
                if (type == 1) {
                    //下线
                    underLIneDialog(UNDER_LINE);
                } else if (type == 3) {
                    //弹出对话框 修改 删除 发布
                    manageDialog();
                } else if (type == 5) {
                    //弹出对话框 修改 删除 发布
                    manageDialog();
                }
            }
        });
        // The first load runs before the EventBus registration on the next line, so events posted
        // during that load are not received.
        getProductData();
        EventBus.getDefault().register(this);

    }

    /**
     * Each type reloads from page 1 on one event id. Type 1 listens for "2", which `setOnLine`
     * posts. Type 3 listens for "1", which `setUnderLine` posts. Resetting `page` makes the reload
     * replace the list instead of appending.
     */
    @Subscribe
    public void onMessageEvent(EventBusProductOpe event) {
        if (type == 1) {
            //接收 发布 事件 刷新
            if ("2".equals(event.id)) {
                page = 1;
                getProductData();
            }
        } else if (type == 3) {
            //接收 下线 事件 刷新
            if ("1".equals(event.id)) {
                page = 1;
                getProductData();
            }
        } else if (type == 5) {
            if ("3".equals(event.id)) {
                page = 1;
                getProductData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the `register` in `onCreate`, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
    }

    private void getProductData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("company_id", businessId);
        // The server filters by the fragment's type. Pages count from 1, with `page_size` items
        // each.
        params.put("status", type + "");
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        String url = "https://service.example/app/service/list";
        getDataFromServer(url, params, new HttpCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<ProductBean>(jsonObject, ProductBean.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                List<ProductBean> responseDatas = ((NewResult<ProductBean>) response).getDatas();


                // A full page suggests more may follow. With `page_size` 20, a reply of 20 keeps
                // load-more on and a reply of 7 turns it off. An exact final page of 20 leaves it
                // on, and the next load returns 0 and turns it off.
                if (responseDatas.size() >= page_size) {
                    smartRefreshLayout.setEnableLoadMore(true);
                } else {
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                // Page 1 replaces the list, and later pages append. For example, 20 items plus a
                // page-2 reply of 5 gives 25.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                    datas.clear();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                datas.addAll(responseDatas);

                // When the merged list is empty, the refresh layout is hidden and the empty view
                // is shown instead.
                if (datas != null && datas.size() > 0) {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    businessProductManageAdapter.setDatas(datas);
                } else {
                    smartRefreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // On failure the current items are left untouched. Only the refresh or load-more
                // state is ended, chosen by page as on success, and a failed load-more steps the
                // page back.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    page--;
                    smartRefreshLayout.finishLoadMore();
                }
            }

            // A network failure goes through `onFailure` with a null response, so the refresh or
            // load-more state is ended the same way.
            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                onFailure(request, null);
            }
        });
    }

    private void manageDialog() {
        // The three entries map in order to edit, delete and publish, handled by item1, item2 and
        // item3 below.
        cloudDiskManagerDialog = new CloudDiskManagerDialog(getActivity(), 3, "");
        cloudDiskManagerDialog.setText1("修改");
        cloudDiskManagerDialog.setText2("删除");
        cloudDiskManagerDialog.setText3("发布");

        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListenerOverrideMethod() {
            @Override
            public void dialogClickItem1Listener() {
                cloudDiskManagerDialog.dismiss();
                //修改 跳转编辑产品界面
                Intent intent = new Intent(getContext(), ProductPublishActivity.class);
                // The edit screen gets the business, the selected product's id and the list type
                // it was opened from.
                intent.putExtra("businessId", businessId);
                intent.putExtra("productId", opeProductBean.getId());
                intent.putExtra("fromType", type);
                startActivity(intent);
            }

            @Override
            public void dialogClickItem2Listener() {
                cloudDiskManagerDialog.dismiss();
                underLIneDialog(DELETE);
            }

            @Override
            public void dialogClickItem3Listener() {
                cloudDiskManagerDialog.dismiss();
                underLIneDialog(PUBLISH);
            }
        });
    }

    /**
     * This parameter shadows the `type` field. Here it is the action key, not the list status. An
     * unknown key returns before any dialog is built.
     */
    private void underLIneDialog(final String type) {
        CloudDiskWarnDialog cloudDiskWarnDialog = null;
        if (UNDER_LINE.equals(type)) {
            // The three branches differ only in the content text. The confirm and cancel labels
            // are set once after them.
            cloudDiskWarnDialog = new CloudDiskWarnDialog(getActivity(), " ");
            cloudDiskWarnDialog.setContent("确认要下架该商品/服务吗？");
        } else if (DELETE.equals(type)) {
            cloudDiskWarnDialog = new CloudDiskWarnDialog(getActivity(), " ");
            cloudDiskWarnDialog.setContent("确认要删除该商品/服务吗？");
        } else if (PUBLISH.equals(type)) {
            cloudDiskWarnDialog = new CloudDiskWarnDialog(getActivity(), " ");
            cloudDiskWarnDialog.setContent("确认要发布该商品/服务吗？");
        } else {
            return;
        }
        cloudDiskWarnDialog.setConfirmText("确认");
        cloudDiskWarnDialog.setCancelText("取消");

        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                // Confirm dispatches on the same key and reads `opeProductBean` at confirm time,
                // which is the item last tapped for management.
                if (UNDER_LINE.equals(type)) {
                    setUnderLine(opeProductBean.getId());
                } else if (DELETE.equals(type)) {
                    delete(opeProductBean.getId());
                } else if (PUBLISH.equals(type)) {
                    //申请发布
                    setOnLine(opeProductBean.getId());
                }
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    //下线
    private void setUnderLine(String id) {
        // The item is captured here so that the success handler removes it, even if
        // `opeProductBean` changes before the reply arrives.
        final ProductBean target = opeProductBean;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("company_id", businessId);
        params.put("id", id);
        getDataFromServer("https://service.example/app/service/offline", params, new HttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // The reply is only parsed into a `NewResult`. The success handler uses none of
                // its content.
                return new NewResult(jsonObject, NewResult.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), "操作成功");
                // `List.remove(Object)` matches with `equals`. If a reload has replaced the list
                // without that item, nothing is removed.
                datas.remove(target);
                businessProductManageAdapter.setDatas(datas);
                // Id "1" makes type 3 fragments reload, so the item appears in that list.
                EventBus.getDefault().post(new EventBusProductOpe("1"));
                // Only the empty case changes visibility. A non-empty list keeps the current
                // views.
                if (datas.size() == 0) {
                    smartRefreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), "操作失败");
            }

            // A network failure shows no toast here and leaves the list as it was.
            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }
        });
    }

    //发布
    private void setOnLine(String id) {
        // As in `setUnderLine`, the item is captured at send time for removal on success.
        final ProductBean target = opeProductBean;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("company_id", businessId);
        params.put("id", id);

        getDataFromServer("https://service.example/app/service/online", params, new HttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult(jsonObject, NewResult.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), "操作成功");
                datas.remove(target);
                businessProductManageAdapter.setDatas(datas);
                // Id "2" makes type 1 fragments reload to show the published item.
                EventBus.getDefault().post(new EventBusProductOpe("2"));
                if (datas.size() == 0) {
                    smartRefreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), "操作失败");
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }
        });
    }

    //删除
    private void delete(String id) {
        // Same capture as the other actions. Deleting posts no event, so only this list changes.
        final ProductBean target = opeProductBean;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("company_id", businessId);
        params.put("id", id);

        getDataFromServer("https://service.example/app/service/del", params, new HttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult(jsonObject, NewResult.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), "操作成功");
                datas.remove(target);
                businessProductManageAdapter.setDatas(datas);
                if (datas.size() == 0) {
                    smartRefreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(getContext(), "操作失败");
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }
        });
    }

    /**
     * These base-class hooks are left empty. Each request in this fragment handles its results in
     * its own `HttpCallback`.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult baseResult) {

    }

    /**
     * Looks up the three views from `rootView` and sets the pull header and load footer.
     * `onCreate`, `getProductData` and every callback rely on these fields.
     */
    @Override
    protected void findView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        smartRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext(), "下拉刷新", "正在刷新", "释放刷新"));
        smartRefreshLayout.setRefreshFooter(new CustomFooter(getContext()));

    }

    @Override
    protected void setListener() {
        // Refresh restarts at page 1. Load-more raises `page` before requesting, and a failed
        // load-more steps it back in `onFailure`.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                getProductData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                getProductData();
            }
        });

        // Load-more starts off and is turned on only after a reply returns a full page.
        smartRefreshLayout.setEnableLoadMore(false);

    }
}
