/*
 * Lays out a team's members as a grid of avatar cells, then an add tile and, for a manager, a
 * remove tile, then pads with blank cells so the total is always a multiple of four. getCount
 * sizes the grid and getItemViewType maps each position to one of four cell kinds. getView builds
 * a cell through get only when no recycled view is supplied, then binds it in setData. The delimg
 * flag turns on delete mode, which shows per-member delete buttons and turns the add and remove
 * slots into blanks. The add, remove and blank listeners are wired only when a cell is inflated,
 * so their setters must run before the grid first draws.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.NButton;

import xtom.frame.XtomAdapter;

/**
 * 团队设置查看
 */
public class TeamGridViewAdapter extends XtomAdapter {


    private final static int VIEWTYPE_NORAML=0; //加载图片

    private final static int VIEWTYPE_EMPTY=1; //空白页

    private final static int VIEWTYPE_ADD=2; //增加页

    private final static int VIEWTYPE_DEL=3; //删除页

    /**
     * 是否显示删除按钮
     */
    private boolean delimg ;
    /**
     * 是否是管理员
     */
    private boolean bmanager ;
    private Context mContext;

    /**
     * The same context cast to BaseActivity, used for its oval image loading in setData.
     */
    private BaseActivity mActivity;

    private LayoutInflater mInflater;
    /**
     * 数据集合
     */
    private List<SimpleUser> users;

    /**
     * Only swaps the list reference, and the grid reads the new list the next time it asks. It
     * must not be null because getCount calls size on it.
     */
    public void setUsers(List<SimpleUser> users) {
        this.users = users;
    }

    /**
     * Changes both the cell types getItemViewType returns and the delete-button visibility set in
     * setData, so the grid must redraw for it to show.
     */
    public void setDelimg(boolean delimg) {
        this.delimg = delimg;
    }


    /**
     * Reapplied to member cells on every bind, so a new listener reaches them on their next
     * redraw.
     */
    public void setImgListener(View.OnClickListener listener){
        this.imglistener = listener;
    }

    public void setDelUserListener(View.OnClickListener listener){
        this.deluserlistener = listener;
    }


    /**
     * Attached only when an add tile is inflated in get, so tiles already built keep their old
     * listener.
     */
    public void setAddListener(View.OnClickListener listener){
        this.addlistener = listener;
    }

    public void setDelListener(View.OnClickListener listener){
        this.dellistener = listener;
    }
    public void setEmptyListener(View.OnClickListener listener){
        this.emptylistener = listener;
    }


    private View.OnClickListener imglistener;

    private View.OnClickListener deluserlistener;

    private View.OnClickListener addlistener;


    private View.OnClickListener dellistener;

    private View.OnClickListener emptylistener;



    /**
     * The context must be a BaseActivity or the cast throws ClassCastException, and users must not
     * be null.
     */
    public TeamGridViewAdapter(Context context, List<SimpleUser> users,boolean bmanager) {
        mContext = context;
        this.users = users;
        this.bmanager=bmanager;
        mActivity = (BaseActivity) context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        // Adds one trailing slot for the add tile, or two for a manager, who also gets the remove
        // tile.
        int count=users.size();
        if(bmanager)
            count+=2;
        else
            count+=1;

        // Rounds up to a full row of four. A manager with 5 members has 7 slots, and 7 % 4 = 3, so
        // 1 blank gives 8. A non-manager with 5 has 6, so 2 blanks give 8.
        int c=count % 4;

        if(c != 0) {

            count+=(4- c);
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Must cover the four VIEWTYPE values 0 to 3, since recycling keeps views apart by type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }


    @Override
    public int getItemViewType(int position) {

        // The first cell is always a member cell, whatever the flags.
        if(position == 0){

            return VIEWTYPE_NORAML;
        }

        int usercount=users.size();

        // This is the slot count before padding, and anything at or past it is a blank.
        int count=users.size();

        if(bmanager){
            count+=2;
        } else {
            count+=1;
        }

        if(position >= count){

            return VIEWTYPE_EMPTY;
        }

        //判断是否显示了 删除按钮
        if(delimg){
            // In delete mode every slot past the members becomes a blank, the add and remove slots
            // included.
            if(position>=usercount)
                return VIEWTYPE_EMPTY;
        }

        // For a manager with 5 members, count is 7: positions 0–4 are members, 5 is add, 6 is
        // remove and 7 is blank.
        if(bmanager){
            if(position == count-1){
                return VIEWTYPE_DEL;
            }

            if(position == count-2){
                return VIEWTYPE_ADD;
            }
        } else {
            if(position==count-1)
                return VIEWTYPE_ADD;
        }



        return VIEWTYPE_NORAML;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        log_w("getView  position="+i);
        int positon=i;

        //空白占位 普通 增加  删除
        int viewtype=getItemViewType(positon);

        // A recycled view always has the same type, so get runs only when none is supplied.
        if(view == null){

            view=get(viewtype);
        }
        SimpleUser user=null;
        if(viewtype == VIEWTYPE_NORAML){

            // Members come first, so a member cell's position indexes straight into users.
            user=users.get(positon);
        }
        setData(positon,viewtype,view, user);
        return view;
    }


    private View get(int viewtype){

        View view=null;
        switch (viewtype){


            case VIEWTYPE_DEL:
                view=mInflater.inflate(R.layout.listitem_gallery_del,null);
                final ImageView  delimgview=(ImageView)view.findViewById(R.id.imageview);
                delimgview.setOnClickListener(dellistener);
                break;
            case VIEWTYPE_ADD:
                view=mInflater.inflate(R.layout.listitem_gallery_add,null);
                final ImageView addimgview=(ImageView)view.findViewById(R.id.imageview);
                addimgview.setOnClickListener(addlistener);
                break;

            case VIEWTYPE_NORAML:
                view=mInflater.inflate(R.layout.listitem_gallery_team,null);
                ViewHolder holder=new ViewHolder();
                holder.mImage=(ImageView)view.findViewById(R.id.imageview);
                holder.delete=(NButton)view.findViewById(R.id.delete);
                holder.name=(TextView)view.findViewById(R.id.name);
                // The holder goes under the R.id.TAG key because setData uses the view's plain tag
                // for the member.
                view.setTag(R.id.TAG,holder);
                break;
            case VIEWTYPE_EMPTY:

                view=mInflater.inflate(R.layout.listitem_gallery_empty,null);

                view.setOnClickListener(emptylistener);
                break;

        }

        return  view;
    }


    private void setData(int positon, int viewtype, View view, SimpleUser user){


        switch (viewtype){

            case VIEWTYPE_NORAML:
                ViewHolder holder=(ViewHolder)view.getTag(R.id.TAG);
                //如果要删除了
                if(positon != 0){
                    // The first cell never shows a delete button. The other member cells show it
                    // only while delimg is set.
                    if(delimg)
                        holder.delete.setVisibility(View.VISIBLE);
                    else
                        holder.delete.setVisibility(View.GONE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }

                // A member whose activation flag is 0 gets the noactive_mem drawable and no avatar
                // address. Others load their avatar with headtest as the resource.
                if(user.getis_activated()==0){

                    mActivity.loadImageOval("",R.drawable.noactive_mem, holder.mImage);
                } else {

                    mActivity.loadImageOval(user.getAvatar(),R.drawable.headtest, holder.mImage);
                }

                holder.name.setText(user.getNickname());

                // The button and the cell both carry the member as tag, so their listeners can
                // tell which member was clicked.
                holder.delete.setTag(user);
                holder.delete.setOnClickListener(deluserlistener);

                view.setTag(user);
                view.setOnClickListener(imglistener);

                break;

            case VIEWTYPE_ADD:

                // INVISIBLE hides the tile but keeps its grid slot.
                if(delimg)
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);
                break;
            case VIEWTYPE_DEL:
                if(delimg)
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);
                break;
        }

    }


    private static class ViewHolder{

        private ImageView mImage;
        private TextView name;
        private NButton delete;
    }

}
