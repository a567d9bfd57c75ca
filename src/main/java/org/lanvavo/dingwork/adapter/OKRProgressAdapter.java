/*
 * Binds a list of OKRInfoProgress records to list rows, one row per record, each showing a status
 * icon, a creation time, text, an optional attached file and up to four thumbnails. getView either
 * reuses convertView or inflates a row through get, which stores a ViewHolder as the view tag.
 * setDate then reads that tag back, so every row view must come from get. Poster nicknames can be
 * replaced with names supplied through setnote_names. Tapping a thumbnail hands off to the hosting
 * BaseActivity's picture viewer, and tapping the file row hands off to FileTransferManager.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRInfoProgress;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.view.XtomListView;

public class OKRProgressAdapter extends XtomAdapter {
    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;
    /**
     * Source for getCount, getItemViewType and setDate. The Context-only constructor keeps this
     * empty list, while the other constructors and setOrkList may set it to null, which getCount
     * treats as zero rows.
     */
    private ArrayList<OKRInfoProgress> orkList =  new ArrayList<>();
    /**
     * Cast from the constructor's Context, so a Context that is not a BaseActivity throws
     * ClassCastException at construction. It supplies the picture viewer, the grid layout
     * manager's context and the login user id.
     */
    private BaseActivity mActivity;
    private XtomListView mListView;

    /**
     * Optional uid-to-name overrides for the poster name; null or empty leaves each row's post
     * nickname unchanged.
     */
    private ArrayList<NoteName> note_names;
    private WorkDetail taskInfo;
    public OKRProgressAdapter(Context context) {
        super(context);
        mActivity = (BaseActivity) context;
    }


    public OKRProgressAdapter(Context context, ArrayList<OKRInfoProgress> orkList, XtomListView mListView) {
        super(context);
        this.orkList = orkList;
        mActivity = (BaseActivity) context;
        this.mListView = mListView;
    }


    public OKRProgressAdapter(Context context, ArrayList<OKRInfoProgress> orkList, XtomListView mListView, WorkDetail taskInfo) {
        super(context);
        this.orkList = orkList;
        mActivity = (BaseActivity) context;
        this.mListView = mListView;
        this.taskInfo = taskInfo;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public int getCount() {

            return orkList == null ? 0 : orkList.size();

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view;
        if (convertView == null) {
            view = get(type);
        } else {
            view = convertView;
        }
        // Runs on fresh and recycled views alike, so setDate must set every visibility and text it
        // touches on each call; anything it skips keeps the value from the row the view last
        // showed.
        setDate(view,position,type);
        return view;
    }

    /**
     * Both types inflate the same layout and attach a new ViewHolder with setTag. An unknown type
     * returns null. Inflating with a null parent means the layout root's layout_* attributes are
     * not applied.
     */
    private View get(int type) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        switch (type) {


            case VIEWTYPE_0: {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_okr_progress_add, null);
                findView(holder, view);
                view.setTag(holder);
            }
                break;
            case VIEWTYPE_1: {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_okr_progress_add, null);
                findView(holder, view);
                view.setTag(holder);
            }
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Caches every child view once per inflated row, so binding never calls findViewById; an id
     * missing from the layout leaves its field null.
     */
    private void findView(ViewHolder holder, View view) {
        holder.scheduleStautsImg = (ImageView) view.findViewById(R.id.status_img);
       holder.scheduleTimeTx = (TextView) view.findViewById(R.id.time_txt);
       holder.scheduleContentTx = (TextView) view.findViewById(R.id.content);
        holder.mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        holder.topview = (TextView) view.findViewById(R.id.top);
        holder.schedule_info = (TextView) view.findViewById(R.id.schedule_info);
        holder.bottomview = view.findViewById(R.id.bottom);

        holder.file_lay = view.findViewById(R.id.file_lay);
        holder.file_type_img = (ImageView) view.findViewById(R.id.file_type_img);
        holder.file_name_tx = (TextView) view.findViewById(R.id.file_name_tx);
        holder.file_size_tx = (TextView) view.findViewById(R.id.file_size_tx);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives VIEWTYPE_0, but getCount then returns 0, so any row that is actually
        // shown is VIEWTYPE_1.
        if (orkList == null) {
            return VIEWTYPE_0;
        } else {
            return VIEWTYPE_1;
        }
    }
    static class ViewHolder {


        ImageView scheduleStautsImg;
        TextView scheduleTimeTx;
        TextView scheduleContentTx;
        RecyclerView mRecyclerView;
        TextView topview;
        TextView schedule_info;
        View bottomview;

        View file_lay;
        ImageView file_type_img;
        TextView file_name_tx;
        TextView file_size_tx;
    }
    /**
     * VIEWTYPE_0 binds nothing; VIEWTYPE_1 fills the row from orkList.get(position).
     */
    private void setDate(View view, int position, int type) {
        switch (type) {


            case VIEWTYPE_0:

                break;
            case VIEWTYPE_1:
                final ViewHolder holder = (ViewHolder) view.getTag();
                final OKRInfoProgress okr = orkList.get(position);

                final String file_url = okr.getFile_url();
                // With an attached file, empty content hides the text view instead of showing a
                // placeholder, so the file row alone fills the entry. getContent must not return
                // null here or below.
                if (file_url != null && !file_url.equals("")) {
                    holder.file_lay.setVisibility(View.VISIBLE);
                    setFileInfo(holder.file_lay, holder.file_type_img, holder.file_name_tx, holder.file_size_tx, okr);
                    if (okr.getContent().isEmpty()) {
                        holder.scheduleContentTx.setVisibility(View.GONE);
                    } else {
                        holder.scheduleContentTx.setVisibility(View.VISIBLE);
                        holder.scheduleContentTx.setText(okr.getContent());
                    }
                } else {
                    holder.file_lay.setVisibility(View.GONE);

                    holder.scheduleContentTx.setVisibility(View.VISIBLE);
                    // Without a file, empty content shows a fixed placeholder string, so the row
                    // is never blank.
                    holder.scheduleContentTx.setText(okr.getContent().isEmpty() ? "没有添加内容哦~" : okr.getContent());
                }
                holder.scheduleStautsImg.setImageResource(getResId(okr));

                holder.scheduleTimeTx.setText(BaseUtil.TransDateOKRProgress(okr.getCreate_time()));
                // Top and bottom connectors show only on the first and last rows; with a single
                // row both show, because position 0 equals getCount() - 1.
                holder.topview.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                holder.bottomview.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
                // These lists are created fresh on each bind because the click listener below
                // captures them; sharing them across rows would make a tap open another row's
                // images.
                final ArrayList<String> mPics = new ArrayList<String>();
                final ArrayList<String> mloacalpaths = new ArrayList<String>();
                mPics.clear();
                mloacalpaths.clear();
                // Only values for which isNull is false are added, so gaps close up: image0 empty
                // and image1 set gives mPics of size one. The large images are collected the same
                // way but separately, so the two lists line up by index only if the same slots are
                // filled.
                addpicimg(okr.getImage0(), mPics);

                addpicimg(okr.getImage1(), mPics);
                addpicimg(okr.getImage2(), mPics);
                addpicimg(okr.getImage3(), mPics);
                addpicimg_big(okr.getImage_large0(), mloacalpaths);

                addpicimg_big(okr.getImage_large1(), mloacalpaths);
                addpicimg_big(okr.getImage_large2(), mloacalpaths);
                addpicimg_big(okr.getImage_large3(), mloacalpaths);
                if (mPics.isEmpty()) {
                    holder.mRecyclerView.setVisibility(View.GONE);

                } else {
                    // Recomputed when pictures exist, so that empty content hides the placeholder
                    // set in the no-file branch and the thumbnails stand alone.
                    holder.scheduleContentTx.setVisibility(okr.getContent().isEmpty()?View.GONE:View.VISIBLE);
                    // A new adapter and a four-column GridLayoutManager are set on every bind.
                    // Four columns match the four image slots, so all thumbnails fit on one grid
                    // row.
                    final PictureAdapter3 adapter = new PictureAdapter3(mContext, mPics, false);
                    holder.mRecyclerView.setLayoutManager(new GridLayoutManager(
                            mActivity, 4));
                    holder.mRecyclerView.setAdapter(adapter);
                    final ArrayList<ImageView> allImgs = adapter.getAllImageView();
                    adapter.setOnItemDelLitener2(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped thumbnail's tag is matched against mPics with equals to
                            // find the start index. This local position shadows the row position.
                            // With duplicate paths the first match wins, and no match opens
                            // nothing; for example, a tag equal to the third path gives 2.
                            String clickImgPath = (String) v.getTag();
                            int position = 0;
                            boolean isFind = false;
                            for (String curImgPath : mPics) {
                                if (curImgPath.equals(clickImgPath)) {
                                    isFind = true;
                                    break;
                                }
                                position++;
                            }
                            if (isFind) {
                                ArrayList<ImageInfos> imageLists = new ArrayList<ImageInfos>();
                                int i = 0;
                                for (String presentPicpatn : mPics) {
                                    // allImgs and mloacalpaths are read at the same index as
                                    // mPics. allImgs needs at least as many entries as mPics; a
                                    // missing large path falls back to the thumbnail path.
                                    imageLists.add(getImageInfos(allImgs.get(i),
                                            i < mloacalpaths.size() ? mloacalpaths.get(i) : presentPicpatn, presentPicpatn));
                                    i++;
                                }
                                // The viewer gets every picture of this record, so it can page
                                // through them starting from the tapped index.
                                if (mActivity != null) {
                                    mActivity.startToShowPicAnimationActivity(position,
                                            imageLists, false);
                                }
                            }
                        }
                    });
                    holder.mRecyclerView.setVisibility(View.VISIBLE);
                }
                // With no schedule type the name line is hidden, and getResId picks an icon from
                // the status alone.
                if (isNull(okr.getSchedule_type())) {
                    holder.schedule_info.setVisibility(View.GONE);
                } else {
                    holder.schedule_info.setVisibility(View.VISIBLE);
                    String post_nick = okr.getPost_nickname();

                    String uid = okr.getPost_uid();
                    // The first NoteName whose uid equals post_uid replaces the post nickname.
                    if (!isNull(uid) && note_names != null && note_names.size() > 0) {
                        for (NoteName nn : note_names) {
                            if (nn.getuid().equals(uid)) {
                                post_nick = nn.getnote_name();
                                break;
                            }
                        }
                    }
                    // Types outside 1 to 3 set no text here, so the view keeps whatever text it
                    // already had.
                    switch (okr.getSchedule_type()) {
                        case "1":// 进度汇报
                            holder.schedule_info.setText("汇报人：" + post_nick);
                            break;
                        case "2":// 验收
                            holder.schedule_info.setText("验收人：" + post_nick);
                            break;
                        case "3":// 系统警告
                            holder.schedule_info.setText("系统警告");
                            break;
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Chooses the row icon. With no type or type 1, status "1" gives the ok icon and any other
     * status the failed icon. Type 2 picks between the two check icons the same way, and type 3
     * always uses the miss icon. Any other type keeps the default ok icon. For example, type "2"
     * with status "0" gives task_progress_check_cancel. getSchedule_status must be non-null
     * wherever it is read.
     */
    private int getResId(OKRInfoProgress okr) {
        int resid = R.drawable.okr_sheculde_ok;
        boolean isNull = isNull(okr.getSchedule_type());
        if (isNull) {// 类型为空时按汇报的状态取图标
            resid = okr.getSchedule_status().equals("1") ? R.drawable.okr_sheculde_ok : R.drawable.okr_sheculde_failed;
        } else {
            switch (okr.getSchedule_type()) {
                case "1":// 进度汇报
                    resid = okr.getSchedule_status().equals("1") ? R.drawable.okr_sheculde_ok : R.drawable.okr_sheculde_failed;
                    break;
                case "2":// 验收

                    resid = okr.getSchedule_status().equals("1") ? R.drawable.task_progress_check_ok : R.drawable.task_progress_check_cancel;
                    break;
                case "3":// 系统警告

                    resid = R.drawable.task_progress_miss;
                    break;
            }
        }
        return resid;
    }

    /**
     * True only for paths of at least 5 characters that start with none of "/", "file:", "http:"
     * or "https:". For example, "ab" gives false and "doc/a.pdf" gives true. path must not be null.
     */
    protected boolean isUploadedOssFile(String path) {
        if (path.length() < 5) {
            return false;
        }
        if (path.startsWith("/")) {
            return false;
        }
        if (path.startsWith("file:")) {
            return false;
        }
        if (path.startsWith("http:")) {
            return false;
        }
        if (path.startsWith("https:")) {
            return false;
        }
        return true;
    }

    /**
     * Fills the file row with the name, the size as formatted by FileTypeUtils, and either a type
     * icon or, for picture files, a rounded thumbnail loaded through ImageLoader. It then wires
     * the tap that opens the file.
     */
    private void setFileInfo(View lay, ImageView file_img, TextView file_name, TextView file_size, final OKRInfoProgress okr) {
        final String name = okr.getFile_name();
        file_name.setText(name);
        final long file_size_bytes = okr.getFile_size();
        FileTypeUtils fileTypeUtils = new FileTypeUtils();
        file_size.setText(fileTypeUtils.formatFileSize(file_size_bytes));
        // The icon id doubles as the type test: only when it equals the picture icon is an actual
        // image loaded.
        int iconId = FileUtils.fileTypeImageId_round(name);
        if (iconId == R.drawable.rc_file_icon_picture) {
            // Images are cached on disk only, with an 8-pixel corner radius, and the same
            // placeholder covers loading, an empty URI and failure.
            DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(8))
                    .showImageOnLoading(R.drawable.file_round_pic)
                    .showImageForEmptyUri(R.drawable.file_round_pic)
                    .showImageOnFail(R.drawable.file_round_pic)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            String path;
            path = okr.getFile_url();
            if (isUploadedOssFile(path)) {
                path = "https://oss-bucket.example/" +  path;
            } else if (!path.startsWith("http") && !path.startsWith("file")) {
                path = "file://" + path;
            }
            // Local files are decoded at a 50 by 50 target size through ImageViewAware; remote
            // images use the view's own size.
            if (path.startsWith("file")) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(file_img), options2, new ImageSize(50, 50), null, null);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, file_img, options2);
            }
        } else {
            file_img.setImageResource(iconId);
        }


        lay.setVisibility(View.VISIBLE);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String file_name = name;
                long file_size = file_size_bytes;
                String file_url = okr.getFile_url();
                // A preference keyed by the file URL may map it to another path; when it returns
                // null the URL itself is used. A storage key then gets the host prefix, an http
                // URL is used as it is, and anything else leaves oss_file_url null, so only
                // file_url2 is passed on.
                String file_url2 = PreferenceUtil.getString2(mContext, file_url);
                if (file_url2 == null) {
                    file_url2 = file_url;
                }
                String oss_file_url = null;
                if (isUploadedOssFile(file_url2)) {
                    oss_file_url = "https://oss-bucket.example/" + file_url2;
                } else if (file_url2.startsWith("http")) {
                    oss_file_url = file_url2;
                }
                String luid =   mActivity.getLoginUser().getId();
                com.brirobex.filemanager.FileTransferManager.openFileInfo(mContext, oss_file_url, file_url2, file_name, file_size, null,luid );
            }
        });
    }

    /**
     * Appends the value only when isNull is false; addpicimg_big below does the same for the
     * large-image list.
     */
    private void addpicimg(String image, ArrayList<String> mPics) {
        if (!isNull(image)) {
            mPics.add(image);
        }
    }

    private void addpicimg_big(String image, ArrayList<String> mPics) {
        if (!isNull(image)) {
            mPics.add(image);
        }
    }

    /**
     * Replaces only the reference; the list is not refreshed here, and null is allowed.
     */
    public void setOrkList(ArrayList<OKRInfoProgress> orkList) {
        this.orkList = orkList;
    }

    /**
     * Returns ImageInfos(originPath, thumbnailPath) whether or not img is null.
     */
    public ImageInfos getImageInfos(ImageView img,
                                    String originPath, String thumbnailPath) {
        ImageInfos imageInfo = null;
        if (img != null) {
            Rect frame = new Rect();
            img.invalidate();
            img.getGlobalVisibleRect(frame);
            imageInfo = new ImageInfos(originPath, thumbnailPath);
        } else {
            imageInfo = new ImageInfos(originPath, thumbnailPath);
        }

        return imageInfo;
    }
}
