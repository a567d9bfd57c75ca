/*
 * Receives a link intent. getExras reads the scheme and URI and prints their parts. For type "1"
 * with a did value, it opens HomePageActivity2 for that user id, marked as a business-card share
 * with fromtype 7, then finishes. All other lifecycle and network hooks are empty, so any other
 * link leaves this activity open with no further action.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;

import xtom.frame.http.HttpRequest;

public class WebStartAddUser extends BaseActivity {
    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected boolean onKeyBack() {

        // Back is reported as not handled here, leaving it to the base class.
        return false;

    }

    @Override
    protected void callBeforeDataBack(HttpRequest pRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest pRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest pRequest,
                                        BaseResult pBaseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest pRequest,
                                        BaseResult pBaseResult) {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getExras() {

        String schemeStr2 = mIntent.getScheme();

        Uri data = mIntent.getData();

        System.out.println("scheme:" + schemeStr2);

        // Without URI data nothing is routed; only the scheme has been printed.
        if (data != null) {

            String host = data.getHost();

            String dataString = mIntent.getDataString();

            String id = data.getQueryParameter("did");

            String type = data.getQueryParameter("type");

            String path = data.getPath();

            String path1 = data.getEncodedPath();

            String queryString = data.getQuery();

            System.out.println("host:" + host);

            System.out.println("dataString:" + dataString);

            System.out.println("id:" + id);

            System.out.println("type:" + type);

            System.out.println("path:" + path);

            System.out.println("path1:" + path1);

            System.out.println("queryString:" + queryString);
            // Only type "1" with a non-null id is routed; e.g. a link with did=25&type=1 opens the
            // profile for id 25, while type=2 falls through and the activity stays.
            if ("1".equals(type) && !isNull(id)) {
                Intent inte = new Intent(mappContext, HomePageActivity2.class);
                inte.putExtra("useridstr", id);
                inte.putExtra("fromstr", "名片分享");
                inte.putExtra("fromtype", 7);
                startActivity(inte);
                finish();
            }
            Log.d("tag", "weburl" + getIntent().getScheme() + "=="
                    + getIntent().getDataString());
        }
    }

    @Override
    protected void setListener() {

    }
}
