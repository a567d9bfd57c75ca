/*
 * Lists where a post can be published, namely the user's personal media account and each company
 * media account, and returns the chosen one's id to the caller. onCreate wires up the list, then
 * either takes account data handed over through TempDataUtil (clearing it there) or, when nothing
 * was handed over, requests it from the server. getMediaaccount drops companies missing from the
 * account's full company list, then getAllMediaItems flattens everything into MediaItemInfo rows,
 * caches them with LitePal and sizes the list. A tap sets RESULT_OK with a "mediaId" extra and
 * finishes with the slide-down animation.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.adapter.TransmitToWhereAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.CompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaItemInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;

public class TransmitToWhere extends BaseCompatActivity implements View.OnClickListener {

	private ImageButton button_title_left;
	private ImageButton button_right;
	private TextView text_title;
	private ImageView title_bottom_line;
	/** title布局 **/
	private FrameLayout title;
	private RecyclerView recyclerView;
	private LinearLayout view1;
	private View view2;

	/**
	 * Created in onCreate before any data exists; getAllMediaItems later pushes the rows in
	 * through setDatas.
	 */
	TransmitToWhereAdapter transmitToWhereAdapter;
	/**
	 * Null until getAllMediaItems builds it. The item click handler indexes this same list, so it
	 * must stay the list given to the adapter.
	 */
	private List<MediaItemInfo> mediaItemInfos;
	private MediaAccountInfo mediaAccountInfo;

	@Override
	protected void getExras() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter animation is set before super.onCreate so the slide-up plays as the screen
		// opens.
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transmit_to_where);

		button_title_left.setImageResource(R.drawable.icon_back_down);
		text_title.setText("发布至");
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		transmitToWhereAdapter = new TransmitToWhereAdapter(this, mediaItemInfos);
		recyclerView.setAdapter(transmitToWhereAdapter);
		transmitToWhereAdapter.setOnClickItmeListener(new TransmitToWhereAdapter.OnClickItmeListener() {
			@Override
			public void clickItemSelectListener(int position) {
				// position indexes mediaItemInfos, which getAllMediaItems rebuilt and passed to
				// the adapter, so the tapped row and this entry line up.
				MediaItemInfo mediaItemInfo = mediaItemInfos.get(position);
				Intent intent = new Intent();
				if (1 == mediaItemInfo.getType()) {
					intent.putExtra("mediaId", mediaItemInfo.getUid());//个人类型的，传uid
				} else {
					intent.putExtra("mediaId", mediaItemInfo.getGroupId());//群聊类型的，传groupId
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.none, R.anim.bottom_out);
			}
		});

		mediaAccountInfo = TempDataUtil.getInstance().getMediaAccountInfo();
		// Clearing the shared holder right after reading means the handed-over data is used once.
		// A later opening of this screen without a new hand-over fetches from the server.
		TempDataUtil.getInstance().setMediaAccountInfo(null);
		if (mediaAccountInfo == null) {
			getMediaaccount();
		} else {
			getAllMediaItems();//装载列表数据
		}
	}

	/**
	 * 获取我的自媒体账号信息
	 */
	public void getMediaaccount() {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", getCurrentUser().getId());
		// Requests account data for the current user. parse wraps the JSON as a NewResult of
		// MediaAccountInfo, and onSuccess casts it back. The failure callbacks do nothing, so on
		// failure the list stays empty.
		getDataFromServer("http://media-api.example/app/company/center", params, new HttpCallback() {
			@Override
			public void onSuccess(HttpRequest request, NetResponse result) {
				NewResult newResult = (NewResult) result;
				mediaAccountInfo = (MediaAccountInfo) newResult.getData();
				//merge
				if (mediaAccountInfo != null) {
					// Each entry of company is kept only if its company_id equals the id of some
					// entry in allcompanys, and it takes company_name_group from that entry.
					// Example: company ids [A, B, C] and allcompanys ids [A, C] queue index 1 (B)
					// for removal.
					List<MediaCompanyInfo> listCompany = mediaAccountInfo.getCompany();
					List<CompanyInfo> listGroup = mediaAccountInfo.getAllcompanys();
					ArrayList<Integer> outList = new ArrayList<>();//需要销毁的下标
					if (!BaseUtil.isListEmpty(listCompany)) {
						int index = 0;
						for (MediaCompanyInfo mediaCompanyInfo : listCompany) {
							boolean iscontain = false;
							// With a null or empty allcompanys nothing can match, so every company
							// entry is queued for removal.
							if (!BaseUtil.isListEmpty(listGroup)) {
								for (CompanyInfo companyInfo : listGroup) {
									if (mediaCompanyInfo.getCompany_id().equals(companyInfo.getId())) {
										iscontain = true;
										mediaCompanyInfo.setCompany_name_group(companyInfo.getName());
										break;
									}
								}
							}
							if (!iscontain) {
								outList.add(index);
							}
							index++;
						}
					}
					if (outList.size() > 0) {
						// Removing from the highest index down keeps the earlier indices valid.
						// For example, queued [1, 3] in five items removes index 3 and then 1;
						// removing 1 first would shift the old index 3 to 2.
						Collections.reverse(outList);// 倒叙排列,以免报数组越界的错误
						for (Integer aa : outList) {
							// intValue() selects List.remove(int), which removes by position;
							// passing the Integer would call remove(Object) and search for an
							// equal element instead.
							listCompany.remove(aa.intValue());
						}
					}
					// Only a reply with account data rebuilds the list; one without leaves it empty.
					getAllMediaItems();
				}
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse result) {

			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
			}

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new NewResult<>(json, MediaAccountInfo.class);
			}

			@Override
			public void onBefore() {

			}

			@Override
			public void onAfter() {

			}
		});
	}

	private void getAllMediaItems() {
		// Requires mediaAccountInfo to be non-null; both callers reach this point only once it is
		// set.
		String uid = getCurrentUser().getId();
		mediaItemInfos = new ArrayList<>();
		//获取自媒体账号
		MediaPersonalInfo mediaPersonalInfo = mediaAccountInfo.getUser();
		if (mediaPersonalInfo != null) {
			// The personal row is added first, and only when it has a user name. Its type 1 makes
			// a click return the uid.
			if (!isNull(mediaPersonalInfo.getUserName())) {//防止空数据
				MediaItemInfo mediaItemInfo = new MediaItemInfo();
				mediaItemInfo.setType(1);
				mediaItemInfo.setUid(uid);
				mediaItemInfo.setAvatar(mediaPersonalInfo.getAvatar());
				mediaItemInfo.setUserName(mediaPersonalInfo.getUserName());
				mediaItemInfo.setArticleNum(mediaPersonalInfo.getArticleNum());
				mediaItemInfo.setAttentionNum(mediaPersonalInfo.getAttentionNum());
				mediaItemInfo.setFansNum(mediaPersonalInfo.getFansNum());
				mediaItemInfo.setCreatetime("");
				mediaItemInfo.setRole("");
				mediaItemInfos.add(mediaItemInfo);
			}
		}

		//获取我的企业
		List<MediaCompanyInfo> mediaCompanyInfos = mediaAccountInfo.getCompany();
		if (mediaCompanyInfos != null && mediaCompanyInfos.size() > 0) {//判断防止数据为空
			// Sorts the account's own company list in place, so company rows follow ascending
			// createtime.
			Collections.sort(mediaCompanyInfos, comparator_companymedia_time);
			for (MediaCompanyInfo mediaCompanyInfo : mediaCompanyInfos) {
				MediaItemInfo mediaItemInfo = new MediaItemInfo();
				// Type 2 rows return groupId when clicked, and groupId is set to the company_id.
				mediaItemInfo.setType(2);
				mediaItemInfo.setUid(uid);
				mediaItemInfo.setAvatar(mediaCompanyInfo.getAvatar());
				mediaItemInfo.setGroupId(mediaCompanyInfo.getCompany_id());
				mediaItemInfo.setUserName(mediaCompanyInfo.getCompany_name());
				mediaItemInfo.setArticleNum(mediaCompanyInfo.getArticle_num());
				mediaItemInfo.setAttentionNum(mediaCompanyInfo.getAttention_num());
				mediaItemInfo.setFansNum(mediaCompanyInfo.getFans_num());
				mediaItemInfo.setCreatetime(mediaCompanyInfo.getCreatetime());
				mediaItemInfo.setRole(mediaCompanyInfo.getRole());
				mediaItemInfo.setGroup_name(mediaCompanyInfo.getCompany_name_group());
				mediaItemInfos.add(mediaItemInfo);
			}
		}

		// 保存到本地数据库
		LitePal.deleteAll(MediaItemInfo.class, "uid = ?", uid);
		if (mediaItemInfos != null && mediaItemInfos.size() > 0) {
			LitePal.saveAll(mediaItemInfos);
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
		layoutParams.weight = -1;
		// More than 6 rows caps the height at 385dp, 0 or 1 row uses a fixed 145dp, and 2 to 6
		// rows wrap their content. For example, 7 rows give 385dp, 1 row gives 145dp and 4 rows
		// wrap.
		if (mediaItemInfos.size() > 6) {
			layoutParams.height = UIUtils.dip2Px(385);
		} else {
			if (mediaItemInfos.size() < 2) {
				layoutParams.height = UIUtils.dip2Px(145);
			} else {
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
		}
		recyclerView.setLayoutParams(layoutParams);
		transmitToWhereAdapter.setDatas(mediaItemInfos);
	}

	/**
	 * Orders by createtime strings compared lexicographically, smaller first. With lhs "100" and
	 * rhs "200", rhs.compareTo(lhs) > 0 gives -1, so lhs goes first. Ties return 0, and the stable
	 * Collections.sort keeps their existing order.
	 */
	private Comparator<MediaCompanyInfo> comparator_companymedia_time = new Comparator<MediaCompanyInfo>() {
		@Override
		public int compare(MediaCompanyInfo lhs, MediaCompanyInfo rhs) {
			String createTime_lhs = lhs.getCreatetime();
			String createTime_rhs = rhs.getCreatetime();
			if (createTime_rhs.compareTo(createTime_lhs) > 0) {//时间小的排在前面
				return -1;
			} else if (createTime_rhs.compareTo(createTime_lhs) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	@Override
	protected void setStatusBar() {
		// From API 23 the status bar is made transparent, the layout is kept stable and dark icons
		// are requested through setStatusBarDarkFont. Older versions keep the base class
		// behaviour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			uiFlags = setStatusBarDarkFont(uiFlags, true);
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		} else {
			super.setStatusBar();
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Back closes with the same slide-down exit as a selection but sets no result, so the caller
	 * receives the default cancelled result.
	 */
	@Override
	protected boolean onKeyBack() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.bottom_out);
		return true;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_right = (ImageButton) findViewById(R.id.button_right);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		title = (FrameLayout) findViewById(R.id.title);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		view1 = (LinearLayout) findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left: {

				finish();
				overridePendingTransition(R.anim.none, R.anim.bottom_out);
			}
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult obj) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult obj) {

	}
}
