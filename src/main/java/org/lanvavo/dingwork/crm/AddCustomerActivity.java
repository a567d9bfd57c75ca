/*
 * Lets the user choose whether a customer goes to the company's shared customers or to their own,
 * and acts on that choice according to the "type" extra. With TYPE_SHARE_ADD, either row returns a
 * result and closes: "1" with the user and company ids, or "2" with the user id. With TYPE_IMPORT,
 * only the company row is shown, and it posts the customers string to the import endpoint. With
 * any other type, including 0 when the extra is missing, each row opens CRMActivity. A successful
 * import sets importSuccess and shows a dialog that dismisses itself after 2500 ms, then closes
 * the page through finishSelf, which may report back to the caller.
 */
package org.lanvavo.dingwork.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 选择通过何种方式添加客户到共享客户／私密客户
 */
public class AddCustomerActivity extends BaseActivity {
    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private View layoutCompany;
    private View layoutMine;
    /**
     * Taken from the intent first. onCreate falls back to the user's company in the local
     * database, and if both are null the company row is hidden.
     */
    private Group groupinfo;
    private ImageView avatarImg;
    private TextView nameGroup;
    /**
     * 0 when the "type" extra is missing, which sends both rows down their default CRMActivity
     * branches.
     */
    private int type;   //从那里进的此页面，1为crm导入进的
    /**
     * Passed on to CRMActivity; the value "selectcustomer" also makes finishSelf return a result.
     */
    private String entranceType; //入口来源
    public static final int TYPE_IMPORT = 1; // 标识方式为导入客户到企业
    public static final int TYPE_SHARE_ADD = 2; //标识方式为共享客户调用添加客户
    /**
     * Set only by a successful import response. Together with TYPE_IMPORT, it changes how the back
     * key is handled.
     */
    private boolean importSuccess = false; //是否已经导入成功公司联系人

    public static void startAction(Activity act, Group groupinfo) {
        Intent intent = new Intent(act, AddCustomerActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        act.startActivity(intent);
    }

    public static void startAction(Activity act, Group groupinfo, String entranceType) {
        Intent intent = new Intent(act, AddCustomerActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("entrance", entranceType);
        act.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because a plain Context, unlike an Activity, has no task to
     * start the page in.
     */
    public static void startActionFromService(Context con, Group groupinfo, String entranceType) {
        Intent intent = new Intent(con, AddCustomerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("entrance", entranceType);
        con.startActivity(intent);
    }

    public static void startAction(Activity act, Group groupinfo, String customers, int type) {
        Intent intent = new Intent(act, AddCustomerActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("customers", customers);
        intent.putExtra("type", type);
        act.startActivity(intent);
    }

    /**
     * Started for result so that the TYPE_SHARE_ADD choice and the finish flag from finishSelf
     * reach the caller together with requestCode.
     */
    public static void startActionForesult(Activity act, String category, Group groupinfo,
                                           String customers, String entranceType, int type, int requestCode) {
        Intent intent = new Intent(act, AddCustomerActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("customers", customers);
        intent.putExtra("type", type);
        intent.putExtra("entrance", entranceType);
        intent.putExtra("category,", category);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addcustomer);
        super.onCreate(savedInstanceState);
        if (null == groupinfo) {
            groupinfo = GroupListDBClient.get(this).getCompany(getCurrentUser().getId());
        }
        if (null != groupinfo) {
            loadImageround(groupinfo.getgroup_avatar(), R.drawable.creat_company, avatarImg, null);
            nameGroup.setText(groupinfo.getShort_nameOrNick_name());
        }
        // The import sends only a company_id, so the personal row has no use in import mode and is
        // hidden.
        if (type == TYPE_IMPORT) {
            layoutMine.setVisibility(View.GONE);
        }
        // With no company at all, there is nothing to add to, so only the personal row remains.
        if (null == groupinfo) {
            layoutCompany.setVisibility(View.GONE);
        }

    }

    @Override
    protected boolean onKeyBack() {
        // After a successful import, back goes through finishSelf so that a "selectcustomer"
        // caller still receives its finish flag. Before that, or in other modes, this returns
        // false.
        if (type == TYPE_IMPORT && importSuccess) {
            finishSelf();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        layoutCompany = findViewById(R.id.list_compnay);
        layoutMine = findViewById(R.id.list_contact_lay);

        avatarImg = (ImageView) findViewById(R.id.company_avatar);
        nameGroup = (TextView) findViewById(R.id.group_name);
    }

    @Override
    protected void getExras() {
        groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
        type = getIntent().getIntExtra("type", 0);
        entranceType = getIntent().getStringExtra("entrance");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.add_customer);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared-customer mode adds nothing here. It hands type "1" with the user and
                // company ids back to the caller and closes.
                if (type == TYPE_SHARE_ADD) { //如果是共享客户增加
                    Intent i = new Intent();
                    i.putExtra("type", "1");
                    i.putExtra("user_id", getCurrentUser().getId());
                    i.putExtra("company_id", groupinfo.getGroup_id());
                    setResult(RESULT_OK, i);
                    finish();
                } else if (type == TYPE_IMPORT) { //导入客户到企业
                    // The customers string from the intent is sent unchanged as customer_id.
                    String customers = mIntent.getStringExtra("customers");
                    importCustomerToCompany(customers, groupinfo);
                } else {
                    CRMActivity.startAction(AddCustomerActivity.this, groupinfo, getResources().getString(R.string.add_customer),
                            entranceType, "1", "company");
                }
            }
        });
        layoutMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In shared mode, the personal choice returns type "2" with only the user id,
                // because no company is involved.
                if (type == TYPE_SHARE_ADD) {
                    Intent i = new Intent();
                    i.putExtra("type", "2");
                    i.putExtra("user_id", getCurrentUser().getId());
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    BaseUtil.setUmengEvent(mappContext, "490_add_customer", "entry", "linkman_my_customer");
                    CRMActivity.startAction(AddCustomerActivity.this, null, getResources().getString(R.string.add_customer),
                            entranceType, "1", "person");
                }
            }
        });
    }

    /**
     * Builds the form for the import request, passes it through BaseUtil.setCrmSignCommonData and
     * sends the returned map. Request id 394 is what callBackForServerData checks to recognise the
     * reply. groupinfo is dereferenced here, but the company row is hidden when it is null, so
     * this method is reached only with a group.
     */
    private void importCustomerToCompany(String customers, Group groupinfo) {
        String url = addCRMWebService("personal/customer/import_to_company");
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("company_id", groupinfo.getGroup_id());
        map.put("customer_id", customers);
        map.put("httptype", "crm");
        HashMap params = BaseUtil.setCrmSignCommonData(this, map);
        HttpRequest request = new HttpRequest(394, url, params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                // The parsed MResult does not decide the outcome; the raw JSON handled in
                // callBackForServerData does.
                return new MResult<BaseResult>(jo) {

                    @Override
                    public BaseResult parse(JSONObject jo) throws DataParseException {
                        return new BaseResult(jo);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private AlertDialog dlg;
    private Handler mHandler = new Handler();
    /**
     * Posted 2500 ms after the success dialog appears. It dismisses the dialog and closes the
     * page.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dlg.dismiss();
            finishSelf();
        }
    };

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        super.callBackForServerData(request, json);
        // Reacts only to the import request. errcode 0 counts as success; any other code shows the
        // server's msg as a toast, and JSON that cannot be parsed is only logged.
        if (request.getId() == 394) {
            try {
                JSONObject jb = new JSONObject(json);
                if (jb.getInt("errcode") == 0) {
                    importSuccess = true;
                    String msg = getResources().getString(R.string.success_import);
                    success_dialog(msg);
                } else {
                    Toast.makeText(AddCustomerActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    protected void success_dialog(String msg) {
        // The dialog window has no dim, and a touch outside it does not close it, so it normally
        // stays up until the timed runnable dismisses it.
        dlg = new AlertDialog.Builder(AddCustomerActivity.this, R.style.defdialog).create();
        dlg.getWindow().setDimAmount(0);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // The content layout is set after show() because the dialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        window.setContentView(R.layout.dialog_add_success);
        TextView tv = (TextView) window.findViewById(R.id.title);
        tv.setText(msg);
        mHandler.postDelayed(runnable, 2500);
    }

    private void finishSelf() {
        // Only a caller that entered with "selectcustomer" gets RESULT_OK with finish=true; other
        // entrances simply close.
        if ("selectcustomer".equals(entranceType)) {
            Intent i = new Intent();
            i.putExtra("finish", true);
            setResult(RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops it from dismissing the dialog and finishing after
        // the page is already destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
