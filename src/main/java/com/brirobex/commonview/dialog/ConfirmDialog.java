/*
 * Builds and shows a one- or two-button confirmation dialog on an AlertDialog whose content is
 * replaced by one of four layouts. The constructor that is used fixes the mode. The
 * ConfirmListener one gives plain callbacks, and the ConfirmCheckListener one sets hasCheckBox so
 * that each button reports the checkbox state. show() picks the layout, fills in the texts and
 * wires the buttons so a click dismisses the dialog before calling the listener. setAlignLeft must
 * be called before show to take effect.
 */
package com.brirobex.commonview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class ConfirmDialog {
    
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private ConfirmListener listener;
    private ConfirmCheckListener checkListener;
    private Activity activity;
    private AlertDialog dialog;
    private boolean cancelable;
    /**
     * 0 leaves the button with the color from its layout.
     */
    private int positiveTextColor;
    private int negativeTextColor;
    
    private boolean alignLeft;
    
    private boolean hasCheckBox;
    private CheckBox checkBox;
    
    /**
     * Leaves hasCheckBox false, so the buttons call listener.
     */
    public ConfirmDialog(Activity activity, String title, String message, String positiveText, String negativeText, int positiveTextColor, int negativeTextColor, boolean cancalable, ConfirmListener listener){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.positiveTextColor = positiveTextColor;
        this.negativeTextColor = negativeTextColor;
        this.cancelable = cancalable;
        this.listener = listener;
    }
    
    public ConfirmDialog(Activity activity, String title, String message, String positiveText, String negativeText, int positiveTextColor, int negativeTextColor, boolean cancalable,ConfirmCheckListener checkListener){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.positiveTextColor = positiveTextColor;
        this.negativeTextColor = negativeTextColor;
        this.hasCheckBox = true;
        this.cancelable = cancalable;
        this.checkListener = checkListener;
    }
    
    public void setAlignLeft(boolean alignleft){
        this.alignLeft = alignleft;
    }
    
    
    public AlertDialog show(){
        // The dialog is 72% of the screen width: on a 1080-pixel screen, 777 pixels.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.72f);
        // A separate message line is used only when both title and message are non-empty. With
        // just one of them, that text goes into the title view.
        boolean hasmsg = !TextUtils.isEmpty(message) && !TextUtils.isEmpty(title);
        boolean has2button = !TextUtils.isEmpty(negativeText);
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when first shown and would cover the custom layout.
        dialog.show();
        Window window = dialog.getWindow();
        int layoutid = 0;
        // Without a checkbox, the choice is common_dialog_2 or common_dialog_1. With a checkbox,
        // it is common_dialog_hasselect or its no-message form.
        if(hasCheckBox==false){
             layoutid = hasmsg ? R.layout.common_dialog_2 : R.layout.common_dialog_1;
        }else{
             layoutid = hasmsg ? R.layout.common_dialog_hasselect : R.layout.common_dialog_hasselect_nomsg;
        }
        
        window.setContentView(activity.getLayoutInflater().inflate(layoutid, null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        TextView titletxt = (TextView) window.findViewById(xtom.frame.R.id.title);
        if(alignLeft){
            titletxt.setGravity(Gravity.LEFT);
        }
        if (!TextUtils.isEmpty(title)) {
            titletxt.setText(title);
        } else {
            titletxt.setText(message);
        }
        if (hasmsg) {
            TextView msgtxt = (TextView) window.findViewById(R.id.msg);
            msgtxt.setText(message);
        }
        TextView btn1 = (TextView) window.findViewById(R.id.button_1);
        btn1.setText(positiveText);
        if (positiveTextColor != 0) btn1.setTextColor(positiveTextColor);
        btn1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The next call to show() builds a new AlertDialog, so the reference is cleared
                // once this one is dismissed.
                dialog = null;
                if(hasCheckBox){
                    // checkBox is looked up at the end of show(), which finishes before any click
                    // can happen, so it is set by the time this line reads it.
                    checkListener.sel_button_1(checkBox.isChecked());
                }else{
                    listener.sel_button_1();
                }
            }
        });
        TextView btn2 = (TextView) window.findViewById(R.id.button_2);
        // An empty or null negativeText hides the second button and its divider, leaving a single
        // button.
        if(has2button){
            btn2.setText(negativeText);
            if (negativeTextColor != 0) btn2.setTextColor(negativeTextColor);
            btn2.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                   if(hasCheckBox){
                        checkListener.sel_button_2(checkBox.isChecked());
                    }else{
                        listener.sel_button_2();
                    }
                }
            });
        }else{
            ImageView devideline = (ImageView) window.findViewById(R.id.devideline);
            devideline.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        }
       if(hasCheckBox){
            checkBox = (CheckBox) window.findViewById(io.rong.sight.R.id.select_check);
        }
        return dialog;
    }
    
    
    
    
    
    public interface ConfirmListener{

        public void sel_button_1();
        public void sel_button_2();
    }
    public interface ConfirmCheckListener{

        public void sel_button_1(boolean isCheck);
        public void sel_button_2(boolean isCheck);
    }
}
