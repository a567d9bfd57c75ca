/*
 * Web page screen titled with the WeChat contact string, loading whatever URL is stored in the
 * "yy_activity_url" preference.
 */
package org.lanvavo.dingwork.activity;

import org.lanvavo.dingwork.R;

import xtom.frame.util.PreferenceUtil;

public class WeChatAssistantActivity extends DsWebActivity {

    @Override
    protected void setTitle() {
        setTitleWords(getResources().getString(R.string.contact_us_wechat1));
    }

    @Override
    protected void loadUrl() {
        String url = PreferenceUtil.getString2(mappContext, "yy_activity_url");
        setWebUrl(url);
    }

}
