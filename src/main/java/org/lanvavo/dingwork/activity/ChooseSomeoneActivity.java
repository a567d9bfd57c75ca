/*
 * Extends SelUserActivity so that a single-choice selection of a group member must be confirmed in
 * a dialog before the parent's handling runs. Confirming passes the same arguments on to the
 * parent's selone_tipsmsg, and cancelling clears the selection. Back closes an open dialog before
 * anything else.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class ChooseSomeoneActivity extends SelUserActivity {// 选择群成员
    /**
     * Kept so onKeyBack can dismiss the dialog while it is showing.
     */
    private AlertDialog dlg;

    @Override
    protected boolean onKeyBack() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            return true;
        }
        return super.onKeyBack();
    }

    @Override
    protected void selone_tipsmsg(final ArrayList<DdUser> userselList, final String popupMessage) {// 单选之后是否确定
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg_tv = (TextView) window.findViewById(R.id.msg);
        // Builds the question from the message and the first selected user, e.g. "任务" and nickname
        // "A" give "任务分配给A吗？", so the list must hold at least one user.
        String conts = popupMessage + "分配给" + userselList.get(0).getNickname() + "吗？";
        if (!isNull(conts)) {
            msg_tv.setText(conts);
        }
        TextView cancel_tv = (TextView) window.findViewById(R.id.cancel);
        cancel_tv.setText("取消");
        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling empties the selection list the caller passed in.
                userselList.clear();
                dlg.dismiss();
            }
        });

        TextView ok_tv = (TextView) window.findViewById(R.id.ok);
        ok_tv.setText("确定");
        ok_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The qualified super call runs the parent's handling, which this override
                // otherwise replaces.
                ChooseSomeoneActivity.super.selone_tipsmsg(userselList, popupMessage);
            }
        });
    }
}
