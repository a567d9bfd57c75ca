/*
 * Shows a short preview of users. It lists the first two users at most as name rows, followed by
 * one trailing row. That trailing row holds the add button and, when there are more than two
 * users, the total count. getItemCount and getItemViewType cap the users with the same rule, so
 * the add row is always last. A user row shows the matching note name from note_names in place of
 * the nickname when one exists.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirobex.selectuser.entity.DdUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.entity.NoteName;

public class ApproveCcUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 图片获取器
    private DisplayImageOptions options;

    /**
     * View type of the trailing row with the add button and the count.
     */
    private static final int VIEWTYPE_ADD = 0;

    private static final int VIEWTYPE_USER = 1;

    /**
     * May be null; every count treats null as zero users.
     */
    private List<DdUser> userList;

    /**
     * Optional. When it is null or empty, every row keeps the nickname.
     */
    private ArrayList<NoteName> note_names;// 备注名列表

    protected Context mContext;
    private LayoutInflater mInflater;

    /**
     * Attached to the add button each time the trailing row binds. A listener set later only takes
     * effect after that row is bound again.
     */
    private View.OnClickListener addUserlistener = null;
    private View.OnClickListener delUserlistener = null;

    public void setAddUserlistener(View.OnClickListener addUserlistener) {
        this.addUserlistener = addUserlistener;
    }

    public void setDelUserlistener(View.OnClickListener delUserlistener) {
        this.delUserlistener = delUserlistener;
    }

    public ApproveCcUserAdapter(Context context, List<DdUser> userList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.userList = userList;

        // 初始化图片加载器
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
    }

    /**
     * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged after
     * changing the list.
     */
    public void setList(List<DdUser> userList) {
        this.userList = userList;
    }

    /**
     * Read only during binding, so it also needs a notify call before rows show the new names.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_ADD) {
            return new ViewHolder_Add(mInflater.inflate(R.layout.approve_cc_add_item, parent, false));
        } else if (viewType == VIEWTYPE_USER) {
            return new ViewHolder_User(mInflater.inflate(R.layout.approve_cc_user_item, parent, false));
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int count = userList == null ? 0 : userList.size();
        // num is the number of user rows, min(count, 2), and the add row sits at position num.
        int num = 2;
        if (count <= 2) {
            num = count;
        }

        // Same test as position == num. For example, 5 users give positions 0 and 1 as users and 2
        // as the add row; 1 user gives the add row at 1; no users give only the add row at 0.
        if ((position + 1) == (num + 1)) {
            return VIEWTYPE_ADD;
        } else {
            return VIEWTYPE_USER;
        }
    }

    // 设置Item的内容
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder_Add) {
            ViewHolder_Add holder_Add = (ViewHolder_Add) holder;
            setAddData(holder_Add, position);
        } else if (holder instanceof ViewHolder_User) {
            ViewHolder_User holder_User = (ViewHolder_User) holder;
            // Only positions below num reach here, and num never exceeds the list size, so get
            // stays in range.
            DdUser user = userList.get(position);
            setUserData(holder_User, user, position);
            // Keeps the bound user on the row view, so code holding only the view can read which
            // user it shows.
            holder_User.itemView.setTag(user);// 保存用户
        }
    }

    private void setAddData(ViewHolder_Add holder, int position) {

        // A null userList counts as empty. For example, 5 users show the count 5 although only two
        // names are listed; with two or fewer users a blank is shown.
        if (userList != null && userList.size() > 2) {
            holder.tv_cc_num.setText("等" + userList.size() + "人 ");
        } else {
            holder.tv_cc_num.setText(" ");
        }

        // Setting null here clears any listener the recycled button held.
        holder.tv_add.setOnClickListener(addUserlistener);

    }

    // 为user各个项填充数据
    private void setUserData(ViewHolder_User holder, DdUser user, int position) {
        // The default text is the nickname. A note name whose uid equals the user's uid replaces it, and the
        // first match wins.
        String nickName = user.getNickname();

        // 修改备注名
        if (note_names != null && note_names.size() > 0) {
            Iterator<NoteName> iterator = note_names.iterator();
            while (iterator.hasNext()) {
                NoteName note_name = iterator.next();
                if (note_name.getuid().equals(user.getUid())) {
                    nickName = note_name.getnote_name();
                    break;
                }
            }
        }
        holder.tv_nickname.setText(nickName);
    }

    // 返回Item的总数
    @Override
    public int getItemCount() {
        int count = userList == null ? 0 : userList.size();
        int num = 2;
        if (count <= 2) {
            num = count;
        }

        // Always at least 1, because the add row is counted even when there are no users.
        return num + 1;
    }

    /**
     * 判断源字符串是否为空
     *
     * @param oldStr 源字符串
     * @return true/false
     */
    protected boolean isNull(String oldStr) {
        // Returns true for null or for the empty string only; a string of spaces counts as not
        // empty.
        if (oldStr == null) {
            return true;
        } else if ("".equals(oldStr)) {
            return true;
        }
        return false;
    }

    class ViewHolder_Add extends RecyclerView.ViewHolder {
        TextView tv_cc_num;
        View tv_add;

        public ViewHolder_Add(View itemView) {
            super(itemView);

            tv_cc_num = (TextView) itemView.findViewById(R.id.tv_cc_num);
            tv_add = itemView.findViewById(R.id.tv_add);

        }
    }

    class ViewHolder_User extends RecyclerView.ViewHolder {
        TextView tv_nickname;

        public ViewHolder_User(View itemView) {
            super(itemView);

            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }

}
