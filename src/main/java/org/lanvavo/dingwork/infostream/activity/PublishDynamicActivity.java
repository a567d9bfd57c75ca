/*
 * Composes and publishes a short post made of text plus either up to nine pictures or a single
 * video. Picks come back through onActivityResult into datas, a list of file paths or remote
 * addresses that the grid adapter shows, and isVideo switches between the image grid and a video
 * cover panel. Publishing first uploads every local file to object storage, pictures one after
 * another through sendImagToOss, or a video's cover and then the video through startUpLoad and
 * upLoadVideo, and only then sends addDynamic a content string of img tags. Starting text and
 * pictures come from a local LitePal draft (work_creattime) or from the server (dynamicId), and
 * oldTitle and oldPic keep that starting state so leaving asks about a draft only when something
 * changed. onCreate uses the views and extras right after super.onCreate, so findView and getExras
 * must have filled them by then.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photo.PhotosActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.VideoPlayerActivity;
import org.lanvavo.dingwork.dialog.TwoLineWranDialog;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.infostream.adapter.PublishDynamicAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.ArtcleDetail;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountDraftParam;
import org.lanvavo.dingwork.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.GsonUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Serves as the click listener for back, publish, video delete and video play, so all four are
 * routed through the one switch in onClick.
 */
public class PublishDynamicActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView publishTv;
    private EditText edittext;
    private RecyclerView recyclerview;
    private RelativeLayout videoRl;
    private ImageView publishVideoCoverIv;
    private ImageView publishVideoDeleteIv;
    private ImageView publishVideoPlayIv;
    /**
     * Set only by isCanPublist and read by the publish click, which does nothing while it is
     * false.
     */
    boolean canPublish = false;
    /**
     * Holds one entry per picked item in display order; in video mode index 0 is the local video
     * file that upLoadVideo, the play button and the cover thumbnail all read.
     */
    ArrayList<String> datas = new ArrayList<>();
    /**
     * Decides which panel is visible, which upload chain submit starts, and whether addDynamic
     * sends video_url.
     */
    boolean isVideo = false;
   /**
    * Static and never assigned here, so it keeps the int default of 0 that both
    * startActivityForResult and onActivityResult use.
    */
   public static int REQUEST_MEDIA_CODE;
    PublishDynamicAdapter publishDynamicAdapter;
    private Handler mainHandler;
    /**
     * Assigned only by upLoadVideo; while it is running and not cancelled, the back button cancels
     * it instead of closing the screen.
     */
    private OSSAsyncTask ossAsyncTask;
    /**
     * Key that matches a draft row's local_create_time; 0 means no draft. saveToDraft overwrites
     * it with the new row's timestamp.
     */
    private long work_creattime;
    private boolean fromDraft = false;
    /**
     * When non-empty the screen edits an existing post: details are fetched at start and
     * addDynamic uses the edit endpoint with item_id.
     */
    private String dynamicId;
    /**
     * Object-key prefix that sendImagToOss passes to sendFileToOss for each picture upload.
     */
    private String pre = "article/";
    /**
     * Collects uploaded object keys or reused remote addresses in picture order during
     * sendImagToOss; submit clears it before each run so a retry starts fresh.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * A value of 2 puts up the agreement dialog before publishing, and its confirm enables the
     * account through openPersion before submit.
     */
    int isOpen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic);
        mainHandler = new Handler();

        // Three columns with vertical scrolling turned off, so the grid never scrolls inside
        // itself and every picked item sits in the three-column layout.
        GridLayoutManager  manager=new GridLayoutManager(mContext,3){
            @Override
            public boolean canScrollVertically() {
                //禁用recyclerview滚动
                return false;
            }
        };
        recyclerview.setLayoutManager(manager);
        publishDynamicAdapter = new PublishDynamicAdapter(mContext,datas,false);
        publishDynamicAdapter.setOnClickItemListener(new PublishDynamicAdapter.OnClickItemListener() {
            @Override
            public void clickAdd() {
                // Limits the picker to the remaining slots: with 4 items already picked, num is 9
                // - 4 = 5 and the toast text quotes 5. Only an empty list sends isJudgeVideo, so
                // that extra goes out only before anything has been picked.
                Intent intent = new Intent(mContext,PhotosActivity.class);
                if (datas.size() > 0) {
                    intent.putExtra("isFromChat", false);
                    int num = 9 - datas.size();
                    intent.putExtra("maxselnum", num);
                    intent.putExtra("toastmsg", "最多选择" + num + "张图片");
                }else {
                    intent.putExtra("isFromChat", true);
                    intent.putExtra("isJudgeVideo", true);
                    intent.putExtra("maxselnum", 9);
                    intent.putExtra("toastmsg", "最多选择9张图片");
                }
                startActivityForResult(intent,REQUEST_MEDIA_CODE);
            }

            @Override
            public void clickDelete(int position) {
                datas.remove(position);
                publishDynamicAdapter.notifyDataSetChanged();
                isCanPublist();
                if (datas.size() == 0) {
                    isVideo = false;
                }
            }
        });
        recyclerview.setAdapter(publishDynamicAdapter);
        // A draft key takes precedence over dynamicId when both are present; with neither, the
        // screen starts empty.
        if (work_creattime != 0) {
            isVideo = false;
            // Reads rows that saveToDraft writes and uses only the first match.
            List<MediaAccountDraftParam> list = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(MediaAccountDraftParam.class);
            if (list != null && list.size() > 0) {
                MediaAccountDraftParam mediaAccountDraftParam = list.get(0);
                if (!TextUtils.isEmpty(mediaAccountDraftParam.getTitle())) {
                    // Kept so the back button can tell whether the text was edited.
                    oldTitle = mediaAccountDraftParam.getTitle();
                    edittext.setText(mediaAccountDraftParam.getTitle());
                    edittext.setSelection(mediaAccountDraftParam.getTitle().length());
                }
                if (mediaAccountDraftParam.getImagesSize() > 0) {
                    // saveToDraft writes each path followed by the separator, so "p1a12b@p2a12b@"
                    // splits into p1 and p2, because String.split drops the trailing empty string.
                    String[] pics = mediaAccountDraftParam.getImages().split("a12b@");
                    datas.clear();

                    // Rebuilt in the same path-plus-separator form the back button builds, so an
                    // untouched draft compares equal and leaves without a prompt.
                    oldPic = "";
                    for (int i = 0; i < pics.length; i++) {
                        datas.add(pics[i]);
                        oldPic = oldPic + pics[i] + "a12b@";
                    }
                    // Drafts are always restored as pictures, because isVideo was set to false
                    // just above.
                    publishDynamicAdapter.setDatas(datas, isVideo);
                }
            }
        } else if (!TextUtils.isEmpty(dynamicId)) {
            // Asynchronous: the text and pictures arrive later, in getArticleDetails' success
            // callback.
            isVideo = false;
            getArticleDetails();
        }
    }

    /**
     * Publishing is allowed when the text is non-empty or at least one item is picked. With empty
     * text and no items it turns gray; the teal color is written only on the change from disabled
     * to enabled.
     */
    private void isCanPublist() {
        if (TextUtils.isEmpty(edittext.getText().toString()) && datas.size() <= 0 ) {
            // 不可发布
            canPublish = false;
            publishTv.setTextColor(0xffbbbbbb);
        } else {
            if (!canPublish) {
                // 可发布
                canPublish = true;
                publishTv.setTextColor(0xff00c7ba);
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        // Routes the hardware back key through backIv's click handling, so the upload-cancel and
        // draft-prompt rules apply to it as well.
        backIv.performClick();
        return true;
    }

    @Override
    protected void findView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        publishTv = (TextView) findViewById(R.id.publishTv);
        edittext = (EditText) findViewById(R.id.edittext);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        videoRl = (RelativeLayout) findViewById(R.id.videoRl);
        publishVideoCoverIv = (ImageView) findViewById(R.id.publishVideoCoverIv);
        publishVideoDeleteIv = (ImageView) findViewById(R.id.publishVideoDeleteIv);
        publishVideoPlayIv = (ImageView) findViewById(R.id.publishVideoPlayIv);
    }

    @Override
    protected void getExras() {
        // Each extra falls back to a default when absent: 0, false, null and 0, which selects the
        // plain new-post path.
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
        fromDraft = mIntent.getBooleanExtra("fromDraft", false);
        dynamicId = mIntent.getStringExtra("dynamicId");
        isOpen = mIntent.getIntExtra("isOpen",0);
    }

    @Override
    protected void setListener() {
        backIv.setOnClickListener(this);
        publishTv.setOnClickListener(this);
        publishVideoDeleteIv.setOnClickListener(this);
        publishVideoPlayIv.setOnClickListener(this);
        // Recomputes the publish state after every edit. The toast fires only when the length is
        // exactly 500, not for lengths above it.
        edittext.addTextChangedListener(new TextWatcherImp(){
            @Override
            public void afterTextChanged(Editable s) {
                isCanPublist();

                String editStr = edittext.getText().toString();
                if (editStr != null &&editStr.length() == 500){
                    ToastUtil.showToast(mContext,"最多不可超过500字");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                // In video mode no draft is offered. With an upload running, the first press
                // cancels it and a second press finishes, because isCanceled then returns true.
                if (isVideo) {
                    if (ossAsyncTask == null || ossAsyncTask.isCanceled()) {
                        finish();
                    } else {
                        ossAsyncTask.cancel();
                    }
                } else {
                    // Builds the same path-plus-separator string as oldPic so the two can be
                    // compared directly.
                    String pic = "";
                    for (int i = 0; i < datas.size(); i++) {
                        pic = pic + datas.get(i) + "a12b@";
                    }
                    // On a brand-new screen oldTitle and oldPic are both empty, so empty text with
                    // no items leaves at once.
                    if (edittext.getText().toString().equals(oldTitle) && pic.equals(oldPic)) {
                        finish();
                    } else {
                        // Confirm saves a draft and closes after a short delay; the cancel button
                        // discards the changes and closes.
                        TwoLineWranDialog twoLineWranDialog = new TwoLineWranDialog(mContext, " ");
                        twoLineWranDialog.setTitle("是否保存草稿？");
                        twoLineWranDialog.setConfirmText("保存");
                        twoLineWranDialog.setCancelText("直接退出");
                        twoLineWranDialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        saveToDraft();
                                        delayedToFinish();
                                    }

                                    @Override
                                    public void dialogClickCloseListener() {
                                        finish();
                                    }
                                });
                    }
                }
                break;
            case R.id.publishTv:
                if (canPublish) {
                    // In this case publishing waits for the user to accept; confirm runs
                    // openPersion, whose success path calls submit.
                    if (isOpen == 2) {
                        TwoLineWranDialog twoLineWranDialog = new TwoLineWranDialog(mContext,"提交发布即视为您已阅读并同意《媒体号使用协议》");
                        twoLineWranDialog.setTitle("内容将被发布");
                        twoLineWranDialog.setContent("提交发布即视为您已阅读并同意《媒体号使用协议》",3);
                        twoLineWranDialog.setContentColor(R.color.gray88);
                        twoLineWranDialog.setContentSize(13);
                        twoLineWranDialog.setConfirmText("发布");
                        twoLineWranDialog.setCancelText("取消");
                        twoLineWranDialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickConfirmListener() {
                                openPersion();
                            }
                            @Override
                            public void dialogClickCloseListener() {
                            }
                        });
                    } else {
                        submit();
                    }
                }
                break;
            case R.id.publishVideoDeleteIv:
                // Clears the video path and cover path and shows the grid again, so the next pick
                // starts from an empty list.
                datas.clear();
                videoThum = "";
                isCanPublist();
                isVideo = false;
                    recyclerview.setVisibility(View.VISIBLE);
                    videoRl.setVisibility(View.GONE);

                break;
            case R.id.publishVideoPlayIv:
                // Hands the player a file URI built from the local video path at index 0.
                if (datas.size() > 0) {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("url",Uri.fromFile(new File(datas.get(0))).toString());
                    startActivity(intent);
                }
            default:
                break;
        }
    }

    /**
     * Finishes 500 ms later on the UI thread through the EditText's message queue, rather than in
     * the same call as saveToDraft.
     */
    private void delayedToFinish() {
        edittext.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },500);
    }

    /**
     * Saves the current text and item paths as a category-10 LitePal row keyed by a fresh
     * timestamp, replacing the rows of the same kind that carry the previous key.
     */
    private void saveToDraft() {
        User user = getCurrentUser();
        String userId = user.getId();
        String userName = user.getNickname();
        int userId2 = 0;
        if (!isNull(userId)) {
            userId2 = Integer.parseInt(userId);
        }
        // A missing user id or an id of 0 leaves the draft unsaved and shows a toast.
        if (userId2 == 0){
            ToastUtil.showToast(PublishDynamicActivity.this, "保存失败");
            return;
        }
        String content = edittext.getText().toString();
        if (TextUtils.isEmpty(content))
            content = "";
        // Uses the same separator format that onCreate splits when restoring a draft.
        String tempImgPaths = "";
        for (int i = 0; i < datas.size(); i++) {
            tempImgPaths = tempImgPaths + datas.get(i) + "a12b@";
        }
        // Only category-10 rows with the old key are deleted, so rows of other categories sharing
        // that timestamp stay.
        List<MediaAccountDraftParam> list = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(MediaAccountDraftParam.class);
        if (list != null && list.size() > 0) {
            for (MediaAccountDraftParam dd : list) {
                if (dd.getCategory() == 10) {
                    dd.delete();
                }
            }
        }
        MediaAccountDraftParam drafts = new MediaAccountDraftParam();
        drafts.setMyuid(userId2);
        drafts.setCategory(10);
        drafts.setContent(content);
        // The same text is stored as content, title and second line; onCreate restores it from the
        // title.
        drafts.setTitle(content);
        drafts.setSecond_line(content);
        drafts.setRepeat_name("0");
        drafts.setRepeat_custom_name("0");
        drafts.setState(1);
        if (!isNull(tempImgPaths)) {
            drafts.setImages(tempImgPaths);
        }
        drafts.setStart_time("0");
        drafts.setEnd_time(String.valueOf(System.currentTimeMillis()));
        // The assignment updates the field too, so a second save from this screen finds and
        // replaces this row instead of adding a duplicate.
        drafts.setLocal_create_time(work_creattime = System.currentTimeMillis());
        // 保存草稿
        drafts.save();
    }

    /**
     * Starts one of three paths: for a video, the cover upload that chains to the video upload;
     * for pictures, the sequential picture uploads; with no items, addDynamic directly with empty
     * content. Each path ends in addDynamic or a failure toast.
     */
    private void submit() {
        String description = edittext.getText().toString().trim();
        if (isVideo) {
            showProgressDialog("发布中...");
            if(datas.size() > 0 ) {
                startUpLoad(videoThum);
            } else {
                addDynamic(description,"");
            }

        }else {
            showProgressDialog("发布中...");
            if(datas.size()>0){
                // Cleared so keys from an earlier failed attempt are not repeated in the content.
                imgs.clear();
               // A copy is passed because sendImagToOss removes entries as it goes; datas itself
               // stays intact for the grid and for later retries.
               sendImagToOss(description,new ArrayList<>(datas));
            }else{
                addDynamic(description,"");
            }
        }
    }
    /**
     * oldTitle and oldPic hold the loaded starting state for change detection; videoPath receives
     * the uploaded video's object key for addDynamic; videoThum is the local PNG cover path
     * written by saveBitmap.
     */
    String oldTitle = "";
    String oldPic = "";
    String videoPath  = "";
    String videoThum = "";
    /**
     * 图片上传
     */
    private void startUpLoad(String filePath) {
        FileTransferManager mOssAction = FileTransferManager.getInstance(mContext);
        String str = filePath.trim();
        String defaultPath = "user_file/";
        String HeFileName = str.substring(filePath.lastIndexOf("/") + 1);

        String randomObjectKeyPostFix = "";
        // Appends 18 random decimal digits, each from 0 to 9, so two uploads of the same file name
        // in the same time slot get different keys.
        for(int i = 0;i< 18;i++){
            randomObjectKeyPostFix = randomObjectKeyPostFix+(int)(Math.random()*10);
        }
        String presetObjectKey = defaultPath + BaseUtil.getnowdaytimestrForOss()+randomObjectKeyPostFix+"_"+PreferenceUtil.getString2(mContext, "userId") + HeFileName;
        Log.w(TAG, "upload_log  objectKey="+presetObjectKey);
        mOssAction.uploadFile(filePath,
                presetObjectKey,
                null,
                null,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(final PutObjectRequest request, PutObjectResult result) {

                        // mainHandler was created on the UI thread in onCreate, so the posted work
                        // continues there and may touch views.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cover's object key becomes imagePath, which upLoadVideo
                                // later puts into the content's img tag.
                                upLoadVideo(request.getObjectKey());
                            }
                        });
                    }

                    @Override
                    public void onFailure(final PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                Toast.makeText(PublishDynamicActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                },
                null,
                null);
    }

    /**
     * Uploads the video file at index 0 under "media/" + user id + "-" + time string + file name,
     * with no random part, and keeps the task in ossAsyncTask so the back button can cancel it.
     */
    private void upLoadVideo(final String imagePath) {
        FileTransferManager mOssAction = FileTransferManager.getInstance(mContext);
        String str = datas.get(0).trim();
        String defaultPath = "media/";
        String HeFileName = str.substring(datas.get(0).lastIndexOf("/") + 1);

        String presetObjectKey =defaultPath + PreferenceUtil.getString2(mContext, "userId") + "-" + BaseUtil.getnowdaytimestrForOss()+HeFileName;
        Log.w(TAG, "upload_log  objectKey="+presetObjectKey);
        ossAsyncTask = mOssAction.uploadFile(datas.get(0),
                presetObjectKey,
                null,
                null,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String description = edittext.getText().toString().trim();
                                // Must be set before addDynamic, which reads it as video_url.
                                videoPath = request.getObjectKey();
                                // A video post's content is a single img tag pointing at the
                                // uploaded cover.
                                String srcV = "<img src='"+imagePath+"'/>";
                                addDynamic(description,srcV);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                Toast.makeText(PublishDynamicActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                },
                new OSSProgressCallback<PutObjectRequest>() {
                    // Progress reports are accepted but not shown.
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                },
                null);
    }

    /**
     * Writes the bitmap as a PNG, which is lossless, so the quality value 100 has no effect. The
     * file path is the download directory string followed by imgurl and ".png", so the video path
     * becomes part of the name.
     */
    private String saveBitmap(Bitmap bitmap,String imgurl) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
        String imgPath = FileUtils.getDownloadDir() + imgurl + ".png";
        FileUtils.writeFile(isBm, imgPath, false);
        return imgPath;
    }
    /**
     * Processes the head of the list and recurses on the rest, so uploads run strictly one at a
     * time in grid order. When the list is empty, the collected entries become the content.
     * Example: a remote entry followed by a local file keeps the remote one as-is, uploads the
     * local one, and yields two img tags in that order.
     */
    private void sendImagToOss(final String description, final ArrayList<String> dataSource){
        if(dataSource.size() > 0){
            String tempImgPath = dataSource.get(0);
            // Entries that start with http or note already live remotely and are reused without
            // uploading.
            if(tempImgPath.startsWith("http") || tempImgPath.startsWith("note")){
                imgs.add(tempImgPath);
                dataSource.remove(0);
                sendImagToOss(description,dataSource);
            }else{
                sendFileToOss(pre, tempImgPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        String imgPath = request.getObjectKey() ;
                        imgs.add(imgPath);
                        // The head is removed only after its upload succeeds, so the next call
                        // picks up the next item and imgs keeps the same order as datas.
                        dataSource.remove(0);
                        sendImagToOss(description,dataSource);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // A failure stops the chain; the post is not sent and imgs keeps the
                        // partial list until the next submit clears it.
                        cancelProgressDialog();
                        ToastUtil.showToast(mContext, "发送失败");
                    }
                });
            }
        }else{
            // Concatenates one img tag per collected entry; with no entries the content is an
            // empty string.
            String src = "";
            for(int i = 0; i < imgs.size() ; i++){
                src = src + "<img src='"+imgs.get(i)+"'/>";
            }
            addDynamic(description,src);
        }
    }

    /**
     * Sends the post with title, content and media_type 4; success opens the success screen and
     * closes this one.
     */
    private void addDynamic(String description,String content) {
        if (description == null)
            description = "";
        String url = "";
        HashMap<String,String> params = new HashMap<>();
        // An empty dynamicId creates a new post; otherwise the edit endpoint is used and the post
        // is identified by item_id.
        if(TextUtils.isEmpty(dynamicId)) {
            url = "http://service.example//app/media/addDynamic";
        } else {
            url = "http://service.example//app/media/editDynamic";
            params.put("item_id", dynamicId);
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("title", description);
        params.put("media_type","4");
        params.put("content", content);
        if (isVideo) {
            params.put("video_url", videoPath);
        }
        getDataFromServer(url, params, new HttpCallback() {


            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new NewResult(t, NewResult.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // Only edits post an EventBus event asking listeners to refresh their data and
                // header and move to the top.
                if (!TextUtils.isEmpty(dynamicId)) {
                    Event event = new Event();
                    event.setRefreshData(true);
                    event.setRefreshHead(true);
                    event.setTop(true);
                    EventBus.getDefault().post(event);
                }
                // The success screen receives fromDraft and dynamicId so it can tell where the
                // post came from.
                Intent intent = new Intent(mContext, PublishDynamicSuccessActivity.class);
                intent.putExtra("fromDraft", fromDraft);
                intent.putExtra("dynamicId", dynamicId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {
                // Closes the progress dialog that submit opened.
                cancelProgressDialog();
            }
        });
    }

    /**
     * Loads an existing post, puts its title in the text box and takes one picture item from each
     * img tag in its content.
     */
    private void getArticleDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("id", dynamicId);
        getDataFromServer("http://service.example/app/media/detail", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new NewResult(t, ArtcleDetail.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult result = (NewResult) response;
                ArtcleDetail bean = (ArtcleDetail) result.getData();
                // Also sets oldTitle, so leaving without edits skips the draft prompt.
                if (!TextUtils.isEmpty(bean.getTitle())) {
                    oldTitle = bean.getTitle();
                    edittext.setText(bean.getTitle());
                    edittext.setSelection(bean.getTitle().length());
                }
                if (!TextUtils.isEmpty(bean.getContent())) {
                    String mobileConent = bean.getContent();
                    // Unescapes &lt; and &gt; and removes line breaks so the regex below sees real
                    // tags.
                    mobileConent = mobileConent.replace("&lt;","<").replace("&gt;",">").replace("<br />","");
                    datas.clear();
                    oldPic = "";
                    Pattern p_img;
                    Matcher m_img;
                    // img的内容
                    String regEx_img = "<img src.*?/>";
                    p_img = Pattern.compile(regEx_img);
                    m_img = p_img.matcher(mobileConent);
                    while (m_img.find()) {
                        String img = m_img.group();
                        // Each matched tag is handed to NoteAttachmentUtils.getImagePath, and the
                        // result becomes one grid item.
                        String imgUrl = NoteAttachmentUtils.getImagePath(img);
                        log_d("imgUrl==>" + imgUrl);
                        datas.add(imgUrl);
                        oldPic = oldPic + imgUrl + "a12b@";
                    }
                    publishDynamicAdapter.setDatas(datas, isVideo);
                }
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {

            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Accepts two result shapes: a JSON map from URI string to media type, or a Uri list. New
     * items are appended after any already in datas.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode!= RESULT_OK)return;
        if (requestCode == REQUEST_MEDIA_CODE) {//打开多媒体视频返回码
                String result = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);//返回uri数据
                if (datas == null) datas = new ArrayList<>();//datas 为所存储的多媒体路径列表
                if(!TextUtils.isEmpty(result)){
                    // Gson reads JSON numbers in an untyped map as Double, which is why the values
                    // are compared as doubles.
                    Set<Map.Entry<String, Double>> entries=GsonUtil.toMap(result).entrySet();//返回为json字符串
                    if(entries!=null && entries.size()==1){
                        Iterator<Map.Entry<String, Double >> iterator = entries.iterator();
                        Map.Entry<String, Double> entry =  iterator.next();
                        // 类型值为3时表示选中的是视频
                        if(3D==entry.getValue()){
                            isVideo = true;
                        }else{
                            isVideo = false;
                        }
                        datas.add(getPath(entry.getKey()));
                    }else{
                        // With several entries every item is treated as a picture, whatever type
                        // each entry carries.
                        isVideo = false;
                        for (Map.Entry<String, Double> entry : entries) {
                            datas.add(getPath(entry.getKey()));
                        }
                    }
                }else{
                    // Fallback when no JSON string is returned: the extra holds the URIs directly.
                    ArrayList<Uri> pictures = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);//返回uri数据列表
                    for (int i = 0; i < pictures.size(); i++) {
                        datas.add(getPath1(pictures.get(i)));
                    }
                }
                // In video mode a 102 dp square cover is made from the video at index 0, saved as
                // a PNG, and loaded into the cover view through the application context.
                if (isVideo) {
                    recyclerview.setVisibility(View.GONE);
                    videoRl.setVisibility(View.VISIBLE);
                    videoThum = saveBitmap(UIUtils.getVideoThumbnail(datas.get(0), UIUtils.dip2Px(102), UIUtils.dip2Px(102), MediaStore.Images.Thumbnails.MINI_KIND),datas.get(0));
                    GlideApp.with(DingdingApplication.getmAppContext()).load(videoThum).into(publishVideoCoverIv);
                } else {
                    recyclerview.setVisibility(View.VISIBLE);
                    videoRl.setVisibility(View.GONE);
                    publishDynamicAdapter.setDatas(datas, isVideo);
                }
                isCanPublist();
        }
    }

    /**
     * Turns a URI string into a file path: no scheme gives "", a file scheme gives the encoded
     * path with escapes kept, and anything else is looked up in the DATA column of the content
     * resolver's first row.
     */
    private String getPath(String path){
        String realPath = "";
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null)//uri.getScheme() 为null 则返回空串
            realPath = "";
        else if (scheme.startsWith(ContentResolver.SCHEME_FILE)) {
            realPath = uri.getEncodedPath();//为文件路径时直接返回uri的路径
        } else {//其他路径时，根据一系列数据交互得到文件真实路径
            String[] fileItems = {MediaStore.Video.Media.DATA};
            Cursor videoItems = getContentResolver().query(uri, fileItems, null, null, null);
            int index = videoItems.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoItems.moveToFirst();
            realPath = videoItems.getString(index);
            videoItems.close();
        }
        return realPath;
    }

    /**
     * Same resolution as getPath, for an already parsed Uri.
     */
    private String getPath1(Uri uri){
        String realPath;
        String scheme = uri.getScheme();
        if (scheme == null)//uri.getScheme() 为null 则返回空串
            realPath = "";
        else if (scheme.startsWith(ContentResolver.SCHEME_FILE)) {
            realPath = uri.getEncodedPath();//为文件路径时直接返回uri的路径
        } else {//其他路径时，根据一系列数据交互得到文件真实路径
            String[] fileItems = {MediaStore.Video.Media.DATA};
            Cursor videoItems = getContentResolver().query(uri, fileItems, null, null, null);
            int index = videoItems.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoItems.moveToFirst();
            realPath = videoItems.getString(index);
            videoItems.close();
        }
        return realPath;
    }

    /**
     * Enables the account on the server, announces the change with two local broadcasts and then
     * publishes through submit. Its own progress dialog runs from onBefore to onAfter.
     */
    private void openPersion() {
        HashMap<String,String> params = new HashMap<>();

        params.put("user_id",getCurrentUser().getId());
        getDataFromServer("http://service.example/app/company/userOpen", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new NewResult(t, BaseResult.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // Local broadcasts reach only receivers registered in this app process.
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
                Intent mIntent = new Intent("org.lanvavo.dingwork.mediaaccount.change");
                mLocalBroadcastManager.sendBroadcast(mIntent);
                Intent mIntentSettingChange = new Intent("org.lanvavo.dingwork.mediaaccount.userOpen");
                mLocalBroadcastManager.sendBroadcast(mIntentSettingChange);
                submit();
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext,response.getMsg());

            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                showProgressDialog("正在开通");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }


    /**
     * Left empty; every request here handles its result in its own HttpCallback.
     */
    @Override
    protected void callAfterDataBack(HttpRequest threadId) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest threadId, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest threadId, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest threadId) {

    }
}
