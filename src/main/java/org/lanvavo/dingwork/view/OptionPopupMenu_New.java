package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.BaseRequest;

/**
 * Popup with eight option rows from one layout. height is the number of rows shown, counted from
 * the top.
 */
public class OptionPopupMenu_New extends BaseRequest {
    private PopupWindow mWindow;
    private Context mContext;
    private ViewGroup mViewGroup;

    private TextView option1_1, option1_2,option1_3,option1_4,option1_5,option1_6,option1_7,option1_8;

    public OptionPopupMenu_New(Context context,int height) {
        this.mContext = context;
        mWindow = new PopupWindow(mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background together with focusable lets an outside touch or the back key
        // dismiss the popup on older platform versions.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.options_new, null);
        option1_1 = (TextView)mViewGroup.findViewById(R.id.option1_1);
        option1_2 = (TextView)mViewGroup.findViewById(R.id.option1_2);
        option1_3 = (TextView)mViewGroup.findViewById(R.id.option1_3);
        option1_4 = (TextView)mViewGroup.findViewById(R.id.option1_4);
        option1_5 = (TextView)mViewGroup.findViewById(R.id.option1_5);
        option1_6 = (TextView)mViewGroup.findViewById(R.id.option1_6);
        option1_7 = (TextView)mViewGroup.findViewById(R.id.option1_7);
        option1_8 = (TextView)mViewGroup.findViewById(R.id.option1_8);
        // Row n is visible only when height >= n. So 3 shows rows 1–3, 0 or less hides every row,
        // and anything above 8 shows all eight.
        if(height >= 8)
		{
        	option1_8.setVisibility(View.VISIBLE);
		}
		else
			option1_8.setVisibility(View.GONE);
        if(height >= 7)
		{
        	option1_7.setVisibility(View.VISIBLE);
		}
		else
			option1_7.setVisibility(View.GONE);
        if(height >= 6)
        {
        	option1_6.setVisibility(View.VISIBLE);
        }
        else
        	option1_6.setVisibility(View.GONE);
        if(height >= 5)
		{
        	option1_5.setVisibility(View.VISIBLE);
		}
		else
			option1_5.setVisibility(View.GONE);
        if(height >= 4)
		{
        	option1_4.setVisibility(View.VISIBLE);
		}
		else
			option1_4.setVisibility(View.GONE);
        if(height >= 3)
		{
        	option1_3.setVisibility(View.VISIBLE);
		}
		else
			option1_3.setVisibility(View.GONE);
        if(height >= 2)
		{
        	option1_2.setVisibility(View.VISIBLE);
		}
		else
			option1_2.setVisibility(View.GONE);
        if(height >= 1)
		{
        	option1_1.setVisibility(View.VISIBLE);
		}
		else
			option1_1.setVisibility(View.GONE);
        mWindow.setContentView(mViewGroup);
    }
    public void show() {
        // Shown at the top right corner with no offset.
        mWindow.showAtLocation(mViewGroup, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }
    public PopupWindow getpopwindow() {
        return mWindow;
    }
    /**
     * Each row has its own text setter, but the String form is the only one for rows 7 and 8.
     */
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
    public void setoptiontxt_5(String str) {
		option1_5.setText(str);
	}
    public void setoptiontxt_6(String str) {
		option1_6.setText(str);
	}
    public void setoptiontxt_7(String str) {
		option1_7.setText(str);
	}
    public void setoptiontxt_8(String str) {
		option1_8.setText(str);
	}
    /**
     * Takes a View visibility constant and overrides the count-based visibility of row 4.
     */
    public void setoptiontxt_4_show_hide(int value) {
		option1_4.setVisibility(value);
	}
    /**
     * The int overloads take string resource ids and exist only for rows 1–6.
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
    public void setoptiontxt_5(int id) {
		option1_5.setText(id);
	}
    public void setoptiontxt_6(int id) {
		option1_6.setText(id);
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
    public void setop5lisner(View.OnClickListener listener) {
		option1_5.setOnClickListener(listener);
	}
	public void setop6lisner(View.OnClickListener listener) {
		option1_6.setOnClickListener(listener);
	}
	public void setop7lisner(View.OnClickListener listener) {
		option1_7.setOnClickListener(listener);
	}
	public void setop8lisner(View.OnClickListener listener) {
		option1_8.setOnClickListener(listener);
	}

    /**
     * false puts an 8dp red dot on the right of row 5. true removes every compound drawable of
     * that row, including any set in the layout.
     */
    public void freshOption5Redpoint(boolean isHaveRead){
		if(isHaveRead){
			option1_5.setCompoundDrawables(null,null,null,null);
		}else{
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_oval_red);
			// setCompoundDrawables draws with the bounds as given, so they must be set first.
			drawable.setBounds(0,0,BaseUtil.dip2px(mContext,8.0F),BaseUtil.dip2px(mContext,8.0F));
			option1_5.setCompoundDrawables(null,null,drawable,null);
		}
	}

	/**
	 * Same red dot handling as freshOption5Redpoint, for row 6.
	 */
	public void freshOption6Redpoint(boolean isHaveRead){
		if(isHaveRead){
			option1_6.setCompoundDrawables(null,null,null,null);
		}else{
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_oval_red);
			drawable.setBounds(0,0,BaseUtil.dip2px(mContext,8.0F),BaseUtil.dip2px(mContext,8.0F));
			option1_6.setCompoundDrawables(null,null,drawable,null);
		}
	}

    public void dimiss() {
        this.mWindow.dismiss();
    }
}
