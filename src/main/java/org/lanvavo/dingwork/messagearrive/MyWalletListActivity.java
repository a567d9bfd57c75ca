/*
 * Screen that lists three wallet rows: a balance row, a count row and a coupon row, drawn by an
 * adapter with two view types. onCreate fills the rows with placeholders and hides the list behind
 * a progress bar, and every onStart sends request 378. Its success callback reads the first
 * DingCoin and writes the balance, count and coupon count into rows 0, 1 and 2. It also caches the
 * balance and count in preferences under keys that contain the user id, and then check() reveals
 * the list. Taps on any row go through one listener that picks the next screen by the row's type
 * field. Request 468 is handled as a raw body and updates only the count row.
 */
package org.lanvavo.dingwork.messagearrive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.TradeListActivity;
import org.lanvavo.dingwork.activity.WalletActivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class MyWalletListActivity extends BaseActivity{

    private RecyclerView walletList;
    private WalletAdapter adapter;
    private List<WalletItem> walletContentList = new ArrayList<WalletItem>();
    /**
     * These are the view-type keys the adapter registers; rows pass the literals 1 and 2 as
     * itemtype, which must match them.
     */
    public int TYPE_1 = 1;
    public int TYPE_2 = 2;

    private ProgressBar progressbar;
    /**
     * Set once any response has been handled; it is never reset, so later reloads from onStart do
     * not show the progress bar again.
     */
    private boolean getted_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // walletList must be non-null after super.onCreate; findView() is the only place that
        // assigns it.
        setContentView(R.layout.activity_my_wallet_list);
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        walletList.setLayoutManager(layoutManager);
        
        // Row order matters: the callbacks update rows by index 0 (balance), 1 (count) and 2
        // (coupon), and the first argument is the type used for click routing.
        walletContentList.clear();
        walletContentList.add(new WalletItem(0,"我的盯点", "盯点", "可用盯点", "——",1));
        walletContentList.add(new WalletItem(1,"必达次数", "次数", "可用次数", "——",1));
		// The coupon row uses the short constructor: type 2, itemtype 2 and an empty count, which
		// the adapter shows as "无".
		walletContentList.add(new WalletItem(2,2, ""));


        adapter = new WalletAdapter(walletContentList);
        adapter.setRechargeListener(rechargeListener);
        walletList.setAdapter(adapter);

        progressbar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list measured while hidden; check() makes it visible.
        walletList.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so coming back from a recharge or coupon screen refreshes the
        // values.
        get_my_wallet();

    }

    @Override
    protected void findView() {
        walletList = (RecyclerView) findViewById(R.id.wallet_list);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        if (request.getId() == 378) {// 获取可用丁币数量

            List<DingCoin> coins = ((MResult<DingCoin>) baseResult).getObjects();
            // Only the first DingCoin in the result is read.
            DingCoin dc = coins.get(0);
            double v;
            try {
                v = Double.parseDouble(dc.getCoin_num());
                String coin_num;
                // An exact zero becomes "0.00"; any other value goes through
                // BaseUtil.formatDouble3. A non-numeric coin_num throws NumberFormatException,
                // which skips all three row updates and both caches, but the list is still
                // revealed with its placeholders.
                if (v == 0) {
                    coin_num = "0.00";
                } else {
                    coin_num = BaseUtil.formatDouble3(v);

                }
                walletContentList.get(0).setContent(coin_num);
                adapter.notifyDataSetChanged();

                // The cache key ends in the user id, so for user id 42 it is "coin_num_42"; the
                // count uses "arrive_msg_num_42" in the same way.
                String coin_num_name = "coin_num_" + getCurrentUser().getId();

                PreferenceUtil.putString2(mContext, coin_num_name, coin_num);

                //获取必达次数
                walletContentList.get(1).setContent(dc.getMa_num());
                adapter.notifyDataSetChanged();
                String arrive_msg_timer = "arrive_msg_num_" + getCurrentUser().getId();
                PreferenceUtil.putString2(mContext, arrive_msg_timer, dc.getMa_num());
                //获取优惠券数量
                walletContentList.get(2).setCouponcount(dc.getVouchers_num());
                adapter.notifyDataSetChanged();
            } catch (NumberFormatException e) {
            }
            getted_money = true;
            check();

        }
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
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult baseResult) {
        // Only the progress bar is hidden here; getted_money stays false, so the list stays
        // invisible until a later success.
        progressbar.setVisibility(View.GONE);
    }


    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        // Only request 468 is handled from the raw body; responses to other ids are ignored here.
        switch (request.getId()) {
            case 468:
                parseArriveTimesData(result);
                break;
        }
    }

    /**
     * Expects errcode 0 with data.times; that value updates row 1 and the count cache, and then
     * reveals the list. A nonzero errcode toasts the data string, or "请求失败" if data is absent. A
     * JSONException, for example when times is missing, is only printed, so the list stays as it
     * was.
     */
    private void parseArriveTimesData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("errcode") == 0) {
                if (json.has("data")) {
                    json = json.getJSONObject("data");
                    String time = json.getString("times");

                    //获取必达次数
                    walletContentList.get(1).setContent(time);
                    adapter.notifyDataSetChanged();
                    String arrive_msg_timer = "arrive_msg_num_" + getCurrentUser().getId();
                    PreferenceUtil.putString2(mContext, arrive_msg_timer, time);
                    getted_money = true;
                    check();
                }
            } else {
                String data;
                if (json.has("data")) {
                    data = json.getString("data");

                } else {
                    data = "请求失败";
                }
                ToastUtil.showToast(this,data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the list only once a response has set getted_money.
     */
    private void check() {
        if (getted_money) {
            progressbar.setVisibility(View.GONE);
            walletList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One row of the list, in one of two shapes: the long constructor fills the title, unit, tips
     * and content used by type-1 rows, and the short one fills only the coupon count used by
     * type-2 rows. type decides where a tap goes, and itemtype decides the layout.
     */
    class WalletItem implements MultiItemEntity {
        private String title;
        private String unit;
        private String contentTips;
        private String content;
        private int itemtype;
        private String couponcount;
        private int type;

        public WalletItem(int type,String title, String unit, String contentTips, String content,int itemtype) {
            this.itemtype = itemtype;
            this.type = type;
            this.title = title;
            this.unit = unit;
            this.contentTips = contentTips;
            this.content = content;
        }
        public WalletItem(int type,int itemtype,String couponcount) {
            this.type = type;
            this.itemtype = itemtype;
            this.couponcount = couponcount;

        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getContentTips() {
            return contentTips;
        }

        public void setContentTips(String contentTips) {
            this.contentTips = contentTips;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
        public void setItemtype(int type){
            this.itemtype = type;
        }


        public String getCouponcount(){
            return couponcount;
        }

        public void setCouponcount(String couponcount){
            this.couponcount = couponcount;
        }

        @Override
        public int getItemType() {
            return itemtype;
        }
    }

    class WalletAdapter extends BaseMultiItemQuickAdapter<WalletItem, BaseViewHolder> {

        private View.OnClickListener listener;

        public WalletAdapter(List<WalletItem> data) {
            super(data);
            // Maps each view type to its row layout; an item whose itemtype is neither 1 nor 2 has
            // no layout here.
            addItemType(TYPE_1,R.layout.listitem_wallet_list);
            addItemType(TYPE_2,R.layout.listitem_conpon);
        }

        @Override
        protected void convert(final BaseViewHolder helper, WalletItem item) {
            if (helper.getItemViewType() == TYPE_1) {
                TextView title = (TextView) helper.getView(R.id.title);
                TextView unit = (TextView) helper.getView(R.id.unit_txt);
                TextView contentTips = (TextView) helper.getView(R.id.content_tips);
                TextView content = (TextView) helper.getView(R.id.content);
                Button recharge = (Button) helper.getView(R.id.charge);
                View contentlayout = (View) helper.getView(R.id.content_layout);

                title.setText(item.getTitle());
                unit.setText("单位：" + item.getUnit());
                contentTips.setText(item.getContentTips());
                content.setText(item.getContent());

                // The item is stored as the tag on both the button and the content area, so the
                // shared listener can read which row was tapped.
                if (listener != null) {
                    recharge.setTag(item);
                    recharge.setOnClickListener(listener);

                    contentlayout.setTag(item);
                    contentlayout.setOnClickListener(listener);
                }
            } else if (helper.getItemViewType() == TYPE_2) {
                TextView count = (TextView) helper.getView(R.id.tv_count);
                // A positive count such as "3" is shown as "3张" in gold; an empty string or "0"
                // shows "无" in grey.
                if(!TextUtils.isEmpty(item.getCouponcount())&&Integer.valueOf(item.getCouponcount())>0){
                    count.setTextColor(Color.parseColor("#EAB757"));
                    count.setText(item.getCouponcount()+"张");
                }else{
                    count.setTextColor(Color.parseColor("#999999"));
                    count.setText("无");
                }

                // Unlike type-1 rows, this sets the listener even when it is null, which only
                // clears the click handler.
                helper.itemView.setTag(item);
                helper.itemView.setOnClickListener(listener);

            }
        }

        public void setRechargeListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Routes by the row's type: 0 opens WalletActivity, 1 opens ArriveMessageRechargeActivity, 2
     * opens MyCouponActivity; any other type does nothing.
     */
    private View.OnClickListener rechargeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WalletItem walletItem = (WalletItem) v.getTag();
            Intent intent;
            switch (walletItem.getType()) {
                case 0:
                    intent = new Intent(MyWalletListActivity.this, WalletActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(MyWalletListActivity.this, ArriveMessageRechargeActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent =new Intent(MyWalletListActivity.this, MyCouponActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Handles the title bar buttons by id: left closes the screen, right opens TradeListActivity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                Intent intent = new Intent(this, TradeListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the token and version as request 378; that id is what callBackForServerSucess matches,
     * and the parser wraps each object in the result as a DingCoin.
     */
    private void get_my_wallet(){
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", this.getVersionString());

        getDataFromServer(new HttpRequest(378,url, params) {
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<DingCoin>(json) {
                    @Override
                    public DingCoin parse(JSONObject json) throws DataParseException {
                        return new DingCoin(json);
                    }
                };
            }
        });
    }
    //获取必达次数
    private void getMyArriveTimes(){
        // Sends the uid and version as request 468; callBackForServerData matches that id and
        // parses the raw body with parseArriveTimesData.
        HashMap<String , String> params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        params.put("v",getVersionString());
        getDataFromServer(new HttpRequest(468,"https://api.example/mustarriveorder/phone",params){
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<DingCoin>(json) {
                    @Override
                    public DingCoin parse(JSONObject json) throws DataParseException {
                        return new DingCoin(json);
                    }
                };
            }
        });
    }
}
