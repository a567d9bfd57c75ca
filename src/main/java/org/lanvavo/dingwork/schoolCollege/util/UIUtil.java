/*
 * Formats price and amount strings by parsing them as BigDecimal. Trailing zeros are removed
 * exactly, with none of the rounding a double would bring.
 */
package org.lanvavo.dingwork.schoolCollege.util;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 价格、金额的显示
 */
public class UIUtil {

    /**
     * 去掉价格末尾多余的 0 和小数点："99.00" 显示为 "99"，"9.50" 显示为 "9.5"。不是数字的原样返回。
     */
    public static String getPriceNo0(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0";
        }
        try {
            // Leading and trailing spaces are trimmed first. stripTrailingZeros turns "100.00"
            // into 1E+2, and toPlainString prints that as "100", not in exponent form.
            BigDecimal value = new BigDecimal(price.trim()).stripTrailingZeros();
            // Any zero value, such as "0.00" or "-0", shows as "0".
            if (value.signum() == 0) {
                return "0";
            }
            return value.toPlainString();
        } catch (NumberFormatException e) {
            // Non-numeric text is returned untrimmed, exactly as given.
            return price;
        }
    }

    /** 金额去掉末尾多余的 0，规则同 getPriceNo0 */
    public static String getMoneyNo0(String money) {
        return getPriceNo0(money);
    }

    /** 价格为空或为 0 时为 true（例如没有原价） */
    public static boolean priceIsNull(String price) {
        if (TextUtils.isEmpty(price)) {
            return true;
        }
        try {
            return new BigDecimal(price.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            // Text that is not a number counts as no price.
            return true;
        }
    }
}
