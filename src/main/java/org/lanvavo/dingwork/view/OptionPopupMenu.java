/*
 * Wraps a focusable, content-sized PopupWindow that holds two option labels. The constructor
 * inflates R.layout.options when height is 2, and R.layout.options_1 for any other value. It then
 * finds option1_1 and option1_2 in that layout. Callers set each label's text and click listener
 * and then call show, and can dismiss through dimiss or through the window that getpopwindow
 * returns.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class OptionPopupMenu extends BaseRequest {
    private PopupWindow mWindow;
    private Context mContext;
    private ViewGroup mViewGroup;

    private TextView option1_1, option1_2;
    public OptionPopupMenu(Context context,int height) {
        this.mContext = context;
        mWindow = new PopupWindow(mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        
        if(height == 2)
        {
        	mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.options, null);
        }
        else
        {
			 mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.options_1, null);
		}        
        
        // Both layouts must define option1_1 and option1_2. findViewById returns null for an id
        // missing from the inflated view, and the setters would then fail.
        option1_1 = (TextView)mViewGroup.findViewById(R.id.option1_1);
        option1_2 = (TextView)mViewGroup.findViewById(R.id.option1_2);        
        mWindow.setContentView(mViewGroup);
    }
    public void show() {
        // Places the popup at the top-right corner of the window with zero offsets. mViewGroup is
        // passed as the parent view.
        mWindow.showAtLocation(mViewGroup, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    /**
     * Gives callers the underlying window for settings this class does not expose.
     */
    public PopupWindow getpopwindow() {
        return mWindow;
    }
    public void setoptiontxt_1(String str) {
    	option1_1.setText(str);
    }
    
    public void setoptiontxt_2(String str) {
    	option1_2.setText(str);
    }
    
    public void setop1lisner(View.OnClickListener listener) {
    	option1_1.setOnClickListener(listener);
    }
    
    public void setop2lisner(View.OnClickListener listener) {
    	option1_2.setOnClickListener(listener);
    }
    public void dimiss() {
        this.mWindow.dismiss();
    }
}
