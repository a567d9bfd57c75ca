/*
 * Entry screen of the cloud disk: a RecyclerView of three placeholder rows whose adapter reports
 * taps on team, company or personal disks, each opening DingCloudDiskDetailsActivity with a title
 * in the diskName extra. The left title button finishes, and the right one, labelled 传输列表, opens
 * CloudDiskSendRecordActivity. The network callbacks and getExras have empty bodies.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.DingCloudDiskRvAdapter;

import xtom.frame.http.HttpRequest;

public class DingCloudDiskActivity extends BaseActivity implements View.OnClickListener{


    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView dingCloudDiskRv;


    /**
     * Built once in initCourseRv from datas.
     */
    DingCloudDiskRvAdapter dingCloudDiskRvAdapter;
    ArrayList<String> datas=new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the title fields used below are assigned
        // only in findView.
        setContentView(R.layout.activity_ding_cloud_disk);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘");
        button_title_right.setText("传输列表");
        // Hides the line under the title bar on this screen.
        title_bottom_line.setVisibility(View.GONE);
        // The list holds three empty strings before the adapter is built from it.
        datas.add("");
        datas.add("");
        datas.add("");
        initCourseRv();
    }

    private void initCourseRv(){
        dingCloudDiskRv.setLayoutManager(new LinearLayoutManager(this));
        dingCloudDiskRvAdapter=new DingCloudDiskRvAdapter(this,datas);
        dingCloudDiskRv.setAdapter(dingCloudDiskRvAdapter);
        // Team and company taps build the title from manageType plus 盯盘 and ignore the position
        // argument; the personal disk uses a fixed title, and a plain item tap does nothing.
        dingCloudDiskRvAdapter.setOnItemClickSomeThingListener(new DingCloudDiskRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickTeamDiskListener(String position,String manageType) {
                Intent intent=new Intent(DingCloudDiskActivity.this, DingCloudDiskDetailsActivity.class);
                intent.putExtra("diskName",manageType+"盯盘");
                startActivity(intent);
            }

            @Override
            public void clickCompanyDiskListener(String position,String manageType) {
                Intent intent=new Intent(DingCloudDiskActivity.this, DingCloudDiskDetailsActivity.class);
                intent.putExtra("diskName",manageType+"盯盘");
                startActivity(intent);
            }

            @Override
            public void clickMineDiskListener() {
                Intent intent=new Intent(DingCloudDiskActivity.this, DingCloudDiskDetailsActivity.class);
                intent.putExtra("diskName","个人盯盘");
                startActivity(intent);
            }

            @Override
            public void clickItemListener() {
            }
        });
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
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        dingCloudDiskRv = (RecyclerView) findViewById(R.id.dingCloudDiskRv);

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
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

    /**
     * Shared handler for both title buttons, registered in setListener and dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                startActivity(new Intent(this,CloudDiskSendRecordActivity.class));
                break;
            default:
                break;
        }
    }
}
