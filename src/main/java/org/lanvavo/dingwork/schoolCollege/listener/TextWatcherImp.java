/*
 * A TextWatcher whose three callbacks do nothing. A subclass overrides only the one it needs, for
 * example afterTextChanged alone, instead of writing empty bodies for the other two.
 */
package org.lanvavo.dingwork.schoolCollege.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 的空实现，使用者只覆写需要的方法
 */
public class TextWatcherImp implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
