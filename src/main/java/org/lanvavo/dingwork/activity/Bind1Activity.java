/*
 * Lets a signed-in user start changing the bound phone number or binding an email address, chosen
 * by the "type" extra: "1" asks for a phone number and "2" for an email. getExras reads the type
 * before setListener uses it to pick the title and hint text and to decide which check the Next
 * button runs. Once the check passes, a code request is sent. The server callbacks react only to
 * request id 2: they show a progress dialog around it, toast the server message on failure, and on
 * success open VerifyCodeActivity with extras that depend on the type.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class Bind1Activity extends BaseActivity {
    private ImageButton back;
    private TextView title;
    private EditText editText;
    private Button next;
    /**
     * Holds the "type" extra; any value other than "1" or "2" leaves the title unset and makes
     * Next do nothing.
     */
    private String type;
    /**
     * Set from the trimmed input when Next is pressed, so the later success callback can forward
     * the same number.
     */
    private String phonenumber;
    /**
     * The trimmed email is captured on Next and kept in a field because the success callback,
     * which runs later, forwards it as the "email" extra.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgetpassword1);
        super.onCreate(savedInstanceState);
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
    public void callBackForServerSucess(HttpRequest req, BaseResult result)
    {
        if (req.getId() == 2)
        {
            if ("1".equals(type))
            {
                // Phone case: the number typed on this screen is the one being verified, tagged
                // "changephone".
                Intent intent = new Intent(mContext, VerifyCodeActivity.class);
                intent.putExtra("username", phonenumber);
                intent.putExtra("type", "changephone");
                startActivity(intent);
            }
            else if ("2".equals(type))
            {
                // Email case: the username sent on is the current user's stored mobile, and the
                // new email travels as its own extra; validate_type 2 and validate_scene 201 are
                // passed as they are.
                Intent intent = new Intent(mContext, VerifyCodeActivity.class);
                intent.putExtra("username", this.getCurrentUser().getMobile());
                intent.putExtra("type", "bindemail");
                intent.putExtra("email", email);
                intent.putExtra("validate_type", 2);
                intent.putExtra("validate_scene", 201);
                startActivity(intent);
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result)
    {
        if (req.getId() == 2)
        {
            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        title = (TextView) this.findViewById(R.id.text_title);

        editText = (EditText) this.findViewById(R.id.phonenumber);
        next = (Button) this.findViewById(R.id.phonum_next);
    }

    @Override
    protected void getExras() {
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void setListener() {

        if ("1".equals(type))
        {
            title.setText(R.string.hint_input_phonum);
            editText.setHint(R.string.hint_input_phonum);
        }
        else if ("2".equals(type))
        {
            title.setText(R.string.hint_login_loginname);
            editText.setHint(R.string.hint_login_loginname);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手机校验
                if ("1".equals(type))
                {
                    phonenumber = editText.getText().toString().trim();
                    // The result of BaseUtil.isPhoneMobile alone decides; this screen shows no
                    // message of its own when the check fails.
                    if (!BaseUtil.isPhoneMobile(mappContext, phonenumber))
                    {
                        return;
                    }

                    getCode2(phonenumber,"2");
                }
                //邮箱校验
                else if ("2".equals(type))
                {
                    email = editText.getText().toString().trim();
                    // The only email check is the presence of "@", so "a@" passes while "abc.com"
                    // is refused with error_code_102.
                    if (!email.contains("@"))
                    {
                        ToastUtil.showToast(mappContext, R.string.error_code_102);
                        return;
                    }

                    getEmailCode(email);
                }
            }
        });

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        if (req.getId() == 2) {
            showProgressDialog(R.string.coding);
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        if (req.getId() == 2) {
            cancelProgressDialog();
        }
    }

}
