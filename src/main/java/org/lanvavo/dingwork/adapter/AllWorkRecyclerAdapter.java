/*
 * Feeds a RecyclerView list of tasks and merges entries that share a multi_task_id into one row.
 * setListData rebuilds both the shown list and the map of multi-user groups, then sorts the rows
 * by create_time in descending text order. getItemViewType and onBindViewHolder read that list and
 * map and use matching rules to decide whether a row needs the three-line layout. Binding works
 * out status labels, grey or normal colours, the displayed name (replaced by a note name when one
 * matches) and the attachment preview. It then tags the row with either one task or its whole
 * group, so the click listeners can open the matching screen.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

/**
 * RecyclerView 使用的adapter
 */
public class AllWorkRecyclerAdapter extends RecyclerView.Adapter<AllWorkRecyclerAdapter.MyViewHolder> {

    /**
     * Used to inflate layouts and to start activities from the click listeners.
     */
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * The rows actually shown, in display order; a multi-user group appears only as its first
     * entry. It is created in the constructor before setListData runs, because setListData clears
     * it.
     */
    private List<WorkList> workinfos;
    // 多人任务的 multi_task_id 与其任务列表的对应关系
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    private View.OnLongClickListener longlistener;
    private String myuid;
    private boolean can_edit = false;
    private View.OnClickListener del_listener;
    /**
     * Offset between adapter position and index into workinfos; it stays 0 here, so position
     * equals index.
     */
    private int First_item_index = 0;
    private SimpleDateFormat dateFormat;
    /**
     * nowtime, todaystr and yestodaystr are captured in setListData, so overdue checks and
     * relative times reflect when data was last set, not when a row is bound.
     */
    private String nowtime; // 当前的时间
    private String todaystr; // 今天的日期
    private String yestodaystr; // 昨天的日期
    /**
     * Optional uid and note-name pairs; when set, a matching entry's note name replaces the
     * nickname shown for the assignee or the poster.
     */
    private ArrayList<NoteName> note_names;

    // 用于显示图片
    DisplayImageOptions options;

    /**
     * ViewType : 显示两行，最基本的类型
     */
    private static final int VIEWTYPE_DO_WORK_TWO = 0;

    /**
     * ViewType : 显示三行
     */
    private static final int VIEWTYPE_DO_WORK_THREE = 1;

    /**
     * Takes effect from the next bind onward; no refresh is triggered here.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    public void setdel_listener(View.OnClickListener _del_listener) {
        this.del_listener = _del_listener;
    }

    /**
     * uid identifies the current user and is compared with post_uid and do_uid to pick the layout,
     * labels and shown name; it must be non-null, because myuid.equals is called on it.
     */
    public AllWorkRecyclerAdapter(Context context, List<WorkList> infos, View.OnLongClickListener longlistener, String uid) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.longlistener = longlistener;
        myuid = uid;
        workinfos = new ArrayList<WorkList>();
        // Needs workinfos to exist already, since setListData clears it before filling it.
        setListData(infos);
        First_item_index = 0;
        nowtime = BaseUtil.getnowdaytimestr();
        // Images are cached on disk only, not in memory, and are drawn through
        // RoundCenterDisplayer.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    /**
     * 利用传入的work信息，初始化本地数据
     *
     * @param infos
     */
    public void setListData(List<WorkList> infos) {
        // A null or empty infos leaves an empty list and map, and the sort and date refresh below
        // still run.
        int infos_size = 0;
        if (infos != null) {
            infos_size = infos.size();
        }

        workinfos.clear();

        // The map is reused across calls; the first call creates it with an initial capacity of
        // three groups.
        if (multi_works_map != null) {
            multi_works_map.clear();
        } else {
            multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
        }

        if (infos_size > 0) {
            for (WorkList work : infos) {
                // 只处理一对多的信息，其他的都作为单人任务显示
                if (work.multi_do_user_num > 1) {
                    // An entry with more than one assignee is grouped by multi_task_id, and the
                    // first entry seen for an id starts the group.
                    ArrayList<WorkList> multi_list = multi_works_map.get(work.multi_task_id);
                    if (multi_list == null) {
                        multi_list = new ArrayList<WorkList>();
                        multi_list.add(work);
                        multi_works_map.put(work.multi_task_id, multi_list);
                    } else {
                        multi_list.add(work);
                    }
                } else {
                    int task_id = 0;
                    if (work.multi_task_id == 0) {
                        task_id = work.id;
                    } else {
                        task_id = work.multi_task_id;
                    }

                    if (multi_works_map == null) {
                        workinfos.add(work);
                    } else {
                        // An entry with one assignee joins a group only if an earlier
                        // multi-assignee entry already created one for its multi_task_id;
                        // otherwise it becomes its own row. Example: infos [A(id 5, num 2), B(id
                        // 5, num 1)] puts B into group 5, but the reverse order shows B alone.
                        ArrayList<WorkList> multi_list = multi_works_map.get(work.multi_task_id);
                        if (multi_list == null) {
                            workinfos.add(work);
                        } else {
                            multi_list.add(work);
                        }
                    }
                }
            }
        }

        // Only the first entry of each group becomes a visible row; its siblings are reached
        // through the map when the row is bound or clicked.
        int map_size = multi_works_map.size();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (map_size > 0) {
            // 将每个多人任务的第一条放入显示的list中
            for (int i = 0; i < map_size; i++) {
                ArrayList<WorkList> list = multi_works_map.valueAt(i);
                if (list.size() >= 1) {
                    WorkList work = list.get(0);
                    workinfos.add(work);
                }

                // A group left with a single entry is not treated as multi-user: its index is
                // recorded for removal, and that entry stays in workinfos as an ordinary row.
                if (list.size() == 1) {
                    ids.add(i);
                }
            }
        }

        if (ids.size() > 0) {
            // Removing from the highest recorded index down keeps the lower indices valid, because
            // each removal shifts only later entries. Example: indices [0, 2] remove 2, then 0.
            for (int i = ids.size() - 1; i >= 0; i--) {
                int value = ids.get(i);
                multi_works_map.removeAt(value);
            }
        }

        // Nothing here notifies the RecyclerView, so a caller that replaces the data has to
        // refresh it afterwards.
        Collections.sort(workinfos, comparator);
        nowtime = BaseUtil.getnowdaytimestr();
        // todaystr comes from the same call as nowtime; both it and yestodaystr are passed to
        // TransTime when a row's time is formatted.
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
    }

    /**
     * Orders rows by the create_time text, descending: when rhs's string is greater, 1 is returned
     * and rhs goes first. Example: "b" and "a" sort as "b", then "a".
     */
    private Comparator<WorkList> comparator = new Comparator<WorkList>() {

        @Override
        public int compare(WorkList lhs, WorkList rhs) {
            String lhs_str = lhs.create_time;
            String rhs_str = rhs.create_time;

            if (rhs_str.compareTo(lhs_str) > 0) {
                return 1;
            } else if (rhs_str.compareTo(lhs_str) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType. Both layouts share MyViewHolder, whose lookups
        // yield null for any view a layout lacks.
        if (viewType == VIEWTYPE_DO_WORK_TWO) {
            return new MyViewHolder(mInflater.inflate(R.layout.daywork_twoline_constraint, parent, false));
        } else if (viewType == VIEWTYPE_DO_WORK_THREE) {
            return new MyViewHolder(mInflater.inflate(R.layout.daywork_threeline_constraint, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        boolean showmore = false;
        // Mirrors the showmore rule in onBindViewHolder so the chosen layout has room for what
        // binding writes: a task the user posted gets three lines when it is a group or when
        // someone else does it.
        int index = position - First_item_index;
        WorkList work = workinfos.get(index);

        // 我发布的任务，而且不是单一任务，则显示三行
        boolean ipost = (work.post_uid.equals(myuid));
        boolean ido = (myuid.equals(work.do_uid));

        if (ipost) {
            // A task counts as multi-user only while its multi_task_id is still a key in the map,
            // that is, while its group kept at least two entries after setListData.
            boolean isMulti = (multi_works_map != null ? multi_works_map.indexOfKey(work.multi_task_id) : -1) >= 0;

            if (isMulti) {
                showmore = true;
            } else {
                if (ido) {
                    showmore = false;
                } else {
                    showmore = true;
                }
            }
        } else {
            showmore = false;
        }

        // 我发布的任务，且是多人， 或者是自己发布，他人完成的任务
        if (showmore) {
            return VIEWTYPE_DO_WORK_THREE;
        } else {
            // Without showmore, three lines are still used for a voice attachment, a non-empty
            // second_line, or an image with a URL; only a task with none of these gets two lines.
            if (work.attachment_type == 2) {
                // 语音
                return VIEWTYPE_DO_WORK_THREE;
            } else {
                if (isNull(work.second_line)) {
                    if (work.attachment_type == 1 && !isNull(work.attachment_url)) {
                        return VIEWTYPE_DO_WORK_THREE;
                    } else {
                        return VIEWTYPE_DO_WORK_TWO;
                    }
                } else {
                    return VIEWTYPE_DO_WORK_THREE;
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        boolean istop = false;
        int index = position - First_item_index;
        WorkList work = workinfos.get(index);
        // Marks the first row, which is the only one that shows the top line further down.
        if (index == 0)
            istop = true;
        if (work == null)
            return;

        // 判断是不是图片类型, 并获取图片的URL
        String url = null;
        boolean isimg = false;
        boolean isvoice = false;
        // An image needs type 1 and a non-empty URL; type 2 marks voice and needs no URL.
        if (work.attachment_type == 1 && !isNull(work.attachment_url)) {
            url = work.attachment_url;
            isimg = true;
        } else if (work.attachment_type == 2) {
            isvoice = true;
        }

        // 是不是自己发布的任务，是不是自己执行的任务
        boolean ipost = (work.post_uid.equals(myuid));
        boolean ido = (myuid.equals(work.do_uid));

        // 是不是已完成和已忽略
        boolean is_done = false;
        boolean is_ignore = false;
        int multi_task_id = work.multi_task_id;
        boolean ismulti = (multi_works_map != null ? multi_works_map.indexOfKey(multi_task_id) : -1) >= 0;

        if (ismulti) {
            holder.multiimg.setVisibility(View.VISIBLE);
            // 所有人都完成了。则认为任务完成
            ArrayList<WorkList> list = multi_works_map.get(multi_task_id);
            // A group counts as done only when every entry has status "9", and as ignored only
            // when every entry has "3"; any mix leaves both false. Example: statuses 9, 9, 3 give
            // doneflag 2 and ignoredflag 1 out of size 3, so the row keeps its normal colour.
            int size = list.size();
            int ignoredflag = 0;
            int doneflag = 0;

            for (WorkList tempinfo : list) {
                String status = tempinfo.task_status;

                if (status.equals("1")) {
                    // 进行中，不计数
                } else if (status.equals("9")) {
                    doneflag++;
                } else if (status.equals("3")) {
                    ignoredflag++;
                }
            }

            if (ignoredflag == size) {
                is_ignore = true;
            }

            if (doneflag == size) {
                is_done = true;
            }

            holder.work_lay.setTag(R.id.TAG, list);
        } else {
            holder.multiimg.setVisibility(View.GONE);

            String status = work.task_status;
            if ("9".equals(status)) {
                is_done = true;
            }

            if ("3".equals(status)) {
                is_ignore = true;
            }
        }

        // 设置任务的状态 7表示等待审核 8表示等待验收 9表示已完成
        if (ismulti) {
            // 多人任务不显示状态
            holder.task_status2.setVisibility(View.GONE);
        } else {
            String status = work.task_status;
            if ("9".equals(status)) {
                // Finishing after the deadline shows the red overdue-completion label. Both
                // comparisons are on strings, and an end_time that is empty or starts with "0"
                // counts as having no deadline.
                if (!isNull(work.end_time) && !work.end_time.startsWith("0") && work.finish_time.compareTo(work.end_time) > 0) {
                    holder.task_status2.setTextColor(0xFFFF6B6B);
                    holder.task_status2.setText("逾期完成");
                } else {
                    holder.task_status2.setTextColor(0xFFC3C3C3);
                    holder.task_status2.setText("已完成");
                }

                holder.task_status2.setVisibility(View.VISIBLE);
            } else if ("8".equals(status)) {
                holder.task_status2.setTextColor(0xFFFF6B6B);
                holder.task_status2.setText("等待验收");
                holder.task_status2.setVisibility(View.VISIBLE);
            } else if ("7".equals(status)) {
                holder.task_status2.setTextColor(0xFFFF6B6B);
                holder.task_status2.setText("等待审核");
                holder.task_status2.setVisibility(View.VISIBLE);
            } else if ("3".equals(status)) {
                holder.task_status2.setTextColor(0xFFBBBBBB);
                holder.task_status2.setText("已忽略");
                holder.task_status2.setVisibility(View.VISIBLE);
            } else if ("2".equals(status)) {
                holder.task_status2.setTextColor(0xFFFF6B6B);
                holder.task_status2.setText("待接受");
                holder.task_status2.setVisibility(View.VISIBLE);
            } else {
                // Any other status, including in-progress "1", is labelled overdue once nowtime
                // has reached end_time under the same no-deadline rule; otherwise the label is
                // hidden.
                String endtime = work.end_time;
                if (!isNull(endtime) && !endtime.startsWith("0") && nowtime.compareTo(endtime) >= 0) {
                    holder.task_status2.setTextColor(0xFFFF6B6B);
                    holder.task_status2.setText("逾期中");
                    holder.task_status2.setVisibility(View.VISIBLE);
                } else {
                    holder.task_status2.setVisibility(View.GONE);
                }
            }
        }

        // Must agree with getItemViewType, because the branch below writes into secondcontent and
        // expects the three-line layout.
        boolean showmore = false; // 是否显示更多指派人信息
        if (ipost) {
            if (ismulti) {
                showmore = true;
            } else {
                if (ido) {
                    showmore = false;
                } else {
                    showmore = true;
                }
            }
        }

        // view content
        if (showmore) {
            if (ismulti) {
                // A group row names only its first entry's do_nickname, followed by the "and
                // others" suffix.
                String moreguan = multi_works_map.get(multi_task_id).get(0).do_nickname + "等";
                holder.workcontent.setText("安排给" + moreguan);
            } else {
                // 需要获取备注信息
                String to_user = work.do_nickname;
                // The first note name whose uid equals do_uid replaces the nickname; if nothing
                // matches, the nickname stays.
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName tempstr : note_names) {
                        String theuid = tempstr.getuid();
                        if (theuid.equals(work.do_uid)) {
                            // 找到了对应的uid
                            String thename = tempstr.getnote_name();
                            to_user = thename;
                            break;
                        }
                    }
                }
                holder.workcontent.setText("安排给" + to_user);
            }

            if (holder.secondcontent != null) {
                holder.secondcontent.setText(work.content);
            }
        } else {
            // view content
            // 只显示第一行 content
            String content = work.content;

            // Cuts to the first line only when the newline is neither the first nor the last
            // character. Example: "Buy milk\nat 5" shows "Buy milk", while "Buy milk\n" and
            // "\nabc" stay unchanged.
            int n = content.indexOf("\n");
            int length = content.length();
            if (n > 0 && n < length - 1) {
                String firstline = content.substring(0, n);
                content = firstline;
            }

            holder.workcontent.setText(content);
            if (holder.secondcontent != null) {
                String second_line = work.second_line; // 第二行显示的信息
                // With no second_line, the second row falls back to an image or voice marker, or
                // is blank; it is set to "" explicitly so a recycled holder loses its old text.
                if (!isNull(second_line)) {
                    holder.secondcontent.setText(second_line);
                } else {
                    if (isimg) {
                        holder.secondcontent.setText("[图片]");
                    } else if (isvoice) {
                        holder.secondcontent.setText("[声音]");
                    } else {
                        holder.secondcontent.setText("");
                    }
                }
            }
        }

        // 不显示自己的名字
        if (showmore) {
            // 显示多人任务
            holder.doname.setVisibility(View.GONE);
        } else {
            // The poster's name appears only on tasks the user neither posted nor does, and a
            // matching note name overrides post_nickname.
            if (ipost || ido) {
                holder.doname.setVisibility(View.GONE);
            } else {
                String name = work.post_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName tempstr : note_names) {
                        String theuid = tempstr.getuid();
                        if (theuid.equals(work.post_uid)) {
                            // 找到了对应的uid
                            String thename = tempstr.getnote_name();
                            name = thename;
                            break;
                        }
                    }
                }

                holder.doname.setText(name);
                holder.doname.setVisibility(View.VISIBLE);
            }
        }

        // 任务是完成或忽略，就需要灰色
        if (is_done) {
            // Done and ignored tasks share the grey text and the alternate icon; every other state
            // resets both, because holders are reused.
            holder.workcontent.setTextColor(0xFF999999);

            holder.icon_type.setImageResource(R.drawable.icon_task2);
        } else if (is_ignore) {
            holder.workcontent.setTextColor(0xFF999999);

            holder.icon_type.setImageResource(R.drawable.icon_task2);
        } else {
            holder.workcontent.setTextColor(0xFF585858);

            holder.icon_type.setImageResource(R.drawable.icon_task);
        }

        // 是否显示已忽略：不是自己发布也不是自己执行，而且任务是忽略状态，此时不显示图片和声音
        boolean showignore = !ipost && !ido && ("1".equals(work.is_ignore));
        // On a task that belongs to someone else and is flagged ignored, the image and voice
        // previews are suppressed and the ignore mark is shown instead.
        if (showignore) {
            isimg = false;
            isvoice = false;
        }

        if (isimg) {
            ImageLoader.getInstance().displayImage(url, holder.workimg, options, null);
            holder.workimg.setVisibility(View.VISIBLE);
        } else if (isvoice) {
            // Cancelling any pending load first stops an image request, started when this recycled
            // holder showed another row, from overwriting the voice icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
            holder.workimg.setImageResource(R.drawable.voice_list_img);
            holder.workimg.setVisibility(View.VISIBLE);
        } else {
            // 布局中可能没有图片
            if (holder.workimg != null) {
                // Null-checked because the two-line layout may have no workimg view.
                holder.workimg.setVisibility(View.GONE);
            }
        }

        if (showignore) {
            holder.work_ignore.setVisibility(View.VISIBLE);
        } else {
            holder.work_ignore.setVisibility(View.GONE);
        }

        // 设置时间
        String create_time = work.create_time;
        // Relative time text is built from create_time against the day strings captured in
        // setListData.
        String timestr = BaseUtil.TransTime(create_time, todaystr, yestodaystr);
        holder.time.setText(timestr);

        // Alarm, repeat and unread-message views are always hidden in this list.
        holder.alarmimg.setVisibility(View.GONE);
        holder.repeatimg.setVisibility(View.GONE);

        // 不显示未读消息
        holder.unread_msg_number.setVisibility(View.GONE);
        holder.msg_bg.setVisibility(View.GONE);

        if (istop) {
            holder.topline.setVisibility(View.VISIBLE);
        } else {
            holder.topline.setVisibility(View.GONE);
        }

        int list_size = getItemCount();
        // Only the last position shows the bottom view, so every other row resets it to GONE.
        if (position == (list_size - 1)) {
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }

        //注册事件
        if (ismulti) {
            // A group row opens the group list and turns long press off; a single row opens its
            // task and uses the long-press listener given to the constructor. The tag's type must
            // match what each click listener casts it to.
            holder.work_lay.setOnClickListener(itemclicklistener_multi);
            // 多人任务不支持长按
            holder.work_lay.setOnLongClickListener(null);
            holder.work_lay.setTag(multi_works_map.get(multi_task_id));
        } else {
            holder.work_lay.setOnClickListener(itemclicklistener);
            holder.work_lay.setOnLongClickListener(longlistener);
            holder.work_lay.setTag(work);
        }

    }

    @Override
    public int getItemCount() {
        if (workinfos == null) {
            return 0;
        }
        return workinfos.size();
    }

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag was set to a single WorkList during binding, and its id is passed on as a
            // string.
            WorkList work = (WorkList) v.getTag();
            int id = work.id;
            TaskInfoNewActivity.startAction(mContext, String.valueOf(id));
        }
    };

    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the full group from the map, including the entries that are not shown
            // as rows, and is passed on under the "worklist" extra.
            @SuppressWarnings("unchecked")
            ArrayList<WorkList> task_list = (ArrayList<WorkList>) v.getTag();

            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", task_list);
            mContext.startActivity(intent);
        }
    };

    /**
     * Treats both null and the empty string as missing.
     */
    protected boolean isNull(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }
        return false;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View work_lay; // 整体布局
        ImageView icon_type; // 任务标记
        View msg_bg; // 消息背景
        TextView unread_msg_number; // 未读消息数量
        ImageView workimg;
        ImageView work_ignore; // 忽略标记
        TextView workcontent; // 任务内容
        TextView secondcontent; // 声音，图片、其他内容
        TextView moreguantxt;
        TextView time; // 时间
        ImageView alarmimg; // 闹钟类型
        ImageView repeatimg; // 重复类型
        TextView doname; // 任务发布人
        ImageView multiimg; // 多人任务图片
        TextView task_status2; // 任务的状态
        View topline; // 顶部线条
        View bottomview; // 底部线条

        /**
         * Looks up every child view once per holder; any view absent from the inflated layout is
         * left null.
         */
        public MyViewHolder(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            msg_bg = view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            workimg = (ImageView) view.findViewById(R.id.workimg);
            work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
            workcontent = (TextView) view.findViewById(R.id.workcontent);
            secondcontent = (TextView) view.findViewById(R.id.secondcontent);
            time = (TextView) view.findViewById(R.id.time);
            alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
            repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
            doname = (TextView) view.findViewById(R.id.doname);
            multiimg = (ImageView) view.findViewById(R.id.multiimg);
            task_status2 = (TextView) view.findViewById(R.id.task_status2);
            bottomview = view.findViewById(R.id.bottomview);
            topline = view.findViewById(R.id.topline);
            moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);
            work_lay = view.findViewById(R.id.work_lay);
        }
    }
}
