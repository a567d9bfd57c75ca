/*
 * Shows company answers in a RecyclerView, each row with the company name, the content, the asker
 * as "@name", a time and a review-status icon. The list and the delete click listener are supplied
 * from outside. Each row's delete view carries its CompanyHuida as a tag, so one shared listener
 * can tell which answer was tapped. A divider is drawn under every row except the last.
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
import org.lanvavo.dingwork.entity.CompanyHuida;

public class CompanyAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    private List<CompanyHuida> answerlist;
    private View.OnClickListener delclicklistener;

    public CompanyAnswerAdapter(Context context, List<CompanyHuida> answerlist) {
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);
        this.answerlist = answerlist;

    }

    /**
     * Swaps the data without notifying the RecyclerView, so the caller must refresh the adapter.
     */
    public void setAnswerList(List<CompanyHuida> answerlist) {
        this.answerlist = answerlist;
    }

    /**
     * Set this before rows are bound, because each bind attaches the current listener to the row's
     * delete view.
     */
    public void setDelclicklistener(View.OnClickListener delclicklistener){
        this.delclicklistener = delclicklistener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (answerlist == null) {
            return 0;
        } else {
            return answerlist.size();
        }
    }

    // Create member variables for any view that will be set
    // as you render a row
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        TextView company_name,atuser;

        TextView time;

        View del_img;

        View devide;

        ImageView passicon;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            company_name = (TextView) itemView.findViewById(R.id.company_name);
            content = (TextView) itemView.findViewById(R.id.content);
            atuser = (TextView) itemView.findViewById(R.id.atuser);
            time = (TextView) itemView.findViewById(R.id.time);
            del_img  = (View) itemView.findViewById(R.id.del_img);
            devide = itemView.findViewById(R.id.devide);
            passicon = (ImageView) itemView.findViewById(R.id.passicon);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = mInflater.inflate(R.layout.item_companyanswer, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder bholder, final int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) bholder;
        final CompanyHuida huida = answerlist.get(position);

        holder.company_name.setText(huida.getCompany_name());
        holder.content.setText(huida.getContent());
        String atuser = "@" + huida.getAskuser_name();
        holder.atuser.setText(atuser);
        // Shows the first 16 characters of the creation time, so a shorter string throws.
        holder.time.setText(huida.getCreate_time().substring(0,16));
        // Tags the delete view with its answer so the shared listener can tell which row was
        // tapped.
        holder.del_img.setTag(huida);
        holder.del_img.setOnClickListener(delclicklistener);

        // Status "2" shows the failed icon, status "0" shows the in-review icon, and any other
        // value hides the icon.
        if("2".equals(huida.getStatus())) {
            holder.passicon.setImageResource(R.drawable.check_failed);
            holder.passicon.setVisibility(View.VISIBLE);
        }else if("0".equals(huida.getStatus())){
            holder.passicon.setImageResource(R.drawable.check_ing);
            holder.passicon.setVisibility(View.VISIBLE);
        }else{
            holder.passicon.setVisibility(View.GONE);
        }


        // With 3 items, positions 0 and 1 show the divider and position 2 hides it.
        if(position < getItemCount() - 1){
            holder.devide.setVisibility(View.VISIBLE);
        }else{
            holder.devide.setVisibility(View.GONE);
        }


    }


}
