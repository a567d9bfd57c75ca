/*
 * Presents the disk expansion screen: two grids of options for size and for duration, an agreement
 * check image, and an agreement sentence whose bracketed title is clickable. A tap on a grid
 * passes the tapped position to that grid's own adapter, a tap on the check image flips isAgree
 * and the image's selected state together, and the title's right button opens
 * AddMemoryRecordActivity. No server request is sent from this code.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.AddMemoryGvAdapter;
import org.lanvavo.dingwork.widget.NoScrollGridView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class DiskAddMemoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;
    private NoScrollGridView addMemorySizeGv;
    private NoScrollGridView addMemoryTimeGv;
    private TextView addMemoryMoneyTv;
    private ImageView addMemoryAgreeIv;
    private TextView addMemoryProtocolTv;
    private Button addMemoryConfirmBt;
   AddMemoryGvAdapter addMemorySizeAdapter;
    AddMemoryGvAdapter addMemoryTimeAdapter;
    /**
     * isAgree mirrors addMemoryAgreeIv's selected state; both start false and change only together
     * in onClick.
     */
    boolean isAgree;
    /**
     * Holds the three empty strings added in onCreate; the same list instance is handed to both
     * grid adapters.
     */
    ArrayList<String> datas=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text_title and the other views used below
        // must be assigned by findView by the time super.onCreate returns.
        setContentView(R.layout.activity_disk_add_memory);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘扩容");


        button_title_right.setText("扩容记录");

        datas.add("");
        datas.add("");
        datas.add("");
        addMemorySizeAdapter=new AddMemoryGvAdapter(this,datas);
        addMemorySizeGv.setAdapter(addMemorySizeAdapter);

        addMemoryTimeAdapter=new AddMemoryGvAdapter(this,datas);
        addMemoryTimeGv.setAdapter(addMemoryTimeAdapter);


        // The sentence is 32 characters long, so the span from 22 to 32 covers the bracketed
        // agreement title from 《 through 》 at the end; SPAN_EXCLUSIVE_INCLUSIVE means text
        // appended at the end would also join the span.
        SpannableStringBuilder ssb = new SpannableStringBuilder("同意为该企业购/团队/个人购买，已阅读并确认《盯盯盯盘补充协议》");

        // 设置点击事件
        ssb.setSpan(new Clickable() {
            @Override
            public void onClick(View widget) {
                  // Clicking the agreement title only shows a toast.
                  ToastUtil.showToast(DiskAddMemoryActivity.this,"点击了协议");

            }
        }, 22, 32, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        addMemoryProtocolTv.setText(ssb);
        // 将TextView的movementMethod设置为LinkMovementMethod
        addMemoryProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());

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
    protected void findView() {
        button_title_left = findViewById(R.id.button_title_left);
        button_title_right = findViewById(R.id.button_title_right);
        text_title = findViewById(R.id.text_title);
        title = (FrameLayout) findViewById(R.id.title);
        addMemorySizeGv = (NoScrollGridView) findViewById(R.id.addMemorySizeGv);
        addMemoryTimeGv = (NoScrollGridView) findViewById(R.id.addMemoryTimeGv);
        addMemoryMoneyTv = (TextView) findViewById(R.id.addMemoryMoneyTv);
        addMemoryAgreeIv = (ImageView) findViewById(R.id.addMemoryAgreeIv);
        addMemoryProtocolTv = (TextView) findViewById(R.id.addMemoryProtocolTv);
        addMemoryConfirmBt = (Button) findViewById(R.id.addMemoryConfirmBt);

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        addMemoryAgreeIv.setOnClickListener(this);
        addMemoryConfirmBt.setOnClickListener(this);
        addMemorySizeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid keeps its own selection in its adapter; with three items the position
                // is 0, 1 or 2.
                addMemorySizeAdapter.setSelectedPos(position);

            }
        });
        addMemoryTimeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addMemoryTimeAdapter.setSelectedPos(position);

            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                startActivity(new Intent(this, AddMemoryRecordActivity.class));
                break;
            case R.id.addMemoryAgreeIv:
                // The check image works as a toggle: each tap inverts isAgree and sets the image's
                // selected state to match.
                if (isAgree){
                    addMemoryAgreeIv.setSelected(false);
                    isAgree=false;
                }else {
                    addMemoryAgreeIv.setSelected(true);
                    isAgree=true;
                }
                break;
        }
    }


    // 重写ClickableSpan 类
    abstract class Clickable extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {//设置文字颜色
            super.updateDrawState(ds);
            // super.updateDrawState applies the default link color and underline first, so the
            // underline is removed and the color replaced with disk_protocol afterwards.
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.disk_protocol));
        }
    }
}
