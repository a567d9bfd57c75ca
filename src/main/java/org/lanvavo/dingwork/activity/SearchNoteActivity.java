/*
 * Searches a user's notes in the local database and lists them with NoteListTodayAdapter, filling
 * in the hooks of SearchContentActivity. searchContent runs the query and builds a fresh list of
 * WorkList rows. searchpersion_done hands that list to the adapter and closes the progress dialog,
 * and clearSearchContent empties the rows shown.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.NoteListTodayAdapter;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.WorkList;

public class SearchNoteActivity extends SearchContentActivity {
    private ArrayList<NoteInfo> noteinfos;
    private NoteListTodayAdapter mAdapter;
    private ArrayList<WorkList> allnoteinfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        this.setContentView(R.layout.activity_search);
        super.onCreate(saveInstanceState);
    }

    @Override
    protected void findView() {
        super.findView();
        // Set after super.findView returns, turning on the base class's needTextWatch flag for
        // this screen.
        needTextWatch = true;
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The "记事内容" label is formatted into the shared search hint string.
        exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "记事内容"));
    }

    // 在本地数据库中搜索记事
    @Override
    protected void searchContent(String str, String userId){
        noteinfos = NoteDBClient.get(mContext, userId).select_search(userId,str);
        // A null query result is treated as no matches, giving an empty list and zero rows.
        if (noteinfos == null){
            noteinfos = new ArrayList<>();
        }
        // A new list each search, handed to the adapter in searchpersion_done, so the list the
        // adapter holds is not changed off the main thread.
        ArrayList<WorkList> results = new ArrayList<>();
        for(NoteInfo noteinfo : noteinfos){
            results.add(new WorkList(noteinfo));
        }
        allnoteinfos = results;
    }

    @Override
    protected void searchpersion_done() {
        // The adapter is built when the first search completes. Later searches swap in the new
        // list with setListData.
        if(mAdapter==null){
            mAdapter = new NoteListTodayAdapter(mContext, allnoteinfos,null);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.setListData(allnoteinfos);
            mAdapter.notifyDataSetChanged();
        }
        cancelProgressDialog();
    }

    @Override
    protected void clearSearchContent(){
        if(mAdapter!=null){
            if(noteinfos!=null){
                noteinfos.clear();
            }
            // Clears, in place, the list the adapter currently holds, so the redraw shows no rows.
            allnoteinfos.clear();
            mAdapter.notifyDataSetChanged();
        }
    }
}
