/*
 * Flattens a search result into one RecyclerView list that mixes two kinds of content rows with
 * section headers, then inflates and binds a different holder for each row kind. The constructor
 * builds collegeContentBeans once through getCollegeContentBean. It adds a header with code "3"
 * followed by every getSp() entry with code "1", then a header with code "4" followed by every
 * getItem() entry with code "2". Each header is added only when its section is non-empty.
 * getItemViewType maps those codes to view types, onCreateViewHolder picks the layout, and
 * onBindViewHolder fills the holder and passes row clicks to the listener set through
 * setOnItemClickSubjectOrCourseListener.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeSearchResult;
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;
import org.lanvavo.dingwork.util.UIUtils;

public class CollegeSearchResultAdapter extends RecyclerView.Adapter {
    /**
     * View type ids returned by getItemViewType. Row code "1" maps to TYPE_SUBJECT and "2" to
     * TYPE_COURSE, while both header codes "3" and "4" share TYPE_TITLE.
     */
    final static int TYPE_SUBJECT = 1;//专题item类型
    final static int TYPE_COURSE = 2;//课程item类型
    final static int TYPE_TITLE = 3;//标题item类型
    Context context;
    CollegeSearchResult collegeResult;//专题课程的结果集
    DisplayImageOptions options;//图片配置
    /**
     * Flat row list read by every adapter method, so index n here is adapter position n. It is
     * filled only in the constructor, so the rows stay exactly as built.
     */
    ArrayList<CollegeContentBean> collegeContentBeans = new ArrayList<>();//所有item存放处
    /**
     * Read when a row is clicked, not when it is bound, so a listener set after binding still
     * receives clicks. While it is null, clicks do nothing.
     */
    OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener;//专题、课程item点击事件处理

    /**
     * A null collegeResult leaves the list empty, so getItemCount returns 0. Both displayImage
     * calls pass the image options built here, which decode bitmaps as RGB_565 (two bytes per
     * pixel, no alpha) and cache them in memory and on disk.
     */
    public CollegeSearchResultAdapter(Context context, CollegeSearchResult collegeResult) {
        this.context = context;
        this.collegeResult = collegeResult;

        //处理专题课程集合
        if (collegeResult != null){
            collegeContentBeans.clear();
            // getSp() and getItem() are dereferenced without a check, so a non-null result must
            // supply non-null lists.
            int sp = collegeResult.getSp().size();
            if (sp > 0){
                // Example: three sp entries and two item entries give seven rows, with codes
                // 3,1,1,1,4,2,2.
                collegeContentBeans.add(CollegeContentBean.getCollegeContentBean("3",null));//专题中有数据的话添加一个专题标题item
                for (int i = 0; i < collegeResult.getSp().size(); i++) {
                    // Each source entry is cast to CollegeContentBean before it is passed in with
                    // its code.
                    collegeContentBeans.add(CollegeContentBean.getCollegeContentBean("1",(CollegeContentBean) collegeResult.getSp().get(i)));
                }
            }
            if (collegeResult.getItem().size() > 0){
                collegeContentBeans.add(CollegeContentBean.getCollegeContentBean("4",null));//课程中有数据的话添加一个课程标题item
                for (int i = 0; i < collegeResult.getItem().size(); i++) {
                    collegeContentBeans.add(CollegeContentBean.getCollegeContentBean("2",(CollegeContentBean) collegeResult.getItem().get(i)));
                }
            }
        }

        //配置图片
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 获取item类型
     */
    @Override
    public int getItemViewType(int position) {
        // Any code other than "1" or "2", which here means the two header codes, becomes
        // TYPE_TITLE. In the seven-row example, positions 0 and 4 return TYPE_TITLE.
        CollegeContentBean bean = collegeContentBeans.get(position);
        if ("1".equals(bean.getType())){
            return TYPE_SUBJECT;//专题item类型
        }else if ("2".equals(bean.getType())){
            return TYPE_COURSE;//课程item类型
        }else{
            return TYPE_TITLE;//标题item类型
        }
    }

    /**
     * 返回所有item的数量
     */
    @Override
    public int getItemCount() {
        return collegeContentBeans.size();
    }

    /**
     * 根据不同item类型加载不同布局
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType returns only these three types, so viewHolder is set for every row this
        // adapter produces. Inflating with attachToRoot false applies the parent's layout params
        // and leaves attaching to RecyclerView.
        if (viewType == TYPE_TITLE){
            //标题类型
            itemView = LayoutInflater.from(context).inflate(R.layout.item_college_search_title_rv, parent, false);
            viewHolder = new ViewHolderTitle(itemView);
        }else if (viewType == TYPE_SUBJECT){
            //专题类型
            itemView = LayoutInflater.from(context).inflate(R.layout.item_college_search_subject_lv, parent, false);
            viewHolder = new ViewHolderSubject(itemView);
        }else if (viewType == TYPE_COURSE){
            //课程类型
            itemView = LayoutInflater.from(context).inflate(R.layout.item_college_search_course_lv, parent, false);
            viewHolder = new ViewHolderCourse(itemView);
        }
        return viewHolder;
    }

    /**
     * 为每种item添加数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches are chosen by holder class, which always matches the view type picked in
        // onCreateViewHolder.
        if (holder instanceof ViewHolderSubject){
            final ViewHolderSubject viewHolder = (ViewHolderSubject) holder;
            final CollegeContentBean collegeContentBean = collegeContentBeans.get(position);

            //前一项是标题item时不显示分隔线，其他情况都显示
            CollegeContentBean collegeContentBeanTmp = collegeContentBeans.get(position - 1);
            // position - 1 is always a valid index here, because every subject or course row is
            // added after its section header and so is never at position 0. The first row under a
            // header gets no divider. In the seven-row example, rows 1 and 5 hide the line and
            // rows 2, 3 and 6 show it.
            String type = collegeContentBeanTmp.getType();
            if("3".equals(type) || "4".equals(type)){
                viewHolder.line.setVisibility(View.GONE);
            }else{
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            //设置标题
            viewHolder.courseTitle.setText(collegeContentBean.getTitle());
            //设置图片
            ImageLoader.getInstance().displayImage(collegeContentBean.getImg(), viewHolder.coursePic,options,null);
            //设置是否已购标签
            if (1 == collegeContentBean.getIs_bought()){
                // Visibility is set in both branches because holders are recycled and would
                // otherwise keep the state of the previous row.
                viewHolder.courseLabel.setVisibility(View.VISIBLE);
            }else{
                viewHolder.courseLabel.setVisibility(View.GONE);
            }

            //设置当前价格、原价、订阅人数
            if("2".equals(collegeContentBean.getKeytype())){
                // Key type "2" appends "/年" to both the current and the original price. Other key
                // types show the plain amount from UIUtil.getPriceNo0.
                viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(collegeContentBean.getPrice()) + "/年");
                if(UIUtil.priceIsNull(collegeContentBean.getOriginal_price())){
                    // INVISIBLE, unlike GONE, keeps the view's space in the layout when
                    // UIUtil.priceIsNull returns true.
                    viewHolder.originalPrice.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.originalPrice.setVisibility(View.VISIBLE);
                    // The strike-through from UIUtils.setDeleteLine is applied on every bind that
                    // shows an original price.
                    viewHolder.originalPrice.setText("¥" + UIUtil.getPriceNo0(collegeContentBean.getOriginal_price()) + "/年");
                    //原价加删除线
                    UIUtils.setDeleteLine(viewHolder.originalPrice);
                }
            }else{
                viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(collegeContentBean.getPrice()));
                if(UIUtil.priceIsNull(collegeContentBean.getOriginal_price())){
                    viewHolder.originalPrice.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.originalPrice.setVisibility(View.VISIBLE);
                    viewHolder.originalPrice.setText("¥" + UIUtil.getPriceNo0(collegeContentBean.getOriginal_price()));
                    //原价加删除线
                    UIUtils.setDeleteLine(viewHolder.originalPrice);
                }
            }
            // The subscriber count is written on every bind, so a recycled holder always shows
            // this row's count.
            viewHolder.courseSubscribe.setText(collegeContentBean.getCount() + "人订阅");

            //设置item点击事件
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickSubjectOrCourseListener != null){
                        // For a subject row, the listener receives the row's id as the sid
                        // parameter, together with the row's title.
                        onItemClickSubjectOrCourseListener.clickSubjectListener(collegeContentBean.getId(),collegeContentBean.getTitle());
                    }
                }
            });
        }else if (holder instanceof ViewHolderCourse){
            final ViewHolderCourse viewHolder = (ViewHolderCourse) holder;
            final CollegeContentBean collegeContentBean = collegeContentBeans.get(position);
            //前一项是标题item时不显示分隔线，其他情况都显示
            CollegeContentBean collegeContentBeanTmp = collegeContentBeans.get(position - 1);
            String type = collegeContentBeanTmp.getType();
            if("3".equals(type) || "4".equals(type)){
                viewHolder.line.setVisibility(View.GONE);
            }else{
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            //设置图片
            ImageLoader.getInstance().displayImage(collegeContentBean.getImg(), viewHolder.coursePic, options, null);
            //设置是否已购标签
            if (1 == collegeContentBean.getIs_bought()){
                viewHolder.courseLabel.setVisibility(View.VISIBLE);
            }else{
                viewHolder.courseLabel.setVisibility(View.GONE);
            }
            //设置课程是否含有电子书标签（1 为含有电子书）、设置听读图标
            if ("1".equals(collegeContentBean.getIs_ebook())) {
                // is_ebook is compared with the string "1". A match shows the e-book label and the
                // eye icon. Any other value, including null, hides the label and shows the listen
                // icon.
                viewHolder.collegeEbookLabel.setVisibility(View.VISIBLE);
                viewHolder.listenIcon.setImageResource(R.drawable.eye_icon);
            } else {
                viewHolder.collegeEbookLabel.setVisibility(View.GONE);
                viewHolder.listenIcon.setImageResource(R.drawable.college_listen_icon);
            }
            //设置课程名
            viewHolder.courseTitle.setText(collegeContentBean.getTitledesc());
            //设置听/读人数
            viewHolder.courseListenNum.setText("" + collegeContentBean.getPlay_num());
            //设置课程所属的专题名
            viewHolder.courseTypeName.setText("《" + collegeContentBean.getSname() + "》");
            //设置标签，最多只显示前两个标签
            if (collegeContentBean.getTags().size() == 0) {
                // getTags() is read without a null check, so course rows need a non-null tag list.
                // Only the first two tags appear: three tags fill courseType1 and courseType2 and
                // drop the third, and one tag hides courseType2.
                viewHolder.courseType1.setVisibility(View.GONE);
                viewHolder.courseType2.setVisibility(View.GONE);
            } else if (collegeContentBean.getTags().size() >= 1) {
                viewHolder.courseType1.setVisibility(View.VISIBLE);
                viewHolder.courseType1.setText((CharSequence) collegeContentBean.getTags().get(0));
                if (collegeContentBean.getTags().size() >= 2) {
                    viewHolder.courseType2.setVisibility(View.VISIBLE);
                    viewHolder.courseType2.setText((CharSequence) collegeContentBean.getTags().get(1));
                } else {
                    viewHolder.courseType2.setVisibility(View.GONE);
                }
            }
            //设置item点击事件
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickSubjectOrCourseListener != null){
                        // The course click passes the row's id, its subject id from getSid(), its
                        // title, and its isvideo and is_ebook strings unchanged, in the order the
                        // interface declares them.
                        onItemClickSubjectOrCourseListener.clickCourseListener(collegeContentBean.getId(), collegeContentBean.getSid(),collegeContentBean.getTitle(),collegeContentBean.getIsvideo(),collegeContentBean.getIs_ebook());
                    }
                }
            });
        }else if (holder instanceof ViewHolderTitle){
            ViewHolderTitle viewHolder = (ViewHolderTitle) holder;
            // Both header rows share this holder. The code chooses the label: "3" marks the
            // subject section and "4" marks the course section.
            if ("3".equals(collegeContentBeans.get(position).getType())){
                viewHolder.collegeSubjectTitle.setText("专题");
            }else if ("4".equals(collegeContentBeans.get(position).getType())){
                viewHolder.collegeSubjectTitle.setText("课程");
            }
        }
    }

    /**
     * 课程标题item
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView collegeSubjectTitle;
        public ViewHolderTitle(View itemView) {
            super(itemView);
            rootView = itemView;
            collegeSubjectTitle = (TextView) itemView.findViewById(R.id.collegeSubjectTitle);
        }
    }

    /**
     * 课程item
     */
    public static class ViewHolderCourse extends RecyclerView.ViewHolder{
        /**
         * Each child view is looked up once when the holder is created, so binding does not repeat
         * findViewById.
         */
        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public ImageView collegeEbookLabel;//是否有电子书标签
        public TextView courseType1;
        public TextView courseType2;
        public TextView courseTitle;
        public ImageView listenIcon;//听、读图片
        public TextView courseListenNum;
        public TextView courseTypeName;
        public ViewHolderCourse(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            coursePic = (RoundImageView) itemView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) itemView.findViewById(R.id.courseLabel);
            collegeEbookLabel = (ImageView) itemView.findViewById(R.id.collegeEbookLabel);
            courseType1 = (TextView) itemView.findViewById(R.id.courseType1);
            courseType2 = (TextView) itemView.findViewById(R.id.courseType2);
            courseTitle = (TextView) itemView.findViewById(R.id.courseTitle);
            listenIcon = (ImageView) itemView.findViewById(R.id.listenIcon);
            courseListenNum = (TextView) itemView.findViewById(R.id.courseListenNum);
            courseTypeName = (TextView) itemView.findViewById(R.id.courseTypeName);
        }
    }

    /**
     * 专题item
     */
    public static class ViewHolderSubject extends RecyclerView.ViewHolder{
        /**
         * Holds the subject row's views. line, coursePic and courseLabel use the same ids as in
         * the course holder, so both layouts must define them.
         */
        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle;
        public TextView courseSubscribe;
        public TextView coursePrice;
        public TextView originalPrice;
        public ViewHolderSubject(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            coursePic = (RoundImageView) itemView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) itemView.findViewById(R.id.courseLabel);
            courseTitle = (TextView) itemView.findViewById(R.id.courseTitle);
            courseSubscribe = (TextView) itemView.findViewById(R.id.courseSubscribe);
            coursePrice = (TextView) itemView.findViewById(R.id.coursePrice);
            originalPrice = (TextView) itemView.findViewById(R.id.originalPrice);
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns the click callbacks off.
     */
    public void setOnItemClickSubjectOrCourseListener(OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener) {
        this.onItemClickSubjectOrCourseListener = onItemClickSubjectOrCourseListener;
    }

    /**
     * Both callbacks pass identifiers as strings. The course callback also carries the isvideo and
     * is_ebook values exactly as they are stored on the row.
     */
    public interface OnItemClickSubjectOrCourseListener{
        void clickSubjectListener(String sid, String title);//点击专题时触发
        //id：课程id  sid：专题id
        void clickCourseListener(String id, String sid,String courseName,String isVideo,String isEBook);//点击课程时触发
    }
}
