/*
 * Shows search tags grouped into sections with BaseSectionQuickAdapter. Header rows use
 * item_info_head and are filled by convertHead; tag rows use item_rv_infosearch and are filled by
 * convert. A header with empty text shows a divider instead of a title. History headers show a
 * delete icon whose tap goes to the listener set through setiDelListener.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.entity.InfoTag;

public class TagAdapter extends BaseSectionQuickAdapter<InfoTag,BaseViewHolder> {

    /**
     * The first layout is for tag rows and the second for section headers; the raw list is
     * expected to hold InfoTag items.
     */
    public TagAdapter(List data) {
        super(R.layout.item_rv_infosearch, R.layout.item_info_head, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, InfoTag item) {
        TextView title = helper.getView(R.id.tv_title);
        title.setText(item.header);
        View viewById = helper.getView(R.id.line);
        ImageView view = helper.getView(R.id.iv_del) ;
        // The delete icon appears only on history sections and is hidden otherwise, since holders
        // are recycled.
        if(item.isHistory()){
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
        // An empty or null header shows only the divider line; otherwise only the title shows.
        if(TextUtils.isEmpty(item.header)){
            viewById.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        }else {
            viewById.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            iDelListener.delData();
            }
        });

    }

    @Override
    protected void convert(BaseViewHolder helper, InfoTag item) {
        // item.t is the wrapped tag. Text longer than nine characters is cut to nine plus "...",
        // so 12 characters show as 9 plus the dots; nine or fewer are shown whole.
        String text = item.t.getText();
        if(text.length()>9){
            text = text.substring(0,9)+"...";
        }
        TextView tvtag = helper.getView(R.id.tv_tag);
        tvtag.setText(text);
    }
    private IDelListener iDelListener;
   public interface IDelListener{
        void delData();
    }

    public void setiDelListener(IDelListener iDelListener) {
        this.iDelListener = iDelListener;
    }
}
