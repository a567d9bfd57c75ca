/*
 * Hosts Rong IM's ConversationListFragment as a child fragment that uses a custom
 * ConverListAdapter, and keeps that adapter's announcements and note names current from local
 * broadcasts. onCreate loads the user's announcements from the database, registers a receiver for
 * six actions and registers with Rong's event bus, and onDestroy undoes both. handleEvent merges
 * or marks announcements and refreshes note names, then refreshes the adapter once it exists. The
 * title button opens SearchActivity.
 */
package org.lanvavo.dingwork.rongIM.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SearchActivity;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.rongIM.adapter.ConverListAdapter;

import xtom.frame.http.HttpRequest;

/**
 * 融云会话列表页
 */
public class ConversationListExFragment extends BaseFragment
{

    /**
     * Null until onCreateView runs, so every update in handleEvent checks it before use.
     */
    private ConverListAdapter adapter;
    private AlertDialog dlg;
    private int del_position = 0;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private ArrayList<NoteName> note_names;
    private PersionDBClient mClient;
    private GroupListDBClient mGroupClient;
    private ArrayList<Group> groupList;
    private GongGaoDBClient gonggaodb;
    /**
     * The same list is passed to the adapter, mutated in handleEvent and passed again before each
     * refresh.
     */
    private ArrayList<GongGao> ggs;
    private ImageButton searchbtn;
    private boolean loaded_group = false;
    private boolean hidden;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.w("ConversationListEx", "oncreat  0807");
        mClient = PersionDBClient.get(mappContext);
        mGroupClient = GroupListDBClient.get(mappContext);
        gonggaodb = GongGaoDBClient.get(mappContext, getUser().getId());
        // Loaded once here, before any view exists, so onCreateView can hand it straight to the
        // adapter.
        ggs = gonggaodb.select(getUser().getId());
        // Action strings must match the senders exactly. newschanged, teammsg.read and
        // workmsg.read are received but cause no change in handleEvent.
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
        // Uses the activity's LocalBroadcastManager, so delivery happens on the main thread; the
        // receiver is removed in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // Registers this fragment with the Rong event bus so onEventMainThread can receive events;
        // the matching unregister is in onDestroy.
        RongContext.getInstance().getEventBus().register(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_conversationlist, container, false);
        ConversationListFragment listFragment = ConversationListFragment.getInstance();
        adapter = new ConverListAdapter(RongContext.getInstance(), getUser().getId());
        // The announcements are set before the adapter is attached, so the list's first draw
        // already includes them.
        adapter.setggs(ggs);
        listFragment.setAdapter(adapter);
        listFragment.setUri(Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")
                .build());
        // A child transaction places the list into R.id.rong_content inside this fragment's layout
        // and ties it to this fragment's lifecycle.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, listFragment);
        transaction.commit();

        searchbtn = (ImageButton) view.findViewById(R.id.button_title_left);
        searchbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                gotosearch();
            }
        });


        return view;

    }

    @Override
    protected void findView()
    {

    }

    @Override
    protected void setListener()
    {

    }


    @Override
    public void callBackForServerSucess(HttpRequest action, BaseResult result)
    {
    }

    @Override
    public void callBackForServerFailed(HttpRequest action, BaseResult result)
    {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest action)
    {

    }

    @Override
    protected void callAfterDataBack(HttpRequest action)
    {

    }

     final void handleEvent(Intent intent)
    {

        String evn_string = intent.getAction();
        if ("org.lanvavo.dingwork.newschanged".equals(evn_string))
        {

        } else if ("org.lanvavo.dingwork.change.notename".equals(evn_string))
        {
            // Note names come from the application context each time, not from a cached copy.
            note_names = getApplicationContext().getnote_names();
            if (adapter != null)
            {
                adapter.setnote_names(note_names);
                adapter.notifyDataSetChanged();
            }

        } else if ("org.lanvavo.dingwork.gg.change".equals(evn_string))
        {
            // Merges one announcement by id. With ids [4, 7], an incoming 7 stops the loop at
            // index 1 and replaces that entry, while an incoming 9 runs past the end with is_new
            // still true and is appended.
            GongGao _tmp_gg = intent.getParcelableExtra("gginfo");
            boolean is_new = true;
            if (ggs == null)
            {
                ggs = new ArrayList<GongGao>();
                ggs.add(_tmp_gg);
            } else if (ggs.size() == 0)
            {
                ggs.add(_tmp_gg);
            } else
            {
                // 已有同 id 的公告则替换，否则追加
                Iterator<GongGao> g_iter = ggs.iterator();
                int index = 0;
                while (g_iter.hasNext())
                {
                    GongGao _gt = g_iter.next();
                    if (_gt.getid() == _tmp_gg.getid())
                    {
                        is_new = false;
                        break;
                    }
                    index++;
                }
                if (is_new)
                {
                    ggs.add(_tmp_gg);
                } else
                {
                    ggs.set(index, _tmp_gg);
                }
            }

            if (adapter != null)
            {
                adapter.setggs(ggs);
                adapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.gg.read".equals(evn_string))
        {
            // The read id arrives as a string, so each stored id is converted with String.valueOf
            // before comparing. Only the first match is set to "1", in place, and the adapter is
            // refreshed even when nothing matched.
            String ggid = intent.getStringExtra("ggid");
            if (ggs != null && ggs.size() > 0)
            {
                Iterator<GongGao> g_iter = ggs.iterator();
                while (g_iter.hasNext())
                {
                    GongGao _tg = g_iter.next();
                    if (String.valueOf(_tg.getid()).equals(ggid))
                    {
                        _tg.setread_flag("1");
                        break;
                    }
                }
            }
            if (adapter != null)
            {
                adapter.setggs(ggs);
                adapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.teammsg.read".equals(evn_string))
        {

        }
    }


    @Override
    public void onDestroy()
    {
        dlg = null;
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(mReceiver);
        // Pairs with the register in onCreate, and must run before super.onDestroy.
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives OnReceiveMessageProgressEvent through the event bus registered in onCreate; the
     * body does nothing.
     */
    public void onEventMainThread(final Event.OnReceiveMessageProgressEvent progressEvent)
    {
    }

    final void gotosearch()
    {
        Intent intent = new Intent(mappContext, SearchActivity.class);
        // Sets "leftin" to true, and leftInRightOut is called after startActivity.
        intent.putExtra("leftin", true);
        startActivity(intent);
        leftInRightOut();
    }

}
