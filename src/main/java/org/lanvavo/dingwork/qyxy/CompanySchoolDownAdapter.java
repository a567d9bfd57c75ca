/*
 * RecyclerView adapter that renders the download list, one row per lesson. Each row shows a
 * section header where the download state changes, the lesson details, a study-status icon and a
 * type-colour swatch. Headers appear once per group only because the activity passes a list
 * already sorted by `downfinish`. A single shared click listener reads the lesson from the row's
 * tag and opens either the finished-files screen or the in-progress screen.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.QyxyLesson;
import org.lanvavo.dingwork.util.BaseUtil;

public class CompanySchoolDownAdapter extends
		RecyclerView.Adapter<CompanySchoolDownAdapter.MyViewHolder> {

	private List<QyxyLesson> lessons;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The offset is 0, so adapter positions map directly to list indices.
	 */
	private static final int First_item_index = 0;
	private float[] cornres;

	public CompanySchoolDownAdapter(Context context, List<QyxyLesson> lessons) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.lessons = lessons;
		float radiu = BaseUtil.dp2px(context.getResources(), 3);
		// Eight radii in `GradientDrawable` order (top-left, top-right, bottom-right, bottom-left,
		// as x/y pairs), so only the left corners are rounded, by 3dp.
		cornres = new float[] { radiu, radiu, 0, 0, 0, 0, radiu, radiu };
	}

	/**
	 * Does not notify; the caller must call `notifyDataSetChanged`.
	 */
	public void setLessons(List<QyxyLesson> lessons) {
		this.lessons = lessons;
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of throwing.
		if (lessons == null) {
			return 0;
		}
		return lessons.size() - First_item_index;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		QyxyLesson lesson = lessons.get(position + First_item_index);
		boolean showtitile = true;
		// Row 0 always gets a header; any later row gets one when its `downfinish` differs from
		// the row above. For example, values 0,0,1 give headers at positions 0 and 2.
		if (position > 0) {
			QyxyLesson lesson2 = lessons.get(position + First_item_index - 1);
			showtitile = lesson2.getDownfinish() != lesson.getDownfinish();
		}
		if (showtitile) {
			// `downfinish` 0 shows the in-progress header; any other value shows the completed
			// header.
			if (lesson.getDownfinish() == 0) {
				holder.downtitle.setText("正在下载");
			} else {
				holder.downtitle.setText("已完成");
			}
			holder.downtitle.setVisibility(View.VISIBLE);
		} else {
			holder.downtitle.setVisibility(View.GONE);
		}
		holder.lesson_name.setText(lesson.getLesson_name());
		holder.lesson_author.setText(lesson.getAuthor());
		holder.lesson_book.setText("《" + lesson.getLesson_book_name() + "》");
		// With no business name the placeholder text is set, but the line is then hidden.
		holder.lesson_company.setText("企业: "
				+ (TextUtils.isEmpty(lesson.getBusiness_name()) ? "未知" : lesson
						.getBusiness_name()));
		holder.lesson_company
				.setVisibility(TextUtils.isEmpty(lesson.getBusiness_name()) ? View.GONE
						: View.VISIBLE);
		String status = lesson.getStatus();
		// Only these three exact status strings get an icon. Any other value, or null, clears the
		// image so a recycled row does not keep the previous lesson's icon.
		if ("已学".equals(status)) {
			holder.lesson_flag.setImageResource(R.drawable.qyxy_yx);
		} else if ("未学".equals(status)) {
			holder.lesson_flag.setImageResource(R.drawable.qyxy_wx);
		} else if ("未完".equals(status)) {
			holder.lesson_flag.setImageResource(R.drawable.qyxy_wj);
		} else {
			holder.lesson_flag.setImageDrawable(null);
		}
		String time = BaseUtil.getDuration(lesson.getLength());
		// A zero duration is shown as the unknown placeholder instead of "0 seconds".
		if ("0秒".equals(time)) {
			time = "未知";
		}
		holder.lesson_length.setText("时长: " + time);
		// known type colours have a prepared background, others are drawn
		switch (lesson.getType_color_rgb()) {
		case -3492166:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_10);
			break;
		case -10058604:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_9);
			break;
		case -4347240:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_8);
			break;
		case -6450043:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_7);
			break;
		case -7568493:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_6);
			break;
		case -7497084:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_5);
			break;
		case -6317667:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_4);
			break;
		case -8287070:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_3);
			break;
		case -5272433:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_2);
			break;
		case -5263697:
			holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_1);
			break;
		default:
			// A fresh drawable per bind, filled with the lesson's colour and using the
			// left-rounded corner radii.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(lesson.getType_color_rgb());
			drawable.setCornerRadii(cornres);
			holder.lesson_color.setImageDrawable(drawable);
			break;
		}
		// The tag is how the one shared listener knows which lesson was tapped.
		holder.lesson_item.setTag(lesson);
		holder.lesson_item.setOnClickListener(itemclicklistener);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			QyxyLesson lesson = (QyxyLesson) v.getTag();
			// Only `downfinish` 1 opens the finished-files screen; any other value opens the
			// in-progress screen. Both receive the course id as `parentId` and the lesson name as
			// `titlestr`.
			if (lesson.getDownfinish() == 1) {
				Intent intent = new Intent(mContext, FilesDownedActivity.class);
				intent.putExtra("parentId", lesson.getCid());
				intent.putExtra("titlestr", lesson.getLesson_name());
				mContext.startActivity(intent);

			} else {
				Intent intent = new Intent(mContext,
						FilesDowningActivity.class);
				intent.putExtra("parentId", lesson.getCid());
				intent.putExtra("titlestr", lesson.getLesson_name());
				mContext.startActivity(intent);
			}

		}
	};
	QyxyLesson closeQyxyLesson;

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		return new MyViewHolder(mInflater.inflate(
				R.layout.listitem_lessondown, parent, false));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's views from `listitem_lessondown` so binding does not look them up again.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView downtitle;
		TextView lesson_name;
		TextView lesson_author;
		TextView lesson_book;
		TextView lesson_company;
		TextView lesson_length;
		ImageView lesson_color;
		ImageView lesson_flag;
		View lesson_item;

		public MyViewHolder(View itemView) {
			super(itemView);
			downtitle = (TextView) itemView.findViewById(R.id.downtitle);
			lesson_name = (TextView) itemView.findViewById(R.id.lesson_name);
			lesson_author = (TextView) itemView.findViewById(R.id.lesson_author);
			lesson_book = (TextView) itemView.findViewById(R.id.lesson_book);
			lesson_length = (TextView) itemView.findViewById(R.id.lesson_length);
			lesson_company = (TextView) itemView.findViewById(R.id.lesson_company);
			lesson_color = (ImageView) itemView.findViewById(R.id.lesson_color);
			lesson_flag = (ImageView) itemView.findViewById(R.id.lesson_flag);
			lesson_item = itemView.findViewById(R.id.lesson_item);
		}
	}

}
