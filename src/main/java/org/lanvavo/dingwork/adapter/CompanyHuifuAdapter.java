/*
 * Shows company replies in a RecyclerView, each row with a review-status icon, the company name,
 * the content, a time and a masked "@" name. The list and the delete click listener are supplied
 * from outside. Each row's delete view carries its CompanyHuifu as a tag for the shared listener.
 * Every row except the last shows a divider.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyHuifu;

public class CompanyHuifuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    private List<CompanyHuifu> huifuList;
    private View.OnClickListener delclicklistener;

    public CompanyHuifuAdapter(Context context, List<CompanyHuifu> huifuList) {
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);
        this.huifuList = huifuList;

    }

    /**
     * Swaps the data without notifying the RecyclerView, so the caller must refresh the adapter.
     */
    public void setHuifuList(List<CompanyHuifu> huifuList) {
        this.huifuList = huifuList;
    }

    /**
     * Set this before rows are bound, because each bind attaches the current listener to the row's
     * delete view.
     */
    public void setDelclicklistener(View.OnClickListener delclicklistener) {
        this.delclicklistener = delclicklistener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (huifuList == null) {
            return 0;
        } else {
            return huifuList.size();
        }
    }

    // Create member variables for any view that will be set
    // as you render a row
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        TextView company_name, atuser;

        TextView time;

        View del_img;

        ImageView passicon;

        View devide;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            passicon = (ImageView) itemView.findViewById(R.id.passicon);
            company_name = (TextView) itemView.findViewById(R.id.company_name);
            atuser = (TextView) itemView.findViewById(R.id.atuser);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            del_img = (View) itemView.findViewById(R.id.del_img);
            devide = itemView.findViewById(R.id.devide);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = mInflater.inflate(R.layout.item_companyhuifu, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder bholder, final int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) bholder;
        CompanyHuifu huifu = huifuList.get(position);
        // The review state comes from getPassed. "2" shows the failed icon, "0" shows the
        // in-review icon, and any other value hides the icon.
        if ("2".equals(huifu.getPassed())) {
            holder.passicon.setImageResource(R.drawable.check_failed);
            holder.passicon.setVisibility(View.VISIBLE);
        } else if ("0".equals(huifu.getPassed())) {
            holder.passicon.setImageResource(R.drawable.check_ing);
            holder.passicon.setVisibility(View.VISIBLE);
        } else {
            holder.passicon.setVisibility(View.GONE);
        }
        holder.company_name.setText(huifu.getCompany_name());
        String atuser = huifu.getAtusername();
        // Masks the mentioned name so only its first and last characters show, so "张三丰" becomes
        // "@张**丰". An empty or null name throws here.
        String atname = "@" + atuser.substring(0, 1);

        // A one-character name has no separate last character, so "李" becomes "@李**".
        if (atuser.length() == 1) {
            atname = atname + "**";
        } else {
            atname = atname + "**" + atuser.substring(atuser.length() - 1);
        }
        holder.atuser.setText(atname);
        holder.content.setText(huifu.getContent());
        // Shows the first 16 characters of the creation time, so a shorter string throws.
        holder.time.setText(huifu.getCreate_time().substring(0, 16));
        // Tags the delete view with its reply so the shared listener knows which row was tapped.
        holder.del_img.setTag(huifu);
        holder.del_img.setOnClickListener(delclicklistener);
        // Every row except the last shows a divider.
        if (position < getItemCount() - 1) {
            holder.devide.setVisibility(View.VISIBLE);
        } else {
            holder.devide.setVisibility(View.GONE);
        }

    }

}
