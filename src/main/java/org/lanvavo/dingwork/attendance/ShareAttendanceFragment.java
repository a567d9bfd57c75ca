/*
 * Shows a bottom-sheet dialog with a user's avatar and attendance rank, and turns that card into a
 * PNG that is saved to the gallery or shared to WeChat or WeChat Moments. A tap on an action goes
 * through checkRight, which stores the target in the shared type field, checks that the avatar has
 * loaded and that storage permission is granted, then starts SaveImgTask. The task draws the card
 * on the main thread, writes the file in the background, and then either inserts it into the media
 * store or hands the path to shareToDd. Results reach the user as toasts, and share callbacks are
 * posted to the handler.
 */
package org.lanvavo.dingwork.attendance;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.DingAvatarView;

import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 分享考勤
 */

public class ShareAttendanceFragment extends DialogFragment implements View.OnClickListener {

    private String name;
    private String userid;
    /**
     * Holds "Wechat", "WechatMoments" or "save", set by checkRight; shareToDd reads it after the
     * background task, so a later tap can change it before the share runs.
     */
    private String type;
    private String avatarUrl;
    private String order;
    private View wechat;
    private View wechat_moment;
    private View dingding;
    private View back;
    private View share_view;
    private DingAvatarView avatarView;
    private TextView orderView;
    private View orderFailedView;
    /**
     * Receives the share callbacks as message codes: 1 for complete, 2 for error, 3 for cancel.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    private View titleView;
    /**
     * Becomes true only when the avatar reports a successful load; until then every action just
     * toasts and dismisses.
     */
    private boolean isloadDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A window feature has to be requested before the dialog's content is added, so this runs
        // first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Callers must supply an arguments bundle; if none was set, getArguments returns null and
        // these reads throw.
        name = getArguments().getString("name");
        userid = getArguments().getString("userid");
        order = getArguments().getString("order");
        avatarUrl = getArguments().getString("avatarUrl");
        View rootView = inflater.inflate(R.layout.share_dialog_attendance, null);
        wechat = rootView.findViewById(R.id.wechat);
        wechat_moment = rootView.findViewById(R.id.wechat_moment);
        dingding = rootView.findViewById(R.id.save);
        back = rootView.findViewById(R.id.back);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        orderFailedView = rootView.findViewById(R.id.failed_order);
        titleView=rootView.findViewById(R.id.title);
        share_view = rootView.findViewById(R.id.share_content);
        avatarView = (DingAvatarView) rootView.findViewById(R.id.avatar);
        orderView = (TextView) rootView.findViewById(R.id.order);
        TextView order_addView = (TextView) rootView.findViewById(R.id.order_add);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.din_alternate_bold);
        orderView.setTypeface(typeface);
        order_addView.setTypeface(typeface);
        order_addView.setVisibility(View.GONE);
        // An empty order or "0" means no rank, so only the failure view shows. "10+" shows "10"
        // plus the suffix view, and any other value, such as "3", is shown as given.
        if (TextUtils.isEmpty(order)||TextUtils.equals("0",order)) {
            orderFailedView.setVisibility(View.VISIBLE);
            orderView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals("10+", order)) {
                orderFailedView.setVisibility(View.GONE);
                orderView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                order_addView.setVisibility(View.VISIBLE);
                orderView.setText("10");
            } else {
                orderFailedView.setVisibility(View.GONE);
                orderView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                orderView.setText(order);
            }
        }
        // Nothing happens on failure, so a failed load leaves isloadDone false and every action
        // stays blocked.
        avatarView.setLoadListener(new DingAvatarView.AvatarLoadListener() {

            @Override
            public void loadSuccess() {
                isloadDone = true;
            }

            @Override
            public void loadFailed() {

            }
        });
        avatarView.setAvatarovalInfo(avatarUrl, name, userid, 16);

        bindListener();

        // Makes the dialog full width and content height, pins it to the bottom with a slide
        // animation, clears decor padding so it reaches the screen edges, and swaps in an empty
        // drawable for the default dialog background.
        Window window = getDialog().getWindow();

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        return rootView;
    }

    private void bindListener() {
        wechat.setOnClickListener(this);
        wechat_moment.setOnClickListener(this);
        dingding.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each action view maps to the type string that later picks the platform or the save path;
        // back only closes the sheet.
        switch (v.getId()) {
            case R.id.wechat:
                checkRight("Wechat");
                break;
            case R.id.wechat_moment:
                checkRight("WechatMoments");
                break;
            case R.id.save:
                checkRight("save");
                break;
            case R.id.back:
                dismiss();
                break;
        }
    }

    /**
     * The type is stored before any check, so the permission callback can reuse it.
     */
    private void checkRight(String type) {
        this.type = type;
        if (!isloadDone) {
            ToastUtil.showToast(getActivity(), "处理中请稍后...");
            dismiss();
            return;
        }
        // The request is made only when both read and write are ungranted; if either one is
        // already granted, the task starts right away.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 must match the check in onRequestPermissionsResult. The sheet stays
            // until the answer, which comes to this fragment.
            requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            // execute runs onPreExecute synchronously on this thread, so the card is drawn into
            // the bitmap before dismiss removes the view.
            new SaveImgTask().execute(type);
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The task starts only if both requested permissions were granted; otherwise a failure
        // toast shows. The sheet is dismissed either way.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                new SaveImgTask().execute(type);
            } else {
                ToastUtil.showToast(DingdingApplication.getmAppContext(), "图片保存失败!");
            }
            dismiss();
        }
    }

    /**
     * Shares the saved file as an image through ShareSDK. Only an exact "WechatMoments" selects
     * Moments, and any other type, including "save", falls back to WeChat.
     */
    private void shareToDd(String shareImagPath) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(shareImagPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        String platformType = TextUtils.equals(type, "WechatMoments") ?
                WechatMoments.NAME : Wechat.NAME;
        Platform wchat = ShareSDK.getPlatform(platformType);
        wchat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Each callback sends only its code to the handler; the platform and extra data
                // are dropped.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        });
        wchat.share(sp);
    }

    /**
     * Renders the card on the main thread, writes it as a PNG in the background, then saves or
     * shares it depending on the type passed to execute.
     */
    private class SaveImgTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the fragment's type field; it is set in doInBackground from the execute argument
         * and read in onPostExecute.
         */
        String type;
        Bitmap bitmaps;

        @Override
        protected void onPreExecute() {
            // The helper bitmap, which has a white background, is used only for its size. The card
            // is drawn again onto a fresh ARGB bitmap that has no fill, so any area the view does
            // not paint stays transparent in the saved file.
            Bitmap bitmap = viewConversionBitmap(share_view);
            bitmaps = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmaps);
            share_view.draw(canvas);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath = null;
            try {
                String type = params[0];
                this.type = type;
                if ("save".equals(type)) {
                    // The name is the current time in milliseconds plus a fixed suffix, for
                    // example 12345namear.png. Saves go to the user images path, while shares go
                    // to the app files directory.
                    String fileName = System.currentTimeMillis() + "namear.png";
                    filePath = FileUtil.getUserImagesPath(DingdingApplication.getmAppContext()) + fileName;
                } else {
                    String fileName = System.currentTimeMillis() + "namear.png";
                    filePath = FileUtil.getFilesDirPath(DingdingApplication.getmAppContext()) + fileName;
                }
                // The stream opens in overwrite mode. Any exception in writing turns the result
                // into null, which onPostExecute treats as failure.
                FileOutputStream fos = new FileOutputStream(filePath, false);
                bitmaps.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                filePath = null;
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            // Uses the task's own copy of the type, so a later change to the fragment's field does
            // not affect this branch.
            if ("save".equals(type)) {
                if (!TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(DingdingApplication.getmAppContext(), "图片已保存");
                    try {
                        // 把文件插入到系统图库
                        String fileName = s.substring(s.lastIndexOf("/") + 1);
                        MediaStore.Images.Media.insertImage(DingdingApplication.getmAppContext().getContentResolver(), s, fileName, null);
                    } catch (Exception e) {
                    }
                    // 最后通知图库更新
                    DingdingApplication.getmAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                            , Uri.fromFile(new File(s))));
                } else {
                    ToastUtil.showToast(DingdingApplication.getmAppContext(), "保存失败!");
                }
            } else {
                // A failed write before a share produces no message; the share is simply skipped.
                if (!TextUtils.isEmpty(s)) {
                    shareToDd(s);
                }
            }
        }
    }

    // Always renders the share content view, whatever view is passed in
    public Bitmap viewConversionBitmap(View v) {
        // The size comes from share_view, not the argument. If the view has not been laid out, a
        // zero width or height makes createBitmap throw.
        int w = share_view.getWidth();
        int h = share_view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        // Lays the view out at the origin with its current size so it draws at the bitmap's
        // top-left corner.
        share_view.layout(0, 0, w, h);
        share_view.draw(c);
        return bmp;
    }
}
