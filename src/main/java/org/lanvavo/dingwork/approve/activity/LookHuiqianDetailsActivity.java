/*
 * Shows the details of one approval step that slides up from the bottom: the back button, the back
 * key and finish() all play the matching bottom-out transition. onCreate sets up the title and a
 * vertical list of sign-off entries, then asks the server for the step's entries using the ids
 * read from the intent extras. The success callback fills the list, writes the header and status
 * badge from the first entry, prepends a summary tag to that entry's labels, and shows the labels
 * in a non-scrolling flexbox row. A one-shot layout listener records the row's flex lines. The
 * click handler later reads them to build an overlay panel with the labels that do not fit on the
 * first line, plus the duty text. The panel fades in and slides down beneath the top block, and a
 * tap on its background slides it back up and hides it.
 */
package org.lanvavo.dingwork.approve.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.ApproveDetailsTagAdapter;
import org.lanvavo.dingwork.approve.adapter.LookHuiqianDetailsAdapter;
import org.lanvavo.dingwork.approve.data.CoSignApproveDetails;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class LookHuiqianDetailsActivity extends BaseCompatActivity implements  View.OnClickListener{
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;

    private TextView approveTypeTv;//审批类召集人名字
    private TextView leaderExplainTv;//领导点评
    private TextView approveStatusTv;//审批状态
    private LinearLayout topLl;//上面的内容布局
    private TextView approveDutyTv;//审批职责
    private ImageView approveDutyOpenIv;//展开箭头
    private FrameLayout approveDutyFl;
    private RecyclerView recyclerView;
    RelativeLayout rl_tag;
    TextView tv_tag_details;
    /**
     * Declared with a value but not read anywhere in this class.
     */
    private int maxLine = 2;
    /**
     * Filled by the tag row's one-shot layout listener and read by the tag-details click handler;
     * it stays null until that first layout pass has run.
     */
    private List<FlexLine> flexLines;
    private FlexboxLayoutManager flexboxLayoutManager;
    RecyclerView recyclerView_tag;
    /**
     * Replaced by the server's list on success; entry 0 drives the header, status badge, tags and
     * duty text.
     */
    List<CoSignApproveDetails> datas = new ArrayList<>();
    LookHuiqianDetailsAdapter lookHuiqianDetailsAdapter;
    String tid,approve_id,step,state;//由上个界面传过来
    String all_state;
    /**
     * Selects the summary tag: "1" adds 会签 and "2" adds 或签; getExras overwrites this default with
     * the intent value, which is null when the extra is absent.
     */
    String is_co_signer = "1";
    /**
     * Adapter for the tag row under the header, rebuilt on every successful load.
     */
    ApproveDetailsTagAdapter approveDetailsTagAdapter;

    private LinearLayout llContainerTag;
    private LinearLayout llContent;
    private RecyclerView recyclerViewTag;
    /**
     * Adapter for the overflow panel; it is created on the first panel open and then reused
     * through setTags.
     */
    private ApproveDetailsTagAdapter approveDetailsTagAdapter1;

    private TextView tvApproveDuty;

    private View tag2Bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so this screen enters with bottom_in while the previous
        // screen keeps its place (none).
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_huiqian_details);
        // The title views are used right after setContentView, so findView must already have bound
        // them by this point.
        button_title_left.setImageResource(R.drawable.icon_back_down);
        title_bottom_line.setVisibility(View.GONE);
        text_title.setText("审批详情");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the is_co_signer and state values as they are at this moment, so the
        // intent extras must already be read; datas is still the empty initial list here.
        lookHuiqianDetailsAdapter = new LookHuiqianDetailsAdapter(LookHuiqianDetailsActivity.this,datas,is_co_signer,state);
        recyclerView.setAdapter(lookHuiqianDetailsAdapter);
        getApproveDetails();
    }

    /**
     * Posts user_id, tid, id (the approve_id extra) and step to the stepDetail endpoint. Nothing
     * changes on screen until a non-empty list comes back.
     */
    private void getApproveDetails() {
        HashMap<String,String> parms = new HashMap<>();
        parms.put("user_id", getCurrentUser().getId());
        parms.put("tid", tid);
        parms.put("id", approve_id);
        parms.put("step", step);
        getDataFromServer("https://api.example/new/Approval/stepDetail", parms,
                new HttpCallback() {
                    @Override
                    public Object parse(JSONObject t)
                            throws DataParseException {
                        // Wraps the JSON in a NewResult typed to CoSignApproveDetails, which
                        // onSuccess then casts back to read the list.
                        return new NewResult<>(t, CoSignApproveDetails.class );
                    }

                    @Override
                    public void onSuccess(HttpRequest request, NetResponse response) {
                        // Reassigns the field, so onClick later reads this server list rather than
                        // the list first given to the adapter.
                        datas = ((NewResult<CoSignApproveDetails>) response).getDatas();
                        if (datas!=null && datas.size()>0) {
                            lookHuiqianDetailsAdapter.setDatas(datas);
                            approveTypeTv.setText(datas.get(0).getUname());
                            // The leader comment row is shown only when entry 0 has a non-empty
                            // leader_des; otherwise it is collapsed.
                            if (!TextUtils.isEmpty(datas.get(0).getLeader_des())){
                                leaderExplainTv.setVisibility(View.VISIBLE);
                                leaderExplainTv.setText(datas.get(0).getLeader_des());
                            }else {
                                leaderExplainTv.setVisibility(View.GONE);
                            }
                            // This branch runs only when entry 0 has initiator "2" and isSelect
                            // "0": the badge is hidden if entry 0 belongs to the current user, and
                            // shows 处理中 otherwise. Every other case falls through to the all_state
                            // mapping.
                            if ("2".equals(datas.get(0).getInitiator()) && "0".equals(datas.get(0).getIsSelect())){
                                if (datas.get(0).getUid().equals(getCurrentUser().getId())){
                                    approveStatusTv.setText("");
                                    approveStatusTv.setVisibility(View.GONE);
                                }else {
                                    approveStatusTv.setBackgroundResource(R.drawable.shape_yellow_bg_2_eebf67);
                                    approveStatusTv.setText("处理中");
                                }
                            }else {
                                // all_state maps 0, 1, 2, 3 and 5 to a text and background. Any
                                // other value, including null, leaves the badge as the layout
                                // defines it.
                                if ("0".equals(all_state)){
                                    approveStatusTv.setBackgroundResource(R.drawable.shape_yellow_bg_2_eebf67);
                                    approveStatusTv.setText("审批中");
                                }else if ("1".equals(all_state)){
                                    approveStatusTv.setBackgroundResource(R.drawable.shape_green_bg_2);
                                    approveStatusTv.setText("已同意");
                                }else if ("2".equals(all_state)){
                                    approveStatusTv.setBackgroundResource(R.drawable.shape_red_bg_2_fc686a);
                                    approveStatusTv.setText("已拒绝");
                                }else if ("3".equals(all_state)){
                                    approveStatusTv.setBackgroundResource(R.drawable.shape_red_bg_2_fe4d4d);
                                    approveStatusTv.setText("已撤回");
                                }else if ("5".equals(all_state)){
                                    approveStatusTv.setBackgroundResource(R.drawable.shape_red_bg_2_fc686a);
                                    approveStatusTv.setText("已作废");
                                }
                            }

                            //标签显示
                            int num = datas.size();
                            if (num>=1){
                                boolean is_initiator = false;//是否发起人
                                boolean is_people_select = false;//是否发起人自选
                                // Each entry lowers num at most once, with checks in this order:
                                // initiator "2", then initiator "1", then a user status or turn
                                // status of "4". Example: three entries, one with initiator "1"
                                // and one with userStatus "4", gives num = 3 - 2 = 1.
                                for (int i=0; i<datas.size();i++){
                                    if ("2".equals(datas.get(i).getInitiator())){
                                        is_people_select = true;
                                        num--;
                                    }else if ("1".equals(datas.get(i).getInitiator())){
                                        is_initiator = true;
                                        num--;
                                    }else if ("4".equals(datas.get(i).getUserStatus()) || "4".equals(datas.get(i).getUser_turn_status())){//该值为4时不计入
                                        num--;
                                    }
                                }
                                // With the example num of 1, this branch is skipped and the else
                                // branch adds 发起人 because is_initiator was set. Only num of 2 or
                                // more adds the 会签 or 或签 tag.
                                if (num>1){//多于一人时在最前面加会签或或签标签
                                    if ("1".equals(is_co_signer)){
                                        List<String> labels = datas.get(0).getLabels();
                                        // Inserting at index 0 makes the summary tag the first
                                        // chip. The list held by entry 0 is changed in place, so
                                        // the same list later feeds both tag adapters.
                                        labels.add(0,"会签");
                                        datas.get(0).setLabels(labels);
                                    }else if ("2".equals(is_co_signer)){
                                        List<String> labels = datas.get(0).getLabels();
                                        labels.add(0,"或签");
                                        datas.get(0).setLabels(labels);
                                    }
                                }else { //否则按发起人或发起人自选加标签
                                    if (is_initiator) {
                                        List<String> labels = datas.get(0).getLabels();
                                        labels.add(0, "发起人");
                                        datas.get(0).setLabels(labels);
                                    }else if (is_people_select){
                                        List<String> labels = datas.get(0).getLabels();
                                        labels.add(0, "发起人自选");
                                        datas.get(0).setLabels(labels);
                                    }
                                }
                            }
                            // The tag area is shown when entry 0 has at least one label or a
                            // non-empty duty.
                            if (datas.get(0).getLabels().size()>0|| !TextUtils.isEmpty(datas.get(0).getDuty())){
                                rl_tag.setVisibility(View.VISIBLE);
                            }else {
                                rl_tag.setVisibility(View.GONE);
                            }
                            // Vertical scrolling is turned off so the flexbox wraps chips onto
                            // extra lines inside the row instead of scrolling them.
                            flexboxLayoutManager = new FlexboxLayoutManager(mContext){
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            recyclerView_tag.setLayoutManager(flexboxLayoutManager);
                            approveDetailsTagAdapter = new ApproveDetailsTagAdapter(mContext, datas.get(0).getLabels());
                            recyclerView_tag.setAdapter(approveDetailsTagAdapter);
                            // Flex lines are known only after layout, so they are read in a global
                            // layout callback. The callback removes itself after its first call,
                            // so flexLines keeps the values from the first pass.
                            recyclerView_tag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    flexLines = flexboxLayoutManager.getFlexLines();
                                    // The details link appears when the chips wrap past one line
                                    // or when there is duty text, because either gives the panel
                                    // something to show.
                                    if (flexLines.size()>1 || !TextUtils.isEmpty(datas.get(0).getDuty())){
                                        tv_tag_details.setVisibility(View.VISIBLE);
                                    }else {
                                        tv_tag_details.setVisibility(View.GONE);
                                    }
                                    recyclerView_tag.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, NetResponse response) {
                        // Shows the message carried in the failed response.
                        ToastUtil.showToast(mContext, response.getMsg());
                    }

                    @Override
                    public void onNetFailure(HttpRequest request) {
                        super.onNetFailure(request);
                    }

                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onAfter() {
                        // Runs after each request ends, whatever the result.
                        cancelProgressDialog();
                    }
                });
    }


    @Override
    protected boolean onKeyBack() {
        // Goes through the overridden finish() so the back key also plays the bottom_out exit.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the closing screen leaves with bottom_out while the screen
        // beneath stays in place.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

        approveTypeTv = (TextView) findViewById(R.id.approveTypeTv);
        leaderExplainTv = (TextView) findViewById(R.id.leaderExplainTv);
        approveStatusTv = (TextView) findViewById(R.id.approveStatusTv);
        topLl = (LinearLayout) findViewById(R.id.topLl);
        approveDutyTv = (TextView) findViewById(R.id.approveDutyTv);
        approveDutyOpenIv = (ImageView) findViewById(R.id.approveDutyOpenIv);
        approveDutyFl = (FrameLayout) findViewById(R.id.approveDutyFl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
        tv_tag_details = (TextView) findViewById(R.id.tv_tag_details);
        recyclerView_tag = (RecyclerView) findViewById(R.id.recyclerView_tag);

        llContainerTag = (LinearLayout) findViewById(R.id.llContainerTag);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        recyclerViewTag = (RecyclerView) findViewById(R.id.recyclerViewTag);

        tvApproveDuty = (TextView) findViewById(R.id.tvApproveDuty);
        tag2Bg = (View) findViewById(R.id.tag2Bg);
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {

    }

    @Override
    protected void getExras() {
        tid = mIntent.getStringExtra("tid");
        approve_id = mIntent.getStringExtra("approve_id");
        step = mIntent.getStringExtra("step");
        state = mIntent.getStringExtra("state");
        all_state = mIntent.getStringExtra("all_state");
        is_co_signer = mIntent.getStringExtra("is_co_signer");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        // tv_tag_details opens the panel; tag2Bg is the panel's background and closes it.
        tv_tag_details.setOnClickListener(this);
        tag2Bg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.tv_tag_details://显示标签详情
                // The handler does nothing while the panel is already visible, so repeated taps do
                // not rebuild or re-animate it.
                if (llContainerTag.getVisibility() != View.VISIBLE) {
                    // Depends on flexLines, which the tag row's layout listener fills. With one
                    // line there is no overflow, so the panel's tag list is hidden and only the
                    // duty text can show.
                    if (flexLines.size()>1) {
                        recyclerViewTag.setVisibility(View.VISIBLE);
                        List<String> list = new ArrayList<>();
                        // The overflow panel copies labels from the index given by getItemCount() on the
                        // first flex line up to the end of the first entry's label list.
                        for (int k = flexLines.get(0).getItemCount(); k < datas.get(0).getLabels().size(); k++) {
                            list.add(datas.get(0).getLabels().get(k));
                        }
                        // The overflow RecyclerView gets its non-scrolling flexbox manager only
                        // once. Later opens only swap the tag list into the existing adapter.
                        if (approveDetailsTagAdapter1 == null){
                            //设置RecyclerView管理器
                            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext){
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            recyclerViewTag.setLayoutManager(flexboxLayoutManager);
                            approveDetailsTagAdapter1 = new ApproveDetailsTagAdapter(mContext, list);
                            recyclerViewTag.setAdapter(approveDetailsTagAdapter1);
                        }else {
                            approveDetailsTagAdapter1.setTags(list);
                        }
                    }else {
                        recyclerViewTag.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(datas.get(0).getDuty())){
                        tvApproveDuty.setVisibility(View.GONE);
                    }else {
                        tvApproveDuty.setVisibility(View.VISIBLE);
                        String s = "审批职责："+ datas.get(0).getDuty();
                        // 通过SpannableStringBuilder来修改字符串里面的样式
                        SpannableStringBuilder style = new SpannableStringBuilder(s);
                        // 使用StyleSpan设置粗体
                        style.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvApproveDuty.setText(style);
                    }
                    // Read at click time, after layout, so the panel's top margin equals the
                    // current height of the top block and the panel opens directly beneath it.
                    int height = topLl.getHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContainerTag.getLayoutParams();
                    layoutParams.topMargin = height;
                    llContainerTag.setLayoutParams(layoutParams);
                    showTagLl();
                }
                break;
            case R.id.tag2Bg:
                // Checked so a tap on the background acts only while the panel is open.
                if (llContainerTag.getVisibility() == View.VISIBLE) {
                    hideTagLl();
                }
                break;
        }
    }

    //显示标签包含审批职责布局
    private void showTagLl() {
        // The container is made visible before the animations start, so the fade-in and the slide
        // can be seen.
        llContainerTag.setVisibility(View.VISIBLE);
        showTagLl1();
        // llContent starts one full height above its resting place and slides down to 0 over 300
        // ms, together with the container's alpha fade from 0 to 1.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llContent, "translationY", new float[]{-llContent.getHeight(), 0});
        objectAnimator.setDuration(300).start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llContainerTag.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showTagLl1() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llContainerTag, "alpha", new float[]{0, 1});
        objectAnimator.setDuration(300).start();
    }

    //隐藏标签包含审批职责布局
    private void hideTagLl() {
        // The reverse of showTagLl: llContent slides up by its own height over 300 ms. The
        // container is set to GONE only when the animation ends, so the slide stays visible, and
        // the next tap on tv_tag_details can reopen the panel.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llContent, "translationY", new float[]{0, -llContent.getHeight()});
        objectAnimator.setDuration(300).start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llContainerTag.setVisibility(View.GONE);
            }
        });
    }
}
