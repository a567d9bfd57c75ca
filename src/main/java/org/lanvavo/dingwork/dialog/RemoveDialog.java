/*
 * A confirmation dialog for dissolving an organisation. Type "1" fills it with enterprise wording
 * and shows media_lay; type "2" uses team wording and hides media_lay. Only the ok button reports
 * back, through dialogClickOkListener, before dismissing. Cancel, the back key and outside taps
 * close it silently. The constructor does not display it, so callers must call show().
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class RemoveDialog {
    private Dialog dialog;
    private Context context;
    private TextView titleTv;
    private TextView contentTv;
    private TextView textTv;
    private TextView okTv;
    private TextView cancelTv;



    OnDialogClickListener onDialogClickListener;
    public interface OnDialogClickListener{
        public void dialogClickOkListener();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public RemoveDialog(Context context, String type) {
        this.context = context;
        dialog = new Dialog(this.context,R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_remove);
        titleTv=dialog.findViewById(R.id.titleTv);
        contentTv=dialog.findViewById(R.id.contentTv);
        textTv=dialog.findViewById(R.id.textTv);
        okTv=dialog.findViewById(R.id.okTv);
        cancelTv=dialog.findViewById(R.id.cancelTv);
        View mediaLay = dialog.findViewById(R.id.media_lay);
        // Any type other than "1" or "2" keeps the layout's own texts and its default media_lay
        // visibility.
        if("1".equals(type)){
            titleTv.setText("确认解散企业?");
            contentTv.setText("企业解散后，以下数据将全部丢失，并且无法找回！");
            textTv.setText("组织架构及所有员工信息");
            mediaLay.setVisibility(View.VISIBLE);
        }else if("2".equals(type)){
            titleTv.setText("确认解散团队?");
            contentTv.setText("团队解散后，以下数据将全部丢失，并且无法找回！");
            textTv.setText("所有员工信息");
            mediaLay.setVisibility(View.GONE);
        }

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the confirmation just closes the dialog.
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickOkListener();
                }

                dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling never reaches the listener, because the interface has no cancel
                // callback.
                dismiss();
            }
        });

    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT for both the width and the height, so the window covers the screen.
        window.setLayout(-1, -1);
        window.setAttributes(lp);
        // Outside taps and the back key both dismiss the dialog without any callback, just like
        // the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
