/*
 * Confirmation screen shown after publishing a dynamic, with a back button and two onward routes.
 * Its behaviour depends on two intent extras read in getExras. dynamicId decides whether "go to
 * media" opens the personal media page or simply closes. fromDraft decides whether "go to info"
 * restarts the first page or signals an existing screen through a local broadcast.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;

import xtom.frame.http.HttpRequest;

public class PublishDynamicSuccessActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private ImageView publishResultIv;
    private TextView publishResultTv;
    private TextView publishResultIntroTv;
    private TextView gotoMediaTv;
    private TextView gotoInfoTv;

    /**
     * Defaults to false when the extra is absent, which selects the broadcast path in onClick.
     */
    boolean fromDraft;
    /**
     * Non-empty means the caller already has a media page to return to, so closing is enough.
     */
    String dynamicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic_result);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        publishResultIv = (ImageView) findViewById(R.id.publishResultIv);
        publishResultTv = (TextView) findViewById(R.id.publishResultTv);
        publishResultIntroTv = (TextView) findViewById(R.id.publishResultIntroTv);
        gotoMediaTv = (TextView) findViewById(R.id.gotoMediaTv);
        gotoInfoTv = (TextView) findViewById(R.id.gotoInfoTv);
    }

    @Override
    protected void getExras() {
        fromDraft = mIntent.getBooleanExtra("fromDraft", false);
        dynamicId = mIntent.getStringExtra("dynamicId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        gotoMediaTv.setOnClickListener(this);
        gotoInfoTv.setOnClickListener(this);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult info) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult info) {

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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.gotoMediaTv:
                // With a dynamicId, finishing alone returns to whatever screen started this one;
                // without it, the personal media page is opened first.
                if (!TextUtils.isEmpty(dynamicId)) {
                    finish();
                } else {
                    startActivity(new Intent(this, PersonalMediaActivity.class));
                    finish();
                }
                break;
            case R.id.gotoInfoTv:
                // From a draft, FirstPageActivity is started with toRecommand set. Otherwise a
                // broadcast tells receivers in this app to switch to the info stream.
                if (fromDraft) {
                    Intent intent = new Intent(this, FirstPageActivity.class);
                    intent.putExtra("toRecommand", true);
                    startActivity(intent);
                } else {
                    // LocalBroadcastManager only delivers within this process, so only receivers
                    // registered for this action through it react.
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
                    Intent intent2 = new Intent();
                    intent2.setAction("org.lanvavo.dingwork.goto.infostream");
                    broadcastManager.sendBroadcast(intent2);
                }
                // Both routes close this screen afterwards.
                finish();
                break;
        }
    }
}
