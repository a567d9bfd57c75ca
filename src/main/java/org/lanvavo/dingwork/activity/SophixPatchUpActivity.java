/*
 * Manages patch jar files in an OSS bucket under the "sophix/" key prefix: it uploads a local
 * file, deletes a remote one, and downloads one to verify its MD5. It can also ask a server to
 * send a per-user patch to another user. Every action reads a version from editText and, depending
 * on the normalpatch flag toggled by changebtn, builds either "sophix-patch-<version>.jar" or
 * "sophix-<version>-<name>.jar". upFile, delFile and check repeat the same naming, so they always
 * address the same key. Outcomes arrive in asynchronous callbacks and are shown in resultinfo.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.OssManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.exception.DataParseException;

public class SophixPatchUpActivity extends BaseCompatActivity {
    private ImageButton back;
    private Button upbtn;
    private Button del_btn;
    private Button checkbtn;
    private EditText editText;
    private TextView resultinfo;
    /**
     * True selects the shared file name "sophix-patch-<version>.jar"; false selects
     * "sophix-<version>-<name>.jar", whose name part comes from name_txt.
     */
    private boolean normalpatch=true;//是否是通用补丁
    private TextView type;
    private Button changebtn;
    private View filenamelay;//名字
    private  View userlay;//用户
    private EditText name_txt;//文件名字
    private EditText userid;
    private Button send_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sophixpatch);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        upbtn= (Button) findViewById(R.id.upfilebtn);
        del_btn =(Button)findViewById(R.id.del_btn);
        checkbtn=(Button)findViewById(R.id.checkbtn);
        editText =(EditText)findViewById(R.id.edit_txt);
        resultinfo = (TextView)findViewById(R.id.resultinfo);
        changebtn=(Button)findViewById(R.id.changebtn);
        send_btn=(Button)findViewById(R.id.send_btn);
        filenamelay=findViewById(R.id.filenamelay);
        userlay=findViewById(R.id.userlay);
        name_txt=(EditText)findViewById(R.id.name_txt);
        userid=(EditText)findViewById(R.id.userid);
        type =(TextView)findViewById(R.id.type);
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
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        upbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upFile();
            }
        });

        del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFile();
            }
        });

        checkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        changebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the mode also shows or hides the name input, the user input and
                // send_btn. The send action is therefore reachable only in the per-user mode,
                // where a name can be entered.
                normalpatch=!normalpatch;
                if(normalpatch){
                    type.setText("类型：通用补丁");
                    filenamelay.setVisibility(View.GONE);
                    userlay.setVisibility(View.GONE);
                    send_btn.setVisibility(View.GONE);
                }else{
                    type.setText("类型：个性补丁");
                    filenamelay.setVisibility(View.VISIBLE);
                    userlay.setVisibility(View.VISIBLE);
                    send_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToUser();
            }
        });
    }

    /**
     * 上传文件
     */
    private void upFile() {
        /*************获取文件******************/
        String version = editText.getEditableText().toString();
        // An empty version stops the action before any file name is built; upFile, delFile and
        // check all share this guard.
        if(isNull(version)){
            ToastUtil.showToast(mContext,"请输入版本号");
            return;
        }
        // This local String hides the userid EditText field, so inside upFile the name means the
        // stored login id used to locate the user's local folder.
        String userid=PreferenceUtil.getString2(mContext, "userId");
        String filename="";
        if(normalpatch){
            filename="sophix-patch-"+version+".jar";
        }else{
            String fileend=name_txt.getEditableText().toString();
            if(isNull(fileend)){
                ToastUtil.showToast(mContext,"请输入名字");
                return;
            }
            // For example, version "1.2" and name "abc" give "sophix-1.2-abc.jar", uploaded under
            // key "sophix/sophix-1.2-abc.jar".
            filename="sophix-"+version+"-"+fileend+".jar";
        }
        // The patch must already sit in the user's local folder under exactly the built name. If
        // it is missing, the full expected path is shown so the user knows where to place it.
        String filepath= FileUtils2.getDingWorkDir(mContext,userid)+filename;        File file =new File(filepath);
        if(!file.exists()){
            ToastUtil.showToast(mContext,"文件不存在");
            resultinfo.setText("文件需放在：" + filepath);
            return;
        }

        String contentmd5 = "";
        try {
            // The Base64 MD5 of the local file is sent as Content-MD5 metadata. check later
            // compares a downloaded copy against this stored value. If the hash cannot be
            // computed, nothing is uploaded.
            contentmd5 = BinaryUtil.calculateBase64Md5(file.getAbsolutePath());
        } catch (Exception e) {
            resultinfo.setText("文件md5 error");
            return;
        }
        resultinfo.setText("文件上传中");
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentMD5(contentmd5);

        // The key only prefixes the file name, so uploading the same version and name again
        // targets the same object.
        String key = "sophix/"+filename;
        //上传的本地文件路径
        OssManager.getInstance(mContext).asyncUploadWithOptions(file.getAbsolutePath(), key, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                resultinfo.setText("文件上传成功");
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                resultinfo.setText("文件上传失败");
            }
        }, null, metadata);
    }

    /**
     * 删除文件
     */
    private void delFile() {
        /*************获取文件******************/
        String version = editText.getEditableText().toString();
        if(isNull(version)){
            ToastUtil.showToast(mContext,"请输入版本号");
            return;
        }
        String filename="";
        if(normalpatch)
            filename="sophix-patch-"+version+".jar";
        else{
            String fileend=name_txt.getEditableText().toString();
            if(isNull(fileend)){
                ToastUtil.showToast(mContext,"请输入名字");
                return;
            }
            filename="sophix-"+version+"-"+fileend+".jar";
        }
        // Deletion uses the same key rule as upFile and check. A failure from either the client or
        // the service is reported the same way.
        OssManager.getInstance(mContext).asyncDeleteObject("sophix/" + filename, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                resultinfo.setText("文件删除成功");
            }
            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                resultinfo.setText("文件删除失败");
            }
        });
    }

    /**
     * 检查文件
     */
    private void check() {
        String version = editText.getEditableText().toString();
        if(isNull(version)){
            ToastUtil.showToast(mContext,"请输入版本号");
            return;
        }
        // Downloaded copies go to a "sophixcheck/" folder under the app's files path. mkdir
        // creates only that last directory level.
        final String checkpath= FileUtil.getMyFilesPath(getApplicationContext())+"sophixcheck/";
        File checkfile=new File(checkpath);
        if(!checkfile.exists()){
            checkfile.mkdir();
        }
        String filename="";
        if(normalpatch)
            filename="sophix-patch-"+version+".jar";
        else{
            String fileend=name_txt.getEditableText().toString();
            if(isNull(fileend)){
                ToastUtil.showToast(mContext,"请输入名字");
                return;
            }
            filename="sophix-"+version+"-"+fileend+".jar";
        }

        // The download overwrites any earlier copy with the same name in the check folder.
        final File patchFile=new File(checkpath,filename);

        //获取文件
        Log.w(TAG, "ossManager.getFileAsync");
        // The remote object is fetched, written to patchFile, hashed, and compared with the
        // Content-MD5 that the object carries in its metadata.
        getFileFromOss("sophix/"+filename, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(patchFile);
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    // The output is flushed and closed before hashing so the MD5 covers every byte
                    // written. The finally block closes both streams again and ignores any error
                    // from that second close.
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // If the object was stored without Content-MD5 metadata, this value is null.
                    // equals then returns false, so the check reports failure even for an intact
                    // file.
                    String contentMD5 = result.getMetadata().getContentMD5();
                    String filemd5 = "";
                    try {
                       filemd5 =BinaryUtil.calculateBase64Md5(patchFile.getAbsolutePath());
                    } catch (Exception e) {
                        resultinfo.setText("文件md5 error");
                        return;
                    }
                    // The check succeeds only when both Base64 strings match exactly.
                    if(filemd5!=null&&filemd5.equals(contentMD5)){
                        resultinfo.setText("文件检查成功");
                    } else {
                        resultinfo.setText("文件检查失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    resultinfo.setText("文件检查失败");
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Every client or service error, not only a missing key, ends up here and is shown
                // as a possibly missing file.
                resultinfo.setText("文件可能不存在");
            }
        });


    }

    /**
     * 通过服务器发送
     */
    private void sendToUser(){
        // sendToUser always uses the per-user name form, whatever normalpatch is. It requires a
        // version, a name and a target user id, and stops at the first empty one.
        String version = editText.getEditableText().toString();
        if(isNull(version)){
            ToastUtil.showToast(mContext,"请输入版本号");
            return;
        }
        String fileend = name_txt.getEditableText().toString();
        if(isNull(fileend)){
            ToastUtil.showToast(mContext,"请输入文件名");
            return;
        }
        String touserid = userid.getEditableText().toString();
        if(isNull(touserid)){
            ToastUtil.showToast(mContext,"请输入用户ID");
            return;
        }
        String  filename="sophix-"+version+"-"+fileend+".jar";

        // The request carries the logged-in user's id, the target id and the built file name. The
        // "dx_encrypt_login" entry is sent as the fixed value "1".
        HashMap<String, String > hashMap=new HashMap<>();
        hashMap.put("uid", getLoginUser().getId());
        hashMap.put("to_uid",touserid);
        hashMap.put("patch",filename);
        hashMap.put("dx_encrypt_login","1");
        getDataFromServer("http://203.0.113.1:8080/v1/tool/sendpatch", hashMap, new HttpCallback() {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // The JSON reply is wrapped in NewBaseResult, which the framework then routes to
                // onSuccess or onFailure.
                return new NewBaseResult(jsonObject);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse netResponse) {
                resultinfo.setText("发送成功");
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse netResponse) {
                // The server's message is both shown as a toast and kept in resultinfo.
                ToastUtil.showToast(mContext,netResponse.getMsg());
                resultinfo.setText(netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                // onBefore and onAfter bracket the request with a progress dialog, so the dialog
                // is dismissed whichever way the request ends.
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

        });
    }

    /**
     * These base-class data hooks are left empty; sendToUser handles its outcome inside its own
     * HttpCallback.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }
}
