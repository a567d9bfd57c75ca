/*
 * Renames a file or folder either on the server with request 489 or on the device through
 * FileUtils.renameFile when a fileFolderPath extra is given. getExras reads the old name, ids,
 * disk and type, and for files it keeps the old extension so it can be added back to the new name.
 * onCreate sets the title and hint, caps input at 20 characters and raises the keyboard after a
 * delay. The save button runs submit, which validates the input and picks the local or server
 * path; both paths end with RESULT_OK and finish on success.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * <p/>
 * 描述：文件管理器的重命名
 */
public class FolderReNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private android.widget.ImageView title_bottom_line;
    private android.widget.FrameLayout title;

    private EditText createNewFolderEt;
    private TextView folderRenameWarnTv;
    /**
     * One-shot timer used only to raise the keyboard, kept as a field so onDestroy can cancel it.
     */
    private Timer timer;

    String oldName;
    String renameFolderId = "";
    String folderId = "0";
    String diskType = "0";
    String diskId = "";
    String type = "1";  //0:文件。1:文件夹
    /**
     * Extension of oldName including the dot, set only for files; it stays empty when the name has
     * no dot.
     */
    String fileType = "";
    /**
     * Non-empty means the item is local and is renamed on the device instead of on the server.
     */
    String fileFolderPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_new_folder);
        super.onCreate(savedInstanceState);

        text_title.setText("重命名");
        button_title_right.setText("保存");
        title_bottom_line.setVisibility(View.GONE);

        createNewFolderEt.setHint(oldName);
        // The limit applies to typed text only, so an appended extension can push the final name
        // past 20 characters.
        createNewFolderEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        if ("0".equals(type)) {
            folderRenameWarnTv.setText("请输入新的文件名称");
        } else {
            folderRenameWarnTv.setText("请输入新的文件夹名称");
        }

        timer = new Timer();
        // Shows the input method after 500 ms; the task cancels its own timer after one run, and
        // onDestroy cancels it if the screen closes first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UIUtils.showInputMethod(mContext);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);

        createNewFolderEt = (EditText) findViewById(R.id.createNewFolderEt);
        folderRenameWarnTv = (TextView) findViewById(R.id.folderRenameWarnTv);
        folderRenameWarnTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void getExras() {
        oldName = mIntent.getStringExtra("oldName");
        renameFolderId = mIntent.getStringExtra("renameFolderId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        diskId = mIntent.getStringExtra("diskId");
        type = mIntent.getStringExtra("type");
        fileFolderPath = mIntent.getStringExtra("fileFolderPath");

        if ("0".equals(type)) {
            // 文件名没有扩展名时保持 fileType 为空
            int dotIndex = oldName.lastIndexOf(".");
            // lastIndexOf keeps only the last suffix: "report.tar.gz" gives ".gz", and ".bashrc"
            // gives the whole name because the dot is at index 0.
            if (dotIndex >= 0) {
                fileType = oldName.substring(dotIndex);
            }
        }

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_title_left) {
            finish();

        } else if (id == R.id.button_title_right) {
            submit();

        }
    }

    private void submit() {
        // Input is trimmed, so text made only of spaces counts as empty.
        String folderNewName = createNewFolderEt.getText().toString().trim();
        if (TextUtils.isEmpty(folderNewName)) {
            if ("0".equals(type)) {
                ToastUtil.showToast(FolderReNameActivity.this, "新文件名不得为空");
            } else {
                ToastUtil.showToast(FolderReNameActivity.this, "新文件夹名不得为空");
            }
            return;
        }

        // Compared with oldName as typed, before any extension is appended.
        if (folderNewName.equals(oldName)) {
            if ("0".equals(type)) {
                ToastUtil.showToast(FolderReNameActivity.this, "新文件名和旧文件名相同");
            } else {
                ToastUtil.showToast(FolderReNameActivity.this, "新文件夹名和旧文件夹名相同");
            }
            return;
        }

        if (TextUtils.isEmpty(fileFolderPath)) {
            renameFolder(folderNewName);
        } else {
            renameLoaclFolder(folderNewName);
        }
    }

    public void renameLoaclFolder(String folderNewName) {
        // Adds the old extension back unless the new name already ends with it: for oldName
        // "plan.doc", the input "draft" becomes "draft.doc", while "draft.doc" stays as typed.
        if ("0".equals(type) && !TextUtils.isEmpty(fileType) && !folderNewName.endsWith(fileType)) {
            folderNewName = folderNewName + fileType;
        }

        boolean result = FileUtils.renameFile(mContext, fileFolderPath, oldName, folderNewName, type);
        // A false result leaves the screen open with no message.
        if (result) {
            ToastUtil.showToast(FolderReNameActivity.this, "保存成功");
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    private void renameFolder(String folderNewName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("file_id", renameFolderId);
        params.put("parent_id", folderId);
        params.put("type", type);
        if ("0".equals(type)) {
            // Same extension rule as the local path, applied to the name param only; the content
            // param below uses the name as typed.
            if (!TextUtils.isEmpty(fileType) && !folderNewName.endsWith(fileType)) {
                params.put("name", folderNewName + fileType);
            } else {
                params.put("name", folderNewName);
            }
        } else {
            params.put("name", folderNewName);
        }

        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        params.put("content", "重命名文件夹：" + folderNewName);
        getDataFromServer(new HttpRequest(489, "https://disk.server.example/app/dingpan/rename", params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json_str) {
        switch (request.getId()) {
            case 489:
                try {
                    JSONObject json = new JSONObject(json_str);
                    // errcode 0 reports success to the caller with an empty result Intent;
                    // otherwise the server's msg or a default retry text is shown and the screen
                    // stays open.
                    if (json.getInt("errcode") == 0) {
                        ToastUtil.showToast(FolderReNameActivity.this, "保存成功");
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    } else {
                        String error = "";
                        if (!json.isNull("msg")) {
                            error = json.getString("msg");
                        } else {
                            error = "保存失败，请重试";
                        }
                        ToastUtil.showToast(FolderReNameActivity.this, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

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
    protected void callBeforeDataBack(HttpRequest request) {
        // The progress dialog is shown for 489 before it runs and closed by callAfterDataBack for
        // the same id.
        switch (request.getId()) {
            case 489:
                showProgressDialog("正在重命名");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 489:

                cancelProgressDialog();
                break;
        }
    }
}
