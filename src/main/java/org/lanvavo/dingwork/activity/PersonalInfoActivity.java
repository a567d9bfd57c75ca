/*
 * Collects a nickname and an optional avatar, either during registration or when editing an
 * existing profile, depending on the "formset" extra. Tapping the avatar opens a single-photo
 * picker, and the chosen image goes through the system crop activity. The cropped file's path ends
 * up in tempPath and is shown with addHeadPic. On submit, a newly cropped file is first uploaded
 * to object storage, and its object key is then sent with the nickname in request 96; in the
 * registration flow, request 444 is sent as well. The flags wait_saveuser and wait_media track the
 * outstanding requests, and checkGotoFirstPageActivity moves on only when both are cleared.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Avatarpath;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class PersonalInfoActivity extends BaseActivity {

    private View back;
    private View skip;
    private ImageView headimg;
    private EditText name;
    private Button next;
    /**
     * Loaded from the current user in edit mode, replaced by the trimmed text on submit, and
     * carried through instance state.
     */
    private String nickName;
    /**
     * Existing avatar of the user being edited, shown by setListener when the screen opens.
     */
    private String oldavatorPath;

    /**
     * Request codes 1 and 2 match the album and camera cases in onActivityResult.
     */
    private int albumRequestCode = 1;
    private int cameraRequestCode = 2;
    /** 拍照时创建的图片的存储位置 */
    private String imagePathByCamera;
    /**
     * Path of the crop output file. getTempFile sets it below API 30, and the crop result handler
     * sets it on API 30 and above; the upload reads the file from here.
     */
    private String tempPath;
    /**
     * Set by addHeadPic whenever any image is shown, including the preloaded old avatar.
     */
    private boolean imgFlag = false;
    private DDPopupMenu mPopupMenu;
    /**
     * Always the opposite of formset (see getExras), so it is true in the registration flow.
     */
    private boolean breg;
    private boolean formset = false;// 修改资料而不是注册流程

    /**
     * Shared by the photo picker result and the camera permission request; these arrive in
     * different callbacks, so they do not collide.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    private String avatar;

    /**
     * Object key returned by a successful upload. Only when it is set does saveuserinfo send an
     * avatar and the success handler overwrite the cached avatar.
     */
    private String avatar_large;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and the restore code below dereferences name
        // and next, which are assigned only in findView.
        setContentView(R.layout.activity_personalinfo);
        super.onCreate(savedInstanceState);

        // Keys match those written in onSaveInstanceState, so the camera path, crop path and typed
        // nickname survive recreation while another activity is in front.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState
                    .getString("imagePathByCamera");
            tempPath = savedInstanceState.getString("tempPath");
            oldavatorPath = savedInstanceState.getString("oldavatorPath");
            nickName = savedInstanceState.getString("nickName");
            imgFlag = savedInstanceState.getBoolean("imgFlag", false); // 是否设过头像
            formset = savedInstanceState.getBoolean("formset", false);
            if (!isNull(nickName))
                name.setText(nickName);
            // Restores the session cookie so requests made after the process is recreated keep the
            // login session.
            String sessionID = savedInstanceState.getString("sessionID");
            if (!isNull(sessionID))
                HttpUtil.cookie = sessionID;
        }
        if (formset)
            next.setText("完成");

        PreferenceUtil.putBoolean2(mContext, "today.history", true);// 第一次进来的时候

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Empty strings are not stored, so the matching fields stay null after a restore.
        if (!isNull(imagePathByCamera))
            outState.putString("imagePathByCamera", imagePathByCamera);
        if (!isNull(tempPath))
            outState.putString("tempPath", tempPath);
        if (!isNull(oldavatorPath))
            outState.putString("oldavatorPath", oldavatorPath);

        // Reads the live text so that a nickname typed but not yet submitted is kept.
        nickName = name.getText().toString();
        if (!isNull(nickName))
            outState.putString("nickName", nickName);

        outState.putBoolean("imgFlag", imgFlag);
        outState.putString("sessionID", HttpUtil.cookie);

        outState.putBoolean("formset", formset);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult baseResult) {
        // Only the profile save (96) is handled here; the response to request 444 arrives through
        // callBackForServerData.
        if (httpRequest.getId() == 96) {
            wait_saveuser = false;
            String nickname = name.getText().toString();

            // Updates the cached user to match what was sent. Both avatar fields get the uploaded
            // key, and without an upload the avatar is left as it was.
            User user = getCurrentUser();
            user.setNickname(nickname);
            if (!isNull(avatar_large)) {
                user.setAvatar(avatar_large);
                user.setAvatarbig(avatar_large);
            }
            getApplicationContext().setUser(user);
            // Edit mode returns RESULT_OK with "changed" to the caller; the registration flow
            // still has to wait for request 444 through checkGotoFirstPageActivity.
            if (formset) {
                mIntent.putExtra("changed", true);
                setResult(RESULT_OK, mIntent);
                finish();
            } else if (breg) {
                checkGotoFirstPageActivity();
            } else {
                ActivityRegistry.finishAll();
                Intent intent = new Intent(mappContext,
                        FirstPageActivity.class);
                intent.putExtra("fromreg", true);
                startActivity(intent);
                overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2); // 渐消
            }
        }
    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String serverdata) {
        // Any data returned for request 444 counts as done; its content is not inspected.
        if (httpRequest.getId() == 444) {
            wait_media = false;
            checkGotoFirstPageActivity();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult baseResult) {
        // Server-side failures of 96 and 444 still clear their flags and call the navigation
        // check, so a failed request does not block leaving the screen.
        switch (httpRequest.getId()) {
            case 9:
                ToastUtil.showToast(mappContext, baseResult.getMsg());
                break;
            case 96:
                ToastUtil.showToast(mappContext, baseResult.getMsg());
                wait_saveuser = false;
                checkGotoFirstPageActivity();
                break;
            case 444:
                wait_media = false;
                checkGotoFirstPageActivity();
                break;
        }

    }

    /**
     * Sets wait_saveuser before sending so that checkGotoFirstPageActivity cannot navigate before
     * this response arrives; the response is parsed as MResult<Avatarpath>.
     */
    private void saveuserinfo() {
        wait_saveuser = true;
        String url = addLoginService("user/info");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser().getId());
        params.put("nickname", name.getText().toString());
        params.put("token", getCurrentUser().getToken());
        // 头像不换
        if (!isNull(avatar_large)) {
            // The object key from the upload, not a full URL, is sent as the avatar.
            params.put("avatar", avatar_large);
        }
        params.put("dx_encrypt_login", "1");
        HttpRequest httpRequest = new HttpRequest(96, url, params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new MResult<Avatarpath>(json) {
                    public Avatarpath parse(JSONObject json)
                            throws DataParseException {
                        return new Avatarpath(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);

    }

    private boolean wait_media = false;

    /**
     * 注册用户信息后调用
     */
    private void saveMediauserinfo() {
        // Set before sending, for the same reason as wait_saveuser in saveuserinfo.
        wait_media = true;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("user_name", name.getText().toString());
        HttpRequest httpRequest = new HttpRequest(444, "http://media.example/app/user/edit",
                params) {
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }


    /**
     * 是否在等待保存用户信息
     */
    private boolean wait_saveuser = false;

    /**
     * 两个请求都结束后跳转到首页
     */
    private void checkGotoFirstPageActivity() {
        // The order of the two responses does not matter. For example, if 96 succeeds first,
        // wait_saveuser becomes false while wait_media is still true, so nothing happens; when 444
        // then returns, both flags are false and the screen finishes and opens the first page.
        if (!wait_media && !wait_saveuser) {
            finish();
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            intent.putExtra("fromRegister", true);
            startActivity(intent);
        }
    }

    @Override
    protected boolean onKeyBack() {
        // Back first closes the popup if it is showing, and only then leaves the screen.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
            return true;
        }
        finish();
        // In registration, skipping still leads to the first page; in edit mode the screen just
        // closes without setting a result.
        if (breg) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            intent.putExtra("fromRegister", true);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void findView() {
        back = findViewById(R.id.button_title_left);
        skip = (TextView) findViewById(R.id.righttxt);
        headimg = (ImageView) findViewById(R.id.headimg);
        name = (EditText) findViewById(R.id.nickname);
        next = (Button) findViewById(R.id.nextstep);
    }

    @Override
    protected void getExras() {
        // The screen is in edit mode only when the caller passes "formset"; otherwise it runs the
        // registration flow.
        formset = mIntent.getBooleanExtra("formset", false);
        breg = !formset;

        // Edit mode preloads the nickname and avatar, which setListener then displays.
        if (formset) {
            nickName = getCurrentUser().getNickname();
            oldavatorPath = getCurrentUser().getAvatar();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, including a cancelled crop, so tempPath may still point
        // to an empty file made by getTempFile.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case PIC_SEL_REQUEST_CODE:
                // The picker returns a list of Uris under this key; dealImages uses only the first
                // one.
                ArrayList<Uri> lst = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                dealImages(lst);
                break;
            case 1:
                album(data); // 调用系统图片
                break;
            case 2:
                camera();
                break;
            // On API 30 and above, the crop wrote to CropImgFor11Util.crop_uri, which is resolved
            // to a file here; below that, tempPath was already set by getTempFile when the crop
            // was started.
            case 3: // 裁剪后返回
                if (Build.VERSION.SDK_INT >= 30) {
                    if (CropImgFor11Util.crop_uri != null) {
                        tempPath = CropImgFor11Util.getCropFile(this, CropImgFor11Util.crop_uri).getAbsolutePath();
                        addHeadPic(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(tempPath)); // 显示图片
                        // 注意这里的路径前缀 file://... 如果没有前缀无法加载图片
                    }
                } else {
                    addHeadPic(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE
                            .wrap(tempPath));
                }
                break;
        }
        // The base class is called for every request code after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
        // Initial values are filled here because getExras has loaded them by this point; the
        // selection puts the cursor at the end of the text.
        if (!isNull(nickName)) {
            name.setText(nickName);
            name.setSelection(nickName.length());
        }
        // Showing the old avatar also sets imgFlag to true.
        if (!isNull(oldavatorPath))
            addHeadPic(oldavatorPath);
        headimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mInputMethodManager.hideSoftInputFromWindow(name.getWindowToken(), 0); // 隐藏系统键盘

                showPopupMenu();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed, so a nickname made only of spaces is rejected.
                nickName = name.getText().toString().trim();
                if (isNull(nickName)) {
                    ToastUtil.showToast(mappContext, R.string.nonickname);
                } else {
                    // imgFlag alone is not enough, because addHeadPic also sets it for the
                    // preloaded old avatar. An upload happens only when tempPath holds a new,
                    // non-empty cropped file.
                    if (imgFlag && !isNull(tempPath) && new File(tempPath).length() > 0) {
                        // 发送oss
                        sendOssFile();
                    } else {
                        saveuserinfo();
                        if (breg)
                            saveMediauserinfo();
                        // The analytics event is sent only on this non-upload path.
                        MobclickAgent.onEvent(mContext, "reg_fast_step4");
                    }

                }
            }
        });

    }


    @Override
    protected boolean onKeyMenu() {
        return false;
    }


    /**
     * If the camera permission is missing, it is requested with code 100, and the camera is then
     * opened from onRequestPermissionsResult once the user grants it.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPopupMenu.dimiss();

            //检查是否有权限
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //没有权限,申请权限
                ActivityCompat.requestPermissions(mContext, new String[]
                                {Manifest.permission.CAMERA},
                        PIC_SEL_REQUEST_CODE);
            } else {
                gotocamera();

            }
        }
    };
    private View.OnClickListener albumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoalbum();
            mPopupMenu.dimiss();

        }
    };

    /**
     * Creates a uniquely named jpg and passes its file Uri as EXTRA_OUTPUT, so the camera writes
     * the photo there. imagePathByCamera is kept in instance state because this activity may be
     * recreated while the camera is open.
     */
    private void gotocamera() {
        String filename = ParamUtil.getFileName() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String filepath = FileUtil.getFilesPath(mContext);
        imagePathByCamera = filepath + filename;
        File file = new File(filepath);
        // mkdir creates only the last directory level.
        if (!file.exists())
            file.mkdir();
        File filepic = new File(file, filename);
        Uri u = Uri.fromFile(filepic);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        mContext.startActivityForResult(intent, cameraRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none); // 下滑滑出动画
    }

    /**
     * Picks a single image from external media through a chooser; the result comes back as request
     * code 1.
     */
    private void gotoalbum() {
        Intent intent1 = new Intent();
        // 只选择图片
        intent1.setType("image/*");
        intent1.setAction(Intent.ACTION_PICK);
        intent1.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooseIntent = Intent.createChooser(intent1, getResources()
                .getString(R.string.select_pic));
        mContext.startActivityForResult(chooseIntent, albumRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Opens the in-app photo picker, limited to one photo; the result comes back to case
     * PIC_SEL_REQUEST_CODE in onActivityResult.
     */
    private void showPopupMenu() {
        Intent intent1 = new Intent(mappContext, PhotosActivity.class);
        intent1.putExtra("maxselnum", 1);
        startActivityForResult(intent1, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /*
     * 请求权限结果的回调方法，使用ActivityCompat.requestPermissions请求权限时，
     * 不管用户选择的是“允许”还是“拒绝”，该方法都会在权限请求框关闭的时候被回调。 参数：
     * permissionRequestCode：请求权限时传入的请求码，用于定位是对哪个请求的结果进行处理。
     * permissionArray：权限数组，一次可以申请多个权限。
     * grantResultArray：授权结果数组，其中的值有两个可选项，即PackageManager.PERMISSION_GRANTED或PackageManager
     * .PERMISSION_DENIED。
     */
    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissionArray, int[] grantResultArray) {
        // Only the camera request made with code 100 is handled here: a grant opens the camera,
        // and a denial or an empty result shows a toast.
        if (permissionRequestCode == PIC_SEL_REQUEST_CODE) {
            // 对于创建的requestCode，要去到结果中的requestCode进行对比，相同才处理
            if (grantResultArray.length > 0 && grantResultArray[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera();
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
            return;
        }

        super.onRequestPermissionsResult(permissionRequestCode, permissionArray, grantResultArray);
    }

    /**
     * 相机拍照
     */
    private void camera() {
        // The captured photo goes to crop with request 3; passing zero sizes selects the default
        // 640 by 640 output.
        editImage(imagePathByCamera, 3, 0, 0);
    }

    /**
     * 裁剪图片
     */
    private void editImage(String path, int request, int orientation, int width) {
        startPhotoZoom(Uri.fromFile(new File(path)), request, orientation,
                width); // 拍照传递文件路径
    }

    /**
     * 裁剪拍照上传的图片
     */
    private void startPhotoZoom(Uri uri, int request, int orientation, int width) {
        // The crop target depends on the SDK: a Uri from CropImgFor11Util on API 30 and above,
        // otherwise a fresh temporary file that also sets tempPath.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 30) {
            // 安卓11需要先获取目标文件并设置output
            CropImgFor11Util.getCropUriFor11(mContext);
            intent.putExtra("output", CropImgFor11Util.crop_uri);
        } else {
            intent.putExtra("output", getTempUri());
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        // 设置裁剪
        intent.setDataAndType(uri, "image/*");
        // 这个很重要
        intent.putExtra("crop", "true");
        // 裁剪框 1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后图片大小
        int target = 640;
        // When both sizes are known, the smaller one is used, capped at 640. For example, 480 and
        // 800 give a 480 by 480 output, and 1080 and 1920 give 640 by 640. If either size is zero,
        // the output is 640 by 640.
        if (orientation != 0 && width != 0) {
            if (orientation > width) {
                orientation = width;
            }
            if (orientation < target) { // 用原尺寸
                intent.putExtra("outputX", orientation);
                intent.putExtra("outputY", orientation);
            } else {
                intent.putExtra("outputX", target);
                intent.putExtra("outputY", target);
            }

        } else {
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the cropped image is written to the output target instead of
        // being returned as a bitmap extra.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, request);
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Side effect: each call sets tempPath to a new file name and creates an empty file there. An
     * IOException is ignored and the file is returned anyway.
     */
    private File getTempFile() {
        String filepath = FileUtil.getFilesPath(mContext);
        File file = new File(filepath);
        if (!file.exists())
            file.mkdirs();
        this.tempPath = filepath + ParamUtil.getFileName() + ".jpg";

        File outfile = new File(tempPath);
        try {
            outfile.createNewFile();
        } catch (IOException e) {
            // 创建失败时仍返回该文件
        }
        return outfile;
    }

    /**
     * 调用系统图库
     */
    private void album(Intent data) {
        // A result without data is ignored.
        if (data == null)
            return;
        Uri uri = data.getData();
        // 一些版本中，uri是绝对路径，做个兼容处理
        if (uri.getScheme().startsWith("file")) {
            String path = uri.getPath();
            editImage(path, 3, 0, 0);
            return;
        }

        // On API 16 and above, the width and height are also read so that startPhotoZoom can limit
        // the crop size. If the query returns null, a second query asks only for the file path.
        if (Build.VERSION.SDK_INT >= 16) {
            String[] proj = {MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT};
            Cursor cursor2 = getContentResolver().query(uri, proj, null, null,
                    null);
            if (cursor2 != null) {
                int column_index = cursor2
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int column_width = cursor2
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
                int column_height = cursor2
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
                // Only the first row is read.
                cursor2.moveToFirst();

                // The width column goes into the orientation parameter and the height into the
                // width parameter; startPhotoZoom uses the smaller of the two.
                editImage(cursor2.getString(column_index), 3,
                        cursor2.getInt(column_width),
                        cursor2.getInt(column_height));
                cursor2.close();
            } else {
                String[] proj2 = {MediaStore.Images.ImageColumns.DATA};
                Cursor cursor22 = getContentResolver().query(uri, proj2, null,
                        null, null);
                int column_index = cursor22
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor22.moveToFirst();
                editImage(cursor22.getString(column_index), 3, 0, 0);
                cursor22.close();
            }

        } else {
            String[] proj = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null,
                    null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            editImage(cursor.getString(column_index), 3, 0, 0);
            cursor.close();
        }
    }

    /**
     * Handles the picker result: the first Uri is turned into a file path, either directly for the
     * file scheme or through the DATA column, and then sent to crop with request 3.
     */
    private void dealImages(List<Uri> lst) {
        if (lst == null || lst.size() == 0)
            return;
        Uri uri = lst.get(0);
        if (uri.getScheme().startsWith("file")) {
            String path = uri.getEncodedPath();
            editImage(path, 3, 0, 0);
            return;
        }
        String[] proj2 = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor22 = getContentResolver().query(uri, proj2, null,
                null, null);
        int column_index = cursor22
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor22.moveToFirst();
        editImage(cursor22.getString(column_index), 3, 0, 0);
        cursor22.close();
    }


    /**
     * 设置头像
     *
     * @param headbitmap
     */
    private void addHeadPic(String headbitmap) {
        // A null path is ignored. Otherwise the image is loaded rounded, with no_avatar2 as the
        // placeholder, and imgFlag is set.
        if (headbitmap != null) {
            loadImageround_all(headbitmap, R.drawable.no_avatar2, headimg);
            imgFlag = true;
        }
    }

    /**
     * 发送oss
     */
    private void sendOssFile() {
        // Uploads tempPath under the "avatar/" prefix. On success, the object key is stored and
        // the same save requests as the non-upload path are sent. On failure, only a toast is
        // posted through runOnUiThread and nothing is saved, so the user can tap the button again.
        showProgressDialog(R.string.uploading);
        sendFileToOss("avatar/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                String serverPath = request.getObjectKey();
                avatar_large = serverPath;
                saveuserinfo();
                if (breg)
                    saveMediauserinfo();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientException != null)
                    log_w("clientExcepion =" + clientException.getMessage());
                if (serviceException != null)
                    log_w("serviceException =" + serviceException.getMessage());
            }
        });
    }


    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        // Shows a progress dialog before the profile save (96) and before request 9.
        switch (httpRequest.getId()) {

            //头像上传
            case 9:
                showProgressDialog(R.string.uploading);
                break;
            case 96:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        switch (httpRequest.getId()) {

            case 4:
                cancelProgressDialog();
                break;

            //头像上传
            case 9:
                cancelProgressDialog();
                break;
            case 444:
            case 96:
                // For 96 and 444, the dialog is closed only when isNetTasksFinished reports no
                // pending tasks, so it stays open until both registration requests are done.
                if (isNetTasksFinished()) {
                    cancelProgressDialog();
                }
                break;
        }
    }


    @Override
    protected void callBackForGetDataFailed(int requestcode, int httpRequestId) {
        // The base handling runs first. Request-level failures of 444 and 96 then clear their
        // flags just like server failures, so the screen can still move on.
        super.callBackForGetDataFailed(requestcode, httpRequestId);
        switch (httpRequestId) {
            case 444:
                wait_media = false;
                checkGotoFirstPageActivity();

                break;
            case 96:
                wait_saveuser = false;
                checkGotoFirstPageActivity();
                break;
        }

    }
}
