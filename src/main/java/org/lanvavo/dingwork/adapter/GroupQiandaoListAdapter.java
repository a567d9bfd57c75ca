/*
 * Fills a ListView with check-in (QianDao) rows from the listitem_group_qiandao layout, using a
 * ViewHolder cached under the R.id.TAG view tag while the plain tag holds the row's QianDao. Each
 * row shows the time, an underlined place, a name that prefers a matching NoteName note, an avatar
 * or coloured placeholder, a remark and up to four thumbnails. An empty list still produces one
 * row whose content is hidden. Tapping the place opens LocationActivity with parsed coordinates.
 * Tapping a thumbnail rebuilds the row's image list from its pipe-separated strings and opens the
 * activity's picture viewer at that index.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class GroupQiandaoListAdapter
        extends XtomAdapter {
    /**
     * A scratch list that lets setDataText index qdpic0–qdpic3 by number. It is refilled and
     * cleared within each bind, so it holds no views between binds.
     */
    ArrayList<ImageView> qdpics = new ArrayList<>();
    DisplayImageOptions options;
    private BaseActivity mActivity;
    private XtomListView mListView;
    private ArrayList<QianDao> qianList;
    /**
     * Reads the QianDao from locationtxt's plain tag and parses lat and lng to doubles. If either
     * fails to parse, the exception is caught and no activity starts.
     */
    private View.OnClickListener locclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            QianDao qianDao = (QianDao) view.getTag();
            Intent intent = new Intent(GroupQiandaoListAdapter.this.mContext, LocationActivity.class);
            String latText = qianDao.lat;
            String lngText = qianDao.lng;
            try {
                double lat = Double.parseDouble(latText);
                double lng = Double.parseDouble(lngText);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("location", qianDao.location);
                intent.putExtra("qiandao_loc", true);
                GroupQiandaoListAdapter.this.mActivity.startActivity(intent);
            } catch (NumberFormatException e) {
            }
        }
    };
    /**
     * hasnum and allnum only feed the first row's header text set through setHasAndAllnum.
     */
    private int allnum;
    private View.OnClickListener imgclicllistener;
    private int hasnum;
    /**
     * When true, even the first row hides its header.
     */
    private boolean no_top;
    private ArrayList<NoteName> note_names;
    private View.OnClickListener moreclicklistener;
    /**
     * Pixel gap between pictures, rounded from a dimension resource; qd_list_pic_left is 70dp
     * converted to pixels.
     */
    private int qd_list_pic_jg;
    private int qd_list_pic_size;
    private int qd_list_pic_left;
    /**
     * Reads the QianDao and thumbnail index from the R.id.type and R.id.index tags. The regex
     * "\\|" is needed because split takes a regular expression and a bare | would be alternation.
     */
    private View.OnClickListener picclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            QianDao qianDao = (QianDao) view.getTag(R.id.type);
            String[] thumbs = qianDao.image_thumb_str.split("\\|");
            String[] images = qianDao.image_str.split("\\|");
            ArrayList<UpImages> upImagesList = new ArrayList<>();
            for (int i = 0; i < thumbs.length; i++) {
                upImagesList.add(new UpImages(thumbs[i], images[i], "", ""));
            }
            int index = (Integer) view.getTag(R.id.index);
            ArrayList<ImageInfos> imageInfosList = new ArrayList<>();
            // Nothing opens when the row has no pictures to show.
            if (upImagesList.size() > 0) {
                for (int j = 0; j < upImagesList.size(); j++) {
                    UpImages upImages = upImagesList.get(j);
                    String url = upImages.getimgurl();
                    String bigUrl = upImages.getimgurlbig();
                    if (!GroupQiandaoListAdapter.this.mActivity.isUploadedOssFile(url) && !url.startsWith("file") && !url.startsWith("http:") && !url.startsWith("https:")) {
                        url = "file://" + url;
                    }
                    if (!GroupQiandaoListAdapter.this.mActivity.isUploadedOssFile(bigUrl) && !bigUrl.startsWith("file") && !bigUrl.startsWith("http:") && !bigUrl.startsWith("https:")) {
                        bigUrl = "file://" + bigUrl;
                    }
                    int picSize = GroupQiandaoListAdapter.this.qd_list_pic_size;
                    int picGap = GroupQiandaoListAdapter.this.qd_list_pic_jg;
                    int picLeft = GroupQiandaoListAdapter.this.qd_list_pic_left;
                    int picSize1 = GroupQiandaoListAdapter.this.qd_list_pic_size;
                    int top = rect.top;
                    int bottom = rect.bottom;
                    // ImageInfos receives the full-size URL first and the thumbnail second.
                    imageInfosList.add(new ImageInfos(bigUrl, url));
                }
                GroupQiandaoListAdapter.this.mActivity.startToShowPicAnimationActivity(index, imageInfosList, true);
            }
        }
    };

    /**
     * The context is cast to BaseActivity, so it must be one; mActivity supplies isUploadedOssFile
     * and the picture viewer. Options match the OKR adapter apart from a corner radius of 6.
     */
    public GroupQiandaoListAdapter(Context context, ArrayList<QianDao> qianList, XtomListView listView) {
        super(context);
        this.qianList = qianList;
        this.mActivity = ((BaseActivity) context);
        this.mListView = listView;
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        // getDimension returns pixels as a float, which is rounded to the nearest int.
        this.qd_list_pic_jg = Math.round(this.mContext.getResources().getDimension(R.dimen.qd_list_pic_jg));
        this.qd_list_pic_size = Math.round(this.mContext.getResources().getDimension(R.dimen.qd_list_pic_size));
        this.qd_list_pic_left = BaseUtil.dip2px(this.mContext, 70.0F);
    }

    public void setnote_names(ArrayList<NoteName> noteNames) {
        this.note_names = noteNames;
    }

    public void setHasAndAllnum(int hasnum, int allnum) {
        this.hasnum = hasnum;
        this.allnum = allnum;
    }

    public void setNo_top(boolean noTop) {
        this.no_top = noTop;
    }

    /**
     * Replaces the reference only; rows change when the list view next rebinds.
     */
    public void setList(ArrayList<QianDao> qianList) {
        this.qianList = qianList;
    }

    /**
     * Listeners are attached during binding, so they should be set before rows are drawn.
     */
    public void setimgListener(View.OnClickListener listener) {
        this.imgclicllistener = listener;
    }

    public void setmoreListener(View.OnClickListener listener) {
        this.moreclicklistener = listener;
    }

    @Override
    public int getCount() {
        if (this.qianList == null) {
            return 0;
        }
        // an empty list still shows one (hidden) row
        return this.qianList.isEmpty() ? 1 : this.qianList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from qianList directly, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views already carry their ViewHolder; new ones get it from get().
        View itemView = convertView;
        if (convertView == null) {
            itemView = get();
        }
        // With an empty list, the single row is bound with a null QianDao, which setData_2 hides
        // before it is touched.
        if (!this.qianList.isEmpty()) {
            QianDao qianDao = this.qianList.get(position);
            setData_2(itemView, qianDao, position);
            itemView.setTag(qianDao);
            return itemView;
        }
        setData_2(itemView, null, position);
        return itemView;
    }

    private View get() {
        // Inflates with a null parent and stores the holder under R.id.TAG, leaving the plain tag
        // free for the QianDao.
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.listitem_group_qiandao, null);
        ViewHolder holder = new ViewHolder();
        findViewText2(holder, itemView);
        itemView.setTag(R.id.TAG, holder);
        return itemView;
    }

    private void setData_2(View itemView, QianDao qianDao, int position) {
        ViewHolder holder = (ViewHolder) itemView.getTag(R.id.TAG);
        // Returns before anything reads qianDao, which is null in the empty case. INVISIBLE keeps
        // the row's height.
        if (this.qianList.isEmpty()) {
            holder.qiandaoLayout.setVisibility(View.INVISIBLE);
            return;
        }
        holder.qiandaoLayout.setVisibility(View.VISIBLE);
        setDataText(holder, qianDao, position);
        // Records the row position on the item view under R.id.index.
        itemView.setTag(R.id.index, Integer.valueOf(position));
    }

    private void setDataText(ViewHolder holder, QianDao qianDao, int position) {
        // The header shows only on the first row when no_top is false; for example, hasnum 3 and
        // allnum 10 give the counts "(3/10)".
        if (!this.no_top && position == 0) {
            holder.topview.setVisibility(View.VISIBLE);
            holder.topview.setText("\u5df2\u7b7e\u5230 (" + this.hasnum + "/" + this.allnum + ")");
        } else {
            holder.topview.setVisibility(View.GONE);
        }
        // Shows the five characters at offsets 11–15, so create_time needs at least 16 characters.
        holder.timetxt.setText(qianDao.create_time.subSequence(11, 16));
        SpannableString locationText;
        // Prefers location unless it is null, empty or a fixed no-location text, then falls back
        // to address, then to empty text. The underline spans the whole chosen string.
        if (!isNull(qianDao.location) && !"\u6682\u65e0\u4f4d\u7f6e".equals(qianDao.location)) {
            locationText = new SpannableString(qianDao.location);
            locationText.setSpan(new UnderlineSpan(), 0, qianDao.location.length(), 0);
        } else if (!isNull(qianDao.address)) {
            locationText = new SpannableString(qianDao.address);
            locationText.setSpan(new UnderlineSpan(), 0, qianDao.address.length(), 0);
        } else {
            locationText = new SpannableString("");
        }
        holder.locationtxt.setText(locationText);
        // The last row shows bottomview and hides the separator line; every other row does the
        // reverse.
        if (position == this.qianList.size() - 1) {
            holder.bottomview.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }
        String nickname = qianDao.nickname;
        // The first NoteName whose uid equals the row's uid supplies the name; otherwise the
        // nickname stays.
        if (this.note_names != null && this.note_names.size() > 0) {
            Iterator<NoteName> iterator = this.note_names.iterator();
            while (iterator.hasNext()) {
                NoteName noteName = iterator.next();
                if (noteName.getuid().equals(qianDao.uid)) {
                    nickname = noteName.getnote_name();
                    break;
                }
            }
        }
        holder.nametxt.setText(nickname);
        // The real avatar is set INVISIBLE rather than GONE, so it keeps its space while
        // color_avatar shows the placeholder.
        if (!isNull(qianDao.avatar)) {
            ImageLoader.getInstance().displayImage(qianDao.avatar, holder.avatar, this.options, null);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            String uid = qianDao.uid;
            // placeholder color chosen by the last digit of the uid
            switch (Integer.parseInt(uid.substring(uid.length() - 1))) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }
            // The placeholder text uses the raw nickname, even when a note name replaced it above;
            // for example, "abcd" shows "cd".
            String originalName = qianDao.nickname;
            int length = originalName.length();
            String shortName = length > 2 ? originalName.substring(length - 2) : originalName;
            holder.avatar_name.setText(shortName);
        }
        if (this.imgclicllistener != null) {
            holder.avatar.setTag(qianDao);
            holder.avatar.setOnClickListener(this.imgclicllistener);
        }
        // More is offered only for more than one sign-in and is tagged with the row's QianDao for
        // moreclicklistener.
        if (qianDao.sign_num > 1) {
            holder.more.setTag(qianDao);
            holder.more.setOnClickListener(this.moreclicklistener);
            holder.more.setVisibility(View.VISIBLE);
        } else {
            holder.more.setVisibility(View.INVISIBLE);
        }
        // An empty remark shows a fixed fallback text instead.
        if (isNull(qianDao.remark)) {
            holder.remarktxt.setText("\u65e0");
        } else {
            holder.remarktxt.setText(qianDao.remark);
        }
        holder.locationtxt.setTag(qianDao);
        holder.locationtxt.setOnClickListener(this.locclicklistener);
        this.qdpics.clear();
        this.qdpics.add(holder.qdpic0);
        this.qdpics.add(holder.qdpic1);
        this.qdpics.add(holder.qdpic2);
        this.qdpics.add(holder.qdpic3);
        // Thumbnail i goes into picture view i, and the unused views up to index 3 are made
        // INVISIBLE. For example, "a|b" fills qdpic0 and qdpic1 and hides qdpic2 and qdpic3.
        if (qianDao.image_str != null && !qianDao.image_str.equals("")) {
            holder.qdpiclayout.setVisibility(View.VISIBLE);
            String[] thumbs = qianDao.image_thumb_str.split("\\|");
            String[] images = qianDao.image_str.split("\\|");
            ArrayList<UpImages> upImagesList = new ArrayList<>();
            for (int i = 0; i < thumbs.length; i++) {
                upImagesList.add(new UpImages(thumbs[i], images[i], "", ""));
                ImageView picView = this.qdpics.get(i);
                picView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(thumbs[i], picView, this.options, null);
            }
            for (int i = thumbs.length; i < 4; i++) {
                this.qdpics.get(i).setVisibility(View.INVISIBLE);
            }
        } else {
            holder.qdpiclayout.setVisibility(View.GONE);
        }
        // Each picture view gets the row's QianDao and a fixed index, which picclicklistener uses
        // to open the viewer at the tapped picture.
        holder.qdpic0.setTag(R.id.type, qianDao);
        holder.qdpic0.setTag(R.id.index, Integer.valueOf(0));
        holder.qdpic0.setOnClickListener(this.picclicklistener);
        holder.qdpic1.setTag(R.id.type, qianDao);
        holder.qdpic1.setTag(R.id.index, Integer.valueOf(1));
        holder.qdpic1.setOnClickListener(this.picclicklistener);
        holder.qdpic2.setTag(R.id.type, qianDao);
        holder.qdpic2.setTag(R.id.index, Integer.valueOf(2));
        holder.qdpic2.setOnClickListener(this.picclicklistener);
        holder.qdpic3.setTag(R.id.type, qianDao);
        holder.qdpic3.setTag(R.id.index, Integer.valueOf(3));
        holder.qdpic3.setOnClickListener(this.picclicklistener);
        // Emptied again so the adapter-wide list keeps no reference to this row's views.
        this.qdpics.clear();
    }

    private void findViewText2(ViewHolder holder, View itemView) {
        holder.timetxt = ((TextView) itemView.findViewById(R.id.timetxt));
        holder.locationtxt = ((TextView) itemView.findViewById(R.id.locationtxt));
        holder.nametxt = ((TextView) itemView.findViewById(R.id.nametxt));
        holder.avatar = ((ImageView) itemView.findViewById(R.id.avatar));
        holder.infolay = itemView.findViewById(R.id.infolay);
        holder.lineimg = ((ImageView) itemView.findViewById(R.id.lineimg));
        holder.more = ((ImageView) itemView.findViewById(R.id.more));
        holder.topview = ((TextView) itemView.findViewById(R.id.topview));
        holder.bottomview = itemView.findViewById(R.id.bottomview);
        holder.color_avatar = itemView.findViewById(R.id.color_avatar);
        holder.color_img = ((ImageView) itemView.findViewById(R.id.color_img));
        holder.avatar_name = ((TextView) itemView.findViewById(R.id.avatar_name));
        holder.qiandaoLayout = ((LinearLayout) itemView.findViewById(R.id.qiandao_layout));
        holder.remarktxt = ((TextView) itemView.findViewById(R.id.remarktxt));
        holder.qdpiclayout = ((LinearLayout) itemView.findViewById(R.id.qdpiclayout));
        holder.qdpic0 = ((ImageView) itemView.findViewById(R.id.qdpic0));
        holder.qdpic1 = ((ImageView) itemView.findViewById(R.id.qdpic1));
        holder.qdpic2 = ((ImageView) itemView.findViewById(R.id.qdpic2));
        holder.qdpic3 = ((ImageView) itemView.findViewById(R.id.qdpic3));
    }

    /**
     * Stored per row under R.id.TAG; fields are filled by findViewText2 when the row is inflated.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView avatar_name;
        View bottomview;
        View color_avatar;
        ImageView color_img;
        View infolay;
        ImageView lineimg;
        TextView locationtxt;
        ImageView more;
        TextView nametxt;
        ImageView qdpic0;
        ImageView qdpic1;
        ImageView qdpic2;
        ImageView qdpic3;
        LinearLayout qdpiclayout;
        LinearLayout qiandaoLayout;
        TextView remarktxt;
        TextView timetxt;
        TextView topview;
    }
}
