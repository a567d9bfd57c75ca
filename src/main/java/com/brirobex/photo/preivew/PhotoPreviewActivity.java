/*
 * Shows a full-screen, swipeable preview of a photo and video list, lets the user mark items as
 * selected and toggle an "original" flag, and hands the choice back to the caller through
 * setResult. onCreate takes the list as JSON from TempDataUtil, reads the intent extras, binds the
 * views, wires the listeners and then sets up the pager, whose PreviewPagerAdapter loads each page
 * with Glide or Sketch. The selection is kept in selectedPaths, which updateSelection changes and
 * countSelected, updateSendButton and updateOriginText read, so each toggle is followed by a
 * refresh of the send button and the original-size label. The send button finishes with
 * RESULT_SEND and the chosen file URIs; the back button and back key finish with RESULT_OK through
 * returnResult.
 */
package com.brirobex.photo.preivew;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brirobex.photo.model.PicItem;
import com.brirobex.photopicker.util.DisplayUtils;
import com.brirobex.filemanager.MimeTypes;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.dingwork.BaseFloatActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.GsonUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.util.ToastUtil;

// 图片预览Activity
public class PhotoPreviewActivity extends BaseFloatActivity {
    /**
     * Result code set by the send button; returnResult sets RESULT_OK instead, so the caller can
     * tell a send from a plain return.
     */
    public static final int RESULT_SEND = 1;

    private ImageView backButton, previewVideoView;// backButton是左上角的返回按钮，previewVideo是预览视频状态下的图标
    private Button sendButton;// 右下角的发送按钮
    private HackyViewPager viewPager;// 滑动预览控件
    /**
     * Root layout, made in onCreate to extend under the status bar.
     */
    private View wholeLayout;
    private View toolbarTop, toolbarBottom;// 导航条上下的标题
    private TextView indexView;// 当前位置
    private CheckButton originCheck;// 原图按钮
    private CheckButton selectCheck;// 选中按钮
    /**
     * Holds this activity; used as the Context for toasts, Glide and starting the video viewer.
     */
    private Context activity;// 上下文

    /**
     * Filled only when TempDataUtil holds a non-empty JSON list; the rest of onCreate reads
     * photos.size() and photos.get(currentIndex), so it must be non-null and non-empty.
     */
    private List<PicItem> photos;// 所有照片
    /**
     * Matched against PicItem.path by countSelected and the send button, and returned to the
     * caller as "SelItemList"; entries that match no photo path are kept but not counted.
     */
    private ArrayList<String> selectedPaths; // All the photos selected
    /**
     * currentIndex and currentPage are both set to the shown page in onPageSelected; some handlers
     * read one and some the other.
     */
    private int currentIndex;// 当前索引
    private int currentPage;// 现在预览到第几页

    /**
     * Defaults to Integer.MAX_VALUE when "maxselnum" is absent, and that exact value turns on
     * unlimitedMax.
     */
    private int maxSelectNum;// 选择图片最大数限制公有此与unlimitedMax
    private boolean unlimitedMax = false;// 能否超过指定的选择图片最大数公有此与maxSelectNum
    /**
     * When true, the send button returns the JSON map of URI to type instead of the Uri list.
     */
    private boolean fromChat;// 是否从聊天界面跳转此界面,公有此与judgeVideo
    /**
     * When true, bindViews hides the send button and the whole bottom toolbar, leaving a preview
     * only.
     */
    private boolean judgeVideo;//如果是发视频,则只预览,隐藏和下载相关按钮

    private String sendText;// 获取发送模块的确认文本
    private String toastMessage;// 获取超过指定图片选择最大数弹出的信息

    /**
     * fullScreen flips on every tap of a page; takePic comes from the "takepic" extra and makes
     * onCreate preselect the current item and hide the select check.
     */
    private boolean fullScreen, takePic;
    /**
     * The page-change listener is attached after setCurrentItem, so the icon for the first shown
     * page is driven by this flag, which the first instantiateItem call uses once and clears.
     */
    private boolean showVideoIcon = false;// 当前位置的视频第一次显示出来时显示预览视频控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // The overridden setContentView also calls setupStatusBar.
        setContentView(R.layout.picprev_activity);// 设置布局
        activity = this;

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        takePic = getIntent().getBooleanExtra("takepic", false);// 获取是否拍照

        // The list is passed through a shared singleton rather than the intent, and cleared after
        // reading so a later opening does not pick up the same list.
        String photoJson = TempDataUtil.getInstance().getPhoto_list();// 获取所有文件
        if (!TextUtils.isEmpty(photoJson)) {
            photos = GsonUtil.toList(photoJson, PicItem.class);
            TempDataUtil.getInstance().setPhoto_list(null);
        }
        // After taking a picture the incoming selection is ignored and an empty list is used.
        if (takePic)
            selectedPaths = new ArrayList<String>();
        else {
            selectedPaths = getIntent().getStringArrayListExtra("selector_list");
            if (selectedPaths == null)
                selectedPaths = new ArrayList<String>();
        }

        maxSelectNum = getIntent().getIntExtra("maxselnum", Integer.MAX_VALUE);// 获取文件最大选中数
        toastMessage = getIntent().getStringExtra("toastmsg");// 获取超过最大选择数要提示的信息
        fromChat = getIntent().getBooleanExtra("isFromChat", false);//是否从聊天界面跳转此界面
        judgeVideo = getIntent().getBooleanExtra("isJudgeVideo", false);//是否只发视频
        // Only the exact default value counts as unlimited; a caller passing a large but smaller
        // number still gets the "count/max" label.
        if (maxSelectNum == Integer.MAX_VALUE)
            unlimitedMax = true;

        sendText = getIntent().getStringExtra("sendstr");// 获取发送模块的确认文本

        // Must run after takePic and judgeVideo are read, since bindViews uses them, and before
        // originCheck and indexView are first used.
        bindViews();// 关联基本控件

        //没有存入图片默认为false
        originCheck.setChecked(getIntent().getBooleanExtra("sendOrigin", false));

        int index = getIntent().getIntExtra("index", 0);// 到底应该显示第几张，从点击那一页得到的

        currentIndex = index;
        currentPage = index;
        // Shows the position as 1-based over the total, e.g. index 2 in a list of 5 gives "3/5".
        indexView.setText(String.format("%d/%d", index + 1, photos.size()));// 更新显示第几张图片的标题

        // Add padding for SmartBar.
        if (Build.VERSION.SDK_INT >= 11) {
            wholeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 让布局延伸到状态栏下方
            // getSmartBarHeight returns 0 when its lookup fails, in which case the bottom toolbar
            // keeps its margins.
            int smartBarHeight = getSmartBarHeight(PhotoPreviewActivity.this);
            if (smartBarHeight > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarBottom
                        .getLayoutParams();
                params.setMargins(0, 0, 0, smartBarHeight);// 将右下角的控制选择控件进行适当的上边距
                toolbarBottom.setLayoutParams(params);
            }
        }

        // Add padding for status bar.
        int statusBarId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // Stays 0 if the platform "status_bar_height" dimension is not found, leaving the top
        // toolbar without a margin.
        int statusBarHeight = 0;
        if (statusBarId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        }
        // Copies the current params and sets only a top margin so the top toolbar sits below the
        // status bar that the layout now extends under.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                toolbarTop.getLayoutParams());
        params.setMargins(0, statusBarHeight, 0, 0);
        toolbarTop.setLayoutParams(params);// 控制条至于顶部

        // 左上角标题返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();// 返回至选择界面
            }
        });

        // 右下角的确认按钮的点击事件
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();// 建立Intent跳转至上一个界面

                ArrayList<Uri> selectedUris = new ArrayList<Uri>();
                Map<Uri, Integer> returnValue = new LinkedHashMap<Uri, Integer>();

                // Walks photos in list order, not selection order, and stops at the first matching
                // path, so each photo is added once; selected paths that match no photo are left
                // out. The type is 3 when the media type contains "video", else 1, and the
                // LinkedHashMap keeps that order in the JSON.
                for (PicItem pic : photos) {
                    for (String path : selectedPaths) {
                        if (TextUtils.equals(path, pic.path)) {
                            selectedUris.add(Uri.parse("file://" + pic.path));
                            int type=1;
                            if(pic.type.contains("video"))
                                type=3;
                            returnValue.put(Uri.parse("file://" + pic.path),type);
                            break;
                        }
                    }
                }
                // With nothing selected, sending still returns the currently shown item and marks
                // it checked.
                if (returnValue.size() == 0) {//如果选中没有东西
                    selectCheck.setChecked(true);
                    int type=1;
                    if(photos.get(currentIndex).type.contains("video"))
                        type=3;
                    returnValue.put(Uri.parse("file://" + photos.get(currentIndex).uri),type);
                    selectedUris.add(Uri.parse("file://"
                            + photos.get(currentIndex).uri));
                }
                Gson gson = new Gson();
                final String json = gson.toJson(returnValue);
                i.putExtra("sendOrigin", originCheck.isChecked());
                // The same key carries either a JSON string or an ArrayList of Uri, depending on
                // fromChat, so the caller must read it to match.
                i.putExtra(Intent.EXTRA_RETURN_RESULT, fromChat ? json : selectedUris);

                // The raw selectedPaths list is returned as well, including any entries that
                // matched no photo.
                i.putStringArrayListExtra("SelItemList", selectedPaths);
                setResult(RESULT_SEND, i);
                finish();
            }
        });

        originCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state is flipped first, so the check below tests the new value.
                originCheck.setChecked(!originCheck.isChecked());// 取反
                if (originCheck.isChecked()) {// 因为这里提前已经取反了,这句话表示选中了
                    int selectCount = countSelected();// 获取被选中的文件个数
                    // Turning "original" on with nothing selected also selects the current item,
                    // doing the same steps as the select check.
                    if (selectCount == 0) {// 此时没有图片被选中
                        selectCheck.setChecked(!selectCheck.isChecked());
                        if (selectCheck.isChecked())
                            selectedPaths.add(photos.get(currentIndex).path);
                        photos.get(currentIndex).time = System
                                .currentTimeMillis();
                        updateSelection(photos.get(currentIndex).uri,
                                selectCheck.isChecked());
                        updateSendButton();
                    }
                }
                updateOriginText();// 更新原图左边的标题的信息
            }
        });

        selectCheck.setText(R.string.picprev_select);
        selectCheck.setChecked(false);
        for (String path : selectedPaths) {
            if (TextUtils.equals(path, photos.get(currentIndex).path)) {
                selectCheck.setChecked(true);
                break;
            }
        }

        // 当点击右下角选中复选框,给选中添加文件,或者取消选中已经选中的文件
        selectCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only adding is blocked: an unchecked item cannot be checked when the count
                // equals maxSelectNum, while unchecking is always allowed. E.g. with a max of 9
                // and 9 selected, tapping an unchecked item only shows a toast.
                if (!selectCheck.isChecked() && countSelected() == maxSelectNum) {
                    if (TextUtils.isEmpty(toastMessage)) {// 如果没有设置超越指定选择数，返回提示的话
                        // Without a custom message, the picsel_selected_max string is formatted
                        // with maxSelectNum.
                        String msg = String.format(getResources().getString(
                                R.string.picsel_selected_max), maxSelectNum);
                        ToastUtil.showToast(activity,msg);
                    } else
                        ToastUtil.showToast(activity, toastMessage);
                } else {
                    // On check the item's path is added here; updateSelection is then passed the
                    // item's uri, so it adds or removes the entry equal to that uri.
                    selectCheck.setChecked(!selectCheck.isChecked());
                    if (selectCheck.isChecked())
                        selectedPaths.add(photos.get(currentIndex).path);
                    // Stamps the item with the time its selection last changed.
                    photos.get(currentIndex).time = System.currentTimeMillis();
                    updateSelection(photos.get(currentIndex).uri,
                            selectCheck.isChecked());
                    updateSendButton();
                    updateOriginText();// 更新原图左边的标题的信息
                }
            }
        });

        // 获取当前位置的文件类型,判断是否打印一次显示预览视频图标
        try {
            // Any exception here, such as an empty list or a null type, is swallowed and the video
            // icon stays hidden.
            String type = photos.get(currentIndex).type;
            if (type.contains("video"))
                showVideoIcon = true;
        }catch (Exception e){}



        viewPager.setAdapter(new PreviewPagerAdapter());// 设置左右滑动预览控件
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 当顺着滑动页的时候改变相应的UI元素
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                currentPage = viewPager.getCurrentItem();
                indexView.setText(String.format("%d/%d", position + 1,
                        photos.size()));
                // Restores the select check for the new page from selectedPaths, since the check
                // is one shared view for all pages.
                boolean isAlreadySelected = selectedPaths
                        .contains(photos.get(position).path);
                selectCheck.setChecked(isAlreadySelected);
                // The video icon is shown only on pages whose media type contains "video".
                if (photos.get(currentPage).type.contains("video")) {// 更新预览控件的预览视频标题的显示与隐藏
                    previewVideoView.setVisibility(View.VISIBLE);
                } else {
                    previewVideoView.setVisibility(View.GONE);
                }
            }
        });

        // 如果当前是视频,值得通过该按钮预览视频
        previewVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the file in an external app chosen by the MIME type derived from its
                    // path; when no app can handle it, ActivityNotFoundException is caught and a
                    // toast is shown.
                    String path = photos.get(currentPage).path;
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)),
                            MimeTypes.getMimeType(path));
                    activity.startActivity(intent);
                    Intent.createChooser(intent, "请选择对应的软件打开该附件！");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "文件错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sets the initial send button label and state for the incoming selection.
        updateSendButton();// 更新select确认按钮等
        // After taking a picture the select check is hidden and the current item is forced
        // selected, with both its path and its uri added to selectedPaths, before the send button
        // is refreshed again.
        if(takePic) {
            toolbarBottom.setBackgroundColor(getResources().getColor(R.color.picsel_toolbar));
            findViewById(io.rong.sight.R.id.select_check).setVisibility(View.GONE);
            selectCheck.setChecked(true);
            selectedPaths.add(photos.get(currentIndex).path);
            photos.get(currentIndex).time = System.currentTimeMillis();
            selectedPaths.add(photos.get(currentIndex).uri);
            updateSendButton();
        }
        updateOriginText();// 更新原图左边的标题的信息
    }

    // 更新原图左边的标题的信息,主要是计算有图片资源被选中的文件大小
    private void updateOriginText() {
        // Sums the on-disk length of every selectedPaths entry that exists as a file; entries that
        // are not files add nothing. E.g. files of 1,500,000 and 500,000 bytes give 2,000,000,
        // formatted by DisplayUtils into the label; a total of 0 falls back to the plain label.
        if (originCheck.isChecked()) {
            long totalSize = 0;
            if (selectedPaths != null && selectedPaths.size() > 0) {
                for (String path : selectedPaths) {
                    File f = new File(path);
                    if (f.exists()) {
                        totalSize += f.length();
                    }
                }
            }
            if (totalSize > 0) {
                String sizeStr = DisplayUtils.formatFileSize(totalSize);
                originCheck.setText("原图(共" + sizeStr + ")");
            } else {
                originCheck.setText("原图");
            }
        } else {
            originCheck.setText("原图");
        }
    }

    // 按选中状态在已选列表中添加或移除路径
    private void updateSelection(String path, boolean selected) {
        // Finds the first entry equal to path by linear search; selecting adds path only if
        // absent, and deselecting removes only that first match, so the list holds at most one
        // copy added through here.
        boolean isExistsedPath = false;
        int last = 0;
        for (int i = 0; i < selectedPaths.size(); i++) {
            if (selectedPaths.get(i).equals(path)) {
                isExistsedPath = true;
                last = i;
                break;
            }
        }
        if (selected) {
            if (!isExistsedPath) {
                selectedPaths.add(path);
            }
        } else {
            if (isExistsedPath) {
                selectedPaths.remove(last);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Overridden so that every content change also restyles the status bar.
        super.setContentView(layoutResID);
        setupStatusBar();// 更新标题等背景
    }

    // 设置状态栏颜色与样式
    protected void setupStatusBar() {
        // Only on API 23 and up: sets the toolbar color on the status bar and applies the flags
        // built by DisplayUtils from LAYOUT_STABLE; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));
            int flags = DisplayUtils.getSystemUiFlags(this,View.SYSTEM_UI_FLAG_LAYOUT_STABLE,false);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    // 关联基本元素
    private void bindViews() {
        // The ids come from a different R class than the layout, so picprev_activity must contain
        // views with all these ids.
        toolbarTop = findViewById(io.rong.sight.R.id.toolbar_top);
        indexView = (TextView) findViewById(io.rong.sight.R.id.index_total);
        backButton = (ImageView) findViewById(io.rong.sight.R.id.back);
        sendButton = (Button) findViewById(io.rong.sight.R.id.send);
        wholeLayout = findViewById(io.rong.sight.R.id.whole_layout);
        viewPager = (HackyViewPager) findViewById(io.rong.sight.R.id.viewpager);
        toolbarBottom = findViewById(io.rong.sight.R.id.toolbar_bottom);
        // Each CheckButton wraps a container from the layout that holds an image and a text child.
        originCheck = new CheckButton(findViewById(io.rong.sight.R.id.origin_check), R.drawable.pic_origin_check_nor, R.drawable.pic_origin_check_sel);
        selectCheck = new CheckButton(findViewById(io.rong.sight.R.id.select_check), R.drawable.pic_origin_check_nor, R.drawable.pic_origin_check_sel);
        previewVideoView = (ImageView) findViewById(R.id.preview_video_iv);
        // In take-picture mode the original check is made visible.
        if (takePic)
            findViewById(io.rong.sight.R.id.origin_check).setVisibility(View.VISIBLE);
        if(judgeVideo){
            sendButton.setVisibility(View.GONE);
            toolbarBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to returnResult, so the selection and original flag
        // are returned instead of a plain finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);// 没有设置的按键消息全部拿给父类处理
    }

    // 点击自带的返回键会把选中和是否使用原图的信息返回
    private void returnResult() {
        // Finishes with RESULT_OK; in take-picture mode only the takepic flag is returned,
        // otherwise the current selection list.
        Intent i = new Intent();
        i.putExtra("sendOrigin", originCheck.isChecked());// 即使是默认值也是接受到的

        if (takePic)
            i.putExtra("takepic", takePic);
        else
            i.putStringArrayListExtra("SelItemList", selectedPaths);
        setResult(RESULT_OK, i);
        finish();
    }

    // 预览的页面适配器
    private class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, since instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new zoomable view is made for every page and removed again in destroyItem.
            final SketchImageView photoView = new SketchImageView(container.getContext());
            photoView.setZoomEnabled(true);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            String url = photos.get(position).uri;// 获取路径信息
            if(showVideoIcon) {
                previewVideoView.setVisibility(View.VISIBLE);// 具体显示哪张视频,再处理
                showVideoIcon = false;
            }
            // Videos load through Glide from the uri; a uri ending in "gif" in any case loads as
            // an animated GIF with full disk caching; everything else is shown by Sketch. Load
            // errors show the default grid image on the Glide paths.
            if (photos.get(position).type.contains("video"))
                Glide.with(activity).load(url).apply(new RequestOptions().
                        error(R.drawable.pic_grid_image_default)).into(photoView);//视频暂时只用第一帧作为预览获取过来就是正常的
            else if (url.toLowerCase().endsWith("gif"))//如果是gif图
                Glide.with(activity).asGif().load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.pic_grid_image_default)).into(photoView);
            else
                photoView.displayImage(url);// 通过 Sketch 加载
            photoView.setOnClickListener(new View.OnClickListener() {// 点击事件
                @Override
                public void onClick(View v) {
                    // Each tap flips between full screen and normal; the toolbars become
                    // INVISIBLE, so they keep their layout space. Below API 16 the window
                    // fullscreen flag is used, otherwise system UI visibility.
                    fullScreen = !fullScreen;
                    if (fullScreen) {
                        if (Build.VERSION.SDK_INT < 16)
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        else
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_FULLSCREEN);

                        toolbarTop.setVisibility(View.INVISIBLE);
                        toolbarBottom.setVisibility(View.INVISIBLE);
                    } else {
                        if (Build.VERSION.SDK_INT < 16)
                            getWindow().setFlags(
                                    0,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        else
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_VISIBLE);

                        toolbarTop.setVisibility(View.VISIBLE);
                        toolbarBottom.setVisibility(View.VISIBLE);
                    }
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // 计算被选中图片的个数
    private int countSelected() {
        // Counts photos whose path appears in selectedPaths, so entries that match no photo, such
        // as uri strings, are not counted. E.g. 3 photos with 2 matching paths and 1 other entry
        // give 2. Cost grows with photos times selected entries.
        int selectedCount = 0;
        for (int i = 0; i < photos.size(); i++) {
            if (selectedPaths.contains(photos.get(i).path))
                selectedCount++;
        }

        return selectedCount;
    }

    // 更新button的状态与显示的已选个数
    private void updateSendButton() {
        // The first two branches do the same thing: default or custom label, disabled color and no
        // clicks. If the count exceeds maxSelectNum no branch runs and the button keeps its
        // previous text and state.
        int selectedCount = countSelected();
        if (photos.size() == 1 && selectedCount == 0) {// 如果没有图片被选中，则sendButton不可点击,设置sendButton颜色
            if (!TextUtils.isEmpty(sendText))
                sendButton.setText(sendText);
            else
                sendButton.setText(R.string.picsel_toolbar_send);
            sendButton
                    .setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
            sendButton.setEnabled(false);
        } else if (selectedCount == 0) {// 如果没有图片被选中，则sendButton不可点击,设置sendButton颜色
            if (!TextUtils.isEmpty(sendText))
                sendButton.setText(sendText);
            else
                sendButton.setText(R.string.picsel_toolbar_send);
            sendButton
                    .setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
            sendButton.setEnabled(false);
        } else if (selectedCount <= maxSelectNum) {// 已经有图片被选中，则将其设为可点击
            // The label is the send text followed by the count, e.g. with 3 selected and a max of
            // 9 the picsel_toolbar_confirm_num format gets 3 and 9; when unlimited,
            // picsel_toolbar_confirm_num2 gets only 3.
            String sendstr = TextUtils.isEmpty(sendText) ? "确定" : sendText;
            String string = unlimitedMax ? sendstr
                    + String.format(
                    getResources().getString(
                            R.string.picsel_toolbar_confirm_num2),
                    selectedCount) : sendstr
                    + String.format(
                    getResources().getString(
                            R.string.picsel_toolbar_confirm_num),
                    selectedCount, maxSelectNum);
            sendButton.setText(string);
            sendButton
                    .setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
            sendButton.setEnabled(true);
        }
    }

    // 通过View实现check功能的按钮
    private class CheckButton {
        private View root;
        private ImageView icon;
        private TextView label;
        private boolean checked = false;

        private int uncheckedIcon, checkedIcon;//icon为ImageView的原图，uncheckedIcon和checkedIcon为预设资源值

        /**
         * root must contain child views with the image and text ids, and starts in the unchecked
         * look.
         */
        public CheckButton(View root, int iconUncheck, int iconChecked) {
            this.root = root;
            icon = (ImageView) root.findViewById(xtom.frame.R.id.image);
            label = (TextView) root.findViewById(xtom.frame.R.id.text);

            uncheckedIcon = iconUncheck;
            checkedIcon = iconChecked;

            icon.setImageResource(uncheckedIcon);//设置控件背景样式
        }

        /**
         * Changes only the stored flag, the icon and the label color; it fires no listener, so
         * click handlers must call it themselves.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
            icon.setImageResource(checked ? checkedIcon : uncheckedIcon);
            if (this.checked)
                label.setTextColor(0xff2DC4B9);
            else
                label.setTextColor(0xff999999);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setText(int text) {
            label.setText(text);
        }

        public void setText(CharSequence text) {
            label.setText(text);
        }

        /**
         * The listener goes on the whole root container, so the icon and the label both react to
         * taps.
         */
        public void setOnClickListener(View.OnClickListener l) {
            root.setOnClickListener(l);
        }
    }

    // 获取SmartBar的高度
    public static int getSmartBarHeight(Context context) {
        // Reads a public int field through reflection from the platform's internal dimen class and
        // resolves it as a dimension resource; any failure, such as a missing class or field,
        // prints the stack trace and returns 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("mz_action_button_min_height");
            int height = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
