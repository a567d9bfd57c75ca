package org.lanvavo.dingwork.approve.dialog;

import com.brirobex.commonview.dialog.ConfirmDialog;

import org.lanvavo.dingwork.approve.activity.ApproveSelUserActivity;

/**
 * The help shown from the title button of the approver picker: how members, departments and
 * positions are picked. It opens as soon as it is made; "知道了" closes it.
 */
public class FirstHintDialog {

	public FirstHintDialog(ApproveSelUserActivity activity) {
		ConfirmDialog dialog = new ConfirmDialog(activity,
				"可按成员、部门或职位选择审批人", null, "知道了", null,
				0xFF2DC4B9, 0xFF2DC4B9, false, new ConfirmDialog.ConfirmListener() {
					@Override
					public void sel_button_1() {
					}

					@Override
					public void sel_button_2() {
					}
				});
		dialog.setAlignLeft(true);
		dialog.show();
	}
}
