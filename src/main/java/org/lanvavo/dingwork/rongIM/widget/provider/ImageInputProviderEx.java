package org.lanvavo.dingwork.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brirobex.photo.PhotosActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.ImagePlugin;

import org.lanvavo.dingwork.R;

/**
 * Replaces the SDK image picker with PhotosActivity, which allows up to 9 picks.
 */
public class ImageInputProviderEx extends ImagePlugin {
    private static final String TAG = "ImageInputProvider";
    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_picture);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        Intent intent = new Intent();
        intent.setClass(currentFragment.getActivity(), PhotosActivity.class);
        intent.putExtra("maxselnum", 9);
        intent.putExtra("isFromChat", true);
        // Request code 23 routes the result back to this plugin, but onActivityResult below
        // ignores it.
        extension.startActivityForPluginResult(intent, 23, this);
        FragmentActivity fragmentActivity = currentFragment.getActivity();
        // The transition is set after the start call, so the picker slides in from the bottom.
        if (fragmentActivity instanceof Activity) {
            ((Activity) fragmentActivity).overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
    }

    @Override
    public String obtainTitle(Context context) {
        return "照片";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
