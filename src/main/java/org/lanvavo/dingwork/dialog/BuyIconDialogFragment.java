/*
 * Shows an amount-entry dialog as a support DialogFragment. The user types a number, the price
 * label and pay button follow it live, and tapping pay hands the parsed amount to a PayListener
 * before dismissing. onCreateView sizes the window, wires a TextWatcher that limits the input and
 * opens the keyboard after a short delay, while onClick routes the pay and close buttons.
 * setPaylistener must be called before pay is tapped, or the pay button only dismisses.
 */
package org.lanvavo.dingwork.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

public class BuyIconDialogFragment extends DialogFragment implements
        View.OnClickListener {

    private EditText edittext;
    private TextView pricetxt;
    private Button paybtn;
    private PayListener paylistener;
    private ImageView close_img;
    private TextView text1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除dialog两边留白
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width in pixels minus BaseUtil.dip2px of 40, leaving a margin across
        // both sides; height is a fixed BaseUtil.dip2px of 234.
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels
                - BaseUtil.dip2px(getActivity(), 40);
        lp.height = BaseUtil.dip2px(getActivity(), 234);
        window.setAttributes(lp);
        // A ColorDrawable built with no color is transparent, so only the inflated layout's own
        // background shows instead of the default window background.
        Drawable drawable = new ColorDrawable();
        window.setBackgroundDrawable(drawable);
        View view = inflater.inflate(R.layout.dialog_buy, null);
        close_img = (ImageView) view.findViewById(R.id.close_img);
        pricetxt = (TextView) view.findViewById(R.id.pricetxt);
        edittext = (EditText) view.findViewById(R.id.edittext);
        paybtn = (Button) view.findViewById(R.id.paybtn);
        text1 = (TextView) view.findViewById(R.id.text1);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        // The keyboard request is posted 160 ms later on the price view, so it runs after
        // onCreateView has returned and the new edit text is attached.
        pricetxt.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) edittext
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, 0);
            }
        }, 160);
        edittext.addTextChangedListener(new TextWatcher() {

            // Start offset of the latest change, kept so afterTextChanged can delete the character
            // that was just typed.
            int now_pos = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                text1.setText(s);
                now_pos = start;
                if (s.length() > 0) {
                    pricetxt.setText(s + "元");
                    pricetxt.setTextColor(0xff2DC4B9);
                    // Any text that fails to parse, such as ".", counts as 0, so pay is enabled
                    // only for a strictly positive amount such as "0.5".
                    double value;
                    try {
                        value = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        value = 0;
                    }
                    if (value > 0) {
                        paybtn.setEnabled(true);
                    } else {
                        paybtn.setEnabled(false);
                    }
                } else {
                    pricetxt.setText("元");
                    pricetxt.setTextColor(0xffAAAAAA);
                    paybtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Only strings longer than four characters are checked against the 10000 cap, so
                // "9999" skips it and "10000" passes; typing "10001" deletes the character at
                // now_pos, the one just inserted, and returns before the decimal check. Editing s
                // here fires the watcher again on the shortened text.
                if (str != null && str.length() > 4) {
                    if (Double.parseDouble(str) > 10000) {
                        // 数值不能大于10000
                        s.delete(now_pos, now_pos + 1);
                        return;
                    }
                }
                // posDot <= 0 covers both "no dot" and a leading dot. For "12.345", posDot is 2
                // and 6 - 2 - 1 = 3 digits follow it, so index 5 is deleted, leaving "12.34".
                int posDot = s.toString().indexOf(".");
                if (posDot <= 0)
                    return;
                if (s.length() - posDot - 1 > 2) {
                    // 不能超过2位小数
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });

        paybtn.setOnClickListener(this);
        close_img.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paybtn:
                if (paylistener != null) {
                    // The text is parsed again here rather than taken from the watcher; the button
                    // is enabled only after the watcher parsed a positive value.
                    double d = Double.parseDouble(edittext.getText().toString());
                    paylistener.pay(d);
                }
                dismiss();
                break;
            case R.id.close_img:
                // Close hides the keyboard through the edit text's window token before dismissing;
                // the pay path dismisses without doing so.
                InputMethodManager manager = (InputMethodManager) edittext
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(edittext.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setPaylistener(PayListener l) {
        this.paylistener = l;
    }

    /**
     * Called at most once per tap of pay, with the number currently in the edit text.
     */
    public interface PayListener {
        void pay(double num);
    }
}
