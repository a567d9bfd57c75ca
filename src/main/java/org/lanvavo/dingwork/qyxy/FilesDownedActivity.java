/*
 * Screen that lists the stored files of one lesson and opens a file when its row is tapped. The
 * lesson id and title come from the launching intent. The files are read from LitePal by parentId
 * and shown through FilesDownedAdapter, which tags each row with its QyxyFile. A tap reads that
 * tag and opens the file. A "url" entry opens the in-app web page; any other file gets a chooser
 * of apps that can view it, leaving out this app's own package.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.filemanager.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.entity.QyxyFile;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class FilesDownedActivity extends BaseCompatActivity {

    private ImageButton back;
    private Button right;
    private TextView title;

    /**
     * Every row with this lesson's parentId, whatever its finish flag.
     */
    private List<QyxyFile> qyxyFiles;
    private FilesDownedAdapter adapter;

    protected RecyclerView mRecyclerView;
    private String parentId,titlestr;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qyxy_filesdown);
        // getDownFiles must run before filllist, which hands its result to the adapter. Both
        // depend on parentId and mRecyclerView having been set by getExras and findView.
        getDownFiles();
        filllist();

    }

    private void getDownFiles() {
        qyxyFiles = LitePal.where("parentId = ?",parentId).find(QyxyFile.class);
    }

    private void filllist() {
        // The first call creates the layout manager and adapter. Later calls only swap the list
        // and redraw every row.
        if (adapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new FilesDownedAdapter(qyxyFiles);
            adapter.setInfoOnClickListener(infoOnClickListener);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setQyxyFiles(qyxyFiles);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult failedResult) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
    }

    @Override
    protected void getExras() {
        // A missing extra gives null. titlestr becomes the title text in setListener.
        parentId= mIntent.getStringExtra("parentId");
        titlestr= mIntent.getStringExtra("titlestr");
    }

    @Override
    protected void setListener() {
        title.setText(titlestr);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            log_w("onClick 111");
            // The tag is the QyxyFile that FilesDownedAdapter.setData attached to this row.
            QyxyFile qyxyFile = (QyxyFile) v.getTag();
            openFile(qyxyFile);

        }
    };

    private void openFile(QyxyFile qyxyFile){

        // Type "url" entries have no local file, so their web address goes to CommonWebActivity in
        // the "weburl" extra.
        if("url".equals(qyxyFile.getType())) {
            String weburl = qyxyFile.getWebpath();

            Intent intent = new Intent(mappContext, CommonWebActivity.class);
            intent.putExtra("weburl", weburl);
            startActivity(intent);
        }else{
            // The MIME type is derived from the local path. It is used both to find viewers and on
            // each targeted intent.
            String mime = MimeTypes.getMimeType(qyxyFile.getLocal_path());
            Intent openIntent = new Intent("android.intent.action.VIEW");
            String local_path = qyxyFile.getLocal_path();
            openIntent.setDataAndType(Uri
                            .fromFile(new File(local_path)),
                    mime);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(openIntent, 0);
            // When no activity resolves, nothing happens and no message appears.
            if (!resInfos.isEmpty()) {    //存在可以打开的程序
                List<Intent> targetIntents = new ArrayList<Intent>();
                for (ResolveInfo resInfo : resInfos) {
                    // One intent per resolved app, each pinned with setPackage, so the chooser
                    // lists them as separate entries.
                    Intent targetIntent = new Intent("android.intent.action.VIEW");
                    targetIntent.setDataAndType(Uri.fromFile(new File(local_path)), mime);
                    ActivityInfo activityInfo = resInfo.activityInfo;
                    // Skips packages whose name contains this app's package name, so the file is
                    // not offered back to this app.
                    if(activityInfo.packageName.contains("org.lanvavo.dingwork")) {

                        continue;
                    }

                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntents.add(targetIntent);
                }
                if (targetIntents.size()!=0) {
                    // The first targeted intent becomes the chooser's main target, and the rest go
                    // in EXTRA_INITIAL_INTENTS. For example, three viewers give one main intent
                    // plus a two-element array.
                    Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "选择打开方式");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else {
                    // Reached when every resolved activity belonged to this app.
                    ToastUtil.showToast(this, "没有可选程序");
                }
            }
        }
    }

}
