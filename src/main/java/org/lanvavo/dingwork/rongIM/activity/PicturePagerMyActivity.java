/*
 * Shows the image messages of one chat conversation in a swipeable pager, starting on the image
 * passed in the "message" extra. onCreate asks the Rong IM client for earlier and later image
 * messages around that one, and each batch is merged into ImageAdapter's ordered list, with
 * earlier images put in front and later ones appended. Selecting a page updates mCurrentIndex,
 * loads that page's full-size image, and fetches another batch when the first or last page is
 * reached. Each shown bitmap is scanned for a barcode with ZXing, and the shared codeBt and saveBt
 * buttons follow the current page. Decoded text goes through handleDecode, and saving runs
 * SaveImgTask once storage permission is held.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageAware;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.plugin.image.AlbumBitmapCacheHelper;
import io.rong.imkit.plugin.image.HackyViewPager;
import io.rong.imlib.RongCommonDefine.GetMessageDirection;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.GroupPageActivity2;
import org.lanvavo.dingwork.activity.QrCodeResultActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class PicturePagerMyActivity extends BaseActivity {
    private static final String TAG = "PicturePagerMyActivity";
    /**
     * Batch size for each history request, so one request in either direction adds up to 10 images
     * relative to its anchor message.
     */
    private static final int IMAGE_MESSAGE_COUNT = 10;

    /**
     * Holds the image to save while the storage permission request is pending;
     * onRequestPermissionsResult reads it back.
     */
    private Uri ImgUri;
    private int mCurrentMessageId;
    private ImageMessage mCurrentImageMessage;
    private String mTargetId = null;
    /**
     * Adapter position of the page on screen. Only the page at this position starts a full-size
     * download and changes the shared saveBt and codeBt.
     */
    private int mCurrentIndex = 0;
    private HackyViewPager mViewPager;
    /**
     * True from onCreate until the first FRONT result (or its error) attaches the adapter. While
     * it is true, addData drops a later-image batch if the list already holds items.
     */
    private boolean isFirstTime = false;
    private ImageAdapter mImageAdapter;
    private Conversation.ConversationType mConversationType;
    /**
     * Wrapper of the last full-size download started. It is cancelled before the next one starts,
     * so one large download runs at a time.
     */
    private ImageAware mDownloadingImageAware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fr_photo);

        // The message content is cast to ImageMessage, so any other content type throws
        // ClassCastException here.
        Message msg = getIntent().getParcelableExtra("message");
        mCurrentImageMessage = (ImageMessage) msg.getContent();
        mConversationType = msg.getConversationType();
        mCurrentMessageId = msg.getMessageId();
        mTargetId = msg.getTargetId();

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mImageAdapter = new ImageAdapter();
        // Set before the two requests so that the FRONT callback, whichever request answers first,
        // is the one that attaches the adapter and picks the start page.
        isFirstTime = true;
        AlbumBitmapCacheHelper.init (this);
        // FRONT loads images before the opened one and BEHIND loads images after it, both anchored
        // on its id. The FRONT callback appends the opened image itself.
        getConversationImageUris(mCurrentMessageId, GetMessageDirection.FRONT);
        getConversationImageUris(mCurrentMessageId, GetMessageDirection.BEHIND);
        setoutanimation(1);
        // These overlay buttons are shared by all pages; isCanSave and isHaveCode only change them
        // for the page at mCurrentIndex.
        saveBt = (ImageButton) findViewById(R.id.saveBt);
        codeBt = (ImageButton) findViewById(R.id.codeBt);
    }

    /**
     * Asks for up to IMAGE_MESSAGE_COUNT messages of type "RC:ImgMsg" from messageId in the given
     * direction, turns them into ImageInfo entries and merges them into the adapter. Without a
     * conversation type or target id no request is made, so the pager never gets an adapter.
     */
    private void getConversationImageUris(int messageId, final GetMessageDirection direction) {
        if (mConversationType == null || TextUtils.isEmpty(mTargetId)) {
            return;
        }

        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, "RC:ImgMsg", messageId, IMAGE_MESSAGE_COUNT, direction, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                ImageInfo imageInfo;
                ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                if (messages != null) {
                    // FRONT results are reversed before use, so the batch is prepended in the
                    // opposite of the order the client returned it.
                    if (direction.equals(GetMessageDirection.FRONT)) {
                        Collections.reverse(messages);
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        Message message = messages.get(i);
                        MessageContent content = message.getContent();
                        if (content instanceof ImageMessage) {
                            ImageMessage imageMessage = (ImageMessage) content;
                            // The local copy is preferred and the remote address is used
                            // otherwise. Entries with no thumbnail or no usable uri are skipped.
                            Uri originUri = imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri();
                            if (imageMessage.getThumUri() == null || originUri == null) {
                                continue;
                            }
                            imageInfo = new ImageInfo(message.getMessageId(), imageMessage.getThumUri(), originUri);
                            imageInfos.add(imageInfo);
                        }
                    }
                }
                // First FRONT result: the opened image goes at the end of the earlier images and
                // the pager starts on it. Example: 3 earlier images give a list of 4 and start
                // index 3. If the BEHIND batch came first, addData already put it in the empty
                // list, and this batch is prepended ahead of it, so index 3 still holds the opened
                // image.
                if (direction.equals(GetMessageDirection.FRONT) && isFirstTime) {
                    int messageId = mCurrentMessageId;
                    Uri thumUri = mCurrentImageMessage.getThumUri();
                    Uri originUri = mCurrentImageMessage.getLocalUri() == null ? mCurrentImageMessage.getRemoteUri() : mCurrentImageMessage.getLocalUri();

                    imageInfo = new ImageInfo(messageId, thumUri, originUri);
                    imageInfos.add(imageInfo);
                    mImageAdapter.addData(imageInfos, direction.equals(GetMessageDirection.FRONT));
                    mViewPager.setAdapter(mImageAdapter);
                    isFirstTime = false;
                    mViewPager.setCurrentItem(imageInfos.size() - 1);
                    mCurrentIndex = imageInfos.size() - 1;
                } else if (imageInfos.size() > 0) {
                    mImageAdapter.addData(imageInfos, direction.equals(GetMessageDirection.FRONT));
                    // getItemPosition returns POSITION_NONE, so this rebuilds every page instead
                    // of leaving views at stale positions.
                    mImageAdapter.notifyDataSetChanged();
                    if (direction.equals(GetMessageDirection.FRONT)) {
                        mViewPager.setCurrentItem(imageInfos.size());
                        mCurrentIndex = imageInfos.size();
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only a failed first FRONT request is handled. It runs onSuccess(null), which
                // still attaches the adapter with the opened image and any later images already
                // stored. Other errors leave the list unchanged.
                if (direction.equals(GetMessageDirection.FRONT) && isFirstTime) {
                    onSuccess(null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released and then initialised again with this activity, in that order.
        AlbumBitmapCacheHelper.getInstance().uninit();
        AlbumBitmapCacheHelper.init (this);
    }

    /**
     * Pager adapter over mImageList. Pages are inflated new for each position, and each page's
     * view id is set to its position so onPageSelected and destroyItem can find it by position.
     */
    private class ImageAdapter extends PagerAdapter {
        private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
        /**
         * A tap anywhere on the photo closes the screen.
         */
        private View.OnClickListener imgOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        /**
         * Inflates one page and keeps its widgets in a ViewHolder tag, which updatePhotoView and
         * destroyItem read back. The page's own save button copies that entry's large image.
         */
        private View newView(Context context, final ImageInfo imageInfo){
            View view = LayoutInflater.from(context).inflate(R.layout.rc_my_picture_img, null);

            ViewHolder holder = new ViewHolder();
            holder.progressBar = (ProgressBar) view.findViewById(R.id.rc_progress);
            holder.progressText = (TextView) view.findViewById(R.id.rc_txt);
            holder.save_btn = view.findViewById(R.id.save_btn);
            holder.code_btn = view.findViewById(R.id.code_btn);
            holder.photoView = (SketchImageView) view.findViewById(R.id.rc_photoView);

            holder.save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri largeImageUri = imageInfo.getLargeImageUri();
                    copy(largeImageUri);
                }
            });

            holder.photoView.setOnClickListener(imgOnclickListener);
            holder.photoView.setZoomEnabled(true);
            view.setTag(holder);

            return view;
        }

        /**
         * An empty list takes the batch as it is. Otherwise FRONT batches go in front and other
         * batches go after. Example: list [A,B] with FRONT batch [X,Y] becomes [X,Y,A,B].
         */
        public void addData(ArrayList<ImageInfo> imageInfos, boolean isFront) {
            if (imageInfos == null || imageInfos.size() == 0) {
                return;
            }
            if (mImageList.size() == 0) {
                mImageList.addAll(imageInfos);
            } else {
                // Only the first incoming item is checked against existing ids; if it is already
                // present, the whole batch is dropped. While isFirstTime is still true, a
                // non-empty list ignores new later-image data.
                if (isFront && !isDuplicate(imageInfos.get(0).getMessageId())) {
                    // The old items are copied aside, the list is refilled with the new batch, and
                    // the old items are appended after it.
                    ArrayList<ImageInfo> temp = new ArrayList<ImageInfo>();
                    temp.addAll(mImageList);
                    mImageList.clear();
                    mImageList.addAll(imageInfos);
                    mImageList.addAll(mImageList.size(), temp);
                } else if (!isFirstTime && !isDuplicate(imageInfos.get(0).getMessageId())) {
                    mImageList.addAll(mImageList.size(), imageInfos);
                }
            }
        }

        /**
         * Linear scan by message id, so the cost grows with the number of images loaded.
         */
        private boolean isDuplicate(int messageId){
            for (ImageInfo info : mImageList) {
                if (info.getMessageId() == messageId) {
                    return true;
                }
            }
            return false;
        }

        public ImageInfo getItem(int postion) {
            return mImageList.get(postion);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RLog.i("PicturePagerMyActivity", "instantiateItem.position:" + position);
            View imageView = newView(container.getContext(),mImageList.get(position));
            updatePhotoView(position,imageView);
            // The position is used as the view id, which is how findViewById(position) finds this
            // page later.
            imageView.setId(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RLog.i("PicturePagerMyActivity", "destroyItem.position:" + position);
            // The page is found by its position id rather than through object, and its image is
            // cleared before the view is removed.
            ViewHolder holder = (ViewHolder) container.findViewById(position).getTag();
            holder.photoView.setImageURI((Uri) null);
            container.removeView((View) object);
        }

        public class ViewHolder{
            SketchImageView photoView ;
            ProgressBar progressBar;
            TextView progressText;
            View save_btn;
            View code_btn;
        }

        @Override
        public int getItemPosition(Object object) {
            // Prepending shifts every position and the ids tied to them, so all pages are dropped
            // and rebuilt on each data change.
            return POSITION_NONE;
        }

        /**
         * Picks one of three paths. If the large image is already on disk (a non-http file path,
         * or an ImageLoader disk-cache entry), it is decoded and save is enabled. Otherwise a page
         * that is not current shows only its thumbnail. Otherwise the current page downloads the
         * full image with progress.
         */
        private void updatePhotoView(final int position, final View imageView) {
            final ViewHolder holder = (ViewHolder) imageView.getTag();
            // The per-page code button stays hidden on every path; decoded codes are offered only
            // through the shared codeBt.
            holder.code_btn.setVisibility(View.GONE);
            final Uri largeImageUri = mImageList.get(position).getLargeImageUri();
            final Uri thumbUri = mImageList.get(position).getThumbUri();
            if (largeImageUri == null || thumbUri == null) {
                RLog.e(TAG, "large uri and thumbnail uri of the image should not be null.");
                return;
            }
            File file = null;
            // Any scheme other than http or https is read as a local file path. A null scheme
            // falls through to the disk-cache lookup.
            if (largeImageUri.getScheme() != null && !largeImageUri.getScheme().startsWith("http") && !largeImageUri.getScheme().startsWith("https")) {
                file = new File(largeImageUri.getPath());
            } else {
                file = ImageLoader.getInstance().getDiskCache().get(largeImageUri.toString());
            }
            if (file != null && file.exists()) {
                AlbumBitmapCacheHelper.getInstance ().addPathToShowlist (file.getAbsolutePath ());
                // The code handles both cases: a bitmap returned at once is shown now, and one
                // delivered later through the callback replaces whatever is showing. The position
                // is passed along as extra data.
                Bitmap b = AlbumBitmapCacheHelper.getInstance().getBitmap(file.getAbsolutePath(), 0, 0,
                        new AlbumBitmapCacheHelper.ILoadImageCallback() {
                            @Override
                            public void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects) {
                                if (bitmap != null) {
                                    holder.photoView.setImageBitmap(bitmap);
                                    isHaveCode (position, holder, bitmap);
                                }
                            }
                        }, position);
                if (b != null) {
                    holder.photoView.setImageBitmap(b);
                    isHaveCode (position, holder, b);
                } else {
                    // Until the large bitmap arrives the thumbnail is shown.
                    // Drawable.createFromPath returns null when the file can't be decoded, so the
                    // barcode scan is skipped then.
                    Drawable drawable = Drawable.createFromPath(thumbUri.getPath());
                    holder.photoView.setImageDrawable(drawable);
                    if (drawable != null) {
                        Bitmap codeBitmap = ((BitmapDrawable)drawable).getBitmap();
                        isHaveCode (position, holder, codeBitmap);
                    }
                }
                // Save is enabled as soon as the file exists, even before its bitmap is decoded.
                isCanSave (position, true, mImageList.get(position));
                return;
            }

            // Pages that are not current never start a download. When such a page is selected,
            // onPageSelected calls this again and reaches the download path below.
            if (position != mCurrentIndex) {
                Drawable drawable = Drawable.createFromPath(thumbUri.getPath());
                holder.photoView.setImageDrawable(drawable);
                if (drawable != null) {
                    Bitmap codeBitmap = ((BitmapDrawable)drawable).getBitmap();
                    isHaveCode (position, holder, codeBitmap);
                }
                return;
            }

            ImageViewAware imageAware = new ImageViewAware(holder.photoView);
            // Cancelling the previous task stops the last page's transfer when the user swipes on.
            if (mDownloadingImageAware != null) {
                ImageLoader.getInstance().cancelDisplayTask(mDownloadingImageAware);
            }

            // The thumbnail is the placeholder for the empty, loading and failed states. The
            // listener switches the progress widgets, and on completion enables save and scans the
            // image.
            ImageLoader.getInstance().displayImage(largeImageUri.toString(), imageAware, createDisplayImageOptions(thumbUri), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.save_btn.setVisibility(View.GONE);
                    holder.code_btn.setVisibility(View.GONE);
                    holder.progressText.setText("0%");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.save_btn.setVisibility(View.GONE);
                    holder.code_btn.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    isCanSave (position, true, mImageList.get(position));
                    isHaveCode (position, holder, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.save_btn.setVisibility(View.GONE);
                    holder.code_btn.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int current, int total) {
                    // Integer percentage. Example: 30000 of 120000 bytes gives 3000000 / 120000 =
                    // 25, so "25%" is shown.
                    holder.progressText.setText((int) ((current * 100) / total) + "%");
                    // When every byte has arrived the progress widgets are hidden and save is
                    // enabled, even before onLoadingComplete fires.
                    if (current == total) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        isCanSave (position, true, mImageList.get(position));
                    } else {
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.save_btn.setVisibility(View.GONE);
                        holder.code_btn.setVisibility(View.GONE);
                    }
                }
            });
            // Recorded after the start so the next call to this method can cancel it.
            mDownloadingImageAware = imageAware;
        }

        /**
         * Decodes the bitmap on the calling thread with codeResult. Only when a code is found and
         * this page is current does codeBt become visible with a handler that passes the text to
         * handleDecode. A missing bitmap or empty result hides codeBt for the current page.
         */
        private void isHaveCode(final int position, ViewHolder holder, final Bitmap bitmap){
            if (bitmap == null) {
                if (mCurrentIndex == position) {
                    codeBt.setVisibility(View.GONE);
                }
                holder.code_btn.setVisibility(View.GONE);
                holder.code_btn.setOnClickListener(null);
                return;
            }
            final String codeResult = codeResult (bitmap);
            if (TextUtils.isEmpty (codeResult)) {
                if (mCurrentIndex == position) {
                    codeBt.setVisibility(View.GONE);
                }
                holder.code_btn.setVisibility(View.GONE);
                holder.code_btn.setOnClickListener(null);
            } else {
                if (mCurrentIndex == position) {
                    codeBt.setVisibility(View.VISIBLE);
                    codeBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleDecode(codeResult);
                        }
                    });
                }
                holder.code_btn.setVisibility(View.GONE);
                holder.code_btn.setOnClickListener(null);
            }
        }

        /**
         * Has an effect only when position is the current page. Every caller here passes true, so
         * saveBt is shown with a handler that copies this entry's large image.
         */
        private void isCanSave(final int position, boolean istrue, final ImageInfo imageInfo){
            if (mCurrentIndex == position) {
                if (istrue) {
                    saveBt.setVisibility(View.VISIBLE);
                    saveBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri largeImageUri = imageInfo.getLargeImageUri();
                            copy(largeImageUri);
                        }
                    });
                } else {
                    saveBt.setVisibility(View.GONE);
                    saveBt.setOnClickListener(null);
                }
            }
        }

        /**
         * The thumbnail is decoded once and used for all three placeholder states. Images are
         * cached only on disk, so returning to a page reads the disk cache again. RGB_565 uses 2
         * bytes per pixel instead of 4 for ARGB_8888. The Handler is bound to the thread that
         * builds the options.
         */
        private DisplayImageOptions createDisplayImageOptions(Uri uri) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            Drawable smallImageDrawable = Drawable.createFromPath(uri.getPath());
            return builder.resetViewBeforeLoading(false)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(smallImageDrawable)
                    .showImageOnFail(smallImageDrawable)
                    .showImageOnLoading(smallImageDrawable)
                    .handler(new Handler())
                    .build();
        }
    }

    /**
     * On selection the index is updated first, so the refreshed page counts as current. At the
     * last page a BEHIND batch is requested from its message id, and at the first page a FRONT
     * batch. With a single image, position 0 is also the last page, so only BEHIND is asked for.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            RLog.i("PicturePagerMyActivity", "onPageSelected. position:" + position);
            mCurrentIndex = position;

            // Null when the pager has not yet built the view with this id.
            View imageView = mViewPager.findViewById(position);
            if (imageView != null) {
                mImageAdapter.updatePhotoView(position,imageView);
            }

            if (position == mImageAdapter.getCount() - 1) {
                getConversationImageUris(mImageAdapter.getItem(position).getMessageId(), GetMessageDirection.BEHIND);
            } else if (position == 0) {
                getConversationImageUris(mImageAdapter.getItem(position).getMessageId(), GetMessageDirection.FRONT);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * One pager entry: the message id used for duplicate checks and history anchors, the
     * thumbnail, and the uri of the full image.
     */
    private class ImageInfo {
        private int messageId;
        private Uri largeImageUri;
        private Uri thumbUri;

        /**
         * The constructor takes the thumbnail before the large uri, the reverse of the field
         * order.
         */
        ImageInfo(int messageId, Uri thumbUri, Uri largeImageUri) {
            this.messageId = messageId;
            this.thumbUri = thumbUri;
            this.largeImageUri = largeImageUri;
        }

        public int getMessageId() {
            return messageId;
        }

        public Uri getLargeImageUri() {
            return largeImageUri;
        }

        public Uri getThumbUri() {
            return thumbUri;
        }
    }

    /**
     * The base-class hooks below are left empty; this screen sets itself up in onCreate.
     */
    @Override
    protected void getExras() {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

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
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /**
     * Held in a field so the dialog's button handlers can dismiss it.
     */
    private AlertDialog dlg;
    ImageButton saveBt;
    ImageButton codeBt;

    public void handleDecode(String result) {
        String code_url = getSysInitInfo().getsys_website_url();
        String typeCode0 = code_url+"?usercode=";
        String typeCode1 = code_url+"?group_code=";
        String typeCode2 = code_url+"?code=";
        boolean isUnKnow = false;
        boolean isjoinGroup = false;
        boolean isWeb = false;
        if (result.startsWith(typeCode2)) {//进群或是加人
            if (result.startsWith(typeCode0)){//usercode加人
                isUnKnow = true;
            }else if (result.startsWith (typeCode1)) {//群二维码
                if (result.contains ("&user_code=")){//群二维码，进群
                    isjoinGroup = true;
                }else {//群二维码，登录才能操作的
                    isUnKnow = true;
                }
            } else if (result.startsWith ("http://")) {//链接
                isWeb = true;
            } else {
                isUnKnow = true;
            }
        }else if(result.startsWith(typeCode1)) {
            if (result.contains ("&user_code=")){//群二维码，进群
                isjoinGroup = true;
            }else {//群二维码，登录才能操作的
                isUnKnow = true;
            }
        }else{
            isUnKnow = true;
        }
        // Every path above sets exactly one flag, so exactly one of these three actions runs.
        if (isUnKnow) {
            Intent intent = new Intent(mappContext,QrCodeResultActivity.class);
            intent.putExtra("qrcodestr",result);
            startActivity(intent);
        } else if(isjoinGroup){
            checkGroup(result);
        } else if(isWeb){
            webdialog(result);
        }
    }

    /**
     * show() comes before setContentView because AlertDialog installs its own layout when it is
     * first shown, which would replace content set earlier. OK parses the text as a Uri and starts
     * an ACTION_VIEW intent for it.
     */
    protected void webdialog(final String webpath){
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my3);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView ok = (TextView) window.findViewById(R.id.ok);

        title.setText("是否打开链接");
        msg.setText(webpath);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Uri uri = Uri.parse(webpath);
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });
    }

    /**
     * Obtained on first use in checkGroup and reused afterwards.
     */
    private GroupListDBClient mGroupClient;
    private void checkGroup(String result){
        String code_url = getSysInitInfo().getsys_website_url();
        // The group id is the text after "?group_code=" up to the first "&", minus 10000; e.g.
        // "...?group_code=10025&user_code=x" gives "25". Text that is not an integer is shown
        // as an unknown code.
        String groupid = result.substring((code_url+"?group_code=").length(), result.length());
        String[] spis = groupid.split("&");
        String spip0 = spis[0];
        int groupidString;
        try {
            groupidString = Integer.parseInt(spip0);
        } catch (NumberFormatException e) {
            Intent intent = new Intent(mappContext,QrCodeResultActivity.class);
            intent.putExtra("qrcodestr",result);
            startActivity(intent);
            return;
        }
        String group_id = String.valueOf(groupidString-10000);
        if (mGroupClient == null) {
            mGroupClient = GroupListDBClient.get(mappContext);
        }
        // Looks for the group in the local list for the current user. If it is found, its home
        // page opens with the Group object; otherwise GroupPageActivity2 opens with the id string,
        // fromtype 3 and the scan label.
        Group queryGroup = mGroupClient.select(group_id,getCurrentUser().getId());
        if (queryGroup != null) {
            Intent intent = new Intent(mappContext,GroupHomePageActivity.class);
            intent.putExtra("groupinfo",queryGroup);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mappContext, GroupPageActivity2.class);
            intent.putExtra("fromtype",3);
            intent.putExtra("groupidstr",group_id);
            intent.putExtra("fromstr","扫一扫");
            startActivity(intent);
        }
    }

    /**
     * Returns an empty string when decoding throws NotFoundException, and isHaveCode treats that as "no code
     * found".
     */
    private String codeResult(Bitmap mBitmap){
        // The rgb2YUV bytes are read as a luminance plane over the whole bitmap. Crop offset is
        // 0,0 at full size, and false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource (rgb2YUV (mBitmap), mBitmap.getWidth (), mBitmap.getHeight (), 0, 0, mBitmap.getWidth (), mBitmap.getHeight (), false);
        BinaryBitmap mBitmapc = new BinaryBitmap (new HybridBinarizer (source));
        // MultiFormatReader tries every barcode format it supports on the binarized image.
        MultiFormatReader reader = new MultiFormatReader ();
        String result = "";
        try {
            result = reader.decode (mBitmapc).getText ();
        } catch (NotFoundException e) {
            e.printStackTrace ();
        }
        return result;
    }

    /**
     * 将bitmap的图片信息转成yuv数据
     * @param bitmap
     * @return yuv数据
     */
    public byte[] rgb2YUV(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int pixels[] = new int[size];
        // The array is sized for a 4:2:0 frame, 1.5 times the pixel count. Only the first
        // width*height bytes, the luma plane that codeResult reads, are filled; the rest stay
        // zero.
        byte[] yuv = new byte[size * 3/2];
        // Y,U,V
        int y, u, v;
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // r,g,b
        int r, g, b;
        int indexY = 0;
        // One luma byte per pixel in row-major order. With the integer formula, all channels at
        // 255 give ((220*255+128)>>8)+16 = 235, and all at 0 give 16.
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The alpha byte is masked off before the channels are read from the low bytes
                // upward.
                int pixel = pixels[j * width + i] & 0xffffff;
                r = pixel & 0xff;
                g = (pixel >> 8) & 0xff;
                b = (pixel >> 16) & 0xff;
                // rgb to yuv
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                // clip y
                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                // only the Y plane is written
                yuv[indexY++] = (byte) y;
            }
        }
        return yuv;
    }

    @Override
    public void finish() {
        super.finish ();
        overridePendingTransition (R.anim.none, R.anim.alpha_out3);
    }

    /**
     * Without storage permission it asks for it (request code 100), and onRequestPermissionsResult
     * starts the save later. Otherwise SaveImgTask starts now. Returns true in both branches.
     */
    private boolean copy(Uri uri){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
            // The permission result always arrives after this method returns, so the uri is stored
            // in time for it.
            ImgUri = uri;
        }else{
            new SaveImgTask().execute(uri);
        }
        return true;
    }

    /**
     * Runs the save off the main thread and returns the saved path, or null on failure, to
     * onPostExecute.
     */
    private class SaveImgTask extends AsyncTask<Uri,Void,String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Uri... params) {
            Uri uri = params[0];
            FileInputStream fis = null;
            String uriString = uri.toString();
            FileOutputStream fos = null;

            // First try: copy the ImageLoader disk-cache file for this uri byte for byte.
            File file = ImageLoader.getInstance().getDiskCache().get(uri.toString());
            //通过文件拷贝来获取原始文件，如果文件拷贝失败，则采用imageloader的方式来获取图片
            if (file != null) {
                try{
                    fis = new FileInputStream(file);
                    int slashIndex = uriString.lastIndexOf("/");

                    // The name comes from the current time in milliseconds, with a .jpg suffix
                    // whatever the source format.
                    String fileName = "chat_"+System.currentTimeMillis()+".jpg";

                    String path = FileUtil.getUserImagesDir(mappContext)+ fileName;
                    fos = new FileOutputStream(path, false);

                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    while ((count = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }

                    fis.close();
                    fos.close();

                    return path;
                }catch (Exception e){
                    FileUtil.closeQuietly(fis);
                    FileUtil.closeQuietly(fos);
                    // Cleared so the catch below does not close this stream again or delete a file
                    // it didn't create.
                    fos = null;
                }
            }

            // Second try: load the bitmap synchronously through ImageLoader and write it as a
            // quality-100 JPEG. The name is the text after the last "/", so ".../abc.jpg" gives
            // "abc.jpg"; with no "/", lastIndexOf returns -1 and the whole string is used.
            String path = null;
            try {
                int slashIndex = uriString.lastIndexOf("/");
                String fileName = uriString.substring(slashIndex + 1);
                path = FileUtil.getMyFilesPath(mappContext)+ fileName;
                fos = new FileOutputStream(path, false);

                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uriString);

                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                fos.flush();
                fos.close();
                return path;
            }catch(Exception e){
                // A partly written file is deleted only when this attempt had opened its stream.
                if (fos != null) {
                    FileUtil.closeQuietly(fos);
                    new File(path).delete();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if(!isNull(result)){
                String toast = "图片已保存至如下路径: "+ result;
                ToastUtil.showToast(mappContext, toast);
                // The media-scanner broadcast asks the system to index the new file so it appears
                // in gallery apps.
                PicturePagerMyActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(result))));
            }else{
                ToastUtil.showToast(mappContext, "保存失败!");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 100:
                // Request code 100 comes from copy. Index 0 is the read permission and index 1 the
                // write permission, in the order they were requested.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    new SaveImgTask().execute(ImgUri);
                }else{
                    ToastUtil.showToast(mappContext, "图片保存失败!");
                }
                break;
            default:break;
        }
    }


}
