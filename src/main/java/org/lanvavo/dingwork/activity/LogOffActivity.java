/*
 * Shows the account-deactivation conditions as a fixed, styled list and, when the button is
 * tapped, asks the server whether the current user may deactivate. onCreate fills logOffContents,
 * which LogOffAdapter reads directly to size and style each row. A click on logOffBt sends request
 * 711 through verityUserCanLogOff. callBackForServerSucess then reads the reply's infor array: if
 * it has entries it opens LogOffNoFinishActivity with them, otherwise it opens
 * LogOffVerifyActivity. The screen slides in from the bottom and leaves by sliding out again.
 */
package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.LogOffContent;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class LogOffActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerView;
    private TextView logOffBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen enters by sliding up from the bottom; onKeyBack
        // and the title back button reverse it with bottom_out.
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_off);
        // The fields are read right after setContentView, so findView must have bound them by this
        // point.
        button_title_left.setImageResource(R.drawable.icon_back_down);
        // The list is shown in full, so it never scrolls on its own
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // Each entry holds text, a top margin already in pixels, a text size, an ARGB colour and a
        // bold flag, all applied per row in onBindViewHolder. Bold size-20 rows head the two
        // sections, dark size-16 rows name a point, and grey size-12 rows explain it.
        logOffContents.add(new LogOffContent("注销前请确认是否满足以下条件：", UIUtils.dip2Px(28), 20, 0xFF333333, true));
        logOffContents.add(new LogOffContent("账号处于安全状态", UIUtils.dip2Px(14), 16, 0xFF333333, false));
        logOffContents.add(new LogOffContent("• 账号没有被投诉，被封禁等风险", UIUtils.dip2Px(7), 12, 0xFF888888, false));
        logOffContents.add(new LogOffContent("• 近一个月内没有进行过改密，改绑等操作", UIUtils.dip2Px(6), 12, 0xFF888888, false));
        logOffContents.add(new LogOffContent("不在任何组织中", UIUtils.dip2Px(12), 16, 0xFF333333, false));
        logOffContents.add(new LogOffContent("• 需退出所有企业/团队", UIUtils.dip2Px(7), 12, 0xFF888888, false));
        logOffContents.add(new LogOffContent("注销后", UIUtils.dip2Px(31), 20, 0xFF333333, true));
        logOffContents.add(new LogOffContent("所有信息将被清除（工作记录、记事及媒体号等内容）", UIUtils.dip2Px(14), 16, 0xFF333333, false));
        logOffContents.add(new LogOffContent("您的好友将无法与你取得联系（包括关注、粉丝、企业/团队同事等）；工作关系不会被清除，但因账号被注销将无法流转，请在注销前联系管理员撤销您在企业内的所有工作关系。", UIUtils.dip2Px(10), 12, 0xFF888888, false));
        logOffContents.add(new LogOffContent("您的钱包中盯点，代金券将被清空", UIUtils.dip2Px(25), 16, 0xFF333333, false));
        logOffContents.add(new LogOffContent("注销前请确保您已确认过钱包中各项余额，并同意盯盯在您操作撤销后将未使用的各项余额进行清空。", UIUtils.dip2Px(10), 12, 0xFF888888, false));
        logOffContents.add(new LogOffContent("购买的课程或服务将被终止", UIUtils.dip2Px(25), 16, 0xFF333333, false));
        logOffContents.add(new LogOffContent("大学内的已购的课程及盯盯内购买的各项服务（必达次数、考勤导出、盯盘扩容等，不包含为企业购买的各项服务），在您操作注销后将被终止服务，且一经操作无法恢复。", UIUtils.dip2Px(10), 12, 0xFF888888, false));
        logOffContents.add(new LogOffContent("绑定的手机号，实名认证信息及第三方绑定将被解绑。", UIUtils.dip2Px(25), 16, 0xFF333333, false));
        logOffContents.add(new LogOffContent("盯盯账号内绑定过的微信，QQ等将同时被解绑；实名认证信息将被清空。", UIUtils.dip2Px(10), 12, 0xFF888888, false));
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is complete before the adapter is attached and nothing later notifies it of
        // changes, so the rows stay fixed for the screen's lifetime.
        logOffAdapter = new LogOffAdapter(this);
        recyclerView.setAdapter(logOffAdapter);
    }

    @Override
    protected boolean onKeyBack() {
        // Hardware back behaves like the title back button, closing with the same slide-down exit.
        finish();
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
        return true;
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        logOffBt = (TextView) findViewById(R.id.logOffBt);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        logOffBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
            case R.id.logOffBt:
                verityUserCanLogOff();
                break;
        }
    }

    /**
     * Sends the current user's id as uid; the request id 711 is what routes the reply to the
     * matching case in callBackForServerSucess. parse wraps the JSON in a plain BaseResult, so the
     * reply is read back there as its raw string.
     */
    private void verityUserCanLogOff() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        HttpRequest httpRequest = new HttpRequest(711, "https://api.example/webservice.php?m=webservice&c=public&a=iscancel", params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json) {
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            case 711: {
                String data = baseResult.getJsonString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("infor")) {
                        if (!TextUtils.isEmpty(jsonObject.getString("infor"))) {
                            JSONArray infor = jsonObject.getJSONArray("infor");
                            int len = infor.length();
                            if (len > 0) {
                                ArrayList<String> strings = new ArrayList<>();
                                for (int i = 0; i < len; i++) {
                                    strings.add(infor.getString(i));
                                }
                                //去注销失败页
                                Intent it = new Intent(mContext, LogOffNoFinishActivity.class);
                                it.putStringArrayListExtra("datas", strings);
                                startActivity(it);
                            } else {
                                //去注销验证页
                                Intent it2 = new Intent(mContext, LogOffVerifyActivity.class);
                                startActivity(it2);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.none);
                            }
                        } else {
                            //去注销验证页
                            Intent it2 = new Intent(mContext, LogOffVerifyActivity.class);
                            startActivity(it2);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.none);
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(mContext, "数据解析失败，请重试");
                }
                break;
            }
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // Shows the server-supplied message; the request is not retried.
        ToastUtil.showToast(mContext, baseResult.getMsg());
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    LogOffAdapter logOffAdapter;
    /**
     * Shared with LogOffAdapter, which reads it by position instead of holding its own copy.
     */
    ArrayList<LogOffContent> logOffContents = new ArrayList<>();

    public class LogOffAdapter extends RecyclerView.Adapter {

        Context context;

        public LogOffAdapter(Context context) {
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView content;

            public ViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.content = (TextView) itemView.findViewById(R.id.content);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_log_off, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;

            LogOffContent logOffContent = logOffContents.get(position);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(holder.content.getLayoutParams());
            // Left and right margins are fixed at 25dp and only the top margin varies per entry.
            // Width and height come from the item layout's existing params.
            linearLayoutParams.setMargins(UIUtils.dip2Px(25), logOffContent.getMarginTop(), UIUtils.dip2Px(25), 0);
            holder.content.setLayoutParams(linearLayoutParams);
            // The single-argument setTextSize takes scaled pixels, so 20, 16 and 12 follow the
            // user's font scale.
            holder.content.setTextSize(logOffContent.getTextSize());
            // Both typefaces are set explicitly because holders are recycled, and a reused bold
            // row would otherwise stay bold.
            if (logOffContent.isBold()) {
                holder.content.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                holder.content.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
            holder.content.setTextColor(logOffContent.getTextColor());

            holder.content.setText(logOffContent.getContent());

        }

        @Override
        public int getItemCount() {
            return logOffContents == null ? 0 : logOffContents.size();
        }

    }

}
