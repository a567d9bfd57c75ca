/*
 * Shows the picker's pictures and videos in a swipeable full-screen pager, where the user can
 * toggle each item's selection and an original-size flag, then returns the result to the caller.
 * onCreate takes the item list and selected-path list either from saved state or from the picker's
 * static holders, reads limits and flags from intent extras, then wires the checks, the send and
 * back buttons, and the pager. Each toggle updates two pieces of shared state together: the items'
 * selected flags and selectedPaths, through updateSelectedList. The send label and the
 * original-size label are then recomputed from that state. Send returns RESULT_SEND with the
 * chosen Uris, while back returns RESULT_OK with the selection list.
 */
package com.brirobex.photopicker.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.brirobex.photopicker.util.DisplayUtils;
import com.brirobex.filemanager.MimeTypes;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.dingwork.BaseFloatActivity;
import org.lanvavo.dingwork.R;

import xtom.frame.util.ToastUtil;

public class PicturePreviewActivity extends BaseFloatActivity {
    /**
     * Result code used only by the send button; leaving through back or the back key reports
     * RESULT_OK, so the caller can tell sending from leaving.
     */
    public static final int RESULT_SEND = 1;

    /**
     * On a fresh start this is the same list object as the picker's static holder, so selection
     * flags set here change the items held there.
     */
    private ArrayList<PictureSelActivity.PicItem> items;  // 图片列表
    /**
     * Paths in the order they were selected, kept free of repeats as long as every change goes
     * through updateSelectedList; on a fresh non-camera start it is the holder's list itself, and
     * for a camera start a new empty list.
     */
    private ArrayList<String> selectedPaths;
    private boolean isFullScreen;  // 是否全屏
    private View topToolbar;  // 顶部工具栏
    private View bottomToolbar;
    /**
     * Falls back to Integer.MAX_VALUE when the extra is absent, and that value also sets
     * noMaxLimit.
     */
    private int maxSelectNum;
    /**
     * True when opened for a camera shot; it forces selection of the current item and changes what
     * finishWithResult puts in the result.
     */
    private boolean takePic;
    private TextView indexView;
    private View wholeLayout;
    private CheckView originCheck;  // 原图
    private CheckView selectCheck;  // 选中
    private Button sendButton;
    private ImageView backButton;
    private HackyViewPager viewPager;
    private int currentIndex;  // current active page
    /**
     * Set from viewPager.getCurrentItem() in onPageSelected and used to pick the item for the
     * video icon and its playback.
     */
    private int currentPosition;
    /**
     * Optional text shown instead of the formatted maximum-selection message when the limit is
     * reached.
     */
    private String toastMessage;
    private ImageView videoIcon;
    /**
     * Chooses the shape of the send result: a JSON map string when true, an ArrayList of Uris
     * otherwise.
     */
    private boolean fromChat=false;

    private boolean noMaxLimit = false;
    /**
     * Set in onCreate when the first shown item is a video. The page listener is attached after
     * the initial setCurrentItem and never reports that first page, so instantiateItem shows the
     * video icon once and clears this flag.
     */
    private boolean videoPending = false;//用于捕捉视频第一次加载指示其任务是否未完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.picprev_activity);

        if(Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }


        // Read before restoring state, because it decides whether selectedPaths starts empty or
        // comes from the holder.
        takePic = getIntent().getBooleanExtra("takepic", false);
        if(savedInstanceState!=null){
            // Restores the lists written by onSaveInstanceState, instead of the static holders,
            // after the activity is recreated.
            items = savedInstanceState.getParcelableArrayList("ItemList");
            selectedPaths = savedInstanceState.getStringArrayList("SelItemList");
        }else{
            items = PictureSelActivity.AllItemsHolder.items;
            if(takePic)
                selectedPaths=new ArrayList<>();
            else
                selectedPaths= PictureSelActivity.SelectedItemsHolder.paths;
        }


        maxSelectNum = getIntent().getIntExtra("maxselnum", Integer.MAX_VALUE);

        toastMessage = getIntent().getStringExtra("toastmsg");
        fromChat = getIntent().getBooleanExtra("isFromChat", false);
        // Tells updateSendButton to show only the selected count, without an "of max" part.
        if (maxSelectNum == Integer.MAX_VALUE) noMaxLimit = true;

        bindViews();

        // Must follow bindViews, because originCheck is created there.
        originCheck.setChecked(getIntent().getBooleanExtra("sendOrigin", false));

        currentIndex = getIntent().getIntExtra("index",0);

        currentPosition = currentIndex;

        // For example, opening at index 2 of 5 items shows "3/5".
        indexView.setText(String.format("%d/%d", currentIndex + 1, items.size()));  // set page title(current page index)

        if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            wholeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);  // layout behind the status bar

            // Returns 0 when the reflected resource can't be read, and then the bottom toolbar
            // keeps its margins.
            int bottomHeight = getSmartBarHeight(this);
            if (bottomHeight > 0) {
                RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) bottomToolbar.getLayoutParams();  // set button toolbr layout
                vlp.setMargins(0, 0, 0, bottomHeight);
                bottomToolbar.setLayoutParams(vlp);
            }
        }

        // Looks up the platform status bar height by name; if it isn't found the height stays 0
        // and the top toolbar gets no top offset.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");  // top toolbar layout margin for status bar
        int height = 0;
        if (resourceId > 0) {
            height = this.getResources().getDimensionPixelSize(resourceId);
        }
        // The new params keep only the width and height of the current ones, with the status bar
        // height added as a top margin.
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(topToolbar.getLayoutParams());
        tlp.setMargins(0, height, 0, 0);
        topToolbar.setLayoutParams(tlp);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // send button
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                ArrayList<Uri> photos = new ArrayList<Uri>();
                Serializable photoslist=photos;
                Iterator i = items.iterator();
                // Same Uris as photos, each mapped to 1; the LinkedHashMap keeps insertion order,
                // so the JSON lists them in the same order.
                LinkedHashMap<Uri, Integer> photoslistchat = new LinkedHashMap<Uri, Integer>();
                while (i.hasNext()) {
                    PictureSelActivity.PicItem item = (PictureSelActivity.PicItem) i.next();
                    if (item.selected) {

                        photos.add(Uri.parse("file://" + item.path));

                        photoslistchat.put(Uri.parse("file://" + item.path), 1);
                    }
                }
                // When no item is flagged, the current page's item is sent alone and the select
                // check is drawn checked.
                if (photoslistchat.size() == 0) {
                    selectCheck.setChecked(true);
                    photoslistchat.put(Uri.parse("file://" + items.get(currentIndex).path), 1);
                    photos.add(Uri.parse("file://" + items.get(currentIndex).path));

                }
                Gson gson = new Gson();

                String jsonstr = gson.toJson(photoslistchat);

                intent.putExtra("sendOrigin", originCheck.isChecked());
                // A ternary of a String and a Serializable has type Serializable, so both branches
                // go through putExtra(String, Serializable).
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, fromChat?jsonstr:photoslist);
                // The caller gets the path list back and can sync its own selection.
                intent.putStringArrayListExtra("SelItemList", selectedPaths);//把选择图片的列表回传

                setResult(RESULT_SEND, intent);
                finish();
            }
        });

        // original size checkbox
        originCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                originCheck.setChecked(!originCheck.isChecked());

                // Turning the original flag on while nothing is selected also toggles the current
                // item's selection, so the flag is not left on with an empty selection.
                if (originCheck.isChecked() && countSelected() == 0) {  // 如果原图选中状态，检查原始图片是否已经选择, 如Preview界面，选中原图，却没有选择图片时
                    selectCheck.setChecked(!selectCheck.isChecked());
                    items.get(currentIndex).selected = selectCheck.isChecked();  // 更新图片选择状态
                    items.get(currentIndex).selectTime=(System.currentTimeMillis());
                    updateSelectedList(items.get(currentIndex).path, selectCheck.isChecked());
                    updateSendButton();  // 修改send按钮的状态
                }

                // Runs on every toggle, so the size total follows both the flag and any selection
                // change made above.
                updateOriginLabel();
            }
        });

        // select button
        selectCheck.setTextRes(R.string.picprev_select);
        // The check starts at the opening item's flag; after that, onPageSelected keeps it in step
        // with each page.
        selectCheck.setChecked(items.get(currentIndex).selected);
        selectCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit blocks only new selections: with max 9 and 9 already selected, tapping
                // an unchecked item shows a toast, while unchecking is always allowed.
                if (!selectCheck.isChecked() && countSelected() == maxSelectNum) {  // 只有达到最大数量才会限制
                    if (TextUtils.isEmpty(toastMessage)) {
                        String msgFmt = getResources().getString(R.string.picsel_selected_max);
                        // The resource string takes maxSelectNum as its only format argument.
                        String msg = String.format(msgFmt, maxSelectNum);
                        ToastUtil.showToast(PicturePreviewActivity.this, msg);
                    }else{
                        ToastUtil.showToast(PicturePreviewActivity.this, toastMessage);
                    }
                } else {
                    selectCheck.setChecked(!selectCheck.isChecked());
                    // The flag, the time and the path list change together, so countSelected and
                    // selectedPaths stay consistent.
                    items.get(currentIndex).selected = selectCheck.isChecked();  // 切换当前图片的选中状态
                    items.get(currentIndex).selectTime=System.currentTimeMillis();
                    updateSelectedList(items.get(currentIndex).path, selectCheck.isChecked());
                    updateSendButton();
                    updateOriginLabel();
                }
            }
        });
       //初始化用来捕捉视频第一次加载所处状态
        try {
            if(items.get(currentIndex).mimeType.contains("video")) {
                videoPending = true;
            }
        }catch (Exception e){

        }
        // ViewPager
        viewPager.setAdapter(new PreviewPagerAdapter());
        // Runs before the listener is attached, so the first page is not reported to
        // onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                currentIndex = index;

                currentPosition=viewPager.getCurrentItem();
                indexView.setText(String.format("%d/%d", index + 1, items.size()));  // update index

                // Each page change syncs the select check with the newly shown item.
                boolean isSelected = items.get(index).selected;  // 当前index图片的选中状态
                selectCheck.setChecked(isSelected);

                // A "video" substring in the MIME type, such as "video/mp4", shows the play icon.
                if (items.get(currentPosition).mimeType.contains("video")) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }


            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        //点击视频图标时用外部应用播放
        videoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Playback uses videoPath, not the path the pager loads its image from.
                    String videoFilePath = items.get(currentPosition).videoPath;
                    Intent i = new Intent();
                    // The chooser lets the user pick a player; only ActivityNotFoundException is
                    // turned into a toast.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_VIEW);
                    //设置uri和type
                    i.setDataAndType(Uri.fromFile(new File(videoFilePath)) , MimeTypes.getMimeType(videoFilePath));
                    //第二个参数是对话框的标题
                    startActivity(Intent.createChooser(i,"请选择对应的软件打开该附件！"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PicturePreviewActivity.this,"文件错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets the label and enabled state from the restored or shared selection before any tap.
        updateSendButton();  // disable send button

        // A camera picture is always selected: the select check is hidden and the path is added to
        // selectedPaths unless it is already there.
        if (takePic) {
            // force select current pictire if it is from camera
            bottomToolbar.setBackgroundColor(getResources().getColor(R.color.picsel_toolbar));
            findViewById(io.rong.sight.R.id.select_check).setVisibility(View.GONE);
            selectCheck.setChecked(true);
            items.get(currentIndex).selected = true;
            items.get(currentIndex).selectTime=System.currentTimeMillis();
            updateSelectedList(items.get(currentIndex).path, true);
            updateSendButton();
        }

        // Runs after the camera block, so the size total includes a forced camera selection.
        updateOriginLabel();



    }

    /**
     * When the original flag is on, sums the byte lengths of the files in selectedPaths that exist
     * on disk, with missing files adding nothing. A total above 0 is shown after the label via
     * DisplayUtils.formatFileSize; otherwise only the plain label is shown.
     */
    private void updateOriginLabel() {
        if (originCheck.isChecked()) {  // check full size image
            long size = 0;
            if (selectedPaths != null && selectedPaths.size() > 0) {
                for (String path : selectedPaths) {
                    File file = new File(path);
                    if (file.exists()) size += file.length();
                }
            }
            if (size > 0) {
                String total = DisplayUtils.formatFileSize(size);
                originCheck.setText("原图" + "(共" + total + ")");
            } else originCheck.setText("原图");
        } else {
            originCheck.setText("原图");
        }
    }

    /**
     * A linear search finds the first matching path. Checking appends the path only if it is
     * absent, and unchecking removes only that first match, so adding the same path twice never
     * creates a duplicate.
     */
    private void updateSelectedList(String path, boolean checked) {
        boolean existed = false;
        int i = 0;
        for (i = 0; i < selectedPaths.size(); i++) {
            if (selectedPaths.get(i).equals(path)) {
                existed = true;
                break;
            }
        }

        if (checked) {
            if (!existed) selectedPaths.add(path);
        } else {
            // i is an int, so this calls remove by index, using the position left by the break.
            if (existed) selectedPaths.remove(i);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Runs after every inflate so the status bar style is applied once the content view
        // exists.
        applyStatusBarStyle();

    }

    protected void applyStatusBarStyle() {
        // Status bar colour and system UI flags are set only from API 23; older versions keep the
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));

            int uiOptions = DisplayUtils.getSystemUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Must run before any code that uses the view fields; both CheckView wrappers start with the
     * unchecked image.
     */
    private void bindViews() {
        topToolbar = findViewById(io.rong.sight.R.id.toolbar_top);  // top bar layout
        indexView = (TextView) findViewById(io.rong.sight.R.id.index_total);  // page number
        backButton = (ImageView) findViewById(io.rong.sight.R.id.back);  // back button


        sendButton = (Button) findViewById(io.rong.sight.R.id.send);  // send button
        wholeLayout = findViewById(io.rong.sight.R.id.whole_layout);  // whole layout
        viewPager = (HackyViewPager) findViewById(io.rong.sight.R.id.viewpager);  // view pager widget
        bottomToolbar = findViewById(io.rong.sight.R.id.toolbar_bottom);  // bottom bar layout
        originCheck = new CheckView(findViewById(io.rong.sight.R.id.origin_check), R.drawable.pic_origin_check_nor, R.drawable.pic_origin_check_sel);
        selectCheck = new CheckView(findViewById(io.rong.sight.R.id.select_check), R.drawable.pic_origin_check_nor, R.drawable.pic_origin_check_sel);
        videoIcon=(ImageView)findViewById(R.id.preview_video_iv);//指示视频信息框视图
        //回传原图样式控制
        if (takePic) {
            // The origin check is forced visible for camera starts.
            findViewById(io.rong.sight.R.id.origin_check).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // press back button

            // The back key takes the same path as the back button, and returning true consumes the
            // event.
            finishWithResult();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Always reports the original flag. A camera start reports only the takepic flag, and any
     * other start returns selectedPaths so the caller can apply changes made here.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("sendOrigin", originCheck.isChecked());
        if(takePic)
            intent.putExtra("takepic", takePic);
        else {
            intent.putStringArrayListExtra("SelItemList", selectedPaths);
        }
        setResult(RESULT_OK, intent);

        finish();
    }

    // selected image count
    private int countSelected() {
        int count = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {  // selected
                count++;
            }
        }

        return count;
    }

    // check entries number, update both title numbers and send button status
    private void updateSendButton() {
        int selectedCount = countSelected();

        if (items.size() == 1 && selectedCount == 0) {  // only one image available and it is not selected, not as send button
            sendButton.setText(R.string.picsel_toolbar_send);
            sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
            sendButton.setEnabled(false);
        } else if (selectedCount == 0) {
            sendButton.setText(R.string.picsel_toolbar_send);
            sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
            sendButton.setEnabled(false);
        } else if (selectedCount <= maxSelectNum) {
            if (noMaxLimit)
                sendButton.setText(String.format(getResources().getString(R.string.picsel_toolbar_send_num2), selectedCount));
            else
                sendButton.setText(String.format(getResources().getString(R.string.picsel_toolbar_send_num), selectedCount, maxSelectNum));
            sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
            sendButton.setEnabled(true);
        }
    }

    /**
     * Wraps a layout whose image and text children show a two-state check. The checked state lives
     * only in this object and is shown through the image resource and text colour.
     */
    private class CheckView {
        private boolean checked = false;
        private View rootView;
        private ImageView imageView;
        private TextView textView;
        private int uncheckedRes;
        private int checkedRes;

        public CheckView(View view, int res0, int res1) {
            rootView = view;
            imageView = (ImageView) view.findViewById(xtom.frame.R.id.image);
            textView = (TextView) view.findViewById(xtom.frame.R.id.text);

            uncheckedRes = res0;
            checkedRes = res1;

            imageView.setImageResource(uncheckedRes);
        }

        /**
         * Swaps the image between the two resources and sets the text colour to match the state.
         */
        public void setChecked(boolean b) {
            checked = b;
            imageView.setImageResource(checked ? checkedRes : uncheckedRes);

            if (checked)
                textView.setTextColor(0xff2dc4b9);
            else
                textView.setTextColor(0xff999999);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setTextRes(int res) {
            textView.setText(res);
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }

        /**
         * The listener goes on the whole root view, so a tap on either the image or the text
         * toggles the check.
         */
        public void setOnClickListener(OnClickListener l) {
            rootView.setOnClickListener(l);
        }
    }

    // Height of the bottom smart bar, read from an internal dimen via reflection
    public static int getSmartBarHeight(Context context) {
        try {
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("mz_action_button_min_height");

            int height = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Creates a new zoomable image view for each page and removes it when the page is destroyed;
     * each view also serves as its page's key object.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        public PreviewPagerAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Image view
            SketchImageView iv = new SketchImageView(container.getContext());
            iv.setZoomEnabled(true);

            // The view fills the whole page so zooming and full-screen taps cover it.
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            String path = items.get(position).path;
            //控制初次进入时视频加载指示视图的显示时机
            if(videoPending){
                videoIcon.setVisibility(View.VISIBLE);
                videoPending = false;
            }
            // For videos, Glide loads from the item path and falls back to the default grid image
            // on error.
            if (items.get(position).mimeType.contains("video")) {//为视频则取到第一帧
                Glide.with(PicturePreviewActivity.this).load(path)

                        .apply(new RequestOptions().error(R.drawable.pic_grid_image_default))

                        .into(iv);
            } else if (path.toLowerCase().endsWith("gif")) {
                Glide.with(PicturePreviewActivity.this).asGif().load(path)

                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.pic_grid_image_default))
                        .into(iv);
            } else {
                iv.displayImage(path);
            }

            // Click image to toggle full screen mode(hide status bar)
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One flag is shared across all pages, so a tap on any page toggles the same
                    // full-screen state.
                    isFullScreen = !isFullScreen;

                    if (isFullScreen) {
                        // Hide status bar
                        if(Build.VERSION.SDK_INT < 16) {
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }

                        // INVISIBLE rather than GONE keeps the toolbars' layout space, so the
                        // pager does not resize when toggling.
                        topToolbar.setVisibility(View.INVISIBLE);
                        bottomToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        // Show back status bar
                        if(VERSION.SDK_INT < 16) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }

                        topToolbar.setVisibility(View.VISIBLE);
                        bottomToolbar.setVisibility(View.VISIBLE);
                    }
                    }
            });

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem, which added the view and returned it as the page object.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so identity is enough.
            return view == object;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves both lists only when items is non-empty; onCreate reads them back under the same
        // keys.
        if (items != null && items.size() > 0) {
            outState.putParcelableArrayList("ItemList", items);
            outState.putStringArrayList("SelItemList", selectedPaths);
        }
        super.onSaveInstanceState(outState);
    }
}
