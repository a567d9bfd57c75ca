/*
 * Shows a company card with avatar, name, ID code and an optional address, all taken from intent
 * extras. A back button closes the screen. getExras fills the four string fields that onCreate
 * binds to the views. No server request is made here, so the server callbacks stay empty.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class QrAddParentCompanyNoCompanyActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private ImageView title_bottom_line;
    private ImageView groupAvatarIv;
    private TextView groupNameTv;
    private TextView groupCodeTv;
    private TextView groupAdressTv;
    String avatar;
    String name;
    String code;
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_no_company);
        title_bottom_line.setVisibility(View.GONE);

        // Glide shows the default company avatar while loading and when the load fails.
        GlideApp.with(DingdingApplication.getmAppContext()).load(avatar)
                .placeholder(R.drawable.default_company_avatar)
                .error(R.drawable.default_company_avatar)
                .into(groupAvatarIv);
        groupNameTv.setText(name);
        // The code is prefixed with "ID:"; a missing extra would display as "ID:null".
        groupCodeTv.setText("ID:"+code);
        // The address row is hidden when the address is null or empty.
        if (TextUtils.isEmpty(address)){
            groupAdressTv.setVisibility(View.GONE);
        }else {
            groupAdressTv.setText(address);
        }


    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        groupAvatarIv = (ImageView) findViewById(R.id.groupAvatarIv);
        groupNameTv = (TextView) findViewById(R.id.groupNameTv);
        groupCodeTv = (TextView) findViewById(R.id.groupCodeTv);
        groupAdressTv = (TextView) findViewById(R.id.groupAdressTv);
    }

    @Override
    protected void getExras() {
        // Any of these extras may be absent, leaving its field null.
        avatar = mIntent.getStringExtra("avatar");
        name   = mIntent.getStringExtra("name");
        code   = mIntent.getStringExtra("code");
        address= mIntent.getStringExtra("address");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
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

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button has a listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
