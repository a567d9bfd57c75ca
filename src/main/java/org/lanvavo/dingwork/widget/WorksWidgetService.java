package org.lanvavo.dingwork.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.util.PreferenceUtil;

/**
 * Feeds the works widget's list: the signed-in user's work of today (TodayWorksProvider). Each
 * row carries the extras that WorksAppWidgetProvider reads to open it.
 */
public class WorksWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WorksFactory(getApplicationContext());
	}

	private static class WorksFactory implements RemoteViewsFactory {
		private final Context context;
		private ArrayList<WorkList> works = new ArrayList<WorkList>();

		WorksFactory(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate() {
		}

		/**
		 * Today's work as TodayWorksProvider sorts it: what waits for the user, then what is under
		 * way. The system calls this on a binder thread; the provider answers from the IM's callback
		 * (and not at all while nobody is logged in).
		 */
		@Override
		public void onDataSetChanged() {
			String automaticlogin = PreferenceUtil.getString2(context, "automaticlogin");
			if (TextUtils.isEmpty(automaticlogin) || "off".equals(automaticlogin)) {
				works = new ArrayList<WorkList>();
				return;
			}
			final TodayWorksProvider provider = TodayWorksProvider.get(context);
			final CountDownLatch done = new CountDownLatch(1);
			provider.cal_TodayWorks(new GetWorkDoneListener() {
				@Override
				public void getdone() {
					done.countDown();
				}
			});
			try {
				done.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ArrayList<WorkList> today = new ArrayList<WorkList>(provider.get_waitlist());
			today.addAll(provider.get_dolist());
			works = today;
		}

		@Override
		public void onDestroy() {
			works.clear();
		}

		@Override
		public int getCount() {
			return works.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			WorkList work = works.get(position);
			RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.layout_widget_works_item);
			String text = TextUtils.isEmpty(work.content) ? work.period_summary_name : work.content;
			row.setTextViewText(R.id.widget_item_content, text);
			Intent fillIn = new Intent();
			fillIn.putExtra("category", work.category);
			fillIn.putExtra("id", work.id);
			fillIn.putExtra("work_creattime", work.local_create_time);
			fillIn.putExtra("bmultiwork", work.multi_task_id > 0);
			fillIn.putExtra("multi_task_id", work.multi_task_id);
			fillIn.putExtra("workcontent", work.content);
			fillIn.putExtra("workgroup_id", work.workgroup_id);
			fillIn.putExtra("period_summary_name", work.period_summary_name);
			row.setOnClickFillInIntent(R.id.widget_item_content, fillIn);
			return row;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
}
