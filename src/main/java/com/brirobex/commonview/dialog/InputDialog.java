/*
 * Shows a dialog with a title, a text field, an optional tip line and two buttons, and hands the
 * typed text to an InputListener. show() creates a new AlertDialog and replaces its content with
 * input_dialog. It then pre-fills the field, applies the optional length limit and asks for the
 * soft keyboard after a short delay. Either button hides the keyboard, dismisses the dialog and
 * passes the current text to its callback, so the cancel path receives the input too. setMaxLength
 * must be called before show.
 */
package com.brirobex.commonview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class InputDialog {
    
    private String title;
    private String defaultText;
    private String hint;
    private String tips;
    private String positiveText;
    private String negativeText;
    private InputListener listener;
    private Activity activity;
    private AlertDialog dialog;
    private EditText editText;
    
    /**
     * 0 or less means no length filter is added.
     */
    private int maxLength;
    
    public InputDialog(Activity activity, String title, String defaultText,String hint,String tips, String positiveText, String negativeText,InputListener listener) {
        this.activity = activity;
        this.title = title;
        this.defaultText = defaultText;
        this.hint = hint;
        this.tips = tips;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }
    
    
    public void setMaxLength(int max){
        this.maxLength = max;
    }
    
    public AlertDialog show() {
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.72f);
        dialog = new AlertDialog.Builder(activity).create();
        // Tapping outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(activity.getLayoutInflater().inflate(R.layout.input_dialog, null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // AlertDialog can set this flag when it finds no text editor in its own content. Clearing
        // it lets the EditText bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView titletxt = (TextView) window.findViewById(xtom.frame.R.id.title);
        titletxt.setText(title);
        editText = (EditText) window.findViewById(xtom.frame.R.id.edittext);
        editText.setHint(hint);
        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText);
            // Puts the cursor after the default text: "abc" leaves it at offset 3.
            editText.setSelection(defaultText.length());
        }
        if(maxLength>0){
            InputFilter[] filters = new InputFilter[1];
            // setFilters replaces any filters from the layout with this one, which drops typed or
            // pasted characters beyond maxLength.
            filters[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(filters);
        }
        
        //config input
        editText.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // This runs 200 ms after show so the field is attached and focused before the
                // keyboard is requested. SHOW_IMPLICIT is a request the system may decline.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
        TextView tipstxt = (TextView) window.findViewById(R.id.tipstxt);
        // With no tip, the tip line is removed from the layout instead of being left blank.
        if(!TextUtils.isEmpty(tips)){
            tipstxt.setText(tips);
        }else{
            tipstxt.setVisibility(View.GONE);
        }
        TextView btn1 = (TextView) window.findViewById(R.id.button_1);
        btn1.setText(positiveText);
        btn1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // hideKeyboard reads the focused view from dialog, so it must run before dialog is
                // set to null.
                hideKeyboard();
                dialog.dismiss();
                dialog = null;
                // The text is read after dismissal, which works because editText still holds the
                // view.
                listener.sel_button_1(editText.getEditableText().toString());
            }
        });
        TextView btn2 = (TextView) window.findViewById(R.id.button_2);
        btn2.setText(negativeText);
        btn2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dialog.dismiss();
                dialog = null;
                listener.sel_button_2(editText.getEditableText().toString());
            }
        });
        return dialog;
    }
    
    private void hideKeyboard() {
        // Only a focused TextView, which includes the EditText, has its window token used to hide
        // the keyboard. Otherwise nothing is hidden.
        View view = dialog.getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    public interface InputListener {
        
        public void sel_button_1(String input);
        public void sel_button_2(String input);
    }
}
