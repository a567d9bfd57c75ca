/*
 * Shows a list of fee rules fetched from the server for the current user. onCreate sets the title,
 * binds an empty adapter to the recycler view and starts the request. On success the parsed list
 * replaces the adapter's data; on a server-side failure the response message is shown as a toast.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.adapter.ExportBusinessTipsAdapter;
import org.lanvavo.dingwork.infostream.entity.ExportTips;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ExportBusinessChargeTipsActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerview;
    /**
     * Initial empty list the adapter is built with; results are passed straight to the adapter, so
     * this field stays empty.
     */
    ArrayList<ExportTips> datas = new ArrayList<>();

    ExportBusinessTipsAdapter exportBusinessTipsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_business_charge_tips);
        // text_title and recyclerview are assigned in findView and must be bound by this point.
        text_title.setText("收费标准");
        initRecyclerView();
        // The request is sent after initRecyclerView, so the adapter exists when onSuccess runs.
        getExportTips();
    }

    private void getExportTips() {
        HashMap<String, String> map = new HashMap<>();
        // Requires a logged-in user; getCurrentUser() is used without a null check.
        map.put("user_id", getCurrentUser().getId());
        getDataFromServer("https://api.example/app/user/feedata", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // Each response is parsed into a NewResult of ExportTips, which onSuccess casts
                // back.
                return new NewResult<ExportTips>(jsonObject, ExportTips.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                // This local list shadows the datas field; the adapter receives the parsed list
                // itself.
                List<ExportTips> datas = ((NewResult)netResponse).getDatas();
                exportBusinessTipsAdapter.setDatas(datas);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // The failure message comes from the server response.
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                // Network failures are left to the HttpCallback default handling.
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onBefore() {

            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);

        // The adapter gets the Activity as context and the initially empty list.
        exportBusinessTipsAdapter = new ExportBusinessTipsAdapter(this, datas);
        recyclerview.setAdapter(exportBusinessTipsAdapter);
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
    protected void getExras() {

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void setListener() {
        // Only the back button has a click listener; onClick closes the screen for it.
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }
}
