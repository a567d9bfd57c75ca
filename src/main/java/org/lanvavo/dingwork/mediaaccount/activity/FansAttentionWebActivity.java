/*
 * Web screen that keeps all CommonWebActivity behaviour, passing H5 method calls straight to the
 * parent handler.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.activity.CommonWebActivity;

public class FansAttentionWebActivity extends CommonWebActivity{

    @Override
    public void otherMothdForH5(String result, JSONObject jsStr) {
        super.otherMothdForH5(result,jsStr);

    }


}
