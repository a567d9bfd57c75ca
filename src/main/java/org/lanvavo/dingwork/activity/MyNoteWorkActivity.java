/*
 * Shows the current user's notes from the local note database as a list, with pinned notes first,
 * and handles pinning, unpinning and deleting them. LoadWorkListTask reads the notes and the pin
 * rows on a background thread, attaches each note's pin time, sorts the result, and hands it to
 * filllistview, which builds or refreshes the adapter. Local broadcasts either trigger a reload or
 * patch entries of allnoteinfos in place. A long press opens a pin/delete dialog. Deleting first
 * calls the server and only removes the note locally after request 245 succeeds. topworks is a pin
 * cache shared by the background task and the UI thread under the activity's monitor.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.NoteListRecyclerAdapter;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.WorkTopDBClient;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkTop;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 我的记事列表页面
 *
 */

public class MyNoteWorkActivity extends BaseActivity
{
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private ProgressBar progressBar;
	private TextView emptyview;
	private View emptyLayoutView;
	private XRecyclerView mRecyclerView;
	private NoteListRecyclerAdapter mAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so events only arrive while the
	 * activity exists.
	 */
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	/**
	 * Holds the most recently started load; onDestroy only cancels this one.
	 */
	private LoadWorkListTask task;
	/**
	 * Raw rows from the last database read, before they are wrapped and sorted.
	 */
	private ArrayList<NoteInfo> noteinfos;
	/**
	 * The list the adapter shows; each finished load replaces it with a new list, while broadcasts
	 * and delnote change it in place.
	 */
	private ArrayList<WorkList> allnoteinfos = new ArrayList<WorkList>();
	/**
	 * Cached pin rows of every category, read from the database only while null. settop and
	 * listdialog_note keep it in step under the activity's lock.
	 */
	private ArrayList<WorkTop> topworks;// 置顶
	private NoteDBClient mnoteClient;
	/**
	 * The note last long-pressed; the dialog handlers, settop and the delete confirmation all act
	 * on it.
	 */
	private WorkList longclickwork;
	/**
	 * Per-load working set of category-8 pins, rebuilt at the start of each load and consumed as
	 * pins are matched.
	 */
	private ArrayList<WorkTop> topNotes = new ArrayList<WorkTop>();
	/**
	 * Reused for both the action dialog and the delete confirmation, so only the latest one can be
	 * dismissed through it.
	 */
	private AlertDialog dlg;
	private View search_lay;// 搜索框

	@Override
	protected void getExras()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_notestore);
		super.onCreate(savedInstanceState);

		// Loading starts right away, so the progress bar is shown while the database is read off
		// the UI thread.
		task = new LoadWorkListTask();
		task.execute();

		// Four actions: a note changed (full reload), send succeeded or failed (patch one entry),
		// and a note was deleted elsewhere (remove entries).
		mFilter = new IntentFilter("org.lanvavo.dingwork.changednote");
		mFilter.addAction("org.lanvavo.dingwork.note.send.sucess");
		mFilter.addAction("org.lanvavo.dingwork.note.send.fail");
		mFilter.addAction("org.lanvavo.dingwork.delete_note");

		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleEvent(intent);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// A load that is still running is cancelled so that its loop stops early and onPostExecute
		// does not touch a destroyed activity.
		if (null != task && task.getStatus() == AsyncTask.Status.RUNNING)
		{
			task.cancel(true);
		}
		super.onDestroy();
		if (broadcastManager != null)
		{
			if (mReceiver != null)
			{
				broadcastManager.unregisterReceiver(mReceiver);
			}
		}
	}

	/**
	 * Dispatches on the action. Only a change triggers a database reload; the other actions edit
	 * allnoteinfos directly and refresh the adapter.
	 */
	private void handleEvent(Intent intent)
	{
		String act = intent.getAction();
		if ("org.lanvavo.dingwork.changednote".equals(act))
		{
			NoteInfo send_note = intent.getParcelableExtra("sendnote");
			task = new LoadWorkListTask();
			task.execute();
		}
		else if ("org.lanvavo.dingwork.note.send.sucess".equals(act))
		{
			NoteInfo send_note = intent.getParcelableExtra("sendnote");
			if (null != send_note)
			{
				if (allnoteinfos != null && allnoteinfos.size() > 0)
				{
					for (WorkList workList : allnoteinfos)
					{
						// Unsent notes are matched by their local creation time, because the
						// server id is only known after sending succeeds; the first match gets the
						// new id and status.
						if (workList.local_create_time == send_note.local_create_time)
						{
							workList.id = send_note.id;
							workList.sendsuccess = send_note.getSendstatus();
							break;
						}
					}
				}
			}
			if (null != mAdapter)
			{
				mAdapter.notifyDataSetChanged();
			}

		}
		else if ("org.lanvavo.dingwork.delete_note".equals(act))
		{
			// The id arrives as a string and is compared with each entry's int id turned into
			// text, so "12" matches id 12.
			String nodeid = intent.getStringExtra("noteid");
			if (!TextUtils.isEmpty(nodeid))
			{
				if (allnoteinfos != null && allnoteinfos.size() > 0)
				{

					// An iterator is used so that matching entries can be removed during the walk
					// without a ConcurrentModificationException; every entry with that id is
					// removed.
					ListIterator<WorkList> listIterator = allnoteinfos
							.listIterator();
					while (listIterator.hasNext())
					{
						WorkList workList = listIterator.next();
						if (TextUtils.equals(nodeid,
								String.valueOf(workList.id)))
						{
							listIterator.remove();
						}
					}
					if (null != mAdapter)
					{
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		}
		else if ("org.lanvavo.dingwork.note.send.fail".equals(act))
		{
			long local_create_time = intent.getLongExtra("local_create_time",
					0);
			// The extra defaults to 0 when absent, so a missing or zero time changes nothing.
			if (local_create_time > 0)
			{
				for (WorkList workList : allnoteinfos)
				{
					if (workList.local_create_time == local_create_time)
					{
						workList.sendsuccess = "fail";
						break;
					}
				}
				if (null != mAdapter)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void findView()
	{
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = (View) findViewById(R.id.empty_layout);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		search_lay = findViewById(R.id.search_lay2);
	}

	@Override
	protected void setListener()
	{
		title.setText(R.string.string_note);
		emptyview.setText(String
				.format(getResources().getString(R.string.empty_rich_content),
						getResources().getString(R.string.string_note)));

		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);

		search_lay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gotoSearch();
			}
		});

		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(false);
		findViewById(R.id.title_line).setVisibility(View.GONE);

	}

	/**
	 * Called on the UI thread after each load. Whether the adapter is new or reused, the list is
	 * made visible and the progress bar hidden.
	 */
	private void filllistview()
	{
		// An empty result hides the app bar; the RecyclerView's empty view is attached below when
		// the adapter is first created.
		if (allnoteinfos == null || allnoteinfos.size() == 0)
		{
			findViewById(R.id.app_bar).setVisibility(View.GONE);
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);

		// The adapter is created once and bound to allnoteinfos; later loads pass it the loaded
		// list and refresh.
		if (null == mAdapter)
		{
			mAdapter = new NoteListRecyclerAdapter(mContext, allnoteinfos,
					longlistener);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setEmptyView(emptyLayoutView);
		}
		else
		{
			mAdapter.setListData(allnoteinfos);
			mAdapter.notifyDataSetChanged();
		}
		mRecyclerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

	}

	/**
	 * Runs one load: the note database read, pin matching and sorting happen in doInBackground,
	 * and the result is published in onPostExecute.
	 */
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built only in the background and assigned to allnoteinfos on the UI thread, so the shown
		 * list is never half-filled.
		 */
		private ArrayList<WorkList> loaded;

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			log_w("LoadWorkListTask  doInBackground");
			// Both database clients are keyed by the current user's id; mnoteClient is created
			// once and then reused.
			String id = getCurrentUser().getId();
			if (null == mnoteClient)
				mnoteClient = NoteDBClient.get(mappContext, id);
			noteinfos = mnoteClient.select_sorttime(id);

			// When the database has no notes an empty list is returned, so no old entries remain
			// shown.
			if (noteinfos == null || noteinfos.size() == 0)
			{
				loaded = new ArrayList<WorkList>();
				return null;
			}
			log_w("LoadWorkListTask  select all");
			WorkTopDBClient topNoteClient = WorkTopDBClient.get(mappContext,
					id);
			// Locks the same activity monitor as listdialog_note and settop, which also replace or
			// edit topworks.
			synchronized (MyNoteWorkActivity.this)
			{
				// Only the first load reads pins from the database; later loads rely on settop and
				// listdialog_note to keep the cache current.
				if (null == topworks)
				{
					topworks = topNoteClient.select(id);
				}
				// Only pins of category 8 are copied; rows of other categories never affect this
				// list.
				topNotes.clear();
				if (null != topworks)
				{
					for (int i = 0; i < topworks.size(); i++)
					{
						WorkTop top = topworks.get(i);
						if (top.category == 8)
						{
							topNotes.add(top);
						}
					}
				}
			}
			log_w("LoadWorkListTask  allnoteinfos all");
			loaded = new ArrayList<WorkList>();
			for (NoteInfo notetemp : noteinfos)
			{
				// A cancelled run leaves allnoteinfos as it was, since AsyncTask then skips
				// onPostExecute.
				if (isCancelled())
				{
					break;
				}
				WorkList worklist = new WorkList(notetemp);
				if (topNotes != null)
				{
					for (WorkTop workTop : topNotes)
					{
						if (isCancelled())
						{
							break;
						}
						// Example: a note with id 5 and a category-8 pin with id 5 and time 1700
						// gets toptime 1700; a note with no pin keeps its default.
						if (workTop.id == worklist.id
								&& workTop.category == 8)
						{
							worklist.settoptime(workTop.time);
							// Removing the matched pin is safe because the loop breaks at once.
							// Each pin is applied once, and later notes scan a shorter list.
							topNotes.remove(workTop);
							break;
						}
					}
				}
				loaded.add(worklist);
			}
			log_w("LoadWorkListTask  Collections.sort all");
			// Orders by comparator_top: pinned notes first by newest pin, then by deal_time
			// descending.
			Collections.sort(loaded, comparator_top);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// loaded is null only when doInBackground never assigned it, in which case the
			// previous list is kept.
			if (loaded != null) allnoteinfos = loaded;
			filllistview();
		}

	}

	/**
	 * These two callbacks bracket each server request with the progress bar.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		// 245 is the id that remove_note gives its delete request.
		if (request.getId() == 245)
		{
			String noteid = request.getParams().get("note_id");
			// If note_id cannot be parsed, nid stays 0, so the local delete is skipped but the
			// broadcast below still carries the raw string.
			int nid = 0;
			try
			{
				nid = Integer.parseInt(noteid);
			}
			catch (Exception e)
			{
			}
			if (nid > 0)
			{
				delnote(nid);
			}
			// Sent after the local delete, so receivers see the note already gone from this list
			// and from the database.
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("org.lanvavo.dingwork.delete_note_after")
							.putExtra("noteid", noteid));
		}
	}

	private void gotoSearch()
	{
		Intent intent = new Intent(mappContext, SearchNoteActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the long-press dialog. The first item's text and tag depend on whether the note is
	 * pinned right now; the second item always deletes.
	 */
	private void listdialog_note()
	{
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置window动画
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		int workid = longclickwork.id;
		// Re-reads pins from the database before checking, so the label reflects stored state
		// rather than a stale cache.
		synchronized (this)
		{
			topworks = WorkTopDBClient.get(mappContext, getCurrentUser().getId())
					.select(getCurrentUser().getId());
		}
		boolean is = false;
		if (topworks != null && topworks.size() > 0)
		{
			for (int i = 0; i < topworks.size(); i++)
			{
				WorkTop top = topworks.get(i);
				if (workid == top.id && 8 == top.category)
				{
					is = true;
					break;
				}
			}
		}
		// Tag 1 means pinned and offers unpinning; tag 0 offers pinning.
		// diaglistclicklistener_note reads this tag to choose the direction.
		if (is)
		{
			item1.setText("取消置顶");
			item1.setTag(1);
		}
		else
		{
			item1.setText("置顶");
			item1.setTag(0);
		}
		item2.setText("删除");
		title.setText(R.string.string_note);
		item1.setOnClickListener(diaglistclicklistener_note);
		item2.setOnClickListener(diaglistclicklistener_note);
	}

	/**
	 * Expects the view's tag to hold the row's WorkList; views without a tag do nothing. Returning
	 * true consumes the long press either way.
	 */
	View.OnLongClickListener longlistener = new View.OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			if (v.getTag() != null)
			{
				longclickwork = (WorkList) v.getTag();
				listdialog_note();

			}
			return true;
		}
	};

	private View.OnClickListener diaglistclicklistener_note = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.item1:
				// The tag set in listdialog_note: 0 pins and 1 unpins.
				int t = (Integer) v.getTag();
				if (t == 0)
				{
					settop(longclickwork.id, longclickwork.category, true);
				}
				else
				{
					settop(longclickwork.id, longclickwork.category, false);
				}
				dlg.dismiss();
				break;
			case R.id.item2:
				dlg.dismiss();
				// 删除
				deletedialog();

				break;
			}

		}
	};

	/**
	 * Writes or removes a pin row in the database, updates the pressed note and the cached
	 * topworks, then reloads the list so the order changes.
	 */
	private void settop(int workid, String category, boolean is)
	{
		String uid = getCurrentUser().getId();
		// A category that is not a number leaves cate at 0, and the pin is then stored and
		// searched with category 0.
		int cate = 0;
		try
		{
			cate = Integer.parseInt(category);
		}
		catch (Exception e)
		{

		}
		// Pin time is in whole seconds, so a later pin has a larger value and sorts higher.
		int date = (int) (System.currentTimeMillis() / 1000);
		WorkTopDBClient dbtop = WorkTopDBClient.get(mappContext, uid);
		WorkTop top = null;
		if (is)
		{
			dbtop.insert(workid, cate, date, uid);
			longclickwork.settoptime(date);
			// Adding to the cache matters because the next load reads topworks instead of the
			// database once it is non-null.
			synchronized (this)
			{
				if (null == topworks)
				{
					topworks = new ArrayList<WorkTop>();
				}
				top = new WorkTop(workid, cate, date);
				topworks.add(top);
			}
		}
		else
		{
			// The cache entry is searched by both id and category; if none matches, the cache is
			// left unchanged.
			dbtop.delete(workid, cate, uid);
			longclickwork.settoptime(0);
			synchronized (this)
			{
				if (null != topworks && topworks.size() > 0)
				{
					boolean is2 = false;
					int position = 0;
					for (int i = 0; i < topworks.size(); i++)
					{
						top = topworks.get(i);
						position = i;
						if (workid == top.id && cate == top.category)
						{
							is2 = true;
							break;
						}
					}
					if (is2)
					{
						topworks.remove(position);
					}
				}
			}
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("org.lanvavo.dingwork.changednotetop").putExtra(
						"change", is));
		// The reload re-reads notes and rebuilds topNotes from the updated cache, so the pressed
		// note moves to its new place.
		task = new LoadWorkListTask();
		task.execute();
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("org.lanvavo.dingwork.note.settop"));
	}

	/**
	 * Asks for confirmation. Only "确定" starts the server delete for longclickwork, and the local
	 * delete waits for the server's success callback.
	 */
	private void deletedialog()
	{
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置window动画
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定删除记事 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");

		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				remove_note(String.valueOf(longclickwork.id));
			}
		});
	}

	/**
	 * Posts the token and note id to the remove_note action. The response is parsed into a
	 * BaseResult, and success arrives in callBackForServerSucess with id 245.
	 */
	private void remove_note(String noteid)
	{
		String url = addSysWebService("system_service.php?action=remove_note");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("note_id", noteid);
		HttpRequest request = new HttpRequest(245, url, params)
		{

			@Override
			public Object parse(JSONObject json) throws DataParseException
			{
				return new MResult<BaseResult>(json)
				{
					@Override
					public BaseResult parse(JSONObject json)
							throws DataParseException
					{
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Deletes the note from the database, removes its first matching entry from allnoteinfos, and
	 * updates the search layout and the adapter.
	 */
	private void delnote(int noteid)
	{
		NoteDBClient dbnote = NoteDBClient.get(mappContext, getCurrentUser().getId());
		dbnote.delete(String.valueOf(noteid), getCurrentUser().getId());
		boolean is2 = false;
		int position = 0;
		// position always ends at the last index visited, so is2 decides whether the removal
		// happens.
		for (int i = 0; i < allnoteinfos.size(); i++)
		{
			WorkList note = allnoteinfos.get(i);
			position = i;
			if (note.id == noteid)
			{
				is2 = true;
				break;
			}
		}
		if (is2)
		{
			allnoteinfos.remove(position);
		}
		// The search layout is shown only while at least one note remains.
		SearchLayoutController.getInstance().setSearchLayoutVisibility(
				getWindow(), !(allnoteinfos == null || allnoteinfos.isEmpty()));
		mAdapter.setListData(allnoteinfos);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sorts descending on two keys: a larger pin time comes first; on equal pin times, the larger
	 * deal_time string comes first.
	 */
	private Comparator<WorkList> comparator_top = new Comparator<WorkList>()
	{

		@Override
		public int compare(WorkList lhs, WorkList rhs)
		{
			int arg1top = lhs.gettoptime();
			int arg2top = rhs.gettoptime();
			// deal_time is compared as text, so its order follows character order rather than
			// numeric value.
			String arg1 = lhs.deal_time;
			String arg2 = rhs.deal_time;
			if (arg2top > arg1top)
			{
				return 1;
			}
			else if (arg2top < arg1top)
			{
				return -1;
			}
			else if (arg2.compareTo(arg1) > 0)
			{
				return 1;
			}
			else if ((arg2.compareTo(arg1)) == 0)
			{
				return 0;
			}
			else
			{
				return -1;
			}

		}
	};
}
