/*
 * Provides a form for maintaining the word lists used in chat moderation. Two buttons cycle the
 * operation and the target list, and the execute button sends one request built from the current
 * state. type_n and file_type_s are the shared state read by exe(); type_n is read again by the
 * success callback. The request goes through its own HttpCallback, which shows the progress dialog
 * and the result, so the base-class server callbacks stay empty.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

//改变聊天敏感词汇
public class ChatBanActivity  extends BaseCompatActivity {

    private ImageButton back;
    private TextView filetype;
    private Button changefilebtn;
    private TextView type;
    private Button changebtn;
    private EditText editText;
    private TextView resultinfo;
    private Button exebtn;

    /**
     * The target list, sent as "ft"; each press of changefilebtn moves it Banchat → bad → badchat
     * → Banchat.
     */
    private String file_type_s = "Banchat";
    /**
     * Operation index: 0 is add, 1 is delete and 2 is get, matching the "type" values "add", "del"
     * and "get" sent in exe().
     */
    private int type_n = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatban);
    }

    @Override
    protected void findView()
    {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        filetype = (TextView) this.findViewById(R.id.filetype);
        changefilebtn = (Button) this.findViewById(R.id.changefilebtn);
        type = (TextView) this.findViewById(R.id.type);
        changebtn = (Button) this.findViewById(R.id.changebtn);
        editText = (EditText) this.findViewById(R.id.edit_txt);
        resultinfo = (TextView) this.findViewById(R.id.resultinfo);
        exebtn = (Button) this.findViewById(R.id.exebtn);
    }

    @Override
    protected void getExras()
    {

    }


    @Override
    protected void setListener()
    {
        changebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证类型  0 添加 1删除 2获取
                type_n += 1;
                // Wraps after 2, so presses from the start give 1, 2, 0, 1, and so on, and the
                // label follows.
                if (type_n > 2)
                {
                    type_n = 0;
                }
                if (type_n == 0)
                {
                    type.setText("添加");
                }
                else if (type_n == 1)
                {
                    type.setText("删除");
                }
                else if (type_n == 2)
                {
                    type.setText("查看");
                }
            }
        });
        changefilebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label for the new state is set here; until the first press, the text
                // shown comes from the layout.
                if ("Banchat".equals(file_type_s))
                {
                    file_type_s = "bad";
                    filetype.setText("违规名字");
                }
                else if ("bad".equals(file_type_s))
                {
                    file_type_s = "badchat";
                    filetype.setText("聊天警告");
                }
                else if ("badchat".equals(file_type_s))
                {
                    file_type_s = "Banchat";
                    filetype.setText("聊天禁言");
                }
            }
        });
        exebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exe();
            }
        });
    }

    private void exe()
    {
        String s = editText.getEditableText().toString();
        // An empty keyword is refused for add and delete, but a get request goes ahead because it
        // sends no word.
        if(isNull(s))
        {
            if(type_n == 0 || type_n == 1)
            {
                ToastUtil.showToast(mContext,"请输入关键词");
                return;
            }
        }
        HashMap<String,String> param = new HashMap<String, String>();
        if (type_n == 0)
        {
            param.put("type", "add");  // 增加
            param.put("word", s);
        }
        else if (type_n == 1)
        {
            param.put("type", "del");
            param.put("word", s);
        }
        else if (type_n == 2)
        {
            param.put("type", "get");  // 查询
        }
        param.put("ft", file_type_s);
        // Sent with the fixed value "1" on every request from this screen.
        param.put("dx_encrypt_login", "1");
        getDataFromServer("https://gateway.app.example/v1/chat/changebanword", param, new HttpCallback() {
            @Override
            public Object parse(JSONObject t)
                    throws DataParseException {
                return new NewBaseResult(t);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // type_n is read when the response arrives, not when the request was sent, so
                // pressing the operation button while a request is pending changes which text is
                // shown.
                if (type_n == 0 || type_n == 1)
                {
                    resultinfo.setText("发送成功");
                }
                else if (type_n == 2)
                {
                    // For a get request the server's message is the result, and it is shown as it
                    // is.
                    resultinfo.setText(response.getMsg());
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // A failure is toasted and also left in the result line, so the message stays
                // visible after the toast fades.
                ToastUtil.showToast(mContext,response.getMsg());
                resultinfo.setText(response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }


    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {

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
