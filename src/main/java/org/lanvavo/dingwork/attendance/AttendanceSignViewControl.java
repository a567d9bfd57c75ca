/*
 * Turns attendance codes into what a TextView shows: text, colour, background, left icon and
 * visibility for approval type, punch type, punch status and whether the user is inside the punch
 * area. Each method is static and works only on the view it is given. Unmatched codes either hide
 * the view or leave its earlier text in place, so recycled views can keep old values. A
 * holder-based singleton exists too, but no method needs it.
 */
package org.lanvavo.dingwork.attendance;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class AttendanceSignViewControl {

    /**
     * The holder idiom builds the instance when the holder class is first loaded, which happens on
     * the first call here.
     */
    public static synchronized AttendanceSignViewControl getInstance() {
        return AttendanceSignViewControlHolder.instance;
    }

    private static class AttendanceSignViewControlHolder {
        private static final AttendanceSignViewControl instance = new AttendanceSignViewControl();
    }

    /**
     * 设置打卡审批类型字段
     *
     * @param signApproveTxt 展示的TextView
     */
    public static void setSignApproveView(TextView signApproveTxt, String approveType) {
        // Made visible first so that each code except "0" shows the view even if a recycled view
        // was hidden before.
        signApproveTxt.setVisibility(View.VISIBLE);
        String approveTypeStr = "";
        //0 无审批  1 请假    2公出    3出差
        if ("0".equals(approveType)) {
            signApproveTxt.setText("");
            signApproveTxt.setVisibility(View.GONE);
        } else if ("1".equals(approveType)) {
            approveTypeStr = "请假";
        } else if ("2".equals(approveType)) {
            approveTypeStr = "公出";
        } else if ("3".equals(approveType)) {
            approveTypeStr = "出差";
        }

        if (!approveTypeStr.isEmpty()) {
            String approve = "关联审批：" + approveTypeStr;
            SpannableString spannableString = new SpannableString(approve);
            // "关联审批：" is 5 characters, so for "3" the spans cover indices 5 to 7, underlining and
            // colouring only "出差".
            spannableString.setSpan(new UnderlineSpan(), 5, approveTypeStr.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xFF2DC4B9), 5, approveTypeStr.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            signApproveTxt.setText(spannableString);
        }
    }

    /**
     * 设置打卡类型字段
     *
     * @param signTypeTxt 展示的TextView
     */
    public static void setSignTypeView(TextView signTypeTxt, String signType) {
        // An unmatched code sets no text, so the view keeps its previous content.
        if ("0".equals(signType)) {
            signTypeTxt.setText("上班");
        } else if ("1".equals(signType)) {
            signTypeTxt.setText("下班");
        } else if ("2".equals(signType)) {
            signTypeTxt.setText("自由");
        }
    }


    /**
     * 设置打卡状态字段
     *
     * @param signStatusTxt 展示的TextView
     * @param signStatus 0 缺卡 1 正常 2 迟到 3 早退
     */
    public static void setSignStatusView(TextView signStatusTxt, int signStatus) {
        signStatusTxt.setVisibility(View.VISIBLE);
        switch (signStatus) {
            // Missing, late and early-leave punches share the red text and the "late" background;
            // only a normal punch (1) is green.
            case 0:
                signStatusTxt.setText("缺卡");
                signStatusTxt.setTextColor(Color.parseColor("#FF8080"));
                signStatusTxt.setBackgroundResource(R.drawable.bg_att_sign_log_late);
                break;
            case 1:
                signStatusTxt.setText("正常");
                signStatusTxt.setTextColor(Color.parseColor("#2DC4B9"));
                signStatusTxt.setBackgroundResource(R.drawable.bg_att_sign_log_normal);
                break;
            case 2:
                signStatusTxt.setText("迟到");
                signStatusTxt.setTextColor(Color.parseColor("#FF8080"));
                signStatusTxt.setBackgroundResource(R.drawable.bg_att_sign_log_late);
                break;
            case 3:
                signStatusTxt.setText("早退");
                signStatusTxt.setTextColor(Color.parseColor("#FF8080"));
                signStatusTxt.setBackgroundResource(R.drawable.bg_att_sign_log_late);
                break;
            default:
                // An unknown status hides the label; it is made visible again before the switch.
                signStatusTxt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置打卡范围
     */
    public static void setIsInnerSignScopeView(TextView isInnerSgopeTxt, boolean isInnerScope) {
        // Either branch sets both the text and the left icon, so a recycled view never keeps the
        // other state's icon.
        isInnerSgopeTxt.setVisibility(View.VISIBLE);
        if(isInnerScope) {
            isInnerSgopeTxt.setText("已进入打卡范围");
            isInnerSgopeTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.att_sign_statistics_sel, 0, 0, 0);
        } else {
            isInnerSgopeTxt.setText("不在考勤范围内");
            isInnerSgopeTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.att_sign_puch_out_scope, 0, 0, 0);
        }
    }

}
