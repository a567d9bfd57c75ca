/*
 * Labels a strip of month cells from a start date and an end date. setDate parses both dates and
 * works out the first year, the first month and the inclusive month count, then calls freshData.
 * freshData writes the start year, then fills one month cell per month, looking up each cell by
 * the reflected id month_1, month_2 and so on. When the span crosses into a new year, a posted
 * runnable places the second year label after layout, over the cell for the thirteenth month.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvavo.dingwork.R;

/**
 * 横向日期表格
 * */
public class OKRDateDisplayView extends LinearLayout{
    private int startYear;
    private int startMonth;
    private int monthCount;
    /**
     * Holds a colour resource id, not an ARGB value, because freshData resolves it through
     * getResources().getColor.
     */
    private int color = R.color.gray7F;
    private TextView startYearTx,endYearTx;

    public OKRDateDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public OKRDateDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        View.inflate(context, R.layout.layout_date_display_okr, this);

        startYearTx = ((TextView) findViewById(R.id.startyeartx));
        endYearTx = ((TextView) findViewById(R.id.endyeartx));
    }
    /**必须传入 yyyy-MM-dd格式'*/
    public void setDate(String startDate, String endDate){
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTime(sdf.parse(startDate));
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
            calendar.setTime(sdf.parse(endDate));
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            // Inclusive count across years. From month 11 of one year to month 2 of the next gives
            // 1*12 + 2 - 11 + 1 = 4.
            monthCount = (y - startYear) * 12 + m - startMonth + 1;
        } catch (ParseException e) {
            // If parsing fails, the fields keep their earlier values, or zero on the first call,
            // and freshData still runs with them.
            e.printStackTrace();
        }
        freshData();
    }
    public void setMonthColor(int color){
        // Only stores the resource id. It takes effect the next time setDate calls freshData.
        this.color = color;
    }
    /**显示数据*/
    private void freshData(){
        startYearTx.setText(startYear + "年");
        // Hidden on every refresh, and shown again only by the runnable for a span that reaches
        // month 13.
        endYearTx.setVisibility(GONE);
        int monthId;
        for(int i = 0; i < monthCount; i++){
            try {
                // Reads the static int field month_N from R.id, so the layout must declare a cell
                // id for every month shown. Any lookup failure falls back to month_1.
                monthId = Integer.parseInt(R.id.class.getDeclaredField("month_"+(i+1)).get(null).toString());
            } catch (Exception e) {
                monthId = R.id.month_1;
                e.printStackTrace();
            }
            final TextView monthTx = (TextView) findViewById(monthId);
            int month = startMonth + i;
            // Month 13 is the first month of the following year, and only that cell triggers the
            // end-year label.
            if(month == 13){
                // Deferred with post so that getLeft and getRight return laid-out positions rather
                // than zero.
                monthTx.post(new Runnable() {
                    @Override
                    public void run() {
                        int monthLeft = monthTx.getLeft();
                        int startYearRight = startYearTx.getRight();
                        //跨年项目的其实最小有startYearTx的宽度决定的
                        endYearTx.setText(startYear + 1 + "年");
                        endYearTx.setVisibility(VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) endYearTx.getLayoutParams();
                        if(monthLeft > startYearRight){//月份表格的宽度本来就够宽
                            params.leftMargin = monthLeft;//那么按月份表格的显示啊
                        }else{//月份表格的宽度不够宽
                            // Example: a cell left edge of 80 and a start label right edge of 100
                            // give a label margin of 110. The cell's margin then becomes 30, which
                            // pushes the cell so its edge lines up with the label.
                            params.leftMargin = startYearRight +10;
                            //那么修改月份表格左边的宽度，令它的左边距与“N年”右边缘间隔一个“1年”
                            LinearLayout.LayoutParams monthParams = (LayoutParams) monthTx.getLayoutParams();
                            monthParams.leftMargin = params.leftMargin - monthLeft;
                            monthTx.setLayoutParams(monthParams);
                        }
                        endYearTx.setLayoutParams(params);
                    }
                });

            }
            // Wraps the following year's months back to 1..12. For example, 14 is shown as 2.
            if(month > 12){
                month -= 12;
            }
            monthTx.setText(String.valueOf(month));
            monthTx.setTextColor(getResources().getColor(color));
        }
    }

}
