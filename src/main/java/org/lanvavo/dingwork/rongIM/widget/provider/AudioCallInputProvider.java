/*
 * Chat-input plugin that keeps AudioPlugin's call behaviour but shows this app's phone icon and
 * audio-call title.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.rong.callkit.AudioPlugin;

import org.lanvavo.dingwork.R;

public class AudioCallInputProvider extends AudioPlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
       return  context.getResources().getDrawable(R.drawable.rc_ic_phone);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.string_audio_call);
    }
}
