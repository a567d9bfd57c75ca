/*
 * Fills the team rows of SearchTeamActivity, choosing one of four layouts from the row's place in
 * the list: first, middle, last, or alone. getView asks getItemViewType for the kind, inflates
 * through get when no view is recycled, and hands the view to setDataText. That method writes the
 * name, loads the avatar with the activity's plain loadImage and tags the add button with its
 * team. One shared add listener serves every row and is set again on each bind.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SearchTeamActivity;
import org.lanvavo.dingwork.entity.SimpleTeamInfo;

import xtom.frame.XtomAdapter;

public class TeamListAdapter2 extends XtomAdapter {

    /**
     * Values 0 to 3 stand for the first, last, middle and lone rows.
     */
    private final static int VIEWTYPE1=0;
    private final static int VIEWTYPE2=1;
    private final static int VIEWTYPE3=2;
    private final static int VIEWTYPE4=3;
    private ArrayList<SimpleTeamInfo> teamlist;
    private SearchTeamActivity mActivity;
    private ListView mListView;
    private String myid=null;
    private int size;

    /**
     * Passing null throws at once, because size is read here.
     */
    public void setList(ArrayList<SimpleTeamInfo> list){
        this.teamlist=list;
        size=teamlist.size();
    }

    private View.OnClickListener addlisener;
    /**
     * Takes effect on each row as it is next bound.
     */
    public void setaddLisener(View.OnClickListener lisener){
        addlisener=lisener;
    }


    /**
     * Needs a SearchTeamActivity as context for the cast, and a non-null team list.
     */
    public TeamListAdapter2(Context context,ArrayList<SimpleTeamInfo> teams,ListView lv) {
        super(context);
        teamlist = teams;
        mActivity=(SearchTeamActivity) context;
        mListView=lv;
        size = teamlist.size();
    }

    @Override
    public int getCount() {
        // Returns zero rows when the list is null.
        return teamlist == null ? 0 : teamlist.size();
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {

        // Four kinds match the four VIEWTYPE values.
        return 4;
    }


    @Override
    public int getItemViewType(int position) {

        // One team always gets the lone-row kind, before the position tests run.
        if(teamlist.size()==1){
            return VIEWTYPE4;
        }
        // With 4 teams, 0 is first, 1 and 2 are middle, and 3 is last.
        if(position==0){
            return VIEWTYPE1;
        } else {
            if(position==teamlist.size()-1){
                return VIEWTYPE2;
            }
        }
        return VIEWTYPE3;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int viewtype=getItemViewType(i);
        // Views are only recycled within a kind, so a supplied view already has the right holder.
        if(view == null){

            view=get(viewtype);
        }
        final SimpleTeamInfo team=teamlist.get(i);

        setData(viewtype, view, team);
        // The plain tag holds the team, and the keyed tag keeps the holder.
        view.setTag(team);
        return view;
    }


    private View get(int type){

        View v=null;

        switch (type){
            //第一条
            case VIEWTYPE1:
                // The first row uses listitem_team_first2, and the lone row uses
                // listitem_team_onlyone.
                v=LayoutInflater.from(mContext).inflate(R.layout.listitem_team_first2, null);
                TextHolder textholder=new TextHolder();
                findViewText(textholder, v);
                v.setTag(R.id.TAG,textholder);
                break;
            //最后一条
            case VIEWTYPE2:
                v=LayoutInflater.from(mContext).inflate(R.layout.listitem_team_last,null);
                TextHolder textholder2=new TextHolder();
                findViewText(textholder2, v);
                v.setTag(R.id.TAG,textholder2);
                break;
            //中间的
            case VIEWTYPE3:
                v=LayoutInflater.from(mContext).inflate(R.layout.listitem_team_center,null);
                TextHolder textholder3=new TextHolder();
                findViewText(textholder3, v);
                v.setTag(R.id.TAG,textholder3);
                break;

            //只有一条
            case VIEWTYPE4:
                v=LayoutInflater.from(mContext).inflate(R.layout.listitem_team_onlyone,null);
                TextHolder textholder4=new TextHolder();
                findViewText(textholder4, v);
                v.setTag(R.id.TAG,textholder4);
                break;
        }

        return v;
    }

    /**
     * All kinds share one binding path.
     */
    private void setData(int viewtype,View view,SimpleTeamInfo sm){
        switch (viewtype) {
            case VIEWTYPE1:

                setDataText((TextHolder) view.getTag(R.id.TAG), sm, viewtype);
                break;
            case VIEWTYPE2:

                setDataText((TextHolder) view.getTag(R.id.TAG), sm, viewtype);
                break;
            case VIEWTYPE3:
                setDataText((TextHolder) view.getTag(R.id.TAG), sm, viewtype);
                break;

            case VIEWTYPE4:
                setDataText((TextHolder) view.getTag(R.id.TAG), sm, viewtype);
                break;
        }
    }

    //填充数据
    private void setDataText(TextHolder holder,SimpleTeamInfo sm,int toptype){

        final String team_name=sm.getTeam_name();

        holder.name.setText(team_name);
        holder.avator.setTag(sm.getAvatar());
        // Loads with loadImage rather than a round loader.
        mActivity.loadImage(sm.getAvatar(), holder.avator);

        // The tag lets the shared add listener find the tapped team.
        holder.btn.setTag(sm);

        holder.btn.setOnClickListener(addlisener);
    }


    private static class TextHolder{
        TextView name;
        ImageView avator;
        ImageView btn;
    }


    /**
     * Every row layout must provide these three ids, or setDataText meets a null view.
     */
    private void findViewText(TextHolder holder,View v){

        holder.name=(TextView) v.findViewById(R.id.list_team_name);
        holder.avator=(ImageView) v.findViewById(R.id.list_team_img);
        holder.btn=(ImageView) v.findViewById(R.id.addteam_btn);
    }


}
