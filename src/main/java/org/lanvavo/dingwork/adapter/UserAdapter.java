/*
 * Shows SimpleUser rows, each with a display name, an avatar and a selection mark. When the user
 * has an avatar URL, Universal Image Loader loads it with the rounded options built in the
 * constructor. Otherwise a coloured oval, chosen from an identifying code, is shown with the last
 * two characters of a name on it. The row at sel_pos gets the selection mark, and clicks report
 * the holder's current position to an OnItemClickLitener.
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
import org.lanvavo.dingwork.util.BaseUtil;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<SimpleUser> userList;
    DisplayImageOptions options;
    /**
     * Index of the selected row. The starting value -1 matches no position, so no row is marked.
     */
    private int sel_pos = -1;


    public UserAdapter(Context c,ArrayList<SimpleUser> userList) {
        mInflater = LayoutInflater.from(c);
        this.userList = userList;
        // The avatar corner radius is 4.5 dp turned into pixels by BaseUtil.dip2px, so the
        // rounding keeps its size across screen densities.
        int pxii = BaseUtil.dip2px(c,4.5f);
        // The same headtest drawable stands in while an image loads, for an empty URI and on
        // failure. Images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.headtest)
               .showImageForEmptyUri(R.drawable.headtest)
               .showImageOnFail(R.drawable.headtest)
               .cacheInMemory(true)
               .cacheOnDisk(true)
               .displayer(new RoundedBitmapDisplayer(pxii))
               .build();
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Only stores the index. The caller must notify the adapter for the mark to move.
     */
    public void setSel_pos(int sel_pos) {
        this.sel_pos = sel_pos;
    }
    public void setuserList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nametxt;
        ImageView mem_avatar;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
        ImageView selimg;
        public MyViewHolder(View view)
        {
            super(view);
            mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            selimg = (ImageView) view.findViewById(R.id.selimg);
            nametxt = (TextView) view.findViewById(R.id.nametxt);
        }
    }

    @Override
    public UserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_userqd, parent, false);
        MyViewHolder vH = new MyViewHolder(v);
        return vH;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SimpleUser user = userList.get(position);
        String alias = "";
        // The row label prefers the note nickname and falls back to the nickname, then passes
        // through BaseUtil.getString_max6.
        if (!isNull(user.getnote_nickname())) {
            alias = user.getnote_nickname();
        } else {
            alias = user.getNickname();
        }
        alias = BaseUtil.getString_max6(alias, true);
        holder.nametxt.setText(alias);
        // The SimpleUser is kept on the avatar view under R.id.TAG, so it can be read back from
        // that view.
        holder.mem_avatar.setTag(R.id.TAG, user);
        // Both branches set the visibility of both avatar views, so a recycled holder never shows
        // the avatar kind of its earlier user. mem_avatar becomes INVISIBLE rather than GONE, so
        // it still keeps its space.
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mem_avatar, options,null);
            holder.mem_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.mem_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The code that picks the colour falls back from user code to mobile to client id,
            // taking the first that is neither null nor empty.
            String code = user.getusercode();
            if (isNull(code)) {
                code = user.getmobile();
            }
            if (isNull(code)) {
                code = user.getClient_id();
            }
            // The last character picks one of ten backgrounds. For example, "1027" gives 7, which
            // selects bg_oval_2_7. Any other last character, or no code at all, selects bg_oval_2_0.
            String last1 = isNull(code) ? "" : code.substring(code.length() - 1);
            switch (last1.isEmpty() ? -1 : Character.digit(last1.charAt(0), 10)) {
                default:
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2_9);
                    break;
            }
            String name = "";
            // The oval's text uses the user nickname here, not the note nickname used for the row
            // label.
            if (!isNull(user.getuser_nickname())) {
                name = user.getuser_nickname();
            } else {
                name = user.getNickname();
            }
            int len = name.length();
            // Only the last two characters are kept: "ABCDE" shows "DE", and names of one or two
            // characters stay whole.
            if (len > 2) {
                name = name.substring(len - 2);
            }
            holder.avatar_name.setText(name);
        }
        // Every bind sets the mark's visibility, so a recycled holder drops a stale mark.
        if (sel_pos == position) {
            holder.selimg.setVisibility(View.VISIBLE);
        } else {
            holder.selimg.setVisibility(View.GONE);
        }
        // Listeners are attached only when a listener was set before this bind.
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getLayoutPosition is read at click time rather than using the position
                    // passed to this bind, so the reported index follows later moves of the row.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so a normal click may also
                    // be reported after it.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }
    protected boolean isNull(String s) {
        if (s == null || "".equals(s)) {
            return true;
        } else {
            return false;
        }
    }

}
