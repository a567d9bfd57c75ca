/*
 * A centred, full-width LinearLayout that wraps the footer_verify_account layout and is sized to
 * be placed directly in a RecyclerView.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.lanvavo.dingwork.R;

public class FooterRegisterView extends LinearLayout {

    private Context mContext;
    private View progressCon;

    public FooterRegisterView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FooterRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * The child is inflated without a parent, so its width and height are set here explicitly. The
     * RecyclerView.LayoutParams on this view let it sit as a list item, and each call adds another
     * copy of the layout.
     */
    public void initView() {
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        progressCon = LayoutInflater.from(mContext).inflate(R.layout.footer_verify_account, null);
        progressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(progressCon);
    }

}
