/*
 * Lets the user reorder the departments passed in as "departlist" by long-press dragging rows in a
 * RecyclerView. Each drag swaps entries in departlist itself. The confirm button or the save
 * button then sends the ids, in their new order, to the sort endpoint as request 317. On success,
 * each group gets a 1-based order_num, which is written to the local group database. A workgroup
 * change is then broadcast, and the reordered list is returned to the caller with RESULT_OK.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.DepartmentRecyclerAdapter;
import org.lanvavo.dingwork.adapter.DepartmentRecyclerAdapter.ViewHolder1;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class DepartmentSortActivity extends BaseCompatActivity implements View.OnClickListener {
	private ImageButton back;
	private Button right;
	private TextView title;
	private Button savebtn;
	private DepartmentRecyclerAdapter mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * Holds the current on-screen order of the departments; adapter position p corresponds to
	 * index p - 1 here, because adapter row 0 is not a department.
	 */
	private ArrayList<Group> departlist;
	private String company_id;
	/**
	 * Taken from the first department, and sent as the parent of every id in the sort request;
	 * stays null when the list is missing or empty.
	 */
	private String parent_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_sort);
		// The layout manager is set here, before filllistdate attaches the adapter and the drag
		// helper.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		filllistdate();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		savebtn = (Button) findViewById(R.id.savebtn);
		mRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
	}

	@Override
	protected void getExras() {
		departlist = mIntent.getParcelableArrayListExtra("departlist");
		if (departlist != null && departlist.size() > 0) {
			company_id = departlist.get(0).getCompany_id();
			parent_id = departlist.get(0).getParent_id();
		}
	}

	@Override
	protected void setListener() {
		title.setText("排序");
		right.setText(R.string.confirm);
		right.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Both the title's confirm button and the save button send the same sort request.
		switch (v.getId()) {
		case R.id.button_title_left:
			onKeyBack();
			break;
		case R.id.button_title_right:
			sortList();
			break;

		case R.id.savebtn:

			sortList();

			break;

		}
	}

	private void filllistdate() {
		if (mAdapter == null) {
			mAdapter = new DepartmentRecyclerAdapter(mContext, departlist);

			mRecyclerView.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
		}

		// Dragging starts on a long press; onMove keeps departlist in step with the rows on
		// screen.
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public boolean isLongPressDragEnabled() {
				return true;
			}

			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

				// No swipe directions are enabled, so onSwiped is not reached and rows can only be
				// dragged up or down.
				final int swipeFlags = 0;
				final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
				return makeMovementFlags(dragFlags, swipeFlags);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

				int fromPosition = source.getAdapterPosition();
				int toPosition = target.getAdapterPosition();
				// Adapter row 0 is not a department, so a drag that involves it is accepted
				// without changing the list.
				if (toPosition == 0 || fromPosition == 0) {
					return true;
				}
				// Converts adapter positions to list indices. For example, dragging adapter row 3
				// onto row 2 swaps departlist[2] and departlist[1].
				fromPosition -= 1;
				toPosition -= 1;
				Collections.swap(departlist, fromPosition, toPosition);
				// Index of the last department; the visibility changes below move the last-row
				// decoration to whichever holder now sits at that index.
				int postion = departlist.size() - 1;

				// Move the "last item" decoration along with the swapped rows
				if (toPosition == postion) {
					if (target instanceof ViewHolder1) {
						ViewHolder1 holder = (ViewHolder1) target;
						holder.lastimg.setVisibility(View.GONE);
						holder.lineimg.setVisibility(View.VISIBLE);
						holder.bottomview.setVisibility(View.GONE);
					}
					if (source instanceof ViewHolder1) {
						ViewHolder1 holder = (ViewHolder1) source;
						holder.lastimg.setVisibility(View.VISIBLE);
						holder.lineimg.setVisibility(View.GONE);
						holder.bottomview.setVisibility(View.VISIBLE);
					}
				} else if (fromPosition == postion) {
					if (target instanceof ViewHolder1) {
						ViewHolder1 holder = (ViewHolder1) target;
						holder.lastimg.setVisibility(View.VISIBLE);
						holder.lineimg.setVisibility(View.GONE);
						holder.bottomview.setVisibility(View.VISIBLE);
					}

					if (source instanceof ViewHolder1) {
						ViewHolder1 holder = (ViewHolder1) source;
						holder.lastimg.setVisibility(View.GONE);
						holder.lineimg.setVisibility(View.VISIBLE);
						holder.bottomview.setVisibility(View.GONE);
					}
				}
				// The adapter is told about the move directly, and false is returned; the list has
				// already been updated by the swap above.
				mAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

			}
		});

		itemTouchHelper.attachToRecyclerView(mRecyclerView);
	}

	private void sortList() {
		String sortdeparmenturl = addCompanyWebService("departments" + "/sort");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parent_id", parent_id);
		// Joins the ids without a trailing comma. For example, groups 5, 9 and 2 give "5,9,2", and
		// an empty list gives "".
		String ids = "";
		int i = 0;
		int length = departlist.size();
		for (Group group : departlist) {
			if (i == length - 1) {
				ids += group.getGroup_id();
			} else {
				ids += group.getGroup_id() + ",";
			}
			i++;
		}
		params.put("departments", ids);
		HttpRequest request = new HttpRequest(317, sortdeparmenturl, params) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		if (request.getId() == 317) {
			// A progress dialog covers request 317 from send to response, and callAfterDataBack
			// removes it.
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 317) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseresult) {
		if (request.getId() == 317) {
			// The 1-based order follows the confirmed list, so "5,9,2" gives group 5 order 1,
			// group 9 order 2 and group 2 order 3; the same numbers are then stored locally.
			int i = 1;
			for (Group group : departlist) {
				group.setOrder_num(i);
				i++;
			}
			GroupListDBClient groupdb = GroupListDBClient.get(mappContext);
			groupdb.setSortNum(getLoginUser().getId(), departlist);
			LocalBroadcastManager.getInstance(DepartmentSortActivity.this)
					.sendBroadcast(new Intent("org.lanvavo.dingwork.workgroup.changed"));
			ToastUtil.showToast(mContext, "排序成功");
			mIntent.putExtra("departlist", departlist);
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseresult) {
		// On failure the dragged order is kept on screen and the activity stays open, so the user
		// can try again.
		if (request.getId() == 317) {
			ToastUtil.showToast(mContext, baseresult.getMsg());
		}
	}
}
