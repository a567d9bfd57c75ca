/*
 * Web page activity that handles one extra page command, "h5StuffLocation_Begin", by opening
 * member selection for location lookup and closing itself. Every other command goes to the base
 * handling.
 */
package org.lanvavo.dingwork.stuffLocation.activity;

import android.content.Intent;

import org.json.JSONObject;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;

public class StuffLocationWebActivity extends CommonWebActivity {
    @Override
    public void otherMothdForH5(String method, JSONObject jsonParam) {
        if (method.equals("h5StuffLocation_Begin")) {
            h5StuffLocation_Begin();
        }else{
            super.otherMothdForH5(method, jsonParam);
        }
    }

    /**
     * Opens the member picker configured for location use, with the current user not preselected,
     * and finishes this page so going back skips it.
     */
    private void h5StuffLocation_Begin(){
        Intent intent3 = new Intent(mContext, SelMemberFragmentActivity.class);
        intent3.putExtra("list_type", 2);
        intent3.putExtra("selme", false);
        intent3.putExtra("first_me", false);
        intent3.putExtra("titlestr", "选择需要定位的成员");
        intent3.putExtra("entry", "10");
        intent3.putExtra("for_location", true);
        intent3.putExtra("addtype", "0");

        mContext.startActivity(intent3);
        finish();
    }
}
