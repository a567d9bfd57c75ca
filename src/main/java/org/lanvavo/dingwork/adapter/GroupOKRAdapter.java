package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.view.OKRMonthView;

import xtom.frame.XtomAdapter;

/**
 * Adapter for a group's OKR list, with a single row layout per OKRInfo.
 */
public class GroupOKRAdapter extends XtomAdapter {
    private ArrayList<OKRInfo> allokrs;
    private ArrayList<NoteName> note_names;
    private SparseIntArray OKRMsgArray = new SparseIntArray();
    private DisplayImageOptions options;

    public GroupOKRAdapter(Context context, ArrayList<OKRInfo> allokrs, String userId) {
        super(context);
        this.allokrs = allokrs;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(3)).build();
    }

    /**
     * The list is kept by reference; getCount treats null as empty.
     */
    public void setListData(ArrayList<OKRInfo> allokrs) {
        this.allokrs = allokrs;
    }

    /**
     * The map is keyed by OKR id with unread counts, and a count above 0 shows the unread dot.
     * Null is allowed and hides every dot.
     */
    public void setOKRMsgArray(SparseIntArray OKRMsgArray) {
        this.OKRMsgArray = OKRMsgArray;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public int getCount() {
        return allokrs != null ? allokrs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = get();
        }
        setData_Report(view, position, 0);
        return view;
    }

    private void setData_Report(View view, int position, int type) {
        ViewHolder holder_work = (ViewHolder) view.getTag();
        OKRInfo info = allokrs.get(position);
        // Without an avatar URL, a coloured circle with the name's last two characters is shown
        // instead.
        if (!isNull(info.getSender_avatar())) {
            holder_work.avatar_name.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(info.getSender_avatar(), holder_work.avatar, options, null);
        } else {
            holder_work.avatar_name.setVisibility(View.VISIBLE);
            String uid = info.getPost_uid();
            // The post uid must be non-empty and end in a decimal digit, because its last digit
            // picks one of ten backgrounds. For example, uid "10237" gives bg_oval_7.
            int l = uid.length();
            int modid = Integer.parseInt(uid.substring(l - 1));
            switch (modid) {
                case 0:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder_work.avatar.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            String name = info.getPost_nickname();
            int len = name.length();
            // Only the last two characters are kept, so "abcde" shows "de". Names of two
            // characters or fewer are shown whole.
            if (len > 2) {
                name = name.substring(len - 2);
            }
            holder_work.avatar_name.setText(name);
        }

        String name = info.getPost_nickname();
        String uid = info.getPost_uid();
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename : note_names) {
                if (notename.getuid().equals(uid)) {
                    name = notename.getnote_name();
                    break;
                }
            }
        }
        holder_work.sender.setText(name);

        // OKR status 9 shows the status label and a grey month bar; any other status shows a green
        // bar.
        if (9 == info.getOkr_status()) {
            holder_work.status.setVisibility(View.VISIBLE);
            holder_work.okrMonthView.setMonthcolor(0xffa0a0a0);
        } else {
            holder_work.status.setVisibility(View.GONE);
            holder_work.okrMonthView.setMonthcolor(0xff1cb49d);
        }
        holder_work.okrMonthView.setMonthInfo(info.getStart_date(), info.getEnd_date());

        if (OKRMsgArray != null && OKRMsgArray.get(info.getId()) > 0) {
            holder_work.noread.setVisibility(View.VISIBLE);
        } else {
            holder_work.noread.setVisibility(View.GONE);
        }

        holder_work.objecttxt.setText(info.getObjective());

        String datestr = info.getCreate_time();
        // create_time must be at least 16 characters in the form "yyyy-MM-dd HH:mm...". The first
        // 11 characters keep the trailing space, and the dashes become dots, giving "yyyy.MM.dd
        // HH:mm".
        String timestr = datestr.substring(0, 11).replace('-', '.') + datestr.substring(11, 16);
        holder_work.datetxt.setText(timestr);

        holder_work.work_lay.setOnClickListener(itemclicklistener);
        // The OKR is tagged under R.id.TAG on work_lay, which the click listener reads. The row
        // view itself carries the holder as its untagged tag.
        holder_work.work_lay.setTag(R.id.TAG, info);
    }

    private View get() {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_okr, null);
        findView(holder, view);
        view.setTag(holder);
        return view;
    }

    private void findView(ViewHolder holder, View view) {
        holder.datetxt = (TextView) view.findViewById(R.id.datetxt);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        holder.noread = (ImageView) view.findViewById(R.id.noread);
        holder.sender = (TextView) view.findViewById(R.id.sender);
        holder.status = (TextView) view.findViewById(R.id.status);
        holder.okrMonthView = (OKRMonthView) view.findViewById(R.id.okrmonth);
        holder.objecttxt = (TextView) view.findViewById(R.id.objecttxt);
        holder.work_lay = view.findViewById(R.id.work_lay);
    }

    public static class ViewHolder {
        TextView datetxt;
        ImageView avatar;
        TextView avatar_name;
        ImageView noread;
        TextView sender;
        TextView status;
        OKRMonthView okrMonthView;
        TextView objecttxt;
        View work_lay;
    }

    /**
     * A click clears the unread count locally and hides the dot before opening the detail screen,
     * so the row stays cleared when it is rebound.
     */
    private OnClickListener itemclicklistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            OKRInfo okrInfo = (OKRInfo) v.getTag(R.id.TAG);
            if (OKRMsgArray != null) {
                OKRMsgArray.delete(okrInfo.id);
            }
            // The noread view must be inside work_lay, because the lookup starts from the clicked
            // view.
            ImageView noreadimg = (ImageView) v.findViewById(R.id.noread);
            noreadimg.setVisibility(View.GONE);
            Intent intent = new Intent(mContext, OKRInfoActivity.class);
            // The id is passed as a string extra, alongside the local creation time.
            intent.putExtra("okr_id", String.valueOf(okrInfo.id));
            intent.putExtra("work_creattime", okrInfo.local_create_time);
            mContext.startActivity(intent);
        }
    };

}
