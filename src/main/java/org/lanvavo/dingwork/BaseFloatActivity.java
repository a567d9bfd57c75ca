/*
 * Base Activity that asks FloatPlayManager to add its playback floating view on every resume and
 * whenever the window attaches.
 */
package org.lanvavo.dingwork;

import android.app.Activity;

/**
 * BaseFloatActivity是播放录音悬浮窗所在Activity的基类
 */
public class BaseFloatActivity extends Activity{
    @Override
    protected void onResume() {
        super.onResume();
        FloatPlayManager.getInstance().addFloatPlayView(this);
        //添加录音播放悬浮窗
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }
}
