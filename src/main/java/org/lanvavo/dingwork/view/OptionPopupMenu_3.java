/*
 * Wraps a focusable, content-sized PopupWindow with up to four option labels. height 3 selects
 * R.layout.options_3, height 2 selects R.layout.options, and any other value selects
 * R.layout.options_1. All four labels are looked up in whichever layout was inflated. Callers set
 * each label's text, as a string or a string resource id, and its click listener, then call show.
 * dimiss or the window from getpopwindow closes it.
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

public class OptionPopupMenu_3 extends BaseRequest {
    private PopupWindow mWindow;
    private Context mContext;
    private ViewGroup mViewGroup;

    private TextView option1_1, option1_2,option1_3,option1_4;
    public OptionPopupMenu_3(Context context,int height) {
        this.mContext = context;
        mWindow = new PopupWindow(mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        if(height == 3)
        {
        	mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.options_3, null);
        }
        else if(height == 2)
        {
        	mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.options, null);
        }
        else {
			mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.options_1, null);
		}
        
        // Lookups for ids the chosen layout lacks return null. Call the setters for option 3 or 4
        // only when a layout that defines them was inflated.
        option1_1 = (TextView)mViewGroup.findViewById(R.id.option1_1);
        option1_2 = (TextView)mViewGroup.findViewById(R.id.option1_2);        
        option1_3 = (TextView)mViewGroup.findViewById(R.id.option1_3);
        option1_4 = (TextView)mViewGroup.findViewById(R.id.option1_4);
        mWindow.setContentView(mViewGroup);
    }
    public void show() {
        // Anchored to the top-right corner of the window with zero offsets, using mViewGroup as
        // the parent view.
        mWindow.showAtLocation(mViewGroup, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    public PopupWindow getpopwindow() {
        return mWindow;
    }
    public void setoptiontxt_1(String str) {
    	option1_1.setText(str);
    }
    
    public void setoptiontxt_2(String str) {
    	option1_2.setText(str);
    }
    public void setoptiontxt_3(String str) {
    	option1_3.setText(str);
    }
    public void setoptiontxt_4(String str) {
    	option1_4.setText(str);
    }
    /**
     * These int overloads use TextView.setText(int), so the argument is a string resource id and
     * not a number to display.
     */
    public void setoptiontxt_1(int id) {
    	option1_1.setText(id);
    }
    public void setoptiontxt_2(int id) {
    	option1_2.setText(id);
    }
    public void setoptiontxt_3(int id) {
    	option1_3.setText(id);
    }
    public void setoptiontxt_4(int id) {
    	option1_4.setText(id);
    }
    public void setop1lisner(View.OnClickListener listener) {
    	option1_1.setOnClickListener(listener);
    }
    
    public void setop2lisner(View.OnClickListener listener) {
    	option1_2.setOnClickListener(listener);
    }
    public void setop3lisner(View.OnClickListener listener) {
    	option1_3.setOnClickListener(listener);
    }
    public void setop4lisner(View.OnClickListener listener) {
    	option1_4.setOnClickListener(listener);
    }
    public void dimiss() {
        this.mWindow.dismiss();
    }
}
