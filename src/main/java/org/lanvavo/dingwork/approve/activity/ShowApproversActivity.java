/*
 * Shows a read-only list of approvers in a sheet that slides up from the bottom. The users come
 * from the TempDataUtil singleton, not from the intent, and the slot is emptied after reading.
 * Only the hint_title extra arrives through the intent, and it labels the type line.
 */
package org.lanvavo.dingwork.approve.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.ShowApproversAdapter;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.http.HttpRequest;

public class ShowApproversActivity extends BaseCompatActivity {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private TextView approveTypeTv,approveStatusTv;
    private RecyclerView recyclerView;
    private String hint_title;
    private List<CUser> cUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen enters sliding up from the bottom, matching the
        // bottom-out exit in finish.
        overridePendingTransition(R.anim.bottom_in,R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_huiqian_details);
        button_title_left.setImageResource(R.drawable.icon_back_down);
        title_bottom_line.setVisibility(View.GONE);
        // The status line is hidden; only the type line is used, filled with hint_title in
        // setListener.
        approveStatusTv.setVisibility(View.GONE);

        // The list is read from the shared singleton, and the slot is set to null right after, so
        // the data is taken only once.
        cUsers = TempDataUtil.getInstance().getApprovemanyUsers();
        TempDataUtil.getInstance().setApprovemanyUsers(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ShowApproversAdapter showApproversAdapter = new ShowApproversAdapter(this, cUsers);
        recyclerView.setAdapter(showApproversAdapter);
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
        return false;
    }

    @Override
    protected void findView() {
        button_title_left=(ImageButton)findViewById(R.id.button_title_left);
        text_title=(TextView)findViewById(R.id.text_title);
        title_bottom_line=(ImageView) findViewById(R.id.title_bottom_line);
        approveTypeTv=(TextView)findViewById(R.id.approveTypeTv);
        approveStatusTv=(TextView)findViewById(R.id.approveStatusTv);
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none,R.anim.bottom_out);
    }

    @Override
    protected void getExras() {
        // Reads through getIntent(), unlike the other screens here which use mIntent.
        hint_title=getIntent().getStringExtra("hint_title");
    }

    @Override
    protected void setListener() {
        // Labels are set here, which relies on findView and getExras having run earlier. A missing
        // hint_title extra leaves approveTypeTv empty.
        text_title.setText("审批人");
        button_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        approveTypeTv.setText(hint_title);
    }
}
