/*
 * Builds a bottom-anchored action sheet with up to six option rows plus a cancel row, choosing how
 * many rows to show from an integer type given to the constructor. The constructor finds every row
 * and divider, hides the title when it is empty, trims the rows, attaches click handlers and shows
 * the dialog. Clicks on rows one to five and on cancel go to one listener and clicks on row six go
 * to a separate one. Only cancel dismisses the dialog itself, so after handling any other choice
 * the caller must dismiss it. Listeners are read at click time, so setting them after construction
 * still takes effect.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/**
 * 普通的6个选择弹出框
 */
public class CloudDiskManagerDialog {

    private Dialog dialog;

    private Context context;
    private TextView uploadFile;
    private TextView createNewFolder;

    private TextView privilegeManager;
    private TextView addMemory;
    private TextView diskLog;
    private TextView content6;
    private TextView cancel;
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private View line5;
    private TextView titleTv;
    private View lineTitle;

    /**
     * Receives clicks on rows one to five and on cancel; while it is null, those rows do nothing
     * and cancel only dismisses.
     */
    private OnDialogClickListener onDialogClickListener;
    /**
     * Receives clicks on the sixth row only; while it is null that row ignores clicks.
     */
    private OnDialogClickListener6 onDialogClickListener6;


    /**
     * 构造器
     *
     * @param context 上下文
     */
    public CloudDiskManagerDialog(Context context, final int type, String title) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_disk_manager);
        titleTv= (TextView) dialog.findViewById(R.id.titleTv);
        uploadFile = (TextView) dialog.findViewById(R.id.uploadFile);
        createNewFolder = (TextView) dialog.findViewById(R.id.createNewFolder);
        privilegeManager = (TextView) dialog.findViewById(R.id.privilegeManager);
        addMemory = (TextView) dialog.findViewById(R.id.addMemory);
        diskLog = (TextView) dialog.findViewById(R.id.diskLog);
        content6 = (TextView) dialog.findViewById(R.id.content6);
        cancel = (TextView) dialog.findViewById(R.id.cancel);
        lineTitle = dialog.findViewById(R.id.lineTitle);
        line1 = dialog.findViewById(R.id.line1);
        line2 = dialog.findViewById(R.id.line2);
        line3 = dialog.findViewById(R.id.line3);
        line4 = dialog.findViewById(R.id.line4);
        line5 = dialog.findViewById(R.id.line5);

        // TextUtils.isEmpty treats null and "" alike and hides both the title and its divider; any
        // other text shows them together.
        if (TextUtils.isEmpty(title)){
            titleTv.setVisibility(View.GONE);
            lineTitle.setVisibility(View.GONE);
        }else {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
            lineTitle.setVisibility(View.VISIBLE);
        }

        // type is the count of visible option rows. Each branch hides the rows after that count
        // and the divider lines that would follow the last visible row. For example, type 3 keeps
        // uploadFile, createNewFolder and privilegeManager with line1 and line2, and hides line3
        // to line5. Any value outside 1 to 5, such as 0 or 6, matches no branch and leaves all six
        // rows visible.
        if (type == 1){
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);

            createNewFolder.setVisibility(View.GONE);
            privilegeManager.setVisibility(View.GONE);
            addMemory.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
            content6.setVisibility(View.GONE);
        }else if (type == 2){
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);

            privilegeManager.setVisibility(View.GONE);
            addMemory.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
            content6.setVisibility(View.GONE);
        }else if (type == 3){
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);

            addMemory.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
            content6.setVisibility(View.GONE);
        }else if (type == 4) {
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);

            diskLog.setVisibility(View.GONE);
            content6.setVisibility(View.GONE);
        }else if (type == 5){
            line5.setVisibility(View.GONE);

            content6.setVisibility(View.GONE);
        }

        // Row clicks only notify the listener and do not dismiss, so the listener decides whether
        // the sheet closes.
        uploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickItem1Listener();
                }
            }
        });
        createNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickItem2Listener();
                }
            }
        });
        privilegeManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickItem3Listener();
                }
            }
        });
        addMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickItem4Listener();
                }
            }
        });
        diskLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickItem5Listener();
                }
            }
        });
        content6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row six reports to onDialogClickListener6, not to the main listener, so a caller
                // that sets only setOnDialogClickListener gets no callback from it.
                if (onDialogClickListener6 != null) {
                    onDialogClickListener6.dialogClickItem6Listener();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the dialog is still showing while the
                // listener handles it; cancel dismisses even when no listener is set.
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickCloseListener();
                }
                dismiss();
            }
        });
        show();
    }

    /**
     * 弹出对话框
     */
    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is anchored to the bottom at full width; with bottom gravity, lp.y = 20 lifts
        // it 20 pixels above that edge.
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.y = 20;
        window.setAttributes(lp);
        // Outside touches do not close the sheet, so it closes only through the cancel row, a
        // caller's dismiss or hide, or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 使对话框消失
     */
    public void hide() {
        dialog.hide();
    }

    /**
     * 取消对话框
     */
    public void dismiss() {
        dialog.dismiss();
    }


    /* 设置显示的内容*/
    public void setText1(String text) {
        // The setTextN and setTextNColor pairs relabel rows in layout order: 1 uploadFile, 2
        // createNewFolder, 3 privilegeManager, 4 addMemory, 5 diskLog, 6 content6. Relabeling does
        // not touch visibility, so a row hidden by type stays hidden.
        uploadFile.setText(text);
    }

    /* 设置字体颜色*/
    public void setText1Color(int color) {
        // color is a color resource id that ContextCompat resolves against the constructor's
        // context, not a raw ARGB value; the same holds for every color setter below.
        uploadFile.setTextColor(ContextCompat.getColor(context, color));
    }

    /* 设置显示的内容*/
    public void setText2(String text) {
        createNewFolder.setText(text);
    }

    /* 设置字体颜色*/
    public void setText2Color(int color) {
        createNewFolder.setTextColor(ContextCompat.getColor(context, color));
    }

    /* 设置显示的内容*/
    public void setText3(String text) {
        privilegeManager.setText(text);
    }

    /* 设置字体颜色*/
    public void setText3Color(int color) {
        privilegeManager.setTextColor(ContextCompat.getColor(context, color));
    }

    /* 设置显示的内容*/
    public void setText4(String text) {
        addMemory.setText(text);
    }

    /* 设置字体颜色*/
    public void setText4Color(int color) {
        addMemory.setTextColor(ContextCompat.getColor(context, color));
    }

    /* 设置显示的内容*/
    public void setText5(String text) {
        diskLog.setText(text);
    }

    /* 设置字体颜色*/
    public void setText5Color(int color) {
        diskLog.setTextColor(ContextCompat.getColor(context, color));
    }

    /* 设置显示的内容*/
    public void setText6(String text) {
        content6.setText(text);
    }

    /* 设置字体颜色*/
    public void setText6Color(int color) {
        content6.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * 点击事件监听
     *
     * @param onDialogClickListener
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * 点击事件监听
     *
     * @param onDialogClickListener
     */
    public void setOnDialogClickListener6(OnDialogClickListener6 onDialogClickListener) {
        // Replaces any earlier row-six listener; passing null stops row six from reporting.
        this.onDialogClickListener6 = onDialogClickListener;
    }

    /**
     * ItemN matches the Nth row in the order given at setText1; the close callback comes only from
     * the cancel row, not from the back key.
     */
    public interface OnDialogClickListener {

        /**
         * dialog点击条目1点击事件
         */
        void dialogClickItem1Listener();

        /**
         * dialog点击条目2点击事件
         */
        void dialogClickItem2Listener();

        /**
         * dialog点击条目3点击事件
         */
        void dialogClickItem3Listener();

        /**
         * dialog点击条目4点击事件
         */
        void dialogClickItem4Listener();

        /**
         * dialog点击条目5点击事件
         */
        void dialogClickItem5Listener();

        /**
         * dialog点击取消事件
         */
        void dialogClickCloseListener();

    }

    /**
     * 重写所有方法的响应事件监听
     */
    public static abstract class OnDialogClickListenerOverrideMethod implements OnDialogClickListener {
        /**
         * Each method is an empty default, so a subclass overrides only the rows it handles.
         * Because the class is abstract, it must still be subclassed, even anonymously with no
         * overrides.
         */
        public void dialogClickItem1Listener() {

        }

        public void dialogClickItem2Listener() {

        }

        public void dialogClickItem3Listener() {

        }

        public void dialogClickItem4Listener() {

        }

        public void dialogClickItem5Listener() {

        }

        public void dialogClickCloseListener() {

        }

    }


    /**
     * Separate from OnDialogClickListener; a caller handling all six rows sets both listeners.
     */
    public interface OnDialogClickListener6 {

        /**
         * dialog点击条目6点击事件
         */
        void dialogClickItem6Listener();
    }
}
