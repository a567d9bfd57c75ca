/*
 * Binds a list of SimpleUser entries to avatar tiles in a RecyclerView. The constructor fixes the
 * image options, and setavatar_size decides which tile layout onCreateViewHolder inflates.
 * onBindViewHolder either loads the user's avatar URL through the shared ImageLoader or, when
 * there is none, shows a coloured oval with the last two characters of the user's name. Clicks and
 * long clicks go to an optional OnItemClickLitener, which only takes effect on rows bound after it
 * is set.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.MyViewHolder> {
    
    private LayoutInflater mInflater;
    private ArrayList<SimpleUser> userList;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Only 55 and 36 have their own layouts; every other value, including the default 0, falls
     * back to item_avatar_32.
     */
    private int avatar_size=0;

    /**
     * Shared by every bind: headtest is shown while loading, for an empty URI and on failure, and
     * bitmaps are cached in memory and on disk and drawn with 6 px rounded corners.
     */
    DisplayImageOptions options;
    
    /**
     * Looks up the four child views of a tile once, so binding does no view searches.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mem_avatar;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public MyViewHolder(View view) {
            super(view);
            mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);
            color_avatar =  view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }
    
    public AvatarAdapter(Context context, ArrayList<SimpleUser> userList) {
        mInflater = LayoutInflater.from(context);
        this.userList = userList;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
        
    }
    //设置回调接口
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        // onBindViewHolder checks the listener at bind time, so rows already bound get no handlers
        // until they are bound again.
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    /**
     * Read only in onCreateViewHolder, so holders that already exist keep their old layout; set
     * this before the RecyclerView creates views.
     */
    public void setavatar_size(int avatar_size) {
        this.avatar_size = avatar_size;
    }
    /**
     * Swaps the list reference without notifying the RecyclerView; the list must not be null,
     * because getItemCount calls size() on it.
     */
    public void setuserList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int ITEM_RES = R.layout.item_avatar_32;
        if(avatar_size==55) {
            ITEM_RES = R.layout.item_avatar_55;
        }else   if(avatar_size==36) {
            ITEM_RES = R.layout.item_avatar_36;
        }

        MyViewHolder holder = new MyViewHolder(mInflater.inflate(ITEM_RES, parent, false));
        return holder;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SimpleUser item = userList.get(position);
        // Attaches the bound user to the image view under R.id.TAG, so code holding only the view
        // can read the user back.
        holder.mem_avatar.setTag(R.id.TAG,item);
        if(!isNull(item.getAvatar())){
            ImageLoader.getInstance().displayImage(item.getAvatar(), holder.mem_avatar, options, null);
            holder.mem_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        }else{
            // INVISIBLE rather than GONE keeps the image's space in the layout while the coloured
            // oval is shown.
            holder.mem_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // the last digit of usercode, mobile or client id picks the background colour
            String avatar_index;
            // The fallback order is usercode, then mobile, then client id. Example: usercode
            // "10237" gives "7" and bg_oval_7.
            if(!isNull(item.getusercode())){
                avatar_index = item.getusercode();
            }else{
                if(!isNull(item.getmobile())){
                    avatar_index = item.getmobile();
                }else{
                    avatar_index = item.getClient_id();
                }
            }
            // Checking isNull first keeps charAt(length-1) from running on a null or empty string.
            int numb = isNull(avatar_index) ? -1 : Character.digit(avatar_index.charAt(avatar_index.length()-1), 10);
            // A last character that is not a digit, or no key at all, matches no case.
            switch (numb){
                case 0 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9 :
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            String nickname;
            // user_nickname wins when present; otherwise nickname is used.
            if(!isNull(item.getuser_nickname())){
                nickname = item.getuser_nickname();
            }else{
                nickname = item.getNickname();
            }
            int namelen =  nickname.length();
            // Only the last two characters are kept, e.g. "abcd" becomes "cd"; names of one or two
            // characters are shown whole.
            if(namelen>2){
                nickname = nickname.substring(namelen-2);
            }
            holder.avatar_name.setText(nickname);
        }
        //参数 元素的位置
        if (mOnItemClickLitener != null){
            // The position is read at click time with getLayoutPosition instead of being captured
            // from this bind, so the callback gets the row's current place even after items move
            // without a rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v){
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so Android also delivers
                    // the normal click when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }
   
    protected boolean isNull(String str) {
        // Null and empty both count as missing, while a string of spaces does not; "".equals(str)
        // is evaluated first and cannot throw on null.
        if("".equals(str)||str==null){
            return true;
        }else{
            return false;
        }
    }


}
