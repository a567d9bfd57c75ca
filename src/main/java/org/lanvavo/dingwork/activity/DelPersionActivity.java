/*
 * Shows the users passed in the intent extra "userselList" and lets the user remove them one at a
 * time. The adapter receives del_listener, and each delete tap edits the shared userselList and
 * the RecyclerView in place. When the user leaves and at least one user was removed, the shortened
 * list goes back to the caller as "add_users" with RESULT_OK. The title text is chosen from the
 * intent flags read in getExras.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.LianxirenListAdapter4;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.RecyclerScrollListener;

import xtom.frame.http.HttpRequest;

public class DelPersionActivity extends BaseActivity {
	private TextView title;
	private ImageButton left;
	private Button right;
	private String titlestr;

	private LianxirenListAdapter4 mAdapter;
	/**
	 * Read from the "canedit_persion" extra and handed to the adapter once, when it is built.
	 */
	private boolean can_edit = false;
	private boolean exetype = false;// 执行
	private boolean seldingtype = false;// 删除人员

	/**
	 * Set only by del_listener after a real removal; onKeyBack uses it to decide whether to return
	 * a result.
	 */
	private boolean changed = false;

	/**
	 * The same list is shown by the adapter and edited by del_listener; getExras ensures it is
	 * never null.
	 */
	private ArrayList<SimpleUser> userselList;

	private RecyclerView mRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_delmember);
		super.onCreate(savedInstanceState);
		// fill_list dereferences mRecyclerView and passes userselList to the adapter, so findView
		// and getExras must already have run by this point.
		fill_list();
	}

	/**
	 * The null check means the adapter and RecyclerView are wired only once, however often this is
	 * called.
	 */
	private void fill_list() {

		if (mAdapter == null) {

			mAdapter = new LianxirenListAdapter4(DelPersionActivity.this, userselList, can_edit);
			ArrayList<NoteName> list = getApplicationContext().getnote_names();
			mAdapter.setnote_names(list);
			mAdapter.setdel_listener(del_listener);

			mRecyclerView.setOnScrollListener(new RecyclerScrollListener(ImageLoader.getInstance(), true, true));
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		}
	}

	@Override
	protected boolean onKeyBack() {
		// With no removal, setResult is never called, so the caller gets Android's default
		// RESULT_CANCELED and no data.
		if (changed) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("add_users", userselList);
			setResult(Activity.RESULT_OK, data);
			DelPersionActivity.this.finish();
		} else {
			DelPersionActivity.this.finish();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

	}

	@Override
	protected void getExras() {
		userselList = getIntent().getParcelableArrayListExtra("userselList");

		if (userselList == null)
			userselList = new ArrayList<SimpleUser>();

		can_edit = getIntent().getBooleanExtra("canedit_persion", false);

		exetype = getIntent().getBooleanExtra("exetype", false);
		seldingtype = getIntent().getBooleanExtra("seldingtype", false);

		titlestr = mIntent.getStringExtra("titlestr");
	}

	@Override
	protected void setListener() {

		// Title priority is seldingtype, then exetype, then a non-empty titlestr, then the
		// fallback text.
		if (seldingtype) {
			title.setText("删除人员");
		} else if (exetype) {
			title.setText("执行");
		} else {
			if (!isNull(titlestr)) {
				title.setText(titlestr);
			} else {
				title.setText("抄送/汇报");
			}
		}

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title's left button behaves exactly like the back key, so the result is
				// returned the same way.
				onKeyBack();

			}
		});
		right.setVisibility(View.GONE);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseresult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseresult) {

	}

	private View.OnClickListener del_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter must tag each delete view with its SimpleUser; rows are matched by
			// client_id, not by object identity.
			SimpleUser user = (SimpleUser) v.getTag();
			String client_id = user.getClient_id();
			boolean find = false;
			int postion = 0;

			int index = 0;

			// Finds the first entry with the same client_id; if none matches, nothing is removed
			// and changed stays false.
			for (SimpleUser user1 : userselList) {
				if (client_id.equals(user1.getClient_id())) {
					find = true;
					postion = index;
					break;
				}
				index++;
			}

			// The size is taken before removal so the neighbour checks below use the old length.
			int length = userselList.size();
			if (find) {
				userselList.remove(postion);

				// When the last user is removed, the list is hidden instead of animating the
				// removal.
				if (userselList.size() == 0) {
					mRecyclerView.setVisibility(View.GONE);
				} else {
					mAdapter.notifyItemRemoved(postion);

					// Removing row 0 of 3 makes the old row 1 the new first row, so position 0 is
					// re-bound.
					if (postion == 0 && length > 1)
						mAdapter.notifyItemChanged(0);
					// Removing row 2 of 3 makes row 1 the new last row, so length - 2 = 1 is
					// re-bound.
					if ((postion == length - 1) && length >= 2)
						mAdapter.notifyItemChanged(length - 2);
				}

				changed = true;

			}

		}
	};

}
