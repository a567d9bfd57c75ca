/*
 * Shows a fixed page for a media account that is not open. Both the title bar's back button and a
 * back text below it only finish the activity. The views are bound and the listeners set in the
 * class's own initView, so findView, getExras and setListener stay empty.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class NoOpenMediaActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private TextView backTv;
    private LinearLayout emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_open_media);
        // initView has to follow setContentView, since findViewById searches the layout set there.
        initView();
    }

    private void initView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        backTv = (TextView) findViewById(R.id.backTv);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);

        button_title_left.setOnClickListener(this);
        backTv.setOnClickListener(this);
    }

    /**
     * Left empty, because initView finds the views after setContentView.
     */
    @Override
    protected void findView() {

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        // backTv falls through to the title's left button, so both close the page the same way.
        switch (v.getId()){
            case R.id.backTv:
            case R.id.button_title_left:
                finish();
                break;
        }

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
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }
}
