/*
 * Binds a list of co-sign approval records into RecyclerView rows, each with avatar and nickname,
 * a status label and icon, a time line, a remark and optional image and attachment lists. The
 * label is chosen from the record's own status codes together with two adapter-wide strings,
 * is_co_signer and state, that the caller passes in. The constructor inflates one shared time
 * popup and captures the screen height, a placement threshold and the current time once, and
 * onBindViewHolder reads them for each row. Tapping a row's time area refills that shared popup
 * with the record's start, end and elapsed time. The popup then opens below or above the row,
 * depending on where the row sits on screen.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.CoSignApproveDetails;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TimeUtil;
import org.lanvavo.dingwork.view.CustomPopWindow;
import org.lanvavo.dingwork.view.DingAvatarView;
import org.lanvavo.dingwork.widget.NoScrollGridView;
import org.lanvavo.dingwork.widget.NoScrollListView;

/**
 * 会签审批详情列表
 */
public class LookHuiqianDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Used both as inflater context and as the launcher for the image viewer and popup, so it must
     * be an Activity.
     */
    Activity context;
    /**
     * Held by reference, not copied; getItemCount treats null as an empty list.
     */
    List<CoSignApproveDetails> datas;
    /**
     * Compared only against "1", which the comments below mark as the viewer being a co-signer; it
     * decides how agreed and pending rows are labelled.
     */
    String is_co_signer;
    /**
     * Overall approval state text, compared against the Chinese labels for refused, returned and
     * agreed; empty means blank pending rows, and any other value shows pending rows as in
     * progress.
     */
    String state;

    /**
     * Rebuilt on every tap of a time area, so it only ever refers to the most recently shown
     * popup.
     */
    private CustomPopWindow popWindow;
    private LinearLayout poplayout;

    private View popview;
    private TextView used_time, tv_start_time, tv_end_time;
    private View middle_line;
    /**
     * A row whose top is closer than this to the screen bottom gets its popup placed above instead
     * of below.
     */
    private int pop_down_threshold;//阈值
    /**
     * Read once in the constructor, so a later rotation or resize is not reflected.
     */
    int screenHight;
    Date currData;
    long currentTimeMillis;

    public LookHuiqianDetailsAdapter(Activity context, List<CoSignApproveDetails> datas,
                                     String is_co_signer, String state) {
        this.context = context;
        this.datas = datas;
        this.is_co_signer = is_co_signer;
        this.state = state;

        // Must run before any row is bound, because the time-area click handlers write straight
        // into the popup views created here.
        initPopView(context);
        // Pixel value derived from 150 via BaseUtil.dip2px; if that yields 450 on a 1920-pixel
        // screen, rows starting below y 1470 open their popup upward.
        pop_down_threshold = BaseUtil.dip2px(context, 150.0F);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHight = wm.getDefaultDisplay().getHeight();

        // Taken once, so the elapsed-time text of pending rows is measured up to adapter creation,
        // not up to each bind or refresh.
        currentTimeMillis = System.currentTimeMillis();
        currData = new Date(currentTimeMillis);
    }

    /**
     * Replaces the list reference and rebinds every visible row; the stored current time is not
     * refreshed here.
     */
    public void setDatas(List<CoSignApproveDetails> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Inflates the popup content once with no parent, and the same view instance is handed to each
     * new popup window, so only one popup's text can be current at a time.
     */
    private void initPopView(Context context) {
        popview = LayoutInflater.from(context).inflate(R.layout.popview_approve_time, null);
        poplayout = (LinearLayout) popview.findViewById(R.id.poplayout);
        used_time = (TextView) popview.findViewById(R.id.used_time);
        tv_start_time = (TextView) popview.findViewById(R.id.tv_start_time);
        middle_line = (View) popview.findViewById(R.id.middle_line);
        tv_end_time = (TextView) popview.findViewById(R.id.tv_end_time);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its layout params without
        // adding it to the RecyclerView twice.
        View view = LayoutInflater.from(context).inflate(R.layout.item_look_huiqian_details, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only returns this ViewHolder type.
        final ViewHolder holder = (ViewHolder) viewHolder;
        final CoSignApproveDetails coSignApproveDetails = datas.get(position);

        // line1 is hidden on the first row and line2 on the last, so the connector runs only
        // between rows; with three rows, row 0 shows line2, row 1 both, row 2 line1, and a single
        // row shows neither.
        if (position == 0) {
            if (datas.size() == 1) {
                holder.line1.setVisibility(View.INVISIBLE);
                holder.line2.setVisibility(View.INVISIBLE);
            } else {
                holder.line1.setVisibility(View.INVISIBLE);
                holder.line2.setVisibility(View.VISIBLE);
            }
        } else if (position == datas.size() - 1) {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.INVISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
        }

        // Nicknames carrying the self-chosen marker get the marker styled smaller and gray, and
        // only the text before it is passed to the avatar.
        if (coSignApproveDetails.getUserNick().contains("(由发起人自选)")) {
            int index = coSignApproveDetails.getUserNick().indexOf("(由发起人自选)");
            // For a nickname "AB(由发起人自选)", index is 2 and the marker is 8 characters long, so both
            // spans cover characters 2 to 10 and "AB" keeps the default style.
            SpannableStringBuilder style316 = new SpannableStringBuilder(coSignApproveDetails.getUserNick());//用于将选择的字体变色
            int color = ContextCompat.getColor(context, R.color.grayAA);
            style316.setSpan(new ForegroundColorSpan(color), index, index + "(由发起人自选)".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );
            style316.setSpan(new AbsoluteSizeSpan(12, true), index, index + "(由发起人自选)".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Avatar values already starting with "http" are used as given; anything else is
            // treated as a path and prefixed with the fixed avatar base address.
            if (coSignApproveDetails.getUserAvatar().startsWith("http")) {
                holder.avatarIv.setAvatarInfoNoDef(coSignApproveDetails.getUserAvatar(), coSignApproveDetails.getUserNick().substring(0, index),
                        coSignApproveDetails.getUid(), 34, 34);
            } else {
                holder.avatarIv.setAvatarInfoNoDef("https://avatar-store.example/" + coSignApproveDetails.getUserAvatar(),
                        coSignApproveDetails.getUserNick().substring(0, index), coSignApproveDetails.getUid(), 34, 34);
            }
            holder.nicknameTv.setText(style316);


        } else {
            if (coSignApproveDetails.getUserAvatar().startsWith("http")) {
                holder.avatarIv.setAvatarInfoNoDef(coSignApproveDetails.getUserAvatar(), coSignApproveDetails.getUserNick(),
                        coSignApproveDetails.getUid(), 34, 34);
            } else {
                holder.avatarIv.setAvatarInfoNoDef("https://avatar-store.example/" + coSignApproveDetails.getUserAvatar(),
                        coSignApproveDetails.getUserNick(), coSignApproveDetails.getUid(), 34, 34);
            }
            holder.nicknameTv.setText(coSignApproveDetails.getUserNick());
        }


        // Only the string "1" shows the added-co-signer label; null or any other value hides it.
        if ("1".equals(coSignApproveDetails.getIsNew())) {//新增的会签人
            holder.addHuiqianLabelIv.setVisibility(View.VISIBLE);
        } else {
            holder.addHuiqianLabelIv.setVisibility(View.GONE);
        }

        // Reset on each bind because holders are recycled; only the status branches that show a
        // summary note turn it back on.
        holder.extraTv.setVisibility(View.GONE);


        // The remark text may be replaced below by the forwarding or return branches, which always
        // show contentTv.
        if (TextUtils.isEmpty(coSignApproveDetails.getRemark())) {
            holder.contentTv.setVisibility(View.GONE);
        } else {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText("审批意见：\n" + coSignApproveDetails.getRemark());
        }

        // Within this status, user_turn_status decides the label: "4" shows forwarded, "1" shows
        // agreed, and any other value shows the note that someone returned it.
        if ("-1".equals(coSignApproveDetails.getUserStatus())) {
            if ("4".equals(coSignApproveDetails.getUser_turn_status())) {
                holder.statusTv.setTextColor(0xff4B87F3);
                holder.statusTv.setText("已转呈");
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateIv.setImageResource(R.drawable.icon_approve_zhuancheng);
                setTime(holder, coSignApproveDetails);
                holder.contentTv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(coSignApproveDetails.getRemark())) {
                    // The recipient name is taken from the next row in the list, so a forwarded
                    // record relies on its recipient being listed right after it.
                    holder.contentTv.setText("已转呈给：" + datas.get(position + 1).getUserNick());
                } else {
                    holder.contentTv.setText("已转呈给：" + datas.get(position + 1).getUserNick() + "\n" + "转呈说明：" + coSignApproveDetails.getRemark());
                }
            } else if ("1".equals(coSignApproveDetails.getUser_turn_status())) {
                holder.statusTv.setTextColor(0xff2DC4B9);
                holder.statusTv.setText("已同意");
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateIv.setImageResource(R.drawable.icon_approve_agree);
                setTime(holder, coSignApproveDetails);
            } else {
                holder.statusTv.setTextColor(0xff555555);
                holder.statusTv.setText("");
                holder.extraTv.setVisibility(View.VISIBLE);
                holder.extraTv.setText("一人已退回，无法继续审批");
                holder.stateIv.setVisibility(View.GONE);
                holder.timeTv.setText("");
                holder.timeLl.setVisibility(View.INVISIBLE);
            }
        } else if ("1".equals(coSignApproveDetails.getUserStatus())) {//同意
            // A co-signer viewer sees agreed on each record with this status; for other viewers
            // only the record whose uid matches step_operate_uid shows agreed, and the rest show
            // the approval-ended note without a time.
            if ("1".equals(is_co_signer)) {//是会签人
                holder.statusTv.setTextColor(0xff2DC4B9);
                holder.statusTv.setText("已同意");
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateIv.setImageResource(R.drawable.icon_approve_agree);
                setTime(holder, coSignApproveDetails);
            } else {
                if (coSignApproveDetails.getUid().equals(coSignApproveDetails.getStep_operate_uid())) {//是本步操作人
                    holder.statusTv.setTextColor(0xff2DC4B9);
                    holder.statusTv.setText("已同意");
                    holder.stateIv.setVisibility(View.VISIBLE);
                    holder.stateIv.setImageResource(R.drawable.icon_approve_agree);
                    setTime(holder, coSignApproveDetails);
                } else {
                    holder.statusTv.setText("");
                    holder.extraTv.setVisibility(View.VISIBLE);
                    holder.extraTv.setText("一人同意，审批结束");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                }
            }
        } else if ("2".equals(coSignApproveDetails.getUserStatus())) {//拒绝
            // As with agreement, only the step operator's record shows refused with its time;
            // other records with this status show the one-refused note.
            if (coSignApproveDetails.getUid().equals(coSignApproveDetails.getStep_operate_uid())) {//是本步操作人
                holder.statusTv.setTextColor(0xffFC686A);
                holder.statusTv.setText("已拒绝");
                holder.stateIv.setVisibility(View.VISIBLE);
                holder.stateIv.setImageResource(R.drawable.icon_approve_refuse);
                setTime(holder, coSignApproveDetails);
            } else {
                holder.statusTv.setText("");
                holder.extraTv.setVisibility(View.VISIBLE);
                holder.extraTv.setText("一人拒绝，审批结束");
                holder.stateIv.setVisibility(View.GONE);
                holder.timeTv.setText("");
                holder.timeLl.setVisibility(View.INVISIBLE);
            }

        } else if ("8".equals(coSignApproveDetails.getUserStatus())) {//已处理
            holder.statusTv.setTextColor(0xff2DC4B9);
            holder.statusTv.setText("已处理");
            holder.stateIv.setVisibility(View.VISIBLE);
            holder.stateIv.setImageResource(R.drawable.icon_approve_agree);
            setTime(holder, coSignApproveDetails);
        } else if ("4".equals(coSignApproveDetails.getUserStatus())) {//转呈
            holder.statusTv.setTextColor(0xff4B87F3);
            holder.statusTv.setText("已转呈");
            holder.stateIv.setVisibility(View.VISIBLE);
            holder.stateIv.setImageResource(R.drawable.icon_approve_zhuancheng);
            setTime(holder, coSignApproveDetails);
            holder.contentTv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(coSignApproveDetails.getRemark())) {
                holder.contentTv.setText("已转呈给：" + datas.get(position + 1).getUserNick());
            } else {
                holder.contentTv.setText("已转呈给：" + datas.get(position + 1).getUserNick() + "\n" + "转呈说明：" + coSignApproveDetails.getRemark());
            }
        } else if ("7".equals(coSignApproveDetails.getUserStatus())) {//退回
            holder.statusTv.setTextColor(0xffFE4D4D);
            holder.statusTv.setText("已退回");
            holder.stateIv.setVisibility(View.VISIBLE);
            holder.stateIv.setImageResource(R.drawable.icon_approve_back);
            setTime(holder, coSignApproveDetails);
            holder.contentTv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(coSignApproveDetails.getRemark())) {
                holder.contentTv.setText("已退回至：" + coSignApproveDetails.getBack_user());
            } else {
                holder.contentTv.setText("已退回至：" + coSignApproveDetails.getBack_user() + "\n" + "退回说明：" + coSignApproveDetails.getRemark());
            }
        } else if ("0".equals(coSignApproveDetails.getUserStatus())) {
            if ("1".equals(is_co_signer)) {
                if ("已拒绝".equals(state)) {
                    holder.statusTv.setTextColor(0xff555555);
                    holder.statusTv.setText("");
                    holder.extraTv.setVisibility(View.VISIBLE);
                    holder.extraTv.setText("一人拒绝，审批结束");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else if ("已退回".equals(state)) {
                    holder.statusTv.setTextColor(0xff555555);
                    holder.statusTv.setText("");
                    holder.extraTv.setVisibility(View.VISIBLE);
                    holder.extraTv.setText("一人已退回，无法继续审批");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else if (TextUtils.isEmpty(state)) {
                    holder.statusTv.setText("");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusTv.setTextColor(0xFFFC8F10);
                    holder.statusTv.setText("审批中");
                    holder.stateIv.setVisibility(View.VISIBLE);
                    holder.stateIv.setImageResource(R.drawable.icon_approveing);
                    // last_deal_time holds seconds, scaled to milliseconds here; a value of 0 or
                    // less hides the time area instead of showing elapsed time.
                    if (Long.parseLong(coSignApproveDetails.getLast_deal_time()) > 0) {
                        holder.timeLl.setVisibility(View.VISIBLE);
                        holder.timeTv.setTextColor(0xFFFC8F10);
                        holder.timeTv.setText("已用时" + TimeUtil.dateDiff(currentTimeMillis, Long.parseLong(coSignApproveDetails.getLast_deal_time()) * 1000));
                    } else {
                        holder.timeTv.setText("");
                        holder.timeLl.setVisibility(View.INVISIBLE);
                    }
                }
            } else {//不是会签人
                // Non-co-signer viewers also get the one-agreed note for pending rows once the
                // state is agreed, a case the co-signer branch does not have.
                if ("已同意".equals(state)) {
                    holder.statusTv.setTextColor(0xff555555);
                    holder.statusTv.setText("");
                    holder.extraTv.setVisibility(View.VISIBLE);
                    holder.extraTv.setText("一人同意，审批结束");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else if ("已拒绝".equals(state)) {
                    holder.statusTv.setTextColor(0xff555555);
                    holder.statusTv.setText("");
                    holder.extraTv.setVisibility(View.VISIBLE);
                    holder.extraTv.setText("一人拒绝，审批结束");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else if ("已退回".equals(state)) {
                    holder.statusTv.setTextColor(0xff555555);
                    holder.statusTv.setText("");
                    holder.extraTv.setVisibility(View.VISIBLE);
                    holder.extraTv.setText("一人已退回，无法继续审批");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else if (TextUtils.isEmpty(state)) {
                    holder.statusTv.setText("");
                    holder.stateIv.setVisibility(View.GONE);
                    holder.timeTv.setText("");
                    holder.timeLl.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusTv.setTextColor(0xFFFC8F10);
                    holder.statusTv.setText("审批中");
                    holder.stateIv.setVisibility(View.VISIBLE);
                    holder.stateIv.setImageResource(R.drawable.icon_approveing);

                    if (Long.parseLong(coSignApproveDetails.getLast_deal_time()) > 0) {
                        holder.timeLl.setVisibility(View.VISIBLE);
                        holder.timeTv.setTextColor(0xFFFC8F10);
                        holder.timeTv.setText("已用时" + TimeUtil.dateDiff(currentTimeMillis, Long.parseLong(coSignApproveDetails.getLast_deal_time()) * 1000));
                    } else {
                        holder.timeTv.setText("");
                        holder.timeLl.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }


        // A fresh listener is attached on every bind so it captures this row's record; status
        // values not handled above leave the status views as the recycled holder had them.
        holder.timeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start is last_deal_time in seconds times 1000, formatted by TimeUtil with
                // dots replaced by dashes.
                tv_start_time.setText("开始于：" + TimeUtil.TransLongTimeToMin2(
                        Long.parseLong(coSignApproveDetails.getLast_deal_time()) * 1000).replace(".", "-"));
                // A positive dealTime means the step finished: the duration is dealTime minus
                // start, both in milliseconds, so 1090 and 1000 seconds give a 90000 ms difference
                // for dateDiff; otherwise the duration, divider and end lines are hidden.
                if (Long.parseLong(coSignApproveDetails.getDealTime()) > 0) {
                    used_time.setVisibility(View.VISIBLE);
                    middle_line.setVisibility(View.VISIBLE);
                    tv_end_time.setVisibility(View.VISIBLE);
                    used_time.setText("用时 " + TimeUtil.dateDiff(Long.parseLong(coSignApproveDetails.getDealTime()) * 1000,
                            Long.parseLong(coSignApproveDetails.getLast_deal_time()) * 1000));
                    tv_end_time.setText("结束于：" + TimeUtil.TransLongTimeToMin2(
                            Long.parseLong(coSignApproveDetails.getDealTime()) * 1000).replace(".", "-"));
                } else {
                    used_time.setVisibility(View.GONE);
                    middle_line.setVisibility(View.GONE);
                    tv_end_time.setVisibility(View.GONE);
                }

                // location[1] is the time area's top on screen, checked against the screen height
                // minus the threshold to pick the arrow background and placement.
                int[] location = new int[2];
                holder.timeLl.getLocationOnScreen(location);
                if (location[1] < screenHight - pop_down_threshold) {
                    poplayout.setBackgroundResource(R.drawable.popview_approve_time_bg_down);
                    // Each tap builds a new window around the same shared popview, focusable and
                    // dismissable by touching outside, without dimming the background.
                    popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                            .setView(popview)
                            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                            .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                            .setFocusable(true)//使其聚集
                            .setOutsideTouchable(true)//设置可以点击
                            .create();
                    popWindow.showAsDropDown(holder.timeLl, 0, 0);
                } else {
                    poplayout.setBackgroundResource(R.drawable.popview_approve_time_bg_up);
                    popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                            .setView(popview)
                            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                            .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                            .setFocusable(true)//使其聚集
                            .setOutsideTouchable(true)//设置可以点击
                            .create();

                    // The negative y offset lifts the popup above the anchor by the status text
                    // height plus the popup height, matching the upward-arrow background.
                    popWindow.showAsDropDown(holder.timeLl, 0, -(holder.statusTv.getHeight() + popWindow.getHeight()));
                }
            }
        });


        // The whole attachment area is hidden only when both the image string and the attachment
        // string are empty.
        if (TextUtils.isEmpty(coSignApproveDetails.getImgs()) && TextUtils.isEmpty(coSignApproveDetails.getAttachment())) {
            holder.picAndFileLl.setVisibility(View.GONE);
        } else {
            holder.picAndFileLl.setVisibility(View.VISIBLE);
            // Declared outside the image branch so the expand button below can still reuse it,
            // left empty when there are no images.
            final ArrayList<String> pics = new ArrayList<String>();

            if (TextUtils.isEmpty(coSignApproveDetails.getImgs())) {
                holder.picNoScrollGridView.setVisibility(View.GONE);
            } else {
                holder.picNoScrollGridView.setVisibility(View.VISIBLE);
                // Images arrive as one comma-separated string, so "a,b,c" becomes three entries.
                String[] imgs = coSignApproveDetails.getImgs().split(",");

                final ArrayList<ImageInfos> imageInfoses = new ArrayList<ImageInfos>();

                for (int i = 0; i < imgs.length; i++) {
                    pics.add(imgs[i]);
                    // Each ImageInfos gets the same string twice, as both of its two values.
                    imageInfoses.add(new ImageInfos(imgs[i], imgs[i]));
                }
                // The false flag is the state the expand button later replaces with true.
                holder.picNoScrollGridView.setAdapter(new LookHuiqianDetailsPicAdapter(context, pics, false));

                holder.picNoScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The viewer opens at the tapped grid position within the full image list.
                        ShowPicAnimationActivity.startAcvity(context, position, imageInfoses, true);
                    }
                });
            }


            // Filled from a JSON object whose "attachments" key holds an array of strings.
            final ArrayList<String> files = new ArrayList<String>();
            if (TextUtils.isEmpty(coSignApproveDetails.getAttachment())) {
                holder.fileNoScrollListView.setVisibility(View.GONE);
            } else {
                holder.fileNoScrollListView.setVisibility(View.VISIBLE);
                //解析json
                JSONObject jsonObj;
                // If parsing fails partway, the loop stops, entries already added stay, and the
                // list adapter is still set with them.
                try {
                    jsonObj = new JSONObject(coSignApproveDetails.getAttachment());
                    if (jsonObj.has("attachments")) {
                        JSONArray jArray = jsonObj.getJSONArray("attachments");
                        for (int i = 0; i < jArray.length(); i++) {
                            files.add((String) jArray.get(i));
                        }
                    }
                } catch (JSONException e) {

                }
                holder.fileNoScrollListView.setAdapter(new LookHuiqianDetailsFileAdapter(context, files, false));
            }

            // The expand button appears only when there are more than 3 images or more than 2
            // files.
            if (pics.size() > 3 || files.size() > 2) {
                holder.openIv.setVisibility(View.VISIBLE);

                holder.openIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding hides the button and rebuilds both adapters with the true
                        // flag, so a rebind of this row returns it to the collapsed state.
                        holder.openIv.setVisibility(View.GONE);
                        holder.picNoScrollGridView.setAdapter(new LookHuiqianDetailsPicAdapter(context, pics, true));
                        holder.fileNoScrollListView.setAdapter(new LookHuiqianDetailsFileAdapter(context, files, true));
                    }
                });
            } else {
                holder.openIv.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Shows the finished time from dealTime, given in seconds and scaled to milliseconds, in gray;
     * it also makes the time area visible, which earlier branches may have hidden on a recycled
     * holder.
     */
    private void setTime(ViewHolder holder, CoSignApproveDetails coSignApproveDetails) {
        holder.timeLl.setVisibility(View.VISIBLE);
        long date = Long.parseLong(coSignApproveDetails.getDealTime()) * 1000;
        holder.timeTv.setText(TimeUtil.TransLongTimeToMin2(date));
        holder.timeTv.setTextColor(0xffAAAAAA);
    }

    @Override
    public int getItemCount() {
        // A null list, as allowed by the constructor or setDatas, shows no rows.
        return datas == null ? 0 : datas.size();
    }


    /**
     * Caches the views of item_look_huiqian_details once per row view, so binding reads them
     * without repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public DingAvatarView avatarIv;
        public ImageView stateIv;
        public TextView nicknameTv;
        public TextView newAddTv;
        public ImageView timeIv;
        public TextView timeTv;
        public LinearLayout timeLl;
        public ImageView addHuiqianLabelIv;
        public TextView contentTv;
        public TextView statusTv;
        public TextView extraTv;//额外信息 一人同意 审批结束
        public View line1;
        public View line2;
        public LinearLayout picAndFileLl;
        public NoScrollGridView picNoScrollGridView;
        public NoScrollListView fileNoScrollListView;
        public ImageView openIv;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.avatarIv = (DingAvatarView) itemView.findViewById(R.id.avatarIv);
            this.stateIv = (ImageView) itemView.findViewById(R.id.stateIv);
            this.nicknameTv = (TextView) itemView.findViewById(R.id.nicknameTv);
            this.newAddTv = (TextView) itemView.findViewById(R.id.newAddTv);
            this.timeIv = (ImageView) itemView.findViewById(R.id.timeIv);
            this.timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            this.timeLl = (LinearLayout) itemView.findViewById(R.id.timeLl);
            this.addHuiqianLabelIv = (ImageView) itemView.findViewById(R.id.addHuiqianLabelIv);
            this.contentTv = (TextView) itemView.findViewById(R.id.contentTv);
            this.statusTv = (TextView) itemView.findViewById(R.id.statusTv);
            this.extraTv = (TextView) itemView.findViewById(R.id.extraTv);
            this.line1 = (View) itemView.findViewById(R.id.line1);
            this.line2 = (View) itemView.findViewById(R.id.line2);
            this.picAndFileLl = (LinearLayout) itemView.findViewById(R.id.picAndFileLl);
            this.picNoScrollGridView = (NoScrollGridView) itemView.findViewById(R.id.picNoScrollGridView);
            this.fileNoScrollListView = (NoScrollListView) itemView.findViewById(R.id.fileNoScrollListView);
            this.openIv = (ImageView) itemView.findViewById(R.id.openIv);
        }
    }
}
