/*
 * Shows a run of month numbers with year labels above them. initWithContext reads the text size
 * and colour attributes and inflates okr_monthyear. setMonthInfo takes the start month, month
 * count and start year from "yyyy-MM…" strings and then calls setmonthtxt. setmonthtxt puts the
 * months in one TextView, each followed by a "3" separator spanned in white. When the run crosses
 * December, a second year label is offset by the measured width of the months before the wrap.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class OKRMonthView  extends RelativeLayout{
    private Context mContext;
    private float scale;
    private int yearstart;
    private int monthstart;
    private int monthnum;
    private boolean hasnextyear = false;
    private int month_txt_color = 0xff7399a8;
    private TextView yeartxt_1,yeartxt_2,monthtxt;

    public OKRMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context,attrs);
    }

    public OKRMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context, attrs);
    }

    public OKRMonthView(Context context) {
        super(context);
        initWithContext(context,null);
    }

    public void setMonthcolor(int color) {
        monthtxt.setTextColor(color);
    }
    public void setMonthInfo(String start,String end) {
        // Reads the two month digits at indexes 5 and 6, so start must begin with a four-digit
        // year, a separator and a two-digit month.
        Integer month = (start.charAt(5) - '0') * 10 + (start.charAt(6) - '0');
        monthstart = month;
        if(start.equals(end))
        	monthnum = 1;
        else
        {
        	// Only the month digits of end are read, so the count covers at most one wrap past
        	// December.
        	Integer endmonth = (end.charAt(5) - '0') * 10 + (end.charAt(6) - '0');
        	if(endmonth >= month) {
        		monthnum = endmonth - month + 1;
        	}
        	else
        		monthnum = 12 + (endmonth - month + 1);
        }        
        this.yearstart = Integer.parseInt(start.substring(0, 4));
        setmonthtxt();
    }
    private void initWithContext(Context mContext, AttributeSet as) {

        // Attributes are read before inflation and the TypedArray is recycled at once. as may be
        // null when the one-argument constructor is used.
        TypedArray a = mContext.obtainStyledAttributes(as, R.styleable.OKRMonthView);

        float monthtxtsize = a.getDimension(R.styleable.OKRMonthView_monthTextSize, 0);
		float yeartxtsize = (int) a.getDimension(R.styleable.OKRMonthView_yearTextSize, 0);
		int monthtxtcolor = a.getColor(R.styleable.OKRMonthView_monthColor,0xffcccccc);
		a.recycle();

        this.mContext = mContext;
        LayoutInflater.from(mContext).inflate(R.layout.okr_monthyear,this,true);
        this.get_layout_id();
        // The monthColor attribute defaults to 0xffcccccc, so this is skipped only when the
        // attribute is explicitly zero.
        if(monthtxtcolor != 0)
			monthtxt.setTextColor(monthtxtcolor);
        if(monthtxtsize > 0)
			monthtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthtxtsize);
        if(yeartxtsize > 0) {
			yeartxt_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, yeartxtsize);
			yeartxt_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, yeartxtsize);
		}
        this.CaculatePx();

    }
    private void get_layout_id() {
        this.yeartxt_1 = (TextView) findViewById(R.id.yeartxt_1);
		this.yeartxt_2 = (TextView) findViewById(R.id.yeartxt_2);
        this.monthtxt = (TextView) findViewById(R.id.monthtxt);

    }
    private void setmonthtxt() {
    	int a = this.monthstart;
    	this.hasnextyear = false;
    	String okr_month = "";
		int count = 0;
        for (int i = 0; i < this.monthnum; i++) {
            if(a > 12) {
            	hasnextyear = true;
            	break;
            }            
            // Builds only the months before the wrap, each with its "3" separator. Its measured
            // width marks where the following year starts.
            okr_month += a + "3";
			count++;
            a = a + 1;
		}
        if(hasnextyear) 
        {
        	// A run that wraps after one month starts in December. Both years then share yeartxt_1
        	// and the second label is hidden.
        	if (count == 1) {
            	yeartxt_2.setVisibility(View.INVISIBLE);
    			String temp = this.yearstart + 1 + "年";
    			yeartxt_1.setText(this.yearstart + "年"+" "+temp);
    		}
    		else {
    			this.monthtxt.setText(okr_month);
    			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    			this.monthtxt.measure(w, h);
    			int width = this.monthtxt.getMeasuredWidth();	
    			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) yeartxt_2
    					.getLayoutParams();
    			// The pre-wrap width, separators included, becomes the left margin. For start 11
    			// and 4 months, the width of "113123" puts the label over the "1" of the next
    			// January.
    			lp.setMargins(width, 0, 0, 0);
    			yeartxt_2.setVisibility(View.VISIBLE);
    			String temp = this.yearstart + 1 + "年";
    			yeartxt_1.setText(this.yearstart + "年");
    			yeartxt_2.setText(temp);
    		}
		}		
    	else
    	{
    		yeartxt_2.setVisibility(View.INVISIBLE);
    		String temp = this.yearstart + "年";
			yeartxt_1.setText(temp);
    	}
    	int b = this.monthstart;
    	ArrayList<Integer> start_color = new ArrayList<Integer>();
        String txt = "";
        // For start 11 and 4 months this builds "1131231323", with separator positions 2, 5, 7 and
        // 9 recorded for the white spans.
        for (int i = 0; i < this.monthnum; i++) {
            txt += (b > 12 ? b - 12 : b);
            // 记录分隔符“3”的位置
            start_color.add(txt.length());
            txt += "3";
            b = b + 1;
		}
		SpannableStringBuilder borat = new SpannableStringBuilder(txt);		
		for (Integer temp : start_color) {
			ForegroundColorSpan color_start = new ForegroundColorSpan(
					0xffffffff);
			borat.setSpan(color_start, temp, (temp + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		this.monthtxt.setText(borat);
    }
	private void CaculatePx() {
	}
}
