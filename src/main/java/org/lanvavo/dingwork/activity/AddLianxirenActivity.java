/*
 * Shows a list of nearby users who can be added as contacts, fetched page by page from the server
 * using the device's longitude and latitude. On creation it either waits for a fresh location or
 * reuses the stored position and fetches at once. A fresh location arrives as a broadcast, after
 * the fine-location permission if that is needed, and only then is the first page requested. Each
 * request carries id 112 and the description "refresh" or "loadmore", which the base-class
 * callbacks use to decide how results are merged into nearusers and how the progress bar and list
 * footer react. The list rows use listeners for inviting a user, opening a profile and scanning a
 * QR code, and camera permission goes through the same permission callback.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AddLianxiRecyclerAdapter;
import org.lanvavo.dingwork.entity.InviteUser;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 添加联系人或者好友
 */
public class AddLianxirenActivity extends BaseCompatActivity {
	private XRecyclerView mRecyclerView;

	private AddLianxiRecyclerAdapter nearadapter;
	/**
	 * Backing list shared with the adapter; a refresh replaces its contents and a load-more
	 * appends to it.
	 */
	private ArrayList<SimpleUser> nearusers = new ArrayList<SimpleUser>();
	private ImageButton back;
	private Button right;
	private ProgressBar progressBar;
	private TextView title;
	private View search_lay;
	/**
	 * Zero-based page index sent as the "page" parameter; pull-to-refresh resets it to 0 and
	 * load-more increments it before the request.
	 */
	private int current_page = 0;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/**
	 * Holds the result of maybegetlocation(); when true a receiver is registered in onCreate, so
	 * this flag also guards the unregister call in onDestroy.
	 */
	private boolean regetloc;
	/**
	 * Coordinates are kept as strings and passed unchanged as the "lng" and "lat" request
	 * parameters.
	 */
	private String lng;
	private String lat;
	private boolean mloc_ing;
	private boolean mloc_fail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlianxi);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(llm);

		// Picks the startup path: true means wait for a new location fix, false means use the
		// position getPosition() already holds.
		regetloc = getApplicationContext().maybegetlocation();
		if (regetloc) {
			if (ContextCompat.checkSelfPermission(AddLianxirenActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Request code 100 routes the answer back to the location branch of
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(AddLianxirenActivity.this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						100);
			} else {
				getApplicationContext().nowgetlocation();
			}
			mFilter = new IntentFilter("org.lanvavo.dingwork.location");
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			// Registered whether or not permission was already granted, so a fix that arrives
			// after the permission dialog is still caught.
			registerReceiver(mReceiver, mFilter);
		} else {
			lng = getPosition().getLng();
			lat = getPosition().getLat();
			// A longitude string beginning with "0" is treated as no usable position, so no
			// request is made and the empty list is shown with load-more off.
			if (lng.startsWith("0")) {
				progressBar.setVisibility(View.GONE);
				locfailed();
			} else {
				getlistdata("refresh");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		// Code 100 is the location request from onCreate and 101 the camera request from the QR
		// listener; any other code goes to the superclass.
		if (permsRequestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				// Without location permission no fetch happens, and the empty list is shown
				// instead.
				mloc_fail = true;
				progressBar.setVisibility(View.GONE);
				locfailed();
			}
		} else if (permsRequestCode == 101) {

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);

			} else {

				ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(permsRequestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Runs on the location broadcast. Coordinates are reread from getPosition() and the first page
	 * requested only when the "success" extra is true; otherwise it takes the same failure path as
	 * a denied permission.
	 */
	private void handleEvent(Intent time_intent) {
		String action = time_intent.getAction();
		if ("org.lanvavo.dingwork.location".equals(action)) {
			mloc_ing = false;

			if (time_intent.getBooleanExtra("success", false)) {
				lng = getPosition().getLng();
				lat = getPosition().getLat();
				getlistdata("refresh");
			} else {
				mloc_fail = true;
				progressBar.setVisibility(View.GONE);
				locfailed();
			}

		}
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
	protected void onDestroy() {
		if (regetloc) {
			// Only unregisters when onCreate registered the receiver, because unregistering a
			// receiver that was never registered throws IllegalArgumentException.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {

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
		mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		search_lay = (View) findViewById(R.id.search_lay);
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

	}

	@Override
	protected void setListener() {
		title.setText(getResources().getString(R.string.add_persion3));
		right.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});

		search_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SearchPersionActivity.class);
				mContext.startActivity(intent);
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("entry", "search");
				MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);
			}
		});
		// A refresh restarts from page 0, and a load-more advances the page before requesting;
		// callBackForServerFailed undoes that advance if the load-more fails.
		mRecyclerView.setLoadingListener(new LoadingListener() {

			@Override
			public void onRefresh() {
				current_page = 0;
				getlistdata("refresh");
			}

			@Override
			public void onLoadMore() {
				current_page++;
				getlistdata("loadmore");
			}
		});

	}

	/**
	 * The type string becomes the request description and later decides whether the results
	 * replace or extend the list.
	 */
	private void getlistdata(String type) {
		String url = addSysWebService("system_service.php?action=get_nearuser_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());

		params.put("page", String.valueOf(current_page));
		params.put("lng", lng);
		params.put("lat", lat);
		HttpRequest httpRequest = new HttpRequest(
				112, url, params, type) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				// Each JSON item in the result is turned into a SimpleUser through this anonymous
				// parser.
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject json)
							throws DataParseException {
						return new SimpleUser(json);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 112:
			// Only a full refresh shows the central progress bar; a load-more relies on the list's
			// own footer.
			if ("refresh".equals(httpRequest.getDescription()))
				progressBar.setVisibility(View.VISIBLE);
			break;
		case 111:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 112:
			progressBar.setVisibility(View.GONE);
			break;
		case 111:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 112:
			MResult<SimpleUser> nearresult = (MResult<SimpleUser>) baseResult;
			ArrayList<SimpleUser> nearlist = nearresult.getObjects();
			// A refresh swaps out the whole list and closes the pull header. A load-more closes
			// the footer and appends any new items, so an empty page leaves the list unchanged.
			if ("refresh".equals(httpRequest.getDescription())) {
				nearusers.clear();
				nearusers.addAll(nearlist);
				mRecyclerView.refreshComplete();
			} else {
				mRecyclerView.loadMoreComplete();
				if (nearlist.size() > 0) {
					nearusers.addAll(nearlist);
				}
			}
			fill_list();
			// A full page means more data may follow: with a page size of 20, a page of 20 users
			// keeps load-more on, while a page of 7 turns it off.
			if (nearlist.size() >= getSysInitInfo().getSys_pagesize()) {
				mRecyclerView.setLoadingMoreEnabled(true);
			} else {
				mRecyclerView.setLoadingMoreEnabled(false);
			}
			break;
		case 111:
			ToastUtil.showToast(mappContext, "已成功发送请求!");
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void fill_list() {
		// The adapter and its three listeners are created once, on the first call; later calls
		// reuse it with the same list and only redraw it.
		if (nearadapter == null) {
			nearadapter = new AddLianxiRecyclerAdapter(mContext, nearusers);
			mRecyclerView.setAdapter(nearadapter);
			nearadapter.setaddlisener(addlistener_2);
			nearadapter.setitemlisener(itemlistener);
			nearadapter.setqrlisener(qrcodeclicklistener);
		} else {
			nearadapter.setList(nearusers);
			nearadapter.notifyDataSetChanged();
		}
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	private InviteUser addclient;

	private View.OnClickListener addlistener_2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row view's tag carries the SimpleUser that the row was bound to.
			final SimpleUser nearuser = (SimpleUser) v.getTag();
			// String.valueOf turns a workgroup id of 0 into "0", which InviteToTeam treats as no
			// group.
			String workgroup_id = String.valueOf(nearuser.getworkgroup_id());

			addclient = new InviteUser(nearuser.getClient_id(),
					nearuser.getNickname(), nearuser.getmobile(),
					workgroup_id, nearuser.getNickname());
			InviteToTeam(addclient);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "nearby_dfriend");
			MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);
		}
	};
	private View.OnClickListener itemlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser nearuser = (SimpleUser) v.getTag();
			// An is_added value of 1 opens HomePageActivity with only the id. Any other value
			// opens HomePageActivity2 with the user's details passed as extras, marked as coming
			// from the nearby list with fromtype 2.
			if (nearuser.getis_added() == 1) {
				Intent intent = new Intent(mappContext, HomePageActivity.class);
				intent.putExtra("useridstr", nearuser.getClient_id());
				startActivity(intent);
			} else {
				Intent intent = new Intent(mappContext,
						HomePageActivity2.class);
				intent.putExtra("useravatorstr", nearuser.getAvatar());
				intent.putExtra("useravatar_large",nearuser.getAvatar_large());
				intent.putExtra("usernamestr", nearuser.getNickname());
				intent.putExtra("usernicknamestr", nearuser.getNickname());
				intent.putExtra("useridstr", nearuser.getClient_id());
				intent.putExtra("usercode", nearuser.getusercode());
				intent.putExtra("usermobile", nearuser.getmobile());
				intent.putExtra("userposition", nearuser.getcity_name());
				intent.putExtra("fromstr", "附近盯友");
				intent.putExtra("fromtype", 2);
				startActivity(intent);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "nearby_dfriend");
			MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);
		}
	};

	/*
	 * 定位失败时的处理
	 */
	private void locfailed() {
		fill_list();
		// Load-more is turned off because without coordinates no further page can be fetched.
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 112:
			if ("refresh".equals(httpRequest.getDescription()))
				mRecyclerView.refreshFail();
			else {
				mRecyclerView.loadMoreComplete();
				// Steps the page back after a failed load-more: if page 2 fails, the index returns
				// to 1, so the next load-more asks for page 2 again.
				current_page--;
			}
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		case 111:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		}

	}

	private View.OnClickListener qrcodeclicklistener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Without camera permission the scanner is not opened here; it starts from
			// onRequestPermissionsResult once code 101 is granted. The analytics event below is
			// sent in either case.
			if (ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat
						.requestPermissions(
								mContext,
								new String[] { Manifest.permission.CAMERA },
								101);

			} else {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "scan");
			MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);

		}
	};

	public void InviteToTeam(InviteUser client) {

		String workgroup_id = client.getworkgroup_id();
		// The invitation targets the group when the workgroup id is set and not "0", and otherwise
		// the individual user. For example, a workgroup id of "0" gives bgroup false, and uid is
		// then taken from getuid().
		boolean bgroup = (!isNull(workgroup_id)) && (!"0".equals(workgroup_id));

		Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", bgroup);
		if (bgroup)
			intent.putExtra("uid", workgroup_id);
		else
			intent.putExtra("uid", client.getuid());
		intent.putExtra("origin", 2);
		startActivity(intent);
	}

}
