/*
 * Base activity that, after each layout set by resource ID, paints the status bar white with dark
 * icons on API 23 and later. When the reported MIUI version is 6 or higher it also sets the MIUI
 * dark-mode window flag by reflection. On resume and on window attach it hands itself to the
 * FloatPlayManager singleton so a floating play view is added.
 */
package com.brirobex.filemanager.activity;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.brirobex.filemanager.MiuiUtils;

import java.lang.reflect.Method;

import org.lanvavo.dingwork.FloatPlayManager;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super so the window and decor view exist; layouts set through the View
        // overloads of setContentView do not pass through here.
        setStatusBar();
    }

    protected void  setStatusBar(){
        if (Build.VERSION.SDK_INT >= 23){
            // 使状态栏白色
            getWindow().setStatusBarColor(-1);
            // With dark=true on API 23+ this yields LAYOUT_STABLE | LIGHT_STATUS_BAR, which
            // replaces any system UI flags set earlier on the decor view.
            int visibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    //修改状态栏字体颜色为深色
    public int setStatusBarDarkFont(int visibility, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dark) {
            String miuiVersionName = MiuiUtils.getMiuiVersionName();
            // substring(1) drops the leading character before parsing, so a name like "V10" gives
            // 10 and qualifies; the MIUI flag is added on top of the standard light-status-bar
            // flag, not instead of it.
            if (!miuiVersionName.isEmpty() && Integer.valueOf(miuiVersionName.substring(1)) >= 6){
                MIUISetStatusBarLightMode(dark);
            }
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        return visibility;
    }

    private boolean MIUISetStatusBarLightMode( boolean darkmode) {
        Window window = getWindow();
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags is called as (value, mask): passing the flag as both sets that
                // bit, while 0 with the flag as mask clears it.
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result=true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also called from onAttachedToWindow, so the manager is asked to add the view at both
        // points of the lifecycle.
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }
}
