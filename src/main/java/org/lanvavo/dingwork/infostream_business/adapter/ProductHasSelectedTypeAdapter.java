/*
 * Shows the first three selected type words at most, each as a chip with a delete icon. The delete
 * icon carries its word as its tag, so the one shared listener can tell which word was tapped by
 * reading the clicked view's tag.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;

public class ProductHasSelectedTypeAdapter extends RecyclerView.Adapter{

    Context context;
    List<String> words = new ArrayList<>();
    View.OnClickListener onClickDeleteTypeListener;

    public ProductHasSelectedTypeAdapter(Context context,List<String> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_selete_type,parent,false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.content.setText(words.get(position));
        // The word goes in the tag so a single listener can serve every row.
        viewHolder.delete.setTag(words.get(position));
        // The listener is read at bind time, so it must be set before rows bind, or the rows
        // rebound afterwards, for it to take effect.
        viewHolder.delete.setOnClickListener(onClickDeleteTypeListener);
    }

    @Override
    public int getItemCount() {
        // Null gives no rows. Five words give three rows, so words after the third are not shown.
        if (words==null){
            return 0;
        }else if (words.size()<=3){
            return words.size();
        }
        return 3;
    }

    public void setOnClickDeleteTypeListener(View.OnClickListener onClickDeleteTypeListener) {
        this.onClickDeleteTypeListener = onClickDeleteTypeListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView content;
        public ImageView delete;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.content = (TextView) rootView.findViewById(R.id.content);
            this.delete = (ImageView) rootView.findViewById(R.id.delete);

        }

    }
}
