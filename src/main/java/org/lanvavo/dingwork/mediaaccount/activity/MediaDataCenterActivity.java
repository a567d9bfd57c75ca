/*
 * Shows four company statistics for the businessId from the intent and lets the user drill into
 * each one. onCreate requests the companyData endpoint, and its reply fills the four tiles through
 * setData. setData also decides whether a tile is clickable, and onClick opens
 * MediaFangkeDataActivity with a type from 1 to 4 for the tapped tile plus the same businessId.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.MediaDataCenter;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;

public class MediaDataCenterActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView fangkeZuoriXinzengTv;
    private LinearLayout fangkeZuoriXinzengLl;
    private TextView fangkeLeijiTv;
    private LinearLayout fangkeLeijiLl;
    private TextView qianzaiZuoriXinzengTv;
    private LinearLayout qianzaiZuoriXinzengLl;
    private TextView qianzaiLeijiTv;
    private LinearLayout qianzaiLeijiLl;
    /**
     * Company id read in getExras; sent as company_id to companyData and forwarded to every
     * drill-down screen.
     */
    String businessId;

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_data_center);
        getMediaDataCenter();
    }

    @Override
    protected void findView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        fangkeZuoriXinzengTv = (TextView) findViewById(R.id.fangkeZuoriXinzengTv);
        fangkeZuoriXinzengLl = (LinearLayout) findViewById(R.id.fangkeZuoriXinzengLl);
        fangkeLeijiTv = (TextView) findViewById(R.id.fangkeLeijiTv);
        fangkeLeijiLl = (LinearLayout) findViewById(R.id.fangkeLeijiLl);
        qianzaiZuoriXinzengTv = (TextView) findViewById(R.id.qianzaiZuoriXinzengTv);
        qianzaiZuoriXinzengLl = (LinearLayout) findViewById(R.id.qianzaiZuoriXinzengLl);
        qianzaiLeijiTv = (TextView) findViewById(R.id.qianzaiLeijiTv);
        qianzaiLeijiLl = (LinearLayout) findViewById(R.id.qianzaiLeijiLl);

    }

    @Override
    protected void getExras() {
        businessId = mIntent.getStringExtra("businessId");
    }

    @Override
    protected void setStatusBar() {
        // Only on API 23 (M) and above is the status bar made transparent with light text; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 表示沉浸在后面了
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            setStatusFontColor(false);
        }
    }


    /**
     * 设置状态字体色
     */
    private void setStatusFontColor(boolean dark) {
        // Layout fullscreen and stable let the content draw behind the transparent status bar
        // without resizing; whatever setStatusBarDarkFont returns for these flags is what the
        // decor view receives.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        option = setStatusBarDarkFont(option, dark);
        getWindow().getDecorView().setSystemUiVisibility(option);
    }

    @Override
    protected void setListener() {
        // Only the back button is wired here; the four tiles get their listener from setData, and
        // only when they have a value.
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
            // Each tile sends its own type, 1 to 4 in this switch's order, together with
            // businessId.
            case R.id.fangkeZuoriXinzengLl:
                Intent intent = new Intent(this, MediaFangkeDataActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("businessId",businessId);
                startActivity(intent);
                break;
            case R.id.fangkeLeijiLl:
                Intent intent1 = new Intent(this, MediaFangkeDataActivity.class);
                intent1.putExtra("type",2);
                intent1.putExtra("businessId",businessId);
                startActivity(intent1);
                break;
            case R.id.qianzaiZuoriXinzengLl:
                Intent intent2 = new Intent(this, MediaFangkeDataActivity.class);
                intent2.putExtra("type",3);
                intent2.putExtra("businessId",businessId);
                startActivity(intent2);
                break;
            case R.id.qianzaiLeijiLl:
                Intent intent3 = new Intent(this, MediaFangkeDataActivity.class);
                intent3.putExtra("type",4);
                intent3.putExtra("businessId",businessId);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }


    private void getMediaDataCenter() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("company_id", businessId);
        getDataFromServer("http://flow.app.example/app/company/companyData", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // Wraps the reply in a NewResult typed to MediaDataCenter, which onSuccess casts
                // back to read the counts.
                return new NewResult<>(json, MediaDataCenter.class);
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse netResponse) {
                MediaDataCenter data = (MediaDataCenter) ((NewResult) netResponse).getData();
                // With no data in the reply the tiles keep their layout text and get no click
                // listener.
                if (data != null) {
                    setData(data.getYesterClientCount(), fangkeZuoriXinzengTv, fangkeZuoriXinzengLl);
                    // The cumulative counts map "0" to an empty string, so a total of 0 shows the
                    // no-data text and disables the tile, while a yesterday count of "0" is shown
                    // as 0 and stays clickable.
                    setData("0".equals(data.getClientCount()) ? "" : data.getClientCount(), fangkeLeijiTv, fangkeLeijiLl);
                    setData(data.getYeserterPotentialCount(), qianzaiZuoriXinzengTv, qianzaiZuoriXinzengLl);
                    setData("0".equals(data.getPotentialCount()) ? "" : data.getPotentialCount(), qianzaiLeijiTv, qianzaiLeijiLl);
                }
            }

            // Server-side failures are ignored, so the tiles keep their layout defaults.
            @Override
            public void onFailure(HttpRequest request, NetResponse netResponse) {

            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });

    }

    /**
     * Renders one tile: an empty or null value shows 暂无数据 (no data yet) at 11sp and removes the
     * click listener; otherwise the value is shown at 36sp and the tile opens its detail screen
     * through onClick.
     */
    private void setData(String value,TextView tv, LinearLayout ll) {
        if (TextUtils.isEmpty(value)) {
            tv.setTextSize(11);
            tv.setText("暂无数据");
            ll.setOnClickListener(null);
        }else{
            tv.setTextSize(36);
            tv.setText(value);
            ll.setOnClickListener(this);
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }
}
