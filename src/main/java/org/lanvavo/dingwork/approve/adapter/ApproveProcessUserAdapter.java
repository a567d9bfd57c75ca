/*
 * Shows the people in an approval flow as a RecyclerView list. There is one row per
 * ApproveProcessUserNew, in list order, followed by a single trailing add row. getItemCount and
 * getItemViewType both derive from the list size, so the add row always sits at position size, and
 * onBindViewHolder indexes the list directly for every other position. The host supplies the add,
 * delete and row click listeners through setters. Each bound view carries its row's data and index
 * as tags, so one shared listener can tell rows apart.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.approve.data.ApproveProcessUserNew;
import org.lanvavo.dingwork.entity.NoteName;

/**
 * 审批流程展示人的adapter
 */
public class ApproveProcessUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and mapped to layouts in onCreateViewHolder: the
     * add row uses 0 and each person row uses 1.
     */
    private static final int VIEWTYPE_ADD = 0;
    private static final int VIEWTYPE_USER = 1;

    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rows are read straight from this list at bind time; the constructor and setList both keep
     * the caller's reference.
     */
    private List<ApproveProcessUserNew> userList;
    private ArrayList<NoteName> note_names;
    private DisplayImageOptions options;
    private View.OnClickListener itemClickListener;

    public ApproveProcessUserAdapter(Context context, List<ApproveProcessUserNew> userList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.userList = userList;
        // These image options keep loaded images on disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    /**
     * The listener fields are read each time a row is bound, so a setter called after rows are on
     * screen only affects rows bound afterwards.
     */
    private View.OnClickListener addUserlistener = null;

    public void setAddUserlistener(View.OnClickListener addUserlistener) {
        this.addUserlistener = addUserlistener;
    }

    private View.OnClickListener delUserlistener = null;

    public void setDelUserlistener(View.OnClickListener delUserlistener) {
        this.delUserlistener = delUserlistener;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView, so the caller must trigger a
     * notify for the change to appear.
     */
    public void setList(ArrayList<ApproveProcessUserNew> list) {
        this.userList = list;
    }

    public void setnote_names(ArrayList<NoteName> name) {
        this.note_names = name;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two codes yields null; getItemViewType never produces one.
        if (viewType == VIEWTYPE_ADD) {
            return new ViewHolder_Add(mInflater.inflate(R.layout.approve_process_add_item, parent, false));
        } else if (viewType == VIEWTYPE_USER) {
            return new ViewHolder_User(mInflater.inflate(R.layout.approve_process_user_item, parent, false));
        }
        return null;
    }

    /**
     * The add row comes after all users. With 3 users addpos is 4, so position 3 is the add row
     * and positions 0–2 are users. With a null list, only position 0 exists and it is the add row.
     */
    public int getItemViewType(int position) {
        int addpos = 1;
        if (userList != null) {
            addpos = 1 + userList.size();
        }
        if (position == addpos - 1) {
            return VIEWTYPE_ADD;
        }
        return VIEWTYPE_USER;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder_Add) {
            setData_0((ViewHolder_Add) holder, position);
        } else if (holder instanceof ViewHolder_User) {
            ViewHolder_User user = (ViewHolder_User) holder;
            // The position here is always below the list size, because the only position past the
            // users is typed as the add row.
            ApproveProcessUserNew data = userList.get(position);
            setData_1(user, data, position);
            user.itemView.setTag(data);
        }
    }

    private void setData_0(ViewHolder_Add addholder, int position) {
        // The add row shows no data; it only wires the host's add listener.
        addholder.addimg.setOnClickListener(addUserlistener);
    }

    /**
     * Fills a person row. The role label depends on getInitiator, and only designated approvers
     * (any initiator value other than "1" or "2") get the sign-type tag and up to two department
     * tags.
     */
    private void setData_1(ViewHolder_User holder, ApproveProcessUserNew data, int position) {
        // The initiator rows ("1" and "2") hide the sign-type and both department tags. Views are
        // recycled, so each branch resets visibility explicitly.
        if (data.getInitiator().equals("1")) {
            holder.name.setText(data.getNickname());
            holder.type.setText("发起人");
            holder.huiqiantag.setVisibility(View.GONE);
            holder.huoqiantag.setVisibility(View.GONE);
            holder.deptag.setVisibility(View.GONE);
            holder.deptag2.setVisibility(View.GONE);
        } else if (data.getInitiator().equals("2")) {
            holder.name.setText(data.getNickname());
            holder.type.setText("发起人自选");
            holder.huiqiantag.setVisibility(View.GONE);
            holder.huoqiantag.setVisibility(View.GONE);
            holder.deptag.setVisibility(View.GONE);
            holder.deptag2.setVisibility(View.GONE);
        } else {
            holder.name.setText(data.getNickname());
            holder.type.setText("指定审批人");
            String qiantype = data.getQian_type();
            // qian_type "2" shows huoqiantag and "1" shows huiqiantag; any other value, including
            // null, hides both, since the literal-first equals accepts null.
            if ("2".equals(qiantype)) {
                holder.huoqiantag.setVisibility(View.VISIBLE);
                holder.huiqiantag.setVisibility(View.GONE);
            } else if ("1".equals(qiantype)) {
                holder.huiqiantag.setVisibility(View.VISIBLE);
                holder.huoqiantag.setVisibility(View.GONE);
            } else {
                holder.huiqiantag.setVisibility(View.GONE);
                holder.huoqiantag.setVisibility(View.GONE);
            }

            ArrayList<String> depstring = data.getTagList();
            // A null tag list is treated the same as an empty one.
            int dep_size = depstring != null ? depstring.size() : 0;
            if (dep_size == 0) {//0个部门
                holder.deptag.setVisibility(View.GONE);
                holder.deptag2.setVisibility(View.GONE);
            } else if (dep_size == 1) {
                String t1 = depstring.get(0);
                // Department names longer than six characters are cut to their first six, so an
                // eight-character name loses its last two; a null name is passed to setText
                // unchanged.
                if (t1 != null && t1.length() > 6) {
                    t1 = t1.substring(0, 6);
                }
                holder.deptag.setText(t1);
                holder.deptag.setVisibility(View.VISIBLE);
                holder.deptag2.setVisibility(View.GONE);
            } else {//2个以上部门
                //第一个标签内容
                String t1 = depstring.get(0);
                if (t1 != null && t1.length() > 6) {
                    t1 = t1.substring(0, 6);
                }
                holder.deptag.setText(t1);
                holder.deptag.setVisibility(View.VISIBLE);

                //第二个标签内容
                String t2 = depstring.get(1);
                // Tags past the second are never displayed, so a list of five department names
                // shows only the first two.
                if (t2 != null && t2.length() > 6) {
                    t2 = t2.substring(0, 6);
                }
                holder.deptag2.setText(t2);
                holder.deptag2.setVisibility(View.VISIBLE);
            }
        }
        holder.del_img.setOnClickListener(delUserlistener);
        // The delete view carries its row index under R.id.index, so the shared delete listener
        // can find which user to remove.
        holder.del_img.setTag(R.id.index, position);

        holder.itemView.setOnClickListener(itemClickListener);
        // View stores the plain tag and the R.id.index keyed tag separately, so the row keeps both
        // the user object and its position.
        holder.itemView.setTag(data);
        holder.itemView.setTag(R.id.index, position);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the trailing add row, which exists even when the list is null or empty.
        return (userList == null ? 0 : userList.size()) + 1;
    }

    protected boolean isNull(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Holder for the trailing add row; addimg is its only view used.
     */
    class ViewHolder_Add extends RecyclerView.ViewHolder {

        View addimg;

        public ViewHolder_Add(View root) {
            super(root);
            addimg = root.findViewById(R.id.addimg);
        }

    }

    /**
     * Holder for a person row; the views are looked up once here and reused each time the row is
     * recycled.
     */
    class ViewHolder_User extends RecyclerView.ViewHolder {
        TextView name;
        TextView huoqiantag;
        TextView huiqiantag;
        TextView deptag;
        TextView deptag2;
        TextView type;
        View del_img;

        public ViewHolder_User(View root) {
            super(root);
            del_img = root.findViewById(R.id.del_img);
            type = (TextView) root.findViewById(R.id.list_member_type);
            name = (TextView) root.findViewById(R.id.list_member_name);
            huoqiantag = (TextView) root.findViewById(R.id.huoqiantag);
            huiqiantag = (TextView) root.findViewById(R.id.huiqiantag);
            deptag = (TextView) root.findViewById(R.id.deptag);
            deptag2 = (TextView) root.findViewById(R.id.deptag2);
        }

    }
}
