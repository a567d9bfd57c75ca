/*
 * Shows avatar tiles for a list of SimpleUser entries and can append one extra tile after the
 * users, which shows the add_persion image and only reports clicks. sethasaddimg switches that
 * tile on. getItemCount then reports one more item than the list holds, so onBindViewHolder treats
 * the last position as the add tile instead of reading userList. Other rows show the user's avatar
 * through ImageLoader. They show a coloured oval with a short name instead when there is no avatar
 * or the user's is_added value is 100. Clicks and long clicks go to an optional OnItemClickLitener
 * set before binding.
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

public class AvatarAddAdapter extends RecyclerView.Adapter<AvatarAddAdapter.MyViewHolder> {
    
    private LayoutInflater mInflater;
    private ArrayList<SimpleUser> userList;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Only 55 and 36 select their own layouts; every other value, including 0, uses item_avatar.
     */
    private int avatar_size=0;
    /**
     * When true, the list gets one trailing add tile that has no entry in userList.
     */
    private boolean hasaddimg=false;
    /**
     * headtest shows while loading, for an empty URI and on failure; images are cached in memory
     * and on disk with 6 px rounded corners.
     */
    DisplayImageOptions options;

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
    
    public AvatarAddAdapter(Context context, ArrayList<SimpleUser> userList) {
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
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    public void setavatar_size(int avatar_size) {
        this.avatar_size = avatar_size;
    }
    /**
     * Changes getItemCount by one; the adapter does not notify the RecyclerView of this itself.
     */
    public void sethasaddimg(boolean hasaddimg) {
        this.hasaddimg = hasaddimg;
    }
    public void setuserList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int ITEM_RES = R.layout.item_avatar;
        if(avatar_size==55) {
            ITEM_RES = R.layout.item_avatar_55;
        }else if(avatar_size==36) {
            ITEM_RES = R.layout.item_avatar_36;
        }
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(ITEM_RES, parent, false));
        return holder;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // With the add tile on, the last position is one past the end of userList, e.g. 3 users
        // give 4 items and position 3 is the add tile, so reading userList there would be out of
        // range.
        int live_key =getItemCount()-1;
      if(hasaddimg&&position == live_key){
          holder.mem_avatar.setImageResource(R.drawable.add_persion);
          holder.mem_avatar.setVisibility(View.VISIBLE);
          holder.color_avatar.setVisibility(View.GONE);
          // A recycled holder may still carry a user row's long-click handler; clearing it keeps a
          // long press on the add tile from being reported.
          holder.itemView.setOnLongClickListener(null);
          //参数 元素的位置
          if (mOnItemClickLitener != null){
              // On the add tile the click handler sits on the image rather than the whole tile,
              // but the callback still receives itemView and the tile's current position.
              holder.mem_avatar.setOnClickListener(new View.OnClickListener(){
                  @Override
                  public void onClick(View v){
                      int pos = holder.getLayoutPosition();
                      mOnItemClickLitener.onItemClick(holder.itemView, pos);
                  }
              });
          }
      }else{
          SimpleUser item = userList.get(position);
          holder.mem_avatar.setTag(R.id.TAG,item);
          // An is_added value of 100 forces the coloured placeholder even when an avatar URL
          // exists.
          if(!isNull(item.getAvatar())&&(item.getis_added()!=100)){
              ImageLoader.getInstance().displayImage(item.getAvatar(), holder.mem_avatar, options,null);
              holder.mem_avatar.setVisibility(View.VISIBLE);
              holder.color_avatar.setVisibility(View.GONE);
          }else{
              holder.mem_avatar.setVisibility(View.INVISIBLE);
              holder.color_avatar.setVisibility(View.VISIBLE);
              // the last digit of usercode, mobile or client id picks the background colour
              String avatar_index;
              // The fallback order is usercode, then mobile, then client id. Example: mobile
              // "13800000005" gives "5" and bg_oval_5.
              if(!isNull(item.getusercode())){
                avatar_index = item.getusercode();
              }else{
                  if(!isNull(item.getmobile())){
                    avatar_index = item.getmobile();
                  }else{
                      avatar_index = item.getClient_id();
                  }
              }

              // isNull runs first, so charAt(length-1) never sees a null or empty string.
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
              // The name comes from nickname, except that users with is_added 100 use
              // user_nickname.
              String nickname = item.getNickname();
              if(item.getis_added()==100){
                  nickname = item.getuser_nickname();
              }
              if(!isNull(nickname)){
                  int namelen =  nickname.length();
                  // Long names are cut to their last two characters, e.g. "abcd" becomes "cd".
                  if(namelen>2){
                      nickname = nickname.substring(namelen-2);
                  }

              }else{
                  // With no name, the last two characters of the string chosen above are shown, so
                  // "10237" gives "37". In that case that string needs at least two characters.
                  nickname = avatar_index.substring(avatar_index.length()-2);
              }
              holder.avatar_name.setText(nickname);
          }

          //参数 元素的位置
          if (mOnItemClickLitener != null){
              // Positions are read at click time via getLayoutPosition, so a row that moved since
              // binding reports where it is now.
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
                      // False leaves the long press unconsumed, so the normal click also fires
                      // when the finger lifts.
                      return false;
                  }
              });
          }
      }


    }
    @Override
    public int getItemCount() {
        // A null list counts as empty: 0 items, or 1 when the add tile is on, and position 0 is
        // then the add tile.
        if(hasaddimg){
            if(userList==null){
                return 1;
            }else{
                return userList.size()+1;
            }
        }else{
            if(userList==null){
                return 0;
            }else{
                return userList.size();
            }
        }
    }
   
    protected boolean isNull(String str) {
        // Null and empty both count as missing, whitespace does not; "".equals(str) is evaluated
        // first and is null-safe.
        if("".equals(str)||str==null){
            return true;
        }else{
            return false;
        }
    }


}
