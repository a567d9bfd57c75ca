/*
 * Lets a company administrator compose and send a request to link their company with a target
 * company, as either its parent or its child. Intent extras supply both company ids and names plus
 * a source label. Two toggle views choose the direction, and applyParentSon later reads that
 * selection back to decide which id is sent as motherid and which as childid. submit builds the
 * message, then applyParentSon posts request 704, whose progress, success and failure are handled
 * in the activity callbacks below.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.IknowDialog;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 添加子/母公司申请验证
 */

public class AddParentCompanyVerifyActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView send;
    private TextView text_title;
    private ImageView title_bottom_line;
    private TextView addSonCompanyTv;
    private TextView addParentCompanyTv;
    private TextView verifyTv;
    private EditText verifyEt;
    private ImageView deleteVerifyIv;
    /**
     * Filled from intent extras in getExras. The names are concatenated into the verify sentence,
     * so a missing extra appears there as the text "null".
     */
    String myCompanyId;
    String myCompanyName;
    String targetCompanyId;
    String targetCompanyName;
    String fromstr;

    /**
     * Source labels compared against fromstr in applyParentSon to pick origin codes 1 to 5. They
     * are public, static and not final, so reassigning one changes that mapping.
     */
    public static String FROM_SEARCH = "搜索";
    public static String FROM_SAOYISAO = "扫一扫";
    public static String FROM_CREATE = "创建";
    public static String FROM_HISTORY = "历史添加";
    public static String FROM_NEARBY = "附近企业";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_parent_company_verify);

        // Starts in the parent direction, so one toggle is selected and verifyTv already holds the
        // sentence that submit will send.
        selectAddParentCompany(true);
    }


    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        send = (TextView) findViewById(R.id.send);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        addSonCompanyTv = (TextView) findViewById(R.id.addSonCompanyTv);
        addParentCompanyTv = (TextView) findViewById(R.id.addParentCompanyTv);
        verifyTv = (TextView) findViewById(R.id.verifyTv);
        verifyEt = (EditText) findViewById(R.id.verifyEt);
        deleteVerifyIv = (ImageView) findViewById(R.id.deleteVerifyIv);
    }

    @Override
    protected void getExras() {
        myCompanyId = mIntent.getStringExtra("myCompanyId");
        myCompanyName = mIntent.getStringExtra("myCompanyName");
        targetCompanyId = mIntent.getStringExtra("targetCompanyId");
        targetCompanyName = mIntent.getStringExtra("targetCompanyName");
        fromstr = mIntent.getStringExtra("fromstr");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        send.setOnClickListener(this);
        addSonCompanyTv.setOnClickListener(this);
        addParentCompanyTv.setOnClickListener(this);
        deleteVerifyIv.setOnClickListener(this);

        // The watcher shows the clear button only while the field holds text.
        verifyEt.addTextChangedListener(watcher);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left: {
                finish();
                break;
            }
            case R.id.addParentCompanyTv: {
                selectAddParentCompany(true);
                break;
            }
            case R.id.addSonCompanyTv: {
                selectAddParentCompany(false);
                break;
            }
            // Setting empty text fires the watcher, which hides this clear button again.
            case R.id.deleteVerifyIv: {
                verifyEt.setText("");
                verifyEt.setSelection(0);
                break;
            }
            case R.id.send: {
                submit();
                break;
            }
        }
    }


    /**
     * Keeps the two toggles mutually exclusive and rewrites verifyTv to match. This text becomes
     * the message body, while the toggle state decides the id direction. Example: with
     * myCompanyName A, nickname B, targetCompanyName C and isAdd true, the text is
     * 我是A管理员B,希望将C添加为母公司.
     */
    private void selectAddParentCompany(boolean isAdd) {
        if (isAdd) {
            addParentCompanyTv.setSelected(true);
            addSonCompanyTv.setSelected(false);
            verifyTv.setText("我是" + myCompanyName + "管理员" + getCurrentUser().getNickname() + ",希望将" + targetCompanyName + "添加为母公司");
        } else {
            addSonCompanyTv.setSelected(true);
            addParentCompanyTv.setSelected(false);
            verifyTv.setText("我是" + myCompanyName + "管理员" + getCurrentUser().getNickname() + ",希望将" + targetCompanyName + "添加为子公司");
        }
    }


    private void submit() {

        // Stored in a field because applyParentSon reads it without a parameter. The generated
        // sentence is always sent, and the trimmed user text is appended after a full-width period
        // only when it is non-blank. Example: sentence S plus input "  hi " gives S。hi.
        verifyTvString = verifyTv.getText().toString().trim();
        String verifyString = verifyEt.getText().toString().trim();

        if (!TextUtils.isEmpty(verifyString)) {
            verifyTvString = verifyTvString + "。" + verifyString;
        }

        applyParentSon();
    }

    /**
     * Holds a value only after submit has run. applyParentSon sends it as the message value.
     */
    private String verifyTvString;

    /*********************************************   网络请求     ********************************************************/

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                deleteVerifyIv.setVisibility(View.GONE);
            } else {
                deleteVerifyIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private void applyParentSon() {
        // The toggle state alone sets the direction. With the child toggle selected, my company is
        // the mother and the target is the child, and addchild is 1. Otherwise the roles swap and
        // addchild is 0.
        boolean select_addson = addSonCompanyTv.isSelected();

        HashMap<String, String> map = new HashMap<>();

        if (select_addson) {
            map.put("addchild", "1");
            map.put("motherid", myCompanyId);
            map.put("childid", targetCompanyId);
        } else {
            map.put("addchild", "0");
            map.put("motherid", targetCompanyId);
            map.put("childid", myCompanyId);
        }

        map.put("message", verifyTvString);

        // Any fromstr that matches none of the five labels, including null, leaves origin out of
        // the map entirely.
        if (FROM_SEARCH.equals(fromstr)) { //1 搜索
            map.put("origin", "1");
        } else if (FROM_SAOYISAO.equals(fromstr)) {  //2 扫一扫
            map.put("origin", "2");
        } else if (FROM_CREATE.equals(fromstr)) {  //创建
            map.put("origin", "3");
        } else if (FROM_HISTORY.equals(fromstr)) {  //历史添加
            map.put("origin", "4");
        } else if (FROM_NEARBY.equals(fromstr)) {  //附近企业
            map.put("origin", "5");
        }

        // Id 704 ties this request to the branches in the callbacks below. The response is parsed
        // into a GResult wrapping a plain BaseResult, and no payload field is read afterwards.
        HttpRequest request = new HttpRequest(704, "https://gateway.service.example/v1/organization/child/creat", map) {
            @Override
            public Object parse(JSONObject data) throws DataParseException {

                return new GResult<BaseResult>(data) {
                    @Override
                    public BaseResult parse(JSONObject data) throws DataParseException {
                        return new BaseResult(data);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);

    }


    /**
     * Builds an IknowDialog with the given title and message and a listener whose acknowledge
     * action does nothing. The msg argument may be empty, as in the 602 case.
     */
    private void showApplyErrorDialog(String title, String msg) {
        IknowDialog dialog = new IknowDialog(mContext, title, msg);
        dialog.setOnDialogClickListener(new IknowDialog.OnDialogClickListener() {
            @Override
            public void dialogClickKnowListener() {

            }
        });
    }


    /**
     * Only request 704 is handled here. finish is posted on the send view with a 500 ms delay, so
     * the toast appears before the screen closes.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        if (request.getId() == 704) {  //申请父子公司
            ToastUtil.showToast(mContext, "申请成功，请等待对方同意");
            send.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Code 601 is reported as the one-parent rule. In the child direction the target already
        // has a mother. In the parent direction my company already has one, named by
        // result.getMsg(). Code 602 is reported as an existing link between the two companies. Any
        // other code gets no dialog from this method.
        if (request.getId() == 704) {  //申请父子公司
            switch (result.getError_code()) {
                case 601: {
                    if (addSonCompanyTv.isSelected()) {
                        showApplyErrorDialog("您无法再成为对方的母公司", "因为对方已添加了母公司，同一企业仅支持添加一个母公司");
                    } else {
                        showApplyErrorDialog("您已添加了母公司[" + result.getMsg() + "]，无法再添加其他母公司", "同一企业仅支持添加一个母公司");
                    }
                    break;
                }
                case 602: {
                    showApplyErrorDialog("您的企业与该企业已存在关联，无法重复添加", "");
                    break;
                }
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // The progress dialog is shown before request 704 and cancelled in callAfterDataBack;
        // other request ids show nothing.
        if (request.getId() == 704) {  //申请父子公司
            showProgressDialog("正在提交");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 704) {  //申请父子公司
            cancelProgressDialog();
        }
    }
}
