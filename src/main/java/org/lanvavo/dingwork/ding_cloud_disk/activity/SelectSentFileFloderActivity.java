/*
 * Lists the contents of one disk folder and lets the user pick a file to send, or tick several
 * files across nested folders in approval mode. getExras reads the disk and folder ids and the
 * flags, then onCreate asks the server for the listing. callBackForServerData fills
 * folderOrFileBeans, and initData binds them to the adapter. Opening a folder starts another
 * instance of this activity, or NoUploadFileActivity for the local-files row, with request code
 * 31. onActivityResult either forwards a picked file upward or merges a subfolder's selections
 * into its row. In approval mode, selections are shared through static lists on
 * SelectSentFileActivity, and EventBus ids "4" and "8" finish every open instance at once.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.FolderDetailsRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderSelectFile;
import org.lanvavo.dingwork.ding_cloud_disk.entity.SelectFile;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 在钉盘文件夹中选择要发送的文件
 */
public class SelectSentFileFloderActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private FrameLayout title;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView folderDetailsRv;
    private View empty_layout;

    /**
     * diskId, folderId and diskType come from the extras, go into the listing request and are
     * passed on to child instances; diskId plus folderId is the key of the records in
     * SelectSentFileActivity.folderSelectFiles.
     */
    String diskId;
    String folderId;
    String folderName;
    String diskType;
    /**
     * When true, a local-files row is put at the top of the list and the list is shown even if the
     * server returns nothing; child instances are never given this extra, so they read false.
     */
    boolean isMyDisk;
    /**
     * Defaults to true in getExras; it picks between the dialog branch and the immediate-return
     * branch when a file row is tapped.
     */
    boolean isShowDialog;
    /**
     * Switches between single-pick mode, where one file is returned, and approval mode, with
     * multi-select and the selected-count bar.
     */
    boolean isApproveSelectFile;
    FolderDetailsRvAdapter folderDetailsRvAdapter;

    private LinearLayout selectFileNumLl;
    private TextView selectFileTempTv;
    private TextView selectFileNumTv;
    private TextView selectFileNumComfirmTv;
    private View shadeView;

    /**
     * The same list instance is handed to the adapter, so clearing or changing it and then calling
     * notifyDataSetChanged updates the rows without a new adapter.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    /**
     * Files ticked directly in this folder; the adapter callback replaces the whole list, and
     * leaving the screen saves it under this diskId and folderId.
     */
    ArrayList<SelectFile> tempSelectFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the lines below use views and extras
        // without looking them up here, so they rely on findView and getExras having filled them
        // by then.
        setContentView(R.layout.activity_select_sent_file_folder);
        super.onCreate(savedInstanceState);

        text_title.setText(folderName);
        button_title_right.setText("取消");

        // Approval mode shows the count bar and hides the cancel button; single-pick mode hides
        // the bar.
        if (isApproveSelectFile) {
            selectFileNumLl.setVisibility(View.VISIBLE);
            button_title_right.setVisibility(View.GONE);
        } else {
            selectFileNumLl.setVisibility(View.GONE);
        }

        // Rows and the adapter are only built in the response callback, so the list stays empty
        // until the request succeeds.
        getMyDingDiskList();

        // Registering lets a cancel or confirm posted by any instance in the chain finish this one
        // too.
        EventBus.getDefault().register(this);
    }

    /**
     * Both ids finish without setResult, so the parent's onActivityResult gets null data and skips
     * its handling.
     */
    @Subscribe
    public void onMessageEvent(EventBusBean event) {
        if ("4".equals(event.id)) {//取消
            finish();
        } else if ("8".equals(event.id)) {//确认
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; without it a finished instance would keep
        // getting events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展示数据
     */
    private void initData() {
        // Restores earlier selections. A record for this folder adds its files whose own folderId
        // matches to tempSelectFiles. A record for another folder of the same disk is attached to
        // the row with that id. Example: records (d1,f5,[a,b]) and (d1,f9,[c]); opening f5 on d1
        // gives tempSelectFiles [a,b], and row f9 gets [c].
        if (isApproveSelectFile) {
            //将点进去的文件夹中的保存的已选文件添进来
            if (SelectSentFileActivity.folderSelectFiles != null) {
                for (int i = 0; i < SelectSentFileActivity.folderSelectFiles.size(); i++) {
                    FolderSelectFile folderSelectFile = SelectSentFileActivity.folderSelectFiles.get(i);
                    if (diskId.equals(folderSelectFile.getDiskId()) && folderId.equals(folderSelectFile.getFolderId())) {
                        //保存临时存储已选的文件
                        for (int j = 0; j < folderSelectFile.getSelectFiles().size(); j++) {
                            if (folderId.equals(folderSelectFile.getSelectFiles().get(j).getFolderId())) {
                                tempSelectFiles.add(folderSelectFile.getSelectFiles().get(j));
                            }
                        }
                    } else {
                        for (int j = 0; j < folderOrFileBeans.size(); j++) {
                            if (diskId.equals(folderSelectFile.getDiskId()) && folderSelectFile.getFolderId().equals(folderOrFileBeans.get(j).getId())) {
                                folderOrFileBeans.get(j).setSelectFiles(folderSelectFile.getSelectFiles());
                            }
                        }
                    }
                }
            }
        }

        folderDetailsRv.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the current folderId, the shared row list, the mode and the
        // tempSelectFiles list that it starts from.
        folderDetailsRvAdapter = new FolderDetailsRvAdapter(this, folderId, folderOrFileBeans, isApproveSelectFile, tempSelectFiles);
        folderDetailsRv.setAdapter(folderDetailsRvAdapter);

        folderDetailsRvAdapter.setOnItemClickSomeThingListener(new FolderDetailsRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // The position indexes folderOrFileBeans directly, so adapter positions must match
                // the list, including the local-files row at index 0.
                final FolderOrFileBean folderOrFileBean = folderOrFileBeans.get(position);
                // A type "0" row is a file; its object key, name, id and size become the result
                // for the caller.
                if ("0".equals(folderOrFileBean.getType())) {//文件
                    if (isShowDialog) {
                        CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SelectSentFileFloderActivity.this, folderOrFileBean.getName());
                        cloudDiskWarnDialog.setContent("确认发送此文件？");
                        cloudDiskWarnDialog.setConfirmText("发送");
                        // In the dialog branch the result is set only in the confirm callback;
                        // closing the dialog does nothing and leaves the screen open.
                        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickConfirmListener() {
                                Intent intent = new Intent();
                                intent.putExtra("fileObjectKey", folderOrFileBean.getObjectkey());
                                intent.putExtra("fileName", folderOrFileBean.getName());
                                intent.putExtra("fileId", folderOrFileBean.getId());
                                intent.putExtra("fileSize", folderOrFileBean.getSizeLong());
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("fileObjectKey", folderOrFileBean.getObjectkey());
                        intent.putExtra("fileName", folderOrFileBean.getName());
                        intent.putExtra("fileId", folderOrFileBean.getId());
                        intent.putExtra("fileSize", folderOrFileBean.getSizeLong());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if ("1".equals(folderOrFileBean.getType())) {//文件夹
                    // Id "-1" matches only the local-files row added in callBackForServerData; the
                    // mode flags are forwarded to NoUploadFileActivity.
                    if ("-1".equals(folderOrFileBean.getId())) {
                        Intent intent = new Intent(SelectSentFileFloderActivity.this, NoUploadFileActivity.class);
                        intent.putExtra("selectUpload", true);
                        intent.putExtra("sentFriend", true);
                        intent.putExtra("isShowDialog", isShowDialog);
                        intent.putExtra("isApproveSelectFile", isApproveSelectFile);
                        startActivityForResult(intent, 31);
                    } else {
                        // A real folder opens this same activity one level deeper and passes on
                        // the disk id, disk type and both flags, so the whole chain shares one
                        // mode.
                        Intent intent = new Intent(SelectSentFileFloderActivity.this, SelectSentFileFloderActivity.class);
                        intent.putExtra("folderName", folderOrFileBean.getName());
                        intent.putExtra("folderId", folderOrFileBean.getId());
                        intent.putExtra("diskId", diskId);
                        intent.putExtra("diskType", diskType);
                        intent.putExtra("isShowDialog", isShowDialog);
                        intent.putExtra("isApproveSelectFile", isApproveSelectFile);
                        startActivityForResult(intent, 31);
                    }
                }
            }

            @Override
            public void clickItemSelectBtListener(final ArrayList<SelectFile> tempSelectFiless) {
                tempSelectFiles = tempSelectFiless;
                getSelectFileNum();
            }
        });

        // Sets the count bar once when the list is first bound.
        getSelectFileNum();
    }

    /*
    获取已选文件个数
     */
    private void getSelectFileNum() {
        // The count adds the three static selection lists of SelectSentFileActivity and does not
        // read tempSelectFiles or folderSelectFiles. Example: 2 disk files, 1 recent local file
        // and 0 local files show "3个文件" and hide the shade.
        int selectFileNum = 0;
        selectFileNum = SelectSentFileActivity.selectFiles.size() + SelectSentFileActivity.selectRecentLocalFiles.size() + SelectSentFileActivity.selectLocalFiles.size();
        if (selectFileNum > 0) {
            selectFileTempTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setText(selectFileNum + "个文件");
            shadeView.setVisibility(View.GONE);
        } else {
            // With nothing selected the label is hidden and the shade is shown; a click on the
            // shade falls to the default branch of onClick, so it takes taps without acting.
            selectFileNumTv.setText("0个文件");
            selectFileTempTv.setVisibility(View.INVISIBLE);
            selectFileNumTv.setVisibility(View.INVISIBLE);
            shadeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 31 with data is handled; a child closed by an EventBus event or
        // cancelled returns null data and is ignored.
        if (requestCode == 31 && data != null) {
            if (isApproveSelectFile) {//审批选择文件
                if (data.getBooleanExtra("isSelectLocalFile", false)) {//选择了本地文件
                    // After a local pick the rows are only redrawn; the count is refreshed after
                    // both branches.
                    folderDetailsRvAdapter.notifyDataSetChanged();
                } else {
                    // The child returns its own disk id, folder id, disk type and combined
                    // selection. Only folderId is used, to find the folder row (type "1") it came
                    // from and attach the selection to that row.
                    String diskId = data.getStringExtra("diskId");
                    String folderId = data.getStringExtra("folderId");
                    String diskType = data.getStringExtra("diskType");
                    ArrayList<SelectFile> selectFiles = (ArrayList<SelectFile>) data.getSerializableExtra("selectFiles");
                    for (int j = 0; j < folderOrFileBeans.size(); j++) {
                        if ("1".equals(folderOrFileBeans.get(j).getType()) && folderId.equals(folderOrFileBeans.get(j).getId())) {
                            folderOrFileBeans.get(j).setSelectFiles(selectFiles);
                        }
                    }
                    folderDetailsRvAdapter.notifyDataSetChanged();
                }
                getSelectFileNum();
            } else {
                // Single-pick mode forwards the child's picked file unchanged and finishes. A pick
                // made deep in the tree, such as root to A to B, unwinds through A and root to the
                // first caller.
                Intent intent = new Intent();
                intent.putExtra("fileObjectKey", data.getStringExtra("fileObjectKey"));
                intent.putExtra("fileName", data.getStringExtra("fileName"));
                intent.putExtra("fileId", data.getStringExtra("fileId"));
                intent.putExtra("fileSize", data.getLongExtra("fileSize", 0L));
                intent.putExtra("isLocalFile", data.getBooleanExtra("isLocalFile", false));//true为从本地选择的，false可能为网盘或钉盘
                intent.putExtra("filePath", data.getStringExtra("filePath"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 获得钉盘当前目录下的文件夹和文件
     */
    private void getMyDingDiskList() {
        // Sends user_id, the folder id, disk_type and disk_id; request id 487 is what the
        // callbacks below switch on.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("id", folderId);
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        HttpRequest httpRequest = new HttpRequest(487, "https://pan.cloud-disk.example/app/dingpan/directoryDetailv2", params) {

            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }

        };
        getDataFromServer(httpRequest);
    }

    @Override
    protected boolean onKeyBack() {
        // Builds the result from a copy of this folder's ticks plus every row's stored selections.
        // Each non-empty set is saved under its diskId and folderId after any earlier record with
        // that key is removed, and this folder's record is saved even when empty. Example:
        // tempSelectFiles [a] and row f9 with [c] give the result [a,c] and the records
        // (d,current,[a]) and (d,f9,[c]).
        if (isApproveSelectFile) {
            ArrayList<SelectFile> selectFiles = new ArrayList<>();
            selectFiles.addAll(tempSelectFiles);

            FolderSelectFile currentFolderSelectFile = new FolderSelectFile(diskId, folderId, tempSelectFiles);
            //替换已保存的记录
            for (int i = 0; i < SelectSentFileActivity.folderSelectFiles.size(); i++) {
                if (SelectSentFileActivity.folderSelectFiles.get(i).getDiskId().equals(diskId)
                        && folderId.equals(SelectSentFileActivity.folderSelectFiles.get(i).getFolderId())) {
                    SelectSentFileActivity.folderSelectFiles.remove(i);
                }
            }
            SelectSentFileActivity.folderSelectFiles.add(currentFolderSelectFile);

            for (int i = 0; i < folderOrFileBeans.size(); i++) {
                if (folderOrFileBeans.get(i).getSelectFiles().size() > 0) {
                    selectFiles.addAll(folderOrFileBeans.get(i).getSelectFiles());

                    FolderSelectFile folderSelectFile = new FolderSelectFile(diskId, folderOrFileBeans.get(i).getId(), folderOrFileBeans.get(i).getSelectFiles());

                    //替换已保存的记录
                    for (int j = 0; j < SelectSentFileActivity.folderSelectFiles.size(); j++) {
                        if (SelectSentFileActivity.folderSelectFiles.get(j).getDiskId().equals(diskId)
                                && folderSelectFile.getFolderId().equals(SelectSentFileActivity.folderSelectFiles.get(j).getFolderId())) {
                            SelectSentFileActivity.folderSelectFiles.remove(j);
                        }
                    }
                    SelectSentFileActivity.folderSelectFiles.add(folderSelectFile);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("diskId", diskId);
            intent.putExtra("folderId", folderId);
            intent.putExtra("diskType", diskType);
            intent.putExtra("selectFiles", selectFiles);
            setResult(RESULT_OK, intent);

            finish();
        } else {
            // In single-pick mode back just closes, and the parent receives null data.
            finish();
        }

        // Both branches have already called finish, and the key is reported as handled.
        return true;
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
        folderDetailsRv = (RecyclerView) findViewById(R.id.folderDetailsRv);
        empty_layout = (View) findViewById(R.id.empty_layout);

        selectFileNumLl = (LinearLayout) findViewById(R.id.selectFileNumLl);
        selectFileTempTv = (TextView) findViewById(R.id.selectFileTempTv);
        selectFileNumTv = (TextView) findViewById(R.id.selectFileNumTv);
        selectFileNumComfirmTv = (TextView) findViewById(R.id.selectFileNumComfirmTv);

        shadeView = (View) findViewById(R.id.shadeView);
    }

    @Override
    protected void getExras() {
        folderName = mIntent.getStringExtra("folderName");
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        isMyDisk = mIntent.getBooleanExtra("isMyDisk", false);
        // isShowDialog defaults to true when the caller leaves it out; isMyDisk and
        // isApproveSelectFile default to false.
        isShowDialog = mIntent.getBooleanExtra("isShowDialog", true);
        //是否是审批选择文件
        isApproveSelectFile = mIntent.getBooleanExtra("isApproveSelectFile", false);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        selectFileNumComfirmTv.setOnClickListener(this);

        shadeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                // Runs the same save-and-return steps as onKeyBack, so the title-left button and
                // the back key give the parent the same result.
                if (isApproveSelectFile) {
                    ArrayList<SelectFile> selectFiles = new ArrayList<>();
                    selectFiles.addAll(tempSelectFiles);
                    FolderSelectFile currentFolderSelectFile = new FolderSelectFile(diskId, folderId, tempSelectFiles);
                    //替换已保存的记录
                    for (int i = 0; i < SelectSentFileActivity.folderSelectFiles.size(); i++) {
                        if (SelectSentFileActivity.folderSelectFiles.get(i).getDiskId().equals(diskId)
                                && folderId.equals(SelectSentFileActivity.folderSelectFiles.get(i).getFolderId())) {
                            SelectSentFileActivity.folderSelectFiles.remove(i);
                        }
                    }
                    SelectSentFileActivity.folderSelectFiles.add(currentFolderSelectFile);
                    for (int i = 0; i < folderOrFileBeans.size(); i++) {
                        if (folderOrFileBeans.get(i).getSelectFiles().size() > 0) {
                            selectFiles.addAll(folderOrFileBeans.get(i).getSelectFiles());
                            FolderSelectFile folderSelectFile = new FolderSelectFile(diskId, folderOrFileBeans.get(i).getId(), folderOrFileBeans.get(i).getSelectFiles());
                            //替换已保存的记录
                            for (int j = 0; j < SelectSentFileActivity.folderSelectFiles.size(); j++) {
                                if (SelectSentFileActivity.folderSelectFiles.get(j).getDiskId().equals(diskId)
                                        && folderSelectFile.getFolderId().equals(SelectSentFileActivity.folderSelectFiles.get(j).getFolderId())) {
                                    SelectSentFileActivity.folderSelectFiles.remove(j);
                                }
                            }
                            SelectSentFileActivity.folderSelectFiles.add(folderSelectFile);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("diskId", diskId);
                    intent.putExtra("folderId", folderId);
                    intent.putExtra("diskType", diskType);
                    intent.putExtra("selectFiles", selectFiles);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.button_title_right:
                // Posts id "4"; every registered instance, this one included, finishes through
                // onMessageEvent, so the whole chain closes without a result.
                EventBus.getDefault().post(new EventBusBean("4"));
                break;
            case R.id.selectFileNumComfirmTv:
                // Confirm also only finishes the chain through onMessageEvent; it does not run the
                // save loop that the back paths use.
                EventBus.getDefault().post(new EventBusBean("8"));
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest,
                                      String result) {
        // Only the listing request, id 487, is parsed here.
        if (httpRequest.getId() == 487) {
            try {
                JSONObject json = new JSONObject(result);
                // The list and the views change only when errcode is 0 and data is present; any
                // other response leaves the screen as it was.
                if (json.getInt("errcode") == 0) {
                    if (!json.isNull("data") && !isNull(json.getString("data"))) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        int foldernum = jsonArray.length();
                        // Clearing first stops a repeated response from adding the rows a second
                        // time.
                        folderOrFileBeans.clear();
                        for (int i = 0; i < foldernum; i++) {
                            folderOrFileBeans.add(new FolderOrFileBean(jsonArray.getJSONObject(i)));
                        }
                        if (folderOrFileBeans.size() > 0) {
                            // Rows of type "2" are dropped before display; the iterator's remove
                            // avoids skipping elements while the list shrinks.
                            Iterator<FolderOrFileBean> folderOrFileItr = folderOrFileBeans.iterator();
                            while (folderOrFileItr.hasNext()) {
                                FolderOrFileBean useraddress = folderOrFileItr.next();
                                if ("2".equals(useraddress.getType())) {
                                    folderOrFileItr.remove();
                                }
                            }
                        }
                        if (isMyDisk) {
                            // The synthetic row has id "-1" and type "1", so the click handler
                            // treats it as a folder and sends it to NoUploadFileActivity.
                            folderOrFileBeans.add(0, new FolderOrFileBean("-1", "", "", 0L, "1", "本地文件", "", "", 0L));
                        }

                        // With isMyDisk the list is always shown, since it holds at least the
                        // local row.
                        if (isMyDisk) {
                            empty_layout.setVisibility(View.GONE);
                            folderDetailsRv.setVisibility(View.VISIBLE);
                            initData();
                        } else {
                            // foldernum is the server's count before the type "2" rows were
                            // removed. Example: 3 items, all of type "2", give foldernum 3, so an
                            // empty list is shown rather than empty_layout.
                            if (foldernum == 0) {
                                empty_layout.setVisibility(View.VISIBLE);
                                folderDetailsRv.setVisibility(View.GONE);
                            } else {
                                empty_layout.setVisibility(View.GONE);
                                folderDetailsRv.setVisibility(View.VISIBLE);
                                initData();
                            }
                        }

                        // Refreshes the count even when initData was skipped because the folder
                        // was empty.
                        if (isApproveSelectFile) {
                            getSelectFileNum();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DataParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        // Ids 487 and 490 both show the same wait dialog, which callAfterDataBack cancels for the
        // same ids.
        switch (httpRequest.getId()) {
            case 490:
                showProgressDialog("请稍后");
                break;
            case 487:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        switch (httpRequest.getId()) {
            case 490:
                cancelProgressDialog();
                break;
            case 487:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Both result hooks are empty, so a failed request leaves the list unchanged; the listing is
     * handled only in callBackForServerData.
     */
    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult baseResut) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult baseResult) {

    }

}
