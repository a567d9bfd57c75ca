/*
 * Shows one flat, deletable list built from the three lists in a CompanyUsers: departments first,
 * then positions, then members. The sizes of the three lists are cached in dsize, psize and csize.
 * getItemCount and onBindViewHolder both rely on those cached sizes, so recalsize must run after
 * any of the lists changes and before the RecyclerView is notified. Departments and positions, and
 * members without a picture, get a coloured oval holding a short piece of their name. Members with
 * a picture load it through ImageLoader. Every row's delete icon carries its bound object as a tag
 * and shares one click listener.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.entity.NoteName;

public class ApproveSeledAdapter extends RecyclerView.Adapter<ApproveSeledAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private CompanyUsers companyUsers;

    /**
     * Section boundaries: rows 0..dsize-1 are departments, dsize..dsize+psize-1 are positions, and
     * the rest are members; a null list counts as 0.
     */
    private int dsize;
    private int psize;
    private int csize;
    private ArrayList<NoteName> note_names;
    private View.OnClickListener itemDelclicklistener;
    private DisplayImageOptions options;

    /**
     * Call after the CompanyUsers lists are edited or replaced, before notifying; stale sizes
     * would make getItemCount and the index offsets in onBindViewHolder disagree with the lists.
     */
    public void recalsize(){
        dsize = getListSize(companyUsers.getDepartments());
        psize = getListSize(companyUsers.getPositions());
        csize = getListSize(companyUsers.getMembers());
    }

    /**
     * Attached to each row's del_img on bind; the clicked view's tag is the Department, Position
     * or CUser for that row, so the listener can tell what to remove.
     */
    public void setItemDellistener(View.OnClickListener itemDelclicklistener) {
        this.itemDelclicklistener = itemDelclicklistener;
    }


    /**
     * Total of the three cached sizes, e.g. 2 departments + 1 position + 3 members = 6 rows.
     */
    public int getItemCount() {
        return dsize+psize+csize;
    }

    /**
     * Optional uid-to-note-name pairs; when non-empty, a member row shows the matching note name
     * instead of the nickname. Takes effect on the next bind.
     */
    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names = note_names;
    }




    /**
     * color_avatar, color_img and avatar_name form the coloured placeholder; user_avatar shows a
     * loaded picture; topview is shown only on the first row of a group.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        View topview;
        ImageView user_avatar;
        View color_avatar;
        ImageView color_img;
        TextView name;
        TextView number;
        TextView avatar_name;
        ImageView del_img;
        public MyViewHolder(View view)
        {
            super(view);
            topview = view.findViewById(R.id.topview);
            user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            name = (TextView) view.findViewById(R.id.name);
            number = (TextView) view.findViewById(R.id.number);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            del_img = (ImageView) view.findViewById(R.id.del_img);
        }
    }

    public ApproveSeledAdapter(Context context, CompanyUsers companyUsers)
    {

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.companyUsers = companyUsers;

        dsize = getListSize(companyUsers.getDepartments());
        psize = getListSize(companyUsers.getPositions());
        csize = getListSize(companyUsers.getMembers());

        // Shared by every member row that loads a picture; results are cached both in memory and
        // on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    @Override
    public ApproveSeledAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = mInflater.inflate(R.layout.approve_seded_user, viewGroup, false);
        ApproveSeledAdapter.MyViewHolder viewHolder = new ApproveSeledAdapter.MyViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ApproveSeledAdapter.MyViewHolder holder, final int position) {

        // topview shows on row 0 and on the first member row; e.g. dsize=2, psize=1 shows it on
        // rows 0 and 3 only, and the position rows get none.
        if (position == 0 || position == dsize+psize){
            holder.topview.setVisibility(View.VISIBLE);
        }else{
            holder.topview.setVisibility(View.GONE);
        }
        if (position < dsize) {
            Department department = companyUsers.getDepartments().get(position);
            holder.name.setText(department.getFullname());

            holder.color_avatar.setVisibility(View.VISIBLE);
            holder.user_avatar.setVisibility(View.INVISIBLE);

            // Picks the oval colour from the last decimal digit of the id, e.g. id 1234 gives "4",
            // so bg_oval_4; ids ending in the same digit share a colour. The id's text must end in
            // a digit or parseInt throws.
            int mod = Integer.parseInt(String.valueOf(department.getId()).substring(String.valueOf(department.getId()).length()-1));
            switch (mod) {
                case 0: holder.color_img.setImageResource(R.drawable.bg_oval_0); break;
                case 1: holder.color_img.setImageResource(R.drawable.bg_oval_1); break;
                case 2: holder.color_img.setImageResource(R.drawable.bg_oval_2); break;
                case 3: holder.color_img.setImageResource(R.drawable.bg_oval_3); break;
                case 4: holder.color_img.setImageResource(R.drawable.bg_oval_4); break;
                case 5: holder.color_img.setImageResource(R.drawable.bg_oval_5); break;
                case 6: holder.color_img.setImageResource(R.drawable.bg_oval_6); break;
                case 7: holder.color_img.setImageResource(R.drawable.bg_oval_7); break;
                case 8: holder.color_img.setImageResource(R.drawable.bg_oval_8); break;
                case 9: holder.color_img.setImageResource(R.drawable.bg_oval_9); break;
            }

            // Placeholder is the first two characters of the full name, e.g. "Sales" gives "Sa";
            // names of two characters or fewer are used whole.
            String avatarname = department.getFullname();
            if (avatarname.length() > 2) {
                avatarname = avatarname.substring(0, 2);
            }

            holder.avatar_name.setText(avatarname);
            // Shows the member count in parentheses, e.g. "(12)".
            holder.number.setText("("+department.getMember_count()+")");
            holder.number.setVisibility(View.VISIBLE);

            holder.del_img.setTag(department);

        }else if (position < dsize+psize){
            // Index shifted past the departments: with dsize=2, row 2 reads positions.get(0).
            Position department = companyUsers.getPositions().get(position-dsize);
            holder.name.setText(department.getTitle());

            holder.color_avatar.setVisibility(View.VISIBLE);
            holder.user_avatar.setVisibility(View.INVISIBLE);

            int mod = Integer.parseInt(String.valueOf(department.getId()).substring(String.valueOf(department.getId()).length()-1));
            switch (mod) {
                case 0: holder.color_img.setImageResource(R.drawable.bg_oval_0); break;
                case 1: holder.color_img.setImageResource(R.drawable.bg_oval_1); break;
                case 2: holder.color_img.setImageResource(R.drawable.bg_oval_2); break;
                case 3: holder.color_img.setImageResource(R.drawable.bg_oval_3); break;
                case 4: holder.color_img.setImageResource(R.drawable.bg_oval_4); break;
                case 5: holder.color_img.setImageResource(R.drawable.bg_oval_5); break;
                case 6: holder.color_img.setImageResource(R.drawable.bg_oval_6); break;
                case 7: holder.color_img.setImageResource(R.drawable.bg_oval_7); break;
                case 8: holder.color_img.setImageResource(R.drawable.bg_oval_8); break;
                case 9: holder.color_img.setImageResource(R.drawable.bg_oval_9); break;
            }

            String avatarname = department.getTitle();
            if (avatarname.length() > 2) {
                avatarname = avatarname.substring(0, 2);
            }
            holder.avatar_name.setText(avatarname);
            holder.number.setText("("+department.getMember_count()+")");
            holder.number.setVisibility(View.VISIBLE);

            holder.del_img.setTag(department);
        }else {

            // Index shifted past departments and positions: with dsize=2 and psize=1, row 3 reads
            // members.get(0).
            CUser cuser = companyUsers.getMembers().get(position-dsize-psize);
            String name = cuser.getNickname();
            // Linear scan where the first entry whose uid equals the member's uid wins; with no
            // match or no list, the nickname stays.
            if(note_names !=null && note_names.size()>0){
                for (NoteName nn : note_names){
                    if (nn.getuid().equals(cuser.getUid())){
                        name = ((NoteName) nn).getnote_name();
                        break;
                    }
                }
            }

            holder.name.setText(name);

            // user_avatar's tag remembers the last URL loaded into it, so a recycled holder
            // rebound to the same URL skips a reload. The member count is hidden on member rows
            // either way.
            if (!TextUtils.isEmpty(cuser.getAvatar())) {

                String tag = (String) holder.user_avatar.getTag();
                if (!cuser.getAvatar().equals(tag)) {
                    ImageLoader.getInstance().displayImage(cuser.getAvatar(),holder.user_avatar, options,null);
                    holder.user_avatar.setTag(cuser.getAvatar());
                }

                holder.user_avatar.setVisibility(View.VISIBLE);
                holder.color_avatar.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
            }else{

                holder.user_avatar.setVisibility(View.INVISIBLE);
                holder.color_avatar.setVisibility(View.VISIBLE);

                // Same last-digit colour choice as departments, taken from the uid.
                int mod = Integer.parseInt(String.valueOf(cuser.getUid()).substring(String.valueOf(cuser.getUid()).length()-1));
                switch (mod) {
                    case 0: holder.color_img.setImageResource(R.drawable.bg_oval_0); break;
                    case 1: holder.color_img.setImageResource(R.drawable.bg_oval_1); break;
                    case 2: holder.color_img.setImageResource(R.drawable.bg_oval_2); break;
                    case 3: holder.color_img.setImageResource(R.drawable.bg_oval_3); break;
                    case 4: holder.color_img.setImageResource(R.drawable.bg_oval_4); break;
                    case 5: holder.color_img.setImageResource(R.drawable.bg_oval_5); break;
                    case 6: holder.color_img.setImageResource(R.drawable.bg_oval_6); break;
                    case 7: holder.color_img.setImageResource(R.drawable.bg_oval_7); break;
                    case 8: holder.color_img.setImageResource(R.drawable.bg_oval_8); break;
                    case 9: holder.color_img.setImageResource(R.drawable.bg_oval_9); break;
                }

                // Members take the last two characters of the nickname, not the first, e.g.
                // "Alexander" gives "er". This uses the nickname even when a note name was found.
                String avatarname = cuser.getNickname();
                int length = avatarname.length();
                if (avatarname.length() > 2) {
                    avatarname = avatarname.substring(length-2);
                }
                holder.avatar_name.setText(avatarname);
                holder.number.setVisibility(View.GONE);
            }
            holder.del_img.setTag(cuser);
        }





        // Reassigned on every bind, so a listener set later applies to rows as they are rebound.
        holder.del_img.setOnClickListener(itemDelclicklistener);

    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Null-tolerant size: null gives 0, otherwise list.size(), so a missing section contributes no
     * rows.
     */
    public <T> int getListSize(List<T> list) {
        if(list==null){
            return 0;
        }else {
            return list.size();
        }
    }
}
