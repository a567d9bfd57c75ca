/*
 * Screen that exports attendance records for a team or for one person over a chosen date range.
 * The range can go to an email address or to "个人盯盘" (selectExportType 1 or 2). getExras and
 * findView fill the fields, onCreate loads the team's members and preselects users, and
 * setListener wires the pickers and the export button. export_sign_group sends a free export when
 * chooseExportMonths is below 3. Otherwise it opens a payment chooser, and
 * dealWithArriveRechargeClick then runs Alipay, WeChat Pay or a balance charge. Every server reply
 * comes back through callBackForServerData, switched on the request id, or through an
 * AbsNetWorkCallBack.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.dialog.ExportSelectWherePop;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.exception.DataParseException;

/**
 * Holds the selection state for one export: the date fields, the chosen users, the export target
 * and the payment type. That state is read again when the request parameters are built, so it must
 * stay in step with the text views.
 */
public class ExportSignActivity extends BaseCompatActivity
{

    /**
     * End date parts; emouth is 1-based (January is 1). findView sets them to today, and only the
     * end picker changes them after a check by compareTime2.
     */
    int eday;
    int emouth;
    int endTime;
    int eyear;
    /**
     * Team id from the intent, sent as team_id in both the free-export and the paid-export
     * request.
     */
    private String groupid;
    private String groupname;
    private Button right;
    /**
     * Schedule id kept as text; a missing int extra becomes "0", which means no schedule_id
     * parameter is added to the export requests.
     */
    private String schedule_id;
    /**
     * Start date parts, also with a 1-based month. findView sets them to the first day of the
     * current month, and the start picker updates them after compareTime1 passes.
     */
    int sday;
    int smouth;
    int startTime;
    private TextView title;
    int syear;

    /**
     * True when the screen exports for a team; it shows the team section, loads the team list in
     * onCreate and sends keytype "3" rather than "1".
     */
    private boolean groupexport;
    private boolean persionexport;
    /**
     * Target user id as text; "0" (the intent default) means no single user was given, so the
     * whole team list becomes the default selection.
     */
    private String userId;
    Handler mHandler = new Handler();
    private AlertDialog dlg;
    /**
     * Email saved by a previous export for the current account, read in getExras; when present it
     * replaces the profile email in the input.
     */
    String email_savedstr;
    private TextView urltxt;
    private View groupexportlay;
    private View groupnamelay;

    private TextView groupnametv;
    private View groupnumberlay;

    private TextView groupnumbername;
    private View starttimelay;
    private TextView starttimetv;
    private View endtimelay;

    private TextView endtimetv;
    private ImageView selectPeopleArrowIv;
    private ImageView startTimeArrowIv;
    private ImageView endTimeArrowIv;
    private EditText editemail;
    private Button exportbtn;
    private ImageButton back;
    ExportSelectWherePop exportSelectWherePop;
    private TextView signCoastTips;
    private TextView selectExportWhereTv;
    private ImageView selectExportWhereArrow;
    private RelativeLayout selectExportWhereRl;
    private ImageView exportWhereLineIv;
    private RelativeLayout exportToEmailRl;
    private TextView remindTv1;
    private TextView remindTv2;
    private IWXAPI msgApi;
    /**
     * Payment channel chosen in the pay dialog, stored before the paid request so
     * parseRechargeArriveData knows how to read the reply: 1 Alipay, 2 WeChat, 3 balance.
     */
    private int rechargeType;
    /**
     * Count of calendar months from the start month up to the current month, counted inclusively,
     * computed by setExporteChargeMoney; 3 or more makes the export a paid one.
     */
    private int chooseExportMonths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportsign);
        // Both lists must exist before the team-list reply or the preselection below adds to them.
        seluserss = new ArrayList<DdUser>();
        signGroupUsers = new ArrayList<DdUser>();
        if(groupexport)
        {
            getClientList();
        }
        // A specific user id was passed: look that user up in the local user database for the
        // current account, show the nickname and make the user the only selection.
        if(!isNull(userId)&&!"0".equals(userId))
        {
            OneUser in = AllUserDBClient.get(ExportSignActivity.this, getCurrentUser().getId()).getOnesUer(getCurrentUser().getId(), userId);
            if(in!=null)
            {
                groupnumbername.setText(in.getNickname());
                seluserss.add(new DdUser(in.getUid(), in.getNickname(), in.getAvatar()));
            }
        }
        // The profile email fills the input first, and the saved export email overrides it, so the
        // last address used wins.
        String email = getCurrentUser().getEmail();
        if(!isNull(email)){
            editemail.setText(email);
            editemail.setSelection(email.length());
        }
        if(!isNull(email_savedstr)){
            editemail.setText(email_savedstr);
            editemail.setSelection(email_savedstr.length());
        }
        // Receives WeChat Pay results, broadcast under this action, while the screen is alive;
        // onDestroy unregisters it.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getExras() {
        // The preference key includes the current user id, so each account on the device keeps its
        // own last export email.
        email_savedstr = PreferenceUtil.getString2(this,"export_email_"+getCurrentUser().getId());
        groupname = mIntent.getStringExtra("groupname");
        groupid = mIntent.getStringExtra("groupid");
        // getIntExtra returns 0 when the extra is missing, so schedule_id is "0" rather than null.
        schedule_id = mIntent.getIntExtra("schedule_id", 0)+"";
        groupexport = mIntent.getBooleanExtra("groupexport", false);
        persionexport = mIntent.getBooleanExtra("persionexport", false);
        userId = mIntent.getIntExtra("userid", 0)+"";
    }

    @Override
    protected void findView() {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        right = (Button) this.findViewById(R.id.button_title_right);
        title = (TextView) this.findViewById(R.id.text_title);

        groupexportlay = findViewById(R.id.groupexportlay);

        groupnamelay = findViewById(R.id.groupnamelay);
        groupnametv = (TextView) findViewById(R.id.groupnametv);

        groupnumberlay = findViewById(R.id.groupnumberlay);

        groupnumbername = (TextView) findViewById(R.id.groupnumbername);

        starttimelay = findViewById(R.id.starttimelay);
        starttimetv = (TextView) findViewById(R.id.starttimetv);

        endtimelay = findViewById(R.id.endtimelay);
        endtimetv = (TextView) findViewById(R.id.endtimetv);

        selectPeopleArrowIv = findViewById(R.id.selectPeopleArrowIv);
        startTimeArrowIv = findViewById(R.id.startTimeArrowIv);
        endTimeArrowIv = findViewById(R.id.endTimeArrowIv);

        editemail = (EditText) findViewById(R.id.editemail);
        exportbtn = (Button) findViewById(R.id.exportbtn);
        urltxt = (TextView) findViewById(R.id.urltxt);

        // The start date defaults to the first day of the current month; the year, month and day
        // are kept as fields so the picker and the charge count can use them.
        Calendar calendar = BaseUtil.TransCalendar2(BaseUtil.getFirstDayOfMonthStr());
        syear = calendar.get(Calendar.YEAR);
        smouth = calendar.get(Calendar.MONTH)+1;
        sday = calendar.get(Calendar.DAY_OF_MONTH);
        starttimetv.setText(BaseUtil.getFirstDayOfMonthStr());

        // Has to run after syear and smouth are set here, because the month count is computed from
        // them.
        setExporteChargeMoney();

        // The end date defaults to today, shown zero-padded as yyyy-MM-dd; for example month 3 and
        // day 7 show as "-03-07".
        Calendar instance = Calendar.getInstance();
        eyear = instance.get(Calendar.YEAR);
        emouth = instance.get(Calendar.MONTH)+1;
        eday = instance.get(Calendar.DAY_OF_MONTH);
        endtimetv.setText(eyear+"-"+String.format("%02d",emouth)+"-"+String.format("%02d",eday));

        signCoastTips = (TextView) findViewById(R.id.tips_sign);

        selectExportWhereTv = (TextView) findViewById(R.id.selectExportWhereTv);
        selectExportWhereArrow = (ImageView)findViewById(R.id.selectExportWhereArrow);
        selectExportWhereRl = (RelativeLayout) findViewById(R.id.selectExportWhereRl);
        exportWhereLineIv = (ImageView) findViewById(R.id.exportWhereLineIv);
        exportToEmailRl = (RelativeLayout)findViewById(R.id.exportToEmailRl);
        remindTv1 = (TextView) findViewById(R.id.remindTv1);
        remindTv2 = (TextView)findViewById(R.id.remindTv2);
    }


    /**
     * Requests the members of the schedule given by schedule_id. The reply comes back as request
     * 428 in callBackForServerData, which fills signGroupUsers.
     */
    public void getClientList() {
        showProgressDialog("请稍后");
        String url = addWebSignService("Personnel/Group/scheduleUserList");
        HashMap<String, String> par = new HashMap<String, String>();
        par = (HashMap<String, String>) setSignCommonData(par, "Personnel/Group/scheduleUserList");
        par.put("schedule_id", schedule_id);
        getDataFromServer(new HttpRequest(428, url, par) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }

                };
            }
        });
    }
    /**
     * Runs when the export button is pressed, for both team and single-person export. It checks
     * the email (only when the target is email) and the selection, and remembers the email. It
     * then goes to payment when the range needs it; otherwise it sends the free-export request
     * 369.
     */
    public void export_sign_group() {
        String emailaddress = editemail.getText().toString();
        // Email is only needed for the email target; with the "个人盯盘" target an empty field is
        // allowed.
        if(selectExportType==1) {
            if (isNull(emailaddress)) {
                ToastUtil.showToast(mappContext, "请输入邮箱!");
                return;
            }
            // BaseUtil.isEmail gets the activity as context; on a failed check this method just
            // returns.
            if (!BaseUtil.isEmail(this, emailaddress)) {
                return;
            }
        }

        // An empty selection stops the export; it happens when the team list has not loaded or the
        // picker returned nobody.
        if(seluserss==null || seluserss.isEmpty())
        {
            ToastUtil.showToast(mappContext, "范围不可为空，请选择您要导出的人员!");
            return;
        }
        // Saves the email, even an empty one, before any request, so the next visit prefills it
        // through getExras.
        String exportemailkey = "export_email_"+getCurrentUser().getId();
        PreferenceUtil.putString2(mappContext, exportemailkey, emailaddress);

        // Ranges of three or more counted months are charged: the pay chooser opens and the free
        // request is not sent. For example, with the current month 1 of year Y and a start in
        // month 11 of Y-1: 12 + (1 - 11) + 1 = 3, so it is paid.
        if(chooseExportMonths>=3){
            showPaySeldialog();
            return;
        }

        String url = addWebSignService("statistics/team/freeExport");
        HashMap<String, String> par = new HashMap<String, String>();
        par = (HashMap<String, String>) setSignCommonData(par, "statistics/team/freeExport");
        par.put("user_id", getCurrentUser().getId());
        // Dates are sent as the text the views show, so the pickers must keep writing them as
        // year-month-day.
        par.put("start_time", starttimetv.getText().toString());// yyyy-MM-dd
        par.put("end_time", endtimetv.getText().toString());

        par.put("team_id", groupid);// 团队
        // The chosen users' uids as one JSON array string.
        par.put("ids", getIds(seluserss)
                .toString());

        // export_type follows the chosen target; the email is sent only for target 1 and
        // dingpan_type only for target 2.
        if(1==selectExportType){
            par.put("export_type", "1");
            par.put("email", emailaddress);
        }else if(2==selectExportType){
            par.put("export_type", "2");
            par.put("dingpan_type", "0");
        }
        if(!"0".equals(schedule_id)){
            par.put("schedule_id", schedule_id);// 排班id
        }
        // keytype marks a team export as "3" and anything else as "1"; the paid request sends the
        // same value.
        par.put("keytype", groupexport?"3":"1");

        // Id 369 sends the reply to the export-result branch of callBackForServerData.
        getDataFromServer(new HttpRequest(369, url, par) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }

                };
            }
        });
    }

    /**
     * Limits the export range to at most 31 days, measured as the millisecond difference between
     * the parsed end and start dates; for example, a 32-day gap gives 32 × 86400000 ms, which is
     * over the limit and shows a toast.
     */
    private boolean shouldExportDate() {
        Date endDate = BaseUtil.TransData(endtimetv.getText().toString());
        Date startDate = BaseUtil.TransData(starttimetv.getText().toString());
        long time1 = endDate.getTime();
        long time2 = startDate.getTime();
        long l = time1 - time2;
        if(l>1000L*86400*31){
            ToastUtil.showToast(mContext, "导出报表的时间跨度不可超过31天");
            return false;
        }
        return true;
    }

    /**
     * Single-person export to email only: both checks on the address always apply, and schedule_id
     * is always sent, even when it is "0". The reply arrives as request 370.
     */
    public void export_sign_persion() {
        String emailaddress = editemail.getText().toString();
        if(isNull(emailaddress)){
            ToastUtil.showToast(mappContext, "请输入邮箱地址!");
            return;
        }
        if (!BaseUtil.isEmail(this, emailaddress)) {
            return;
        }
        String exportemailkey = "export_email_"+getCurrentUser().getId();
        PreferenceUtil.putString2(mappContext, exportemailkey, emailaddress);

        String url = addWebSignService("statistics/team/exportMy");
        HashMap<String, String> par = new HashMap<String, String>();
        par = (HashMap<String, String>) setSignCommonData(par, "statistics/team/exportMy");
        par.put("user_id", getCurrentUser().getId());
        par.put("start_time", starttimetv.getText().toString());// yyyy-MM-dd
        par.put("end_time", endtimetv.getText().toString());

        par.put("email", emailaddress);
        par.put("schedule_id", schedule_id);// 排班id
        getDataFromServer(new HttpRequest(370, url, par) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }

                };
            }
        });
    }

    // 结果回来
    @Override
    public void callBackForServerData(HttpRequest request, String response) {
        // Handles the replies from getDataFromServer, picked by the id given to each HttpRequest.
        JSONObject json;
        switch (request.getId()) {
            // Both export requests share one handler: errcode 0 means success; otherwise the
            // server's errmsg is shown if present, with a generic failure toast as fallback, also
            // used when the reply cannot be parsed.
            case 369:
            case 370:
                try {
                    json = new JSONObject(response);

                    if (json.getInt("errcode") == 0) {// 导出成功
                        ToastUtil.showToast(mContext, "导出成功!");
                    } else {
                        if (json.isNull("errmsg"))
                            ToastUtil.showToast(mContext, "导出失败!");
                        else
                            ToastUtil.showToast(mContext, json.getString("errmsg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(mContext, "导出失败!");
                }
                break;

            // Team member list: rebuilt from scratch each time, so a repeated request never adds
            // the same members twice.
            case 428:
                signGroupUsers.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray personarray = null;
                    personarray = jobj.getJSONArray("data");
                    for (int i = 0; i < personarray.length(); i++) {
                        try {
                            JSONObject json1 = null;
                            // One entry missing uid, nickname or avatar is skipped and the rest of
                            // the list is still read.
                            try {
                                json1 = personarray.getJSONObject(i);
                                DdUser personnelEntity = new DdUser(json1.getString("uid"),
                                        json1.getString("nickname"),json1.getString("avatar"));
                                signGroupUsers.add(personnelEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Remembered so onActivityResult can tell that everyone is selected by
                    // comparing counts.
                    signGroupUsersSize = signGroupUsers.size();
                    // Only when no single user was passed does the whole team become the default
                    // selection; otherwise the user preselected in onCreate stays.
                    if(isNull(userId)||"0".equals(userId)) {
                        seluserss.clear();
                        seluserss.addAll(signGroupUsers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult bResult) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult bResult) {
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }
    /**
     * Sets up the views for the current mode and attaches the click handlers. The team export path
     * opens the member picker, and a single-person case hides the team rows. The export button
     * always calls export_sign_group.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void setListener() {

        if (groupexport){
            groupexportlay.setVisibility(View.VISIBLE);
            groupnametv.setText(groupname);
            groupnumberlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The member list comes from an async request; until it arrives the picker is
                    // not opened and a wait toast is shown.
                    if (signGroupUsers.isEmpty())
                    {
                        ToastUtil.showToast(mContext, "请稍候");
                        return;
                    }
                    ArrayList<String > filterUidList = new ArrayList<>();
                    // Opens the user picker with up to 2000 selections, nobody filtered out, the
                    // current selection ticked, and request code 101, which onActivityResult
                    // handles.
                    startSelAcvity(2000,filterUidList,seluserss,groupname,false,101);
                    // Gives the picker the team members through the shared SelUserDataHolder, with
                    // an empty group list.
                    SelUserDataHolder.getInstance().setData(new ArrayList<DdGroup>(),signGroupUsers);
                }
            });
        }
        // A single-person export, or a team export aimed at one given user, keeps the section
        // visible but hides the team-name and member rows, so the selection cannot be changed.
        if(persionexport||(groupexport&&!isNull(userId)&&!"0".equals(userId))){
            groupexportlay.setVisibility(View.VISIBLE);
            groupnamelay.setVisibility(View.GONE);
            groupnumberlay.setVisibility(View.GONE);
        }
        title.setText("导出");
        findViewById(R.id.title_bottom_line).setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        finish();
                                    }
                                });

        exportbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                export_sign_group();
            }
        });

        // Opens ShouceActivity with type 19 (this link is shown only for the email target).
        urltxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mappContext,ShouceActivity.class);
                intent.putExtra("type", 19);
                startActivity(intent);
            }
        });

        starttimelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectStartTime();
            }
        });
        // The end picker starts from the stored end date, or from today when none is set.
        endtimelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectEndTime(eyear, emouth, eday);
            }
        });


        // Colours the "点击查看>>" part of the charge tip. The text must contain that marker; the span
        // covers its 6 characters from where it is found. If it were missing, indexOf would return
        // -1 and setSpan would throw.
        String tips_sign = signCoastTips.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(tips_sign);
        int indexOf = tips_sign.indexOf("点击查看>>");
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#2dc4b9"));
        builder.setSpan(blueSpan,indexOf,indexOf+6, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        signCoastTips.setText(builder);
        signCoastTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,ChargeTipsActivity.class));
            }
        });
        selectExportWhereRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectExportToWhere();
            }
        });
    }

    // 1 = 邮箱, 2 = 个人盯盘
    int selectExportType = 2;
    /**
     * Opens the target menu under its row with the current choice passed in and turns the arrow
     * up. Choosing 2 hides the email row and shows the 个人盯盘 hint. Choosing 1 shows the email row,
     * the email hint and the help link. The dismiss listener turns the arrow back down however the
     * menu closes.
     */
    private void showSelectExportToWhere() {
        exportSelectWherePop = new ExportSelectWherePop(this, selectExportType);
        exportSelectWherePop.showAsDropDown(selectExportWhereRl);
        selectExportWhereArrow.setImageResource(R.drawable.export_arrow_up);
        exportSelectWherePop.setOnClickPopupWindowItemListener(new ExportSelectWherePop.OnClickPopupWindowItemListener() {
            @Override
            public void onClickPopupWindowItem(int whichSel) {
                // Stored before the views change; export_sign_group and
                // dealWithArriveRechargeClick read this value to pick the parameters.
                selectExportType = whichSel;
                if(2==whichSel){
                    selectExportWhereTv.setText("个人盯盘");
                    exportWhereLineIv.setVisibility(View.GONE);
                    exportToEmailRl.setVisibility(View.GONE);
                    remindTv1.setText(getResources().getText(R.string.dingpanhint));
                    remindTv2.setVisibility(View.VISIBLE);
                    urltxt.setVisibility(View.GONE);
                }else if(1==whichSel){
                    selectExportWhereTv.setText("邮箱");
                    exportWhereLineIv.setVisibility(View.VISIBLE);
                    exportToEmailRl.setVisibility(View.VISIBLE);
                    remindTv1.setText(getResources().getText(R.string.emailhint));
                    remindTv2.setVisibility(View.GONE);
                    urltxt.setVisibility(View.VISIBLE);
                }
                exportSelectWherePop.dismiss();
            }
        });
        exportSelectWherePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectExportWhereArrow.setImageResource(R.drawable.export_arrow_down);
            }
        });
    }

    // 等待框
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Runs before each request's data comes back and shows a blocking progress dialog;
        // callAfterDataBack closes it.
        String loadingStr = "请稍后";
        showProgressDialog(loadingStr);
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        cancelProgressDialog();
    }
    /**
     * Handles only the member picker (code 101): it replaces the selection with the returned list
     * and labels the member row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // -1 is Activity.RESULT_OK; a cancelled picker keeps the old selection.
                if(resultCode!=-1)
                    return;
                seluserss = data.getParcelableArrayListExtra("sel_users");
                // An empty result clears the label; export_sign_group then refuses to export.
                if(seluserss==null|| seluserss.size()==0){
                    groupnumbername.setText("");
                    return;
                }
                // Full team by count: 10 chosen out of 10 shows "全员". With 3 of 10 the label is
                // the first nickname plus "等3人"; with one user it is just that nickname.
                if(signGroupUsersSize==seluserss.size()){
                    groupnumbername.setText("全员");
                }else {
                    if(seluserss.size()==1){
                        String nickname = seluserss.get(0).getNickname();
                        groupnumbername.setText(nickname);
                    }else{
                        String nickname = seluserss.get(0).getNickname();
                        int size = seluserss.size();
                        groupnumbername.setText(nickname+"等"+size+"人");
                    }
                }

                break;
        }
    }
    /**
     * Shows a modal success dialog that can't be dismissed by touch or back; runnable2 closes it
     * and the screen after 2 seconds.
     */
    protected void success_dialog() {
        dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_delete_success);
        TextView tvDeletetitle = (TextView) window.findViewById(R.id.title);
        tvDeletetitle.setText("导出成功!");
        mHandler.postDelayed(runnable2, 2000);
    }
    /**
     * Dismisses the success dialog if one exists and then finishes the activity.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if(dlg!=null){
                dlg.dismiss();
            }
            finish();
        }
    };
    /**
     * Opens the start-date picker, limited from the fixed start bound given below up to today. It
     * preselects the stored start date; the month-1 branch only matters when syear is 0.
     */
    public void selectStartTime() {
        startTimeArrowIv.setSelected(true);
        currentDayCalendar = Calendar.getInstance();
        int currentYear = currentDayCalendar.get(Calendar.YEAR);
        int currentMonth = currentDayCalendar.get(Calendar.MONTH)+1;
        // In month 1 the fallback moves back to month 12 of the previous year. currentDay is then
        // read from the adjusted calendar.
        if(currentMonth==1){
            currentDayCalendar.add(Calendar.YEAR,-1);
            currentDayCalendar.set(Calendar.MONTH,11);
            currentYear--;
            currentMonth=12;
        }
        int currentDay = currentDayCalendar.get(Calendar.DAY_OF_MONTH);
        if (syear!=0) {
            currentYear= syear;
            currentMonth = smouth;
            currentDay = sday;
        }
        MyDatePicker picker = new MyDatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(BaseUtil.dip2px(this, 10));
        // Month numbers passed to the picker are 1-based, matching smouth and emouth.
        picker.setRangeStart(2017, 10, 1);
        Calendar instance = Calendar.getInstance();
        picker.setRangeEnd(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH));
        picker.setSelectedItem(currentYear, currentMonth, currentDay);
        picker.setResetWhileWheel(false);
        picker.setTitleText("开始时间");
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                int currentYear= Integer.valueOf(year);
                int currentMonth= Integer.valueOf(month);
                int currentDay= Integer.valueOf(day);
                // Accepted only when the new start is not after the stored end. The views, fields
                // and charge count then all update together, so the month count follows the start
                // date.
                if(compareTime1(currentYear,currentMonth,currentDay)){
                    starttimetv.setText(year+"-"+month+"-"+day);
                    syear=currentYear;
                    smouth=currentMonth;
                    sday=currentDay;
                    setExporteChargeMoney();
                }

            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startTimeArrowIv.setSelected(false);
            }
        });
        picker.show();
    }
    /**
     * Counts months inclusively from the start month to the current month. For example, a start in
     * month 11 of year Y with the current month 2 of Y+1 gives 12 + (2 - 11) + 1 = 4.
     * BaseUtil.setChargeSign then gets the count to show on the export button.
     */
    private void setExporteChargeMoney() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH)+1;
        chooseExportMonths = (year - syear)*12 + (month-smouth) +1;
        BaseUtil.setChargeSign(exportbtn,chooseExportMonths);
    }
    /**
     * Opens the end-date picker, limited from the fixed start bound up to today. The preselected
     * day is eyear, emouth and eday when set, else today.
     */
    public void selectEndTime(int year, int month, int day) {
        endTimeArrowIv.setSelected(true);
        currentDayCalendar = Calendar.getInstance();
        int currentYear = currentDayCalendar.get(Calendar.YEAR);
        int currentMonth = currentDayCalendar.get(Calendar.MONTH)+1;
        int currentDay = currentDayCalendar.get(Calendar.DAY_OF_MONTH);
        MyDatePicker picker = new MyDatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(BaseUtil.dip2px(this, 10));
        picker.setRangeStart(2017, 10, 1);
        picker.setRangeEnd(currentYear, currentMonth, currentDay);
        if (eyear!=0)
            picker.setSelectedItem(eyear,emouth,eday);
        else
            picker.setSelectedItem(currentYear, currentMonth, currentDay);
        picker.setResetWhileWheel(false);
        picker.setTitleText("结束时间");
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                int currentYear= Integer.valueOf(year);
                int currentMonth= Integer.valueOf(month);
                int currentDay= Integer.valueOf(day);
                // Accepted only when the stored start is not after the chosen end; the charge
                // count is not recomputed, since it depends only on the start month.
                if(compareTime2(currentYear,currentMonth,currentDay)){
                    endtimetv.setText(year+"-"+month+"-"+day);
                    eyear=currentYear;
                    emouth=currentMonth;
                    eday=currentDay;
                }
            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                endTimeArrowIv.setSelected(false);
            }
        });
        picker.show();

    }
    /**
     * Working calendar for the pickers; each opening of a picker replaces it with a new instance.
     */
    private Calendar currentDayCalendar;
    /**
     * Checks a candidate start date against the stored end date: both are set to midnight, and a
     * start later than the end is rejected with a toast; the same day is allowed.
     */
    public boolean compareTime1(int currentYear, int currentMonth, int currentDay){
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR,currentYear);
        instance.set(Calendar.MONTH,currentMonth-1);
        instance.set(Calendar.DAY_OF_MONTH,currentDay);
        instance.set(Calendar.HOUR_OF_DAY,0);
        instance.set(Calendar.MINUTE,0);
        instance.set(Calendar.SECOND,0);
        long startTime = instance.getTimeInMillis();

        Calendar instance2 = Calendar.getInstance();
        instance2.set(Calendar.YEAR,eyear);
        instance2.set(Calendar.MONTH,emouth-1);
        instance2.set(Calendar.DAY_OF_MONTH,eday);
        instance2.set(Calendar.HOUR_OF_DAY,0);
        instance2.set(Calendar.MINUTE,0);
        instance2.set(Calendar.SECOND,0);
        long endTime = instance2.getTimeInMillis();
        if(startTime>endTime){
            ToastUtil.showToast(mContext,"结束时间必须大于开始时间");
            return false;
        }
        return true;
    }
    /**
     * Mirror of compareTime1: the stored start date is compared with a candidate end date, and a
     * candidate end earlier than the start is rejected.
     */
    public boolean compareTime2(int currentYear,int currentMonth,int currentDay){
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR,syear);
        instance.set(Calendar.MONTH,smouth-1);
        instance.set(Calendar.DAY_OF_MONTH,sday);
        instance.set(Calendar.HOUR_OF_DAY,0);
        instance.set(Calendar.MINUTE,0);
        instance.set(Calendar.SECOND,0);
        long startTime = instance.getTimeInMillis();

        Calendar instance2 = Calendar.getInstance();
        instance2.set(Calendar.YEAR,currentYear);
        instance2.set(Calendar.MONTH,currentMonth-1);
        instance2.set(Calendar.DAY_OF_MONTH,currentDay);
        instance2.set(Calendar.HOUR_OF_DAY,0);
        instance2.set(Calendar.MINUTE,0);
        instance2.set(Calendar.SECOND,0);
        long endTime = instance2.getTimeInMillis();
        if(startTime>endTime){
            ToastUtil.showToast(mContext,"结束时间必须大于开始时间");
            return false;
        }
        return true;
    }
    /**
     * Short form that passes no max-count toast and leaves forced multi-select off.
     */
    public void startSelAcvity(int maxnum,ArrayList<String> filterUidList,ArrayList<DdUser> userselList,String actTitle,boolean groupSel,int requestCode){
        startSelAcvity(maxnum,filterUidList,userselList,actTitle,groupSel,requestCode,null,false);
    }
    /**
     * Starts SelUserActivity for a result under requestCode, with the limits, filter list and
     * title as extras. The current selection goes along only when it is not empty.
     */
    public void startSelAcvity(int maxnum,ArrayList<String> filterUidList,ArrayList<DdUser> userselList,String actTitle,boolean groupSel,int requestCode,String maxNumToast,boolean forceMultiSel){
        Intent intent = new Intent(mContext, SelUserActivity.class);
        intent.putExtra("maxnum",maxnum);
        intent.putExtra("sel_group",groupSel);
        intent.putStringArrayListExtra("filterUidList",filterUidList);
        // The max-count message is added only when it is given and not empty.
        if (maxNumToast!=null&&!isNull(maxNumToast))
            intent.putExtra("maxnum_toast",maxNumToast);
        intent.putExtra("force_multisel",forceMultiSel);

        if(userselList!=null&&userselList.size()>0) intent.putParcelableArrayListExtra("userselList",userselList);
        intent.putExtra("titlestr",actTitle);
        startActivityForResult(intent, requestCode);
        rightInLeftOut();
    }

    /**
     * The users to export. Each export request sends their uids, and the picker result replaces
     * this list.
     */
    ArrayList<DdUser> seluserss;
    /**
     * All members of the schedule, filled by request 428 and given to the picker as its choices.
     */
    ArrayList<DdUser> signGroupUsers;

    int signGroupUsersSize;

    /**
     * Opens the payment-type dialog with the price for chooseExportMonths and payIndex 0
     * preselected; the chosen type comes back through paySelListener.
     */
    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType dialogFrag = new FragmentDialogArrivePaySelType();
        Bundle arrivePaySelArgs = new Bundle();
        arrivePaySelArgs.putString("money",BaseUtil.getSignCharge(chooseExportMonths));
        arrivePaySelArgs.putInt("payIndex",0);
        dialogFrag.setArguments(arrivePaySelArgs);
        dialogFrag.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        dialogFrag.setPaySelListener(paySelListener);
    }

    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int payIndex) {
            dealWithArriveRechargeClick(payIndex);
        }
    };

    /**
     * Gathers each user's uid into a JSON array, in list order; an empty list gives an empty
     * array.
     */
    private JSONArray getIds(ArrayList<DdUser> ddUsers) {
        JSONArray ids = new JSONArray();
        for (int i = 0;i<ddUsers.size();i++){
            ids.put(ddUsers.get(i).getUid());
        }
        return ids;
    }
    /**
     * Sends the paid-export request (id 543) with the same range, team, users, schedule and target
     * parameters as the free export, plus payment type, device type and price. rechargeType is
     * stored first, since the success callback reads it to pick the payment flow.
     */
    private void dealWithArriveRechargeClick(int payIndex) {
        rechargeType=payIndex;
        HashMap<String,String > par = new HashMap<String,String>();
        String url = addWebSignService("statistics/team/appPay");
        par = (HashMap<String, String>) setSignCommonData(par, "statistics/team/appPay");
        par.put("start_date",starttimetv.getText().toString());// yyyy-MM-dd
        par.put("end_date",endtimetv.getText().toString());
        par.put("team_id",groupid);
        par.put("ids",getIds(seluserss).toString());
        if(!"0".equals(schedule_id)){
            par.put("schedule_id", schedule_id);// 排班id
        }
        par.put("keytype", groupexport?"3":"1");
        par.put("user_id",getCurrentUser().getId());
        // payIndex from the dialog is sent as paytype and later chosen on as 1, 2 or 3.
        par.put("paytype", String.valueOf(rechargeType));
        par.put("devicetype", String.valueOf(2));
        // The same price function as the dialog, so the amount charged matches the amount shown.
        String signCharge = BaseUtil.getSignCharge(chooseExportMonths);
        par.put("money", signCharge);

        if(1==selectExportType){
            par.put("export_type", "1");
            par.put("email", editemail.getText().toString());
        }else if(2==selectExportType){
            par.put("export_type", "2");
            par.put("dingpan_type", "0");
        }

        NetWorkBuilder.get().getDataFromServer(
                new HttpRequest(543, url, par) {

                    @Override
                    public Object parse(JSONObject arg0) {
                        // The reply is read as a BaseResult_New with a Gson JsonObject payload;
                        // onSuccess gets that payload.
                        return BaseResult_New.fromJsonObject(arg0.toString(),
                                JsonObject.class);
                    }
                }, new AbsNetWorkCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(HttpRequest request, JsonObject obj) {
                        parseRechargeArriveData(obj);
                    }

                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New obj) {
                        // Shows the server message when there is one, else a generic failure
                        // toast.
                        if(TextUtils.isEmpty(obj.getMsg())){
                            ToastUtil.showToast(mContext, "请求失败！");
                        }else{
                            ToastUtil.showToast(mContext, obj.getMsg());
                        }
                    }

                    @Override
                    public void onAfter(HttpRequest request) {

                    }
                });
    }
    /**
     * Turns the order reply into a payment flow chosen by rechargeType: Alipay runs on a worker
     * thread, WeChat Pay sends a PayReq, and a balance payment shows success at once. Parse errors
     * are caught and logged.
     */
    private void parseRechargeArriveData(JsonObject result) {
        try {
            JSONObject data = new JSONObject(result.toString());
            switch (rechargeType){
                case 1:
                    //支付宝
                    AlipayOrderInfo alipayOrderInfo = new AlipayOrderInfo(data);
                    new AlipayThread(alipayOrderInfo.getResult()).start();
                    break;
                case 2:
                    //微信
                    msgApi= WXAPIFactory.createWXAPI(this, null);
                    WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(data);
                    dealWithWxOrderPay(wxPayOrderInfo);
                    break;
                case 3:
                    //余额支付
                    doWhenPaySuccess();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a balance payment, the application's wallet data is also refreshed.
        if(3 == rechargeType){
            //余额扣费成功
            DingdingApplication.getInstance().get_my_wallet();
            doWhenPaySuccess();//支付成功

        }
    }
    /**
     * Receives the Alipay result from AlipayThread on the thread that created it, and turns the
     * status into a toast. 9000 means success; 6001 goes to the cancel toast; 8000 says the result
     * is still being confirmed; any other status goes to the failure toast.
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
                    // The result map is the one returned by payV2 in AlipayThread.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        doWhenPaySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            dealWithLogoutClick();
                        }else if(TextUtils.equals(resultStatus, "8000")){
                            //支付结果确认中
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        }else {
                            doWhenPayFailed();
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Made when the activity is created, so its messages are handled on that thread, and the
     * toasts show there.
     */
    private AlipayHandler alipayHandler = new AlipayHandler(this);
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on this thread. The result map is then
     * posted to alipayHandler under the same what value the handler expects.
     */
    private class AlipayThread extends Thread{
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;
        private AlipayThread(String orderInfo){
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(mContext);
            Map<String,String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            alipayHandler.sendMessage(msg);
        }
    }

    /**
     * Hands the server's WeChat order to the WeChat SDK: it registers the app id, fills a PayReq
     * from the order fields and sends it. The result comes back as a broadcast to resultReceiver.
     */
    private void dealWithWxOrderPay(WxPayOrderInfo wxPayOrderInfo) {

        // If registration fails, nothing is sent and no progress dialog is left open.
        if(!msgApi.registerApp(wxPayOrderInfo.getAppid())) {
            log_w("--registerApp失败");
            return;
        }
        PayReq req = new PayReq();
        // The dialog stays up until resultReceiver gets the payment result and closes it.
        showProgressDialog("等待支付");
        req.appId = wxPayOrderInfo.getAppid();
        req.partnerId = wxPayOrderInfo.getPartid();
        req.prepayId = wxPayOrderInfo.getPrepayid();
        req.packageValue = wxPayOrderInfo.getPackageName();
        req.nonceStr = wxPayOrderInfo.getNoncestr();
        req.timeStamp = wxPayOrderInfo.getTimestamp();
        req.sign = wxPayOrderInfo.getSign();
        System.out.println(req.appId+","+req.partnerId+","+req.prepayId+","+req.packageValue+","+req.nonceStr+","+req.timeStamp+","+req.sign);
        msgApi.sendReq(req);
    }
    /**
     * Handles the WeChat Pay result broadcast: it closes the waiting dialog and maps arrcode 0 to
     * success, -1 to failure and -2 to cancel.
     */
    private BroadcastReceiver resultReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                cancelProgressDialog();
                // A missing arrcode defaults to -2, so it counts as a cancel.
                int arrcode = intent.getIntExtra("arrcode",-2);
                switch (arrcode){
                    case -2:
                        //取消支付
                        dealWithLogoutClick();
                        break;
                    case 0:
                        // 支付成功
                        doWhenPaySuccess();
                        break;
                    case -1:
                        doWhenPayFailed();
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(resultReceiver);
    }

    /**
     * Shown after a payment succeeds; the export itself is not requested from here.
     */
    private void doWhenPaySuccess() {
        ToastUtil.showToast(mContext,"导出成功!");
    }
    private void doWhenPayFailed() {
        ToastUtil.showToast(mContext,"支付失败!");
    }
    private void dealWithLogoutClick() {
        ToastUtil.showToast(mContext,"已取消支付!");
    }
}
