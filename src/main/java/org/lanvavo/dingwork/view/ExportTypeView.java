/*
 * Shows a bottom-anchored, full-width dialog that lists ExportType entries in a three-column grid
 * and reports the tapped entry to an OnTypeClickListener before closing. When hasold is true the
 * dialog offers two tabs: one is backed by nowtypelist and the other by oldtypelist. The field pre
 * records which tab is open, and setData rebuilds the grid whenever pre changes. The dialog is
 * built on the first show() and reused afterwards, so the chosen tab and the adapter survive a
 * dismiss. The dismiss listener must be set before the first show(), and the type listener before
 * any item is tapped.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ExportTypeAdapter;
import org.lanvavo.dingwork.entity.ExportType;

import xtom.frame.BaseRequest;

public class ExportTypeView extends BaseRequest {

    private AlertDialog dlg = null;
    private ViewGroup mViewGroup;
    private DialogInterface.OnDismissListener dismissListener;
    private LinearLayout layoutContent;
    private ArrayList<ExportType> nowtypelist;
    private ArrayList<ExportType> oldtypelist;
    private int selType;
    private Activity mContext;
    private boolean hasold = false;
    private RecyclerView recyclerview;
    private ExportTypeAdapter mAdapter;
    private TextView nowwork,oldwork;
    private View oldlay,nowworkline,oldworkline;
    private OnTypeClickListener typeClickListener;
    /**
     * Tab key, either "工作记录" for nowtypelist or "历史审批" for oldtypelist; it is passed to the
     * adapter together with selType.
     */
    private String pre;
    /**
     * Picks the opening tab. It starts on "工作记录" and switches to "历史审批" only when hasold is set
     * and some oldtypelist entry has sel_work_type equal to selType. For example, selType 3 with a
     * type-3 entry in the old list opens the old tab. oldtypelist must be non-null whenever hasold
     * is true.
     */
    public ExportTypeView(Activity context, ArrayList<ExportType> nowtypelist, ArrayList<ExportType> oldtypelist, int selType, boolean hasold) {
        mContext = context;
        this.nowtypelist = nowtypelist;
        this.oldtypelist = oldtypelist;
        this.selType = selType;
        this.hasold = hasold;
        pre = "工作记录";
        if(hasold){
            for(ExportType et:oldtypelist){
                if(et.getSel_work_type()==selType){
                    pre = "历史审批";
                }
            }
        }
    }


    /**
     * Builds the dialog on the first call and only re-shows it on later calls. The window is shown
     * first, then given bottom gravity, the display width, the animation style and finally the
     * inflated content. The dismiss listener attached here is the only one the dialog receives, so
     * a later setDismissListener call does not reach it.
     */
    public void show() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCustomTitle(null);
            dlg.setOnDismissListener(dismissListener);
            dlg.show();
            Window window = dlg.getWindow();
            WindowManager.LayoutParams lp;
            window.setGravity(Gravity.BOTTOM);
            Display defaultDisplay = mContext.getWindowManager()
                    .getDefaultDisplay();
            lp = dlg.getWindow().getAttributes();
            lp.width = defaultDisplay.getWidth();
            dlg.getWindow().setAttributes(lp);

            window.setWindowAnimations(R.style.dialog_style);
            mViewGroup = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.export_type_view, null);
            layoutContent = (LinearLayout) mViewGroup
                    .findViewById(R.id.pop_layout_bg);
            optionLayout = (LinearLayout) mViewGroup.findViewById(R.id.option_layout);
            nowwork = (TextView) mViewGroup.findViewById(R.id.nowwork);
            oldwork = (TextView) mViewGroup.findViewById(R.id.oldwork);
            oldlay = mViewGroup.findViewById(R.id.oldlay);
            nowworkline = mViewGroup.findViewById(R.id.nowworkline);
            oldworkline = mViewGroup.findViewById(R.id.oldworkline);

            mViewGroup.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
            // Tab switching is wired only when both lists are in use; otherwise the tab labels
            // ignore taps.
            if(hasold){
                nowwork.setOnClickListener(nowSelClickListener);
                oldwork.setOnClickListener(oldSelClickListener);
            }
            recyclerview = (RecyclerView) mViewGroup
                    .findViewById(R.id.recyclerview);
            recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
            setData();
            window.setContentView(mViewGroup);
        } else {
            dlg.show();
        }
    }

    private LinearLayout optionLayout;
    /**
     * Chooses the list from pre, colours the active tab label and shows its underline, and greys
     * out the other tab. Without hasold, the old tab is hidden and the single label is greyed with
     * no underline. A fresh adapter is created on each call, so switching tabs replaces the whole
     * grid.
     */
    private void setData() {
        ArrayList<ExportType> typelist = null;
        if(hasold){
            if("工作记录".equals(pre)){
                typelist = nowtypelist;
                nowwork.setTextColor(0xff2dc6b9);
                nowworkline.setVisibility(View.VISIBLE);
                oldwork.setTextColor(0xff999999);
                oldworkline.setVisibility(View.INVISIBLE);
            }else{
                typelist = oldtypelist;
                oldwork.setTextColor(0xff2dc6b9);
                oldworkline.setVisibility(View.VISIBLE);
                nowwork.setTextColor(0xff999999);
                nowworkline.setVisibility(View.INVISIBLE);
            }
        }else{
            typelist = nowtypelist;
            oldlay.setVisibility(View.GONE);
            nowwork.setTextColor(0xff999999);
            nowworkline.setVisibility(View.INVISIBLE);
        }
        mAdapter = new ExportTypeAdapter(mContext, typelist, selType,pre);
        mAdapter.setItemClickListener(itemClickListener);
        recyclerview.setAdapter(mAdapter);
    }

    private View.OnClickListener nowSelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rebuilds only when moving from the other tab; tapping the tab that is already open
            // does nothing.
            if(!"工作记录".equals(pre)){
                pre = "工作记录";
                setData();
            }
        }
    };

    private void doWhenBtnClick(String optionType){
    }


    private View.OnClickListener oldSelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!"历史审批".equals(pre)){
                pre = "历史审批";
                setData();
            }
        }
    };

    public void setDismissListener(
            DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Valid only after show() has created the dialog.
     */
    public void dissmiss() {
        popmenuAnimationDissmiss();
    }

    private void popmenuAnimationDissmiss() {
        dlg.dismiss();
    }


    /**
     * Reads the ExportType from the tapped view's tag, hands it to typeClickListener and closes
     * the dialog; setOnTypeClickListener must have been called first.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExportType et = (ExportType)v.getTag();
            typeClickListener.onTypeClick(et);
            dlg.dismiss();
        }
    };

    public void setOnTypeClickListener(OnTypeClickListener typeClickListener){
        this.typeClickListener = typeClickListener;
    }

    public interface OnTypeClickListener{
        void onTypeClick(ExportType exportType);
    }
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dissmiss();
        }
    };



    /**
     * Returns false before the first show(), while no dialog exists yet.
     */
    public boolean isShowing() {
        return dlg != null && dlg.isShowing();
    }
}
