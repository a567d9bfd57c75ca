package org.lanvavo.dingwork.dialog;

/**
 * A screen that answers an AcceptDialog (accept or reject a work item).
 */
public interface AcceptDialogListener extends AcceptDialog.AcceptSelListener {
}
