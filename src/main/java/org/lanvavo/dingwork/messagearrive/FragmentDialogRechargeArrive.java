/*
 * A dialog where the user types a coin count and sees its price at 0.20 per coin, then passes both
 * to a PayListener. A TextWatcher copies the text into text1 and recomputes the price. It enables
 * the pay button only for a positive number, and trims input above 10000 or past two decimals. The
 * pay button reports the price and the whole-coin count, then dismisses. The close icon hides the
 * keyboard, then dismisses.
 */
package org.lanvavo.dingwork.messagearrive;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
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

public class FragmentDialogRechargeArrive extends DialogFragment implements View.OnClickListener {
    final private float PRICEONE = 0.20F;
    private ImageView close_img;
    private TextView pricetxt;
    private TextView text1;
    private EditText edittext;
    private Button paybtn;
    private PayListener paylistener;

    public FragmentDialogRechargeArrive() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the screen width less dip2px of 40. The height is fixed at dip2px of 234.
        int width = getActivity().getResources().getDisplayMetrics().widthPixels - BaseUtil.dip2px(getActivity(), 40);
        int height = BaseUtil.dip2px(getActivity(), 234);
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        View view = inflater.inflate(R.layout.dialog_arrive_message_recharge_buy, null);
        close_img = (ImageView) view.findViewById(R.id.close_img);
        pricetxt = (TextView) view.findViewById(R.id.pricetxt);
        edittext = (EditText) view.findViewById(R.id.edittext);
        paybtn = (Button) view.findViewById(R.id.paybtn);
        text1 = (TextView) view.findViewById(R.id.text1);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        // The keyboard request is posted 160 ms later, so it runs after the dialog's view is set
        // up.
        pricetxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext, 0);
            }
        }, 160);
        edittext.addTextChangedListener(new TextWatcher() {
            // Holds the start of the latest change, so afterTextChanged can delete the character
            // just typed.
            int now_pos = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text1.setText(s);
                now_pos = start;
                if (s.length() > 0) {
                    double ss;
                    try {
                        ss = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        // input such as a lone "." is not a number yet
                        ss = 0;
                    }
                    // The price is shown with one decimal place, so 7 coins give 1.4 元 and 3 coins
                    // give 0.6 元.
                    String priceText = String.format("%.1f ", PRICEONE * ss) + "元";
                    pricetxt.setText(priceText);
                    pricetxt.setTextColor(0xFF2DC4B9);
                    // A lone "." parses as 0 here, which keeps the pay button disabled.
                    if (ss > 0) {
                        paybtn.setEnabled(true);
                    } else {
                        paybtn.setEnabled(false);
                    }
                } else {
                    pricetxt.setText("元");
                    pricetxt.setTextColor(0xFFAAAAAA);
                    paybtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


                String editable = s.toString();
                // Only text of five or more characters can exceed 10000. In that case the
                // character just inserted at now_pos is removed. For example, 10000 stays, but
                // typing a 1 after it gives 10001, which is cut back to 1000.
                if (null != editable && editable.length() > 4) {
                    if (Double.parseDouble(editable) > 10000) {
                        s.delete(now_pos, now_pos + 1);
                        return;
                    }
                }

                // A third digit after the point is removed, so 1.234 becomes 1.23. pos > 0 skips a
                // point typed at the very start.
                int pos = editable.indexOf(".");
                if (pos > 0) {
                    if (editable.length() - pos - 1 > 2) {
                        s.delete(pos + 3, pos + 4);
                    }
                }
            }
        });
        paybtn.setOnClickListener(this);
        close_img.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        edittext.getEditableText().toString();
        switch (view.getId()) {
            case R.id.paybtn:
                if (paylistener != null) {
                    // The pay button is enabled only for a positive number, so the text parses
                    // here. The price is recomputed as count × 0.2 and the coin count is
                    // truncated, so 12.5 reports 2.5 and "12".
                    double result = Double.parseDouble(edittext.getText().toString());
                    paylistener.pay(result * 0.2, String.valueOf((int) result));
                }
                dismiss();
                break;
            case R.id.close_img:
                // Hides the keyboard shown at creation before dismissing. The pay path dismisses
                // without hiding it.
                InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    public interface PayListener {
        /**
         * price is count × 0.2, and dingcoin is the whole-number count as text.
         */
        void pay(double price, String dingcoin);
    }

    public void setPaylistener(PayListener paylistener) {
        this.paylistener = paylistener;
    }

}
