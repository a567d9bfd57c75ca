/*
 * Feeds a ListView with system notices, each row showing time, a large image, title and content.
 * Each row view is inflated once with a TextHolder stored under R.id.TAG, while its plain tag
 * holds the current SysNotice so the listener passed to setaddLisener can read it on click. Images
 * load through the hosting BaseActivity's loadImage.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SysNotice;

import xtom.frame.XtomAdapter;

public class SysNoticeListAdapter  extends XtomAdapter {
	private View.OnClickListener addlisener;
    private String myid = null;

    private ArrayList<SysNotice> teamlist;

    private ListView mListView;
    private int size;
	private org.lanvavo.dingwork.BaseActivity mActivity;

    public SysNoticeListAdapter(Context context, ArrayList<SysNotice> list, ListView mList) {
        super(context);
        this.teamlist = list;
        this.mListView = mList;
        // The list must not be null here or in setList, because size() is read at once.
        size= list.size();
        // The context must be an org.lanvavo.dingwork.BaseActivity, or this cast throws.
        mActivity = (org.lanvavo.dingwork.BaseActivity) context;
    }

    public void setList(ArrayList<SysNotice> teams){
        teamlist = teams;
        size = teams.size();
    }

    public void setaddLisener(View.OnClickListener addlisener) {
        this.addlisener = addlisener;
    }

    @Override
    public int getCount() {
        return teamlist == null ? 0 : teamlist.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list is set; otherwise an index out of range throws.
        return teamlist == null ? null : teamlist.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int viewtype = this.getItemViewType(i);
        if (convertView == null) {
            convertView = get(viewtype);
        }
        SysNotice noticeInfo = teamlist.get(i);
        setData(viewtype, convertView, noticeInfo);
        // The plain tag (the notice) and the keyed R.id.TAG tag (the holder) are separate slots,
        // so setting one does not overwrite the other.
        convertView.setTag(noticeInfo);
        convertView.setOnClickListener(this.addlisener);


        return convertView;

    }

    /**
     * type is ignored: every row uses listitem_notice_system.
     */
    private View get(int type) {
        View view = null;

	        view = LayoutInflater.from(mContext).inflate(R.layout.listitem_notice_system, null);
	        TextHolder h = new TextHolder();
	        findViewText(h, view);
	        view.setTag(R.id.TAG, h);

        return view;
    }

    private void setData(int viewtype, View view, SysNotice noticeInfo) {
        setDataText((TextHolder) view.getTag(R.id.TAG), noticeInfo, viewtype);

    }


    private void setDataText(TextHolder h, SysNotice noticeInfo, int viewtype) {
        String time = noticeInfo.getCreate_time();
        h.timeNotice.setText(time);

            //  设置当缓存不存在时隐藏掉图片 避免显示上条缓存的图片
            if (h.image.getTag() != null && !((String) h.image.getTag()).equals(noticeInfo.getImage_large())) {
                // The image view's own tag holds the last URL requested for it; a recycled view
                // getting a different URL stays invisible until onLoadingComplete shows it again,
                // and stays hidden if the load fails or is cancelled. On the first bind the tag is
                // null and visibility is left as inflated.
                h.image.setVisibility(View.INVISIBLE);
            }
            mActivity.loadImage(noticeInfo.getImage_large(),h.image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
            // Set after the load call so that the next bind of this view compares against this
            // URL.
            h.image.setTag(noticeInfo.getImage_large());
        h.titleTx.setText(noticeInfo.getTitle());
        h.contentTx.setText(noticeInfo.getContent());
    }

    private void findViewText(TextHolder h, View view) {
        h.timeNotice = (TextView) view.findViewById(R.id.notice_time);
        h.image = (ImageView) view.findViewById(R.id.image_notice);
        h.titleTx = (TextView) view.findViewById(R.id.notice_title);
        h.contentTx = (TextView) view.findViewById(R.id.notice_content);
    }


    /**
     * Caches the four views of one row so binding does not repeat findViewById.
     */
    private static class TextHolder {
        TextView timeNotice;
        ImageView image;
        TextView titleTx;
        TextView contentTx;

    }
}
