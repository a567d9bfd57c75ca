/*
 * Shows the approval names the server returns for the group passed in, and hands the tapped one
 * onward. onCreate sets up the list and starts the request, and the reply fills the adapter. The
 * adapter sends item taps back to onClick, which reads the ApproveTitle from the view's tag. With
 * fromProcess set, the choice goes back to the caller as a result; otherwise it opens
 * ApproveProcessActivity for the group.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.ApproveTitleAdapter;
import org.lanvavo.dingwork.approve.data.ApproveTitle;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 选择审批名称
 */
public class ApproveTitleListActivity extends BaseCompatActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private ImageButton back;
	private TextView title;
	private ProgressBar progressbar;
	private View emptytxt;
	private Group groupinfo;
	private ImageButton right;
	private boolean fromgroup = false;
	private String entry;
	private int chat_type;
	private String chat_targetId;
	private int from;
	/**
	 * When true, a tapped title is returned through setResult under "approveTitle" and this screen
	 * closes, instead of opening the process screen.
	 */
	private boolean fromProcess = false;

	/**
	 * Handed to the adapter so the list can show which title was already chosen.
	 */
	private ApproveTitle seledApproveTitle;
	/**
	 * Guards the process-screen branch of onClick: set on a tap and cleared 500 ms later, so taps
	 * in between are ignored.
	 */
	private boolean cannot_click = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_type_activity);

		LinearLayoutManager mManager = new LinearLayoutManager(this);
		mManager.setOrientation(OrientationHelper.VERTICAL);
		// recyclerView and groupinfo are read right after super.onCreate, so the base class must
		// have run findView and getExras by this point.
		recyclerView.setLayoutManager(mManager);

		getApprovalTypes();
	}

	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = mIntent.getParcelableExtra("groupinfo");

		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");

		// 3 is the value used when the caller sends no "from" extra.
		from = mIntent.getIntExtra("from", 3);

		fromProcess = mIntent.getBooleanExtra("fromProcess", false);
		seledApproveTitle = mIntent.getParcelableExtra("seledApproveTitle");

	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		recyclerView = (RecyclerView) findViewById(R.id.recy);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptytxt = findViewById(R.id.emptytxt);

	}

	@Override
	protected void setListener() {
		right.setVisibility(View.GONE);

		back.setOnClickListener(this);
		title.setText("审批类型");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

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

	/**
	 * Posts the current user id and the group id as "tid", so groupinfo must be non-null. The
	 * reply is parsed into a list of ApproveTitle.
	 */
	private void getApprovalTypes() {

		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", getCurrentUser().getId());
		map.put("tid", groupinfo.getGroup_id());
		getDataFromServer("https://approval.service.example/app/Approvaltype/index", map, new HttpCallback() {

			@Override
			public Object parse(JSONObject jsonobj) throws DataParseException {

				return new NewResult<>(jsonobj, ApproveTitle.class);
			}

			@Override
			public void onSuccess(HttpRequest req, NetResponse result) {
				List<ApproveTitle> approvetypes = ((NewResult<ApproveTitle>) result).getDatas();
				setAdapter(approvetypes);
			}

			@Override
			public void onFailure(HttpRequest req, NetResponse result) {

				ToastUtil.showToast(mContext, result.getMsg());
			}

			@Override
			public void onBefore() {

			}

			@Override
			public void onAfter() {
				// Runs after the request ends, whether it succeeded or failed, so the progress bar
				// never stays up.
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onNetFailure(HttpRequest req) {
				super.onNetFailure(req);

			}

		});

	}

	/**
	 * With an empty list nothing changes, so the views keep the visibility the layout gave them.
	 */
	private void setAdapter(List<ApproveTitle> approvetypes) {
		if (approvetypes.size() != 0) {
			recyclerView.setVisibility(View.VISIBLE);
			ApproveTitleAdapter adapter = new ApproveTitleAdapter(mContext, approvetypes);

			// Item views report here with id item_layout, which onClick handles.
			adapter.setItemclicklistener(this);
			adapter.setSeledApproveTitle(seledApproveTitle);
			recyclerView.setAdapter(adapter);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:

			finish();
			break;
		// The adapter stores the row's ApproveTitle in the view tag; the cast relies on that.
		case R.id.item_layout:
			ApproveTitle title = (ApproveTitle) v.getTag();
			if (fromProcess) {
				Intent it = new Intent();
				it.putExtra("approveTitle", title);
				setResult(RESULT_OK, it);
				finish();
			} else {
				if (cannot_click) return;
				cannot_click = true;
				Intent i = new Intent(mContext, ApproveProcessActivity.class);
				i.putExtra("groupinfo", groupinfo);
				i.putExtra("approveTitle", title);
				startActivity(i);
				// 防止短时间内重复点击
				back.postDelayed(new Runnable() {
					@Override
					public void run() {
						cannot_click = false;
					}
				}, 500L);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult resulb) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult resulb) {

	}

}
