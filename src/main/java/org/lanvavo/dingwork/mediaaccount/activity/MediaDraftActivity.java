/*
 * Lists the current user's saved drafts from the local LitePal database and lets the user reopen
 * or delete them. Each onResume runs the query again (restricted to workgroup businessId when
 * isBusinessMedia is set), reverses the rows and either builds the adapter once or hands it the
 * new list. Editing opens PublishDynamicActivity or SendMediaArticleActivity with the draft's
 * local_create_time as the key. Deleting goes through a confirmation dialog that removes the row
 * from both the database and the shown list.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.infostream.activity.PublishDynamicActivity;
import org.lanvavo.dingwork.mediaaccount.adapter.MediaDraftAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountDraftParam;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MediaDraftActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Both are read from the intent in getExras; when isBusinessMedia is true the query also
     * filters workgroup_id by businessId, and both are passed on to the adapter and the article
     * editor.
     */
    boolean isBusinessMedia=false;
    String businessId="";
    private List<MediaAccountDraftParam> draftLists;

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_draft);
        // text_title is only assigned in findView, so findView must already have run by this
        // point.
        text_title.setText("草稿箱");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drafts are reloaded here rather than in onCreate, so changes to the draft table made
        // while another screen was open are picked up on return.
        if(isBusinessMedia){
            // Only rows with state "1" for this user count as drafts; for example the business
            // variant with businessId 42 also requires workgroup_id = 42.
            draftLists = LitePal.where("myuid = ? and state = ? and workgroup_id = ?", getCurrentUser().getId(),"1",this.businessId).find(MediaAccountDraftParam.class);
        }else {
            draftLists = LitePal.where("myuid = ? and state = ?", getCurrentUser().getId(),"1").find(MediaAccountDraftParam.class);
        }
        if (draftLists != null && draftLists.size() > 0) {
            // newest drafts first
            Collections.reverse(draftLists);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is built only on the first non-empty load; if that first load is empty
            // it stays null until a later resume finds drafts, and afterwards setDatas replaces
            // its list.
            if (mediaDraftAdapter == null) {
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                mediaDraftAdapter = new MediaDraftAdapter(this, draftLists,isBusinessMedia,businessId);
                mediaDraftAdapter.setOnClickDraftOperateListener(new MediaDraftAdapter.OnClickDraftOperateListener() {
                    @Override
                    public void clickEdit(MediaAccountDraftParam mediaAccountDraftParam) {
                        int category = mediaAccountDraftParam.getCategory();
                        // Category 10 drafts go to PublishDynamicActivity marked fromDraft; every
                        // other category goes to SendMediaArticleActivity with the business flags.
                        // Both get local_create_time under the key work_creattime.
                        if (10 == category) {
                            startActivity(new Intent(mContext, PublishDynamicActivity.class)
                                    .putExtra("work_creattime", mediaAccountDraftParam.getLocal_create_time())
                                    .putExtra("fromDraft", true));
                        } else {
                            startActivity(new Intent(mContext, SendMediaArticleActivity.class)
                                    .putExtra("work_creattime", mediaAccountDraftParam.getLocal_create_time())
                                    .putExtra("isBusinessMedia", isBusinessMedia)
                                    .putExtra("businessId", businessId));
                        }
                    }

                    @Override
                    public void clickDelete(MediaAccountDraftParam mCurrentClickItem) {
                        CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(mContext, null);
                        cloudDiskWarnDialog.setContent("作品将被删除");
                        cloudDiskWarnDialog.setConfirmText("删除");
                        cloudDiskWarnDialog.setCancelText("取消");
                        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickConfirmListener() {
                                // Deletes by local_create_time alone, so every stored row with
                                // that timestamp is removed, whichever user or state it has.
                                LitePal.deleteAll(MediaAccountDraftParam.class, "local_create_time = ?", String.valueOf(mCurrentClickItem.getLocal_create_time()));
                                draftLists.remove(mCurrentClickItem);
                                ToastUtil.showToast(mContext,"删除成功");
                                // When items remain the adapter is refreshed; when the last one is
                                // removed the empty view replaces the list instead.
                                if (draftLists.size() > 0) {
                                    mediaDraftAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void dialogClickCloseListener() {
                            }
                        });
                    }
                });
                recyclerView.setAdapter(mediaDraftAdapter);
            } else {
                mediaDraftAdapter.setDatas(draftLists);
            }
        } else {
            // No drafts, or a null result, shows the empty view; the adapter, if present, keeps
            // its old data but is hidden.
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    protected void getExras() {
        isBusinessMedia=getIntent().getBooleanExtra("isBusinessMedia",false);
        businessId=getIntent().getStringExtra("businessId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    /**
     * Null until the first non-empty query in onResume; afterwards it is reused, so its click
     * listeners are registered only once.
     */
    MediaDraftAdapter mediaDraftAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

}
