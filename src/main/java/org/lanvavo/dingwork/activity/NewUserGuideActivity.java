/*
 * Shows the post-registration guide and, on each creation, writes per-user flags, logs an
 * analytics event, fetches the new-user approval offer and starts a countdown covering the first
 * hour after the registration time. The countdown and the offer reply share two time containers:
 * the reply picks which one is visible and the timer writes minutes and seconds into whichever is
 * visible on each tick. Three entries create a company, open the approval web page, or go to the
 * main page; a broadcast with the close action also goes to the main page. onDestroy cancels the
 * timer and unregisters the receiver.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NewUserAction;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.TimeUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 新用户默认弹出的引导界面,以注册的时间判断是否时一小时以内
 */
public class NewUserGuideActivity extends BaseCompatActivity implements View.OnClickListener {

    private RelativeLayout adminRl;
    private RelativeLayout openApproveRl;
    private RelativeLayout peopleRl;
    private TextView tVApprovePrice;
    private TextView secondTv;
    private TextView secondTv2;//第二种样式
    /**
     * Registered in onCreate for the close action and unregistered in onDestroy, where the null
     * check limits that unregister to one call.
     */
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    /**
     * Created only when registration is under an hour old; it stays null otherwise, which is why
     * onDestroy checks it.
     */
    private CountDownTimer timer;
    private LinearLayout llTimeContainer1;
    private ImageView ivNewUserAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_guide);
        // Both flags are keyed by the current user's id and rewritten each time this screen is
        // created: the first_get_group flag goes to false and the new_user_no_select flag goes to
        // true.
        String str = "first_get_group_" + getCurrentUser().getId();
        PreferenceUtil.putBoolean2(mappContext, str, false);
        MobclickAgent.onEvent(mContext, "805_register_guide");
        MMKV.defaultMMKV().encode("new_user_no_select_" + getCurrentUser().getId(), true);
        Log.d("dcc", "新用户引导---引导界面设置为没选过");

        try {
            // The registration date is parsed with the pattern given here; a ParseException skips
            // both the offer request and the countdown, leaving the containers as the layout set
            // them.
            long recentRegisterTime = TimeUtil.stringToLong(getCurrentUser().getRegdate(), "yyyy-MM-dd HH:mm:ss");
            long currentTime = System.currentTimeMillis();// 获取当前时间戳

            long timeInterval = currentTime - recentRegisterTime;// 获取两个时间的时间差

            long HOUR_TIME = 3600000;//1小时
            // Example: registration 20 minutes ago gives timeInterval 1,200,000 ms, so the timer
            // below runs 2,400,000 ms, the remaining 40 minutes, ticking once a second. A
            // registration time later than now makes the interval negative and the countdown
            // longer than an hour.
            if (timeInterval < HOUR_TIME) {
                //注册时间在一小时以内
                getApproveAction();

                timer = new CountDownTimer(HOUR_TIME - timeInterval, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        String timeHour = TimeUtil.secondToHourMinS((millisUntilFinished / 1000));
                        //这个时间不需要出现时
                        //倒计时时间
                        if (llTimeContainer1.getVisibility() == View.VISIBLE) {
                            try {
                                // The formatted time is split on the full-width colon and parts 1
                                // and 2 are shown as minutes and seconds; part 0, the hours, is
                                // dropped. A string with fewer than three parts throws, and the
                                // catch shows 00 instead.
                                String[] all = timeHour.split("：");
                                minuteTv.setText(all[1]);
                                secondTv.setText(all[2]);
                            } catch (Exception e) {
                                minuteTv.setText("00");
                                secondTv.setText("00");
                            }
                        } else {
                            try {
                                String[] all = timeHour.split("：");
                                minuteTv2.setText(all[1]);
                                secondTv2.setText(all[2]);
                            } catch (Exception e) {
                                minuteTv2.setText("00");
                                secondTv2.setText("00");
                            }
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Writes zeros into the same visible container the ticks used.
                        if (llTimeContainer1.getVisibility() == View.VISIBLE) {
                            minuteTv.setText("00");
                            secondTv.setText("00");
                        } else {
                            minuteTv2.setText("00");
                            secondTv2.setText("00");
                        }
                    }
                };
                timer.start();
            } else {
                //注册时间在一小时以外
                getApproveAction();
                // Past the first hour no timer is created and the first container is forced
                // visible with 00:00, though the offer reply may still switch to the second
                // container, whose texts this branch never sets.
                llTimeContainer1.setVisibility(View.VISIBLE);
                llTimeContainer2.setVisibility(View.GONE);
                minuteTv.setText("00");
                secondTv.setText("00");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The receiver is registered for this one action, and handleEvent checks the action again
        // before leaving for the main page.
        mFilter = new IntentFilter("org.lanvavo.dingwork.close.new_user.buy.approve");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);


    }

    /**
     * Sends the current user id to the approval activity endpoint and parses the reply as a
     * NewResult wrapping NewUserAction; onSuccess then sets the icon, the visible time container
     * and the yearly price label.
     */
    private void getApproveAction() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());

        String mUrl = "https://approval.app.example/new/index/activity";

        getDataFromServer(mUrl, params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<>(jsonObject, NewUserAction.class);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);

            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {

                NewResult<NewUserAction> result = (NewResult<NewUserAction>) response;
                NewUserAction newUserAction = result.getData();

                // Three cases: an active offer with prices shows the icon, the second container
                // and the lowest activity price; no active offer but prices present shows the
                // first container and the lowest original price; anything else hides the icon and
                // the price label.
                if (newUserAction != null && newUserAction.getIs_activity() == 1 && newUserAction.getActivityPrice().size() > 0) {
                    //表示有新用户的活动

                    ivNewUserAction.setVisibility(View.VISIBLE);

                    llTimeContainer1.setVisibility(View.GONE);
                    llTimeContainer2.setVisibility(View.VISIBLE);

                    // Icon values starting with http are loaded as given; others are treated as a
                    // path under the media host.
                    if (newUserAction.getIco().startsWith("http")) {
                        GlideApp.with(mappContext)
                                .load(newUserAction.getIco())
                                .into(ivNewUserAction);
                    } else {
                        GlideApp.with(mappContext)
                                .load("https://media.app.example/" + newUserAction.getIco())
                                .into(ivNewUserAction);
                    }
                    //活动价格
                    double min = newUserAction.getActivityPrice().get(0).getPriceDouble();

                    for (int i = 0; i < newUserAction.getActivityPrice().size(); i++) {
                        if (newUserAction.getActivityPrice().get(i).getPriceDouble() < min) {
                            min = newUserAction.getActivityPrice().get(i).getPriceDouble();
                        }
                    }

                    int minInt = (int) min;

                    // Whole prices drop the decimal: a minimum of 99.0 casts to 99, which is
                    // equal, so 99元/年 is shown, while 99.5 casts to 99, which is unequal, so
                    // 99.5元/年 is shown.
                    if (minInt == min) {
                        tVApprovePrice.setText(minInt + "元/年");
                    } else {
                        tVApprovePrice.setText(min + "元/年");
                    }
                } else if (newUserAction != null && newUserAction.getActivityPrice().size() > 0) {
                    ivNewUserAction.setVisibility(View.GONE);

                    llTimeContainer1.setVisibility(View.VISIBLE);
                    llTimeContainer2.setVisibility(View.GONE);

                    //价格
                    double min = newUserAction.getActivityPrice().get(0).getOriginal_price_double();


                    for (int i = 0; i < newUserAction.getActivityPrice().size(); i++) {
                        if (newUserAction.getActivityPrice().get(i).getOriginal_price_double() < min) {
                            min = newUserAction.getActivityPrice().get(i).getOriginal_price_double();
                        }
                    }

                    int minInt = (int) min;

                    if (minInt == min) {
                        tVApprovePrice.setText(minInt + "元/年");
                    } else {
                        tVApprovePrice.setText(min + "元/年");
                    }
                } else {

                    ivNewUserAction.setVisibility(View.GONE);

                    llTimeContainer1.setVisibility(View.VISIBLE);
                    llTimeContainer2.setVisibility(View.GONE);

                    // With no usable price list the label is hidden while the first container
                    // stays visible.
                    tVApprovePrice.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // A server-reported failure shows its message as a toast; a network failure goes
                // only to the base callback.
                ToastUtil.showToast(mContext, response.getMsg());
            }
        });

    }

    /**
     * Acts only on the close action registered in onCreate, finishing this guide through goNext.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.close.new_user.buy.approve".equals(action)) {
            this.goNext();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the activity goes away so no further tick writes into its
        // views; both references are cleared so a second call does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //注销广播接收者
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }


    @Override
    protected void getExras() {

    }

    @Override
    protected void findView() {
        adminRl = (RelativeLayout) this.findViewById(R.id.adminRl);
        openApproveRl = (RelativeLayout) this.findViewById(R.id.openApproveRl);
        peopleRl = (RelativeLayout) this.findViewById(R.id.peopleRl);
        tVApprovePrice = (TextView) this.findViewById(R.id.tVApprovePrice);
        minuteTv = (TextView) this.findViewById(R.id.minuteTv);
        secondTv = (TextView) this.findViewById(R.id.secondTv);
        llTimeContainer1 = this.findViewById(R.id.llTimeContainer1);

        minuteTv2 = (TextView) this.findViewById(R.id.minuteTv2);
        secondTv2 = (TextView) this.findViewById(R.id.secondTv2);
        ivNewUserAction = this.findViewById(R.id.ivNewUserAction);

        llTimeContainer2 = this.findViewById(R.id.llTimeContainer2);
    }

    @Override
    protected void setListener() {
        adminRl.setOnClickListener(this);
        openApproveRl.setOnClickListener(this);
        peopleRl.setOnClickListener(this);
    }

    @Override
    protected boolean onKeyBack() {
        // Returns true where the other guide screens return false; what that means for the back
        // key rests on the base class.
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adminRl:
                // Each entry logs its own analytics event before acting.
                MobclickAgent.onEvent(mContext, "805_register_create_company_step1");
                //创建企业
                this.createCompany();
                break;
            case R.id.openApproveRl:
                // 访问审批H5
                MobclickAgent.onEvent(mContext, "805_register_open_approve");
                this.gotoIntroducePage();
                break;
            case R.id.peopleRl:
                //直接到首页
                MobclickAgent.onEvent(mContext, "805_register_to_firstpage_direct");
                this.goNext();
                break;
        }

    }

    /**
     * Shared by the people entry and the close broadcast: opens the main page with no extras and
     * finishes the guide.
     */
    private void goNext() {
        Intent intent = new Intent(mappContext, FirstPageActivity.class);
        startActivity(intent);
        finish();
    }

    private void createCompany() {
        Intent intent = new Intent(mappContext, CreateCompanyNewUserActivity.class);
        startActivity(intent);

    }

    private void joinCompany() {
        Intent intent = new Intent(mappContext, AddTeamActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the common web screen with the approval page address built by H5UrlFactory for the
     * oapage key; the guide is not finished.
     */
    private void gotoIntroducePage() {
        Intent intent = new Intent(this, CommonWebActivity.class);
        String url = H5UrlFactory.getH5ApproveFullHttpUrl("oapage");
        intent.putExtra("weburl", url);
        startActivity(intent);
    }


    /**
     * Minute label of the first time container; secondTv pairs with it.
     */
    private TextView minuteTv;

    /**
     * Minute label of the second container; it and secondTv2 are written while that container is
     * visible.
     */
    private TextView minuteTv2;
    /**
     * Second time container, shown only when the offer reply reports an active offer with prices.
     */
    private LinearLayout llTimeContainer2;
}
