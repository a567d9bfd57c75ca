package org.lanvavo.dingwork.easymob.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the old chat screens' activities.
 */
public class BaseActivity extends FragmentActivity {
}
