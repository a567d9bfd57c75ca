/*
 * Extends the button picker with styling settings for wheel-based pickers: a WheelView.WheelConfig
 * plus text gravity, typeface, line spacing, colors, visible item count and flags for cyclic,
 * linked, labelled and weighted wheels. Within this file these fields are only stored.
 * setThemeColor passes a color to both the confirm button and normalTextColor.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

public abstract class WheelPickerView extends ButtonPickerView<View> {
    /**
     * Created after the superclass constructor has finished, so it is still null while the base
     * classes initialise.
     */
    protected WheelView.WheelConfig wheelConfig;

    protected int textGravity = Gravity.CENTER;
    protected Typeface typeface = Typeface.DEFAULT;

    protected float lineSpacingMultiplier = 2.0f;

    protected int selectedTextColor = 0xFFFFFFFF;
    protected int hintTextColor = 0xFF999999;
    protected int normalTextColor = 0xFF333333;
    /**
     * Copies the initial value of normalTextColor when the object is built; later changes to
     * normalTextColor do not change it.
     */
    protected int itemDividerColor = normalTextColor;
    protected int visibleItemCount = 5;

    protected boolean cyclic = true;
    protected boolean linkage = false;
    protected boolean showLabel = true;
    protected boolean useWeight = true;

    public WheelPickerView(Activity activity) {
        super(activity);
        wheelConfig = new WheelView.WheelConfig();
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public void setLinkage(boolean linkage) {
        this.linkage = linkage;
    }

    /**
     * Colours the confirm button and the selected item of each wheel.
     */
    public void setThemeColor(int color) {
        // Subject to setConfirmTextColor's rules: once the button exists, only the live button is
        // recoloured.
        setConfirmTextColor(color);
        normalTextColor = color;
    }
}
