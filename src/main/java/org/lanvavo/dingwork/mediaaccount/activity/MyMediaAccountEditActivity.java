/*
 * Lets the user edit one text field of a media account: the name, the brief or the certification
 * note, chosen by the editType extra "1", "2" or "3". The extras give the type and the starting
 * text, and onCreate fills the edit box and sets the titles, hints and focus for that type. The
 * save button in onClick checks the trimmed length for the type and calls saveEditText; type "3"
 * first asks for confirmation in a dialog. When the server answers with errcode 0, saveEditText
 * sends a local broadcast with the action the caller passed, posts an EventBus Event asking for a
 * head refresh, and closes the page 800 ms later.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 媒体号名称、简介、认证说明 编辑页
 */
public class MyMediaAccountEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;

    private TextView mediaAccountEditTv;
    private EditText mediaAccountEditEt;
    private TextView mediaAccountEditHintTv;

    // 编辑类型: 1.名称 2.简介 3.认证说明
    String editType = "";
    /**
     * Text placed in the edit box on open. A missing extra gives null, which onCreate replaces
     * with "".
     */
    String oldText = "";
    /**
     * "1" means the certification note was already filled. Type "3" then locks the box, and
     * onClick refuses to save.
     */
    private String fillApprove;
    /**
     * Trimmed text read on save, kept in a field so the dialog's ok listener can pass the same
     * value to saveEditText.
     */
    private String editText;
    private AlertDialog dialog;

    /**
     * Sends the save to the company endpoint with businessId as company_id. For type "1" it sends
     * company_name instead of user_name.
     */
    boolean isBusinessMedia = false;
    String businessId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The code below reads the views and editType right after super.onCreate, so it relies on
        // findView and getExras having run by then. setContentView comes first so that
        // findViewById can find the views.
        setContentView(R.layout.activity_my_mediaaccount_edit);
        super.onCreate(savedInstanceState);

        button_title_right.setText("保存");
        // getStringExtra returns null for a missing extra; the "" fallback keeps the length()
        // calls below from throwing.
        if (oldText == null) {
            oldText = "";
        }
        mediaAccountEditEt.setText(oldText);
        mediaAccountEditEt.setSelection(oldText.length());

        // The cursor stays hidden until an editable type's delayed runnable turns it on. For type
        // "3" with fillApprove "1", nothing turns it back on.
        mediaAccountEditEt.setCursorVisible(false);	// 屏蔽光标显示
        // 1.名称 2.简介 3.认证说明
        if ("1".equals(editType)) {
            text_title.setText("媒体号名称");
            mediaAccountEditTv.setText("媒体号名称");
            mediaAccountEditHintTv.setText("2-15个字，请勿使用含特殊符号或含有敏感词汇的媒体名");

            mInputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // postDelayed runs the focus, cursor and keyboard steps 100 ms later on the main
            // thread, after onCreate has returned.
            mediaAccountEditEt.postDelayed(new Runnable() {
                public void run() {
                    mediaAccountEditEt.setCursorVisible(true);
                    mediaAccountEditEt.requestFocus();
                    mInputMethodManager.showSoftInput(mediaAccountEditEt, 0);
                    mediaAccountEditEt.setSelection(oldText.length());
                }
            }, 100);
        } else if ("2".equals(editType)) {
            // The placeholder "暂无简介" is cleared, so the user starts from an empty box with the
            // hint showing.
            if (!TextUtils.isEmpty(oldText)) {
                mediaAccountEditEt.setHint("账号简介");
                mediaAccountEditEt
                        .setText("暂无简介".equals(oldText) ? "" : oldText);
            } else {
                mediaAccountEditEt.setHint("账号简介");
            }
            text_title.setText("账号简介");
            mediaAccountEditTv.setText("账号简介");
            mediaAccountEditHintTv.setText("用以描述您的媒体号（30字以内）");

            mInputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            mediaAccountEditEt.postDelayed(new Runnable() {
                public void run() {
                    mediaAccountEditEt.setCursorVisible(true);
                    mediaAccountEditEt.requestFocus();
                    mInputMethodManager.showSoftInput(mediaAccountEditEt, 0);
                    // Uses the box's own length because the placeholder may have been cleared:
                    // oldText "暂无简介" leaves an empty box and selection 0.
                    mediaAccountEditEt.setSelection(mediaAccountEditEt
                            .getText().toString().trim().length());
                }
            }, 100);
        } else if ("3".equals(editType)) {
            text_title.setText("认证说明");
            mediaAccountEditTv.setText("认证说明");
            mediaAccountEditHintTv.setText("2-20个字，用以说明您的身份或兴趣，认证说明仅可修改一次");
            // Already filled: the box cannot be clicked or focused, and no keyboard is shown.
            if ("1".equals(fillApprove)) {
                mediaAccountEditEt.setClickable(false);
                mediaAccountEditEt.setFocusable(false);
                mediaAccountEditEt.setFocusableInTouchMode(false);
            } else {
                mInputMethodManager = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                mediaAccountEditEt.postDelayed(new Runnable() {
                    public void run() {
                        mediaAccountEditEt.setCursorVisible(true);	// 显示光标
                        mediaAccountEditEt.requestFocus();
                        mInputMethodManager.showSoftInput(mediaAccountEditEt, 0);
                        mediaAccountEditEt.setSelection(oldText.length());
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);

        mediaAccountEditTv = (TextView) findViewById(R.id.mediaAccountEditTv);
        mediaAccountEditEt = (EditText) findViewById(R.id.mediaAccountEditEt);
        mediaAccountEditHintTv = (TextView) findViewById(R.id.mediaAccountEditHintTv);
    }

    @Override
    protected void getExras() {
        editType = mIntent.getStringExtra("editType");
        oldText = mIntent.getStringExtra("oldText");
        fillApprove = mIntent.getStringExtra("fillApprove");
        isBusinessMedia = getIntent().getBooleanExtra("isBusinessMedia", false);
        businessId = getIntent().getStringExtra("businessId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            case R.id.button_title_right:
                // Trimmed first, so text of only spaces counts as empty, and outer spaces don't
                // count toward limits: " ab " is 2 characters and passes the name minimum.
                editText = mediaAccountEditEt.getText().toString().trim();
                if ("1".equals(editType)) {
                    // 简单限制下
                    if (isNull(editText) || editText.length() < 2) {
                        ToastUtil.showToast(mappContext, "名称不可少于2个字");
                        return;
                    }
                    if (editText.length() > 15) {
                        ToastUtil.showToast(mappContext, "名称不可多于15个字");
                        return;
                    }

                    saveEditText("org.lanvavo.dingwork.mediaaccount.edit.name", editText);
                } else if ("2".equals(editType)) {
                    // A brief has no lower bound, so an empty string is sent as is.
                    if (editText.length() > 30) {
                        ToastUtil.showToast(mappContext, "简介不可多于30个字");
                        return;
                    }
                    saveEditText("org.lanvavo.dingwork.mediaaccount.edit.brief", editText);
                } else if ("3".equals(editType)) {
                    // Checked here as well, so a filled note is refused even though onCreate
                    // already locked the box.
                    if ("1".equals(fillApprove)) {
                        ToastUtil.showToast(mappContext, "认证说明仅可修改一次！");
                        return;
                    }
                    if (isNull(editText) || editText.length() < 2) {
                        ToastUtil.showToast(mappContext, "认证说明不可少于2个字");
                        return;
                    }
                    if (editText.length() > 20) {
                        ToastUtil.showToast(mappContext, "认证说明不可多于20个字");
                        return;
                    }
                    // The dialog's window content is set after show(), replacing the default
                    // AlertDialog layout with the custom confirmation layout.
                    dialog = new AlertDialog.Builder(this).create();
                    dialog.show();
                    // Touching outside the dialog, or pressing cancel, dismisses it without
                    // saving.
                    dialog.setCanceledOnTouchOutside(true);
                    Window window = dialog.getWindow();
                    window.setWindowAnimations(R.style.dialog_style);
                    window.setContentView(R.layout.dialog_mediaaccount_certification);
                    TextView tv = (TextView) window.findViewById(R.id.msg);
                    tv.setText("认证说明仅可修改一次，\n确认将认证说明修改为\n\"" + editText + "\"吗？");
                    TextView cancel = (TextView) window.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView ok = (TextView) window.findViewById(R.id.ok);
                    // Type "3" reaches saveEditText only through this button, with the editText
                    // value quoted in the message.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            saveEditText("org.lanvavo.dingwork.mediaaccount.edit.certification", editText);
                        }
                    });
                }
                break;
        }
    }

    // 上传服务端信息
    private void saveEditText(final String action, final String editText) {
        // With no network, the method stops after a toast and no request is made.
        if (!hasNetWork()) {
            ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // user_id goes with every save. The field key depends on editType, and a type other than
        // "1" to "3" sends only user_id.
        params.put("user_id", getCurrentUser().getId());
        // 1.名称 2.简介 3.认证说明
        if ("3".equals(editType)) {
            params.put("approve", editText);
        } else if ("2".equals(editType)) {
            params.put("abstract", editText);
        } else if ("1".equals(editType)) {
            if (isBusinessMedia) {
                params.put("company_name", editText);
            } else {
                params.put("user_name", editText);
            }
        }

        // Defaults to the user edit URL; a business media account switches it to the company edit
        // URL below.
        String url = "http://app-server.example/app/user/edit";
        if (isBusinessMedia) {
            params.put("company_id", businessId);
            url = "http://app-server.example/app/company/edit";
        }
        // parse turns the whole JSON reply into a BaseResult_New; onResultData then decides
        // success by its errcode.
        HttpRequest request = new HttpRequest(444,
                url, params) {
            @Override
            public Object parse(JSONObject jo) {
                return BaseResult_New.fromJsonObject(jo.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack() {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            @Override
            public void onResultData(HttpRequest request, BaseResult_New result) {
                // An errcode of 0 means saved. Any other code shows the server's message and keeps
                // the page open, so the user can retry.
                if (result.getErrcode() == 0) {
                    ToastUtil.showToast(mContext, "保存成功");
                    // 发送广播通知编辑结果
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mappContext);
                    Intent intent = new Intent();
                    // The action names which field changed, and receivers read the new text from
                    // the "editText" extra.
                    intent.setAction(action);
                    intent.putExtra("editText", editText);
                    lbm.sendBroadcast(intent);
                    // 通知刷新头区域
                    Event event = new Event();
                    event.setRefreshHead(true);
                    EventBus.getDefault().post(event);
                    // 关闭此页
                    button_title_right.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);

                } else {
                    ToastUtil.showToast(mContext, result.getMsg());
                }
            }

            @Override
            public void onSuccess(HttpRequest request, Object servResult) {
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
            }
        });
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
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

}
