/*
 * Lets the user buy more arrive-reminder uses and shows how many they have left, in two layouts
 * picked by the from_web_cz intent extra. On start it shows the cached count and a built-in grid
 * of packages, then asks the server for the real count (request 468) and the package list (request
 * 464); the content view stays hidden until both answers are parsed. Picking a package, or
 * entering a custom amount, opens a payment-type dialog that posts an order (request 466).
 * Depending on rechargeType, the response is then handed to the WeChat SDK or the Alipay SDK, or
 * counted as paid from balance at once. Every successful route ends in doWhenRechargeSuccess,
 * which adds the purchased uses to arriveNumber, caches the new count per user, fetches the count
 * again and shows a short success dialog.
 */
package org.lanvavo.dingwork.messagearrive;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.CoinGood;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 到达提醒充值
 */
public class ArriveMessageRechargeActivity extends BaseCompatActivity implements View.OnClickListener{
    private TextView title; //顶部标题textview
    private ImageButton back; //顶部左侧返回button
    private Button right; //右侧按钮
    private ImageButton back2;
    private Button paybtn2;
    private TextView title2;
    private View moneylay; //余额lay
    private View titlelay;
    private View temp7;

    private View common_titlelay; //公用标题lay
    private TextView moneytxt, needtxt, hinttxt; //余额
    private Button paybtn; //充值按钮
    private ScrollView scrollView;
    private ProgressBar progressbar;
    /**
     * getted_list is set once the package list (464) has loaded and getted_money once the
     * remaining count (468) has loaded; check() reveals the content only after both are true, in
     * either order.
     */
    private boolean getted_list, getted_money;
    /**
     * Holds the adapter position of the chosen grid cell, or -1 while nothing is chosen.
     * PriceListAdapter compares it with each row's layout position to draw the highlight, so it
     * must stay a list position on the grid path.
     */
    private int sel_index = -1;
    private int current_page = 0;
    /**
     * The package the next order is placed for. It is either an element of coinGoods or one built
     * by payListener from the custom-amount dialog. showPaySeldialog, dealWithArriveRechargeClick
     * and doWhenRechargeSuccess all read it. Picking the custom cell sets it to null until that
     * dialog reports back.
     */
    private CoinGood pay_CoinGood;
    private DingCoin dingCoin;
    private IWXAPI msgApi;
    /**
     * Backs the grid. The code that fills it (onCreate and parseTimesAndMoneyData) always appends
     * a final entry with id "-1", which the adapter and the click handler treat as the
     * custom-amount cell.
     */
    private ArrayList<CoinGood> coinGoods = new ArrayList<CoinGood>();
    private AlertDialog dlg;
    /**
     * Read from the intent in getExras. When true, onCreate switches to the alternate title bar
     * and layout, setStatusBar passes true for the status bar font, and the success runnable
     * returns the count to the caller and closes the screen.
     */
    private boolean from_web_cz = false;
    private TextView shuoming;
    private TextView shuominginfo;
    private String price_icon, url;
    private ImageView statusbar;
    private RecyclerView rechargePriceList;
    /**
     * This is the payment route chosen in the payment-type dialog. parseRechargeArriveData
     * launches the WeChat SDK for 2 and the Alipay SDK for 1. For 3 it counts the order as paid
     * from balance, with no SDK step.
     */
    private int rechargeType = 3; //充值类型
    /**
     * Starts at 10, and showArriveNumber keeps that value when the cached string is missing or not
     * a number.
     */
    private int arriveNumber = 10; //到达剩余条数

    /**
     * Receives the custom amount from FragmentDialogRechargeArrive. It wraps it in a CoinGood with
     * id "0" whose coin count is the entered uses string, then opens the payment-type dialog after
     * a 200 ms delay posted on the title view. doWhenRechargeSuccess later parses that coin count
     * with Integer.parseInt, so it has to be a whole number.
     */
    FragmentDialogRechargeArrive.PayListener payListener = new FragmentDialogRechargeArrive.PayListener() {
        @Override
        public void pay(double price, String other_times) {
            pay_CoinGood = new CoinGood("0", other_times, price);
            title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPaySeldialog(); // 显示支付方式

                }
            }, 200);
        }
    };
    /**
     * Stores the chosen type before sending the order, because parseRechargeArriveData reads
     * rechargeType when the 466 response arrives to decide which payment step follows.
     */
    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int paytype) {
            rechargeType = paytype;
            dealWithArriveRechargeClick(paytype);
        }
    };
    private AlipayHandler alipayHandler = new AlipayHandler(this);
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
            // Only the WeChat payment result action, which is also the one registered in onCreate,
            // is handled; any other action is ignored.
            if (paramAnonymousIntent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                cancelProgressDialog();
                // The default of -2 means a missing extra is handled like -2 and shows the
                // cancelled toast. -1 shows the failure toast and 0 runs the success path. Any
                // other code only dismisses the waiting dialog opened by dealWithWxOrderPay.
                int i = paramAnonymousIntent.getIntExtra("arrcode", -2);
                if (i != -2) {
                    if (i != -1) {
                        if (i == 0) {
                            doWhenPaySuccess();
                        }
                    } else ArriveMessageRechargeActivity.this.doWhenPayFailed();
                } else ArriveMessageRechargeActivity.this.dealWithLogoutClick();
            }
        }
    };
    /**
     * Posted 1500 ms after the success dialog appears. It closes that dialog, and in the web flow
     * it returns the updated count as the "number" extra with RESULT_OK and finishes. Otherwise
     * the screen stays open.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) dlg.dismiss();
            if (from_web_cz) {
                Intent data = new Intent();
                data.putExtra("number", arriveNumber);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_arrive_recharge);
        // On API 23 and above, the statusbar image acts as a spacer. It is resized to the status
        // bar height cached under "statusBarHeight", and a stored value of 0 or less leaves the
        // layout height unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            ViewGroup.LayoutParams lp = statusbar.getLayoutParams();
            int statusHeight = PreferenceUtil.getInt2(mappContext, "statusBarHeight");
            if (statusHeight > 0) {
                lp.height = statusHeight;
                statusbar.setLayoutParams(lp);
            }
        }
        // statusbar, the title layouts and from_web_cz are never assigned in this method, so
        // findView and getExras must already have run by this point.
        if (from_web_cz) {
            titlelay.setVisibility(View.GONE);
            common_titlelay.setVisibility(View.VISIBLE);
            title2.setText("盯点充值");
            moneylay.setVisibility(View.GONE);
            temp7.setVisibility(View.GONE);
            hinttxt.setText("充值");
            paybtn.setVisibility(View.GONE);
            paybtn2.setVisibility(View.VISIBLE);
            shuoming.setVisibility(View.GONE);
            shuominginfo.setVisibility(View.GONE);
            statusbar.setImageResource(R.drawable.white);
        } else {
            titlelay.setVisibility(View.VISIBLE);
            common_titlelay.setVisibility(View.GONE);
        }
        // The cached count is shown immediately; parseArriveTimesData overwrites it when request
        // 468 answers.
        showArriveNumber();
        getMyArriveTimes();
        get_list();
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));

        // The built-in packages are shown until request 464 returns. parseTimesAndMoneyData later
        // clears this same list and refills it in place, so the adapter created below keeps
        // pointing at the current contents.
        coinGoods = new ArrayList<>();
        coinGoods.add(new CoinGood("6", "30", 6));
        coinGoods.add(new CoinGood("50", "60", 12));
        coinGoods.add(new CoinGood("6", "250", 50));
        coinGoods.add(new CoinGood("6", "300", 60));
        coinGoods.add(new CoinGood("6", "440", 88));
        coinGoods.add(new CoinGood("6", "940", 188));
        // This is the custom-amount sentinel. Its id "-1" makes PriceListAdapter show the "other"
        // label instead of a count and price.
        coinGoods.add(new CoinGood("-1", "", 0));
        // The grid has three columns, so the seven default entries fill rows of 3, 3 and 1, with
        // the custom cell alone in the last row.
        rechargePriceList.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        PriceListAdapter priceListAdapter = new PriceListAdapter(R.layout.item_arrive_message_recharge_price, coinGoods);
        rechargePriceList.setAdapter(priceListAdapter);
        priceListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole grid is redrawn so that convert() moves the highlight from the old
                // position to the new one.
                sel_index = position;
                rechargePriceList.getAdapter().notifyDataSetChanged();
                // The last position is always the sentinel. Choosing it disables both pay buttons
                // and clears pay_CoinGood, so a pay click cannot reuse the previously chosen
                // package; payListener then supplies the package.
                if (sel_index == coinGoods.size() - 1) {
                    paybtn.setEnabled(false);
                    paybtn2.setEnabled(false);
                    pay_CoinGood = null;
                    showbuydialog();
                } else {
                    paybtn.setEnabled(true);
                    paybtn2.setEnabled(true);
                    // 充值选中的条数
                    pay_CoinGood = coinGoods.get(position);
                }
            }
        });

        BaseUtil.setUmengEvent(mContext, "bida_yueyemian");

    }

    private void showArriveNumber() {
        // The count is cached per user id, so switching accounts does not show another user's
        // count.
        String key = "arrive_msg_num_" + getCurrentUser().getId();
        String value = PreferenceUtil.getString2(mContext, key);
        if (value == null) {
            value = "10";
        }
        // If the cached text is not a number, arriveNumber keeps its current value, which is 10 on
        // first load. For example, a cached "25" shows 25, and a missing entry becomes "10".
        try {
            arriveNumber = Integer.parseInt(value);
        } catch (Exception e){
            e.printStackTrace();
        }
        moneytxt.setText(String.valueOf(arriveNumber));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // This removes the receiver registered in onCreate, so no WeChat result is delivered to a
        // destroyed screen.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    /**
     * 获取达到提醒条数
     */
    private void getMyArriveTimes() {
        // Request 468 asks for this user's remaining count. Its raw response goes through
        // callBackForServerData to parseArriveTimesData. callBackForServerSucess has no 468 case,
        // so the parsed MResult defined below is not read here.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(468, "http://app.example/mustarriveorder/phone", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<DingCoin>(jsonObject) {
                    public DingCoin parse(JSONObject paramAnonymous2JSONObject) {
                        return new DingCoin(paramAnonymous2JSONObject);
                    }
                };
            }
        });
    }

    /**
     * 获取列表
     */
    private void get_list() {
        // Request 464 needs no user id, only the version string. Its raw response is parsed in
        // parseTimesAndMoneyData.
        HashMap<String, String> params = new HashMap<>();
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(464, "http://app.example/mustarriveorder/times", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<CoinGood>(jsonObject) {
                    public CoinGood parse(JSONObject paramAnonymous2JSONObject) {
                        return new CoinGood(paramAnonymous2JSONObject);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String result) {
        // The raw JSON text for 464, 466 and 468 is parsed by hand here. callBackForServerSucess
        // receives the parsed results, and both paths handle 464.
        switch (httpRequest.getId()){
            case 464:
                parseTimesAndMoneyData(result);
                break;
            case 466:
                parseRechargeArriveData(result);
                break;
            case 468:
                parseArriveTimesData(result);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        int requestId = httpRequest.getId();
        switch (requestId){
            case 464:
                // This duplicates what parseTimesAndMoneyData does on success, so the flag is set
                // whichever callback reports first.
                getted_list = true;
                check();
                break;
            case 378:
                // Request 378 (wallet) is sent after a balance payment. Only the first returned
                // object is used, and its coin balance is cached per user under "coin_num_" plus
                // the user id.
                dingCoin = ((DingCoin) ((MResult) baseResult).getObjects().get(0));
                try {
                    double coin = Double.parseDouble(dingCoin.getCoin_num());
                    // A zero balance is stored as "0.00" and any other value goes through
                    // BaseUtil.formatDouble3. A non-numeric coin_num throws before putString2, so
                    // the previously cached value stays as it was.
                    String coins = coin == 0 ? "0.00" : BaseUtil.formatDouble3(coin);
                    String key = "coin_num_" + getCurrentUser().getId();
                    PreferenceUtil.putString2(mContext, key, coins);
                } catch (NumberFormatException e) {
                }

                break;
            case 376:
                dealWithWxOrderPay(((WxPayOrderInfo) ((MResult) baseResult).getObjects().get(0)));
                break;
            case 377:
                AlipayOrderInfo info = (AlipayOrderInfo) ((MResult) baseResult).getObjects().get(0);
                new AlipayThread(info.getResult()).start();
                break;
        }
    }
    private void check() {
        // This is called from both loaders. Whichever finishes second swaps the spinner for the
        // scroll view and redraws the grid with the loaded packages.
        if (getted_money && getted_list) {
            scrollView.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            rechargePriceList.getAdapter().notifyDataSetChanged();
        }
    }
    private void showsel() {
        double d1 = from_web_cz ? Double.parseDouble(this.price_icon) : 0;
        double dUserMoney = Double.parseDouble(this.dingCoin.getCoin_num());
        double d3 = d1 - dUserMoney;
        sel_index = -1;
        int index = 1;
        for (CoinGood coinGood : coinGoods) {
            switch (index) {
                case 1:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_1;
                        }
                    }
                    break;
                case 2:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_2;
                        }
                    }
                    break;
                case 3:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_3;
                        }
                    }
                    break;
                case 4:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_4;
                        }
                    }
                    break;
                case 5:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_5;
                        }
                    }
                    break;
                case 6:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_6;
                        }
                    }
                    break;
                case 7:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_7;
                        }
                    }
                    break;
                case 8:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_8;
                        }
                    }
                    break;
                case 9:
                    if (from_web_cz) {
                        if (sel_index <= 0) {
                            if (coinGood.getPrice() > d3) sel_index = R.id.num_lay_9;
                        }
                    }
                    break;
            }
            index++;
        }
        if (sel_index > 0) {
            View view = find_view();
            if (from_web_cz) {
                view.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
            } else {
                view.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
            }
            pay_CoinGood = find_coingood();
            paybtn.setEnabled(true);
            paybtn2.setEnabled(true);
        }
        if (from_web_cz) {
            if (d3 > 0) {
                String needs = "当前余额不足，还差" + BaseUtil.formatDouble3(d3) + "盯点";
                needtxt.setText(needs);
                needtxt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult paramBaseResult) {
        // Only the list and the two order requests show the server message on failure. Failures of
        // 466 and 468 produce no toast here, and getted_money then stays false.
        switch (httpRequest.getId()){
            case 464:
            case 376:
            case 377:
                ToastUtil.showToast(mappContext, paramBaseResult.getMsg());
        }
    }

    @Override
    protected boolean onKeyBack() {
        // If FirstPageActivity is not in the registry, it is started first so that Back does not
        // leave the app with no main screen. Returning true marks the key as consumed.
        if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            startActivity(intent);
        }
        finish();
        return true;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        moneytxt = (TextView) findViewById(R.id.moneytxt);
        paybtn = (Button) findViewById(R.id.paybtn);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        back2 = (ImageButton) findViewById(R.id.button_title_left2);
        title2 = (TextView) findViewById(R.id.text_title2);
        common_titlelay = findViewById(R.id.common_titlelay);
        temp7 = findViewById(R.id.temp7);
        needtxt = (TextView) findViewById(R.id.needtxt);
        hinttxt = (TextView) findViewById(R.id.hinttxt);
        paybtn2 = (Button) findViewById(R.id.paybtn2);
        moneylay = findViewById(R.id.moneylay);
        titlelay = findViewById(R.id.titlelay);
        shuoming = (TextView) findViewById(R.id.shuoming);
        shuominginfo = (TextView) findViewById(R.id.shuominginfo);
        statusbar = (ImageView) findViewById(R.id.statusbar);
        rechargePriceList = (RecyclerView) findViewById(R.id.recharge_price_list);
    }

    @Override
    protected void getExras() {
        Intent intent = getIntent();
        // from_web_cz defaults to false. price_icon and url stay null when the caller omits them.
        from_web_cz = intent.getBooleanExtra("from_web_cz", false);
        price_icon = intent.getStringExtra("price_icon");
        url = intent.getStringExtra("url");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        back2.setOnClickListener(this);
        paybtn.setOnClickListener(this);
        paybtn2.setOnClickListener(this);
        // 提示
        paybtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (sel_index == -1) {
                        ToastUtil.showToast(mContext, "请至少选择一项");
                    }
                }
                // Only the release of a touch is checked, to hint that no package is chosen.
                // Returning false leaves the event unconsumed, so the normal click still reaches
                // onClick.
                return false;
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // A blocking progress dialog is shown only for requests 376 and 377. callAfterDataBack
        // closes it for the same two ids.
        int id = request.getId();
        switch (id) {
            case 376:
            case 377:
                showProgressDialog("请稍候");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int id = request.getId();
        switch (id) {
            case 376:
            case 377:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void setStatusBar() {
        // From API 23, the status bar is made transparent and the content is laid out behind it;
        // the statusbar spacer sized in onCreate fills that area. setStatusBarDarkFont gets true
        // in the web flow, where the spacer uses the white drawable, and false otherwise.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int flags;
            if (from_web_cz) {
                flags = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            } else {
                flags = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onClick(View paramView) {
        // The right title button opens ArriveTradeListActivity. Both back buttons call finish()
        // directly, without the FirstPageActivity check that onKeyBack performs.
        switch (paramView.getId()) {
            case R.id.button_title_right: {
                Intent intent2 = new Intent(this, ArriveTradeListActivity.class);
                startActivity(intent2);
                break;
            }
            case R.id.button_title_left2:
            case R.id.button_title_left:
                finish();
                break;
            case R.id.num_lay_qita: {
                if (paramView.getId() == R.id.num_lay_qita) {
                    paybtn.setEnabled(false);
                    paybtn2.setEnabled(false);
                    showbuydialog();
                }
                if (sel_index == paramView.getId()) {
                    break;
                } else {
                    View localView = find_view();
                    if (localView != null) {
                        localView.setBackgroundResource(R.drawable.bg_wallet_dicon);
                    }
                    sel_index = paramView.getId();
                    if (from_web_cz) {
                        paramView.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
                    } else {
                        paramView.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
                    }
                }
                if (paramView.getId() != R.id.num_lay_qita) {
                    pay_CoinGood = find_coingood();
                    paybtn.setEnabled(true);
                    paybtn2.setEnabled(true);
                }
                break;
            }
            // Both pay buttons open the payment-type dialog for pay_CoinGood. The buttons are
            // disabled while the custom cell is chosen, because pay_CoinGood is null then.
            case R.id.paybtn:
            case R.id.paybtn2:
                showPaySeldialog();
                break;
        }
    }

    private CoinGood find_coingood() {
        CoinGood c = null;
        switch (sel_index) {
            case R.id.num_lay_9:
                c = coinGoods.get(8);
                break;
        }
        return c;
    }

    private View find_view() {
        View v = null;

        return v;
    }

    /**
     *  选择其他条数到达提醒
     */
    private void showbuydialog() {
        FragmentDialogRechargeArrive fragmentDialogRechargeArrive = new FragmentDialogRechargeArrive();
        fragmentDialogRechargeArrive.show(getSupportFragmentManager(), "ShareDialogFragment");
        fragmentDialogRechargeArrive.setPaylistener(payListener);
    }

    /**
     * 选择支付方式
     */
    private void showPaySeldialog() {
        // The dialog receives the price formatted with BaseUtil.formatXiaoshu1wei, the same
        // formatting dealWithArriveRechargeClick sends as "money", so the amount shown matches the
        // amount ordered.
        FragmentDialogArrivePaySelType fragmentDialogPaySelType = new FragmentDialogArrivePaySelType();
        Bundle bundle = new Bundle();
        bundle.putString("money", BaseUtil.formatXiaoshu1wei(pay_CoinGood.getPrice()));
        fragmentDialogPaySelType.setArguments(bundle);
        fragmentDialogPaySelType.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        fragmentDialogPaySelType.setPaySelListener(paySelListener);
    }

    /**
     * 支付方式
     */
    private void dealWithOkClick(int type) {
        if (type == 2) {
            msgApi = WXAPIFactory.createWXAPI(this, null);
            dealWithWxpayLayoutClick();
        } else if (type == 1) {
            dealWithAlipayLayoutClick();
        }
    }

    /**
     * 充值提醒 466
     */
    private void dealWithArriveRechargeClick(int pay_type) {
        // Request 466 creates the reminder order for pay_CoinGood with the chosen paytype. Its raw
        // response is handled by parseRechargeArriveData, which branches on rechargeType.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        params.put("v", getVersionString());
        params.put("paytype", String.valueOf(pay_type)); //充值类型
        params.put("devicetype", "2");
        params.put("money", BaseUtil.formatXiaoshu1wei(pay_CoinGood.getPrice())); // 充值金额
        getDataFromServer(new HttpRequest(466, addSysWebService("http://app.example/mustarriveorder/add"), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<WxPayOrderInfo>(jsonObject) {
                    public WxPayOrderInfo parse(JSONObject paramAnonymous2JSONObject) {
                        return new WxPayOrderInfo(paramAnonymous2JSONObject);
                    }
                };
            }
        });
    }

    /**
     * 微信支付 376
     */
    private void dealWithWxpayLayoutClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        params.put("coin_goods_id", pay_CoinGood.getId()); //充值套餐id
        params.put("coin_num", pay_CoinGood.getCoin_num());
        getDataFromServer(new HttpRequest(376, addSysWebService("system_service.php?action=add_wx_order"), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<WxPayOrderInfo>(jsonObject) {
                    public WxPayOrderInfo parse(JSONObject paramAnonymous2JSONObject) {
                        return new WxPayOrderInfo(paramAnonymous2JSONObject);
                    }
                };
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void dealWithAlipayLayoutClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        params.put("coin_goods_id", pay_CoinGood.getId()); //充值套餐id
        params.put("coin_num", pay_CoinGood.getCoin_num());
        getDataFromServer(new HttpRequest(377, addSysWebService("system_service.php?action=add_ali_order"), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<AlipayOrderInfo>(jsonObject) {
                    public AlipayOrderInfo parse(JSONObject paramAnonymous2JSONObject) {
                        return new AlipayOrderInfo(paramAnonymous2JSONObject);
                    }
                };
            }
        });
    }

    private void dealWithWxOrderPay(WxPayOrderInfo info) {
        // If the app id from the order cannot be registered, the method returns before any dialog
        // is shown, so the screen is left unchanged.
        if (!msgApi.registerApp(info.getAppid())) {
            log_w("--registerApp失败");
            return;
        }

        PayReq req = new PayReq();

        // This progress dialog stays open until resultReceiver gets the payment broadcast and
        // calls cancelProgressDialog.
        showProgressDialog("等待支付");
        req.appId = info.getAppid();
        req.partnerId = info.getPartid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackageName();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        System.out.println(req.appId + "," + req.partnerId + "," + req.prepayId + "," + req.packageValue + "," + req.nonceStr + "," + req.timeStamp + "," + req.sign);
        msgApi.sendReq(req);
    }

    /**
     * 支付成功
     */
    private void doWhenPaySuccess() {
        // The WeChat broadcast (code 0) and the Alipay handler (status "9000") both route here
        // with the same message.
        doWhenRechargeSuccess("支付成功!");
    }

    private void doWhenPayFailed() {
        ToastUtil.showToast(mContext, "支付失败!");
    }

    /**
     * This shows only the payment-cancelled toast. It is reached from WeChat code -2, including a
     * missing code, and from Alipay status "6001".
     */
    private void dealWithLogoutClick() {
        ToastUtil.showToast(mContext, "已取消支付!");
    }

    /**
     * 支付宝支付
     */
    private class AlipayThread extends Thread {
        /**
         * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the
         * result is handed back to the main thread through alipayHandler.
         */
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(mContext);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // SDK_PAY_FLAG here is 1, the same value AlipayHandler checks, so the message is
            // recognised there.
            alipayHandler.sendMessage(msg);
        }
    }

    /**
     * Created as a field initializer with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that constructs the activity. Its UI calls and toasts therefore run on
     * that thread.
     */
    private class AlipayHandler extends Handler {
        private static final int SDK_PAY_FLAG = 1;
        private Context context;

        public AlipayHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        doWhenPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        dealWithLogoutClick();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // "支付结果确认中"
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        doWhenPayFailed();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 解析返回的结果
     */
    private void parseTimesAndMoneyData(String jsonString) {
        try {
            // A non-zero errcode shows the "data" field as a toast, or a generic text if it is
            // absent. If "data" is missing or not an array, nothing changes and getted_list stays
            // false.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("errcode") == 0) {
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The defaults from onCreate are dropped only once a valid array has arrived.
                    // If a row fails to parse, the loop stops: the rows already added are kept,
                    // and the sentinel is still appended.
                    coinGoods.clear();
                    try{
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Each row needs "id", "times" and "money", with money given as a
                            // decimal string. "times" becomes the coin count shown in the grid.
                            coinGoods.add(new CoinGood(jsonObject1.getString("id"), jsonObject1.getString("times"), Double.parseDouble(jsonObject1.getString("money"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    coinGoods.add(new CoinGood("-1", "", 0));
                    getted_list = true;
                    check();
                }
            } else {
                ToastUtil.showToast(this, jsonObject.has("data") ? jsonObject.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的结果（充值）
     */
    private void parseRechargeArriveData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("errcode") == 0) {
                if (jsonObject.has("data")) {
                    // The order data may arrive as an object or as an array, and for an array only
                    // its first element is used. For any other shape, data stays null and is still
                    // passed to the order info constructors.
                    JSONObject data = null;
                    if (jsonObject.get("data") instanceof JSONObject) {
                        data = jsonObject.getJSONObject("data");
                    } else if (jsonObject.get("data") instanceof JSONArray) {
                        data = jsonObject.getJSONArray("data").getJSONObject(0);
                    }
                    switch (rechargeType) {
                        case 2:
                            // The WeChat API instance is created here, just before
                            // dealWithWxOrderPay uses it, because msgApi is not set anywhere else
                            // on this path.
                            msgApi = WXAPIFactory.createWXAPI(this, null);
                            dealWithWxOrderPay(new WxPayOrderInfo(data));
                            break;
                        case 1:

                            AlipayOrderInfo alipayOrderInfo = new AlipayOrderInfo(data);
                            new AlipayThread(alipayOrderInfo.getResult()).start();

                            break;
                    }
                }
                // This check sits outside the "data" test, so a balance payment (type 3) counts as
                // successful on errcode 0 even if no data came back. The wallet is then refreshed
                // (378) to update the cached balance.
                if (3 == rechargeType) { // 3 余额
                    doWhenRechargeSuccess("支付成功!");
                    get_my_wallet();
                }
            } else {
                ToastUtil.showToast(this, jsonObject.has("msg") ? jsonObject.getString("msg") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的钱包 378
     */
    private void get_my_wallet() {
        // Request 378 is answered in callBackForServerSucess, which caches the refreshed balance.
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(378, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<DingCoin>(jsonObject) {
                    public DingCoin parse(JSONObject paramAnonymous2JSONObject) {
                        return new DingCoin(paramAnonymous2JSONObject);
                    }
                };
            }
        });
    }

    /**
     * 充值成功
     */
    private void doWhenRechargeSuccess(String msg) {
        // The count is raised locally first. For example, 10 remaining plus a package whose coin
        // count is "30" shows 40, and 40 is cached under the user's key.
        arriveNumber += Integer.parseInt(pay_CoinGood.getCoin_num());
        moneytxt.setText(String.valueOf(arriveNumber));
        String key = "arrive_msg_num_" + getCurrentUser().getId();
        PreferenceUtil.putString2(mContext, key, String.valueOf(arriveNumber));
        // Request 468 is sent again, so the server's count replaces the local sum when it arrives.
        getMyArriveTimes();
        success_dialog(mContext, msg);
    }

    /**
     * 解析返回的结果
     */
    private void parseArriveTimesData(String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("errcode") == 0) {
                if (jsonObject.has("data")) {
                    // "data" must be an object; any other shape throws JSONException, which leaves
                    // getted_money false and the spinner showing.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String money = dataObject.getString("times");
                    try {
                        // The text is set before parsing. For a non-numeric "times", the label
                        // shows it but arriveNumber and the cache keep their old values.
                        moneytxt.setText(money);
                        String key = "arrive_msg_num_" + getCurrentUser().getId();
                        arriveNumber = Integer.parseInt(money);
                        PreferenceUtil.putString2(mContext, key, money);
                    } catch (NumberFormatException e) {
                    }
                }
                // This is set even when "data" is absent, so check() can still reveal the screen.
                getted_money = true;
                check();
            } else {
                ToastUtil.showToast(this, jsonObject.has("data") ? jsonObject.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void success_dialog(Context context, String str) {
        // The dialog cannot be dismissed by touching outside it; it closes only when runnable
        // fires. dlg is kept in a field so that runnable can dismiss it.
        dlg = new AlertDialog.Builder(context, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(str);
        // The 1500 ms delay is posted on the dialog's title view and runs runnable, which closes
        // the dialog and, in the web flow, returns the result.
        title.postDelayed(runnable, 1500);
    }

    /**
     * Binds each CoinGood to a grid cell and draws the selection highlight from sel_index.
     */
    class PriceListAdapter extends BaseQuickAdapter<CoinGood, BaseViewHolder> {

        public PriceListAdapter(int layoutResId, List<CoinGood> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CoinGood item) {
            TextView arriveCount = helper.getView(R.id.arrive_count);
            TextView arriveMoney = helper.getView(R.id.arrive_money);
            TextView otherPrice = helper.getView(R.id.other_price);
            // The sentinel cell hides the count and price and shows only the "other" label.
            if ("-1".equals(item.getId())) {
                otherPrice.setVisibility(View.VISIBLE);
                arriveCount.setVisibility(View.GONE);
                arriveMoney.setVisibility(View.GONE);
            } else {
                otherPrice.setVisibility(View.GONE);
                arriveCount.setVisibility(View.VISIBLE);
                arriveMoney.setVisibility(View.VISIBLE);
                arriveCount.setText(item.getCoin_num() + "次");
                // The price is cast to int, which drops any fraction, so 12.5 is shown as 12.
                arriveMoney.setText((int) item.getPrice() + "元");
            }

            // Only the cell whose layout position equals sel_index gets the selected drawable.
            // Every other cell is reset to the plain one, so reused views do not keep a stale
            // highlight.
            helper.getView(R.id.item_layout).setBackgroundResource(sel_index == helper.getLayoutPosition() ?
                    R.drawable.bg_wallet_dicon_sel : R.drawable.bg_wallet_dicon);

        }
    }
}
