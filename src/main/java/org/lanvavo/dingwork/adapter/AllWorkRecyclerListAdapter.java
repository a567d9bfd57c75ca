/*
 * Shows a list of tasks in a RecyclerView, folding tasks that share a multi_task_id and have more
 * than one doer into a single row. setListData splits the input into single rows in workinfos and
 * groups in multi_works_map. It then adds each group's first task as that group's row, drops
 * groups of one, and sorts the rows by create_time. For the same position, getItemViewType picks a
 * two- or three-line layout and setData_Task fills status text, names, colors, attachment image
 * and click handling, both reading the two structures. Clicks open the task detail screen for a
 * single row or the group list screen for a grouped row.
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
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

public class AllWorkRecyclerListAdapter extends RecyclerView.Adapter<AllWorkRecyclerListAdapter.MyViewHolder> {
    /**
     * Subtracted from every adapter position before indexing workinfos; the shown code only ever
     * sets it to 0, so position and list index coincide.
     */
    private int First_item_index= 0;//列表position与workinfos下标之间的偏移
    private Context mContext;
    /**
     * Rows actually shown: one per single task and one per group, represented by its first task.
     * Rebuilt on every setListData.
     */
    private List<WorkList> workinfos;
    /**
     * Optional uid-to-note-name list. When a uid matches, its note name replaces the nickname
     * shown for the doer or poster. May be null, which the lookups check.
     */
    private ArrayList<NoteName> note_names;
    private View.OnLongClickListener longlistener;
    private String myuid;
    /**
     * After setListData this holds only groups with at least two tasks. That makes
     * indexOfKey(id)>=0 the test that marks a row as grouped in both getItemViewType and
     * setData_Task.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;//key是multi_task_id,value是这个任务所对应的所有WorkList

    private SimpleDateFormat dateFormat;
    /**
     * Current time string compared with deadlines to flag overdue tasks. It is refreshed only in
     * setListData, so it is as old as the last data load.
     */
    private String nowtime;
    private String todaystr;//今天的字符串形式
    private String yestodaystr;//昨天的字符串形式
    /**
     * Options for attachment thumbnails: cached on disk, not in memory, and drawn through
     * RoundCenterDisplayer.
     */
    private DisplayImageOptions options;

    /**
     * These are the only two values getItemViewType returns, and each maps to one layout in
     * onCreateViewHolder.
     */
    private static final int VIEWTYPE_DO_WORK_TWO = 0;
    private static final int VIEWTYPE_DO_WORK_THREE = 1;

    private View.OnClickListener itemclicklistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setData_Task sets the WorkList as the plain tag of a single row, so it is read back
            // here and its id passed on as a string.
            WorkList mwork= (WorkList) v.getTag();
            TaskInfoNewActivity.startAction(mContext,String.valueOf(mwork.id));
        }
    };
    private View.OnClickListener itemclicklistener_multi=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Grouped rows carry the whole group list as their plain tag, which is handed to
            // MultiworkListActivity under the "worklist" extra.
            ArrayList<WorkList> mworklist= (ArrayList<WorkList>) v.getTag();
            Intent intent=new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist",mworklist);
            mContext.startActivity(intent);
        }
    };
    /**
     * Takes effect on the next bind; nothing here refreshes rows already on screen.
     */
    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names=note_names;
    }
    public AllWorkRecyclerListAdapter(Context context, List<WorkList> worklist, View.OnLongClickListener longlistener, String myuid){
        this.mContext=context;
        this.longlistener=longlistener;
        this.myuid=myuid;
        workinfos=new ArrayList<WorkList>();
        // workinfos must exist before this call, because setListData clears it first.
        setListData(worklist);
        First_item_index=0;
        nowtime= BaseUtil.getnowdaytimestr();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }
    @Override
    public int getItemCount(){
        if (workinfos==null){
            return 0;
        }else{
            return workinfos.size();
        }
    }
    @Override
    public long getItemId(int position){
        return 0;
    }

    /**
     * Rebuilds workinfos and multi_works_map from works; null or empty input leaves both empty.
     * Example: A and B with multi_do_user_num 2 and multi_task_id 5, plus C with multi_do_user_num
     * 1, give the map {5:[A,B]} and C in workinfos. A is then appended as the group's row, giving
     * rows C and A before sorting. No notify method is called here.
     */
    public void setListData(List<WorkList> works){
        int size=0;
        if (works!=null) size=works.size();
        workinfos.clear();
        // The map is reused across calls and created with initial capacity 3 on first use.
        if (multi_works_map!=null){
            multi_works_map.clear();
        }else{
            multi_works_map=new SparseArray<ArrayList<WorkList>>(3);
        }
        if (size>0){
            for (WorkList mwork:works){
                // A task with more than one doer is collected under its multi_task_id instead of
                // being listed directly.
                if (mwork.multi_do_user_num>1){//这个任务是多人任务
                    ArrayList<WorkList> multi_tasks=multi_works_map.get(mwork.multi_task_id);
                    if (multi_tasks==null){
                        //用这个多人任务，创建一个ArrayList<WorkList>
                        ArrayList<WorkList> my_multi_work_list=new ArrayList<WorkList>();
                        my_multi_work_list.add(mwork);
                        multi_works_map.put(mwork.multi_task_id,my_multi_work_list);
                    }else{
                        multi_tasks.add(mwork);
                    }
                }else {//不是多人任务
                    if (mwork.multi_task_id==0){
                        int id=mwork.id;
                    }

                    // A task with one doer joins a group only if an earlier item already created a
                    // group with its multi_task_id; otherwise it becomes its own row.
                    if (multi_works_map==null){
                        workinfos.add(mwork);
                    }else{
                        ArrayList<WorkList> multi_tasks=multi_works_map.get(mwork.multi_task_id);
                        if (multi_tasks==null){
                            workinfos.add(mwork);
                        }else{
                            multi_tasks.add(mwork);
                        }
                    }
                }
            }
        }
        int multi_size=multi_works_map.size();
        ArrayList<Integer> positions_todel=new ArrayList<Integer>();
        // Each group is created with its first member, so it holds at least one task and
        // contributes exactly that first task as its row.
        if (multi_size>0){//将多人任务的第一个，作为这个任务的信息项
            for (int i=0;i<multi_size;++i){
                ArrayList<WorkList> multi_tasks=multi_works_map.valueAt(i);
                if (multi_tasks.size()>=1){
                    WorkList my_multi_work=multi_tasks.get(0);
                    workinfos.add(my_multi_work);
                }
                // A group of one keeps its task in workinfos but is queued for removal from the
                // map, so that task renders as an ordinary single row.
                if (multi_tasks.size()==1){
                    positions_todel.add(i);
                }
            }
        }
        //只有一个任务的不算多人任务，从map中移除（从后往前删，保证下标有效）
        if (positions_todel.size()>0){
            // removeAt shifts later entries down, so removal starts at the highest recorded index.
            // With indices 0 and 2, removing 0 first would move the entry at 2 to index 1.
            for (int i=positions_todel.size()-1;i>=0;--i){
                int pos=positions_todel.get(i);
                multi_works_map.removeAt(pos);
            }
        }
        // Sorting runs after group rows are appended, so group rows and single rows interleave by
        // create_time.
        Collections.sort(workinfos,comparator);

        // Day strings are refreshed here so the today and yesterday labels from TransTime match
        // the latest data load.
        nowtime= BaseUtil.getnowdaytimestr();
        todaystr=BaseUtil.getnowdaytimestr();
        yestodaystr=BaseUtil.getYestodaystr();
    }
    /**
     * Orders rows by create_time, comparing strings in reverse. When rhs's string compares
     * greater, 1 is returned and rhs goes first, so the greater string always leads.
     */
    private Comparator<WorkList> comparator=new Comparator<WorkList>() {
        @Override
        public int compare(WorkList lhs,WorkList rhs) {
            //根据创建时间排序
            WorkList o1=lhs;
            WorkList o2=rhs;
            String o1createtime=o1.create_time;
            String o2createtime=o2.create_time;
            int ret=o2createtime.compareTo(o1createtime);
            if (ret>0){
                return 1;
            }else if (ret==0){
                return 0;
            }else{
                return -1;
            }
        }
    };
    @Override
    public int getItemViewType(int position) {//决定是几条的UI
        position=position-First_item_index;
        WorkList mwork=workinfos.get(position);
        boolean work_assigner_is_me=false;//这个任务任务是否是我派发的
        boolean work_doer_is_me=false;//这个任务的执行人是否是我
        if (mwork.post_uid.equals(myuid)){
            work_assigner_is_me=true;
        }
        if (myuid.equals(mwork.do_uid)){
            work_doer_is_me=true;
        }
        boolean is_assignedout=work_assigner_is_me&&(((multi_works_map!=null?multi_works_map.indexOfKey(mwork.multi_task_id):-1)>=0)||(work_doer_is_me==false));
        //如果是安排给别人的任务（包括和自己的多人任务），当前position的任务，是不是将要显示下面这个联系人的任务
        if ((is_assignedout)){//安排给其他人的，多人任务中的一个任务，显示3行

            return VIEWTYPE_DO_WORK_THREE;

        }else if (mwork.attachment_type==2){//语音任务
            return VIEWTYPE_DO_WORK_THREE;
        }else if((ShowUserAvatarUtil.isNull(mwork.second_line))){//第二行是空的
            if ((mwork.attachment_type==1)&&(!ShowUserAvatarUtil.isNull(mwork.attachment_url))){//有图片的任务，要显示3行
                return VIEWTYPE_DO_WORK_THREE;
            }else {//其他任务、没图片的任务，都显示2行
                return VIEWTYPE_DO_WORK_TWO;
            }
        }else{//第二行是有内容的
            return VIEWTYPE_DO_WORK_THREE;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Only the two values produced by getItemViewType arrive here.
        if (viewType==VIEWTYPE_DO_WORK_TWO){
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.daywork_twoline_constraint,parent,false));
        }else if (viewType==VIEWTYPE_DO_WORK_THREE){
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.daywork_threeline_constraint,parent,false));
        }
        return null;
    }
    /**
     * Binds the row at pos. Holders are recycled between rows, so every view it touches is set on
     * every path rather than left from a previous row.
     */
    private void setData_Task(MyViewHolder viewHolder,int pos,int viewtype){
        int workpos=pos-First_item_index;
        WorkList mwork=workinfos.get(workpos);
        boolean isfirst=false;
        // Only the first row shows topline.
        if (workpos==0)
            isfirst=true;
        if (mwork==null)
            return;

        //有图片
        boolean has_attach_img=((mwork.attachment_type==1)&&(!ShowUserAvatarUtil.isNull(mwork.attachment_url)));
        boolean has_attach_audio=(mwork.attachment_type==2);
        boolean work_assigner_is_me=false;//这个任务任务是否是我派发的
        boolean work_doer_is_me=false;//这个任务的执行人是否是我
        if (mwork.post_uid.equals(myuid)){
            work_assigner_is_me=true;
        }
        if (myuid.equals(mwork.do_uid)){
            work_doer_is_me=true;
        }
        int multi_task_id=mwork.multi_task_id;
        boolean just_full_multi=false;//是否是多人任务
        // A row counts as grouped only if its multi_task_id key survived setListData, meaning the
        // group holds two or more tasks.
        int index=multi_works_map!=null?multi_works_map.indexOfKey(multi_task_id):-1;
        if (index>=0){
            just_full_multi=true;
        }
        boolean one_done_in_muti=false;//多人任务全部完成，才算真正完成
        boolean one_ignore_in_muti=false;//多人任务全部忽略，才算真正忽略
        // A group's done and ignored states are all-or-nothing. Example: with 3 tasks of which 2
        // have status "9", tmp_donesize is 2, which is not 3, so the row is not greyed.
        if (just_full_multi){//多人任务
            viewHolder.multiimg.setVisibility(View.VISIBLE);
            ArrayList<WorkList> multi_tasks=multi_works_map.get(multi_task_id);
            int size=multi_tasks.size();
            int tmp_donesize=0;
            int tmp_ignoresize=0;
            for (WorkList tmpwork:multi_tasks){
                if (!(tmpwork.task_status.equals("1"))){
                    if (tmpwork.task_status.equals("9")){
                        ++tmp_donesize;
                    }else if (tmpwork.task_status.equals("3")){
                        ++tmp_ignoresize;
                    }
                }
            }
            one_done_in_muti=(tmp_donesize==size);
            one_ignore_in_muti=(tmp_ignoresize==size);
            // This R.id.TAG tag is separate from the plain tag set at the end; the click listeners
            // read only the plain tag.
            viewHolder.work_lay.setTag(R.id.TAG,multi_tasks);
        }else{
            viewHolder.multiimg.setVisibility(View.GONE);
            one_done_in_muti="9".equals(mwork.task_status);
            one_ignore_in_muti="3".equals(mwork.task_status);
        }
        // Group rows show no per-task status. Single rows map task_status to a label: 9 done or
        // done late, 8 awaiting acceptance, 7 awaiting review, 3 ignored, 2 not yet accepted, and
        // anything else overdue or no label.
        if (just_full_multi){
            viewHolder.task_status2.setVisibility(View.GONE);
        }else{
            String task_status=mwork.task_status;
            if ("9".equals(task_status)){
                //任务状态：8待验收 9已完成
                boolean later_done_flag=false;//逾期完成？
                String finish_time=mwork.finish_time;
                String deadline_time=mwork.end_time;
                // An end_time that is empty or starts with "0" counts as no deadline. Otherwise
                // the task was done late when finish_time compares greater as a string.
                if (!ShowUserAvatarUtil.isNull(deadline_time)&&!deadline_time.startsWith("0")&&finish_time.compareTo(deadline_time)>0){
                    later_done_flag=true;
                }
                if (later_done_flag){
                    viewHolder.task_status2.setTextColor(0xFFFF6B6B);//逾期
                    viewHolder.task_status2.setText("逾期完成");
                }else{
                    viewHolder.task_status2.setTextColor(0xFFC3C3C3);//已完成
                    viewHolder.task_status2.setText("已完成");//已完成
                }
                viewHolder.task_status2.setVisibility(View.VISIBLE);
            }
            else if ("8".equals(task_status)){
                viewHolder.task_status2.setTextColor(0xFFFF6B6B);
                viewHolder.task_status2.setText("等待验收");
                viewHolder.task_status2.setVisibility(View.VISIBLE);
            }
            else if ("7".equals(task_status)){
                viewHolder.task_status2.setTextColor(0xFFFF6B6B);
                viewHolder.task_status2.setText("等待审核");
                viewHolder.task_status2.setVisibility(View.VISIBLE);
            }
            else if ("3".equals(task_status)){
                viewHolder.task_status2.setTextColor(0xFFBBBBBB);
                viewHolder.task_status2.setText("已忽略");
                viewHolder.task_status2.setVisibility(View.VISIBLE);
            }
            else if ("2".equals(task_status)){
                //任务状态：2待接受
                viewHolder.task_status2.setTextColor(0xFFFF6B6B);
                viewHolder.task_status2.setText("待接受");
                viewHolder.task_status2.setVisibility(View.VISIBLE);
            }
            else{
                String deadline_time=mwork.end_time;
                // Open tasks show the overdue label once nowtime compares equal to or after a real
                // deadline. Before that, or with no deadline, the label is hidden.
                if (ShowUserAvatarUtil.isNull(deadline_time)||deadline_time.startsWith("0")||nowtime.compareTo(deadline_time)<0){
                    viewHolder.task_status2.setVisibility(View.GONE);
                }else{
                    viewHolder.task_status2.setTextColor(0xFFFF6B6B);//逾期
                    viewHolder.task_status2.setText("逾期中");
                    viewHolder.task_status2.setVisibility(View.VISIBLE);
                }
            }
        }
        // Same test as in getItemViewType, with just_full_multi standing in for the map lookup.
        boolean is_assignedout=work_assigner_is_me&&(just_full_multi||(work_doer_is_me==false));
        //如果是安排给别人的任务（包括和自己的多人任务），当前position的任务，是不是将要显示下面这个联系人的任务
        if (is_assignedout){//安排给别人的
            String untiluile=null;
            if (just_full_multi){
                String donameuntil=null;
                ArrayList<WorkList> multi_tasks=multi_works_map.get(multi_task_id);
                int size=multi_tasks.size();
                if (size>=1){
                    WorkList multiwork=multi_tasks.get(0);
                    // The group label uses the first task's doer nickname followed by "等" (and
                    // others); note names are not applied here.
                    donameuntil=multiwork.do_nickname+"等";
                }
                untiluile="安排给"+donameuntil;
                viewHolder.workcontent.setText(untiluile);
            }else{
                String doname=mwork.do_nickname;
                // A note name whose uid matches the doer replaces the nickname; the first match
                // wins.
                if (note_names!=null&&note_names.size()>0){
                    for (NoteName notename:note_names){
                        String theuid=notename.getuid();
                        if (theuid.equals(mwork.do_uid)){
                            doname=notename.getnote_name();
                            break;
                        }
                    }
                }
                untiluile="安排给"+doname;
                viewHolder.workcontent.setText(untiluile);
            }
            if (viewHolder.secondcontent != null){
                viewHolder.secondcontent.setText(mwork.content);
            }
        }else{
            String showcontent="";//第一行的显示内容
            String content=mwork.content;
            // Shows only the text before the first newline, unless the newline is at index 0 or is
            // the last character. Example: "Buy milk\nat 5" shows "Buy milk", while "Buy milk\n"
            // and "\nBuy" are shown whole.
            int idindex=content.indexOf("\n");//去掉换行以及后面的
            int contentlen=content.length();
            if (idindex<=0||idindex>=contentlen-1){
                showcontent=content;
            }else{
                showcontent=content.substring(0,idindex);
            }
            viewHolder.workcontent.setText(showcontent);
            if (viewHolder.secondcontent != null){
                // The second line prefers second_line text, then an image or voice placeholder.
                // Otherwise it is cleared so a recycled holder shows no stale text.
                if (!ShowUserAvatarUtil.isNull(mwork.second_line)){
                    viewHolder.secondcontent.setText(mwork.second_line);
                }else if (has_attach_img){
                    viewHolder.secondcontent.setText("[图片]");
                }else if (has_attach_audio){
                    viewHolder.secondcontent.setText("[声音]");
                }else{
                    viewHolder.secondcontent.setText("");
                }
            }
        }
        // The poster's name appears only for tasks neither posted nor done by me, using the note
        // name when one matches post_uid.
        if (is_assignedout){
            viewHolder.doname.setVisibility(View.GONE);
        }else if ((work_assigner_is_me==true)||(work_doer_is_me==true)){//我安排的或我执行的
            viewHolder.doname.setVisibility(View.GONE);
        }else{
            String doname=mwork.post_nickname;
            if (note_names!=null&&note_names.size()>0){
                for (NoteName notename:note_names){
                    String theuid=notename.getuid();
                    if (theuid.equals(mwork.post_uid)){
                        doname=notename.getnote_name();
                        break;
                    }
                }
            }
            viewHolder.doname.setText(doname);
            viewHolder.doname.setVisibility(View.VISIBLE);
        }

        // Done and ignored rows share the same grey text and the inactive icon; every other row
        // gets dark text and the active icon.
        if (one_done_in_muti){
            viewHolder.workcontent.setTextColor(0xFF999999);//忽略、完成的任务，第一行标题颜色
            if (viewHolder.secondcontent != null)
                viewHolder.secondcontent.setTextColor(0xFFC3C3C3);//忽略、完成的任务，第二行颜色
            viewHolder.icon_type.setImageResource(R.drawable.icon_task2);
        }else if (one_ignore_in_muti){
            viewHolder.workcontent.setTextColor(0xFF999999);//忽略、完成的任务，第一行标题颜色
            if (viewHolder.secondcontent != null)
                viewHolder.secondcontent.setTextColor(0xFFC3C3C3);//忽略、完成的任务，第二行颜色
            viewHolder.icon_type.setImageResource(R.drawable.icon_task2);
        }else{
            viewHolder.workcontent.setTextColor(0xFF222222);//未完成任务，第一行标题颜色
            if (viewHolder.secondcontent != null)
                viewHolder.secondcontent.setTextColor(0xFF222222);//未完成任务，第二行颜色
            viewHolder.icon_type.setImageResource(R.drawable.icon_task);
        }
        boolean work_ignore=false;
        // The ignore mark applies only to other people's tasks whose is_ignore is "1". It also
        // clears both attachment flags, so such rows show neither image nor voice icon.
        if (((work_assigner_is_me==true)||(work_doer_is_me==true))){
            work_ignore=false;
        }else{
            String isignore=mwork.is_ignore;
            if ("1".equals(isignore)){
                work_ignore=true;
                //被忽略的任务不显示附件图片
                has_attach_img=false;
                has_attach_audio=false;
            }
        }
        if (has_attach_img){
            //有附件的任务 需要图片
            ImageLoader.getInstance().displayImage(mwork.attachment_url, viewHolder.workimg, options, null);
            viewHolder.workimg.setVisibility(View.VISIBLE);
        }else if (has_attach_audio){
            //有附件的任务 需要图片(语音用一张图)
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.workimg);
            viewHolder.workimg.setImageResource(R.drawable.voice_list_img);
            viewHolder.workimg.setVisibility(View.VISIBLE);
        }else{
            //没有附件的任务 不需要图片
            if (viewHolder.workimg!=null)
                viewHolder.workimg.setVisibility(View.GONE);
        }
        if (work_ignore){
            viewHolder.work_ignore.setVisibility(View.VISIBLE);
        }else{
            viewHolder.work_ignore.setVisibility(View.GONE);
        }
        String showtimestr=BaseUtil.TransTime(mwork.start_time,todaystr,yestodaystr);//时间字符串(日月转化)
        viewHolder.time.setText(showtimestr);
        // Alarm, repeat and unread-message views are always hidden in this list.
        viewHolder.alarmimg.setVisibility(View.GONE);
        viewHolder.repeatimg.setVisibility(View.GONE);
        viewHolder.msg_bg.setVisibility(View.GONE);
        viewHolder.unread_msg_number.setVisibility(View.GONE);
        if (isfirst){
            viewHolder.topline.setVisibility(View.VISIBLE);
        }else{
            viewHolder.topline.setVisibility(View.GONE);
        }
        // bottomview marks the last row by comparing the raw position with the item count.
        if (pos==getItemCount()-1){
            viewHolder.bottomview.setVisibility(View.VISIBLE);
        }else{
            viewHolder.bottomview.setVisibility(View.GONE);
        }
        // Grouped rows open the group list and get no long-click handler. Single rows open the
        // task and use the long-click listener given to the constructor. The plain tag set here is
        // what each click listener reads.
        if (just_full_multi){
            viewHolder.work_lay.setOnClickListener(itemclicklistener_multi);
            viewHolder.work_lay.setOnLongClickListener(null);
            viewHolder.work_lay.setTag(multi_works_map.get(multi_task_id));
        }else{
            viewHolder.work_lay.setOnClickListener(itemclicklistener);
            viewHolder.work_lay.setOnLongClickListener(longlistener);
            viewHolder.work_lay.setTag(mwork);
        }
        return;
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position){
        // The view type is recomputed from position; setData_Task picks its content from the row's
        // data, not from this value.
        int viewtype = getItemViewType(position);
        setData_Task(holder,position,viewtype);
        return;
    }

    /**
     * findViewById returns null for ids absent from the inflated layout, so some fields may be
     * null depending on which of the two layouts was used. secondcontent is null-checked at every
     * use.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon_type;
        View msg_bg;
        TextView unread_msg_number;
        ImageView workimg;
        ImageView work_ignore;
        TextView workcontent;
        TextView secondcontent;
        TextView time;
        ImageView alarmimg;
        ImageView repeatimg;
        TextView doname;

        ImageView multiimg;
        TextView task_status2;
        View bottomview;
        View topline;
        TextView moreguantxt;
        View work_lay;
        public MyViewHolder(View view)
        {
            super(view);
            icon_type= (ImageView) view.findViewById(R.id.icon_type);

            msg_bg=(View)view.findViewById(R.id.msg_bg);
            unread_msg_number=(TextView)view.findViewById(R.id.unread_msg_number);
            workimg=(ImageView)view.findViewById(R.id.workimg);
            work_ignore=(ImageView)view.findViewById(R.id.work_ignore);
            workcontent=(TextView)view.findViewById(R.id.workcontent);
            secondcontent=(TextView)view.findViewById(R.id.secondcontent);
            time=(TextView)view.findViewById(R.id.time);
            alarmimg=(ImageView)view.findViewById(R.id.alarmimg);
            repeatimg=(ImageView)view.findViewById(R.id.repeatimg);
            doname=(TextView)view.findViewById(R.id.doname);
            multiimg=(ImageView)view.findViewById(R.id.multiimg);
            task_status2=(TextView)view.findViewById(R.id.task_status2);
            bottomview=(View)view.findViewById(R.id.bottomview);
            topline=(View)view.findViewById(R.id.topline);
            moreguantxt=(TextView) view.findViewById(R.id.moreguantxt);
            work_lay=view.findViewById(R.id.work_lay);

        }
    }

}
