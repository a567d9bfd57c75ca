/*
 * Shows the charging-standards page with a fixed title and the service phone number from
 * getSysInitInfo. Tapping the number opens the dialer with it filled in, and the back button
 * finishes the screen. No requests are made, so the server and data callbacks are empty.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

/**
 * @Description: 收费标准页面
 */
public class ChargeTipsActivity extends BaseActivity
{
    private ImageButton back;
    private TextView title,telPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chargetips_sign);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        title = (TextView) this.findViewById(R.id.text_title);
        telPhone = (TextView) this.findViewById(R.id.tel_phone);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        title.setText("收费标准");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The text is set once when the listeners are bound, but the click handler reads the
        // number again, so the dialed value comes from getSysInitInfo at tap time.
        telPhone.setText(getSysInitInfo().getSys_service_phone());
        telPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getSysInitInfo().getSys_service_phone()));
                startActivity(dialIntent);
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {

    }

}
