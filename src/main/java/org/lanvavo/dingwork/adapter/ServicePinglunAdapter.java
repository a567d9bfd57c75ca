/*
 * Binds ServicePingjia reviews into RecyclerView rows. Each row shows a review-status icon,
 * company and service title, an average score, the content, a trimmed time and a horizontal strip
 * of attached pictures. The strip is a nested RecyclerView whose PictureAdapter5 is created on the
 * first bind and reused on later binds of the same holder. Delete buttons share one listener and
 * carry their review in the view tag, and tapping the info area opens InfoStreamBusinessActivity
 * with a detail URL built from the company and service ids.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ImageVideoAttach;
import org.lanvavo.dingwork.entity.ServicePingjia;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.view.CompanyScoreView;

public class ServicePinglunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    private List<ServicePingjia> pingjiaList;
    private View.OnClickListener delclicklistener;
    /**
     * Handed to every nested PictureAdapter5, on creation and again on each rebind.
     */
    private View.OnClickListener picClickListener;

    public ServicePinglunAdapter(Context context, List<ServicePingjia> pingjiaList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.pingjiaList = pingjiaList;
    }

    public void setPingjiaList(List<ServicePingjia> pingjiaList) {
        this.pingjiaList = pingjiaList;
    }

    public void setDelclicklistener(View.OnClickListener delclicklistener) {
        this.delclicklistener = delclicklistener;
    }

    public void setPicClickListener(View.OnClickListener picClickListener) {
        this.picClickListener = picClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        if (pingjiaList == null) {
            return 0;
        } else {
            return pingjiaList.size();
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_servicepinglun, viewGroup, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final ServicePingjia pingjia = pingjiaList.get(position);
        // passed "2" shows check_failed, "0" shows check_ing, and anything else, including null,
        // hides the icon.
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

        // The average score is drawn by CompanyScoreView.
        holder.field_one_score.setScore(pingjia.getAverage_score());
        holder.content.setText(pingjia.getContent());

        fill_piclist(holder.recy_img,pingjia.getAttach_url(),position);

        // Keeps the first 16 characters, through the minutes for a "yyyy-MM-dd HH:mm:ss" value,
        // and the value needs at least that length.
        holder.time.setText(pingjia.getCreate_time().substring(0,16));
        // The shared delete listener reads the review from this tag.
        holder.del_img.setTag(pingjia);
        holder.del_img.setOnClickListener(delclicklistener);
        // Divider shown on every row except the last.
        if(position<getItemCount()-1){
            holder.devide.setVisibility(View.VISIBLE);
        }else{
            holder.devide.setVisibility(View.GONE);
        }
        // Rebound each time, so a recycled holder opens the review it currently shows.
        holder.infolay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InfoStreamBusinessActivity.class);
                intent.putExtra("weburl","https://web.service.example/enterprise/v3/#/servicedetail?credit_code="+pingjia.getCompany_id()+"&service_id="+pingjia.getService_id());
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * The first bind of a holder gives its strip a horizontal LinearLayoutManager and a new
     * PictureAdapter5. Later binds of a recycled holder repoint that adapter at the new pictures,
     * row index and listener, then call notifyDataSetChanged. The row position reaches the nested
     * adapter through setitem_index.
     */
    private void fill_piclist(RecyclerView recyview, List<ImageVideoAttach> picitems,int position) {
        if (picitems != null && picitems.size() != 0) {
            recyview.setVisibility(View.VISIBLE);
            RecyclerView.Adapter adapter = recyview.getAdapter();
            if (adapter == null) {
                LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyview.setLayoutManager(linearLayoutManager);
                adapter = new PictureAdapter5(mContext, picitems);
                ((PictureAdapter5) adapter).setitem_index(position);
                ((PictureAdapter5) adapter).setOnItemLitener(picClickListener);
                recyview.setAdapter(adapter);
            } else {
                ((PictureAdapter5) adapter).setitem_index(position);
                ((PictureAdapter5) adapter).setpics(picitems);
                ((PictureAdapter5) adapter).setOnItemLitener(picClickListener);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty attachment list hides the strip, and any existing nested adapter
            // stays set for later reuse.
            recyview.setVisibility(View.GONE);


        }

    }


    /**
     * Holds the views looked up once per created row, including the nested picture RecyclerView
     * and the score view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView service_name;
        TextView service_title;
        RecyclerView recy_img;
        CompanyScoreView field_one_score;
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
            content = view.findViewById(R.id.content);
            field_one_score = view.findViewById(R.id.field_one_score);
            recy_img = view.findViewById(R.id.recy_img);
            time = view.findViewById(R.id.time);
            del_img = view.findViewById(R.id.del_img);
            devide = view.findViewById(R.id.devide);

        }

    }
    
}
