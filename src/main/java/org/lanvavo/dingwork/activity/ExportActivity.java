/*
 * Lets the user export one record type (attendance, sign-in, tasks, approvals or reports) for a
 * chosen team and period, sent either to an email address or to the in-app "盯盘" destination. The
 * type, team, month or date range, and destination are kept in fields and views. The export button
 * then sends the matching server request: attendance (999) uses a signed "freeExport" call, and
 * every other type uses the "export_excel" system call. Attendance ranges of three or more months
 * instead open a payment picker, create an order through "appPay" and hand it to the Alipay SDK,
 * WeChat Pay or the balance path. Results come back through id-checked server callbacks, a
 * main-thread Handler for Alipay and a broadcast receiver for WeChat.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupListAdapter2;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.approve.data.ApproveStatus;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.ExportSelectWherePop;
import org.lanvavo.dingwork.dialog.MonthPickerDialog;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.ExportType;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.ExportTypeView;
import org.lanvavo.dingwork.view.StartEndTimeChooseLayout;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 导出
 */
public class ExportActivity extends BaseCompatActivity implements MonthPickerDialog.MonthSelListener {

    private ImageButton back;

    /**
     * Email last saved for this user, read in getExras; when non-empty, onCreate puts it in the
     * email field over the account email.
     */
    private String email_savedstr;

    private Button right, exportbtn;
    private TextView title, work_txt, month_txt, urltxt;
    private EditText editemail;
    private View typelay, monthlay, newexport, devideview, grouplay, allexportlay, nextimg_1, nextimg_group;
    private TextView group_name;

    /**
     * Number of months in the attendance date range, updated by the range picker; 3 or more
     * switches export_sign to the paid flow and sets the fee through BaseUtil.getSignCharge.
     */
    private int chooseMonths;

    /**
     * Selected export type code, matching getSel_work_type of the ExportType lists built in
     * onCreate; getExras overwrites this default from the intent, then the saved preference, then
     * 999.
     */
    private int sel_work_type = 2;//默认选中任务
    /**
     * Intent flag: 1 changes the title, and any non-zero value hides the type selector so the
     * caller's type stays fixed.
     */
    private int export_type = 0;

    /**
     * Team id sent with the export; filled from the intent's groupid or by tapping a team in the
     * group dialog, and cleared whenever a new type that needs a team is picked.
     */
    private String groupselid;
    private String groupid, groupname;
    /**
     * When true, set from the intent, the type row and team row are disabled and their arrows
     * hidden.
     */
    private boolean group_fixed = false;
    /**
     * Posts runnable2 with a delay from success_dialog; onDestroy removes it so finish() is not
     * called after destruction.
     */
    Handler mHandler = new Handler();

    private CharacterParser characterParser;
    /**
     * Sorts groups by pinyin ascending, with null pinyin last; e.g. pinyins "b", null, "a" sort to
     * "a", "b", null.
     */
    private Comparator<Group> comparator_pinyin = new Comparator<Group>() {

        @Override
        public int compare(Group item1, Group item2) {
            String str1 = item1.getPinyin(), str2 = item2.getPinyin();
            if (str1 != null && str2 != null) {
                // compareTo is called on str2 and its sign flipped, so the result is the same as
                // str1.compareTo(str2) reduced to -1, 0 or 1.
                if (str2.compareTo(str1) > 0)
                    return -1;
                else if (str2.compareTo(str1) == 0)
                    return 0;
                else
                    return 1;
            } else {
                // str1 null with str2 set gives 1, so str1 goes after; str1 set with str2 null
                // gives -1; both null are equal.
                return str1 == null ? (str2 == null ? 0 : 1) : -1;
            }
        }
    };

    private StartEndTimeChooseLayout signDatelay;
    private TextView signCoastTips;

    /**
     * Current-format types shown by ExportTypeView; each pairs a label with the code sent as
     * task_range or used to pick the attendance path.
     */
    private ArrayList<ExportType> nowtypelist;
    /**
     * Legacy approval types with codes 600–607, passed to ExportTypeView together with
     * hasoldApprove.
     */
    private ArrayList<ExportType> oldtypelist;

    ExportSelectWherePop exportSelectWherePop;
    private TextView  selectExportWhereTv;
    private ImageView selectExportWhereArrow;
    private ImageView exportWhereLineIv;
    private TextView remindTv1;
    private TextView remindTv2;

    private RelativeLayout selectExportWhereRl,exportToEmailRl;
    /**
     * 导出到哪个地方   1---邮箱    2---盯盘
     */
    int  selectExportType = 2;

    /**
     * Payment method picked in the pay dialog, kept so parseRechargeArriveData knows how to read
     * the order reply: 1 Alipay, 2 WeChat, 3 balance.
     */
    private int rechargeType;
    private IWXAPI msgApi;

    /**
     * Created while the activity is constructed, so it binds to the main looper and handleMessage
     * can touch views and show toasts.
     */
    private AlipayHandler alipayHandler = new AlipayHandler(ExportActivity.this);

    /**
     * Whether legacy approval data exists for this user; set from the cached preference or from
     * getHasOldData, and passed to the type picker.
     */
    private boolean  hasoldApprove = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        characterParser=CharacterParser.getInstance();

        // The account email is filled in first; a saved export email, if present, replaces it
        // further down.
        String user_email = getCurrentUser().getEmail();
        if(!isNull(user_email)){
            editemail.setText(user_email);
            editemail.setSelection(user_email.length());
        }
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so this value, used as a 1-based month, already names the
        // previous month; e.g. in March MONTH is 2 and the label becomes "YYYY-02".
        int month = calendar.get(Calendar.MONTH);

        // In January MONTH is 0, so the previous month is December of the year before.
        if(month == 0){
            month = 12;
            year--;
        }

        nowtypelist = new ArrayList<>();
        oldtypelist = new ArrayList<>();

        // Codes are unique across both lists, so freshExportType and the picker can find a label
        // from the code alone.
        nowtypelist.add(new ExportType("考勤",999));
        nowtypelist.add(new ExportType("签到",8));
        nowtypelist.add(new ExportType("任务",2));
        nowtypelist.add(new ExportType("请假",900));
        nowtypelist.add(new ExportType("加班",901));
        nowtypelist.add(new ExportType("换班",902));
        nowtypelist.add(new ExportType("出差",903));
        nowtypelist.add(new ExportType("采购",904));
        nowtypelist.add(new ExportType("请款",905));
        nowtypelist.add(new ExportType("报销",906));
        nowtypelist.add(new ExportType("办公用品申请",907));
        nowtypelist.add(new ExportType("用章申请",908));
        nowtypelist.add(new ExportType("自由审批",909));
        nowtypelist.add(new ExportType("日报",701));
        nowtypelist.add(new ExportType("周报",702));
        nowtypelist.add(new ExportType("月报",703));
        nowtypelist.add(new ExportType("进度汇报",704));
        nowtypelist.add(new ExportType("通用汇报",700));

        oldtypelist.add(new ExportType("请假",601));
        oldtypelist.add(new ExportType("公出",603));
        oldtypelist.add(new ExportType("出差",605));
        oldtypelist.add(new ExportType("加班",606));
        oldtypelist.add(new ExportType("报销",602));
        oldtypelist.add(new ExportType("采购",604));
        oldtypelist.add(new ExportType("请款",607));
        oldtypelist.add(new ExportType("通用审批",600));

        select(year, month);

        exportShowNew();
        freshExportType(sel_work_type);
        if(!isNull(email_savedstr)){
            editemail.setText(email_savedstr);
            editemail.setSelection(email_savedstr.length());
        }
        // Registered here and unregistered in onDestroy; it receives WeChat Pay results after
        // dealWithWxOrderPay.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));
        // The legacy-data check runs only when the type selector is visible and enabled, that is,
        // when neither export_type nor group_fixed locks the type.
        if(typelay.getVisibility() == View.VISIBLE && typelay.isEnabled()){
            // Cached tri-state per user: 0 means never checked (query the server), 1 means legacy
            // data exists, and -1, written by getHasOldData, means none and no further query.
            int save_data = PreferenceUtil.getIntWithDefault(mContext,getCurrentUser().getId() + "-hasoldapprove",0);
            if(save_data == 0){
                getHasOldData();
            }else if(save_data == 1){
                hasoldApprove = true;
            }
        }
    }

    /**
     * Syncs the type label, date controls and team row with a type code; if the code is in neither
     * list the label keeps its previous text.
     */
    private  void freshExportType(int type){
        hideSignDateLay();
        for (ExportType exportType:nowtypelist){
            if(exportType.getSel_work_type() == type){
                work_txt.setText(exportType.getName());
            }
        }
        for (ExportType exportType:oldtypelist){
            if(exportType.getSel_work_type() == type){
                work_txt.setText(exportType.getName());
            }
        }
        // Only attendance (999) swaps the month row for the start/end date range.
        if(type == 999){
            showSignDateLay();
        }
        if(isNeedGrouplay()) {
            grouplay.setVisibility(View.VISIBLE);
            // Pre-selects the team passed in the intent, but only when both its name and id were
            // given.
            if (!isNull(groupname) && !isNull(groupid)) {
                group_name.setText(groupname);
                groupselid = groupid;
            }
        }
    }
    /**
     * Attendance uses a date range in place of a single month; the two rows are never visible
     * together.
     */
    private void showSignDateLay() {
        monthlay.setVisibility(View.GONE);
        signDatelay.setVisibility(View.VISIBLE);
    }

    private void hideSignDateLay() {
        monthlay.setVisibility(View.VISIBLE);
        signDatelay.setVisibility(View.GONE);
    }

    private void exportShowNew() {
        // The "new" badge is hidden for new users or once listdialog has stored the
        // "action.exportworks" flag.
        newexport.setVisibility(getCurrentUser().isNewUser() || PreferenceUtil.getBoolean2(this, "action.exportworks") ? View.GONE : View.VISIBLE);
    }

    /**
     * Attendance export: checks team and email, saves the choices per user, then sends either the
     * paid flow (3+ months) or the free request with id 369, whose raw reply callBackForServerData
     * shows.
     */
    public void export_sign() {
        if (isNeedGrouplay() && isNull(groupselid)) {
            ToastUtil.showToast(mappContext, "请选择团队!");
            return;
        }

        final String email = editemail.getText().toString();

        // The email is checked only for the email destination; for "盯盘" any field content is
        // ignored, though it is still saved below.
        if(selectExportType ==1) {
            if (this.isNull(email)) {
                ToastUtil.showToast(mappContext, "请输入邮箱!");
                return;
            }
            if (!BaseUtil.isEmail(this, email)) {
                return;
            }
        }

        // Preference keys carry the user id so each account keeps its own last type, email and
        // team, which getExras reads back.
        String key = "export_type_" + getCurrentUser().getId();
        String skey = "export_email_" + getCurrentUser().getId();
        PreferenceUtil.putString2(mappContext, skey, email);
        PreferenceUtil.putInt2(mappContext, key, sel_work_type);

        if (isNeedGrouplay()) {
            key = "export_group_" + getCurrentUser().getId();
            PreferenceUtil.putString2(mappContext, key, groupselid);
        }

         // The choices are saved before this branch, so they persist even when the user goes on to
         // payment.
         if(chooseMonths >= 3){
            showPaySeldialog();
            return;
        }
        String date = month_txt.getText().toString();

        // The free request sends the date range from signDatelay; the month label read just above
        // is not used in this request.
        String url = addWebSignService("statistics/team/freeExport");
        HashMap<String, String> map = setSignCommonData(new HashMap<String, String>(), "statistics/team/freeExport");
        map.put("team_id", groupselid);
        map.put("user_id", getCurrentUser().getId());
        map.put("start_time", signDatelay.getStartTime());
        map.put("end_time", signDatelay.getEndTime());
        // Both the free and the paid attendance requests send keytype "2".
        map.put("keytype","2");

        if(1 == selectExportType) {

            map.put("export_type","1");
            map.put("email", email);
        }else if(2 == selectExportType) {

            map.put("export_type","2");
            map.put("dingpan_type", "0");
        }
        getDataFromServer(new HttpRequest(369, url, map) {
            @Override
            public Object parse(JSONObject result) throws DataParseException {
                return new MResult<BaseResult>(result) {
                    @Override
                    public BaseResult parse(JSONObject o) throws DataParseException {
                        return new BaseResult(o);
                    }
                };
            }
        });
    }

    /**
     * Export for all non-attendance types: same checks and preference saves as export_sign, then a
     * request with id 159 carrying the type code and the "yyyy-MM" month label; the 159 callbacks
     * show the progress dialog and the result toast.
     */
    private void export_excel() {
        if (isNeedGrouplay() && isNull(groupselid)) {
            ToastUtil.showToast(mappContext, "请选择团队!");
            return;
        }

        final String email = editemail.getText().toString();

        if(selectExportType ==1) {

            if (this.isNull(email)) {
                ToastUtil.showToast(mappContext, "请输入邮箱!");
                return;
            }
            if (!BaseUtil.isEmail(this, email)) {
                return;
            }
        }

        String key = "export_type_" + getCurrentUser().getId();
        String skey = "export_email_" + getCurrentUser().getId();
        PreferenceUtil.putInt2(mappContext, key, sel_work_type);
        PreferenceUtil.putString2(mappContext, skey, email);

        if (isNeedGrouplay()) {
            key = "export_group_" + getCurrentUser().getId();
            PreferenceUtil.putString2(mappContext, key, groupselid);
        }

        String date = month_txt.getText().toString();

        String url = addSysWebService("system_service.php?action=export_excel");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());

        map.put("task_range", String.valueOf(sel_work_type));
        map.put("task_year_month", date);

        // The team id is sent only for types that need one; tasks (2) export without a team.
        if (isNeedGrouplay()) {
            map.put("workgroup_id", groupselid);
        }

        // 用户选择导出的方式，1是邮箱，2是盯盘
        if(1 == selectExportType) {

            map.put("export_type","1");
            map.put("email", email);
        }else if(2 == selectExportType) {

            map.put("export_type","2");
            map.put("dingpan_type", "0");
        }

        getDataFromServer(new HttpRequest(159, url, map) {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject o) throws DataParseException {
                        return new BaseResult(o);
                    }
                };
            }
        });
    }

    /**
     * 先简单判断一下是否有老的审批数据
     */
    private  void getHasOldData(){

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());

        getDataFromServer("https://approval.example/app/index/oldApproval", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject result) throws DataParseException {
                return new NewResult<>(result, ApproveStatus.class);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // A status above 0 stores 1 and sets the flag; any other status stores -1.
                // Failures store nothing, so the query runs again on the next opening.
                NewResult<ApproveStatus> result = (NewResult<ApproveStatus>) response;
                ApproveStatus statu_list = result.getData();
                if(statu_list.getStatus() > 0){
                    PreferenceUtil.putInt2(mContext, getCurrentUser().getId() + "-hasoldapprove", 1);
                    hasoldApprove = true;
                }else{
                    PreferenceUtil.putInt2(mContext, getCurrentUser().getId() + "-hasoldapprove", -1);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
            }

            @Override
            public void onNetFailure(HttpRequest request) {
            }
        });
    }

     /**
      * Opens the destination dropdown under its row and applies the picked destination to
      * selectExportType and to the visible rows.
      */
     private void showSelectExportToWhere() {

         exportSelectWherePop = new ExportSelectWherePop(ExportActivity.this,selectExportType);
         exportSelectWherePop.showAsDropDown(selectExportWhereRl);
         // The arrow points up while the popup is open; the dismiss listener below resets it.
         selectExportWhereArrow.setImageResource(R.drawable.export_arrow_up);
         exportSelectWherePop.setOnClickPopupWindowItemListener(new ExportSelectWherePop.OnClickPopupWindowItemListener() {
             @Override
             public void onClickPopupWindowItem(int exportType) {

                 selectExportType= exportType;

                 // For "盯盘" the email row, its divider and the help link are hidden and the second
                 // hint line is shown; for email the reverse.
                 if (2 == exportType ){

                     selectExportWhereTv.setText("个人盯盘");
                     exportWhereLineIv.setVisibility(View.GONE);
                     exportToEmailRl.setVisibility(View.GONE);
                     remindTv1.setText(getResources().getText(R.string.dingpanhint));
                     remindTv2.setVisibility(View.VISIBLE);
                     urltxt.setVisibility(View.GONE);
                 }else if ( 1 == exportType ){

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

    /**
     * Every type except tasks (2) needs a team, so this decides team validation, the team row and
     * the team parameters.
     */
    private boolean isNeedGrouplay() {
        return sel_work_type != 2;
    }

    @Override
    protected void onDestroy() {

        try
        {
            // Drops a pending runnable2 so the delayed finish() cannot run on a destroyed
            // activity.
            if (mHandler != null && runnable2 != null)
                mHandler.removeCallbacks(runnable2);
        }catch (Exception e){
        }

        unregisterReceiver(resultReceiver);
        dlg = null;
        super.onDestroy();
    }

    private AlertDialog dlg;

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // Only the free attendance export (369) is read from the raw reply: errcode 0 means
        // success, otherwise errmsg if present, otherwise a generic failure; a parse error also
        // counts as failure.
        if (request.getId() == 369) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.getInt("errcode") == 0) {
                    ToastUtil.showToast(mContext, "导出成功!");
                } else {
                    if (object.isNull("errmsg"))
                        ToastUtil.showToast(mContext, "导出失败!");
                    else
                        ToastUtil.showToast(mContext, object.getString("errmsg"));
                }
            } catch (Exception e) {
                ToastUtil.showToast(mContext, "导出失败!");
            }
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Success of the Excel export (159) shows a toast; the activity stays open.
        if (request.getId() == 159) {
            ToastUtil.showToast(mContext, "导出成功!");
            return;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        if (request.getId() == 159) {
            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        typelay = (View) findViewById(R.id.typelay);
        monthlay = (View) findViewById(R.id.monthlay);
        devideview = (View) findViewById(R.id.temp4);
        work_txt = (TextView) findViewById(R.id.work_txt);
        month_txt = (TextView) findViewById(R.id.month_txt);
        newexport = (View) findViewById(R.id.newexport);
        editemail = (EditText) findViewById(R.id.editemail);
        exportbtn = (Button) findViewById(R.id.exportbtn);
        urltxt = (TextView) findViewById(R.id.urltxt);
        grouplay = (View) findViewById(R.id.grouplay);
        group_name = (TextView) findViewById(R.id.group_name);
        allexportlay = (View) findViewById(R.id.allexportlay);
        nextimg_1 = (View) findViewById(R.id.nextimg_1);
        // The team row's arrow has id temp0; groupdialog toggles its selected state by that id.
        nextimg_group = (View) findViewById(R.id.temp0);
        signDatelay = (StartEndTimeChooseLayout) findViewById(R.id.layout_time_sign);
        signCoastTips = (TextView) findViewById(R.id.tips_sign);

        selectExportWhereTv =(TextView)findViewById(R.id.selectExportWhereTv);
        selectExportWhereArrow =(ImageView)findViewById(R.id.selectExportWhereArrow);
        selectExportWhereRl =(RelativeLayout)findViewById(R.id.selectExportWhereRl);
        exportWhereLineIv =(ImageView)findViewById(R.id.exportWhereLineIv);
        exportToEmailRl =(RelativeLayout)findViewById(R.id.exportToEmailRl);

        remindTv1 =(TextView)findViewById(R.id.remindTv1);
        remindTv2 =(TextView)findViewById(R.id.remindTv2);
    }

    @Override
    protected void getExras() {
        export_type = mIntent.getIntExtra("export_type", 0);
        sel_work_type = mIntent.getIntExtra("export_item_type", 0);

        String key = "export_type_" + getCurrentUser().getId();
        String skey = "export_email_" + getCurrentUser().getId();
        // A missing preference reads as 0 here, which is why 0 is treated as "not set" and falls
        // back to 999.
        if (sel_work_type == 0)
            sel_work_type = PreferenceUtil.getInt2(mappContext, key);
        if (sel_work_type == 0)
            sel_work_type = 999;
        email_savedstr = PreferenceUtil.getString2(this, skey);
        groupname = mIntent.getStringExtra("groupname");
        groupid = mIntent.getStringExtra("groupid");
        group_fixed = mIntent.getBooleanExtra("group_fixed", false);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.title_bottom_line).setVisibility(View.INVISIBLE);
        if (export_type == 1)
            title.setText("导出互动任务");
        else
            title.setText("导出");
        right.setVisibility(View.INVISIBLE);

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typelay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listdialog();
            }
        });
        monthlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                month_dialog();
            }
        });
        exportbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Attendance takes the signed statistics path, which may require payment; all
                // other types take the free Excel path.
                if (sel_work_type == 999) {
                    export_sign();
                } else
                    export_excel();

            }
        });
        urltxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mappContext, ShouceActivity.class);
                intent.putExtra("type", 19);
                startActivity(intent);
            }
        });



        if (export_type != 0) {
            typelay.setVisibility(View.GONE);
            devideview.setVisibility(View.GONE);
        }
        grouplay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                groupdialog();
            }
        });
        if (group_fixed) {
            nextimg_1.setVisibility(View.GONE);
            nextimg_group.setVisibility(View.GONE);
            // Disabling typelay also makes onCreate skip the legacy-data check, since it requires
            // the row to be enabled.
            typelay.setEnabled(false);
            grouplay.setEnabled(false);
        }

        signDatelay.setmActivity(this);
        // Each range change stores the month count and lets BaseUtil.setChargeSign relabel the
        // export button for that count.
        signDatelay.setOnMonthChange(new StartEndTimeChooseLayout.OnMonthChange() {
            @Override
            public void onMonthChange(int months) {
                chooseMonths = months;
                BaseUtil.setChargeSign(exportbtn, chooseMonths);
            }
        });
        // The default range runs from the first day of the current month to today.
        signDatelay.setStartTime(BaseUtil.getFirstDayOfMonthStr());
        signDatelay.setEndTime(BaseUtil.getnowdaystr());
        String tips = signCoastTips.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        // Colors only the "点击查看>>" part of the tip text; the whole tip opens ChargeTipsActivity.
        int sindex = tips.indexOf("点击查看>>");
        int eindex = sindex + "点击查看>>".length();
        builder.setSpan(new ForegroundColorSpan(0xFF2DC4B9), sindex, eindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signCoastTips.setText(builder);
        signCoastTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ChargeTipsActivity.class));
            }
        });


        selectExportWhereRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the dropdown is not covered by it.
                mInputMethodManager.hideSoftInputFromWindow(editemail.getWindowToken(), 0);
                showSelectExportToWhere();
            }
        });


    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        if (request.getId() == 159) {
            showProgressDialog("请稍后");
        }

    }

    /**
     * 弹出年月选择框
     */
    private void month_dialog() {
        // An empty minimum makes onYearMonthPicker allow five years back; sign-in (8) and
        // attendance (999) get a fixed earliest month.
        String minDate = "";

        if (sel_work_type == 8 || sel_work_type == 999) {
            minDate = "2017-10-01";
        }

        onYearMonthPicker("", month_txt.getText().toString(), minDate);
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 159) {
            cancelProgressDialog();
        }
    }

    /**
     * Opening the type picker counts as having seen the feature, so the flag is stored and the
     * badge refreshed before the picker shows.
     */
    private void listdialog() {

        PreferenceUtil.putBoolean2(this, "action.exportworks", true);

        exportShowNew();
        findViewById(R.id.nextimg_1).setSelected(true);

        showTypes();
    }


    /**
     * 切换团队对话框
     */
    private void groupdialog() {
        ArrayList<Group> grouplist;
        if (sel_work_type == 999 || sel_work_type == 8) {
            grouplist = getRealDepartment();
        } else
            grouplist = getJoinedTeamsCompany();
        // A null or empty list shows a toast and no dialog opens.
        if (grouplist == null || grouplist.size() == 0) {
            ToastUtil.showToast(mappContext, "您还没有团队!");
            return;
        }

        // Pinyin is derived only for companies (type 2) with a short name; other groups keep
        // whatever pinyin they already carry for the comparator.
        for (Group group : grouplist) {
            if (group.getGroup_type() == 2) {
                String value = group.getShort_name();
                if (!isNull(value)) {
                    value = characterParser.getSelling(value);
                    group.setPinyin(value);
                }
            }
        }
        if (sel_work_type == 999 || sel_work_type == 8) {
            grouplist = sortGroupList(grouplist);
        } else
            Collections.sort(grouplist, comparator_pinyin);
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                findViewById(R.id.temp0).setSelected(false);
            }
        });
        // The team arrow stays selected while the dialog is open and is cleared by the dismiss
        // listener.
        findViewById(R.id.temp0).setSelected(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_grouplist);
        ListView list = (ListView) window.findViewById(R.id.list);
        GroupListAdapter2 adapter = new GroupListAdapter2(mContext,
                grouplist);
        // Taps on a list row go to groupitemclicklistener, which reads the Group from the row's
        // tag.
        adapter.setseloneclicklistener(groupitemclicklistener);
        list.setAdapter(adapter);
    }

    /**
     * Builds the department order: each company (type 2) followed by the type 1 groups whose
     * company_id equals its group_id, then all type 0 groups. E.g. [A(1, company C), C(2), P(0)]
     * becomes [C, A, P]; type 1 groups with no matching company in the list, and any other type,
     * are left out.
     */
    private ArrayList<Group> sortGroupList(ArrayList<Group> glist) {
        ArrayList<Group> tempList = new ArrayList<>();
        ArrayList<Group> personalAppLication = new ArrayList<>();
        for (int i = 0; i < glist.size(); i++) {
            if (2 == glist.get(i).getGroup_type()) {

                tempList.add(glist.get(i));
                // The inner scan covers the whole list, so matching groups are found no matter
                // where they stand relative to their company.
                for (int j = 0; j < glist.size(); j++) {
                    if (1 == glist.get(j).getGroup_type()
                            && glist.get(i).getGroup_id().equals(glist.get(j).getCompany_id())) {
                        tempList.add(glist.get(j));
                    }
                }

            } else if (glist.get(i).getGroup_type() == 0) {
                personalAppLication.add(glist.get(i));
            }
        }
        ArrayList<Group> tempList2 = new ArrayList<>();
        tempList2.addAll(tempList);
        tempList2.addAll(personalAppLication);
        return  tempList2;
    }

    /**
     * Run two seconds after success_dialog: closes the dialog and leaves the screen.
     */
    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            if (null != dlg)
                dlg.dismiss();
            finish();
        }
    };

    private OnClickListener groupitemclicklistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores the Group under R.id.TAG; companies show their short name when
            // set, others their nickname.
            Group item = (Group) v.getTag(R.id.TAG);
            if (item != null) {
                String name = item.getNickname();
                if (item.getGroup_type() == 2) {
                    String short_name = item.getShort_name();
                    if (!isNull(short_name)) name = short_name;
                }
                group_name.setText(name);
                groupselid = item.getGroup_id();
            }
            // The dialog is dismissed even when the tapped row had no Group tag, leaving the
            // selection unchanged.
            dlg.dismiss();
        }
    };

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void select(int year, int monthOfYear) {
        if (monthOfYear < 10)
            month_txt.setText(String.valueOf(year) + "-0"
                    + String.valueOf(monthOfYear));
        else
            month_txt.setText(String.valueOf(year) + "-"
                    + String.valueOf(monthOfYear));
    }

    /**
     * Shows a non-cancelable success dialog and posts runnable2 to close it and finish the
     * activity after 2000 ms.
     */
    protected void success_dialog() {
        dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_delete_success);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("导出成功!");
        mHandler.postDelayed(runnable2, 2000);
    }

    /**
     * Department source for attendance and sign-in: groups stored for this user, passed through
     * AllUserDBClient.getJoinedGroups.
     */
    private ArrayList<Group> getRealDepartment() {
        GroupListDBClient grouplistdb = GroupListDBClient.get(mappContext);
        ArrayList<Group> middleGroup = grouplistdb.select(getCurrentUser().getId());
        return getRealDepartmentFromAllGroups(middleGroup);
    }

    private AllUserDBClient alluserClient;

    private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> list) {
        // The client is created lazily on first use and kept for later calls.
        if (alluserClient == null) {
            alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        }
        return alluserClient.getJoinedGroups(
                getCurrentUser().getId(), list);
    }

    /**
     * Team source for the other types: stored groups without type 1 entries, then with the
     * companies flagged by member_status 3 removed.
     */
    private ArrayList<Group> getJoinedTeamsCompany() {
        GroupListDBClient grouplistdb = GroupListDBClient.get(mappContext);
        ArrayList<Group> templist = grouplistdb.select(getCurrentUser().getId());
        ArrayList<Group> joinedGroupsAndCompany = getJoinedGroupsAndCompany(templist);

        // 去除未加入的公司
        int isNoJoinedCompanyIndex = 0;
        boolean isNeedRemove = true;
        // Each pass removes at most one match and rescans from the start, so removing an item
        // never shifts an index mid-loop; it stops when a full pass finds none.
        while (isNeedRemove) {
            isNeedRemove = false;
            for (int i = 0; i < joinedGroupsAndCompany.size(); i++) {
                Group group = joinedGroupsAndCompany.get(i);
                if (group.getGroup_type() == 2 && group.getMember_status() == 3) {
                    isNeedRemove = true;
                    isNoJoinedCompanyIndex = i;
                    break;
                }
            }

            if (isNeedRemove) {
                joinedGroupsAndCompany.remove(isNoJoinedCompanyIndex);
            }
        }
        return joinedGroupsAndCompany;
    }

    /**
     * Copies every group except type 1 into a new list; a null input gives an empty list.
     */
    public ArrayList<Group> getJoinedGroupsAndCompany(ArrayList<Group> list) {
        ArrayList<Group> tempList = new ArrayList<Group>();
        if (list != null) {
            for (Group group : list) {
                if (group.getGroup_type() == 1) {
                    continue;
                }
                tempList.add(group);
            }
        }
        return tempList;
    }

    /**
     * Opens a year-month wheel picker that starts at the current label (or today when it is empty)
     * and writes the picked month back into month_txt.
     */
    public void onYearMonthPicker(String titleString, String defaultTime,
                                  String minTime) {
        Calendar defaultCal = null;
        if (!isNull(defaultTime)) {
            defaultCal = BaseUtil.TransCalendarFormat(defaultTime, "yyyy-MM");
        } else {
            defaultCal = Calendar.getInstance();
        }
        int defaultYear = defaultCal.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added before the value is given to the picker.
        int defaultMonth = defaultCal.get(Calendar.MONTH) + 1;
        int defaultDay = defaultCal.get(Calendar.DAY_OF_MONTH);

        MyDatePicker picker = new MyDatePicker(this, 1);

        if (isNull(minTime)) {
            // Without a minimum the range starts on 1 January five years before the default year,
            // e.g. default 2022 gives a start in 2017.
            picker.setRangeStart(defaultYear - 5, 1, 1);// 向前5年
        } else {
            Calendar minCal = BaseUtil.TransCalendar2(minTime);
            picker.setRangeStart(minCal.get(Calendar.YEAR),
                    minCal.get(Calendar.MONTH) + 1,
                    minCal.get(Calendar.DAY_OF_MONTH));
        }
        // The range ends on 31 December ten years after the default year.
        picker.setRangeEnd(defaultYear + 10, 12, 31);// 向后10年
        picker.setSelectedItem(defaultYear, defaultMonth);
        picker.setResetWhileWheel(false);
        if (!isNull(titleString)) {
            picker.setTitleText(titleString);
        }
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // A one-digit month is zero-padded so the label always matches the "yyyy-MM"
                // format parsed here and sent as task_year_month.
                if (month.length() == 1) {
                    month_txt.setText(year + "-0" + month);
                } else {
                    month_txt.setText(year + "-" + month);
                }
            }
        });

        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                findViewById(R.id.nextimg_2).setSelected(false);
            }
        });
        picker.show();
        // Marks the month arrow selected after showing; the dismiss listener clears it.
        findViewById(R.id.nextimg_2).setSelected(true);
    }

    /**
     * Shows the payment-method dialog with the fee for chooseMonths; the chosen method comes back
     * through paySelListener.
     */
    private  void  showPaySeldialog(){

        FragmentDialogArrivePaySelType paySelDialog = new FragmentDialogArrivePaySelType();

        Bundle bundle = new Bundle();
        String chargeStr = BaseUtil.getSignCharge(chooseMonths);
        bundle.putString("money", chargeStr);
        bundle.putInt("payIndex",0);
        paySelDialog.setArguments(bundle);
        paySelDialog.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        paySelDialog.setPaySelListener(paySelListener);

    }

    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int rechargeType) {
            dealWithArriveRechargeClick(rechargeType);
        }
    };

    /**
     * Creates a paid attendance export order with id 543: same team, range and destination fields
     * as the free export, but the range is sent as start_date/end_date, along with the pay type
     * and the fee.
     */
    private void dealWithArriveRechargeClick(int rechargeType) {

        // Stored so parseRechargeArriveData, called from the network callback, can read the order
        // reply for the right method.
        this.rechargeType = rechargeType;
        HashMap<String,String> params = new HashMap<>();
        String url = addWebSignService("statistics/team/appPay");
        HashMap<String, String> map = setSignCommonData(params, "statistics/team/appPay");

        map.put("team_id", groupselid);
        map.put("user_id", getCurrentUser().getId());

        map.put("start_date",signDatelay.getStartTime());
        map.put("end_date", signDatelay.getEndTime());
        map.put("paytype",String.valueOf(rechargeType));
        map.put("devicetype","2");
        String monney = BaseUtil.getSignCharge(chooseMonths);
        map.put("money",monney);
        map.put("keytype","2");

        if(1 == selectExportType){

            map.put("export_type","1");
            map.put("email",editemail.getText().toString());
        }else if(2 == selectExportType){

            map.put("export_type","2");
            map.put("dingpan_type", "0");
        }


        HttpRequest request = new HttpRequest(543,url,map) {
            @Override
            public Object parse(JSONObject result) {
                BaseResult_New<JsonObject> object = BaseResult_New.fromJsonObject(result.toString(), JsonObject.class);
                return object;
            }
        };

        // This request goes through NetWorkBuilder, so its result reaches the callback below, not
        // the activity's server callbacks; onFailure shows the server message or a generic one.
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<JsonObject>() {


            @Override
            public void onSuccess(HttpRequest request, JsonObject result) {
                if (request.getId() != 543) {
                    return;
                }
                parseRechargeArriveData(result);
            }
            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                if (TextUtils.isEmpty(result.getMsg())) {
                    ToastUtil.showToast(ExportActivity.this.mContext, "请求失败！");
                } else {
                    ToastUtil.showToast(ExportActivity.this.mContext, result.getMsg());
                }
            }

            @Override
            public void onAfter(HttpRequest request) {
            }
        });
    }

    /**
     * Starts the payment for the stored method: Alipay runs on a worker thread, WeChat sends a
     * PayReq, balance counts as paid at once; reply parse errors are printed and otherwise
     * ignored.
     */
    private void parseRechargeArriveData(JsonObject result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            switch (this.rechargeType) {
                case 1: // alipay
                    AlipayOrderInfo orderInfo = new AlipayOrderInfo(jsonObject);
                    Thread thread = new AlipayThread(orderInfo.getResult());
                    thread.start();
                    break;
                case 2://wxpay
                    // The WeChat API is created with a null app id; dealWithWxOrderPay registers
                    // the app id from the order before sending.
                    msgApi = WXAPIFactory.createWXAPI(ExportActivity.this, null);
                    WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(jsonObject);
                    dealWithWxOrderPay(wxPayOrderInfo);
                    break;
                case 3://balance
                    doWhenPaySuccess();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For balance payment the wallet is also refreshed through the application instance.
        if (3 == rechargeType) {
            DingdingApplication.getInstance().get_my_wallet();
            doWhenPaySuccess();
        }
    }



    /**
     * Sends the order as a WeChat PayReq and shows a waiting dialog that resultReceiver closes
     * when the result broadcast arrives.
     */
    private void dealWithWxOrderPay(final WxPayOrderInfo orderInfo) {

        // When registration fails the method returns before the progress dialog is shown, so no
        // dialog is left waiting for a broadcast.
        if (!msgApi.registerApp(orderInfo.getAppid())) {

            log_w("--registerApp失败");
            return;
        }
        PayReq req = new PayReq();

        showProgressDialog("等待支付");

        req.appId = orderInfo.getAppid();
        req.partnerId = orderInfo.getPartid();
        req.prepayId = orderInfo.getPrepayid();
        req.packageValue = orderInfo.getPackageName();
        req.nonceStr = orderInfo.getNoncestr();
        req.timeStamp = orderInfo.getTimestamp();
        req.sign = orderInfo.getSign();
        msgApi.sendReq(req);
    }

    private  void doWhenPaySuccess(){

        ToastUtil.showToast(mContext,"导出成功!");
    }

    private  void doWhenPayFailed(){

        ToastUtil.showToast(mContext,"支付失败!");
    }


    // 处理导出时点击取消支付
    private void dealWithLogoutClick() {
        ToastUtil.showToast(mContext, "已取消支付!");
    }

    /**
     * Runs the Alipay SDK's blocking payV2 call off the main thread and posts its result map to
     * alipayHandler.
     */
    private class AlipayThread extends Thread {
        private static final int SDK_PAY_FLAG = 1;

        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(ExportActivity.this.mContext);
            //调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // what is 1, matching AlipayHandler's SDK_PAY_FLAG, so the handler recognises the
            // message.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            alipayHandler.sendMessage(msg);

        }
    }

    /**
     * Turns the Alipay result status into feedback: "9000" success, "6001" cancel, "8000" result
     * pending, any other failure.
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

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        doWhenPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {

                        dealWithLogoutClick();
                    }else if(TextUtils.equals(resultStatus,"8000")){

                        Toast.makeText(context,"支付结果确认中",Toast.LENGTH_SHORT).show();
                    }else{

                        doWhenPayFailed();

                    }
                }
                default:
                    break;
            }
        }
    }

    /**
     * Receives WeChat Pay results: always closes the waiting dialog, then 0 means success, -1
     * failure, and -2 or a missing code means cancel.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                cancelProgressDialog();
                int arrcode = intent.getIntExtra("arrcode", -2);
                switch (arrcode) {
                    case 0:
                        doWhenPaySuccess();
                        break;
                    case -1:
                        doWhenPayFailed();
                        break;
                    case -2:
                        dealWithLogoutClick();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Opens the type picker with both lists and the legacy flag; a pick resets the team choice and
     * switches between attendance and non-attendance controls.
     */
    private void showTypes(){

        ExportTypeView exportTypeView = new ExportTypeView(ExportActivity.this,nowtypelist,oldtypelist,sel_work_type,hasoldApprove);

        exportTypeView.setOnTypeClickListener(new ExportTypeView.OnTypeClickListener() {
            @Override
            public void onTypeClick(ExportType type) {

                work_txt.setText(type.getName());
                sel_work_type = type.getSel_work_type();

                // A new type drops any earlier team choice, so a team valid for one type is not
                // reused for another.
                if (isNeedGrouplay()) {
                    grouplay.setVisibility(View.VISIBLE);
                    group_name.setText("");
                    groupselid = "";

                } else {
                    grouplay.setVisibility(View.GONE);
                }

                if (sel_work_type == 999) {
                    showSignDateLay();
                    signCoastTips.setVisibility(View.VISIBLE);
                    // Attendance restores the charge label for the current month count; other
                    // types reset the button to plain "导出".
                    BaseUtil.setChargeSign(exportbtn, chooseMonths);
                } else {
                    hideSignDateLay();
                    signCoastTips.setVisibility(View.GONE);
                    exportbtn.setText("导出");
                }
            }
        });

        exportTypeView.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                findViewById(R.id.nextimg_1).setSelected(false);
            }
        });

        exportTypeView.show();
    }
}
