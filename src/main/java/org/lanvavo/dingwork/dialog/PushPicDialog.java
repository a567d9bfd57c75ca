/*
 * Promotional popups in two forms. The URL constructor loads a picture through Universal Image
 * Loader and shows itself only when the load completes. The resId constructor loads a bundled
 * image with Glide and shows itself at once. In both forms a tap on the action image or the close
 * image first reports to the optional OnDialogClickListener and then dismisses the dialog. show()
 * also installs a dismiss listener, so every later dismissal, whether by button or by the back
 * key, ends with dialogDissmisListener.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.lanvavo.dingwork.R;

public class PushPicDialog {
    Context context;
    Dialog dialog;
    /**
     * Used only by the URL constructor. It stays null when the dialog is built from a resId.
     */
    DisplayImageOptions options;

    /**
     * Each constructor binds only the views of its own layout. pic is null in the resId form, and
     * both memberCenter views are null in the URL form.
     */
    ImageView pic;
    ImageView close;
    ImageView memberCenterIv;
    ImageView memberCenterCjIv;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    OnDialogClickListener onDialogClickListener;
    public interface OnDialogClickListener{
        public void dialogClickPicListener();
        public void dialogClickCloseListener();
        public void dialogDissmisListener();
    }


    public PushPicDialog(Context context, String url) {
        this.context = context;
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha. The memory
        // and disk caches let a repeated URL skip the download.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        dialog = new Dialog(this.context,R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_push_pic);
        pic= (ImageView) dialog.findViewById(R.id.pic);
        close= (ImageView) dialog.findViewById(R.id.close);
        // the dialog is shown only once the picture has loaded
        ImageLoader.getInstance().displayImage(url, pic, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A failed load is only logged. show() never runs, so the dialog never appears and
                // no callback fires.
                Log.d("guoxin",s+"-----"+failReason.toString());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                show();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // The listener is read at tap time. The dialog only becomes visible after the load, so
        // setOnDialogClickListener can safely follow the constructor.
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickPicListener();
                }
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickCloseListener();
                }
                dismiss();
            }
        });
    }

    /**
     * Shows immediately. member_center_iv only displays the image; member_center_choujiang_iv is
     * the tappable view and reports through dialogClickPicListener.
     */
    public PushPicDialog(Context context, int resId) {
        this.context = context;
        dialog = new Dialog(this.context,R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_push_member_center);
        memberCenterIv = dialog.findViewById(R.id.member_center_iv);
        memberCenterCjIv = dialog.findViewById(R.id.member_center_choujiang_iv);
        close= (ImageView) dialog.findViewById(R.id.close);
        Glide.with(this.context)
                .load(resId)
                .into(memberCenterIv);

        memberCenterCjIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickPicListener();
                }
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickCloseListener();
                }
                dismiss();
            }
        });

        // No image callback gates this form, so it is displayed as soon as it is built.
        show();
    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // Outside taps are ignored. The back key can still dismiss the dialog, and then only
        // dialogDissmisListener is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Installed after showing, and replaced each time show() runs. A button tap therefore
        // produces its click callback first and dialogDissmisListener afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogDissmisListener();
                }
            }
        });
    }

    public void hide() {
        // hide() does not dismiss the dialog, so it does not trigger dialogDissmisListener.
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
