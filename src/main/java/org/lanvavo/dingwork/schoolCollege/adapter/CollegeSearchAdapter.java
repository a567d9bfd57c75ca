/*
 * Binds CollegeCourse entries to rows of item_college_search_course_lv through BaseQuickAdapter,
 * which calls convert with each row's holder and item. convert fills the title, series name, play
 * count, up to two tag labels and a cover image loaded with Glide.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeCourse;

public class CollegeSearchAdapter extends BaseQuickAdapter<CollegeCourse, BaseViewHolder> {
    /**
     * Every row uses the same layout resource, passed here together with the data list.
     */
    public CollegeSearchAdapter(List<CollegeCourse> data) {
        super(R.layout.item_college_search_course_lv, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, final CollegeCourse item) {
        // An empty title clears the view's current text.
        if (!TextUtils.isEmpty(item.getTitle())){
            ((TextView)helper.getView(R.id.courseTitle)).setText(item.getTitle());
        }else{
            ((TextView)helper.getView(R.id.courseTitle)).setText("");
        }
        TextView type1 = (TextView) helper.getView(R.id.courseType1);
        TextView type2 = (TextView) helper.getView(R.id.courseType2);
        TextView typeName = (TextView) helper.getView(R.id.courseTypeName);
        TextView listenNum = (TextView) helper.getView(R.id.courseListenNum);
        // The series name is shown inside 《》 brackets, so "Sales" becomes 《Sales》. An empty or
        // null name clears the text so that a recycled row does not keep an old value.
        if (!TextUtils.isEmpty(item.getSname())){
            typeName.setText("《" + item.getSname() + "》");
        }else{
            typeName.setText("");
        }
        if (!TextUtils.isEmpty(item.getPlay_num()+"")){
            listenNum.setText(item.getPlay_num() + "");
        }
        // At most two tags are shown. One tag shows courseType1 and hides courseType2. Two or more
        // tags fill both labels and the rest are ignored. A null or empty list hides both labels.
        List<String> tags = item.getTags();
        if (tags != null && tags.size() > 0){
            if (tags.size() == 1){
                type1.setVisibility(View.VISIBLE);
                type2.setVisibility(View.GONE);
                type1.setText(tags.get(0));
            }else if (tags.size() > 1){
                type1.setVisibility(View.VISIBLE);
                type2.setVisibility(View.VISIBLE);
                type1.setText(tags.get(0));
                type2.setText(tags.get(1));
            }
        }else{
            type1.setVisibility(View.GONE);
            type2.setVisibility(View.GONE);
        }
        // mContext comes from BaseQuickAdapter. The image is requested on every bind and goes into
        // the recycled row's ImageView.
        GlideApp.with(mContext).load(item.getImg()).into((ImageView) helper.getView(R.id.coursePic));
    }
}
