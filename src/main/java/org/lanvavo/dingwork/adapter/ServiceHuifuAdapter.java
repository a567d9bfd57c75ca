/*
 * Binds ServiceHuifu replies into RecyclerView rows. Each row shows a review-status icon, the
 * company and service title, a masked @username, the content and a trimmed creation time. One
 * shared listener is attached to every delete button, and the row's item is stored on the button's
 * tag so the listener can tell which reply was hit. Tapping the info area opens
 * InfoStreamBusinessActivity with a detail URL built from the company and service ids.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ServiceHuifu;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;

public class ServiceHuifuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference; setHuifuList swaps it without any notify call, and getItemCount always
     * reads the current size.
     */
    private List<ServiceHuifu> huifuList;
    private View.OnClickListener delclicklistener;

    public ServiceHuifuAdapter(Context context, List<ServiceHuifu> huifuList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.huifuList = huifuList;
    }

    public void setHuifuList(List<ServiceHuifu> huifuList) {
        this.huifuList = huifuList;
    }

    public void setDelclicklistener(View.OnClickListener delclicklistener) {
        this.delclicklistener = delclicklistener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        if (huifuList == null) {
            return 0;
        } else {
            return huifuList.size();
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the item layout's parameters are
        // applied.
        View view = mInflater.inflate(R.layout.item_servicehuifu, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final ServiceHuifu pingjia = huifuList.get(position);
        // passed "2" shows check_failed, "0" shows check_ing, and any other value, including null,
        // hides the icon. Calling equals on the literal keeps a null value from throwing.
        if("2".equals(pingjia.getPassed())){
            holder.passicon.setImageResource(R.drawable.check_failed);
            holder.passicon.setVisibility(View.VISIBLE);
        }else if("0".equals(pingjia.getPassed())){
            holder.passicon.setImageResource(R.drawable.check_ing);
            holder.passicon.setVisibility(View.VISIBLE);
        }else{
            holder.passicon.setVisibility(View.GONE);
        }
        holder.service_name.setText(pingjia.getCompany_name());
        holder.service_title.setText(pingjia.getService_title());

        // Masks the name down to its first and last characters: "Alice" becomes "@A**e" and "B"
        // becomes "@B**". The name must be non-empty.
        String username = pingjia.getAtusername();
        String atusername = "@"+username.substring(0,1);
        if(username.length()==1){
            atusername = atusername+"**";
        }else{
            atusername = atusername+"**"+username.substring(username.length()-1);
        }

        holder.atuser.setText(atusername);
        holder.content.setText(pingjia.getContent());
        // Keeps the first 16 characters, which for a "yyyy-MM-dd HH:mm:ss" value runs through the
        // minutes. The value needs at least 16 characters.
        holder.time.setText(pingjia.getCreate_time().substring(0,16));
        // The delete listener is shared, so the reply is put on the button's tag for the listener
        // to read.
        holder.del_img.setTag(pingjia);
        holder.del_img.setOnClickListener(delclicklistener);
        // The divider is hidden on the last row only.
        if(position<getItemCount()-1){
            holder.devide.setVisibility(View.VISIBLE);
        }else{
            holder.devide.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind, so a recycled holder opens the reply it currently
        // shows.
        holder.infolay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InfoStreamBusinessActivity.class);
                intent.putExtra("weburl","https://web.service.example/enterprise/v3/#/servicedetail?credit_code="+pingjia.getCompany_id()+"&service_id="+pingjia.getService_id());
                mContext.startActivity(intent);
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView service_name;
        TextView service_title;
        TextView atuser;
        TextView content;
        TextView time;
        View del_img,devide;
        LinearLayout infolay;
        ImageView passicon;
        public ViewHolder(View view) {
            super(view);
            passicon = view.findViewById(R.id.passicon);
            service_name = view.findViewById(R.id.service_name);
            service_title = view.findViewById(R.id.service_title);
            infolay = view.findViewById(R.id.infolay);
            atuser = view.findViewById(R.id.atuser);
            content = view.findViewById(R.id.content);
            time = view.findViewById(R.id.time);
            del_img = view.findViewById(R.id.del_img);
            devide = view.findViewById(R.id.devide);
        }

    }
    
}
