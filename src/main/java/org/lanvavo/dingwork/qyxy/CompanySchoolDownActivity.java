/*
 * Shows the current user's locally stored lesson downloads, grouped by download state and tagged
 * with each course's study status from the server. `onCreate` loads the lessons from LitePal and
 * sends one status request (id 410) for all their course ids. `callBackForServerData` turns the
 * reply into `CourseStatus` objects, copies them onto the lessons and calls `filllist`, which
 * hides the progress bar and shows either the list or the empty view. Every failure path also
 * calls `filllist`, so the spinner is always cleared. A local "lesson completed" broadcast reloads
 * the lessons and reapplies the statuses already fetched.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.QyxyLesson;
import org.lanvavo.dingwork.util.MD5;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class CompanySchoolDownActivity extends BaseCompatActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	protected XRecyclerView mRecyclerView;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private List<QyxyLesson> lessons;
	/**
	 * The latest statuses from the 410 reply; they are kept so that lessons reloaded later can be
	 * tagged again without another request.
	 */
	private ArrayList<CourseStatus> courseStatuses;
	private TextView emptyview;
	private ProgressBar progressbar;
	private CompanySchoolDownAdapter adapter;

	/**
	 * Sorts ascending by `downfinish`, so unfinished (0) lessons come before finished (1) ones.
	 * `Collections.sort` is stable, so within each group the reversed database order is kept.
	 */
	private Comparator<QyxyLesson> comparator_finish = new Comparator<QyxyLesson>() {

		@Override
		public int compare(QyxyLesson lhs, QyxyLesson rhs) {
			int f1 = lhs.getDownfinish();
			int f2 = rhs.getDownfinish();
			if (f1 > f2) {
				return 1;
			} else if (f2 == f1) {
				return 0;
			} else {
				return -1;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_recyclerview);
		getLessonData();
		getLesson_status();
		mFilter = new IntentFilter("org.lanvavo.dingwork.FilesDown.lesson.completed");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver is registered on the local broadcast manager and removed in `onDestroy`.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.FilesDown.lesson.completed".equals(action)) {
			// Reloading creates new lesson objects without statuses, which is why the cached
			// statuses are reapplied right after.
			getLessonData();
			setCourseStatus();
			// A visible progress bar means the first 410 reply has not arrived yet; that reply's
			// handler fills the list, so refreshing here is skipped.
			if (progressbar.getVisibility() == View.GONE) {
				filllist();
			}
		}
	}

	private void getLessonData() {
		// Matches rows whose `uids` column contains "m", the user id, and a comma. For example,
		// user id 12 matches a value containing "m12,".
		lessons = LitePal.where("uids like ?",
				"%m" + this.getCurrentUser().getId() + ",%").find(QyxyLesson.class);
		Collections.reverse(lessons);
		Collections.sort(lessons, comparator_finish);
	}

	private void getLesson_status() {
		// With no lessons there is nothing to ask the server, so the empty view is shown at once.
		if (lessons == null || lessons.size() == 0) {
			filllist();
			return;
		}
		int size = lessons.size();
		int index = 0;
		String courseIds = "";
		// Builds a comma-separated id list with no trailing comma. For example, cids 5, 7 and 9
		// give "5,7,9".
		for (QyxyLesson lesson : lessons) {
			if (index < size - 1) {
				courseIds = courseIds + lesson.getCid() + ",";
			} else {
				courseIds = courseIds + lesson.getCid();
			}
			index++;
		}
		long t = System.currentTimeMillis() / 1000;
		// request signature: md5 of key|path|timestamp|version
		String sign = new MD5()
				.getMD5Str("YOUR_APP_KEY|service/v1/getCourseStatusByID|" + t
						+ "|v1");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sign", sign);
		map.put("timestamp", String.valueOf(t));
		map.put("version", "v1");
		map.put("course_id", courseIds);
		map.put("user_id", getCurrentUser().getId());

		// The request id 410 is what the server callbacks switch on.
		HttpRequest request = new HttpRequest(
				410,
				"http://college.example/m/service/v1/getCourseStatusByID", map) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<CourseStatus>(json) {

					@Override
					public CourseStatus parse(JSONObject jsonObject)
							throws DataParseException {
						return new CourseStatus(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * The adapter is created once. Later calls swap in the current list and notify, because
	 * `getLessonData` replaces the list object.
	 */
	private void filllist() {
		progressbar.setVisibility(View.GONE);
		if (lessons == null || lessons.size() == 0) {
			emptyview.setVisibility(View.VISIBLE);
		} else {
			emptyview.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CompanySchoolDownAdapter(mContext, lessons);
				mRecyclerView.setAdapter(adapter);
			} else {
				adapter.setLessons(lessons);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		super.callBackForServerData(request, data);
		int id = request.getId();
		switch (id) {
		case 410:
			try {
				// The raw response string is parsed again here, rather than using the `MResult`
				// built by `parse`.
				JSONObject jsonObject = new JSONObject(data);
				int errcode = jsonObject.getInt("errcode");
				// A non-zero `errcode`, a missing or non-array `data`, or a JSON error still fills
				// the list, just without statuses.
				if (errcode == 0) {
					if (jsonObject.has("data")
							&& jsonObject.get("data") instanceof JSONArray) {
						JSONArray array = jsonObject.getJSONArray("data");
						courseStatuses = new ArrayList<CourseStatus>();
						for (int i = 0; i < array.length(); i++) {

							// Items that fail to parse are skipped; the rest are still applied.
							try {
								CourseStatus status = new CourseStatus(
										array.getJSONObject(i));
								courseStatuses.add(status);
							} catch (DataParseException e) {
								e.printStackTrace();
							}
						}
						setCourseStatus();
					}
					filllist();
				} else {
					filllist();
				}
			} catch (JSONException e) {
				filllist();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Needs both lists to be non-empty. Each status is copied onto the first lesson with an equal
	 * course id; statuses without a matching lesson are ignored, and lessons without a status keep
	 * their current value.
	 */
	private void setCourseStatus() {
		if (courseStatuses == null || courseStatuses.size() == 0) {
			return;
		}
		if (lessons == null || lessons.size() == 0) {
			return;
		}
		for (CourseStatus status : courseStatuses) {
			for (QyxyLesson lesson : lessons) {
				if (status.getCourse_id().equals(lesson.getCid())) {
					lesson.setStatus(status.getStatus());
					break;
				}
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// A failed 410 request still fills the list so the progress bar is hidden.
		int id = request.getId();
		switch (id) {
		case 410:
			filllist();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected void callBackForGetDataFailed(int errcode, int httpId) {
		// Same for transport-level failures of request 410.
		switch (httpId) {
		case 410:
			filllist();
			break;

		default:
			break;
		}
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		emptyview = (TextView) findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		emptyview.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.empty_down_new, 0, 0);
		emptyview.setText("您还没有下载记录哟~");
		title.setText("下载");
		mRecyclerView.setEmptyView(emptyview);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(false);
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		mRecyclerView.refreshFail();
	}

}
