/*
 * Shows a centered text tip in an AlertDialog that opens in the constructor and closes only
 * through its cancel control or cancel(). Pressing that control dismisses the dialog, records in
 * preferences under the tipsType key that the tip was read, and then notifies an optional
 * listener. setText(String, String) supplies both the message and that key, so it belongs before
 * the user can press cancel.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;
import xtom.frame.util.PreferenceUtil;

public class DxTextDialog extends BaseRequest {

    private AlertDialog mDialog;
    private TextView mTextView;
    private OnCancelBtnClickListener cancelBtnClickLister;
    private String tipsType;
    private Context mContext;
    /**
     * Wraps cancel() as a Runnable that can be handed to a Handler or a view for delayed closing.
     */
    private Runnable cancelRunnable = new Runnable() {

        @Override
        public void run() {
            cancel();
        }
    };

    public void show() {
    }

    public DxTextDialog(Context context) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        // The dialog is shown before its window content is set, because AlertDialog installs its
        // own content on first show and would replace a layout set earlier.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_text);
        window.setGravity(Gravity.CENTER);

        mTextView = (TextView) window.findViewById(R.id.textview);
        final TextView cancelTv = (TextView) window.findViewById(R.id.cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // The read flag is written after dismiss and before the listener, so the listener
                // sees the tip already recorded.
                recordReadStatus();
                if (cancelBtnClickLister != null) {
                    cancelBtnClickLister.onCancel();
                }
            }
        });
    }

    protected void recordReadStatus() {
        PreferenceUtil.putBoolean2(mContext, tipsType, true);
    }

    public void setText(String str, String tipsType) {
        mTextView.setText(str);
        this.tipsType = tipsType;
    }

    /**
     * This overload leaves tipsType unchanged, so a later cancel press stores the flag under
     * whatever key was set before.
     */
    public void setText(int resid) {
        mTextView.setText(resid);
    }

    public void cancel() {
        // Unlike the cancel control, this closes the dialog without recording the read flag or
        // calling the listener.
        mDialog.cancel();
    }

    public interface OnCancelBtnClickListener {
        public void onCancel();
    }

    public void SetOnCancelBtnClickLister(OnCancelBtnClickListener lister) {
        cancelBtnClickLister = lister;
    }
}
