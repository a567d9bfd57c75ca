/*
 * Lists the current user's matching work items as a history search result and keeps the list in
 * step with local broadcasts from other screens. The search text and type arrive as intent extras,
 * SearchWorkListTask queries WorkDBClient off the UI thread, and filllistdate binds the result to
 * a HistoryAdapter. Grouped works and approve-message counts are taken once from TempDataUtil in
 * onCreate and passed to the adapter. handleEvent edits, removes or inserts entries in
 * showed_works in place and refreshes the adapter. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.HistoryAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.WrapContentLinearLayoutManager;

import xtom.frame.http.HttpRequest;

/**
 * Holds the displayed list, the grouped works map and the message-count array as fields shared by
 * the background task, the broadcast handler and the adapter setup.
 */
public class HistoryMoreActivity extends BaseCompatActivity {
	private ImageButton back;
	private TextView searchtxt;
	/**
	 * Both values are read from the launching intent in getExras and passed unchanged to
	 * search_all; either may be null if the extra is absent.
	 */
	private String searchstr, searchType;
	private RecyclerView mRecyclerView;
	/**
	 * Stays null until the background search finishes, so every broadcast branch checks it before
	 * use.
	 */
	private ArrayList<WorkList> showed_works = null;
	/**
	 * Lists of works grouped under an int key; handleEvent searches it only when an id is not in
	 * showed_works.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	private ArrayList<NoteName> note_names;
	private HistoryAdapter historyAdapter;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
    /**
     * Keyed by approve id as a long; an entry is dropped when a work.msg.read broadcast names that
     * id.
     */
    private LongSparseArray<Integer> approveMsgArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_more);
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// mRecyclerView is assigned only in findView, so findView must already have run by this
		// point.
		mRecyclerView.setLayoutManager(layoutManager);

		note_names = this.getApplicationContext().getnote_names();
		// Takes the map handed over through TempDataUtil and then clears the holder, so a later
		// screen does not pick up this stale map.
		multi_works_map = TempDataUtil.getInstance().getHistory_multi_works_map();
		TempDataUtil.getInstance().setHistory_multi_works_map(null);
        // Same hand-over as above: read once, then cleared in TempDataUtil.
        approveMsgArray = TempDataUtil.getInstance().getApproveMsgArray();
        TempDataUtil.getInstance().setApproveMsgArray(null);

        // Starts the database search; its result reaches the screen in onPostExecute through
        // filllistdate.
        new SearchWorkListTask().execute();

        // One filter covers all the actions handleEvent tests; newworksend is registered but no
        // branch handles it, so it is ignored.
        mFilter = new IntentFilter(
                "org.lanvavo.dingwork.newworksend");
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
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        broadcastManager = LocalBroadcastManager
                .getInstance(this.mappContext);
        // Registered on the manager obtained from mappContext, and unregistered in onDestroy
        // through the same manager.
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }


    /**
     * Dispatches on the intent action; each branch matches list entries by id and, except for
     * work.change and work.msg.read, by a category code, because ids of different kinds can
     * coincide.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.work.change".equals(action)) {

            String changedwork_id = intent
                    .getStringExtra("changedwork_id");
            String deal_time = intent.getStringExtra("deal_time");
            String createtime = intent.getStringExtra("create_time");
            boolean finish = intent.getBooleanExtra("finish", false);
            boolean delete = intent.getBooleanExtra("delete", false);
            String ignore = intent.getStringExtra("ignore");
            String task_status = intent.getStringExtra("task_status");
            String workcontent = intent.getStringExtra("workcontent");
            String endtime = intent.getStringExtra("end_time");
            String rtime = intent.getStringExtra("remind_time");
            String repeat_name = intent.getStringExtra("repeat_name");
            // A missing or empty changedwork_id leaves workid at 0, so only an entry with id 0
            // could match.
            int workid = 0;
            if (!isNull(changedwork_id))
                workid = Integer.valueOf(changedwork_id);
            // Deletion only removes the entry from showed_works; the grouped map is left
            // untouched.
            if (delete) {
                //已处理以及已发记录中删除了任务，则更新列表显示
                boolean finded = false;
                int idx = 0;
                if (showed_works != null) {
                    for (WorkList wl : showed_works) {
                        if (wl.id == workid) {
                            finded = true;
                            break;
                        } else {
                            idx++;
                        }
                    }
                }
                // When showed_works is null, finded stays false and the method returns before
                // size() is reached.
                if (!finded || idx >= showed_works.size()) return;
                showed_works.remove(idx);
                if (historyAdapter != null)
                    historyAdapter.notifyDataSetChanged();
                return;
            }

            //更新列表显示
            if (!isNull(changedwork_id)) {
                // Looks first in the top-level list; the index of the first match is kept in idx.
                int idx = 0;
                boolean finded = false;
                WorkList workList = null;
                if (showed_works != null && showed_works.size() > 0)
                    for (WorkList work : showed_works) {
                        if (work.id == workid) {
                            finded = true;
                            break;
                        }
                        idx++;
                    }

                if (finded) {
                    workList = showed_works.get(idx);
                } else if (multi_works_map != null && multi_works_map.size() > 0) {
                    // Not found at top level, so the grouped lists are scanned; idx is reset and
                    // reused as the map position, advancing with i.
                    idx = 0;
                    int size = multi_works_map.size();
                    for (int i = 0; i < size; i++) {
                        int key = multi_works_map.keyAt(idx);
                        ArrayList<WorkList> mworks = multi_works_map.get(key);
                        Iterator<WorkList> it = mworks.iterator();
                        while (it.hasNext()) {
                            WorkList cwork = it.next();
                            // The break ends only the scan of the current list; the outer loop
                            // still visits later keys, so a match found there replaces an earlier
                            // one.
                            if (cwork.id == workid) {
                                workList = cwork;
                                break;
                            }
                        }
                        idx++;
                    }
                }

                // The found entry is changed in place, so the same object shown by the adapter or
                // held in the map sees the update.
                if (workList != null) {

                    if (deal_time != null) {
                        workList.deal_time = deal_time;
                    }
                    // finish sets status "9" and copies deal_time into finish_time; a non-empty
                    // task_status extra, applied below, overrides that status.
                    if (finish) {
                        workList.task_status = "9";
                        if (deal_time != null)
                            workList.finish_time = deal_time;
                    }
                    if (delete)
                        workList.is_delete = "1";
                    // Each remaining field is overwritten only when its extra is non-empty, so a
                    // partial broadcast leaves the other fields as they were.
                    if (!isNull(workcontent))
                        workList.content = workcontent;
                    if (!isNull(ignore))
                        workList.is_ignore = ignore;
                    if (!isNull(task_status))
                        workList.task_status = task_status;
                    if (!isNull(endtime))
                        workList.end_time = endtime;
                    if (!isNull(rtime))
                        workList.remind_time = rtime;
                    if (!isNull(repeat_name))
                        workList.repeat_name = repeat_name;

                    // Rebinds the same list and map to the adapter and refreshes the whole view.
                    filllistdate();
                }
            }
        } else if ("org.lanvavo.dingwork.changedapproves".equals(action)) {
            ArrayList<Approve> approves = intent
                    .getParcelableArrayListExtra("changedapproves");
            // Set when at least one approve matches, so the adapter is refreshed only when
            // something changed.
            boolean tochange = false;
            if (approves != null && approves.size() > 0
                    && showed_works != null && showed_works.size() > 0) {
                // For each changed approve, only the first category "6" entry with the same id is
                // updated.
                for (Approve approve : approves) {
                    for (WorkList wrklist : showed_works) {
                        if (wrklist.id == approve.id && "6".equals(wrklist.category)) {
                            tochange = true;
                            wrklist.task_status = approve.getapprove_status();
                            break;
                        }
                    }
                }
            }
            // With no match, or before the adapter exists, no refresh is made.
            if (tochange && historyAdapter != null)
                historyAdapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.changedreports".equals(action)) {
            ArrayList<Report> reports_changed = intent
                    .getParcelableArrayListExtra("changedreports");
            boolean tochange = false;
            if (reports_changed != null && reports_changed.size() > 0
                    && showed_works != null && showed_works.size() > 0) {
                // Same pattern as for approves, matching category "7" entries and taking the
                // report's status.
                for (Report report : reports_changed) {
                    for (WorkList wrklist : showed_works) {
                        if (wrklist.id == report.id
                                && "7".equals(wrklist.category)) {
                            tochange = true;
                            wrklist.task_status = report
                                    .getWorkreport_status();
                            break;
                        }
                    }
                }
            }
            if (tochange && historyAdapter != null)
                historyAdapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.changedggs".equals(action)) {
            // nothing to update for changed announcements
        } else if ("org.lanvavo.dingwork.gg.read".equals(action)) {
            // A missing ggid gives 0; the first category "9" match gets status "1" and, when
            // supplied, the current time as deal_time.
            int gg_id = intent.getIntExtra("ggid", 0);
            String current_time = intent.getStringExtra("current_time");
            if (showed_works != null && showed_works.size() > 0) {
                for (WorkList wrklist : showed_works) {
                    if (wrklist.id == gg_id
                            && "9".equals(wrklist.category)) {
                        wrklist.task_status = "1";
                        if (!this.isNull(current_time))
                            wrklist.deal_time = current_time;
                        if (historyAdapter != null)
                            historyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if ("org.lanvavo.dingwork.gonggao.delete".equals(action)) {
            // Removes the first category "9" entry with this id; the adapter is refreshed even
            // when nothing was removed.
            int gg_id = intent.getIntExtra("ggid", 0);
            if (showed_works != null && showed_works.size() > 0) {
                int workidx = 0;
                boolean find = false;
                for (WorkList wrklist : showed_works) {
                    if (wrklist.id == gg_id && "9".equals(wrklist.category)) {
                        find = true;
                        break;
                    }
                    workidx++;
                }
                // workidx counts entries passed before the break, so it is the index of the match;
                // for example a match at the third entry stops with workidx 2.
                if (find)
                    showed_works.remove(workidx);
                if (historyAdapter != null)
                    historyAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.okr.deal".equals(action)) {
            String okr_id = intent.getStringExtra("okr_id");
            String okr_status = intent.getStringExtra("okr_status");
            String current_time = intent.getStringExtra("current_time");
            int okrid= Integer.parseInt(okr_id);
            // Only a non-empty okr_status is applied, to the first category "11" entry with this
            // id.
            boolean finded =false;
            if (!this.isNull(okr_status) && showed_works != null
                    && showed_works.size() > 0) {
                for (WorkList wrklist : showed_works) {
                    if (wrklist.id == okrid
                            && "11".equals(wrklist.category)) {
                        wrklist.task_status = okr_status;
                        finded = true;
                        break;
                    }
                }
            }
            if (finded && historyAdapter != null)
                historyAdapter.notifyDataSetChanged();
        }
        else if ("org.lanvavo.dingwork.vote.deal".equals(action)) {
            String vote_id = intent.getStringExtra("vote_id");
            boolean bsubmit = intent.getBooleanExtra("bsubmit", false);
            // A vote_id that does not parse leaves voteid at 0, and the task then looks for a
            // category "12" entry with id 0.
            int voteid = 0;
            try {
                voteid = Integer.parseInt(vote_id);
            } catch (NumberFormatException e) {
            }
            if (showed_works != null && showed_works.size() > 0) {
                for (WorkList wrklist : showed_works) {
                    if (wrklist.id == voteid
                            && "12".equals(wrklist.category)) {
                        wrklist.task_status = "1";
                        break;
                    }
                }
            }
            // Refreshes whenever the adapter exists, whether or not an entry was updated.
            if (historyAdapter != null)
                historyAdapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.vote.delete".equals(action)) {
            // Here vote_id is read as an int extra, unlike the string form in the vote.deal
            // branch.
            int voteid = intent.getIntExtra("vote_id", 0);
            if (showed_works != null && showed_works.size() > 0) {
                int workidx = 0;
                boolean find = false;
                for (WorkList wrklist : showed_works) {
                    if (wrklist.id == voteid
                            && "12".equals(wrklist.category)) {
                        find = true;
                        break;
                    }
                    workidx++;
                }
                if (find)
                    showed_works.remove(workidx);
                if (historyAdapter != null)
                    historyAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.changednote".equals(action)) {
            // The changed note replaces any category "8" entry with the same id, and is inserted
            // at the top of the list whether or not an old entry existed.
            NoteInfo sendnote = intent.getParcelableExtra("sendnote");
            if (showed_works != null && showed_works.size() > 0) {
                int workidx = 0;
                boolean find = false;
                for (WorkList wrklist : showed_works) {
                    if (wrklist.id == sendnote.id
                            && "8".equals(wrklist.category)) {
                        find = true;
                        break;
                    }
                    workidx++;
                }
                if (find)
                    showed_works.remove(workidx);
                // Insertion happens only when showed_works already holds entries; an empty or
                // unloaded list gets nothing.
                WorkList wrklist = new WorkList(sendnote);
                showed_works.add(0, wrklist);
                if (historyAdapter != null)
                    historyAdapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.delete_note".equals(action)) {
            // An absent or empty noteid ends the handling before parsing.
            String noteid = intent.getStringExtra("noteid");
            if (this.isNull(noteid))
                return;
            int nid = Integer.parseInt(noteid);
            if (!TextUtils.isEmpty(noteid)) {
                if (showed_works != null && showed_works.size() > 0) {
                    ListIterator<WorkList> it = showed_works
                            .listIterator();
                    // The iterator's remove keeps the loop valid while deleting, and removes every
                    // category "8" entry with this id, not just the first.
                    while (it.hasNext()) {
                        WorkList wrklist = it.next();
                        if (nid == wrklist.id
                                && "8".equals(wrklist.category)) {
                            it.remove();
                        }
                    }
                    if (historyAdapter != null)
                        historyAdapter.notifyDataSetChanged();
                }
            }
        } else if ("org.lanvavo.dingwork.work.msg.read"
                .equals(action)) {
            // Drops the message-count entry for this approve id and hands the array back to the
            // adapter so its display updates.
            String approve_id = intent.getStringExtra("approve_id");
            if (!isNull(approve_id)) {
                if (approveMsgArray != null) {
                    long id = 0;
                    try {
                        // The parsed int widens to a long key; for example "42" looks up key 42L,
                        // and a non-numeric id is caught and ignored.
                        id = Integer.parseInt(approve_id);
                        Integer value = approveMsgArray.get(id);
                        if (value != null) {
                            // Only an existing entry triggers removal and a refresh; unknown ids
                            // change nothing.
                            approveMsgArray.remove(id);
                            if (historyAdapter != null) {
                                historyAdapter.setApproveMsgArray(approveMsgArray);
                                historyAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (NumberFormatException e) {
                    }

                }
            }

        }

    }

    /**
     * Runs the history search off the UI thread; only onPostExecute touches views.
     */
    private class SearchWorkListTask extends
			AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The database client is obtained per user, and the same user id scopes the search.
			String current_userid = getCurrentUser().getId();
			WorkDBClient dbclient = WorkDBClient.get(
					mappContext, current_userid);
			// Assigned on the worker thread; broadcasts handled before this finishes see null and
			// skip their updates.
			showed_works =dbclient.search_all(current_userid,searchstr,searchType);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the search, creating or refreshing the adapter with the
			// new list.
			filllistdate();
		}

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * The request callbacks are left empty; this screen's data comes from the local database and
	 * broadcasts.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected void findView() {
		// These views must be found before onCreate uses mRecyclerView and before setListener uses
		// back and searchtxt.
		back = (ImageButton) findViewById(R.id.button_title_left);
		searchtxt = (TextView) findViewById(R.id.searchtxt);
		mRecyclerView=(RecyclerView) findViewById(R.id.recy);
	}

	@Override
	protected void getExras() {
		// Values are stored as given; no defaults are applied when the extras are missing.
		searchstr = getIntent().getStringExtra("searchstr");
		searchType = getIntent().getStringExtra("searchType");
	}

	@Override
	protected void setListener() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shows the search text, so getExras must have set searchstr before this runs.
		searchtxt.setText(searchstr);
	}


	/**
	 * Creates the adapter on the first call and reuses it afterwards; note names are given to the
	 * adapter only at creation.
	 */
	private void filllistdate() {
		if (historyAdapter == null) {
			// The final true argument is passed as given to the adapter; its meaning is decided
			// inside HistoryAdapter.
			historyAdapter = new HistoryAdapter(mContext,
					showed_works, getCurrentUser().getId(), true);
			historyAdapter.setMulti_works_map(multi_works_map);
			historyAdapter.setnote_names(note_names);
            historyAdapter.setApproveMsgArray(approveMsgArray);
			mRecyclerView.setAdapter(historyAdapter);
		} else {
			// Later calls push the current list, map and counts again, so replacing showed_works
			// or the map is picked up here.
			historyAdapter.setListData(showed_works);
			historyAdapter.setMulti_works_map(multi_works_map);
            historyAdapter.setApproveMsgArray(approveMsgArray);
			historyAdapter.notifyDataSetChanged();
		}
		// The list is made visible after every fill, even when the search returned no entries.
		mRecyclerView.setVisibility(View.VISIBLE);

	}



	@Override
	protected void onDestroy() {
		// Unregisters only if registration set both fields, so that no broadcast reaches
		// handleEvent after the activity is gone.
		if (broadcastManager != null && mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}



}
