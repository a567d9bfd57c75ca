/*
 * Lets the user change their nickname and avatar, then saves the changes to the server. The user
 * taps the avatar to open a popup menu with camera and album buttons. Either source is passed to
 * the system crop screen, and when the crop returns, addHeadPic shows the cropped file and sets
 * mFlag1. When the finish button is pressed, a changed avatar is uploaded first (request 9), and
 * that upload's success triggers saveuserinfo (request 96). A nickname-only change goes straight
 * to saveuserinfo. On success the current User is updated and the caller gets a result with
 * "changed" set to true. Paths, flags, the edited name and the session cookie are written in
 * onSaveInstanceState and read back in onCreate.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 修改用户名和头像
 *
 */
public class UserDataActivity extends BaseActivity {

    private TextView title;
    private ImageButton back;
    private Button finish;

    private ImageView userdata_userimg;
    EditText userdata_nickname;
    EditText userdata_job;

    /**
     * onActivityResult switches on the literals 1, 2 and 3, not on these fields, so changing the
     * values here does not change which case handles a result.
     */
    private int albumRequestCode = 1;// 相册返回
    private int cameraRequestCode = 2;// 相机拍照
    private static final String IMAGE_TYPE = ".jpg";
    private String userId;// 用户id
    private String userVatavar;// 用户头像
    private String userJob;// 用户工作信息
    String nickName;// 用户的昵称
    /**
     * avatar and avatar_large start as the current user's values from getExras, and the upload
     * result replaces them. saveuserinfo always sends whatever they hold, so a nickname-only save
     * resends the existing avatar values.
     */
    private String avatar;// 用户头像
    private String avatar_large;// 用户大头像

    /**
     * tempPath is reassigned each time getTempFile builds a crop output file, and case 3 of
     * onActivityResult reads it. It is kept in saved state so it survives if the activity is
     * recreated while another app is in front.
     */
    String tempPath;// 裁剪后图片路径
    String avatarPath;// 已显示为头像的裁剪图片路径

    /**
     * 是否更改了头像和昵称
     */
    boolean mFlag1 = false;
    /**
     * mFlag1 is set only by addHeadPic once a cropped avatar is shown. mFlag2 is set only in the
     * finish handler when the text differs from the original nickname. Nothing shown resets either
     * flag.
     */
    boolean mFlag2 = false;

    /**
     * Holds the file path handed to the camera as its output; camera() reads it once the capture
     * result arrives.
     */
    private String imagePathByCamera;

    DDPopupMenu mPopupMenu;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userdata);
        super.onCreate(savedInstanceState);

        // Keys here match those written in onSaveInstanceState. A key that was skipped there reads
        // back as null, and the flags default to false.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState.getString("imagePathByCamera");// 拍照保存图片的路径
            tempPath = savedInstanceState.getString("tempPath");
            avatarPath = savedInstanceState.getString("avatarPath");
            String savedName = savedInstanceState.getString("nickName");
            mFlag1 = savedInstanceState.getBoolean("mFlag1", false);
            mFlag2 = savedInstanceState.getBoolean("mFlag2", false);

            if (!isNull(savedName)) {
                userdata_nickname.setText(savedName);
            }

            String sessionID = savedInstanceState.getString("sessionID");
            if (!isNull(sessionID)) {
                // The value saved under "sessionID" is written back into xtom.frame.http.HttpUtil.cookie,
                // because it may be lost while the app is in the background.
                xtom.frame.http.HttpUtil.cookie = sessionID;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }
        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }
        // The current text of the field is saved, not the original nickName, so the user's unsaved
        // edit survives recreation.
        String editedName = userdata_nickname.getText().toString();
        if (!isNull(editedName)) {
            outState.putString("nickName", editedName);
        }
        if (!isNull(avatarPath)) {
            outState.putString("avatarPath", avatarPath);
        }

        outState.putBoolean("mFlag1", mFlag1);
        outState.putBoolean("mFlag2", mFlag2);
        // The cookie is saved even when it is null, but onCreate restores it only when it is
        // non-empty.
        outState.putString("sessionID", xtom.frame.http.HttpUtil.cookie);
        super.onSaveInstanceState(outState);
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
    protected void findView() {
        title = (TextView) super.findViewById(R.id.text_title);
        back = (ImageButton) super.findViewById(R.id.button_title_left);
        finish = (Button) super.findViewById(R.id.button_title_right);

        userdata_userimg = (ImageView) findViewById(R.id.userdata_userimg);
        userdata_nickname = (EditText) findViewById(R.id.userdata_nickname);
        userdata_job = (EditText) findViewById(R.id.userdata_job);

    }

    @Override
    protected void getExras() {
        // The user's avatar goes both to userVatavar for display and to avatar for the save
        // request.
        User user = getCurrentUser();
        userVatavar = user.getAvatar();
        nickName = user.getNickname();
        avatar = user.getAvatar();
        avatar_large = user.getAvatarbig();
    }

    @Override
    protected void setListener() {
        title.setText(getResources().getString(R.string.singledata));
        finish.setText(getResources().getString(R.string.finish));
        loadImageround(userVatavar, userdata_userimg);

        // Cursors stay hidden until the field itself is tapped; see the userdata_nickname and
        // userdata_job cases in the listener.
        userdata_nickname.setCursorVisible(false);
        userdata_job.setCursorVisible(false);

        userdata_nickname.setText(nickName);
        if (isNull(userJob)) {
            userdata_job.setText("无");
        } else {
            userdata_job.setText(userJob);
        }

        // One listener serves all five views and dispatches on the clicked view's id.
        View.OnClickListener mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_title_left:
                        // Back leaves without sending anything and reports changed=false to the
                        // caller.
                        mIntent.putExtra("changed", false);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    case R.id.button_title_right:
                        if (isNull(userdata_nickname.getText().toString())) {
                            ToastUtil.showToast(mappContext, R.string.no_nicknameorjob);
                            return;
                        }

                        // The comparison is exact, with no trimming. For example, "Tom" edited to
                        // "Tom " counts as a change.
                        if (!userdata_nickname.getText().toString().equals(nickName)) {
                            mFlag2 = true;
                        }

                        // An avatar change takes priority. The upload success handler calls
                        // saveuserinfo itself, so the nickname is saved in the same pass whether
                        // or not mFlag2 is set.
                        if (mFlag1) {
                            sendImg("1", avatarPath);
                        } else {
                            if (mFlag2) {
                                saveuserinfo();
                            } else {
                                mIntent.putExtra("changed", false);
                                setResult(RESULT_OK, mIntent);
                                finish();
                            }
                        }
                        break;
                    case R.id.userdata_userimg:
                        showPopupMenu();
                        break;
                    case R.id.userdata_nickname:
                        userdata_nickname.setCursorVisible(true);
                        break;
                    case R.id.userdata_job:
                        userdata_job.setCursorVisible(true);
                        break;
                }
            }
        };
        back.setOnClickListener(mListener);
        finish.setOnClickListener(mListener);
        userdata_userimg.setOnClickListener(mListener);
        userdata_nickname.setOnClickListener(mListener);
        userdata_job.setOnClickListener(mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, and super is called only for
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Cases 1 (album) and 2 (camera) both lead into the crop screen with request code
                // 3. Case 3 means the crop finished and its file is at tempPath.
                case 1:
                    album(data);
                    break;
                case 2:
                    camera();
                    break;
                case 3:
                    addHeadPic(tempPath);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void saveuserinfo() {
        // 保存用户信息。
        String url = addSysWebService("system_service.php?action=save_user");
        // The request sends the token, the nickname as currently typed, and both avatar values. It
        // uses id 96, which the callbacks below match on.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("nickname", userdata_nickname.getText().toString());
        map.put("avatar", avatar);
        map.put("avatar_large", avatar_large);
        getDataFromServer(new HttpRequest(96, url, map) {

            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });
    }

    /**
     * 打开相机
     */
    final void gotocamera() {
        String fileName = xtom.frame.util.ParamUtil.getFileName() + IMAGE_TYPE;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 将文件保存到指定位置
        String temdirPath = FileUtil.getFilesPath(mContext);
        // The path is built by plain string concatenation of directory and file name. It must name
        // the same file as temFile below, or camera() will crop the wrong path.
        imagePathByCamera = temdirPath + fileName;
        File temFile = new File(temdirPath);
        // mkdir creates only the last directory level, whereas getTempFile uses mkdirs.
        if (!temFile.exists()) {
            temFile.mkdir();
        }
        temFile = new File(temFile, fileName);
        Uri u = Uri.fromFile(temFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        // The capture returns through onActivityResult with code 2.
        mContext.startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * 跳转到相册选择图片
     */
    final void gotoalbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 调用Android的相册
        Intent wrapperIntent = Intent.createChooser(intent, getResources().getString(R.string.select_pic));// 弹出选择器，让用户选择用哪个应用选图
        // The picked image returns through onActivityResult with code 1 and is handled by
        // album(data).
        mContext.startActivityForResult(wrapperIntent, albumRequestCode);// 请求码用来区分不同的请求
    }

    final void showPopupMenu() {
        // The menu is created lazily on first use and then reused, with both button listeners
        // attached once.
        if (mPopupMenu == null) {
            mPopupMenu = new DDPopupMenu(mContext);
            mPopupMenu.setbt1lisner(cameraListener);
            mPopupMenu.setbt2lisner(albumListener);
        }
        mPopupMenu.show();
    }

    private View.OnClickListener cameraListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The camera button dismisses the menu before launching, while the album button
            // dismisses after. Either way the menu closes.
            mPopupMenu.dimiss();
            gotocamera();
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
     * 相机返回
     */
    private void camera() {
        // The captured file goes to the crop screen with request code 3.
        editImage(imagePathByCamera, 3);
    }

    private void editImage(String path, int requesetCode) {
        Uri uri = Uri.fromFile(new File(path));
        startPhotoZoom(uri, requesetCode);
    }

    /**
     * 调用系统的裁剪功能
     */
    private void startPhotoZoom(Uri uri, int requesetCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置输出位置和格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // 设置数据uri和类型为图片类型
        intent.setDataAndType(uri, "image/*");
        // 显示View为可裁剪的
        intent.putExtra("crop", "true");
        // 裁剪的宽高的比例为1:1
        intent.putExtra("aspectX", 640);
        intent.putExtra("aspectY", 640);
        // 输出图片的宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);

        // 不返回图片数据，剪辑好的图片存放在指定URI对应的位置
        intent.putExtra("return-data", false);

        startActivityForResult(intent, requesetCode);
    }

    /**
     * 返回一个Tempuri
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * 返回一个TempFile
     */
    private File getTempFile() {

        // Each call produces a new file name, so every crop gets its own file and earlier crops
        // are not overwritten.
        String temdirPath = FileUtil.getFilesPath(mContext);

        File temFile = new File(temdirPath);
        if (!temFile.exists()) {
            temFile.mkdirs();
        }
        tempPath = temdirPath + xtom.frame.util.ParamUtil.getFileName() + IMAGE_TYPE;
        temFile = new File(tempPath);
        // The empty file is created in advance so the output path already exists. An IOException
        // is ignored and the File is returned anyway.
        try {
            temFile.createNewFile();
        } catch (IOException e) {
        }
        return temFile;
    }

    private void album(Intent data) {
        // A null result intent is ignored, which leaves the avatar unchanged.
        if (data != null) {
            Uri uri = data.getData();
            // A file: URI already carries the path. Any other scheme is resolved by querying the
            // DATA column through the ContentResolver and reading the first row.
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getPath(), 3);
            } else {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                cursor.close();
                editImage(path, 3);
            }
        }
    }

    /**
     * 添加图片到用户头像
     *
     * @param path 要添加的图片路径
     */
    private void addHeadPic(String path) {
        // A null path, for example if tempPath was never set, leaves both the shown avatar and
        // mFlag1 unchanged.
        if (path != null) {
            loadImageOval_all(path, userdata_userimg);
            avatarPath = path;
            mFlag1 = true;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest action) {
        // Id 9 is the avatar upload and 96 is the profile save. Each shows its own progress
        // message, and callAfterDataBack closes the dialog for both.
        switch (action.getId()) {
            case 9:
                showProgressDialog(R.string.uploading);
                break;
            case 96:
                showProgressDialog(R.string.save_userdata);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest action) {
        switch (action.getId()) {
            case 9:
                cancelProgressDialog();
                break;
            case 96:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest action, BaseResult response) {
        switch (action.getId()) {
            case 9:
                // The first object in the upload result is an UpImages whose two image values
                // replace avatar and avatar_large. The request-96 save then submits them with the
                // nickname.
                UpImages u = (UpImages) ((MResult) (response)).getObjects().get(0);
                avatar = u.getimgurl();
                avatar_large = u.getimgurlbig();
                saveuserinfo();
                break;
            case 96:
                ToastUtil.showToast(mappContext, "修改完成!");
                // The in-memory User is updated only after the server confirms the save, with the
                // same values that were sent.
                User user = getCurrentUser();
                user.setNickname(userdata_nickname.getText().toString());
                user.setAvatar(avatar);
                user.setAvatarbig(avatar_large);

                mIntent.putExtra("changed", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest action, BaseResult response) {
        // On failure the server's message is shown and the activity stays open with its flags
        // intact. Pressing finish again repeats the same upload or save.
        switch (action.getId()) {
            case 9:
                ToastUtil.showToast(mappContext, response.getMsg());
                break;
            case 96:
                ToastUtil.showToast(mappContext, response.getMsg());
                break;
        }
    }
}
