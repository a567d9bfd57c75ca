/*
 * Builds a prompt with a message and two text buttons, and puts it on screen as soon as it is
 * constructed. A custom layout replaces the content of an AlertDialog's window. A null or empty
 * button label hides that button and the divider between the buttons. A tap on either button
 * reports to the MySelListener first and then dismisses the dialog.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class MyNewDialog extends BaseRequest implements View.OnClickListener{

    private TextView msg;
    private TextView cancel,ok;

    private MySelListener selclicklistener;
    private AlertDialog mDialog;

    /**
     * Passes a fixed, non-empty cancel label, so with this overload the cancel button always stays
     * visible.
     */
    public MyNewDialog(Context context, String title, String message, String okmsg, MySelListener selclicklistener){
        this(context, title, message, okmsg, "取消", selclicklistener);
    }

    public MyNewDialog(Context context, String title, String message, String okmsg, String cancelmsg, MySelListener selclicklistener){

        // The dialog is shown before its window content is set, so the constructor itself puts it
        // on screen. show() is only needed to bring it back after cancel().
        mDialog = new AlertDialog.Builder(context,R.style.defdialog).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        Window window = mDialog.getWindow();

        window.setContentView(R.layout.dialog_my4);

        msg = (TextView) window.findViewById(R.id.msg);
        msg.setText(message);

        cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(cancelmsg);

        // line_v is the one divider shared by both buttons, so a missing label on either side
        // hides it. For example, cancelmsg "" leaves only the ok button, with no divider.
        if (cancelmsg == null || cancelmsg.isEmpty()){
            cancel.setVisibility(View.GONE);
            window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }


        ok = (TextView) window.findViewById(R.id.ok);
        ok.setText(okmsg);
        if (okmsg == null || okmsg.isEmpty()){
            ok.setVisibility(View.GONE);
            window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }


        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        this.selclicklistener = selclicklistener;
    }


    public void setTitle(String error){
    }


    /**
     * Re-shows the same AlertDialog. Its content and listeners were set up once in the
     * constructor.
     */
    public void show(){
        mDialog.show();
    }

    public void cancel(){
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both branches call the listener without checking it, so the constructor must be given a
        // non-null listener. The callback runs before the dialog is dismissed.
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


    /**
     * confirmmydialog pairs with the ok button and cancelmydialog with the cancel button.
     */
    public interface MySelListener{
        public void confirmmydialog();
        public void cancelmydialog();
    }

}
