/*
 * Replaces the image entry in the chat extension panel with a custom photo picker. A click stores
 * the extension and fragment, opens PhotosActivity through the extension with request code 23, and
 * plays a bottom-in transition. When the picker returns OK, its JSON result is parsed into an
 * ordered map. That map and the send-original flag are handed to the stored fragment, so onClick
 * must run before onActivityResult can deliver anything.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brirobex.photo.PhotosActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.ImagePlugin;

import java.util.LinkedHashMap;

import org.lanvavo.dingwork.R;

public class ImageInputProviderEx extends ImagePlugin {
    private static final String TAG = "ImageInputProvider";
    /**
     * Set in onClick and read in onActivityResult, where the fragment is cast to
     * ConversationFragment.
     */
    private RongExtension extension;
    private Fragment fragment;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_picture);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        this.fragment = currentFragment;
        Intent intent = new Intent();
        intent.setClass(currentFragment.getActivity(), PhotosActivity.class);
        // Limits the picker to nine selections and marks the launch as coming from a chat.
        intent.putExtra("maxselnum", 9);
        intent.putExtra("isFromChat", true);
        // Request code 23 routes the result back to this plugin's onActivityResult.
        extension.startActivityForPluginResult(intent, 23, this);
        FragmentActivity fragmentActivity = currentFragment.getActivity();
        // The transition is overridden right after the launch, so the picker slides in from the
        // bottom while the chat screen has no exit animation.
        if (fragmentActivity instanceof Activity) {
            fragmentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
    }

    @Override
    public String obtainTitle(Context context) {
        return "照片";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, and cancelled pickers, are ignored.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // The picker returns its selection as a JSON object string in EXTRA_RETURN_RESULT. A
            // LinkedHashMap keeps the entries in their JSON order, with string keys and integer
            // values.
            LinkedHashMap<String, Integer> photoList = new Gson().fromJson(data.getStringExtra(Intent.EXTRA_RETURN_RESULT), new TypeToken<LinkedHashMap<String, Integer>>() {
            }.getType());
            ((ConversationFragment) fragment).onImageResult(photoList, data.getBooleanExtra("sendOrigin", false));
        }
    }
}
