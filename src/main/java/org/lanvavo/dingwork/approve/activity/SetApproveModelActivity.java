/*
 * Lists the approval models passed in the intent, tracks which one the adapter reports as chosen,
 * and returns that index on confirm. The adapter is built in onCreate from values getExras has
 * already read. Its add button sends clicks back to this class's onClick. Exits go through finish,
 * which plays a slide-down animation.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.SetApproveModelAdapter;
import org.lanvavo.dingwork.approve.data.ApproveModel;

import xtom.frame.http.HttpRequest;

public class SetApproveModelActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView button_right,text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerView;
    ArrayList<ApproveModel> approveModels=new ArrayList<>();
    SetApproveModelAdapter setApproveModelAdapter;
    /**
     * Chosen index: it starts from the selectModelPos extra (0 if absent) and is overwritten by
     * the adapter callback.
     */
    int selectModelPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_approve_model);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Needs approveModels and selectModelPos already filled by getExras; the adapter gets the
        // starting index so it can mark it.
        setApproveModelAdapter = new SetApproveModelAdapter(this,approveModels,selectModelPos);
        // Clicks on the adapter's add button come back to onClick here, where the add_btn case
        // handles them.
        setApproveModelAdapter.setAddOnClickListener(this);
        recyclerView.setAdapter(setApproveModelAdapter);
        setApproveModelAdapter.setOnClickItmeListener(new SetApproveModelAdapter.OnClickItmeListener() {
            @Override
            public void clickItemSelectListener(int selPos) {
                selectModelPos=selPos;
            }
        });
    }

    @Override
    protected void setStatusBar() {
        // On API 23 and above the status bar is made transparent with dark icons; older versions
        // keep the base styling.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            int vis = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE,true);
            getWindow().getDecorView().setSystemUiVisibility(vis);
        } else {
            super.setStatusBar();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult response) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult response) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        // Finishes and returns true to consume the key, so the back key also gets the slide-down
        // exit animation.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Run after super.finish, so every exit (back key, title back button, confirm) slides out
        // to the bottom.
        overridePendingTransition(R.anim.none,R.anim.bottom_out);
    }

    @Override
    protected void findView() {
        button_title_left=(ImageButton)findViewById(R.id.button_title_left);
        button_right=(TextView)findViewById(R.id.button_right);
        text_title=(TextView)findViewById(R.id.text_title);
        title_bottom_line=(ImageView) findViewById(R.id.title_bottom_line);
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void getExras() {
        approveModels=(ArrayList<ApproveModel>) mIntent.getSerializableExtra("modelDatas");
        selectModelPos=mIntent.getIntExtra("selectModelPos",0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_btn:
                // Opens template creation without waiting for a result; the list here is not
                // reloaded on return.
                startActivity(new Intent(mContext,AddTemplateActivity.class));
                break;
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_right:
                Intent intent = new Intent();
                // Only the index is returned, so the caller must map it back onto the same model
                // list it passed in.
                intent.putExtra("selectModelPos",selectModelPos);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
