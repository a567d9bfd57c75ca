/*
 * Plugs a camera entry into the chat extension bar. It supplies an icon from app_chat_camera and a
 * fixed title, and on click either launches the capture screen or asks for the permission, both
 * through the fragment's host activity. Its own onActivityResult is empty, so results are handled
 * where the host activity receives them.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rongIM.activity.TakingPicturesActivity;

/**
 * 聊天输入栏的“拍照”：有相机权限时打开 TakingPicturesActivity（结果以请求码 24 回到聊天页发送），
 * 没有时向聊天页申请权限（请求码 101，聊天页在授权后再打开拍照页）。
 */
public class CameraInputProviderEx implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Activity activity = currentFragment.getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivityForResult(new Intent(activity, TakingPicturesActivity.class), 24);
        } else {
            // The outcome goes to the activity's onRequestPermissionsResult, and this method does
            // not retry on its own.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
