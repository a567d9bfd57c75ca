/*
 * Shows the works that belong to one multi-task group. The list comes either from the "worklist"
 * intent extra or from the local work database. It is kept current from several sources: local
 * broadcasts through handleEvent, a sticky AllWorkLoaded EventBus event, and per-work message
 * counts read from recent Rong IM system messages. All of these edit the shared workinfos list and
 * then refresh the MultiworkAdapter. When the current user posted the group, long-pressing a row
 * opens dialogs that send finish, delete or remind requests to the server. Each request carries a
 * numeric id, and the shared callBefore/After/Success/Failed methods use that id to pick the
 * matching reaction.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MultiworkAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.AllWorkLoaded;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.TaskId;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MultiworkListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private MultiworkAdapter mAdapter;
	private AlertDialog dlg;
	private ImageButton back;
	private Button right;
	private TextView title, emptyview;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * load_db selects where workinfos comes from: the database, keyed by work_creattime, or the
	 * "worklist" extra. from_widget makes back navigation open FirstPageActivity when no instance
	 * of it exists.
	 */
	private boolean load_db, from_widget;
	private long work_creattime;
	/**
	 * The adapter holds this same list object. freshWorkData refills it in place, so the adapter
	 * keeps seeing it. The send.sucess branch instead swaps in a new list and passes that list to
	 * the adapter.
	 */
	private ArrayList<WorkList> workinfos;
	/**
	 * The row that was last long-pressed. Every dialog action and every server success callback
	 * acts on this work, so it must be set before any of those requests is sent.
	 */
	private WorkList longclickwork;
	/**
	 * Maps a work id to its count of category "2" messages. getmsgnums clears and rebuilds it on
	 * each success, and the adapter receives this same object.
	 */
	private SparseIntArray workMsgArray = new SparseIntArray();
	/**
	 * Set only when the first work's post_uid equals the current user. The long-press listener
	 * does nothing unless this is true.
	 */
	private boolean mysend = false;
	private String myuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chulilist);
		super.onCreate(savedInstanceState);

		// When checkLoginStatus returns true, nothing below runs: no receiver, no EventBus
		// subscription and no message count request is set up.
		if (checkLoginStatus())//检查token 是否失效
		{
			return;
		}

		// These six actions are the ones that handleEvent branches on.
		mFilter = new IntentFilter("org.lanvavo.dingwork.work.change");
		mFilter.addAction("org.lanvavo.dingwork.work.msg.change");
		mFilter.addAction("org.lanvavo.dingwork.changedworks");
		mFilter.addAction("org.lanvavo.dingwork.work.send.fail");
		mFilter.addAction("org.lanvavo.dingwork.work.send.sucess");
		mFilter.addAction("org.lanvavo.dingwork.work.sent.done");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		myuid = getCurrentUser().getId();
		// With load_db set, workinfos is filled only from the database rows matching
		// work_creattime. If work_creattime is 0 it stays null, and the screen never builds an
		// adapter from it.
		if (load_db && work_creattime > 0) {
			workinfos =
					WorkDBClient.get(mappContext, myuid).select_multi_sending(work_creattime, myuid);
		}

		// Ownership is decided from the first entry alone.
		if (workinfos != null && workinfos.size() > 0) {
			WorkList w = workinfos.get(0);

			String temp = w.post_uid;
			if (temp.equals(myuid)) {
				mysend = true;
			}
		}

		log_w("onCreate ---");
		if (workinfos != null && workinfos.size() > 0) {
			WorkList w = workinfos.get(0);
			boolean todealfail = false;
			// A negative id together with a positive local_create_time is the case the following
			// block treats as a locally created work whose send has not been confirmed.
			if (w.id < 0 && w.local_create_time > 0) {
				//第一个任务是发送的临时任务
				String myuserid = getCurrentUser().getId();
				WorkDBClient client = WorkDBClient.get(this, myuserid);
				WorkList ww = client.select_sending(w.local_create_time, myuserid);

				// If the database copy of that work records a failed send, every row is marked
				// "fail". Otherwise the list is replaced by all rows sharing its local creation
				// time, but only when there are any.
				if (ww != null && "fail".equals(ww.sendsuccess)) {
					todealfail = true;
				} else {
					ArrayList<WorkList> workinfos_t =
							client.select_bymul_time(String.valueOf(w.local_create_time), myuserid);
					//相同multasks 的任务
					if (workinfos_t != null && workinfos_t.size() > 0) {
						workinfos = workinfos_t;
					}
				}
			}
			if (todealfail) {
				boolean changed = false;
				for (WorkList ww : workinfos) {
					ww.sendsuccess = "fail";
					changed = true;
				}
				if (changed && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			// w was taken before any replacement, so the title uses the first line of the original
			// first work.
			title.setText(getFirstLine(w.content));
		}
		// The callback ends in refresh_adapter, which calls filllistdate when there is no adapter
		// yet. This is the usual path by which the list first appears.
		getmsgnums();
		EventBus.getDefault().register(this);
	}

	/**
	 * Applies one local broadcast to workinfos. The branch for a parcelable changed work assumes
	 * workinfos is non-null once a matching id is searched for.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();

		log_w("MultiworkListActivity  handleEvent  action=" + action);

		// The changedwork parcelable only causes a redraw when its id is present. The
		// changedwork_id string form patches deal_time and finish state, and removes the row when
		// delete is set.
		if ("org.lanvavo.dingwork.work.change".equals(action)) {
			WorkList change = intent.getParcelableExtra("changedwork");
			String changedworkid = intent.getStringExtra("changedwork_id");
			String deal_time = intent.getStringExtra("deal_time");
			String start_time = intent.getStringExtra("start_time");
			boolean finish = intent.getBooleanExtra("finish", false);
			boolean delete = intent.getBooleanExtra("delete", false);
			// The counter stops at the matching position; ending equal to workinfos.size() means
			// no match was found.
			int changedinndex = 0;
			if (change != null) {
				for (WorkList w : workinfos) {
					if (w.id == change.id) {
						break;
					}
					changedinndex++;
				}
				if (changedinndex < workinfos.size() && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (!isNull(changedworkid) && workinfos != null) {
					// changedwork_id must be numeric, because parseInt throws
					// NumberFormatException otherwise.
					int chworkid = Integer.parseInt(changedworkid);
					changedinndex = 0;
					for (WorkList w : workinfos) {
						if (w.id == chworkid) {
							if (deal_time != null) {
								w.deal_time = deal_time;
							}
							if (finish) {
								// With finish=true and deal_time "t", both deal_time and
								// finish_time become "t". Without deal_time, only the status
								// changes.
								w.task_status = "9";
								if (deal_time != null) {
									w.finish_time = deal_time;
								}
							}
							break;
						}
						changedinndex++;
					}
					if (changedinndex < workinfos.size()) {
						//找到了
						if (delete) {
							// changedinndex is an int, so remove drops the row at that position.
							workinfos.remove(changedinndex);
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			// Reloads from the database whatever the branch above did. When the query returns a
			// list, in-memory edits are replaced by the stored rows.
			freshWorkData();
		} else if ("org.lanvavo.dingwork.work.sent.done".equals(action)) {
			freshWorkData();
		} else if ("org.lanvavo.dingwork.work.msg.change".equals(action)) {
			//消息变化
			getmsgnums();
			freshWorkData();
		} else if ("org.lanvavo.dingwork.changedworks".equals(action)) {
			// Each broadcast work is merged by change_myworklist. The adapter is notified once if
			// any of them replaced or added a row.
			boolean changed = false;
			ArrayList<WorkList> changedworks = intent.getParcelableArrayListExtra("changedworks");
			if (changedworks != null && changedworks.size() > 0) {
				for (WorkList w : changedworks) {
					if (change_myworklist(w)) {
						changed = true;
					}
				}
			}
			if (changed && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingwork.work.send.sucess".equals(action)) {
			ArrayList<WorkList> changedworks = intent.getParcelableArrayListExtra("changedworks");
			if (changedworks != null && changedworks.size() > 0) {
				// The group is matched by the first broadcast work's local_create_time. For
				// example, 1700 marks every local row with 1700 as "success", and then the
				// broadcast list becomes workinfos.
				long local_create_time = changedworks.get(0).local_create_time;
				if (local_create_time > 0 && workinfos != null && workinfos.size() > 0) {
					boolean changed = false;
					for (WorkList w : workinfos) {
						if (w.local_create_time == local_create_time) {
							w.sendsuccess = "success";
							changed = true;
						}
					}
					if (changed) {
						workinfos = changedworks;
						if (mAdapter == null) {
							String user_id = getCurrentUser().getId();
							ArrayList<NoteName> notenames = getApplicationContext().getnote_names();
							mAdapter = new MultiworkAdapter(mContext, workinfos, user_id);
							mAdapter.setnote_names(notenames);
							mAdapter.setLongClickListener(longlistener);
							mAdapter.setmsgnumarray(workMsgArray);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.setWorkinfos(changedworks);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if ("org.lanvavo.dingwork.work.send.fail".equals(action)) {
			// A missing extra yields 0, which the check below treats as nothing to mark.
			long local_create_time = intent.getLongExtra("local_create_time", 0);
			log_w("local_create_time =" + local_create_time);

			if (local_create_time > 0 && workinfos != null && workinfos.size() > 0) {
				boolean changed = false;
				for (WorkList w : workinfos) {
					if (w.local_create_time == local_create_time) {
						w.sendsuccess = "fail";
						changed = true;
					}
				}
				if (changed && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Returns true when a row was replaced or added. A work whose id is already listed replaces
	 * that row. An unknown id is appended only when its multi_task_id equals the first row's. On
	 * an empty or null list it always returns false.
	 */
	private boolean change_myworklist(WorkList newwork) {
		//本列表状态有变化
		boolean changed = false;
		if (workinfos != null && workinfos.size() > 0) {
			int changedinndex = 0;
			boolean msmall = false;
			for (WorkList w : workinfos) {
				if (w.id == newwork.id) {
					msmall = true;
					break;
				}
				changedinndex++;
			}
			int myworksize = workinfos.size();
			if (msmall && changedinndex < myworksize) {
				//找到了在主页改变的任务
				workinfos.set(changedinndex, newwork);
				changed = true;
			} else if (!msmall && newwork.multi_task_id == workinfos.get(0).multi_task_id) {
				//找到一个新任务
				workinfos.add(newwork);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	protected void onResume() {
		super.onResume();

		freshWorkData();
	}

	/**
	 * 重新获取最新的任务列表
	 */
	private void freshWorkData() {
		// Returns early when the list is empty, because the group id is read from the first row.
		// If the database returns an empty list, the list is cleared, and later calls return here.
		if (workinfos == null || workinfos.isEmpty()) return;
		WorkDBClient dbclient = WorkDBClient.get(mContext, getCurrentUser().getId());
		ArrayList<WorkList> temp = dbclient.select_sent_multasks(getCurrentUser().getId(),
				workinfos.get(0).multi_task_id);

		if (temp != null) {
			workinfos.clear();
			workinfos.addAll(temp);
		}
		if (mAdapter != null) {
			mAdapter.setWorkinfos(workinfos);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private Handler mHandler;

	@Override
	protected void onDestroy() {
		try {
			// Removes a pending success-dialog dismissal before the activity goes away.
			if (mHandler != null && runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
			// Exceptions are swallowed. This covers onCreate having returned early, which leaves
			// broadcastManager null.
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		// The caller receives the current list, including any edits, as "retWorkinfo" with
		// RESULT_OK.
		mIntent.putExtra("retWorkinfo", workinfos);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
		checkfinish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * 如果是从小部件打开的，且首页不存在则启动首页
	 */
	private void checkfinish() {
		// Only widget launches get a new FirstPageActivity, and only when the registry has none
		// open.
		if (from_widget && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		load_db = mIntent.getBooleanExtra("load_db", false);
		// Duplicate positive ids keep only their first entry. For ids [5,7,5,-1,-1], indexlist is
		// [2] and the result is [5,7,-1,-1]. Ids of zero or below are never treated as duplicates,
		// and lists of one entry are left alone.
		if (!load_db) {
			workinfos = mIntent.getParcelableArrayListExtra("worklist");

			HashSet<Integer> set = new HashSet<Integer>();
			ArrayList<Integer> indexlist = new ArrayList<Integer>();
			if (workinfos != null && workinfos.size() > 1) {
				int index = 0;
				for (WorkList w : workinfos) {
					int postid = w.id;
					if (postid > 0) {
						if (set.contains(postid)) {
							indexlist.add(index);
						} else {
							set.add(postid);
						}
					}
					index++;
				}
			}
			if (indexlist.size() > 0) {
				for (int i = indexlist.size() - 1; i >= 0; i--)//从后面处理 否则 list 下标会乱
				{
					int need_del = indexlist.get(i);
					// need_del is an int, so remove(int) is chosen and deletes by position, not by
					// object.
					workinfos.remove(need_del);
				}
			}
		}
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}

	@Override
	protected void setListener() {
		emptyview.setText(R.string.no_xg_work);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
	}

	View.OnLongClickListener longlistener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Always returns true, so a long press never falls through to a click. It returns
			// without acting for non-owners, untagged views and works with id 0 or below.
			if (!mysend) {
				return true;
			}
			// The adapter may store the work as the plain tag or under R.id.TAG, so both are
			// tried.
			longclickwork = (WorkList) v.getTag();
			if (longclickwork == null) {
				longclickwork = (WorkList) v.getTag(R.id.TAG);
			}

			if (longclickwork == null) {
				return true;
			}

			if (longclickwork.id <= 0) {
				return true;
			}

			if (isNull(myuid)) {
				myuid = getCurrentUser().getId();
			}

			// When the current user is the doer, a finish option is offered only for status "1".
			// For anyone else, the reminder option is offered only for status "2". Delete is
			// always offered.
			if (myuid.equals(longclickwork.do_uid)) {
				boolean canfinishwork = false;
				if (longclickwork.task_status.equals("1")) {
					canfinishwork = true;
				}
				listdialog_me(canfinishwork);
			} else {
				if ("2".equals(longclickwork.task_status)) {
					listdialog(true);
				} else {
					listdialog(false);
				}
			}

			return true;
		}
	};

	@Override
	public void onClick(View v) {
		// Serves the items of listdialog. listdialog_me uses its own listeners instead.
		switch (v.getId()) {
		case R.id.item2:
			dlg.dismiss();
			deletedialog();
			break;
		case R.id.item1:
			confirmtx(String.valueOf(longclickwork.id));
			dlg.dismiss();
			break;
		}
	}

	/**
	 * 更新list数据
	 */
	private void filllistdate() {
		// The adapter is built once, wired to note names, the long-press listener and the message
		// count map. Later calls only notify it.
		if (mAdapter == null) {
			String user_id = getCurrentUser().getId();
			ArrayList<NoteName> notenames = getApplicationContext().getnote_names();

			mAdapter = new MultiworkAdapter(mContext, workinfos, user_id);
			mAdapter.setnote_names(notenames);
			mAdapter.setLongClickListener(longlistener);
			mAdapter.setmsgnumarray(workMsgArray);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 标记为非重要任务
	 */
	private void donotguan_work(String work_id) {
		// Sent as request 131. Its success branch marks longclickwork as ignored, removes it with
		// sortnocc and stores it in the background.
		HashMap<String, String> lhttPostParaMap = new HashMap<String, String>();
		lhttPostParaMap.put("token", getToken());
		lhttPostParaMap.put("task_id", work_id);
		lhttPostParaMap.put("is_ignore", "1");

		getDataFromServer(new HttpRequest(131,
				addSysWebService("system_service.php?action=save_notice_setting"),
				lhttPostParaMap) {

			@Override
			public Object parse(JSONObject jSONObject) throws DataParseException {
				MResult<BaseResult> res = new MResult<BaseResult>(jSONObject) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
				return res;
			}
		});
	}

	/**
	 * 删除任务
	 */
	private void deletework(String work_id) {
		// Returns silently when no user is logged in. The result arrives through the callbacks
		// under id 154.
		if (getCurrentUser() == null) return;
		String path = addSysWebService("system_service.php?action=remove_task");
		HashMap<String, String> lhttPostParaMap = new HashMap<String, String>();
		lhttPostParaMap.put("token", getCurrentUser().getToken());
		lhttPostParaMap.put("task_id", work_id);

		getDataFromServer(
				new HttpRequest(154, path, lhttPostParaMap) {
					@Override
					public Object parse(JSONObject jSONObject) throws DataParseException {
						MResult<BaseResult> res = new MResult<BaseResult>(jSONObject) {
							@Override
							public BaseResult parse(JSONObject json) throws DataParseException {
								return new BaseResult(json);
							}
						};
						return res;
					}
				});
	}

	/**
	 * 提醒
	 */
	public void confirmtx(String work_id) {
		// Request 195 with entry "1". On success it shows a dialog that closes itself.
		if (getCurrentUser() == null) return;
		String path = addSysWebService("system_service.php?action=do_task_remind");
		HashMap<String, String> lhttPostParaMap = new HashMap<String, String>();
		lhttPostParaMap.put("token", getCurrentUser().getToken());
		lhttPostParaMap.put("task_id", work_id);
		lhttPostParaMap.put("entry", "1");

		getDataFromServer(
				new HttpRequest(195, path, lhttPostParaMap) {
					@Override
					public Object parse(JSONObject jSONObject) throws DataParseException {
						MResult<BaseResult> res = new MResult<BaseResult>(jSONObject) {
							@Override
							public BaseResult parse(JSONObject json) throws DataParseException {
								return new BaseResult(json);
							}
						};
						return res;
					}
				});
	}

	/**
	 * 完成任务
	 */
	private void finish_work(String work_id) {

		HashMap<String, String> lhttPostParaMap = new HashMap<String, String>();
		lhttPostParaMap.put("token", getToken());
		lhttPostParaMap.put("task_id", work_id);

		// Request 136. Its parsed result type is TaskId rather than BaseResult.
		getDataFromServer(new HttpRequest(136,
				addSysWebService("system_service.php?action=finish_task"),
				lhttPostParaMap) {

			@Override
			public Object parse(JSONObject jSONObject) throws DataParseException {
				MResult<TaskId> res = new MResult<TaskId>(jSONObject) {

					@Override
					public TaskId parse(JSONObject json) throws DataParseException {
						return new TaskId(json);
					}
				};
				return res;
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		// Uses the same id set as callAfterDataBack, so each progress dialog shown here is
		// cancelled when the response returns.
		switch (id) {
		case 131:
		case 136:
		case 146:
		case 154:
		case 162:
		case 195:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
		case 131:
		case 136:
		case 146:
		case 154:
		case 162:
		case 195:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		int id = request.getId();
		switch (id) {
		case 131:

			// time is declared in this case and assigned again in the later cases. Java allows
			// this because the whole switch body is one scope.
			String time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			longclickwork.is_ignore = "1";
			sortnocc();
			filllistdate();
			send_change_brodcast(longclickwork);
			new UpdateWorkListTask().execute();
			break;
		case 136:
			time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			getApplicationContext().finish_work_after(String.valueOf(longclickwork.id));

			longclickwork.finish_time = time;
			longclickwork.task_status = "9";
			filllistdate();
			// This broadcast carries finish=true and reaches this activity's own receiver as well.
			// handleEvent then reloads the rows from the database.
			send_change_brodcast(longclickwork);
			break;
		case 154:
			time = BaseUtil.TransTimeAndDate(Calendar.getInstance());

			longclickwork.deal_time = time;
			longclickwork.is_delete = "1";
			filllistdate();
			// The broadcast carries delete=true, so this activity's own handleEvent removes the
			// row by id before reloading.
			send_change_brodcast(longclickwork);
			getApplicationContext().removetaskafter(String.valueOf(longclickwork.id));
			break;

		case 195:
			success_dialog("提醒发送成功");
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		int id = request.getId();
		switch (id) {
		case 131:
		case 136:
		case 146:
		case 154:
		case 162:
		case 195:
			// Every listed request reports failure the same way, with the server's message in a
			// toast.
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		}
	}

	private void listdialog(boolean confirm) {
		// Each dialog replaces dlg, and onClick dismisses whichever dialog dlg holds at that
		// moment.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView text1 = (TextView) window.findViewById(R.id.item1);
		ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
		TextView text2 = (TextView) window.findViewById(R.id.item2);
		TextView tittle = (TextView) window.findViewById(R.id.title);
		tittle.setText("任务");
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text1.setText("提醒接受");
		text2.setText("删除");

		//如果是 待接受 才显示提醒
		if (!confirm) {
			text1.setVisibility(View.GONE);
			item2_devide.setVisibility(View.GONE);
		} else {
			text1.setVisibility(View.VISIBLE);
			item2_devide.setVisibility(View.VISIBLE);
		}
	}

	protected void listdialog_me(boolean canfinishwork) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView tv = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);

		TextView item2 = (TextView) window.findViewById(R.id.item2);
		ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
		// Without the finish option, only delete remains, and its divider is hidden as well.
		if (canfinishwork) {
			item1.setText(R.string.chuli_finish);
		} else {
			item1.setVisibility(View.GONE);
			item2_devide.setVisibility(View.GONE);
		}
		item2.setText("删除");
		tv.setText("任务");
		item1.setOnClickListener(diaglistclicklistener_finish);
		item2.setOnClickListener(diaglistclicklistener_delete);
	}

	/**
	 * 完成任务对话框
	 */
	private View.OnClickListener diaglistclicklistener_finish = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish_work(String.valueOf(longclickwork.id));
			dlg.dismiss();
		}
	};

	private View.OnClickListener diaglistclicklistener_delete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dlg.dismiss();
			deletedialog();
		}
	};

	private void deletedialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView name = (TextView) window.findViewById(R.id.msg);
		name.setText("确定删除任务 ？");
		TextView btn1 = (TextView) window.findViewById(R.id.cancel);
		btn1.setText("取消");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
			}
		});
		TextView btn2 = (TextView) window.findViewById(R.id.ok);
		btn2.setText("确定");
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog closes first. The delete request then runs for the work
				// that was long-pressed.
				dlg.dismiss();
				deletework(String.valueOf(longclickwork.id));
			}
		});
	}

	private void sortnocc() {
		/** 去掉不显示的 */
		if (workinfos.size() > 0) {
			ArrayList<Integer> indexlist = new ArrayList<Integer>();
			int index = 0;
			for (WorkList w : workinfos) {
				String is_ignore = w.is_ignore;
				if (!isNull(is_ignore) && !"0".equals(is_ignore)) {
					indexlist.add(index);
				}
				index++;
			}
			if (indexlist.size() > 0) {
				for (int i = indexlist.size() - 1; i >= 0; i--)//从后面处理 否则 list 下标会乱
				{
					int need_del = indexlist.get(i);
					workinfos.remove(need_del);
				}
			}
		}
	}

	private class UpdateWorkListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String user_id = getCurrentUser().getId();
			// Writes longclickwork to the database off the main thread. The field is read when the
			// task runs, not when it is created.
			WorkDBClient.get(mappContext, user_id).update(longclickwork, user_id);
			return null;
		}
	}

	private void send_change_brodcast(WorkList change) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.work.change");
		intent.putExtra("changedwork_id", String.valueOf(change.id));
		intent.putExtra("ignore", change.is_ignore);
		// The delete and finish extras are set only when true; receivers read them with a default
		// of false.
		if ("1".equals(change.is_delete)) {
			intent.putExtra("delete", true);
		}
		if ("9".equals(change.task_status)) {
			intent.putExtra("finish", true);
		}
		// Falls back to this activity's context when onCreate never created the manager.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(this);
		}

		broadcastManager.sendBroadcast(intent);
	}

	protected void success_dialog(String name) {
		// Cannot be dismissed by touching outside. runnable2 closes it after 2000 ms, and mHandler
		// is kept so onDestroy can cancel that.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView tittle = (TextView) window.findViewById(R.id.title);
		tittle.setText(name);
		mHandler = new Handler();
		mHandler.postDelayed(runnable2, 2000);
	}

	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	/**
	 * Because the subscription is sticky, an AllWorkLoaded posted before registration is still
	 * delivered when onCreate registers, on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onMessageEvent(AllWorkLoaded allWorkLoaded) {
		freshWorkData();
	}

	private void getmsgnums() {
		RongIMClient.ResultCallback<List<Message>> callback =
				new RongIMClient.ResultCallback<List<Message>>() {

					@Override
					public void onSuccess(List<Message> messages) {

						workMsgArray.clear();
						// Counts only text messages whose extra parses as JSON with a non-zero
						// numeric workid and category 2. For two such messages for work 12 and one
						// with category "3", the map becomes {12: 2}.
						if (messages != null && messages.size() > 0) {
							for (Message msg : messages) {
								MessageContent mm = msg.getContent();
								JSONObject json = null;
								if (mm instanceof TextMessage) {
									String extra = ((TextMessage) mm).getExtra();
									try {
										json = new JSONObject(extra);
									} catch (Exception e) {

									}
								}
								if (json == null) {
									continue;
								}

								int workid = 0;
								String workid_str = BaseUtil.jsonget_str(json, "workid");
								if (workid_str != null) {
									try {
										workid = Integer.parseInt(workid_str);
									} catch (NumberFormatException e) {
										workid = 0;
									}
								}
								if (workid != 0) {
									String category = "";
									// category may arrive as a number or as a string. When the int
									// lookup gives 0, the string form is used.
									int cate = BaseUtil.jsonget_int(json, "category");
									if (cate != 0) {
										category = String.valueOf(cate);
									} else {
										category = BaseUtil.jsonget_str(json, "category");
									}
									if ("2".equals(category)) {
										int msgnum = workMsgArray.get(workid);
										msgnum++;
										workMsgArray.put(workid, msgnum);
									}
								}
							}
						}
						refresh_adapter();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				};
		RongIM client = RongIM.getInstance();
		Conversation.ConversationType type = Conversation.ConversationType.SYSTEM;
		// Asks for at most 200 of the latest system messages of the "task_message" conversation.
		// On error the old counts stay as they are.
		client.getLatestMessages(type, "task_message", 200, callback);
	}

	/**
	 * Creates the adapter when missing, so the first message count result can show the list.
	 */
	private void refresh_adapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			filllistdate();
		}
	}
}
