/*
 * Shows the replies posted on one OKR, whose id comes from the okr_id extra, and lets the user add
 * a text reply or a single picture. getMessagesList sends request 301 for the current page, and
 * callBackForServerSucess merges the parsed OKRScoreInfo items into workreplys before
 * filllist_task binds them to the list. A text reply goes out through savereply_txt as request
 * 299, and its success triggers a fresh reload. A picture from the album picker or camera returns
 * through onActivityResult, may be scaled by editImage, is uploaded to OSS by
 * sendOssFile_reply_img, and its object key is then posted as an image reply.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.OKRMessageListAdapter;
import org.lanvavo.dingwork.entity.OKRScoreInfo;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class OKRMessageListsActivity extends BaseActivity{

    private ImageButton back;
    private RefreshLoadmoreLayout layout;
    private XtomListView listview;
    private TextView emptyview,title;
    /**
     * Built on the first fill and reused afterwards; later fills only hand it the list again.
     */
    private OKRMessageListAdapter mAdapter;
    private ProgressBar progressbar;
    /**
     * Sent as the id parameter of both the list load and a reply post; getMessagesList sends
     * nothing without it.
     */
    private String okr_id;
    private final int REPLY_CONTENT = 1;
    private final int REPLY_PIC = 2;
    private EditText et_sendmessage;
    private Button btn_send;
    private ImageView btn_picture,btn_take_picture,btn_location;
    private View input_bottom,more,btn_more;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult and editImage: album
     * is 1 and camera is 2.
     */
    private final int REPLY_ALBUM_RESULT = 1;
    private final int REPLY_CAMERA_RESULT = 2;
    /**
     * Read by gotoalbum to cap further picks at four pictures in total.
     */
    private ArrayList<String> mPics = new ArrayList<>();
    /**
     * Zero-based page index sent with list loads; reset to 0 on pull-to-refresh and incremented
     * before a load-more.
     */
    private int page = 0;
    /**
     * Holds every loaded reply: a refresh clears it, a load-more appends to it, and finish reports
     * its size.
     */
    private ArrayList<OKRScoreInfo> workreplys = new ArrayList<>();
    private static final String IMAGE_TYPE = ".jpg";
    /**
     * Path of the file last handed to the uploader, either a scaled copy or the original.
     */
    private String tempPath;
    /**
     * up_img_big_url receives the OSS object key of the last successful upload, and
     * savereply_txt(2) sends it as the image parameter.
     */
    private String up_img_w,up_img_h,up_img_url,up_img_big_url;
    /**
     * Full path the camera is asked to write to. It is also saved in preferences under
     * task_camear_path, so camera() can still find the file if this field is empty when the result
     * arrives.
     */
    private String imagePathByCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_okr_message_lists);
        super.onCreate(savedInstanceState);
        // Loads the first page as a refresh, so the list is replaced rather than appended to.
        getMessagesList("refresh");
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        btn_more = findViewById(R.id.btn_more);
        more = findViewById(R.id.more);
        btn_location = (ImageView) findViewById(R.id.btn_location);
        btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);
        btn_picture = (ImageView) findViewById(R.id.btn_picture);
        input_bottom = (View) findViewById(R.id.input_bottom);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        okr_id = mIntent.getStringExtra("okr_id");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.string_reply_message);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The watcher swaps the send and more buttons as the text becomes empty or non-empty.
        et_sendmessage .addTextChangedListener(watcher);
        emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.string_reply_message)));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenSendBtnClick();
            }
        });
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenMoreBtnClick();
            }
        });
        btn_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoalbum(REPLY_ALBUM_RESULT);
            }
        });
        btn_take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    // Request code 100 is matched in onRequestPermissionsResult, which opens the
                    // camera once the permission is granted.
                    ActivityCompat.requestPermissions(mContext,new String[] {Manifest.permission.CAMERA}, 100);
                }else{
                    gotocamera(REPLY_CAMERA_RESULT);
                }
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout xrllayout) {
                // Pull-to-refresh restarts from the first page.
                page = 0;
                getMessagesList("refresh");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout xrllayout) {

            }
        });
        // The layout's own load-more is off. Paging would go through the list view's listener
        // below, which is also switched off here and again after every fill.
        layout.setLoadmoreable(false);
        listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
            @Override
            public void onStartLoadmore() {
                // The page advances before the request is built, so getMessagesList asks for the
                // next one.
                page ++ ;
                getMessagesList("loadmore");
            }
        });
        listview.setLoadmoreable(false);
        et_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input hides the picture and camera panel that the more button opens.
                more.setVisibility(View.GONE);
            }
        });
        et_sendmessage.setEnabled(true);
    }

    /**
     * 处理权限返回情况
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission request uses code 100; other codes go to the base class.
        if(requestCode == 100){
            // An empty grantResults means the request was interrupted, so it is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera(REPLY_CAMERA_RESULT);
            } else {
                ToastUtil.showToast(mappContext,"您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        httpRequest.getId();
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        int id = httpRequest.getId() ;
        // 299 is a reply post. The reload is tagged refresh, so the list is replaced and the new
        // reply shows up.
        if(id == 299){
            getMessagesList("refresh");
        }else if(id == 301){
            MResult<OKRScoreInfo> result = (MResult) baseResult ;
            // The description is the loadType given to getMessagesList: a refresh clears
            // workreplys first, and anything else appends the new page.
            if("refresh".equals(httpRequest.getDescription())){
                layout.refreshSuccess();
                workreplys.clear();
            }else{
                layout.loadmoreSuccess();
                listview.loadmoreSuccess();
            }
            workreplys.addAll(result.getObjects());
            filllist_task();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
        // Only list loads (301) get failure handling here; a failed reply post shows nothing from
        // this method.
        if(httpRequest.getId() == 301){
            if("refresh".equals(httpRequest.getDescription())){
                layout.refreshFailed();
            }else{
                layout.loadmoreSuccess();
                listview.stopLoadmore();
            }
            ToastUtil.showLongToast(mContext,"获取回复列表失败，请稍后重试");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        int id = httpRequest.getId() ;
        // The progress bar is hidden once a list load ends, whether it succeeded or failed.
        if(id == 301){
            progressbar.setVisibility(View.GONE);
        }
    }
    /**
     * 填充列表数据
     */
    private void filllist_task() {
        log_w("filllist_task  ");
        // Every fill also collapses the extra panel and makes the list container visible.
        more.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        // On later fills the existing adapter gets the same workreplys list and is told to redraw.
        if(mAdapter == null){
            mAdapter = new OKRMessageListAdapter(this,workreplys);
            listview.setAdapter(mAdapter);
            // The empty view is shown when workreplys has no entries.
            listview.setEmptyView(emptyview);
        }else{ 
            mAdapter.setDataList(workreplys);
            mAdapter.notifyDataSetChanged();
        }
        // Load-more is stopped and switched off again after every fill.
        listview.stopLoadmore();
        listview.setLoadmoreable(false);
    }

    private void doWhenMoreBtnClick() {
        more.setVisibility(View.VISIBLE);
        et_sendmessage.setVisibility(View.VISIBLE);
        // Hides the keyboard so it does not cover the panel just opened.
        mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(),0);
    }

    private void doWhenSendBtnClick() {
        // peekDecorView returns null before the window has a decor view, hence the check.
        View v = getWindow().peekDecorView();
        if(v!=null){
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Type 1 is a text reply.
        savereply_txt(1);
    }
    /**
     * Posts a reply as request 299. Type 1 sends the input text as content, and type 2 sends
     * up_img_big_url as image with no content. A type 1 call with blank or whitespace-only text,
     * such as "   ", returns before any request is built. The input field is cleared after every
     * post, picture replies included.
     */
    private void savereply_txt(int type){
        String message = et_sendmessage.getText().toString();
        if(type == 1){
            if(isNull(message) || message.trim().isEmpty())
                return;
        }
        if(message==null)message="";
        String token = getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", okr_id);
        if(type == 1 && !isNull(message))
            params.put("content", message);
        if(type == 2)
            params.put("image", up_img_big_url);

        HttpRequest httpRequest = new HttpRequest(299, addSysWebService("system_service.php?action=add_okr_reply"), params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };
        httpRequest.setTryTimes(2);
        getDataFromServer(httpRequest);
        et_sendmessage.setText("");
    }
    /**
     * With no text, the more button shows in place of send. Typing one character swaps them, and
     * clearing the field swaps them back.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() == 0){
                btn_more.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
            }else{
                btn_more.setVisibility(View.GONE);
                btn_send.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /******************************************************************
     * 添加图片
     *****************************************************************/
    /**
     * 进入相册
     */
    private void gotoalbum(int resultcode) {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        // A reply pick allows one picture; any other code allows four minus those already in
        // mPics, e.g. 4 - 1 = 3.
        if (resultcode == REPLY_ALBUM_RESULT) {
            intent.putExtra("maxselnum", 1);
        } else {
            intent.putExtra("maxselnum", 4 - mPics.size());
        }
        // The picker's answer comes back to onActivityResult under the same code.
        startActivityForResult(intent, resultcode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * 进入相机
     */
    private void gotocamera(int resultcode) {
        // Each capture gets a freshly generated file name ending in .jpg.
        String filename = ParamUtil.getFileName() + IMAGE_TYPE;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = FileUtil.getFilesPath(mContext);
        imagePathByCamera = path + filename;
        File f = new File(path);
        // mkdir creates only the last directory level, so the parent must already exist.
        if (!f.exists()) {
            f.mkdir();
        }
        // With EXTRA_OUTPUT the camera writes the full-size photo to this file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(f, filename)));
        mContext.startActivityForResult(intent, resultcode);
        // The preference copy lets camera() recover the path when imagePathByCamera is empty.
        PreferenceUtil.putString2(mappContext, "task_camear_path", imagePathByCamera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures end here, and nothing is sent.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REPLY_ALBUM_RESULT:
                // The picker returns its choices as Uris under EXTRA_RETURN_RESULT, together with
                // a sendOrigin flag that says whether to upload the unscaled file.
                boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                dealImages(uris, sendOrigin);
                break;
            case REPLY_CAMERA_RESULT:
                // The captured photo is read from the path chosen in gotocamera, not from the
                // returned Intent.
                camera(requestCode);
                break;
            default:
                break;
        }
    }

    private void camera(int requestCode) {
        // The field is used first, and the saved preference only when the field is empty.
        if (!isNull(imagePathByCamera)) {
            editImage(imagePathByCamera, requestCode);
        } else {
            String camear_url = PreferenceUtil.getString2(mappContext, "task_camear_path");
            if (!isNull(camear_url)) {
                editImage(camear_url, requestCode);
            }
        }
    }

    /**
     * Reads picked file paths from the selimgs extra and passes each one to editImage with the
     * request code; a null Intent or an empty list does nothing.
     */
    private void album(Intent data, int requestCode) {
        if (data == null) {
            return;
        }
        ArrayList<String> imgs = data.getStringArrayListExtra("selimgs");
        if (imgs != null && imgs.size() > 0) {
            for (String path : imgs)
                editImage(path, requestCode);
        }
    }

    private void dealImages(List<Uri> uris, boolean sendOrigin) {
        // A null or empty selection sends nothing.
        if (uris == null || uris.size() == 0)
            return;
        for (Uri uri : uris) {
            // file: Uris already carry a path. Other Uris, such as content: ones, are resolved to
            // a file path through the MediaStore DATA column.
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getEncodedPath(), sendOrigin);
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null,
                        null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read, since the query is for a single item.
                cursor.moveToFirst();
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                editImage(picturePath, sendOrigin);
            }
        }
    }

    /**
     * 对图片进行处理
     */
    private void editImage(String url, int requestCode) {
        // 保存到临时文件
        tempPath = ImageUtils.getScaledImage(mappContext, url);
        // Both reply codes upload the scaled copy, so a camera photo is always scaled before
        // sending.
        if (requestCode == REPLY_ALBUM_RESULT || requestCode == REPLY_CAMERA_RESULT) {
            sendOssFile_reply_img(tempPath);
        }
    }

    /**
     * 对图片进行处理
     *
     * @param sendOrigin 是否发送原图 true 发原图 false 不发原图
     */
    private void editImage(String url, boolean sendOrigin) {
        // 保存到临时文件
        if (sendOrigin) {
            // The original file is uploaded as it is.
            tempPath = url;
        } else {
            // Otherwise ImageUtils.getScaledImage makes the copy that gets uploaded.
            tempPath = ImageUtils.getScaledImage(mappContext, url);
        }
        sendOssFile_reply_img(tempPath);
    }
    /**
     * 上传图片任务
     * @param path 图片路径
     */
    private void sendOssFile_reply_img(String path) {
        // The progress dialog stays up until the OSS callback runs, whether the upload succeeds or
        // fails.
        showProgressDialog(R.string.uploading);
        // Uploads go under the okr/ prefix; the final key is read back from the request on
        // success.
        String objectKey = "okr/";
        sendFileToOss(objectKey, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                // The stored image value is the object key, not a full URL.
                String obj = request.getObjectKey();
                up_img_big_url = obj;
                // A picture reply is posted only after the upload has completed successfully.
                savereply_txt(2);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                // Posted through runOnUiThread so the toast is shown on the main thread, whichever
                // thread runs this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mContext,"网络好像出问题了，请检查网络设置");
                    }
                });
                if(clientExcepion!=null)
                    log_w("clientExcepion ="+clientExcepion.getMessage());
                if(serviceException!=null)
                    log_w("serviceException ="+serviceException.getMessage());
            }
        });
    }
    /*************************************************************
     * 获取回复列表
     ************************************************************/

    @Override
    public void finish() {
        Intent intent = new Intent() ;
        // The caller gets reply_num as a string of how many replies are loaded, e.g. 12 loaded
        // gives "12". With none loaded, no result is set and the caller sees RESULT_CANCELED.
        if(!workreplys.isEmpty()) {
            intent.putExtra("reply_num", workreplys.size()+"");
            setResult(RESULT_OK,intent);
        }
        super.finish();
    }
    private void getMessagesList(String loadType){
        // No request is sent without an okr_id.
        if(isNull(okr_id))
            return ;
        String token = getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id",okr_id);
        params.put("page", String.valueOf(page));
        // loadType becomes the request description, which the callbacks read back to decide
        // between replacing and appending.
        HttpRequest httpRequest = new HttpRequest(301, addSysWebService("system_service.php?action=get_okr_reply_list"), params,loadType) {
            @Override
            public MResult<OKRScoreInfo> parse(JSONObject json) throws DataParseException {
                // Each item of the response is parsed into an OKRScoreInfo.
                return new MResult<OKRScoreInfo>(json){
                    @Override
                    public OKRScoreInfo parse(JSONObject json) throws DataParseException {
                        return new OKRScoreInfo(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }
}
