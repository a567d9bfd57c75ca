/*
 * Shows the current user's combined history of work items (tasks, approvals, reports, notes, OKRs,
 * votes, notices and sign records) from one local combined table, one page at a time, with
 * category tabs and an approval-only filter. Three sources start in parallel from onCreate: paged
 * sign records from the server, unread approval counts from IM system messages, and
 * LoadWorkListTask rebuilding the combined table from the per-category tables. Each source sets
 * its flag and calls checksignandworks. Once all three are set, that method starts
 * LoadWorkAndSignTask(1), which merges the signs, loads the first page into loaded_works and binds
 * the adapter. A local broadcast receiver keeps loaded_works and the combined table in step with
 * edits made elsewhere. Tab clicks and filter results reset paging and reload from page 0.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.HistoryAdapter;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.AttendanceHistoryDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.mediaaccount.activity.MyAttentionActivity;
import org.lanvavo.dingwork.qyxy.CompanySchoolDownActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.WrapContentLinearLayoutManager;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class HistoryActivity extends BaseCompatActivity implements View.OnClickListener{
	private ImageButton back;
	private ProgressBar progressbar;
	private XRecyclerView mRecyclerView;
	private HistoryAdapter historyAdapter;
	private View emptyLayoutView;
	private View empty_fill;
	private LinearLayout type_lay;
	private LinearLayout type_lay_2; 
	private View temp;
	private TextView alltype,gonggaotype,votetype,okrtype,approvetype,reporttype,tasktype,kaoqintype,notetype;
	private int sel_type_n;//0全部 2任务	6审批	7日报	8记录	11OKR  12投票  9公告
	private ImageView ivHistorySearch;
	private TextView tvTypeCollect;
	private TextView tvTypeDownload;
	private TextView tvTypeDownload1;
	private TextView tvTypeFollow;
	private TextView tvTypeLookHistory;
	private TextView tvTypeCompanyComment;
	private TextView tvTypeProductComment;
	private TextView tvTypePersonDisk;
	private TextView tvTypeCompanyDisk;
	private ImageView ivShowAllType;
	private View filter_lay;
	private TextView filter_txt;
	private ImageView filter_img;
	/**
	 * Passes the current filter selections to the filter screen, so it can open with them
	 * preselected, and only passes lists that are non-empty; request code 1 is what
	 * onActivityResult matches to read the new selections back.
	 */
	private View.OnClickListener filterClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i=new Intent(mContext,HistoryFilterActivity.class);
			if(typeTags_sel!=null&&typeTags_sel.size()>0) {
				i.putStringArrayListExtra("typeTags_sel",typeTags_sel);
			}
			if(statusTags_sel!=null&&statusTags_sel.size()>0) {
				i.putStringArrayListExtra("statusTags_sel",statusTags_sel);
			}
			if(dateTags_sel!=null&&dateTags_sel.size()>0) {
				i.putStringArrayListExtra("dateTags_sel",dateTags_sel);
			}
			if(fenleiTags_sel!=null&&fenleiTags_sel.size()>0) {
				i.putStringArrayListExtra("fenleiTags_sel",fenleiTags_sel);
			}
			startActivityForResult(i,1);
			overridePendingTransition(R.anim.bottom_in, R.anim.none);
		}
	};
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private ImageView exportExcelIv;
	PopupWindow guidePopupWindow;
	private String nowdatastr;
	private AttendanceHistoryDBClient signDb;
	/**
	 * Sent as the "id" parameter of every sign-page request; it stays 0 until a sync has completed
	 * once for this user, after which it comes from the highest stored record not dated today.
	 */
	private int max_sign_id;
	/**
	 * Page index for the sign request; getSignList increments it on each full page, so it also
	 * counts pages already fetched.
	 */
	private int sign_page;
	/**
	 * This flag and the next two are the three completion flags; checksignandworks waits for all
	 * of them before the first list load.
	 */
	private boolean get_sign_finished;
	private boolean get_works_ok1;
	private boolean get_msg_finished;
	private ArrayList<NoteName> note_names;
	/**
	 * Cleared on the first window focus.
	 */
	boolean isFirstShow=true;
	/**
	 * Preference key prefix; the user id is appended so each account remembers the export guide
	 * separately.
	 */
	String export_excel_move_history_="export_excel_move_history_";
	/**
	 * Rows per page in the combined-table query; a page returning fewer rows than this switches
	 * load-more off.
	 */
	private final int PAGE_SIZE=300;
	/**
	 * Zero-based page index of the next query; reset by setWorkType and recomputed when a work is
	 * deleted.
	 */
	private int page=0;
	/**
	 * All pages loaded so far, in order. The adapter is given this same list, so changes here show
	 * after a notify.
	 */
	private ArrayList<WorkList> loaded_works=null;
	/**
	 * Groups of multi-person sub tasks, keyed by the parent task id; built by LoadWorkListTask and
	 * handed to the adapter and to the search screen.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	private ArrayList<String> typeTags_sel;
	private ArrayList<String> statusTags_sel;
	private ArrayList<String> dateTags_sel;
	private ArrayList<String> fenleiTags_sel;
	/**
	 * Lower bound for create_time in the approval date filter, set in onActivityResult from the
	 * chosen date tag.
	 */
	private String min_create_date;
	/**
	 * True when any of the four filter lists is non-empty; it only changes the filter button's
	 * look.
	 */
	private boolean inFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		nowdatastr=BaseUtil.getnowdaystr()+" 00:00:00";

		String user_id=getCurrentUser().getId();
		signDb=AttendanceHistoryDBClient.get(mappContext,user_id);
		boolean reget=PreferenceUtil.getBoolean2(mappContext,new StringBuilder().append("reget_767").append(user_id).toString());
		if(reget) {
			max_sign_id=signDb.getmax_id_not_today(user_id);
		}else{
			max_sign_id=0;
		}
		// Sign fetching starts with sign_page still 0 and recurses through further pages by
		// itself.
		getSignList(sign_page);
		PreferenceUtil.putBoolean2(mappContext,new StringBuilder().append("reget_767").append(user_id).toString(),true);
		// Runs the IM message count, which is the third completion flag gating the first list
		// load.
		getmsgnums();
		note_names=getApplicationContext().getnote_names();
		// Every action in this filter is handled in handleEvent, which patches the loaded list in
		// place instead of reloading it.
		mFilter=new IntentFilter("org.lanvavo.dingwork.newworksend");
		mFilter.addAction("org.lanvavo.dingwork.work.change");
		mFilter.addAction("org.lanvavo.dingwork.changedapproves");
		mFilter.addAction("org.lanvavo.dingwork.changedreports");
		mFilter.addAction("org.lanvavo.dingwork.okr.deal");
		mFilter.addAction("org.lanvavo.dingwork.gg.read");
		mFilter.addAction("org.lanvavo.dingwork.changedggs");
		mFilter.addAction("org.lanvavo.dingwork.gonggao.delete");
		mFilter.addAction("org.lanvavo.dingwork.vote.deal");
		mFilter.addAction("org.lanvavo.dingwork.vote.delete");
		mFilter.addAction("org.lanvavo.dingwork.changednote");
		mFilter.addAction("org.lanvavo.dingwork.delete_note");
		mFilter.addAction("org.lanvavo.dingwork.work.msg.read");
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				handleEvent(intent);
			}
		};
		// Registered with the local manager and unregistered in onDestroy; otherwise the receiver
		// would keep a reference to this finished activity.
		broadcastManager=LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver,mFilter);

		// Category "0" rebuilds the whole combined table; when the task finishes it sets
		// get_works_ok1 instead of loading directly.
		new LoadWorkListTask().execute("0");
		WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this);
		wrapContentLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
		
		// Only load-more is used; each load-more appends the next page rather than reloading the
		// list.
		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(true);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
			@Override
			public void onRefresh(){
			
			}
		
			@Override
			public void onLoadMore(){
				// Mode 0 skips the sign merge, because signs were merged once by the initial
				// mode-1 load.
				page++;
				HistoryActivity.LoadWorkAndSignTask task=new HistoryActivity.LoadWorkAndSignTask();
				task.execute(0);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs only once, on the first time the window gains focus.
		if(hasFocus&&isFirstShow){
			isFirstShow=false;
		}
	}
	
	/**
	 * Dispatches on the broadcast action. Each branch updates the matching items in loaded_works
	 * and mirrors the change into the combined table, so later pages and reloads agree with what
	 * is shown.
	 */
	private void handleEvent(Intent intent){
		String action=intent.getAction();
		if("org.lanvavo.dingwork.work.change".equals(action)){
			String work_id=intent.getStringExtra("changedwork_id");
			String deal_time=intent.getStringExtra("deal_time");
			String create_time=intent.getStringExtra("create_time");
			boolean finish=intent.getBooleanExtra("finish",false);
			boolean delete=intent.getBooleanExtra("delete",false);
			String ignore=intent.getStringExtra("ignore");
			String task_status=intent.getStringExtra("task_status");
			String workcontent=intent.getStringExtra("workcontent");
			String end_time=intent.getStringExtra("end_time");
			String remind_time=intent.getStringExtra("remind_time");
			String repeat_name=intent.getStringExtra("repeat_name");
			WorkList changed_work=null;
			int id=0;
			// A missing or empty id leaves id at 0, which no loaded item is expected to match.
			if(!isNull(work_id)){
				id=Integer.valueOf(work_id);
			}
			// For a delete, the list is cut back to the start of the page that held the item, the
			// row is removed from the table, and that page is queried again. With PAGE_SIZE 300
			// and the item at index 650: page=2, k=600, items 600 and later are dropped and page 2
			// is reloaded. Pages after it return through load-more.
			if(delete){
				if(loaded_works==null){
					return;
				}
				int i=0;
				for(WorkList work1:loaded_works){
					if(work1.id!=id){
						i++;
					}else{
						break;
					}
				}
				// i reaches size only when no loaded item has this id; the method then returns
				// without touching the table.
				if(i>=loaded_works.size()){
					return;
				}
				page=i/PAGE_SIZE;
				int k=page*PAGE_SIZE;
				int j=0;
				Iterator<WorkList> it=loaded_works.iterator();
				while(it.hasNext()){
				    it.next();
				    if(j>=k){
				        it.remove();
				    }
				    j++;
				}
				WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
				db.delete_from_all(work_id,"2",getCurrentUser().getId());
				HistoryActivity.LoadWorkAndSignTask task=new HistoryActivity.LoadWorkAndSignTask();
				task.execute(0);
				return;
			}
			// Top-level items are searched first. Sub tasks grouped under a parent exist only in
			// multi_works_map, so the groups are searched when the id is not found at the top
			// level.
			if(!isNull(work_id)){
				boolean in_loaded_works=false;
				int k=0;
				if(loaded_works!=null&&loaded_works.size()>0){
					for(WorkList work1:loaded_works){
						if(work1.id==id){
							in_loaded_works=true;
							break;
						}
						k++;
					}
				}
				if(in_loaded_works){
					changed_work=loaded_works.get(k);
				}else if(multi_works_map!=null&&multi_works_map.size()>0){
					int size=multi_works_map.size();
					for(int i=0;i<size;i++){
						int key=multi_works_map.keyAt(i);
						for(WorkList work1:multi_works_map.get(key)){
							if(work1.id==id){
								changed_work=work1;
								break;
							}
						}
					}
				}
				// Only extras that are present overwrite fields. The task_status extra is applied
				// after the finish flag has set "9", so an explicit status from the sender wins.
				if(changed_work!=null){
					if(deal_time!=null){
						changed_work.deal_time=deal_time;
					}
					if(finish){
						changed_work.task_status="9";
						if(deal_time!=null){
							changed_work.finish_time=deal_time;
						}
					}
					if(delete){
						changed_work.is_delete="1";
					}
					if(!isNull(workcontent)){
						changed_work.content=workcontent;
					}
					if(!isNull(ignore)){
						changed_work.is_ignore=ignore;
					}
					if(!isNull(task_status)){
						changed_work.task_status=task_status;
					}
					if(!isNull(end_time)){
						changed_work.end_time=end_time;
					}
					if(!isNull(remind_time)){
						changed_work.remind_time=remind_time;
					}
					if(!isNull(repeat_name)){
						changed_work.repeat_name=repeat_name;
					}
					// The screen is refreshed first, then the same edited object is written to the
					// combined table.
					this.filllistdate();
					WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
					db.update_from_all(changed_work,getCurrentUser().getId());
				}
			}
		}else if("org.lanvavo.dingwork.changedapproves".equals(action)){
			// An item matches only when both id and category "6" agree, so an item of another
			// category with the same id is left alone. The break stops at the first match for each
			// changed approval.
			final ArrayList<Approve> changedapproves=intent.getParcelableArrayListExtra("changedapproves");
			boolean changed=false;
			if(changedapproves!=null&&changedapproves.size()>0){
				if(loaded_works!=null&&loaded_works.size()>0){
					for(Approve c:changedapproves){
						for(WorkList w:loaded_works){
							if(w.id==c.id&&"6".equals(w.category)){
								changed=true;
								w.task_status=c.getapprove_status();
								WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
								db.update_status_all(String.valueOf(w.id),"6",w.task_status,getCurrentUser().getId());
								break;
							}
						}
					}
				}
			}
			if(changed&&historyAdapter!=null){
				historyAdapter.notifyDataSetChanged();
			}
		}else if("org.lanvavo.dingwork.changedreports".equals(action)){
			// Same matching as approvals, with category "7" and the report's own status.
			final ArrayList<Report> changedreports=intent.getParcelableArrayListExtra("changedreports");
			boolean changed=false;
			if(changedreports!=null&&changedreports.size()>0){
				if(loaded_works!=null&&loaded_works.size()>0){
					for(Report r:changedreports){
						for(WorkList w:loaded_works){
							if(w.id==r.id&&"7".equals(w.category)){
								changed=true;
								w.task_status=r.getWorkreport_status();
								WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
								db.update_status_all(String.valueOf(w.id),"7",w.task_status,getCurrentUser().getId());
								break;
							}
						}
					}
				}
			}
			if(changed&&historyAdapter!=null){
				historyAdapter.notifyDataSetChanged();
			}
		}else if("org.lanvavo.dingwork.okr.deal".equals(action)){
			// The table is updated whenever a status is given, even if the OKR is not on a loaded
			// page, so it shows the new status when it is paged in later.
			String okr_id=intent.getStringExtra("okr_id");
			String okr_status=intent.getStringExtra("okr_status");
			String current_time=intent.getStringExtra("current_time");
			
			int k=Integer.parseInt(okr_id);
			boolean changed=false;
			if(!isNull(okr_status)){
				if(loaded_works!=null&&loaded_works.size()>0){
					for(WorkList w:loaded_works){
						if(w.id==k&&"11".equals(w.category)){
							changed=true;
							w.task_status=okr_status;
							break;
						}
					}
				}
				WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
				db.update_status_all(okr_id,"11",okr_status,getCurrentUser().getId());
			}
			if(changed&&historyAdapter!=null){
				historyAdapter.notifyDataSetChanged();
			}
		}else if("org.lanvavo.dingwork.changedggs".equals(action)){
		}else if("org.lanvavo.dingwork.gg.read".equals(action)){
			// Reading a notice sets its status to "1" and records the read time when one is given;
			// only category "9" items are touched.
			int ggid=intent.getIntExtra("ggid",0);
			String current_time=intent.getStringExtra("current_time");
			if(loaded_works!=null&&loaded_works.size()>0){
				for(WorkList w:loaded_works){
					if(w.id==ggid){
						if("9".equals(w.category)){
							w.task_status="1";
							if(!isNull(current_time)){
								w.deal_time=current_time;
							}
							if(historyAdapter!=null){
								historyAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
			// The database update here runs even when loaded_works is empty.
			WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
			db.update_status_all(String.valueOf(ggid),"9","1",getCurrentUser().getId());
		}else if("org.lanvavo.dingwork.gonggao.delete".equals(action)){
			// k counts the items before the match. It is used only when a match was found, because
			// otherwise k ends equal to the list size.
			int ggid=intent.getIntExtra("ggid",0);
			boolean exists=false;
			int k=0;
			if(loaded_works!=null&&loaded_works.size()>0){
				for(WorkList w:loaded_works){
					if(w.id==ggid){
						if("9".equals(w.category)){
							exists=true;
							break;
						}
					}
					k++;
				}
				if(exists){
					loaded_works.remove(k);
				}
				if(historyAdapter!=null){
					historyAdapter.notifyDataSetChanged();
				}
				WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
				db.delete_from_all(String.valueOf(ggid),"9",getCurrentUser().getId());
			}
		}else if("org.lanvavo.dingwork.vote.deal".equals(action)){
			// A vote id that is not numeric leaves k at 0 instead of throwing; the table is still
			// updated with the id string as received.
			String vote_id=intent.getStringExtra("vote_id");
			boolean b_submit=intent.getBooleanExtra("bsubmit",false);
			int k=0;
			try{
				k=Integer.parseInt(vote_id);
			}catch(NumberFormatException e){
			}
			if(loaded_works!=null&&loaded_works.size()>0){
				for(WorkList w:loaded_works){
					if(w.id==k){
						if("12".equals(w.category)){
							w.task_status="1";
							break;
						}
					}
				}
			}
			if(historyAdapter!=null){
				historyAdapter.notifyDataSetChanged();
			}
			WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
			db.update_status_all(vote_id,"12","1",getCurrentUser().getId());
		}else if("org.lanvavo.dingwork.vote.delete".equals(action)){
			// Same removal pattern as notice deletion, with category "12".
			int vote_id=intent.getIntExtra("vote_id",0);
			boolean exists=false;
			int k=0;
			if(loaded_works!=null&&loaded_works.size()>0){
				for(WorkList w:loaded_works){
					if(w.id==vote_id){
						if("12".equals(w.category)){
							exists=true;
							break;
						}
					}
					k++;
				}
				if(exists){
					loaded_works.remove(k);
				}
				if(historyAdapter!=null){
					historyAdapter.notifyDataSetChanged();
				}
				WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
				db.delete_from_all(String.valueOf(vote_id),"12",getCurrentUser().getId());
			}
		}else if("org.lanvavo.dingwork.changednote".equals(action)){
			// The old copy of the note is removed first, so re-adding it does not duplicate it. It
			// goes back in at the top only on the "all" (0) and note (8) tabs, while the table is
			// updated on every tab.
			NoteInfo sendnote=intent.getParcelableExtra("sendnote");
			boolean exists=false;
			int k=0;
			if(loaded_works!=null&&loaded_works.size()>0){
				for(WorkList w:loaded_works){
					if(w.id==sendnote.id){
						if("8".equals(w.category)){
							exists=true;
							break;
						}
					}
					k++;
				}
				if(exists){
					loaded_works.remove(k);
				}
				WorkList newsend=new WorkList(sendnote);
				if(sel_type_n==0||sel_type_n==8){
					loaded_works.add(0,newsend);
				}
				if(historyAdapter!=null){
					historyAdapter.notifyDataSetChanged();
				}
				WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
				db.update_from_all(newsend,getCurrentUser().getId());
			}
		}else if("org.lanvavo.dingwork.delete_note".equals(action)){
			// The iterator removes every loaded category "8" entry with this id, not just the
			// first one.
			String noteid=intent.getStringExtra("noteid");
			if(isNull(noteid)){
				return;
			}
			int note_id=Integer.parseInt(noteid);
			if(!TextUtils.isEmpty(noteid)){
				if(loaded_works!=null&&loaded_works.size()>0){
					ListIterator<WorkList> it=loaded_works.listIterator();
					while(it.hasNext()){
						WorkList w=it.next();
						if(note_id==w.id){
							if("8".equals(w.category)){
								it.remove();
							}
						}
					}
					if(historyAdapter!=null){
						historyAdapter.notifyDataSetChanged();
					}
				}
				WorkDBClient db=WorkDBClient.get(mappContext,getCurrentUser().getId());
				db.delete_from_all(noteid,"8",getCurrentUser().getId());
			}
		}else if("org.lanvavo.dingwork.work.msg.read".equals(action)){
			// Drops the unread count for the approval and hands the map to the adapter again, so
			// its badge disappears.
			String approveid=intent.getStringExtra("approve_id");
			if(!isNull(approveid)&&approveMsgArray!=null){
				try{
					long id=Integer.parseInt(approveid);
					Integer cnt=approveMsgArray.get(id);
					if(cnt!=null){
						approveMsgArray.remove(id);
						if(historyAdapter!=null){
							historyAdapter.setApproveMsgArray(approveMsgArray);
							historyAdapter.notifyDataSetChanged();
						}
					}
				}catch(NumberFormatException ignored){
				}
			}
		}
	}

	/**
	 * Shows the export guide popup under the temp view only while this user's preference is unset.
	 * The window is created once and is not shown again while guidePopupWindow holds it.
	 */
	private void showExportExcelGuide(){
		if(!PreferenceUtil.getBooleanWithDefault(this,export_excel_move_history_+getCurrentUser().getId(),false)){
			View layout=getLayoutInflater().inflate(R.layout.pop_export_excel,null);
			if(guidePopupWindow==null){
				guidePopupWindow=new PopupWindow(layout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				guidePopupWindow.setOutsideTouchable(false);
				guidePopupWindow.showAsDropDown(temp);
			}
		}
	}
	
	@Override
	protected void findView(){
		back=(ImageButton)findViewById(R.id.button_title_left);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		mRecyclerView=(XRecyclerView)findViewById(R.id.listview);
		emptyLayoutView=findViewById(R.id.empty_layout);
		empty_fill=findViewById(R.id.empty_fill);
		type_lay=(LinearLayout)findViewById(R.id.type_lay);
		type_lay_2=(LinearLayout)findViewById(R.id.type_lay_2);
		
		alltype=(TextView)findViewById(R.id.alltype);
		notetype=(TextView)findViewById(R.id.notetype);
		kaoqintype=(TextView)findViewById(R.id.kaoqintype);
		tasktype=(TextView)findViewById(R.id.tasktype);
		reporttype=(TextView)findViewById(R.id.reporttype);
		approvetype=(TextView)findViewById(R.id.approvetype);
		okrtype=(TextView)findViewById(R.id.okrtype);
		votetype=(TextView)findViewById(R.id.votetype);
		gonggaotype=(TextView)findViewById(R.id.gonggaotype);
		exportExcelIv=(ImageView)findViewById(R.id.exportExcelIv);
		temp=findViewById(R.id.temp);
		ivHistorySearch=(ImageView)findViewById(R.id.ivHistorySearch);
		tvTypeCollect=(TextView)findViewById(R.id.tvTypeCollect);
		tvTypeDownload=(TextView)findViewById(R.id.tvTypeDownload);
		tvTypeDownload1=(TextView)findViewById(R.id.tvTypeDownload1);
		tvTypeFollow=(TextView)findViewById(R.id.tvTypeFollow);
		tvTypeLookHistory=(TextView)findViewById(R.id.tvTypeLookHistory);
		tvTypeCompanyComment=(TextView)findViewById(R.id.tvTypeCompanyComment);
		tvTypeProductComment=(TextView)findViewById(R.id.tvTypeProductComment);
		tvTypePersonDisk=(TextView)findViewById(R.id.tvTypePersonDisk);
		tvTypeCompanyDisk=(TextView)findViewById(R.id.tvTypeCompanyDisk);
		ivShowAllType=(ImageView)findViewById(R.id.ivShowAllType);
		filter_lay=findViewById(R.id.filter_lay);
		filter_txt=(TextView)findViewById(R.id.filter_txt);
		filter_img=(ImageView)findViewById(R.id.filter_img);
	}
	
	@Override
	protected void setListener(){
		back.setOnClickListener(this);
		ivShowAllType.setOnClickListener(this);
		ivHistorySearch.setOnClickListener(this);
		alltype.setOnClickListener(this);
		notetype.setOnClickListener(this);
		kaoqintype.setOnClickListener(this);
		tasktype.setOnClickListener(this);
		reporttype.setOnClickListener(this);
		approvetype.setOnClickListener(this);
		okrtype.setOnClickListener(this);
		votetype.setOnClickListener(this);
		gonggaotype.setOnClickListener(this);
		tvTypeCollect.setOnClickListener(this);
		tvTypeDownload.setOnClickListener(this);
		tvTypeDownload1.setOnClickListener(this);
		tvTypeFollow.setOnClickListener(this);
		tvTypeLookHistory.setOnClickListener(this);
		tvTypeCompanyComment.setOnClickListener(this);
		tvTypeProductComment.setOnClickListener(this);
		tvTypePersonDisk.setOnClickListener(this);
		tvTypeCompanyDisk.setOnClickListener(this);
		exportExcelIv.setOnClickListener(this);
		filter_txt.setOnClickListener(filterClickListener);
		filter_img.setOnClickListener(filterClickListener);
	}
	
	@Override
	protected void getExras(){
	}
	
	@Override
	protected void onDestroy(){
		if(broadcastManager!=null&&mReceiver!=null){
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyBack(){
		return false;
	}
	
	@Override
	protected boolean onKeyMenu(){
		return false;
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.button_title_left:
				finish();
				break;
			case R.id.exportExcelIv:
				// Opens the export screen and logs the analytics event "export_excel" with entry
				// "more".
				Intent i=new Intent(mappContext,ExportActivity.class);
				startActivity(i);
				HashMap<String,String> pMap=new HashMap<>();
				pMap.put("entry","more");
				MobclickAgent.onEvent(mappContext,"export_excel",pMap);
				break;
			case R.id.ivShowAllType:
				// Toggles the second row of types; empty_fill follows its visibility and the arrow
				// icon flips. Scrolling stops so the list does not move under the opened row.
				if(type_lay_2.getVisibility()==View.GONE){
					type_lay_2.setVisibility(View.VISIBLE);
					empty_fill.setVisibility(View.VISIBLE);
					ivShowAllType.setImageResource(R.drawable.icon_history_type_close);
					mRecyclerView.stopScroll();
				}else{
					closeTypeLay();
				}
				break;
			case R.id.ivHistorySearch:
				// The search screen gets the sub-task groups and unread counts through the
				// TempDataUtil singleton rather than through the intent.
				TempDataUtil.getInstance().setHistory_multi_works_map(multi_works_map);
				TempDataUtil.getInstance().setApproveMsgArray(approveMsgArray);
				Intent intent=new Intent(mContext,HistorySearchActivity.class);
				startActivity(intent);
				break;
			case R.id.alltype:
				if(sel_type_n!=0){
					sel_type_n=0;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.notetype:
				if(sel_type_n!=8){
					sel_type_n=8;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.kaoqintype:
				// Code 17 is the tab value used for sign records.
				if(sel_type_n!=17){
					sel_type_n=17;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.tasktype:
				if(sel_type_n!=2){
					sel_type_n=2;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.reporttype:
				if(sel_type_n!=7){
					sel_type_n=7;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.approvetype:
				if(sel_type_n!=6){
					sel_type_n=6;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.okrtype:
				if(sel_type_n!=11){
					sel_type_n=11;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.votetype:
				if(sel_type_n!=12){
					sel_type_n=12;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.gonggaotype:
				if(sel_type_n!=9){
					sel_type_n=9;
					clearFilter();
					setWorkType(v.getId());
				}
				break;
			case R.id.tvTypeCollect:
				Intent intent2=new Intent(mappContext,SchoolWebActivity.class);
				intent2.putExtra("weburl",H5UrlFactory.getH5SchoolFullHttpUrl("wdsc/wdsc3.html?user_id="+getCurrentUser().getId()));
				startActivity(intent2);
				break;
			case R.id.tvTypeLookHistory:
				Intent intent3=new Intent(mappContext,SchoolWebActivity.class);
				intent3.putExtra("weburl",H5UrlFactory.getH5InfoStreamFullHttpUrl("history/history.html"));
				startActivity(intent3);
				break;
			case R.id.tvTypeFollow:
				Intent intentFocus = new Intent(mContext,MyAttentionActivity.class);
				intentFocus.putExtra("otherId",getCurrentUser().getId());
				startActivity(intentFocus);
				break;
			case R.id.tvTypeDownload:
			case R.id.tvTypeDownload1:
				Intent intentDownload=new Intent(mappContext,CompanySchoolDownActivity.class);
				startActivity(intentDownload);
				break;
			case R.id.tvTypeCompanyComment:
				Intent intentCompanyComment=new Intent(mappContext,MyCommentAnswerActivity.class);
				startActivity(intentCompanyComment);
				break;
			case R.id.tvTypeProductComment:
				Intent intentProductComment=new Intent(mappContext,ServiceCommentActivity.class);
				startActivity(intentProductComment);
				break;
			case R.id.tvTypePersonDisk:
				getDingProtocol();
				break;
			case R.id.tvTypeCompanyDisk:
				getDingProtocol();
				break;
			default:
				break;
		}
	}
	
	/**
	 * If this user's agreement is already stored, the server check is skipped. Otherwise request
	 * 497 asks the server, and callBackForServerData decides where to go from its reply.
	 */
	private void getDingProtocol(){
		if(PreferenceUtil.getBoolean2(this,"Has_Agree_DingDiskProtocol_"+getCurrentUser().getId())){
			PreferenceUtil.putString2(mappContext,"isAgreeDingDiskProtocol","1");
			gotoDingDisk();
		}else{
			HttpRequest request;
			HashMap<String,String> map=new HashMap<>();
			map.put("user_id",getCurrentUser().getId());
			request=new HttpRequest(497,"https://pan.cloud-disk.example//app/agreement/agreementDetail",map){
				@Override
				public BaseResult parse(JSONObject json) throws DataParseException{
					return new BaseResult(json);
				}
			};
			getDataFromServer(request);
		}
	}
	
	private Activity getFirstPageActivity(){
		return ActivityRegistry.findActivity(FirstPageActivity.class);
	}
	
	private void gotoDingDisk(){
		// Opened with the counters from setDingDiskIntent.
		Intent intent=new Intent(this,WorkStoreActivity.class);
		setDingDiskIntent(intent);
		startActivity(intent);
	}
	
	/**
	 * Copies the work counters and latest-item strings from the registered FirstPageActivity's
	 * fragment. If that activity or fragment is absent, the intent carries none of these extras.
	 */
	private void setDingDiskIntent(Intent intent){
		FirstPageActivity activity=(FirstPageActivity)getFirstPageActivity();
		if(activity!=null&&activity.caldarWorksFragment!=null){
			intent.putExtra("mnote_num",activity.caldarWorksFragment.mnote_num);
			intent.putExtra("mtask_num",activity.caldarWorksFragment.mtask_num);
			intent.putExtra("mapprove_num",activity.caldarWorksFragment.mapprove_num);
			intent.putExtra("mreport_num",activity.caldarWorksFragment.mreport_num);
			intent.putExtra("mokr_num",activity.caldarWorksFragment.mokr_num);
			intent.putExtra("mgg_num",activity.caldarWorksFragment.mgg_num);
			intent.putExtra("mvote_num",activity.caldarWorksFragment.mvote_num);
			intent.putExtra("mlast_note_str",activity.caldarWorksFragment.mlast_note_str);
			intent.putExtra("mlast_task_str",activity.caldarWorksFragment.mlast_task_str);
			intent.putExtra("mlast_approve_str",activity.caldarWorksFragment.mlast_approve_str);
			intent.putExtra("mlast_report_str",activity.caldarWorksFragment.mlast_report_str);
			intent.putExtra("mlast_okr_str",activity.caldarWorksFragment.mlast_okr_str);
			intent.putExtra("mlast_vote_str",activity.caldarWorksFragment.mlast_vote_str);
			intent.putExtra("mlast_gg_str",activity.caldarWorksFragment.mlast_gg_str);
		}
	}
	
	private void finishAlphaOut(){
		// The transition override is applied straight after finish, so the exit uses these
		// animations.
		finish();
		overridePendingTransition(R.anim.right_in,R.anim.alpha_out3);
	}
	
	private void closeTypeLay(){
		// Hides the second type row and its filler together and resets the arrow icon.
		type_lay_2.setVisibility(View.GONE);
		empty_fill.setVisibility(View.GONE);
		ivShowAllType.setImageResource(R.drawable.icon_history_type_open);
	}

	/**
	 * Walks the view tree, going down into nested LinearLayouts, and styles only the TextView
	 * whose id matches as selected; every other TextView is reset. Children of any other type are
	 * skipped.
	 */
	private void setTypeTxt(int id,ViewGroup v){
		int childCount=v.getChildCount();
		for(int i=0;i<childCount;i++){
			View child=v.getChildAt(i);
			if(child instanceof TextView){
				TextView tv=(TextView)child;
				if(tv.getId()==id){
					tv.setBackgroundResource(R.drawable.history_type_sel_bg);
					tv.setTextColor(0xFF2DC4B9);
				}else{
					tv.setBackgroundResource(R.drawable.history_type_nosel_bg);
					tv.setTextColor(0xFF333333);
				}
			}else if(child instanceof LinearLayout){
				ViewGroup lay=(ViewGroup)child;
				setTypeTxt(id,lay);
			}
		}
	}
	
	/**
	 * The list is cleared synchronously and refilled by the task, so the old items disappear
	 * before the new page arrives. The filter bar appears only for approvals (6), with the
	 * highlighted look while a filter is active.
	 */
	private void setWorkType(int id){
		page=0;
		if(loaded_works!=null){
			loaded_works.clear();
		}
		LoadWorkAndSignTask task=new LoadWorkAndSignTask();
		task.execute(0);
		setTypeTxt(id,type_lay);
		if(sel_type_n==6){
			filter_lay.setVisibility(View.VISIBLE);
			if(inFilter){
				filter_txt.setTextColor(0xFF2DC4B9);
				filter_img.setImageResource(R.drawable.history_filter_to2);
			}else{
				filter_txt.setTextColor(0xFF222222);
				filter_img.setImageResource(R.drawable.history_filter_to);
			}
		}else{
			filter_lay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches one page of sign records and stores it in signDb. A page of exactly 500 triggers the
	 * next page, up to the first short page. Success, server failure and network failure all end
	 * by setting get_sign_finished, so a failed request never blocks the first list load.
	 */
	private void getSignList(final int pagenum){
		String url=addWebSignService("statistics/team/historynew");
		HashMap<String,String> map=setSignCommonData(new HashMap<String,String>(),"statistics/team/historynew");
		map.put("user_id",getCurrentUser().getId());
		map.put("pages",String.valueOf(pagenum));
		map.put("id",String.valueOf(max_sign_id));
		getDataFromServer(url,map,new HttpCallback(){
			
			@Override
			public Object parse(JSONObject json) throws DataParseException{
				return new NewResult(json,AttendanceInfo.class);
			}
			
			@Override
			public void onSuccess(HttpRequest request,NetResponse response){
				NewResult<AttendanceInfo> s_result=(NewResult<AttendanceInfo>)response;
				List<AttendanceInfo> datas=s_result.getDatas();
				if(datas!=null&&datas.size()>0){
					signDb.replace(datas,getCurrentUser().getId());
				}
				// a full page of 500 means more records may follow
				if(datas!=null&&datas.size()==500){
					sign_page++;
					getSignList(sign_page);
				}else{
					get_sign_finished=true;
					checksignandworks();
				}
			}
			
			@Override
			public void onFailure(HttpRequest request,NetResponse response){
				get_sign_finished=true;
				checksignandworks();
			}
			
			@Override
			public void onNetFailure(HttpRequest request){
				get_sign_finished=true;
				checksignandworks();
			}
			
			@Override
			public void onBefore(){
			}
			
			@Override
			public void onAfter(){
			}
		});
	}
	
	/**
	 * Rebuilds rows of the combined table from the per-category tables. Argument "0" wipes the
	 * user's whole table and refills every category; any other code clears and refills only that
	 * category.
	 */
	private class LoadWorkListTask extends AsyncTask<String,Void,Void>{
		String category;

		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected Void doInBackground(String... cate){
			String user_id=getCurrentUser().getId();
			category=cate[0];
			WorkDBClient db=WorkDBClient.get(mappContext,user_id);
			if("0".equals(category)){
				db.delete_all(user_id);
			}else{
				db.delete_all_by_category(user_id,category);
			}
			if("0".equals(category)||"7".equals(category)){
				ReportDBClient db_reports=ReportDBClient.get(mappContext,user_id);
				ArrayList<WorkList> works7=db_reports.select_all(user_id);
				if(works7!=null&&works7.size()>0){
					db.insert_all(works7,user_id);
					works7.clear();
				}
			}
			if("0".equals(category)||"6".equals(category)){
				ApproveDBClient db_approves=ApproveDBClient.get(mappContext,user_id);
				// Approvals are copied in three passes, with mtyp 2, 1 and 0, each inserted only
				// when non-empty.
				int mtyp=2;
				ArrayList<WorkList> works6=db_approves.select_all(user_id,mtyp);
				if(works6!=null&&works6.size()>0){
					db.insert_all(works6,user_id);
					works6.clear();
				}
				mtyp=1;
				works6=db_approves.select_all(user_id,mtyp);
				if(works6!=null&&works6.size()>0){
					db.insert_all(works6,user_id);
					works6.clear();
				}
				mtyp=0;
				works6=db_approves.select_all(user_id,mtyp);
				if(works6!=null&&works6.size()>0){
					db.insert_all(works6,user_id);
					works6.clear();
				}
			}
			if("0".equals(category)||"8".equals(category)){
				NoteDBClient db_notes=NoteDBClient.get(mappContext,user_id);
				ArrayList<WorkList> works8=db_notes.select_all(user_id);
				if(works8!=null&&works8.size()>0){
					db.insert_all(works8,user_id);
					works8.clear();
				}
			}
			if("0".equals(category)||"11".equals(category)){
				OKRDBClient db_okrs=OKRDBClient.get(mappContext,user_id);
				ArrayList<WorkList> works11=db_okrs.select_all(user_id);
				if(works11!=null&&works11.size()>0){
					db.insert_all(works11,user_id);
					works11.clear();
				}
			}
			if("0".equals(category)||"12".equals(category)){
				VoteDBClient db_votes=VoteDBClient.get(mappContext,user_id);
				ArrayList<WorkList> works12=db_votes.select_all(user_id);
				if(works12!=null&&works12.size()>0){
					db.insert_all(works12,user_id);
					works12.clear();
				}
			}
			if("0".equals(category)||"9".equals(category)){
				GongGaoDBClient db_gonggaos=GongGaoDBClient.get(mappContext,user_id);
				ArrayList<WorkList> works9=db_gonggaos.select_all(user_id);
				if(works9!=null&&works9.size()>0){
					db.insert_all(works9,user_id);
					works9.clear();
				}
			}
			if("0".equals(category)||"2".equals(category)){
				// Task rows are split into top-level rows and groups of sub tasks before being
				// written back as top-level rows.
				ArrayList<WorkList> works2=db.select_for_store(user_id);
				ArrayList<WorkList> first=null;
				if(works2!=null&&works2.size()>0){
					first=new ArrayList<WorkList>();
					if(multi_works_map!=null){
						multi_works_map.clear();
					}
					// sub tasks of a multi-person task are grouped by their parent id
					for(WorkList w:works2){
						// A row stays top level when it is its own parent, has no parent (0), or
						// has multi_do_user_num 0; every other row joins its parent's group.
						if(w.id==w.multi_task_id||w.multi_task_id==0){
							first.add(w);
						}else if(w.multi_do_user_num==0){
							first.add(w);
						}else{
							if(multi_works_map==null){
								multi_works_map=new SparseArray<ArrayList<WorkList>>(3);
							}
							ArrayList<WorkList> arr=multi_works_map.get(w.multi_task_id);
							if(arr==null){
								arr=new ArrayList<WorkList>();
								arr.add(w);
								multi_works_map.put(w.multi_task_id,arr);
							}else{
								arr.add(w);
							}
						}
					}
					int size=0;
					if(multi_works_map!=null){
						size=multi_works_map.size();
					}
					// If a group's parent is top level, the parent is appended to the group. If
					// not, the group's first member stands in as the top-level row. Example:
					// parent 10 with subs 11 and 12 gives first=[10] and group 10=[11,12,10];
					// without row 10, row 11 is added to first.
					if(size>0){
						for(int i=0;i<size;i++){
							int key=multi_works_map.keyAt(i);
							boolean in_list=false;
							for(WorkList w:first){
								if(w.id==key){
									in_list=true;
									multi_works_map.get(key).add(w);
									break;
								}
							}
							if(!in_list){
								first.add(multi_works_map.get(key).get(0));
							}
						}
					}
					// sort_time uses create_time and falls back to deal_time when create_time is
					// null.
					if(first.size()>0){
						for(WorkList w:first){
							w.sort_time=w.create_time;
							if(w.sort_time==null){
								w.sort_time=w.deal_time;
							}
						}
						db.insert_all(first,user_id);
						first.clear();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			get_works_ok1=true;
			if("0".equals(category)){
				checksignandworks();
			}else{
				LoadWorkAndSignTask task=new LoadWorkAndSignTask();
				task.execute(0);
			}
		}
	}
	
	/**
	 * Loads page number page of the current tab from the combined table and appends it to
	 * loaded_works on the UI thread. Mode 1 first copies all stored sign records into the combined
	 * table.
	 */
	private class LoadWorkAndSignTask extends AsyncTask<Integer,Void,Integer>{
		private ArrayList<WorkList> page_works=new ArrayList<WorkList>();
		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected Integer doInBackground(Integer... params){
			int mode=params[0];
			String user_id=getCurrentUser().getId();
			WorkDBClient db=WorkDBClient.get(mappContext,user_id);
			if(mode==1){
				ArrayList<AttendanceInfo> signs=signDb.select(user_id);
				if(signs!=null&&signs.size()>0){
					db.insert_all_signs(signs,user_id);
					signs.clear();
				}
			}
			// The query takes the tab's code, the page index and PAGE_SIZE, so each run reads
			// exactly one page.
			ArrayList<WorkList> works=db.select_all(user_id,String.valueOf(sel_type_n),page,PAGE_SIZE);
			int size=0;
			if(works!=null&&works.size()>0){
				size=works.size();
				// The approval filter runs in the background, on rows that are already paged.
				if(sel_type_n==6){
					for(WorkList w:works){
						if(isFilterOK(w)){
							page_works.add(w);
						}
					}
				}else{
					page_works.addAll(works);
				}
				works.clear();
			}
			// Returns the row count before filtering, so paging depends on the table and not on
			// the filter. For example, 300 rows of which 120 pass still leave load-more on.
			return size;
		}
		
		@Override
		protected void onPostExecute(Integer size){
			if(page_works.size()>0){
				if(loaded_works==null){
					loaded_works=new ArrayList<WorkList>();
				}
				loaded_works.addAll(page_works);
				page_works.clear();
			}
			if(size>=PAGE_SIZE){
				mRecyclerView.setLoadingMoreEnabled(true);
			}else{
				mRecyclerView.setLoadingMoreEnabled(false);
			}
			mRecyclerView.loadmoreComplete();
			filllistdate();
		}
	}
	
	/**
	 * The adapter is created on the first non-empty load with the loaded_works list and its
	 * helpers, and later loads only refresh it. The progress bar is hidden either way.
	 */
	private void filllistdate(){
		progressbar.setVisibility(View.GONE);
		if(loaded_works!=null&&loaded_works.size()!=0){
			if(historyAdapter==null){
				historyAdapter=new HistoryAdapter(mContext,loaded_works,getCurrentUser().getId(),false);
				historyAdapter.setMulti_works_map(multi_works_map);
				historyAdapter.setnote_names(note_names);
				historyAdapter.setApproveMsgArray(approveMsgArray);
				mRecyclerView.setAdapter(historyAdapter);
			}else{
				historyAdapter.setApproveMsgArray(approveMsgArray);
				historyAdapter.setDatas(loaded_works);
				historyAdapter.notifyDataSetChanged();
			}
			emptyLayoutView.setVisibility(View.INVISIBLE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}else{
			// On the "all" tab an empty result also hides the app bar; other tabs keep it, so the
			// tabs stay usable.
			if(sel_type_n==0){
				View bar=findViewById(R.id.app_bar_history);
				bar.setVisibility(View.GONE);
			}
			emptyLayoutView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void checksignandworks(){
		// The sign fetch, the work rebuild and the message count each call this when they finish;
		// the first call that finds all three flags set starts the load.
		if(get_sign_finished&&get_works_ok1&&get_msg_finished){
			LoadWorkAndSignTask task=new LoadWorkAndSignTask();
			task.execute(1);
		}
	}
	/**
	 * Maps approval id to its number of unread system messages; it is read by the adapter and the
	 * search screen and cleared per id on the msg.read broadcast.
	 */
	private LongSparseArray<Integer> approveMsgArray=new LongSparseArray<>();

	private void getmsgnums(){
		// Counts unread approval messages among the latest 200 system messages of "task_message".
		// Each TextMessage extra is parsed as JSON, and messages without parseable JSON or with a
		// workid that is missing, not numeric or 0 are skipped. Category is read as an int and
		// re-read as a string when that gives 0, so both encodings reach the "6" check. Example:
		// three messages with workid 42 and category "6" give 42→3.
		RongIMClient.ResultCallback<List<Message>> callback=new RongIMClient.ResultCallback<List<Message>>(){
			
			@Override
			public void onSuccess(List<Message> list){
				// Cleared first, so a repeated call recounts from zero.
				approveMsgArray.clear();
				if(list!=null&&list.size()>0){
					for(Message message:list){
						MessageContent c=message.getContent();
						JSONObject extra=null;
						if(c instanceof TextMessage){
							String s=((TextMessage)c).getExtra();
							try{
								extra=new JSONObject(s);
							}catch(Exception ignored){}
						}
						if(extra==null){
							continue;
						}
						String idstr=BaseUtil.jsonget_str(extra,"workid");
						String copy_from_uid=BaseUtil.jsonget_str(extra,"copy_from_uid");
						int id=0;
						if(idstr!=null){
							try{
								id=Integer.parseInt(idstr);
							}catch(NumberFormatException ignored){
							}
						}
						if(id==0){
							continue;
						}
						int cat=BaseUtil.jsonget_int(extra,"category");
						String category=String.valueOf(cat);
						if(cat==0){
							category=BaseUtil.jsonget_str(extra,"category");
						}
						if("6".equals(category)){
							Integer cnt=approveMsgArray.get(id);
							if(cnt==null){
								cnt=0;
							}
							cnt++;
							approveMsgArray.put(id,cnt);
						}
					}
				}
				get_msg_finished=true;
				checksignandworks();
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode errorCode){
				// An IM error still sets the flag, so the list loads without badges.
				get_msg_finished=true;
				checksignandworks();
			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,"task_message",200,callback);
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request){
		// Request id 497 is the agreement check from getDingProtocol; it is the only request with
		// a dialog here.
		if(request.getId()==497){
			showProgressDialog("正在进入盯盘");
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request){
		if(request.getId()==497){
			cancelProgressDialog();
		}
	}
	
	@Override
	public void callBackForServerData(HttpRequest request,String response){
		// errcode 0 with consent "1" stores the agreement for this user and opens the disk. A
		// missing consent counts as "0" and opens the protocol screen with goAll. Any other
		// errcode shows the server's msg, or a default text. Malformed JSON is only printed.
		if(request.getId()==497){
			try{
				JSONObject json=new JSONObject(response);
				int errorCode=json.getInt("errcode");
				if(errorCode==0){
					if(!json.isNull("data")){
						JSONObject obj=json.getJSONObject("data");
						String consent=obj.isNull("consent")?"0":obj.getString("consent");
						if("1".equals(consent)){
							PreferenceUtil.putBoolean2(this,"Has_Agree_DingDiskProtocol_"+getCurrentUser().getId(),true);
							PreferenceUtil.putString2(this,"isAgreeDingDiskProtocol","1");
							gotoDingDisk();
						}else{
							PreferenceUtil.putString2(this,"isAgreeDingDiskProtocol","0");
							Intent intent=new Intent(this,DingCloudDiskProtocolActivity.class);
							setDingDiskIntent(intent);
							intent.putExtra("goAll",true);
							startActivity(intent);
						}
					}
				}else{
					PreferenceUtil.putString2(this,"isAgreeDingDiskProtocol","0");
					String msg=json.isNull("msg")?"确认身份失败，请重试":json.getString("msg");
					ToastUtil.showToast(this,msg);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request,BaseResult result){
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request,BaseResult result){
	}

	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(resultCode!=RESULT_OK){
			return;
		}
		switch(requestCode){
			case 1:
				typeTags_sel=data.getStringArrayListExtra("typeTags_sel");
				statusTags_sel=data.getStringArrayListExtra("statusTags_sel");
				dateTags_sel=data.getStringArrayListExtra("dateTags_sel");
				fenleiTags_sel=data.getStringArrayListExtra("fenleiTags_sel");
				// inFilter is true when any of the four filter lists is non-empty.
				inFilter=isListValid(typeTags_sel)||isListValid(statusTags_sel)||isListValid(dateTags_sel)||isListValid(fenleiTags_sel);
				// Date tags are checked from the widest range (365 days) to 30 and then 7 days, so
				// the widest selected range sets min_create_date.
				if(isInList(dateTags_sel,"最近1年")){
					min_create_date=BaseUtil.getPredaystr(365);
				}else if(isInList(dateTags_sel,"最近30天")){
					min_create_date=BaseUtil.getPredaystr(30);
				}else if(isInList(dateTags_sel,"最近7天")){
					min_create_date=BaseUtil.getPredaystr(7);
				}
				// A filter result always switches to the approvals tab and reloads from page 0,
				// with the filter applied in LoadWorkAndSignTask.
				sel_type_n=6;
				setWorkType(R.id.approvetype);
				break;
		}
	}
	
	private boolean isListValid(List<String> list){
		return list!=null&&list.size()>0;
	}
	
	/**
	 * Uses equals on each element, so matching is exact and case-sensitive.
	 */
	private boolean isInList(List<String> list,String s){
		for(String string:list){
			if(string.equals(s)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when no filter list is set. Otherwise an item must pass every non-empty
	 * dimension (type, status, date, classification); within the classification dimension any
	 * selected tag may match.
	 */
	private boolean isFilterOK(WorkList w){
		String user_id=getCurrentUser().getId();
		if(!isListValid(typeTags_sel)&&!isListValid(statusTags_sel)&&!isListValid(dateTags_sel)&&!isListValid(fenleiTags_sel)){
			return true;
		}
		boolean type1=true;
		boolean status1=true;
		boolean date1=true;
		boolean fenlei1=true;
		if(isListValid(typeTags_sel)){
			// Type matches period_summary_name against the selected type tags exactly.
			String typestr=w.period_summary_name;
			type1=isInList(typeTags_sel,typestr);
		}
		if(isListValid(statusTags_sel)){
			String tag=null;
			String task_status=w.task_status;
			// Status codes map to labels: -1, 0, 4 and 7 map to the in-approval label, 1, 2, 3 and
			// 5 each to their own label, and other codes leave no label and cannot match. Example:
			// task_status "4" with the in-approval tag selected passes.
			if("-1".equals(task_status)||"0".equals(task_status)){
				tag="审批中";
			}else if("1".equals(task_status)){
				tag="已通过";
			}else if("2".equals(task_status)){
				tag="已拒绝";
			}else if("3".equals(task_status)){
				tag="已撤回";
			}else if("5".equals(task_status)){
				tag="已作废";
			}else if("4".equals(task_status)||"7".equals(task_status)){
				tag="审批中";
			}
			// For period_summary_val "0" or "1", the back_to_sender or to_sender flag forces the
			// in-approval label, overriding the status mapping above.
			if("0".equals(w.period_summary_val)){
				if(w.getBack_to_sender()==1||w.getTo_sender()==1){
					tag="审批中";
				}
			}else if("1".equals(w.period_summary_val)){
				if(w.getBack_to_sender()==1){
					tag="审批中";
				}else if(w.getTo_sender()==1){
					tag="审批中";
					if(user_id.equals(w.post_uid)){
						tag="审批中";
					}
				}
			}
			status1=isInList(statusTags_sel,tag);
		}
		if(isListValid(dateTags_sel)){
			// create_time and min_create_date are compared as strings. The item must be strictly
			// later, so an item equal to the bound is excluded.
			if(w.create_time.compareTo(min_create_date)<=0){
				date1=false;
			}
		}
		if(isListValid(fenleiTags_sel)){
			// Classification starts false and becomes true if any selected tag matches: the three
			// tags map to period_summary_val "0", "1" and "3".
			fenlei1=false;
			if(isInList(fenleiTags_sel,"我发起的")){
				if(w.period_summary_val.equals("0")){
					fenlei1=true;
				}
			}
			if(isInList(fenleiTags_sel,"由我审批")){
				if(w.period_summary_val.equals("1")){
					fenlei1=true;
				}
			}
			if(isInList(fenleiTags_sel,"抄送给我")){
				if(w.period_summary_val.equals("3")){
					fenlei1=true;
				}
			}
		}
		return type1&&status1&&date1&&fenlei1;
	}
	
	/**
	 * Called on every tab change, so a filter never carries over to another tab or back to
	 * approvals.
	 */
	private void clearFilter(){
		typeTags_sel=null;
		statusTags_sel=null;
		dateTags_sel=null;
		fenleiTags_sel=null;
		inFilter=false;
	}
}
