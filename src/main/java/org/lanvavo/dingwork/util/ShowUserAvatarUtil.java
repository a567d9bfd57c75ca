/*
 * Fills the avatar views of a row for a SimpleUser. When the user has an avatar URL, Universal
 * Image Loader shows the remote image with rounded corners. Otherwise a coloured oval is chosen
 * from the last digit of an identifier, and up to two characters of the name are shown on it.
 * Shared state is static: options is set only when an instance is constructed through getInstance,
 * holder is overwritten on every bind, and one click listener serves every row.
 * setAutoAvatarFromUid draws the same kind of fallback from explicit arguments and finds the
 * drawable by reflection.
 */
package org.lanvavo.dingwork.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

import java.lang.reflect.Field;

public class ShowUserAvatarUtil {

    public static MyViewHolder holder;
    public static DisplayImageOptions options;
    public static OnItemClickLitener mOnItemClickLitener;

    public static ShowUserAvatarUtil instance;

    public static void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        ShowUserAvatarUtil.mOnItemClickLitener = mOnItemClickLitener;
    }

    public ShowUserAvatarUtil() {
        // The same placeholder drawable is shown while loading, for an empty URI and on failure.
        // Loaded images are cached in memory and on disk and drawn with a 6-pixel corner radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    public static ShowUserAvatarUtil getInstance() {
        // Not synchronized; the null check makes later calls reuse the first instance.
        if (instance == null) instance = new ShowUserAvatarUtil();
        return instance;
    }

    public static void setUserAvatarInfo(View convertView, SimpleUser user) {
        holder = new MyViewHolder(convertView);

        // The user is stored on the avatar view under R.id.TAG, so code that holds the view can
        // read the user back.
        holder.mem_avatar.setTag(R.id.TAG, user);
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mem_avatar, options, null);
            holder.mem_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the image view's space, so the coloured avatar replaces it without
            // the row's layout shifting.
            holder.mem_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            //当显示头像为空时,根据 usercode 自动显示相应的图片和名字
            String avatar_name = user.getusercode();
            if (isNull(avatar_name)) {
                avatar_name = user.getmobile();
            }
            if (isNull(avatar_name)) {
                avatar_name = user.getClient_id();
            }
            // The last character, parsed as a digit from 0 to 9, picks one of ten oval
            // backgrounds. For example, a usercode ending in 7 gives bg_oval_7.
            switch (Integer.parseInt(avatar_name.substring(avatar_name.length() - 1))) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            String nickname = !isNull(user.getuser_nickname()) ? user.getuser_nickname() : user.getNickname();
            // Keeps the last two characters of the name; for example, "Alexander" shows "er", and
            // names of two characters or fewer are shown whole.
            avatar_name = nickname.length() > 2 ? nickname.substring(nickname.length() - 2) : nickname;
            holder.avatar_name.setText(avatar_name);
        }

        //如果给对象添加了监听,则设置监听事件
        if (mOnItemClickLitener != null) {
            //这里给条目设置监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) //这里回调onItemClick方法
                {
                    // The static field is read when the click happens, so a listener set later
                    // receives clicks from rows that were already bound.
                    mOnItemClickLitener.onItemClick(v);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) //这里回调onItemLongClick方法
                {
                    mOnItemClickLitener.onItemLongClick(v);
                    // Returning true consumes the long press, so onItemClick does not also fire
                    // when the finger lifts.
                    return true;
                }
            });
        }
    }

    public static boolean isNull(String str) {
        // True for null or the empty string; a string of spaces counts as not null.
        return str == null || "".equals(str);
    }


    public interface OnItemClickLitener {
        void onItemClick(View v);

        void onItemLongClick(View view);
    }

    //根据uid的最后一位数字选择对应的 bg_oval_ 背景，并显示名字的两个字
    public static void setAutoAvatarFromUid(String uid, ImageView color_img, TextView avatar_name, String name, boolean prefix) {
        //因为需要拿uid的倒数第一位来判断颜色
        int colorIdx = 0;
        // An empty uid keeps colour index 0.
        if (!uid.isEmpty()) {
            colorIdx = Integer.parseInt(uid.substring(uid.length() - 1));
        }
        int color = R.drawable.bg_oval_0;
        try {
            //通过反射按名称查找对应的 bg_oval_ 资源
            Field field = R.drawable.class.getDeclaredField("bg_oval_" + colorIdx);
            color = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        color_img.setImageResource(color);
        //通过传入的布尔值prefix决定取名字的前两位还是后两位
        int nameLength = name.length();
        // When prefix is true the first two characters are kept, otherwise the last two; for
        // example, "Alexander" gives "Al" or "er". Names of two characters or fewer are unchanged.
        name = nameLength > 2 ? prefix ? name.substring(0, 2) : name.substring(nameLength - 2) : name;
        avatar_name.setText(name);
    }


    static class MyViewHolder {
        ImageView mem_avatar;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
        View itemView;

        public MyViewHolder(View convertView) {
            // Looks up the four avatar child views on every construction; no holder is cached on
            // the row view.
            mem_avatar = (ImageView) convertView.findViewById(R.id.mem_avatar);
            color_avatar = convertView.findViewById(R.id.color_avatar);
            color_img = (ImageView) convertView.findViewById(R.id.color_img);
            avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
            itemView = convertView;
        }
    }
}
