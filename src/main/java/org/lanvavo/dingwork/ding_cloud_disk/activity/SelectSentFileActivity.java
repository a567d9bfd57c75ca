/*
 * Lists the user's cloud disks (company, team and personal) and lets the user pick files from them
 * to send. The list comes from request 486 in getMyDingDiskList; its reply builds dingDiskList,
 * and initDingCloudDisk then fills the company and team lists. Tapping a disk opens
 * SelectSentFileFloderActivity with request code 31, and onActivityResult handles what comes back.
 * When isApproveSelectFile is false, one picked file is passed straight back as this screen's
 * result. When it is true, selections build up in the public static lists and recent files, a
 * running count is shown, and confirming posts event "8", which returns the lists. Events "4" and
 * "6" close the screen, and onDestroy empties all four static lists.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.CompanyCloudDiskLvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.RecentlyUsedFileAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DingDiskList;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.ding_cloud_disk.entity.FolderSelectFile;
import org.lanvavo.dingwork.ding_cloud_disk.entity.RecentOpenFileInfo;
import org.lanvavo.dingwork.ding_cloud_disk.entity.SelectFile;
import org.lanvavo.dingwork.widget.NoScrollListView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class SelectSentFileActivity extends BaseActivity implements View.OnClickListener  {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private TextView tv_title_left;
    /**
     * Being static, these lists outlive any single instance and can be reached from other classes;
     * onDestroy clears them, so a new instance starts with nothing selected.
     */
    public static ArrayList<RecentOpenFileInfo>selectRecentLocalFiles=new ArrayList<>();//选中的本地文件的本地路径
    public static ArrayList<FolderSelectFile> folderSelectFiles=new ArrayList<>();//个人网盘选择的文件并保存当前文件
    public static ArrayList<SelectFile>selectFiles=new ArrayList<>();//从对方个人网盘选择的文件
    public static ArrayList<FileInfo2>selectLocalFiles=new ArrayList<>();//个人网盘选择的本地文件

    private TextView companyDiskTitleTv;
    private NoScrollListView companyDiskLv;
    private TextView teamDiskTitleTv;
    private NoScrollListView teamDiskLv;
    private RelativeLayout mineDiskTitleRl;
    private ImageView mineDiskImg;
    private ImageView mineDiskLine;
    private RelativeLayout mineDiskRl;
    CompanyCloudDiskLvAdapter companyCloudDiskLvAdapter;
    CompanyCloudDiskLvAdapter teamCloudDiskLvAdapter;
    private LinearLayout selectFileNumLl;
    private TextView selectFileTempTv;
    private TextView selectFileNumTv;
    private TextView selectFileNumComfirmTv;
    private View shadeView;
    private TextView recentlyUsedTitleTv;
    private NoScrollListView recentlyUsedLv;
    private LinearLayout mineDiskselectFileNumLl;
    private TextView mineDiskselectFileNumTv;
    /**
     * Holds the personal disk's selection from the last result whose diskId matched the current
     * user's id.
     */
    ArrayList<SelectFile>mineDiskSelectFiles=new ArrayList<>();
    /**
     * Stays null until request 486 returns a usable reply; initDingCloudDisk and the company and
     * team branches of onActivityResult dereference it.
     */
    private DingDiskList dingDiskList;
    String  isAgreeDingDiskProtocol;
    /**
     * Passed unchanged to every folder screen this activity opens; getExras defaults it to true.
     */
    private boolean isShowDialog=true;
    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        // Request 486 is the disk-list request from getMyDingDiskList, so the progress dialog
        // opened in callBeforeDataBack is closed here.
        if (httpRequest.getId() == 486) {
            cancelProgressDialog();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        if (httpRequest.getId() == 486) {
            showProgressDialog("请稍后");
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String s) {
        // The disks are built only when errcode is 0 and "data" is present and not null. For
        // example, {"errcode":0,"data":{...}} builds dingDiskList and fills the lists. A non-zero
        // errcode, missing data or a parse exception leaves the company and team sections as the
        // layout defines them.
        if (httpRequest.getId() == 486) {
            try {
                JSONObject jsonObject=new JSONObject(s);
                int errcode=jsonObject.getInt("errcode");
                if(errcode==0){
                    if(!jsonObject.isNull("data")&&!isNull(jsonObject.getString("data"))){
                        JSONObject   dataJson=jsonObject.getJSONObject("data");
                        dingDiskList=new DingDiskList(dataJson);


                        initDingCloudDisk();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DataParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Chooses between two modes. In the approve mode, files are selected from several disks and
     * returned together. In the other mode, a single file is returned at once.
     */
    boolean isApproveSelectFile=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_sent_file);
       // Read from the intent before super.onCreate so the bottom-in animation can be set up
       // first; getExras reads the same extra again later.
       isApproveSelectFile =getIntent().getBooleanExtra("isApproveSelectFile",false);
        if (isApproveSelectFile){
            overridePendingTransition(R.anim.bottom_in,R.anim.none);
        }
        // The widget fields used after this call are assigned only in findView, which this class
        // never calls itself, so the base onCreate must have filled them by this point.
        super.onCreate(savedInstanceState);

        button_title_right.setText("取消");
        text_title.setText("盯盘");

        if (isApproveSelectFile){
            button_title_left.setVisibility(View.GONE);
            tv_title_left.setVisibility(View.VISIBLE);
            selectFileNumLl.setVisibility(View.VISIBLE);
            recentlyUsedTitleTv.setVisibility(View.VISIBLE);
            recentlyUsedLv.setVisibility(View.VISIBLE);
            mineDiskselectFileNumLl.setVisibility(View.VISIBLE);
            button_title_right.setVisibility(View.GONE);


            // Loads at most the five most recently opened files of the current user, newest first
            // by openTime.
            recentOpenFileInfos = LitePal.order("openTime desc").limit(5).where("userId = ?",getCurrentUser().getId()).find(RecentOpenFileInfo.class);
            if (recentOpenFileInfos != null && recentOpenFileInfos.size() > 0) {
                recentlyUsedFileAdapter = new RecentlyUsedFileAdapter(SelectSentFileActivity.this, recentOpenFileInfos);

                recentlyUsedLv.setAdapter(recentlyUsedFileAdapter);
                recentlyUsedFileAdapter.setOnClickListener(new RecentlyUsedFileAdapter.OnClickItemListener() {
                    @Override
                    public void clickItemSelectBtListener(ArrayList<RecentOpenFileInfo> selectFiles) {
                        // Swaps the static list for the adapter's list, so the count in
                        // getSelectFileNum follows whatever the adapter reports.
                        SelectSentFileActivity.selectRecentLocalFiles=selectFiles;

                    getSelectFileNum();
                    }
                });
            } else {
                recentlyUsedTitleTv.setVisibility(View.GONE);
                recentlyUsedLv.setVisibility(View.GONE);
            }
        }else {
            button_title_left.setVisibility(View.VISIBLE);
            tv_title_left.setVisibility(View.GONE);
            selectFileNumLl.setVisibility(View.GONE);
            recentlyUsedTitleTv.setVisibility(View.GONE);
            recentlyUsedLv.setVisibility(View.GONE);
            mineDiskselectFileNumLl.setVisibility(View.GONE);

        }
        // Must run after the mode-specific setup: the reply later builds adapters that receive
        // isApproveSelectFile.
        getMyDingDiskList();
        EventBus.getDefault().register(this);
        // isAgreeDingDiskProtocol is set only in getExras. Only the exact value "0" opens the
        // protocol screen; null or any other value skips it.
        if("0".equals(isAgreeDingDiskProtocol)){
            Intent intent=new Intent(this,DingCloudDiskProtocolActivity.class);
            intent.putExtra("fromSelectOrUpload",true);
            startActivity(intent);
        }

    }


    /**
     * Counts three of the static lists; folderSelectFiles is not counted. For example, 2 disk
     * files, 1 recent file and 0 local files show "3个文件" and hide the shade. A total of 0 hides
     * the count and shows the shade. Its click listener has no case in onClick, so taps on it do
     * nothing.
     */
    private void getSelectFileNum() {
        int num=selectFiles.size()+ selectRecentLocalFiles.size()+ selectLocalFiles.size();
        if (num>0){
            selectFileTempTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setVisibility(View.VISIBLE);
            selectFileNumTv.setText(num+"个文件");

            shadeView.setVisibility(View.GONE);

        }else {
            selectFileNumTv.setText("0个文件");
            selectFileNumTv.setVisibility(View.INVISIBLE);
            selectFileTempTv.setVisibility(View.INVISIBLE);

            shadeView.setVisibility(View.VISIBLE);

        }
    }

    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean) {
        log_w("-----------------------onMessageEvent");
        // EventBus delivers each posted EventBusBean to every registered subscriber, so a "4" from
        // the right title button can also reach other screens that subscribe.
        if ("4".equals(eventBusBean.id)) {
            finish();
        }
        else if("6".equals(eventBusBean.id)){
            finish();
        }
        else if("8".equals(eventBusBean.id)){
            // Event "8" is the confirm action of the approve mode.
            Intent intent = new Intent();
           for (int i=0;i<selectLocalFiles.size();i++){
                 FileInfo2 fileInfo=selectLocalFiles.get(i);
                 // Each picked local file is turned into a RecentOpenFileInfo with 0L and "" in
                 // place of the fields that FileInfo2 doesn't supply. The recent files and local
                 // files then go back as the single "selectLocalFiles" extra.
                 RecentOpenFileInfo recentOpenFileInfo =new RecentOpenFileInfo(fileInfo.getName(),fileInfo.getPath(),fileInfo.getTime(),fileInfo.getTimeStr(),
                         fileInfo.getFileSize(),fileInfo.getFileSizeStr(),0L,"",getCurrentUser().getId());
                  selectRecentLocalFiles.add(recentOpenFileInfo);
             }
            intent.putExtra("selectLocalFiles", selectRecentLocalFiles);
            intent.putExtra("selectFiles", selectFiles);
            setResult(RESULT_OK, intent);
            finish();

            // Must follow finish so the slide-down exit applies to this closing screen.
            overridePendingTransition(R.anim.none,R.anim.bottom_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so destroyed instances stop
        // receiving events.
        EventBus.getDefault().unregister(this);    //反注册EventBus
        // Clearing in onDestroy keeps a selection from carrying over into the next time this
        // screen opens.
        folderSelectFiles.clear();
        selectRecentLocalFiles.clear();
        selectFiles.clear();
        selectLocalFiles.clear();
    }


    /**
     * 初始化所成立的网盘
     */
    private void initDingCloudDisk() {
        // Each section shows only when its list is non-empty. Both sections use the same adapter
        // class, with the mode flag passed on.
        if(dingDiskList.getCompany().size()>0){
            companyDiskTitleTv.setVisibility(View.VISIBLE);
            companyDiskLv.setVisibility(View.VISIBLE);
             companyCloudDiskLvAdapter=new CompanyCloudDiskLvAdapter(this,dingDiskList.getCompany(),true,isApproveSelectFile);
            companyDiskLv.setAdapter(companyCloudDiskLvAdapter);
            companyDiskLv.setOnItemClickListener(new NoScrollListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SelectSentFileActivity.this, SelectSentFileFloderActivity.class);
                    // Opens the chosen disk at its root folder "0", titled with the group name
                    // plus "盯盘". For example, a group named Sales gives "Sales盯盘". The diskType
                    // sent here comes back in the result and selects the company or team branch
                    // there.
                    intent.putExtra("folderName", dingDiskList.getCompany().get(position).getGroup_name() + "盯盘");
                    intent.putExtra("folderId", "0");
                    intent.putExtra("diskId", dingDiskList.getCompany().get(position).getId());
                    intent.putExtra("diskType", dingDiskList.getCompany().get(position).getGroup_type());
                    intent.putExtra("isShowDialog", isShowDialog);
                    intent.putExtra("isApproveSelectFile",isApproveSelectFile);
                    startActivityForResult(intent, 31);
                }
            });
        }else {
            companyDiskTitleTv.setVisibility(View.GONE);
            companyDiskLv.setVisibility(View.GONE);
        }
        // Same flow as the company section, but the diskType sent comes from the team entry.
        if(dingDiskList.getTeam().size()>0){
            teamDiskTitleTv.setVisibility(View.VISIBLE);
            teamDiskLv.setVisibility(View.VISIBLE);
             teamCloudDiskLvAdapter = new CompanyCloudDiskLvAdapter(this,dingDiskList.getTeam(),true,isApproveSelectFile);
            teamDiskLv.setAdapter(teamCloudDiskLvAdapter);
            teamDiskLv.setOnItemClickListener(new NoScrollListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(SelectSentFileActivity.this, SelectSentFileFloderActivity.class);
                    intent.putExtra("folderName", dingDiskList.getTeam().get(i).getGroup_name() + "盯盘");
                    intent.putExtra("folderId", "0");
                    intent.putExtra("diskId", dingDiskList.getTeam().get(i).getId());
                    intent.putExtra("diskType", dingDiskList.getTeam().get(i).getGroup_type());
                    intent.putExtra("isShowDialog", isShowDialog);
                    intent.putExtra("isApproveSelectFile",isApproveSelectFile);
                    startActivityForResult(intent, 31);
                }
            });
        }else {
            teamDiskTitleTv.setVisibility(View.GONE);
            teamDiskLv.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true consumes the key, so the base class does no further back handling.
        finish();
        if (isApproveSelectFile){
            overridePendingTransition(R.anim.none,R.anim.bottom_out);
        }
        return true;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        companyDiskTitleTv = (TextView) findViewById(R.id.companyDiskTitleTv);
        companyDiskLv = (NoScrollListView) findViewById(R.id.companyDiskLv);
        teamDiskTitleTv = (TextView) findViewById(R.id.teamDiskTitleTv);
        teamDiskLv = (NoScrollListView) findViewById(R.id.teamDiskLv);
        mineDiskTitleRl = (RelativeLayout) findViewById(R.id.mineDiskTitleRl);
        mineDiskImg = (ImageView) findViewById(R.id.mineDiskImg);
        mineDiskLine = (ImageView) findViewById(R.id.mineDiskLine);
        mineDiskRl = (RelativeLayout) findViewById(R.id.mineDiskRl);
        selectFileNumLl = (LinearLayout) findViewById(R.id.selectFileNumLl);
        selectFileTempTv = (TextView) findViewById(R.id.selectFileTempTv);
        selectFileNumTv = (TextView) findViewById(R.id.selectFileNumTv);
        selectFileNumComfirmTv = (TextView) findViewById(R.id.selectFileNumComfirmTv);
        shadeView = (View) findViewById(R.id.shadeView);
        recentlyUsedTitleTv = findViewById(R.id.recentlyUsedTitleTv);
        recentlyUsedLv = findViewById(R.id.recentlyUsedLv);
        mineDiskselectFileNumLl = findViewById(R.id.mineDiskselectFileNumLl);
        mineDiskselectFileNumTv = findViewById(R.id.mineDiskselectFileNumTv);
    }

    @Override
    protected void getExras() {
        // Extras read here: the protocol flag, which may be null, the dialog flag, which defaults
        // to true, and the mode flag, which defaults to false.
        isAgreeDingDiskProtocol= mIntent.getStringExtra("isAgreeDingDiskProtocol");
        isShowDialog=mIntent.getBooleanExtra("isShowDialog",true);
        isApproveSelectFile =mIntent.getBooleanExtra("isApproveSelectFile",false);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        tv_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        mineDiskRl.setOnClickListener(this);
        selectFileNumComfirmTv.setOnClickListener(this);
        // shadeView gets a listener even though onClick has no case for it.
        shadeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
            case R.id.tv_title_left:
                finish();
                if (isApproveSelectFile){
                    overridePendingTransition(R.anim.none,R.anim.bottom_out);
                }
                break;
            case R.id.button_title_right:
                // Cancel closes the screen through event "4" instead of calling finish directly,
                // so other subscribers are closed too.
                EventBus.getDefault().post(new EventBusBean("4"));
                break;
            case R.id.selectFileNumComfirmTv:
                // Confirm goes through the event bus, and the result is built in onMessageEvent.
                EventBus.getDefault().post(new EventBusBean("8"));
                break;

            // The personal disk uses the user's own id as diskId and type "0". onActivityResult
            // recognizes its result by comparing diskId with the user id.
            case R.id.mineDiskRl: {
                Intent intent = new Intent(SelectSentFileActivity.this, SelectSentFileFloderActivity.class);
                intent.putExtra("folderName", "个人盯盘");
                intent.putExtra("folderId", "0");
                intent.putExtra("diskId", getCurrentUser().getId());
                intent.putExtra("diskType", "0");
                intent.putExtra("isMyDisk", true);
                intent.putExtra("isShowDialog", isShowDialog);
                intent.putExtra("isApproveSelectFile",isApproveSelectFile);
                startActivityForResult(intent, 31);
                break;
            }
        }
    }

    List<RecentOpenFileInfo> recentOpenFileInfos = new ArrayList<>();
    RecentlyUsedFileAdapter recentlyUsedFileAdapter;
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 31:
                // A null data means the folder screen returned no intent, for example when it was
                // closed without a pick; nothing changes.
                if (data == null) {
                    return;
                }
                if (isApproveSelectFile){
                      String diskId= data.getStringExtra("diskId");
                      String diskType=data.getStringExtra("diskType");
                    // This local variable hides the static selectFiles. The count in
                    // getSelectFileNum still reads the static lists, not this returned list.
                    ArrayList<SelectFile>selectFiles= (ArrayList<SelectFile>) data.getSerializableExtra("selectFiles");
                    if(getCurrentUser().getId().equals(diskId)){
                          mineDiskSelectFiles=selectFiles;
                        if (selectFiles != null && selectFiles.size() != 0) {
                            // Personal-disk text adds the returned files to the static local
                            // files. For example, 2 returned files and 1 local file show
                            // "已选：3个文件". When neither holds anything, the text is cleared.
                            mineDiskselectFileNumTv.setText("已选：" + (selectFiles.size()+ selectLocalFiles.size()) + "个文件");
                        } else {
                            if (selectLocalFiles.size()==0){
                                mineDiskselectFileNumTv.setText("");
                            }else {
                                mineDiskselectFileNumTv.setText("已选：" + ((selectFiles == null ? 0 : selectFiles.size()) + selectLocalFiles.size()) + "个文件");
                            }
                        }

                    }
                    else if("1".equals(diskType)){
                        // Stores the returned selection on every company disk whose id matches,
                        // then redraws the list so the adapter can show it.
                        for (int i=0;i<dingDiskList.getCompany().size();i++){
                            if(diskId.equals(dingDiskList.getCompany().get(i).getId())){
                                dingDiskList.getCompany().get(i).setSelectFiles(selectFiles);
                            }
                        }
                        companyCloudDiskLvAdapter.notifyDataSetChanged();

                    }
                    else if("2".equals(diskType)){
                        for (int i=0;i<dingDiskList.getTeam().size();i++){
                            if(diskId.equals(dingDiskList.getTeam().get(i).getId())){
                                dingDiskList.getTeam().get(i).setSelectFiles(selectFiles);
                            }
                        }
                        teamCloudDiskLvAdapter.notifyDataSetChanged();

                    }
                    // Runs after any branch, even when diskId matched none of them, so the bottom
                    // count is always refreshed.
                    getSelectFileNum();
                }else {
                    // Outside the approve mode, the single file's key, name, id, size (0 if
                    // missing), local flag and path are copied into this screen's result, and the
                    // screen closes.
                    Intent intent = new Intent();
                    intent.putExtra("fileObjectKey", data.getStringExtra("fileObjectKey"));
                    intent.putExtra("fileName", data.getStringExtra("fileName"));
                    intent.putExtra("fileId", data.getStringExtra("fileId"));
                    intent.putExtra("fileSize", data.getLongExtra("fileSize", 0));
                    intent.putExtra("isLocalFile",data.getBooleanExtra("isLocalFile",false));
                    intent.putExtra("filePath",data.getStringExtra("filePath"));
                    setResult(RESULT_OK, intent);
                    finish();
                }


        }
    }



    /**
     * 获取个人网盘列表
     */
    private void getMyDingDiskList() {
        // The list is requested for the current user only. The reply reaches callBackForServerData
        // under id 486.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("user_id", getCurrentUser().getId());
        getDataFromServer(new HttpRequest(486, "https://pan.cloud-disk.example/app/dingpan/list",data){
            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                // Only wraps the JSON in a BaseResult; the disk list itself is parsed from the raw
                // string in callBackForServerData.
                return new BaseResult(json);
            }
        });
    }

}
