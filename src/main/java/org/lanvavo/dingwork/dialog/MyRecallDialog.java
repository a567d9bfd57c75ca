/*
 * Shows a prompt with a title, a message and two buttons by loading a custom layout into a
 * default-themed AlertDialog, which appears as soon as it is constructed. Both buttons stay
 * visible whatever their labels; a null label only leaves that text empty. Each tap calls the
 * matching MySelListener method and then dismisses the dialog.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class MyRecallDialog extends BaseRequest implements View.OnClickListener{

    private TextView title,msg;
    private TextView cancel,ok;

    private MySelListener selclicklistener;
    private AlertDialog mDialog;

    /**
     * The fixed non-empty cancel label is passed through unchanged.
     */
    public MyRecallDialog(Context context, String title, String message, String okmsg, MySelListener selclicklistener){
        this(context, title, message, okmsg, "取消", selclicklistener);
    }

    public MyRecallDialog(Context context, String title, String message, String okmsg, String cancelmsg, MySelListener selclicklistener){

        // No theme is passed, unlike the styled builder. show() runs first, so the constructor
        // leaves the dialog visible.
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        Window window = mDialog.getWindow();

        window.setContentView(R.layout.dialog_recall);

        this.title = (TextView) window.findViewById(R.id.title);
        this.msg = (TextView) window.findViewById(R.id.msg);
        this.title.setText(title);
        this.msg.setText(message);

        cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(cancelmsg);
        ok = (TextView) window.findViewById(R.id.ok);
        ok.setText(okmsg);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        this.selclicklistener = selclicklistener;
    }


    /**
     * Replaces the title text that the constructor set. It works at any time after construction,
     * because the title view is bound there.
     */
    public void setTitle(String error){
        title.setText(error);
    }


    public void show(){
        mDialog.show();
    }

    public void cancel(){
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The listener is called directly, so a non-null listener must be passed in. Its callback
        // runs before the dismissal.
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                selclicklistener.cancelmydialog();
                cancel();
                break;
            case R.id.ok:
                selclicklistener.confirmmydialog();
                cancel();
                break;
        }
    }


    public interface MySelListener{
        public void confirmmydialog();
        public void cancelmydialog();
    }

}
