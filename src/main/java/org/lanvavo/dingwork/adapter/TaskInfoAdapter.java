/*
 * Binds a list of WorkReply entries into the rows of a task detail screen. Each reply's face_type
 * picks one of five row layouts, and a null or empty list falls back to a single empty row.
 * getView reuses a recycled row only when its stored type tag matches, then setData fills a
 * per-row ViewHolder with a name (swapped for a note name when one matches the client id), an
 * avatar or colored initials, text, a sized image, a voice clip or a location preview. Voice
 * playback takes two steps: a tap stores the row in recodeplay_view and asks the activity to
 * download the audio, and the activity later calls recode_play with the local path. Click
 * listeners either call back into the hosting TaskInfoActivity or start other activities with
 * extras taken from the tapped row's reply.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity2;
import org.lanvavo.dingwork.activity.TaskInfoActivity;
import org.lanvavo.dingwork.activity.WorkChangeActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Warning;
import org.lanvavo.dingwork.entity.WorkReply;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.RecodePlayView2;
import org.lanvavo.dingwork.view.WarnsDialog;

import xtom.frame.XtomAdapter;

/**
 * setData reads note_names, do_nickname, multi_task_id and workcontent each time a row is bound,
 * so the setters change only rows bound after the call. One recodeplay_view is shared by all rows,
 * so at most one row tracks voice playback at a time.
 */
public class TaskInfoAdapter extends XtomAdapter {
    /**
     * Source rows. When this is null or empty, getCount reports one row and getItemViewType
     * returns VIEWTYPE_EMPTY for it.
     */
    private List<WorkReply> workreplys = null;
    private TaskInfoActivity mactivity;
    private int replynum = 0;
    /**
     * Pixel sizes are computed once in the constructor from display density. img_max is the screen
     * width minus 38dp. pading_w and pading_h are added around a sized image in setData.
     */
    private int avator_size = 0;
    private int img_max = 0;
    private int pading_w = 0;
    private int pading_h = 0;
    private int default_img_h = 0;
    /**
     * Inserted into the sentence shown on warn rows (face_type "5").
     */
    private String do_nickname = "";
    /**
     * Optional uid to display-name pairs. setData uses the first entry whose uid equals a reply's
     * client id in place of the nickname.
     */
    private ArrayList<NoteName> note_names;

    /**
     * When true, getCount returns 0, so not even the empty row is shown.
     */
    private boolean hideall = false;

    /**
     * The values 0 to 4 must stay distinct and below getViewTypeCount. getItemViewType maps
     * face_type "5", "6" and "7" to warn, change and multiworks, and every other value to normal.
     */
    private static final int VIEWTYPE_WORK_NORMAL = 0;
    private static final int VIEWTYPE_EMPTY = 1;
    private static final int VIEWTYPE_WARN_MORE = 2;
    private static final int VIEWTYPE_CHANGE = 3;
    private static final int VIEWTYPE_MULTIWORKS = 4;

    /**
     * options is used for avatars, options2 for large reply images and options3 for location map
     * previews. All three are built in the constructor.
     */
    DisplayImageOptions options;
    DisplayImageOptions options2;
    DisplayImageOptions options3;

    /**
     * Both values are adapter-wide rather than per reply, so every multiworks row opens the same
     * task set with the same content text.
     */
    private String multi_task_id;
    private String workcontent;

    /**
     * The tapped ImageView carries its reply under R.id.TAG, set in setData. A one-element list
     * holding the big and small URLs is handed to the activity's picture viewer, starting at index
     * 0.
     */
    private View.OnClickListener imgclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkReply mrely = (WorkReply) v.getTag(R.id.TAG);
            ArrayList infolist = new ArrayList<>();
            infolist.add(mactivity.getImageInfos((ImageView) v, mrely.getImgurlbig(), mrely.getImgurl()));
            mactivity.startToShowPicAnimationActivity(0, infolist);
        }
    };
    /**
     * One holder is created per inflated row and stored under R.id.TAG. findView leaves a field
     * null when the row's layout lacks that id, which is why some fields are null-checked before
     * use.
     */
    private static class ViewHolder {
        boolean mavatorloaded;
        ImageView avator;
        TextView owener_name, reply_loc, content_txt, send_time, tv_location, avatar_name;
        FrameLayout image_frame, location_layout;
        LinearLayout linearview;
        WorkReply mreply;
        boolean mbigimgloaded;
        ImageView viewbigimg, color_img, location_img;
        RelativeLayout recodeplayrel, userinfolay;
        RecodePlayView2 recodeplayview;// 语音回复
        Button view_allrecode;
        View color_avatar;


    }

    /**
     * Opens the reply author's home page, passing avatar, nickname, client id and usercode as
     * extras. The reply comes from the R.id.TAG tag on userinfolay.
     */
    private View.OnClickListener topclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkReply mrely = (WorkReply) v.getTag(R.id.TAG);
            // Replies whose client id is "1" do not open a home page.
            if ("1".equals(mrely.getClient_id())) {
                return;
            }

            Intent intent = new Intent(mactivity, HomePageActivity.class);
            intent.putExtra("useravatorstr", mrely.getAvatar());
            intent.putExtra("usernamestr", mrely.getNickname());
            intent.putExtra("useridstr", mrely.getClient_id());
            intent.putExtra("usercode", mrely.getUsercode());
            mactivity.startActivity(intent);
        }
    };

    /**
     * Only the button on warn rows uses this listener. Fetching the warning list is left to the
     * activity.
     */
    private View.OnClickListener warnclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mactivity.getwarnlist();
        }
    };

    /**
     * Opens a map screen for the reply stored as the plain tag on location_layout, passing the
     * coordinates, the district name and getloc=false.
     */
    private View.OnClickListener locclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkReply mrely = (WorkReply) v.getTag();
            if (mrely == null) {
                return;
            }
            Intent intent = null;
            try {

                intent = new Intent(mactivity, LocationActivity.class);
                // If either coordinate fails to parse as a double, the NumberFormatException is
                // caught and no screen opens.
                double mlat = Double.parseDouble(mrely.getLat());
                double mlng = Double.parseDouble(mrely.getLng());
                intent.putExtra("lat", mlat);
                intent.putExtra("lng", mlng);
                intent.putExtra("location", mrely.getDistrict_name());
                intent.putExtra("getloc", false);
                mactivity.startActivity(intent);
            } catch (NumberFormatException e) {
            }
        }
    };

    /**
     * The tag is the reply's work_id, set on content_txt for change rows (face_type "6"). An empty
     * id opens nothing.
     */
    private View.OnClickListener changelistlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mtask_id = (String) v.getTag();
            if (isNull(mtask_id)) {
                return;
            }
            Intent intent = null;
            intent = new Intent(mactivity, WorkChangeActivity.class);
            intent.putExtra("work_id", mtask_id);
            mactivity.startActivity(intent);
        }
    };
    /**
     * Uses the adapter-wide multi_task_id. An empty value or "0" means there is no task set to
     * open.
     */
    private View.OnClickListener multilistlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isNull(multi_task_id) || "0".equals(multi_task_id)) {
                return;
            }
            Intent intent = null;
            intent = new Intent(mactivity, MultiworkListActivity2.class);
            intent.putExtra("multi_work_id", multi_task_id);
            intent.putExtra("workcontent", workcontent);
            mactivity.startActivity(intent);
        }
    };
    /**
     * Clearing recodeplay_view when a clip finishes lets getView rebind that row normally again,
     * and makes the next tap start a fresh download.
     */
    private RecodePlayView2.OnCompletePlayListener recodecompltelisener = new RecodePlayView2.OnCompletePlayListener() {
        @Override
        public void onComplete() {
            recodeplay_view = null;
        }
    };
    /**
     * The row view whose voice clip is waiting, playing or stopped. getView returns it unchanged
     * for its own reply, and recode_play and onpause_recode_stop reach its holder through its
     * R.id.TAG tag.
     */
    private View recodeplay_view = null;
    /**
     * The tapped RecodePlayView2 carries the holder as its plain tag and the whole row view under
     * R.id.TAG, both set in setData.
     */
    private View.OnClickListener recodeimgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Handles a repeat tap on the active row. State 1 (waiting for download) is ignored,
            // state 2 (playing) stops playback and releases the row, and state 4 (stopped)
            // replays. Any other state falls through and restarts the download.
            if (recodeplay_view != null) {
                View tmp_view = (View) v.getTag(R.id.TAG);
                if (recodeplay_view == tmp_view) {
                    ViewHolder mviewholder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
                    int state = mviewholder.recodeplayview.getstate();
                    if (state == 1) {
                        log_w("state == RecodePlayView2.STATE_WAIT");
                        return;
                    } else if (state == 2) {
                        log_w("state == RecodePlayView2.STATE_PLAY");
                        mviewholder.recodeplayview.stopplay();
                        recodeplay_view = null;
                        return;
                    } else if (state == 4) {
                        log_w("state == RecodePlayView2.STATE_PLAY_STOP");
                        mviewholder.recodeplayview.startplay();
                        return;
                    }
                }
            }

            // A different row was tapped, so the previous clip is stopped before this row takes
            // over.
            if (recodeplay_view != null) {
                ViewHolder mviewholder1 = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
                mviewholder1.recodeplayview.stopplay();
            }

            ViewHolder mviewholder = (ViewHolder) v.getTag();
            recodeplay_view = (View) v.getTag(R.id.TAG);
            // The row is marked as waiting (state 1) before the download is requested. The
            // activity is expected to answer by calling recode_play with the downloaded path.
            mviewholder.recodeplayview.setstate(1);
            mactivity.recode_down(mviewholder.mreply.getAudiourl());
        }
    };

    /**
     * Converts fixed dp sizes to pixels using display metrics and builds the three image-loading
     * option sets.
     */
    public TaskInfoAdapter(TaskInfoActivity context, List<WorkReply> workreplyses) {
        super(context);
        this.workreplys = workreplyses;
        this.mactivity = context;

        try {
            DisplayMetrics dm1 = new DisplayMetrics();
            mactivity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
            // Each size is dp × density + 0.5, truncated to an int. For example, 38dp at density
            // 2.625 gives 99.75 + 0.5 = 100.25, so 100px.
            avator_size = (int) (36.0F * dm1.density + .5F);
            int scroll_w = (int) (38.0F * dm1.density + .5F);
            img_max = (dm1.widthPixels - scroll_w);// 滚动区域最大宽度
            pading_w = (int) (24.0F * dm1.density + .5F);
            pading_h = (int) (15.0F * dm1.density + .5F);
            default_img_h = (int) (139.0F * dm1.density + .5F);
        } catch (Exception e) {
            // If reading the metrics fails, only avator_size gets a fallback. img_max and the
            // paddings stay 0.
            avator_size = 72;
        }
        // Avatars show the headtest drawable while loading, for an empty URI and on failure. They
        // use RGB_565 bitmaps, rounded corners of radius 6, and both memory and disk caching.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)

                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

        // Large reply images skip the memory cache and rely on the disk cache.
        options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
        // Map previews show the location drawable as placeholder and fallback, with rounded
        // corners and disk caching only.
        options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ease_location_msg).showImageForEmptyUri(R.drawable.ease_location_msg).showImageOnFail(R.drawable.ease_location_msg).displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();
    }

    public void setreplynums(int replynums1) {
        replynum = replynums1;
    }

    public void setnote_names(ArrayList<NoteName> avnote_names) {
        note_names = avnote_names;
    }

    public void setmulti_task_id(String multi_task_id1) {
        multi_task_id = multi_task_id1;
    }

    public void setworkcontent(String workcontent1) {
        workcontent = workcontent1;
    }

    /**
     * Only swaps the reference. getCount and getView use the new list on the next layout pass.
     */
    public void setListData(List<WorkReply> workreplyses) {
        this.workreplys = workreplyses;
    }

    public void setdo_nickname(String dnick) {
        do_nickname = dnick;
    }

    public void setHideall(boolean hideall) {
        this.hideall = hideall;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEWTYPE constants, since getItemViewType returns values 0 to
        // 4.
        return 5;
    }

    @Override
    public int getCount() {

        // hideall is checked first, so it overrides a non-empty list.
        if (hideall) {
            return 0;
        }

        if (workreplys == null) {
            return 1;
        } else if (workreplys.size() == 0) {
            return 1;
        } else {
            return workreplys.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // In the empty case, position 0 maps to the empty layout without reading the list.
        if (workreplys == null || workreplys.size() == 0) {
            return VIEWTYPE_EMPTY;
        }
        WorkReply preply = workreplys.get(position);
        String face_type = preply.getFace_type();
        if ("5".equals(face_type)) {
            return VIEWTYPE_WARN_MORE;
        } else if ("6".equals(face_type)) {
            return VIEWTYPE_CHANGE;
        } else if ("7".equals(face_type)) {
            return VIEWTYPE_MULTIWORKS;
        } else {
            return VIEWTYPE_WORK_NORMAL;
        }

    }

    /**
     * No reply is exposed through getItem. After binding, a row's reply is available as its plain
     * tag instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 是哪种布局
        int type = getItemViewType(position);
        // A recycled view is reused only if its R.id.type tag, set in get, equals the needed type.
        // Otherwise a new view of the right layout is inflated.
        if (convertView != null) {
            Integer int_type = (Integer) convertView.getTag(R.id.type);
            if (int_type != type) {
                convertView = get(type);
            }
        }
        if (convertView == null) {
            log_w("getView new position=" + position);
            convertView = get(type);
        } else {
            // Keeps the row that owns the active voice clip from being rebound while the list
            // scrolls.
            if (type == VIEWTYPE_WORK_NORMAL) {
                WorkReply mlastreply = workreplys.get(position);
                if (recodeplay_view != null) {
                    WorkReply tmp_reply = (WorkReply) recodeplay_view.getTag();
                    String tmp_id = tmp_reply.getId();
                    // The position belongs to the reply that is playing, so the existing playing
                    // view is returned without setData, keeping its playback state.
                    if (tmp_id.equals(mlastreply.getId())) {
                        log_w("get recodeplay_view newposition= " + position);
                        return recodeplay_view;
                    }
                    // The recycled view is the playing row but is being asked to show another
                    // reply. A fresh view is inflated so the playing row is not overwritten.
                    WorkReply mconverreply = (WorkReply) convertView.getTag();
                    if (mconverreply.getId().equals(tmp_id)) {
                        convertView = get(type);
                        log_w("creat  newposition= " + position);
                    }
                }
            }
        }

        setData(convertView, position, type);

        return convertView;
    }

    /**
     * Empty rows have no holder and are left untouched. The other four types share this binding
     * and differ by face_type and by which views their layouts contain.
     */
    private void setData(View view, int position, int type) {
        if (type == VIEWTYPE_WORK_NORMAL || type == VIEWTYPE_WARN_MORE || VIEWTYPE_CHANGE == type || VIEWTYPE_MULTIWORKS == type) {// 设置真实内容
            ViewHolder mviewholder = (ViewHolder) view.getTag(R.id.TAG);
            // First_item_index is 0, so position maps directly to the list index.
            WorkReply mrely = workreplys.get(position + First_item_index);
            mviewholder.mreply = mrely;
            String mname = mrely.getNickname();
            // Only the first note name whose uid matches the reply's client id is used. If none
            // matches, the nickname stays.
            if (note_names != null && note_names.size() > 0) {
                for (NoteName mname1 : note_names) {
                    if (mname1.getuid().equals(mrely.getClient_id())) {
                        mname = mname1.getnote_name();
                        break;
                    }
                }
            }
            mviewholder.owener_name.setText(mname);
            // The registration date is formatted by BaseUtil.TransTime before display.
            String stime = BaseUtil.TransTime(mrely.getRegdate());
            mviewholder.send_time.setText(stime);

            if (!isNull(mrely.getAvatar())) {
                // 获取头像
                ImageLoader.getInstance().displayImage(mrely.getAvatar(), mviewholder.avator, options, null);
                mviewholder.avator.setVisibility(View.VISIBLE);
                mviewholder.color_avatar.setVisibility(View.GONE);

            } else {
                // INVISIBLE keeps the avatar's space in the layout while the colored circle shows
                // in its place.
                mviewholder.avator.setVisibility(View.INVISIBLE);
                mviewholder.color_avatar.setVisibility(View.VISIBLE);
                // The usercode is expected to end in a decimal digit. Its last character picks one
                // of ten oval drawables, for example "10237" ends in 7 and gets bg_oval_7.
                String tmp_code = mrely.getUsercode();
                switch (Integer.parseInt(tmp_code.substring(tmp_code.length() - 1))) {
                    case 0:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_0);
                        break;
                    case 1:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_1);
                        break;
                    case 2:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_2);
                        break;
                    case 3:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_3);
                        break;
                    case 4:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_4);
                        break;
                    case 5:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_5);
                        break;
                    case 6:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_6);
                        break;
                    case 7:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_7);
                        break;
                    case 8:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_8);
                        break;
                    case 9:
                        mviewholder.color_img.setImageResource(R.drawable.bg_oval_9);
                        break;
                }
                // Names longer than two characters show only their last two, so a three-character
                // name loses its first character.
                String tmp_name = mrely.getNickname();
                int tmp_l = tmp_name.length();
                if (tmp_l > 2) {
                    tmp_name = tmp_name.substring(tmp_l - 2);
                }
                mviewholder.avatar_name.setText(tmp_name);
            }
            String face_type = mrely.getFace_type();

            // Becomes true once text, an image or a voice clip is shown. The location preview
            // appears only while it stays false.
            boolean firstshow = false;
            // Some row layouts have no reply_loc view, so findView left it null.
            if (mviewholder.reply_loc != null) {
                mviewholder.reply_loc.setVisibility(View.GONE);
            }
            // 文本内容，多样化显示
            if (isNull(mrely.getContent())) {
                mviewholder.content_txt.setVisibility(View.GONE);
            } else {
                // The red span covers exactly the content, which holds a day count, placed after
                // the first sentence part. If txt1 is 7 characters and the content is "3", the
                // span runs from 7 to 8.
                if ("5".equals(face_type)) {
                    mviewholder.content_txt.setVisibility(View.VISIBLE);
                    // The text reads: assignee (nickname) has gone (content) days without writing
                    // a work log.
                    String txt1 = "执行人" + do_nickname + "已累计";
                    String txt2 = mrely.getContent() + "天没有写工作日志了~";

                    int lentxt1 = txt1.length();
                    int lentxt2 = mrely.getContent().length();
                    SpannableString spanText = new SpannableString(txt1 + txt2);
                    spanText.setSpan(new ForegroundColorSpan(0xFFFF7B7B), lentxt1, lentxt1 + lentxt2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mviewholder.content_txt.setText(spanText);
                    firstshow = true;
                } else if ("6".equals(face_type)) {
                    mviewholder.content_txt.setVisibility(View.VISIBLE);
                    // The whole content is drawn green and underlined to mark it as tappable. Its
                    // tag carries work_id for changelistlistener.
                    SpannableString spanText = new SpannableString(mrely.getContent());
                    int len1 = mrely.getContent().length();
                    spanText.setSpan(new ForegroundColorSpan(0xFF1CB49D), 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new UnderlineSpan(), 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mviewholder.content_txt.setText(spanText);
                    mviewholder.content_txt.setTag(mrely.getWork_id());
                    mviewholder.content_txt.setOnClickListener(changelistlistener);
                    firstshow = true;
                } else if ("7".equals(face_type)) {
                    mviewholder.content_txt.setVisibility(View.VISIBLE);
                    mviewholder.content_txt.setText(mrely.getContent());
                    String txt1 = "点击查看任务集";
                    SpannableString spanText = new SpannableString(txt1);
                    spanText.setSpan(new ForegroundColorSpan(0xFF1CB49D), 0, txt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new UnderlineSpan(), 0, txt1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mviewholder.content_txt.append(spanText);
                    mviewholder.content_txt.setOnClickListener(multilistlistener);
                    firstshow = true;
                } else {
                    mviewholder.content_txt.setVisibility(View.VISIBLE);
                    mviewholder.content_txt.setText(mrely.getContent());
                    firstshow = true;
                }
            }

            // Only normal rows have the image and voice views, so other types skip both blocks.
            if (type == VIEWTYPE_WORK_NORMAL) {// 大图显示
                if (!isNull(mrely.getImgurlbig())) {
                    int w_w = mrely.getimage_w();
                    int l_h = mrely.getimage_h();
                    int w_weight;
                    int w_height;
                    // With no stored dimensions, the frame is img_max + pading_w wide and 139dp
                    // high, with no padding added to the height.
                    if (w_w == 0 || l_h == 0) {
                        w_height = default_img_h;
                        w_weight = img_max + pading_w;
                    } else {

                        // The longer side is scaled to img_max, and the other side keeps the
                        // aspect ratio using integer division. With img_max 966 and an 800×600
                        // image, the height is 966×600/800 = 724, and padding gives a 1038×769
                        // frame. A 600×800 image gives 796×1011.
                        if (w_w >= l_h) {
                            w_weight = img_max;
                            w_height = img_max * l_h / w_w;
                        } else {
                            w_height = img_max;
                            w_weight = img_max * w_w / l_h;
                        }
                        w_weight = w_weight + pading_w;
                        w_height = w_height + pading_h;
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mviewholder.image_frame.getLayoutParams();
                    layoutParams.width = w_weight;
                    layoutParams.height = w_height;
                    mviewholder.image_frame.setLayoutParams(layoutParams);

                    mviewholder.image_frame.setVisibility(View.VISIBLE);
                    mviewholder.viewbigimg.setVisibility(View.VISIBLE);
                    mviewholder.viewbigimg.setTag(R.id.img_url, mrely.getImgurlbig());
                    ImageLoader.getInstance().displayImage(mrely.getImgurlbig(), mviewholder.viewbigimg, options2, null);
                    mviewholder.viewbigimg.setTag(R.id.TAG, mrely);
                    mviewholder.viewbigimg.setOnClickListener(imgclicklistener);
                    firstshow = true;
                } else {
                    // Recycled rows may still hold an earlier reply's bitmap and URL tag, so both
                    // are cleared.
                    mviewholder.image_frame.setVisibility(View.GONE);
                    mviewholder.viewbigimg.setVisibility(View.GONE);
                    mviewholder.viewbigimg.setTag(R.id.img_url, null);
                    mviewholder.viewbigimg.setImageBitmap(null);
                }

                // 语音播放
                if (isNull(mrely.getAudiourl())) {
                    mviewholder.recodeplayrel.setVisibility(View.GONE);
                } else {
                    mviewholder.recodeplayrel.setVisibility(View.VISIBLE);
                    // The duration is shown followed by two apostrophes, so 12 becomes 12''. Each
                    // bind resets the view to state 1.
                    mviewholder.recodeplayview.initview(mrely.getDuration() + "''");
                    mviewholder.recodeplayview.setstate(1);
                    mviewholder.recodeplayview.setOnClickListener(recodeimgListener);
                    // These two tags are what recodeimgListener reads to find the holder and the
                    // row that becomes recodeplay_view.
                    mviewholder.recodeplayview.setTag(mviewholder);
                    mviewholder.recodeplayview.setTag(R.id.TAG, view);
                    firstshow = true;

                }
            }

            // the location block is only shown when nothing else was displayed
            if (!firstshow) {
                String district_name = mrely.getDistrict_name();
                String lat = mrely.getLat();
                // No preview is shown when the district or latitude is empty, or when the latitude
                // text starts with "0".
                if (isNull(district_name) || isNull(lat) || lat.startsWith("0")) {
                    mviewholder.location_layout.setVisibility(View.GONE);
                } else {
                    mviewholder.tv_location.setText(district_name);
                    mviewholder.location_layout.setVisibility(View.VISIBLE);
                    // The static map URL places a marker at the reply's coordinates, given
                    // longitude first and then latitude.
                    String loc_url = "http://restapi.amap.com/v3/staticmap?zoom=13&size=480*150&markers=-1,http://static.example" +
                            "/images/pin.png,0:" + mrely.getLng() + "," + mrely.getLat() + "&key=YOUR_AMAP_KEY";
                    ImageLoader.getInstance().displayImage(loc_url, mviewholder.location_img, options3, null);
                    // locclicklistener reads the reply back from this plain tag.
                    mviewholder.location_layout.setTag(mrely);
                    mviewholder.location_layout.setOnClickListener(locclicklistener);
                }
            } else {
                // Layouts without a location block leave this field null.
                if (mviewholder.location_layout != null) {
                    mviewholder.location_layout.setVisibility(View.GONE);
                }
            }

            // Only warn rows have this button.
            if (type == VIEWTYPE_WARN_MORE) {
                mviewholder.view_allrecode.setOnClickListener(warnclicklistener);
            }

            // The author area carries the reply under R.id.TAG for topclicklistener.
            mviewholder.userinfolay.setOnClickListener(topclicklistener);
            mviewholder.userinfolay.setTag(R.id.TAG, mrely);
            // The row's plain tag is the reply. getView compares its id with the playing row's
            // reply id to decide whether to pin or replace the row.
            view.setTag(mrely);
        }
    }

    /**
     * Called with the downloaded audio path for the row stored by recodeimgListener, so
     * recodeplay_view must be set beforehand. The completion listener is registered after starting
     * playback.
     */
    public void recode_play(String path) {
        ViewHolder msg_react = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
        msg_react.recodeplayrel.setVisibility(View.VISIBLE);
        msg_react.recodeplayview.setpath(path);
        msg_react.recodeplayview.startplay();
        msg_react.recodeplayview.setcompltelisener(recodecompltelisener);
    }

    /**
     * Stops the active clip when the screen pauses. It does nothing if no row is active or the row
     * has no holder.
     */
    public void onpause_recode_stop() {
        if (recodeplay_view == null) {
            return;
        }
        ViewHolder msg_react = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
        if (msg_react == null) {
            return;
        }
        // recodeplay_view is not cleared here, so the same row stays pinned in getView.
        msg_react.recodeplayview.onpause_stop();
    }

    /**
     * Offset added to positions when reading workreplys in setData. It is 0, so positions map one
     * to one.
     */
    private static final int First_item_index = 0;

    /**
     * Inflates the layout for a view type and attaches a fresh ViewHolder to every type except the
     * empty row. It tags each view with its type so getView can check whether a recycled view
     * fits.
     */
    private View get(int type) {
        View convertView = null;

        switch (type) {
            case VIEWTYPE_EMPTY: {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_reply_empty, null);
            }
            break;
            case VIEWTYPE_WORK_NORMAL: {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo2, null);
                ViewHolder mviewholder = new ViewHolder();
                findView(mviewholder, convertView);
                convertView.setTag(R.id.TAG, mviewholder);
            }
            break;
            case VIEWTYPE_MULTIWORKS:
            // Change and multiworks rows share one layout. They differ only in how setData fills
            // content_txt.
            case VIEWTYPE_CHANGE: {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo_change, null);
                ViewHolder mviewholder = new ViewHolder();
                findView(mviewholder, convertView);
                convertView.setTag(R.id.TAG, mviewholder);
            }
            break;
            case VIEWTYPE_WARN_MORE: {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_replywarn, null);
                ViewHolder mviewholder = new ViewHolder();
                findView(mviewholder, convertView);
                convertView.setTag(R.id.TAG, mviewholder);
            }
        }

        convertView.setTag(R.id.type, type);
        return convertView;
    }

    /**
     * findViewById returns null for ids a layout does not contain, so each holder holds only the
     * views its layout has.
     */
    private void findView(ViewHolder mviewholder, View convertView) {
        mviewholder.avator = (ImageView) convertView.findViewById(R.id.avator);
        mviewholder.owener_name = (TextView) convertView.findViewById(R.id.owener_name);
        mviewholder.send_time = (TextView) convertView.findViewById(R.id.send_time);

        mviewholder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
        mviewholder.reply_loc = (TextView) convertView.findViewById(R.id.reply_loc);

        mviewholder.image_frame = (FrameLayout) convertView.findViewById(R.id.image_frame);
        mviewholder.viewbigimg = (ImageView) convertView.findViewById(R.id.viewbigimg);
        mviewholder.recodeplayrel = (RelativeLayout) convertView.findViewById(R.id.recodeplayrel);
        mviewholder.recodeplayview = (RecodePlayView2) convertView.findViewById(R.id.recodeplayview);
        mviewholder.userinfolay = (RelativeLayout) convertView.findViewById(R.id.userinfolay);
        mviewholder.linearview = (LinearLayout) convertView.findViewById(R.id.linearview);
        mviewholder.view_allrecode = (Button) convertView.findViewById(R.id.view_allrecode);
        mviewholder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);

        mviewholder.color_avatar = convertView.findViewById(R.id.color_avatar);
        mviewholder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
        mviewholder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
        mviewholder.location_img = (ImageView) convertView.findViewById(R.id.tv_location_image);
        mviewholder.location_layout = (FrameLayout) convertView.findViewById(R.id.tv_location_layout);
        mviewholder.mreply = null;
    }

    /**
     * Creates and shows a dialog listing the given warnings, using the hosting activity as its
     * context.
     */
    public void showwarndialog(ArrayList<Warning> warns) {
        WarnsDialog mdialog = new WarnsDialog(mactivity, warns);
        mdialog.show();
    }

}
