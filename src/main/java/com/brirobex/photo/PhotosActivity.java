/*
 * Lets the user pick photos, and in chat mode also videos, from the device media store. Items show
 * in a four-column grid that can be filtered by parent folder through a slide-up album list.
 * onCreate first checks the storage permission, and only once it is granted do initViews,
 * readIntentExtras, setupAdapters and bindListeners run, in that order, because each step uses
 * fields the step before it filled. setupAdapters fills photoList, albumMap and albumNames, which
 * PhotoAdapter and CatalogAdapter then share. The preview, camera and send actions hand data
 * onward: previews get their item list as a JSON string through TempDataUtil, and child results
 * return through onActivityResult.
 */
package com.brirobex.photo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.photo.model.AlbumPhoto;
import com.brirobex.photo.model.PicItem;
import com.brirobex.photo.preivew.PhotoPreviewActivity;
import com.brirobex.photopicker.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lanvavo.dingwork.BaseFloatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.util.GsonUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.util.FileUtil;

public class PhotosActivity extends BaseFloatActivity {
    /**
     * Request code for PhotoPreviewActivity. It is used both for plain previews and for the
     * preview that follows a camera capture, so onActivityResult tells the two apart by the
     * takepic extra.
     */
    public static final int REQUEST_PREVIEW = 0; //预览请求码
    /**
     * Request code for the system camera intent. Its result leads on to a second, single-item
     * preview that is launched with REQUEST_PREVIEW.
     */
    public static final int REQUEST_CAMERA = 1; //系统相机请求码
    /*UI 相关*/
    private TextView backTv; //返回
    private Button sendBtn; //确定
    private RecyclerView photosRv; //照片列表
    private TextView albumTv; //相册切换
    /**
     * Tapping this row toggles sendOrigin. originIcon and originTv show that state and, while it
     * is on, the total size of the selected items.
     */
    private LinearLayout originLayout;
    private ImageView originIcon;
    private TextView originTv;
    private TextView previewTv; //预览
    private RelativeLayout bottomLayout; //底部栏
    /**
     * Divider above the bottom bar. It is hidden together with bottomLayout when judgeVideo is
     * set.
     */
    private View lineView;

    /**
     * Full-screen overlay that holds albumRv. It consumes every touch and closes the list on
     * finger-up, so taps never reach the grid below while it is visible.
     */
    private RelativeLayout albumLayout;
    private RecyclerView albumRv;

    private Context activityContext;
    private PhotoAdapter photoAdapter;
    private CatalogAdapter albumAdapter;

    /**
     * Key that onCheckClick looks up in albumMap. If there is no entry under this name, the whole
     * photoList is previewed instead. onCatalogClick compares against this same literal to mean
     * all items.
     */
    private String selectedAlbum = "所有图片"; // 已选专辑名字
    /**
     * Every scanned item, in scan order, re-sorted newest-first when videos are added. The grid
     * starts with this list and returns to it when the all-items entry is chosen.
     */
    private LinkedList<PicItem> photoList = new LinkedList<PicItem>(); //照片数据
    /**
     * Folder names in first-seen order. A name is appended only when a new albumMap key is
     * created, so each name appears once.
     */
    private List<String> albumNames = new ArrayList<String>(); //所有专辑名字列表
    /**
     * Maps a parent folder name to the items inside it; every item here is also in photoList. Only
     * the last path segment is used as the key, so folders with the same name in different places
     * share one entry.
     */
    private Map<String, LinkedList<PicItem>> albumMap = new HashMap<String, LinkedList<PicItem>>(); //专辑列表数据

    /**
     * Holds the most recent slide animation. A new animator is built for each show or hide.
     */
    private ValueAnimator slideAnimator;
    /**
     * Guards showAlbumList and hideAlbumList, so a tap during the 200 ms slide is ignored. It is
     * cleared on animation end or cancel.
     */
    private boolean animating;

    /**
     * Set when maxselnum equals Integer.MAX_VALUE, which is its default when the extra is missing.
     * The button label then shows only the count, not count and limit.
     */
    private boolean unlimitedSelect; // 是否无限选择，不限制数量

    private boolean sendOrigin = false; //是否发送原图

    private int maxSelectNum; //最大可选择数量

    /**
     * Slide distance in pixels, taken from 390 dp. The album list starts this far below its
     * resting place and animates to 0.
     */
    private int albumHeight; //专辑列表的高度

    //是否要判断视频
    private boolean judgeVideo = false;

    /**
     * File URI handed to the camera below Android 11 (API 30). onActivityResult reads it back to
     * find the captured file.
     */
    private Uri cameraUri;//相机的uri

    /**
     * Optional text passed on as toastmsg to every preview this screen opens; it is skipped when
     * empty.
     */
    private String  toastMsg;

    /**
     * In chat mode, videos are also loaded, the list is re-sorted by time, and the result is a
     * JSON map of URI to type code instead of a URI list.
     */
    private boolean fromChat; // 是否是聊天的过来的，如果是聊天的过来的就按类型分发
    /**
     * Optional replacement for the send button's base text. It is also passed on to previews as
     * sendstr.
     */
    private String sendStr; // -- 发送+按钮文本内容

    /**
     * Checks the storage permission before building anything. On API 23+ without it, the code
     * either requests it at once or first shows a dialog whose confirm button requests it. The UI
     * setup then runs later, from onRequestPermissionsResult. The 0 compared against is
     * PackageManager.PERMISSION_GRANTED.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        activityContext = this;
        // Tints the status bar and applies the flags from DisplayUtils.getSystemUiFlags together
        // with LAYOUT_STABLE. This runs only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 修改状态栏颜色
            getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));

            // 设置系统UI可见性标志
            int flag = DisplayUtils.getSystemUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }

        // Until the permission is granted, views, adapters and listeners stay unset. That is why
        // onKeyDown checks albumLayout for null.
        if (Build.VERSION.SDK_INT >= 23 && this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")){
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
            } else {
                new AlertDialog.Builder(activityContext)
                        .setMessage("您需要在设置里打开存储空间权限。")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int iP) {
                                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        } else {
            //UI初始化
            initViews();
            // 意图数据
            readIntentExtras();
            //初始化适配器
            setupAdapters();
            //绑定各种事件监听器
            bindListeners();
        }
    }

    /**
     * Looks up the view fields and sets the layout managers. It runs from onCreate or from either
     * branch of the storage permission callback, and in the denied case it is the only setup step
     * that runs.
     */
    private void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        sendBtn = (Button) findViewById(R.id.send_btn);
        photosRv = (RecyclerView) findViewById(R.id.photos_rv);
        photosRv.setLayoutManager(new GridLayoutManager(this, 4));
        albumLayout = (RelativeLayout) findViewById(R.id.album_rl);
        albumRv = (RecyclerView) findViewById(R.id.album_rv);
        albumRv.setLayoutManager(new LinearLayoutManager(this));
        albumTv = (TextView) findViewById(R.id.album_tv);
        originLayout = (LinearLayout) findViewById(R.id.origin_ll);
        originIcon = (ImageView) findViewById(R.id.origin_iv);
        originTv = (TextView) findViewById(R.id.origin_tv);
        previewTv = (TextView) findViewById(R.id.preview_tv);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
        lineView = (View)findViewById(R.id.line_view);
        // Converts 390 dp into pixels once. showAlbumList and hideAlbumList then reuse this value
        // as their slide range.
        albumHeight = DisplayUtils.dp2px(this, 390.0F);
    }

    /**
     * Reads the caller's options. It must run before setupAdapters, because PhotoAdapter is built
     * with maxSelectNum and judgeVideo.
     */
    private void readIntentExtras() {
        toastMsg = getIntent().getStringExtra("toastmsg");
        fromChat = getIntent().getBooleanExtra("isFromChat", false);
        judgeVideo = getIntent().getBooleanExtra("isJudgeVideo", false);
        // A missing maxselnum extra gives Integer.MAX_VALUE, which turns unlimitedSelect on.
        // Passing that value on purpose has the same effect.
        maxSelectNum = getIntent().getIntExtra("maxselnum", Integer.MAX_VALUE);
        if (maxSelectNum == Integer.MAX_VALUE) unlimitedSelect = true;
        sendStr = getIntent().getStringExtra("sendstr"); // 修改发送按钮文本
        // In judgeVideo mode the bottom bar, with its origin and preview controls, is hidden, and
        // updateSendState skips the origin label.
        if(judgeVideo){
            bottomLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    // 初始化适配器
    private void setupAdapters() {
        // Clears first so that a repeated call does not append duplicates to the shared
        // collections.
        photoList.clear();
        albumNames.clear();
        albumMap.clear();

        // 加载图片，按照时间排序
        loadImages();
        // Images come from the query already newest-first by DATE_TAKEN. Once videos are appended
        // after them, the combined list is re-sorted by each item's time field.
        if(fromChat) {
            // 加载视频
            loadVideos();
            // 按照时间戳排序从大到小
            sortByDateDesc();
        }

        // Both adapters receive the same photoList and albumMap instances this activity holds, not
        // copies made here.
        photoAdapter = new PhotoAdapter(activityContext, photoList, maxSelectNum, judgeVideo);
        photosRv.setAdapter(photoAdapter);

        albumAdapter = new CatalogAdapter(activityContext, photoList, albumMap);
        albumRv.setAdapter(albumAdapter);
    }

    //加载图片信息
    private void loadImages() {

        // Scans every image in external storage, newest-first. Each row is appended to photoList
        // and also grouped by parent folder into albumMap and albumNames. A null or empty cursor
        // leaves all three collections untouched.
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String columns[] = new String[]{
                MediaStore.Images.Media._ID, //图片
                MediaStore.Images.Media.DATA,//路径
                MediaStore.Images.Media.DISPLAY_NAME,//名称
                MediaStore.Images.Media.DATE_TAKEN,//日期
                MediaStore.Images.Media.MIME_TYPE,//类型
                MediaStore.Images.Media.WIDTH,//宽
                MediaStore.Images.Media.HEIGHT,//高
                MediaStore.Images.Media.SIZE//大小
        };

        ContentResolver cr = getContentResolver();
        // No selection arguments are given, so every image row the resolver returns is read.
        Cursor mCursor = cr.query(imageUri, columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (mCursor == null || !mCursor.moveToFirst()) {
            if (mCursor != null) mCursor.close();
            return;
        }

        // 获取图片的路径
        int pathCol = mCursor.getColumnIndex(columns[1]);
        // Column indexes are resolved once, by name, before the loop.
        int nameCol = mCursor.getColumnIndex(columns[2]);
        int timeCol = mCursor.getColumnIndex(columns[3]);
        int typeCol = mCursor.getColumnIndex(columns[4]);
        int sizeCol = mCursor.getColumnIndex(columns[7]);
        int widthCol = mCursor.getColumnIndex(columns[5]);
        int heightCol = mCursor.getColumnIndex(columns[6]);

        PicItem itemModel;
        String parentName;
        do {
            itemModel = new PicItem();
            // The file path from DATA fills both uri and path. The album name below is cut from
            // this string.
            itemModel.uri = mCursor.getString(pathCol);
            itemModel.name = mCursor.getString(nameCol);
            itemModel.path = mCursor.getString(pathCol);
            itemModel.type = mCursor.getString(typeCol);
            itemModel.width = mCursor.getInt(widthCol);
            itemModel.height = mCursor.getInt(heightCol);
            itemModel.size = mCursor.getInt(sizeCol);
            // Prefers the file's last-modified time. File.lastModified returns 0 when the file is
            // missing or unreadable, and in that case the media store's DATE_TAKEN is used
            // instead.
            File file = new File(itemModel.path);
            itemModel.time = file.lastModified();
            if (itemModel.time == 0) itemModel.time = mCursor.getLong(timeCol);

            // The item is added before the path check, so an item with no slash still appears
            // under all items but in no album.
            photoList.add(itemModel);

            // Example: for /storage/emulated/0/DCIM/Camera/a.jpg, lastSeparator points at the
            // slash before a.jpg and parentSeparator at the one before Camera, so the album name
            // is Camera.
            int lastSeparator = itemModel.uri.lastIndexOf("/");
            if (lastSeparator < 0) {
                // 跳过非法路径名称
                continue;
            }
            // A file directly under the root, such as /a.jpg, gets the album name /.
            if (lastSeparator == 0) {
                parentName = "/";
            } else {
                // 获取上级目录作为专辑名字
                int parentSeparator = itemModel.uri.lastIndexOf("/", lastSeparator - 1);
                parentName = itemModel.uri.substring(parentSeparator + 1, lastSeparator);
            }

            // 保存专辑列表
            if (albumMap.containsKey(parentName)) {
                // For an existing album the item is appended. Otherwise a new list is created and
                // the name is recorded once in albumNames.
                albumMap.get(parentName).add(itemModel);
            } else {
                LinkedList<PicItem> list = new LinkedList<PicItem>();
                list.add(itemModel);
                albumMap.put(parentName, list);
                albumNames.add(parentName);
            }
        } while (mCursor.moveToNext());
        // Reached only after at least one row was read. The empty case closes the cursor in its
        // own early return.
        mCursor.close();
    }

    //加载视频信息
    private void loadVideos() {

        // Same scan as loadImages, but for videos: it also reads DURATION, reads size as a long,
        // and skips rows whose size is 0. It is called only in chat mode and after loadImages, so
        // videos sit at the end of photoList until sortByDateDesc runs.
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String columns[] = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.WIDTH,//宽
                MediaStore.Video.Media.HEIGHT,//高
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };

        ContentResolver cr = getContentResolver();
        Cursor mCursor = cr.query(videoUri, columns, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (mCursor == null || !mCursor.moveToFirst()) {
            if (mCursor != null) mCursor.close();
            return;
        }

        // 获取视频的路径
        int pathCol = mCursor.getColumnIndex(columns[1]);
        int nameCol = mCursor.getColumnIndex(columns[2]);
        int timeCol = mCursor.getColumnIndex(columns[3]);
        int typeCol = mCursor.getColumnIndex(columns[4]);
        int sizeCol = mCursor.getColumnIndex(columns[7]);
        int durationCol = mCursor.getColumnIndex(columns[8]);
        //添加视频的宽高
        int widthCol = mCursor.getColumnIndex(columns[5]);
        int heightCol = mCursor.getColumnIndex(columns[6]);


        PicItem itemModel;
        String parentName;

        do {
            itemModel = new PicItem();
            itemModel.uri = mCursor.getString(pathCol);
            // Duration is kept only on video items. Image items never set it.
            itemModel.duration = mCursor.getInt(durationCol);
            itemModel.name = mCursor.getString(nameCol);
            itemModel.path = mCursor.getString(pathCol);
            itemModel.type = mCursor.getString(typeCol);
            itemModel.width = mCursor.getInt(widthCol);
            itemModel.height = mCursor.getInt(heightCol);
            itemModel.size = mCursor.getLong(sizeCol);
            File file = new File(itemModel.path);
            itemModel.time = file.lastModified();
            if (itemModel.time == 0) itemModel.time = mCursor.getLong(timeCol);

            // 跳过获取不到大小（size == 0）的视频
            if (itemModel.size != 0) {
                // Skipped videos, those with size 0, appear in neither photoList nor any album.
                photoList.add(itemModel);

                int lastSeparator = itemModel.uri.lastIndexOf("/");
                // Same parent-folder rule as in loadImages. For /x/Movies/b.mp4, lastSeparator is
                // 9 and parentSeparator is 2, giving substring(3, 9) = Movies, while /b.mp4 maps
                // to /.
                if (lastSeparator != 0) {
                    int parentSeparator = itemModel.uri.lastIndexOf("/", lastSeparator - 1);
                    parentName = itemModel.uri.substring(parentSeparator + 1, lastSeparator);
                } else {
                    parentName = "/";
                }

                // 保存专辑列表
                if (albumMap.containsKey(parentName)) {
                    LinkedList<PicItem> albumList = albumMap.get(parentName);
                    albumList.add(itemModel);
                } else {
                    LinkedList<PicItem> list = new LinkedList<PicItem>();
                    list.add(itemModel);
                    albumMap.put(parentName, list);
                    albumNames.add(parentName);
                }
            }
        } while (mCursor.moveToNext());
        mCursor.close();
    }

    // 按照时间戳排序从大到小
    private void sortByDateDesc(){
        // Sorts photoList in place so that larger time values come first. Collections.sort is
        // stable, so items with equal times keep their scan order, images before videos.
        Collections.sort(photoList, new Comparator() {
            @Override
            public int compare(Object o1,Object o2) {
                PicItem k1 = (PicItem)o1;
                PicItem k2 = (PicItem)o2;
                return compareTime(k1, k2);
            }

            // Compares the difference with zero instead of returning it, because a long difference
            // cannot be returned as the int a comparator needs. Example: k1.time 1000 and k2.time
            // 2000 give 1, so k1 sorts after k2.
            public int compareTime(PicItem k1, PicItem k2){
                if(k1.time == k2.time){
                    return 0;
                } else if(k2.time - k1.time > 0){
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    // 事件监听
    private void bindListeners() {
        //返回
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Closes with a slide-down exit transition. The same animation pair is used
                // wherever this screen finishes.
                overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            }
        });

        // 专辑列表
        albumLayout.setOnTouchListener(new View.OnTouchListener() {
            // Returns true for every event so the overlay absorbs all touches. Only ACTION_UP
            // while the overlay is visible starts the hide animation.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP &&
                        albumLayout.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                }
                return true;
            }
        });

        // 切换专辑
        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlbumList();
            }
        });

        // 原图
        originLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles original-quality sending and refreshes the label. When items are
                // selected, the label shows their summed size, formatted by
                // DisplayUtils.formatFileSize.
                sendOrigin = !sendOrigin;
                if (sendOrigin) {
                    originIcon.setImageResource(R.drawable.pic_origin_check_sel);
                    originTv.setTextColor(0xff2dc4b9);

                    long selectedTotalSize = 0;
                    if (photoAdapter != null && photoAdapter.getSelectedPhotos().size() > 0) {
                        for (PicItem photo : photoAdapter.getSelectedPhotos()) {
                            selectedTotalSize += photo.size;
                        }
                    }
                    if (selectedTotalSize > 0) {
                        String sizeStr = DisplayUtils.formatFileSize(selectedTotalSize);
                        originTv.setText("原图(共" + sizeStr + ")");
                    } else {
                        originTv.setText("原图");
                    }
                } else {
                    originIcon.setImageResource(R.drawable.pic_origin_check_nor);
                    originTv.setTextColor(0xff999999);
                    // Turning the option off restores the plain label from the string resource.
                    originTv.setText(R.string.picprev_origin);
                }
            }
        });

        // 预览
        previewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the currently selected items, starting at the first one. Here
                // maxselnum is set to the selection count, whereas onCheckClick passes
                // maxSelectNum.
                Intent intent = new Intent();
                intent.setClass(activityContext, PhotoPreviewActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("sendOrigin", sendOrigin);
                intent.putExtra("maxselnum", photoAdapter.getSelectedPhotos().size());
                intent.putExtra("isFromChat", fromChat);
                if (!TextUtils.isEmpty(toastMsg)) {
                    intent.putExtra("toastmsg", toastMsg);
                }
                if (!TextUtils.isEmpty(sendStr)) {
                    intent.putExtra("sendstr", sendStr);
                }
                // The selected items are turned into JSON and stored in TempDataUtil rather than
                // placed in the intent.
                String picItemsStr = GsonUtil.toJson(photoAdapter.getSelectedPhotos());
                TempDataUtil.getInstance().setPhoto_list(picItemsStr);//转存到全局变量
                ArrayList<String> paths = new ArrayList<>();
                for (PicItem item : photoAdapter.getSelectedPhotos()) {
                    paths.add(item.path);
                }
                // selector_list is left out when nothing is selected, so the preview receives no
                // list rather than an empty one.
                if(paths.size()>0) {
                    intent.putStringArrayListExtra("selector_list", paths);//保存到意图，用来作返回值数据
                }
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });

        //  发送按钮
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> data = new ArrayList<Uri>();
                LinkedHashMap<Uri, Integer> dataMap = new LinkedHashMap<Uri, Integer>();
                for (PicItem item : photoAdapter.getSelectedPhotos()) {
                    int typeCode = 1;
                    // item.type holds the MIME type, so video/mp4 gives 3 and image/jpeg stays 1.
                    if(item.type.contains("video")) {
                        typeCode = 3;
                    }
                    // The key is rebuilt from the path. Two selected items with the same path
                    // collapse into one map entry but both stay in data.
                    dataMap.put(Uri.parse("file://" + item.path), typeCode);
                    data.add(Uri.parse("file://" + item.path));
                }
                String dataJsonString = GsonUtil.toJson(dataMap);

                Intent intent = new Intent();
                intent.putExtra("sendOrigin", sendOrigin);
                // Chat callers get the JSON string and other callers get the URI list, both under
                // EXTRA_RETURN_RESULT with sendOrigin alongside. Since the two branches differ in
                // type, the conditional resolves to the Serializable overload of putExtra.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, fromChat?dataJsonString:data);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            }
        });

        // 点击摄像头拍照或点击照片预览
        photoAdapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {
            // Camera tile. Without the CAMERA permission on API 23+, it only requests it, and
            // onRequestPermissionsResult starts the capture if the permission is granted.
            // Otherwise the capture starts at once.
            @Override
            public void onCameraClick() {
                //没有相机权限时先请求权限，并直接返回
                if (Build.VERSION.SDK_INT >= 23 && activityContext.checkSelfPermission("android.permission.CAMERA") != 0) {
                    if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                        requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
                    } else {
                        new AlertDialog.Builder(activityContext)
                                .setMessage("您需要在设置里打开相机权限。")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show();
                    }
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // On Android 11+ the output URI comes from the static
                    // CropImgFor11Util.crop_uri, which onActivityResult reads back. Older versions
                    // write a jpg named by the current milliseconds into FileUtil.getFilesPath and
                    // keep its URI in cameraUri.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        CropImgFor11Util.getCropUriFor11(activityContext);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
                    }else {
                        String cameraPath = FileUtil.getFilesPath(activityContext);
                        String imageName = System.currentTimeMillis() + ".jpg";
                        File myCaptureFile = new File(cameraPath, imageName);
                        cameraUri = Uri.fromFile(myCaptureFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    }
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }

            // Refreshes the send button, the preview link and the size label from the adapter's
            // current selection.
            @Override
            public void onPhotoClick(int pos, PicItem photo) {
                // 选中项变化后更新发送状态
                updateSendState(photoAdapter.getSelectedPhotos());
            }

            // Opens a preview at pos over the album currently shown. pos is used as an index into
            // that same list, and the paths of the current selection go along as selector_list.
            @Override
            public void onCheckClick(int pos, PicItem photo) {
                Intent intent = new Intent();
                intent.setClass(activityContext, PhotoPreviewActivity.class);
                intent.putExtra("index", pos);
                intent.putExtra("sendOrigin", sendOrigin);
                intent.putExtra("maxselnum", maxSelectNum);
                intent.putExtra("isJudgeVideo", judgeVideo);
                intent.putExtra("isFromChat", fromChat);
                if (!TextUtils.isEmpty(toastMsg)) {
                    intent.putExtra("toastmsg", toastMsg);
                }
                if (!TextUtils.isEmpty(sendStr)) {
                    intent.putExtra("sendstr", sendStr);
                }
                LinkedList<PicItem> dataList;
                //将从专辑选择的数据转存到全局中
                if(albumMap.get(selectedAlbum) == null){
                    // This fallback applies whenever selectedAlbum has no albumMap entry, for
                    // example the initial all-items name.
                    dataList = photoList;
                } else {
                    dataList = albumMap.get(selectedAlbum);
                }
                String picItemsStr = GsonUtil.toJson(dataList);
                TempDataUtil.getInstance().setPhoto_list(picItemsStr);//转存到全局变量
                ArrayList<String> paths = new ArrayList<>();
                for(PicItem item: photoAdapter.getSelectedPhotos()){
                    paths.add(item.path);
                }
                if(paths.size()>0) {
                    intent.putStringArrayListExtra("selector_list", paths);
                }
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });

        // 选择专辑列表
        albumAdapter.setOnCatalogClickListener(new CatalogAdapter.OnCatalogClickListener() {
            @Override
            public void onCatalogClick(int pos, AlbumPhoto catalog) {
                // Records the choice so that later previews use the same list, then swaps the grid
                // data: the all-items entry shows photoList and any other entry shows that album's
                // items.
                selectedAlbum = catalog.name;
                if(catalog.name.equals("所有图片")){
                    photoAdapter.setPhotos(photoList); // 所有照片
                } else {
                    photoAdapter.setPhotos(catalog.photos); // 选择的专辑
                }
                hideAlbumList();
            }
        });

        // Sets the initial button state. It needs photoAdapter, so bindListeners must run after
        // setupAdapters.
        updateSendState(photoAdapter.getSelectedPhotos());
    }

    // 更新确定发送状态
    private void updateSendState(List<PicItem> selectedPhotos) {
        // Recomputes the send button, the preview link and, outside judgeVideo, the origin label
        // from the selection. Example, with judgeVideo off, a limit of 9, 3 selected and no
        // sendStr: the label is 确定 followed by picsel_toolbar_confirm_num formatted with 3 and 9.
        int selectedNum = selectedPhotos.size();
        // In judgeVideo mode, an empty selection disables both controls, and several items enable
        // them with the count label.
        if(judgeVideo){
            if (selectedNum == 0) {
                sendBtn.setEnabled(false);
                sendBtn.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
                if(!TextUtils.isEmpty(sendStr)){
                    sendBtn.setText(sendStr);
                }
                else {
                    sendBtn.setText(R.string.picsel_toolbar_send);
                }
                previewTv.setEnabled(false);
                previewTv.setTextColor(0xff999999);
                sendBtn.setEnabled(false);
            } else if (selectedNum == 1){
                // A single selected video is sent at once through sendBtn.performClick, without
                // waiting for a tap. A single image only enables the button.
                if (selectedPhotos.get(0).type.contains("video")) {
                    sendBtn.performClick();
                } else {
                    sendBtn.setEnabled(true);
                    sendBtn.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
                    String baseStr = "确定";
                    if(!TextUtils.isEmpty(sendStr)){
                        baseStr = sendStr;
                    }
                    if(unlimitedSelect) {
                        baseStr += String.format(getResources().getString(R.string.picsel_toolbar_confirm_num2), selectedNum);
                    } else {
                        baseStr += String.format(getResources().getString(R.string.picsel_toolbar_confirm_num), selectedNum, maxSelectNum);
                    }
                    sendBtn.setText(baseStr);
                    previewTv.setEnabled(true);
                    previewTv.setTextColor(0xff2dc4b9);
                    sendBtn.setEnabled(true);
                }
            } else {
                sendBtn.setEnabled(true);
                sendBtn.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
                String baseStr = "确定";
                if(!TextUtils.isEmpty(sendStr)){
                    baseStr = sendStr;
                }
                if(unlimitedSelect) {
                    baseStr += String.format(getResources().getString(R.string.picsel_toolbar_confirm_num2), selectedNum);
                } else {
                    baseStr += String.format(getResources().getString(R.string.picsel_toolbar_confirm_num), selectedNum, maxSelectNum);
                }
                sendBtn.setText(baseStr);
                previewTv.setEnabled(true);
                previewTv.setTextColor(0xff2dc4b9);
                sendBtn.setEnabled(true);
            }
        } else {
            if (selectedNum == 0) {
                sendBtn.setEnabled(false);
                sendBtn.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
                if(!TextUtils.isEmpty(sendStr)){
                    sendBtn.setText(sendStr);
                } else {
                    sendBtn.setText(R.string.picsel_toolbar_send);
                }
                previewTv.setEnabled(false);
                previewTv.setTextColor(0xff999999);
                sendBtn.setEnabled(false);
            } else if (selectedNum <= maxSelectNum) {
                sendBtn.setEnabled(true);
                sendBtn.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
                String baseStr = "确定";
                if(!TextUtils.isEmpty(sendStr)){
                    baseStr = sendStr;
                }
                if(unlimitedSelect) {
                    baseStr += String.format(getResources().getString(R.string.picsel_toolbar_confirm_num2), selectedNum);
                } else {
                    baseStr += String.format(getResources().getString(R.string.picsel_toolbar_confirm_num), selectedNum, maxSelectNum);
                }
                sendBtn.setText(baseStr);
                previewTv.setEnabled(true);
                previewTv.setTextColor(0xff2dc4b9);
                sendBtn.setEnabled(true);
            }
            // The size suffix is added only when the selected sizes sum to more than 0. Otherwise
            // the plain resource label set just above remains.
            if (sendOrigin) {
                originIcon.setImageResource(R.drawable.pic_origin_check_sel);
                originTv.setTextColor(0xff2dc4b9);
                originTv.setText(R.string.picprev_origin);

                long selectedTotalSize = 0;
                for (PicItem photo : selectedPhotos) {
                    selectedTotalSize += photo.size;
                }
                if (selectedTotalSize > 0) {
                    String sizeStr = DisplayUtils.formatFileSize(selectedTotalSize);
                    originTv.setText("原图(共" + sizeStr + ")");
                }
            } else {
                originIcon.setImageResource(R.drawable.pic_origin_check_nor);
                originTv.setTextColor(0xff999999);
                originTv.setText(R.string.picprev_origin);
            }
        }
    }

    // 显示专辑列表
    private void showAlbumList() {
        // Makes the overlay visible when the animation starts, then slides albumRv up from
        // albumHeight to 0 over 200 ms at a linear rate. The call is ignored while a slide is
        // still running.
        if (animating) return;
        animating = true;

        slideAnimator = ValueAnimator.ofInt(albumHeight, 0);
        slideAnimator.setDuration(200);
        slideAnimator.setRepeatCount(0);
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // Only the translation changes, not the layout, so the list keeps its size while
                // it slides.
                albumRv.setTranslationY(value);
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                albumLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        slideAnimator.start();
    }

    // 隐藏专辑列表
    private void hideAlbumList() {
        // Reverse slide from 0 to albumHeight. The overlay is set to GONE only on end or cancel,
        // so it keeps blocking touches until the list is off screen.
        if (animating) return;
        animating = true;

        slideAnimator = ValueAnimator.ofInt(0, albumHeight);
        slideAnimator.setDuration(200);
        slideAnimator.setRepeatCount(0);
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                albumRv.setTranslationY(value);
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                albumLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                albumLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        slideAnimator.start();
    }

    // 处理返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open album list; otherwise it finishes with the slide-down
        // transition. albumLayout is still null before initViews has run.
        if (keyCode == KeyEvent.KEYCODE_BACK && albumLayout != null &&
                albumLayout.getVisibility() == View.VISIBLE) {
            hideAlbumList();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored. A result code of 1 from any child makes this screen pass
        // that child's intent to its own caller as RESULT_OK and finish. Any other result is
        // handled by request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if(resultCode == 1){
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            return;
        }
        // Takes the preview's sendOrigin. After a camera preview, where takepic is true, the grid
        // selection is left alone; otherwise the grid takes SelItemList as its selection.
        if (requestCode == REQUEST_PREVIEW) {
            //预览照片界面返回
            sendOrigin = data.getBooleanExtra("sendOrigin", false);
            //非拍照预览时同步选中项
            if (!data.getBooleanExtra("takepic", false)) {

                photoAdapter.setSelectedPaths(data.getStringArrayListExtra("SelItemList"));
            }
            updateSendState(photoAdapter.getSelectedPhotos());
            return;
        }

        // Finds the captured file the same way it was chosen at launch: through CropImgFor11Util
        // on Android 11+, and through cameraUri below that. If the path stays null, nothing
        // further happens.
        if (requestCode == REQUEST_CAMERA) {
            String path = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if(CropImgFor11Util.crop_uri != null) {
                    Uri uri = CropImgFor11Util.crop_uri;
                    File cropFile = CropImgFor11Util.getCropFile(this, uri);
                    path = cropFile.getAbsolutePath();
                }
            } else {
                if(cameraUri != null) {
                    path = cameraUri.getPath();
                }
            }
            if(path != null){
                // The capture goes to a single-item preview with maxselnum 1 and takepic true. Its
                // result comes back through REQUEST_PREVIEW.
                Intent intent = new Intent(this, PhotoPreviewActivity.class);
                intent.putExtra("maxselnum", 1);
                intent.putExtra("takepic", true);
                intent.putExtra("isFromChat", fromChat);
                if (!TextUtils.isEmpty(toastMsg)) {
                    intent.putExtra("toastmsg", toastMsg);
                }
                if (!TextUtils.isEmpty(sendStr)) {
                    intent.putExtra("sendstr", sendStr);
                }
                PicItem item = new PicItem();
                item.uri = path;
                File file = new File(item.uri);
                item.name = file.getName();
                item.path = path;
                // Width and height are not read from the file and are set to 0. Size is the file
                // length, which File.length reports as 0 if the file does not exist.
                item.type = "jpeg/png";
                item.width = 0;
                item.height = 0;
                item.size = file.length();
                item.time = System.currentTimeMillis();
                List<PicItem> picItems = new ArrayList<PicItem>();
                picItems.add(item);
                String picItemsStr = GsonUtil.toJson(picItems);
                TempDataUtil.getInstance().setPhoto_list(picItemsStr);//转存到全局变量
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 100:
                if (grantResults.length == 0 || permissions.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // 获取到了存储空间权限   SDK版本必为23以上才会有此回调
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        //UI初始化
                        initViews();
                        // 意图数据
                        readIntentExtras();
                        //初始化适配器
                        setupAdapters();
                        //绑定各种事件监听器
                        bindListeners();
                    } else if (permissions[0].equals(Manifest.permission.CAMERA)){
                        // 获取到了相机权限
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Mirrors the launch in onCameraClick, so either path leaves cameraUri or
                        // crop_uri set for onActivityResult.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            CropImgFor11Util.getCropUriFor11(activityContext);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
                        }else {
                            String cameraPath = FileUtil.getFilesPath(activityContext);
                            String imageName = System.currentTimeMillis() + ".jpg";
                            File myCaptureFile = new File(cameraPath, imageName);
                            cameraUri = Uri.fromFile(myCaptureFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        }
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }
                } else {
                    // 用户选择拒绝权限
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        //返回按钮需要初始化
                        initViews();
                        //返回
                        backTv.setOnClickListener(new View.OnClickListener() {
                            // When storage is denied, only initViews runs and this back handler is
                            // attached, so the empty screen can still be closed. No adapters
                            // exist, and no other control gets a listener.
                            @Override
                            public void onClick(View view) {
                                finish();
                                overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
                            }
                        });
                    }
                }
                break;
            default:
                // Any other request code is passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
