/*
 * Lists courses in a RecyclerView with title, image, bought label, price, crossed-out original
 * price and a buyer or subscriber count, and decides per row whether to show a new-course icon.
 * The icon depends on setLocalNum: -1 hides it, any other value is a threshold that a course id
 * must exceed, and -2 switches to per-type thresholds read from preferences. onBindViewHolder
 * reads the fields setLocalNum fills but setLocalNum does not refresh, so call it before binding
 * or follow it with a notify. Row taps go to the optional OnItemClickSubjectListener with the
 * course id and title.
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
import org.lanvavo.dingwork.schoolCollege.entity.CollegeSubjectBean;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.util.PreferenceUtil;

// 课程列表适配器
public class TypeCourseRvAdapter extends RecyclerView.Adapter {

	/**
	 * Shared by every row: RGB_565 bitmaps, cached in memory and on disk.
	 */
	DisplayImageOptions options;

	// 最新课程ID，-1不显示新标记，-2按课程类型取本地存储的最新课程ID
	Integer localNum = -1;

	// 各课程类型本地存储的最新课程ID，-1表示没有
	Integer localGuanliNum = -1;
	Integer localZhichangNum = -1;
	Integer localJinrongNum = -1;
	Integer localYingxiaoNum = -1;
	Integer localQingganNum = -1;
	Integer localGuoxueNum = -1;

	Context context;
	ArrayList<CollegeSubjectBean> datas;
	OnItemClickSubjectListener onItemClickSubjectListener;

	public TypeCourseRvAdapter(Context context,
							   ArrayList<CollegeSubjectBean> datas) {
		this.context = context;
		this.datas = datas;

		// 图片加载
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * Leaves localNum and the per-type thresholds as they are, so the new list is compared against
	 * the thresholds already loaded.
	 */
	public void setDatas(ArrayList<CollegeSubjectBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * With -2 the method first reads the six stored thresholds and only then overwrites the
	 * preferences with typeNum's values. This screen therefore compares against the previously
	 * stored values, and the next call reads the new ones. Example: stored "one" is 40 and
	 * typeNum.getGuanli() is 45. This adapter uses 40, so type "1" courses with ids 41 to 45 get
	 * the icon, and the next call reads 45.
	 */
	public void setLocalNum(Integer localNum, CollegeTypeNum typeNum) {
		this.localNum = localNum;
		if (localNum == -2) {
			// 先读取上次存储的值，再存入本次的值
			localGuanliNum = PreferenceUtil.getIntWithDefault(context,
					"one", -1);
			localZhichangNum = PreferenceUtil.getIntWithDefault(context,
					"four", -1);
			localJinrongNum = PreferenceUtil.getIntWithDefault(context,
					"five", -1);
			localYingxiaoNum = PreferenceUtil.getIntWithDefault(context,
					"two", -1);
			localQingganNum = PreferenceUtil.getIntWithDefault(context,
					"three", -1);
			localGuoxueNum = PreferenceUtil.getIntWithDefault(context,
					"six", -1);
			// With a null typeNum the stored thresholds are still read but the preferences are
			// left unchanged.
			if (typeNum != null) {
				PreferenceUtil.putInt2(context, "one", typeNum.getGuanli());
				PreferenceUtil.putInt2(context, "four", typeNum.getZhichang());
				PreferenceUtil.putInt2(context, "five", typeNum.getJinrong());
				PreferenceUtil.putInt2(context, "two", typeNum.getYingxiao());
				PreferenceUtil.putInt2(context, "three", typeNum.getQinggan());
				PreferenceUtil.putInt2(context, "six", typeNum.getGuoxue());
			}

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.item_type_course_rv, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final CollegeSubjectBean collegeSubjectBean = datas.get(position);

		// The divider is hidden only on the first row, so dividers appear between rows but not
		// above the list.
		if (position == 0) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}

		viewHolder.courseTitle.setText(collegeSubjectBean.getTitle());
		ImageLoader.getInstance().displayImage(collegeSubjectBean.getImg(),
				viewHolder.coursePic, options, null);

		// 标签:1为已购
		if (1 == collegeSubjectBean.getIs_bought()) {
			viewHolder.courseLabel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.courseLabel.setVisibility(View.GONE);
		}

		// 2为按年订阅，其他为单独购买
		if ("2".equals(collegeSubjectBean.getKeytype())) {
			viewHolder.coursePrice.setText("¥"
					+ UIUtil.getPriceNo0(collegeSubjectBean.getPrice()) + "/年");
			viewHolder.courseSubscribe.setText(collegeSubjectBean.getCount()
					+ "人订阅");
			// INVISIBLE rather than GONE keeps the original-price view's space in the layout, so
			// the row does not shift when there is no original price.
			if (UIUtil.priceIsNull(collegeSubjectBean.getOriginal_price())) {
				viewHolder.originalPrice.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.originalPrice.setVisibility(View.VISIBLE);
				viewHolder.originalPrice.setText("¥"
						+ UIUtil.getPriceNo0(collegeSubjectBean
								.getOriginal_price()) + "/年");
				UIUtils.setDeleteLine(viewHolder.originalPrice);
			}
		} else {
			viewHolder.coursePrice.setText("¥"
					+ UIUtil.getPriceNo0(collegeSubjectBean.getPrice()));
			viewHolder.courseSubscribe.setText(collegeSubjectBean.getCount()
					+ "人购买");
			if (UIUtil.priceIsNull(collegeSubjectBean.getOriginal_price())) {
				viewHolder.originalPrice.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.originalPrice.setVisibility(View.VISIBLE);
				viewHolder.originalPrice
						.setText("¥"
								+ UIUtil.getPriceNo0(collegeSubjectBean
										.getOriginal_price()));
				UIUtils.setDeleteLine(viewHolder.originalPrice);
			}
		}

		// 课程ID大于对应的最新课程ID时显示新标记
		if (localNum != -1) {
			if (-2 == localNum) {
				if ("1".equals(collegeSubjectBean.getType())) {
					setNewIconIsShow(viewHolder, collegeSubjectBean,
							localGuanliNum);
				} else if ("2".equals(collegeSubjectBean.getType())) {
					setNewIconIsShow(viewHolder, collegeSubjectBean,
							localYingxiaoNum);
				} else if ("3".equals(collegeSubjectBean.getType())) {
					setNewIconIsShow(viewHolder, collegeSubjectBean,
							localQingganNum);
				} else if ("4".equals(collegeSubjectBean.getType())) {
					setNewIconIsShow(viewHolder, collegeSubjectBean,
							localZhichangNum);
				} else if ("5".equals(collegeSubjectBean.getType())) {
					setNewIconIsShow(viewHolder, collegeSubjectBean,
							localJinrongNum);
				} else if ("6".equals(collegeSubjectBean.getType())) {
					setNewIconIsShow(viewHolder, collegeSubjectBean,
							localGuoxueNum);
				} else {
					viewHolder.courseIsNew.setVisibility(View.GONE);
				}
			} else {
				if (Integer.parseInt(collegeSubjectBean.getId()) > localNum) {
					viewHolder.courseIsNew.setVisibility(View.VISIBLE);
				} else {
					viewHolder.courseIsNew.setVisibility(View.GONE);
				}
			}
		} else {
			viewHolder.courseIsNew.setVisibility(View.GONE);
		}

		// The listener field is read at click time, so a listener set after binding still receives
		// taps.
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickSubjectListener != null) {
					onItemClickSubjectListener.clickTitleSubjectListener(
							collegeSubjectBean.getId(),
							collegeSubjectBean.getTitle());
				}
			}
		});

	}

	/**
	 * A threshold of -1 means nothing is stored for that type. The icon then stays hidden instead
	 * of marking every course as new.
	 */
	private void setNewIconIsShow(ViewHolder viewHolder,
			CollegeSubjectBean bean, int localTypeNum) {
		if (localTypeNum != -1) {
			if (Integer.parseInt(bean.getId()) > localTypeNum) {
				viewHolder.courseIsNew.setVisibility(View.VISIBLE);
			} else {
				viewHolder.courseIsNew.setVisibility(View.GONE);
			}
		} else {
			viewHolder.courseIsNew.setVisibility(View.GONE);
		}
	}

	public void setOnItemClickSubjectListener(OnItemClickSubjectListener l) {
		this.onItemClickSubjectListener = l;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the list shows no rows.
		return datas == null ? 0 : datas.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public View line;
		public RoundImageView coursePic;
		public ImageView courseLabel;
		public ImageView courseIsNew;
		public TextView courseTitle;
		public TextView courseSubscribe;
		public TextView coursePrice;
		public TextView originalPrice;

		public ViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			this.line = rootView.findViewById(R.id.line);
			this.coursePic = (RoundImageView) rootView
					.findViewById(R.id.coursePic);
			this.courseLabel = (ImageView) rootView
					.findViewById(R.id.courseLabel);
			this.courseIsNew = (ImageView) rootView
					.findViewById(R.id.courseIsNew);
			this.courseTitle = (TextView) rootView
					.findViewById(R.id.courseTitle);
			this.courseSubscribe = (TextView) rootView
					.findViewById(R.id.courseSubscribe);
			this.coursePrice = (TextView) rootView
					.findViewById(R.id.coursePrice);
			this.originalPrice = (TextView) rootView
					.findViewById(R.id.originalPrice);
		}
	}

	/**
	 * Row-tap callback; receives the course id and title of the tapped row.
	 */
	public interface OnItemClickSubjectListener {
		void clickTitleSubjectListener(String subjectId, String title);
	}
}
