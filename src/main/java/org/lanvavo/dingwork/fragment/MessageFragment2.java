/*
 * Android fragment for the chat list, which reacts to in-app broadcasts about note names and
 * announcements. onCreate sets up database clients and a one-thread executor, then runs
 * LoadGroupDBTask on it to read the current user's groups and announcements off the main thread.
 * When the task finishes, its results are merged into the shared announcement list, and the
 * conversation list is requested from RongIMClient to switch the empty-list text. A receiver
 * registered in onCreate keeps note names and announcements current. onDestroy unregisters that
 * receiver and shuts down the executor.
 */
package org.lanvavo.dingwork.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SearchActivity;
import org.lanvavo.dingwork.adapter.ChatAllHistoryAdapter;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/*
 *聊天列表界面内容 ,新的----- 
 */
public class MessageFragment2 extends BaseFragment
{
	private XtomListView listView;
	/**
	 * Starts empty and is replaced by the list RongIMClient returns; setAdapter treats null and
	 * empty the same.
	 */
	private List<Conversation> conversationList = new ArrayList<Conversation>();
	private TextView emptytxt;
	private View linlay1;
	private AlertDialog dlg;
	/**
	 * Holds the row index chosen in listdialog.
	 */
	private int del_position = 0;
	/**
	 * Announcement cache keyed by getid(). It stays null until the database load or a gg.change
	 * broadcast fills it.
	 */
	private ArrayList<GongGao> ggs;
	/**
	 * Set to true once the database load has finished; refresh checks it.
	 */
	private boolean loaded_group = false;
	private InputMethodManager inputMethodManager;
	private LocalBroadcastManager broadcastManager;
	private PersionDBClient mClient;
	private GroupListDBClient mGroupClient;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private GongGaoDBClient gonggaodb;
	private ArrayList<Group> groupList;
	private ArrayList<NoteName> note_names;
	private ImageButton searchbtn;
	/**
	 * Defaults to false, so onResume refreshes until onHiddenChanged reports the fragment hidden.
	 */
	private boolean hidden;
	private ChatAllHistoryAdapter adapter;
	/**
	 * With one thread, tasks submitted here run one after another.
	 */
	private ExecutorService pool;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.frag_message2);
		super.onCreate(savedInstanceState);
		log_w("MessageFragment2  oncreat  0805");
		 inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		mClient = PersionDBClient.get(mappContext);
		mGroupClient = GroupListDBClient.get(mappContext);
		gonggaodb = GongGaoDBClient.get(mappContext, getUser().getId());
		pool = Executors.newFixedThreadPool(1);
		new LoadGroupDBTask().executeOnExecutor(pool);

		mFilter = new IntentFilter("org.lanvavo.dingwork.newschanged");
		mFilter.addAction("org.lanvavo.dingwork.change.notename");
		mFilter.addAction("org.lanvavo.dingwork.gg.read");
		mFilter.addAction("org.lanvavo.dingwork.gg.change");
		mFilter.addAction("org.lanvavo.dingwork.teammsg.read");
		mFilter.addAction("org.lanvavo.dingwork.workmsg.read");
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleEvent(intent);
			}
		};
		// Local broadcasts reach only receivers in this process.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void handleEvent(Intent intent)
	{

		String action = intent.getAction();
		if ("org.lanvavo.dingwork.newschanged".equals(action))
		{

		}
		else if ("org.lanvavo.dingwork.change.notename".equals(action))
		{
			note_names = getApplicationContext().getnote_names();
		}
		else if ("org.lanvavo.dingwork.gg.change".equals(action))
		{
			// An announcement with an id already in ggs replaces that entry in place; otherwise it
			// is appended. Example: with ids [3, 7], an incoming 7 overwrites index 1, and an
			// incoming 9 becomes index 2.
			GongGao ng = intent.getParcelableExtra("gginfo");
			if (ggs == null)
			{
				ggs = new ArrayList<GongGao>();
				ggs.add(ng);
			}
			else
			{
				if (ggs.size() == 0)
				{
					ggs.add(ng);
				}
				else
				{
					boolean canfind = false;
					int i = 0;
					for (GongGao gg : ggs)
					{
						if (gg.getid() == ng.getid())
						{
							canfind = true;
							break;
						}
						// i grows only on a mismatch, so after break it is the index of the match.
						i++;
					}

					if (canfind)
					{
						ggs.set(i, ng);
					}
					else
					{
						ggs.add(ng);
					}
				}
			}

		}
		else if ("org.lanvavo.dingwork.gg.read".equals(action))
		{
			// Falls back to 0 when the extra is missing. Only the first entry with that id is
			// marked read.
			int llid = intent.getIntExtra("ggid", 0);

			if (ggs != null && ggs.size() > 0)
			{
				for (GongGao gg : ggs)
				{
					if (gg.getid() == llid)
					{
						gg.setis_read("1");
						break;
					}
				}
			}
		}
		else if ("org.lanvavo.dingwork.teammsg.read".equals(action))
		{

		}

	}

	@Override
	public void onDestroy()
	{
		dlg = null;
		if (pool != null)
		{
			// shutdown stops new submissions but lets a task that is already queued finish.
			pool.shutdown();
		}
		if (broadcastManager != null)
		{
			// Unregistering keeps handleEvent from running after the fragment is gone.
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	void hideSoftKeyboard()
	{
		// Skipped when the window's soft input is already in the hidden state. A focused view is
		// needed to supply the window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
		{
			if (getActivity().getCurrentFocus() != null)
			{
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{

	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{

	}

	public void refresh()
	{
		// Only makes sure an executor exists after the groups have loaded; it starts no new load.
		if (loaded_group)
		{
			if (pool == null)
			{
				pool = Executors.newFixedThreadPool(1);
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{

	}

	@Override
	public void onHiddenChanged(boolean hide)
	{
		super.onHiddenChanged(hide);
		hidden = hide;
		if (!hide)
		{
			refresh();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (!hidden)
		{
			refresh();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void findView()
	{
		searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_left);
		linlay1 = rootView.findViewById(R.id.linlay1);
		listView = (XtomListView) rootView.findViewById(R.id.list);
		emptytxt = (TextView) rootView.findViewById(R.id.emptytxt);
	}

	@Override
	protected void setListener()
	{
		// Turns off paging so the list loads no further pages.
		listView.setLoadmoreable(false);
		listView.init();

		searchbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gotosearch();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/*去搜索界面*/
	private void gotosearch()
	{
		startActivity(new Intent(mappContext, SearchActivity.class));
	}

	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Starts false and is reset to false in onPostExecute, so doInBackground always runs both
		 * selects.
		 */
		boolean loading = false;
		ArrayList<GongGao> loadedGgs;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (!loading)
			{
				groupList = mGroupClient.select(getUser().getId());
				loadedGgs = gonggaodb.select(getUser().getId());
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// onPostExecute runs on the main thread, so the merge and the conversation request
			// happen only after both background queries return.
			loading = false;
			mergeGgs(loadedGgs);
			getGroupDBList_done();

		}
	}

	private void mergeGgs(ArrayList<GongGao> loaded)
	{
		// When there is no cache yet, the loaded list is adopted as is; if that list is null, ggs
		// stays null.
		if (ggs == null)
		{
			ggs = loaded;
			return;
		}
		if (loaded == null)
		{
			return;
		}
		// Entries already cached, for example from a gg.change broadcast, win over database rows
		// with the same id; only unseen ids are appended. Example: cache [5], loaded [5, 6] gives
		// [5 (cached), 6].
		for (GongGao gg : loaded)
		{
			boolean canfind = false;
			for (GongGao cur : ggs)
			{
				if (cur.getid() == gg.getid())
				{
					canfind = true;
					break;
				}
			}
			if (!canfind)
			{
				ggs.add(gg);
			}
		}
	}

	private void getGroupDBList_done()
	{
		log_w("getGroupDBList_done  --");
		// Reloads note names here as well as on the change.notename broadcast.
		note_names = getApplicationContext().getnote_names();
		loaded_group = true;
		if (pool == null)
		{
			pool = Executors.newFixedThreadPool(1);
		}
		// Both callbacks end in setAdapter, so the empty text is updated even on error; on error
		// conversationList keeps its earlier value.
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>()
		{
			@Override
			public void onSuccess(List<Conversation> conversations)
			{
				conversationList = conversations;

				setAdapter();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode)
			{
				log_w("getConversationList error " + errorCode);
				setAdapter();
			}
		});
	}

	private void setAdapter()
	{
		// Shows emptytxt when there are no conversations and hides it otherwise.
		if (conversationList == null || conversationList.size() == 0)
		{
			emptytxt.setVisibility(View.VISIBLE);

		}
		else
		{
			emptytxt.setVisibility(View.GONE);
		}
	}

	protected void listdialog(int position)
	{
		dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setCanceledOnTouchOutside(true);

		// The custom layout is set on the window after show, so it replaces the dialog's default
		// content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_list1);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		item1.setText("删除聊天消息");
		// Saves the position for later use; tapping the item only dismisses the dialog.
		del_position = position;
		item1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
	}

	private void setlistFirst()
	{
	}

}
