/*
 * A bottom sheet that lets the user pick between the alipaylay and wechatpaylay payment rows or
 * cancel. onCreateView turns the dialog's window into a full-width, bottom-anchored, animated
 * sheet and wires all three views to onClick. onClick turns a row tap into a PaySelListener.pay
 * call carrying one of the PAY_TYPE constants. setPaySelListener must be called before the user
 * taps for a row to have any effect.
 */
package org.lanvavo.dingwork.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class PaySelTypeDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * These values reach PaySelListener.pay: 1 for the alipaylay row and 2 for the wechatpaylay
     * row.
     */
    public static final int PAY_TYPE_ALI = 1;
    public static final int PAY_TYPE_WECHAT = 2;
    private TextView cancel;

    private View alipaylay;
    private View wechatpaylay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature only works before content is added. onCreateView runs before the
        // fragment's view is placed in the dialog, so the call belongs here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Zero decor padding plus MATCH_PARENT width lets the sheet reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        // A ColorDrawable created without a colour is transparent, so only the inflated layout's
        // own background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        // With a null root, the layout root's own layout params are not applied; the window
        // attributes above set the size instead.
        View view = inflater.inflate(R.layout.paysel_dialogfragment,null);
        cancel = (TextView) view.findViewById(R.id.cancel);
        alipaylay = view.findViewById(R.id.alipaylay);
        wechatpaylay = view.findViewById(R.id.wechatpaylay);

        cancel.setOnClickListener(this);
        alipaylay.setOnClickListener(this);
        wechatpaylay.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.cancel:
                // Cancel closes the sheet without notifying the listener.
                dismiss();
                break;
            case R.id.alipaylay:
                // Without a listener, a row tap does nothing and the sheet stays open. With one,
                // the type is reported first and then the sheet is dismissed.
                if (paySelListener!=null){
                    paySelListener.pay(PAY_TYPE_ALI);
                    dismiss();
                }
                break;
            case R.id.wechatpaylay:
                if (paySelListener!=null){
                    paySelListener.pay(PAY_TYPE_WECHAT);
                    dismiss();
                }
                break;
        }
    }

    private PaySelListener paySelListener;
    public void setPaySelListener(PaySelListener paySelListener){
        this.paySelListener = paySelListener;
    }

    public interface PaySelListener{
        void pay(int type);
    }
}
