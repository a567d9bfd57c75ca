/*
 * Encodes the given URL as a QR code bitmap and places it in a full-screen dialog with a share
 * button and a close button. Construction only builds the dialog; show() displays it and blocks
 * the back key and outside taps. After that, the dialog leaves only through the two buttons or
 * dismiss(). Each button reports its callback and then dismisses, and the dismiss listener
 * installed by show() then calls dialogDissmisListener.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.zxing.encoding.QrCodeEncoder;

import java.io.UnsupportedEncodingException;

import org.lanvavo.dingwork.R;

public class QRcodeDialog {
    private Dialog dialog;

    private Context context;
    /**
     * Holds the encoded image for as long as the dialog object lives.
     */
    private Bitmap qrCodeBitmap;
    private ImageView qrcodeImg;

    private ImageView shareWeixin;
    private ImageView close;

    OnDialogClickListener onDialogClickListener;
    public interface OnDialogClickListener{
        public void dialogClickPicListener();
        public void dialogClickCloseListener();
        public void dialogDissmisListener();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }


    /**
     * url must be non-null, because getBytes is called on it directly.
     */
    public QRcodeDialog(Context context, String url) {
        this.context = context;
        dialog = new Dialog(this.context,R.style.dialog_qrcode);
        dialog.setContentView(R.layout.dialog_qrcode);
        qrcodeImg= (ImageView) dialog.findViewById(R.id.qrcode);
        shareWeixin= (ImageView) dialog.findViewById(R.id.share_weixin);
        close= (ImageView) dialog.findViewById(R.id.close);
        try {
            // This re-decodes the URL's default-charset bytes as UTF-8. When the default charset
            // is UTF-8, as on Android, the same text comes back.
            qrCodeBitmap = QrCodeEncoder.createQrCode(new String(url.getBytes(), "utf-8"), 240, 0);
            qrcodeImg.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        shareWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button reports through dialogClickPicListener.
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

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        // The back key and outside taps are both ignored, so only the buttons or an explicit
        // dismiss() close it.
        dialog.setCancelable(false);
        dialog.show();
        // Set after show() and replaced on each call, so dialogDissmisListener follows every
        // dismissal from that point on.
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
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
