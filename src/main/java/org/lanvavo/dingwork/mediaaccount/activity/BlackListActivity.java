/*
 * Lists the current user's blocked accounts and lets each be unblocked from its row. onCreate
 * wires the RecyclerView and adapter to the shared blackLists list and loads it once with one
 * request for all entries. An empty answer shows the empty page instead. Tapping a row's unbind
 * button sends a cancel request and remembers the row in unBindPos, so the reply can mark that row
 * as unbound and refresh the adapter. Rows already marked ignore later taps.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.adapter.BlacklistAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.BlackList;
import org.lanvavo.dingwork.mediaaccount.view.SpacesItemDecoration;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private LinearLayout blackListNullLl; //黑名单空页面
    private RecyclerView blackListRlv; //黑名单列表
    BlacklistAdapter blacklistAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, never
     * replaced.
     */
    List<BlackList> blackLists = new ArrayList<>();
    /**
     * Row of the unbind request most recently sent; read when that request's result comes back.
     */
    private Integer unBindPos = -1;

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text_title and the list views are used
        // right after it without a local findView call, so they must be looked up by then.
        setContentView(R.layout.activity_blacklist);
        super.onCreate(savedInstanceState);
        text_title.setText("黑名单");
        blackListRlv.setLayoutManager(new LinearLayoutManager(this)); //设置属性
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, 1);
        blackListRlv.addItemDecoration(decoration);
        blacklistAdapter = new BlacklistAdapter(blackLists, this);
        blackListRlv.setAdapter(blacklistAdapter);

        blacklistAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.blacklistUnbind){
                    // An empty isUnbind means the row is still blocked; once it is "1", further
                    // taps do nothing, so one row is not cancelled twice.
                    if(TextUtils.isEmpty(blackLists.get(position).getIsUnbind())){
                        unBindPos = position;
                        cancelBlackList(blackLists.get(position).getBlacklistId(),
                                blackLists.get(position).getType());
                    }
                }
            }
        });

        initBlackList();
    }

    private void initBlackList(){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // Integer.MAX_VALUE as the page size asks for every entry in one page, so no paging is
        // done.
        params.put("page_size","2147483647");

        NetWorkBuilder.get()
                .getDataFromServer(new HttpRequest(445,
                        "https://flow.app.example/app/blacklist/getlListv2",
                        params) {

                    @Override
                    public Object parse(JSONObject json) throws DataParseException {
                        return BaseResult_New.fromJsonArray(json.toString(),BlackList.class);
                    }
                }, new AbsNetWorkCallBack<List<BlackList>>(){

                    @Override
                    public void onSuccess(HttpRequest request, List<BlackList> data) {
                        // Items are appended to blackLists; this runs once from onCreate, so the
                        // list starts empty.
                        if(data.size() > 0){
                            blackLists.addAll(data);
                            blacklistAdapter.notifyDataSetChanged();
                            blackListRlv.setVisibility(View.VISIBLE);
                            blackListNullLl.setVisibility(View.GONE);
                        }else{
                            blackListRlv.setVisibility(View.GONE);
                            blackListNullLl.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New result) {

                    }
                });
    }

    /**
     * 取消黑名单
     * @param uid 黑名单id
     * @param type 类型，2为企业黑名单
     */
    private void cancelBlackList(String uid,String type){
        String Url;
        if("2".equals(type)){
            //取消公司黑名单
            Url = "https://flow.app.example/app/blacklist/cancleCompanyBlack";
        }else{
            //其余取消黑名单
            Url =  "https://flow.app.example/app/blacklist/cancleBlacklist";
        }

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id",getCurrentUser().getId());
        params.put("blacklist_id", uid);

        NetWorkBuilder.get()
                .getDataFromServer(new HttpRequest(446,
                        Url,
                        params) {

                    @Override
                    public Object parse(JSONObject json) throws DataParseException {
                        return BaseResult_New.fromJsonObject(json.toString());
                    }
                }, new AbsNetWorkCallBack(){

                    @Override
                    public void onBefore(HttpRequest request) {
                        super.onBefore(request);
                        // The progress dialog is shown in onBefore and dismissed in onAfter,
                        // bracketing the request.
                        showProgressDialog("正在操作");
                    }

                    @Override
                    public void onAfter(HttpRequest request) {
                        super.onAfter(request);
                        cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(HttpRequest request, Object data) {

                    }

                    @Override
                    public void onResultData(HttpRequest request, BaseResult_New result) {
                        // errcode 0 is success: the remembered row is marked "1" and redrawn; any
                        // other code shows the server's message as a toast.
                        if(result.getErrcode() == 0){
                            blackLists.get(unBindPos).setIsUnbind("1");
                            blacklistAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.showToast(mContext,result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New result) {

                    }
                });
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
    protected void findView() {
        button_title_left = (ImageButton) this.findViewById(R.id.button_title_left);
        text_title = (TextView) this.findViewById(R.id.text_title);
        blackListNullLl = (LinearLayout) this.findViewById(R.id.blackListNullLl);
        blackListRlv = (RecyclerView) this.findViewById(R.id.blackListRlv);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
        }
    }
}
