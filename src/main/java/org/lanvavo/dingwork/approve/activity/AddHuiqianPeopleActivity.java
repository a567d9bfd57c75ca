/*
 * Lets the user choose countersign members for a group and returns the choice to the calling
 * screen. The intent supplies the group id, the default members and any preselected members. The
 * member list is loaded from the server and merged so that default members come first, flagged
 * "1", followed by everyone else. Typing in the search box filters that merged list by name. The
 * adapter reports the current selection through a click callback, and confirm returns that
 * selection as the activity result.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.AddHUiqianPeopleAdapter;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class AddHuiqianPeopleActivity extends BaseCompatActivity implements View.OnClickListener {
	private ImageButton button_title_left;
	private TextView comfirmTv;
	private TextView text_title, search_text;
	private ImageView title_bottom_line;
	private XRecyclerView recyclerView;
	private ProgressBar progressbar;
	private LinearLayout search_lay;
	private LinearLayout searchlayall;
	private MyEditWithRightClear exittxt1;
	private TextView selectNumTv;
	private TextView emptyview;
	private LinearLayout emptylay;

	/**
	 * Sent as the "tid" request parameter and filled from the "groupid" extra.
	 */
	String  groupid;
	AddHUiqianPeopleAdapter addHUiqianPeopleAdapter;
	/**
	 * Replaced in getExras by the "defaultMembers" extra; its uids decide which server members are
	 * flagged and placed first.
	 */
	ArrayList<MembersBean> defaultMembers=new ArrayList<>();
	/**
	 * Handed to the adapter as the preselection; selectMembers starts as a separate list copy, so
	 * reassigning selectMembers later leaves this reference unchanged.
	 */
	ArrayList<MembersBean> selectMembers1=new ArrayList<>();
	ArrayList<MembersBean> selectMembers=new ArrayList<>();
	List<MembersBean> allMembers=new ArrayList<>();
	/**
	 * Reused on every search so the adapter can show a filtered subset without touching
	 * allMembers.
	 */
	List<MembersBean> searchDatas=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_huiqian_people);
		// These calls use views bound in findView, so findView must have run by this point.
		text_title.setText("添加会签人");
		search_text.setVisibility(View.GONE);
		exittxt1.setVisibility(View.VISIBLE);

		getCompanyMember();
		initRecyclerView();
	}

	private void initRecyclerView() {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);

			// Passes the number of default members, which matches the number of flagged rows only
			// when every default uid also comes back from the server.
			addHUiqianPeopleAdapter = new AddHUiqianPeopleAdapter(this,allMembers,defaultMembers.size(),selectMembers1);
			recyclerView.setAdapter(addHUiqianPeopleAdapter);

		addHUiqianPeopleAdapter.setOnClickListener(new AddHUiqianPeopleAdapter.OnClickItemListener() {
			@Override
			public void clickItemSelectBtListener(ArrayList<MembersBean> selectMembers) {
				// This list is what confirm returns. Until the adapter reports a click,
				// selectMembers holds a copy of the preselected selectMembers1.
				AddHuiqianPeopleActivity.this.selectMembers=selectMembers;

				selectNumTv.setText(AddHuiqianPeopleActivity.this.selectMembers.size()+"人");

			}
		});


	}

	/**
	 * 获取所有成员
	 */
	private void getCompanyMember() {

		// The current login user's id and the group id are the only parameters.
		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", getLoginUser().getId());
		map.put("tid", groupid);

		getDataFromServer("https://approval.service.example/new/index/copys", map, new HttpCallback() {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new NewResult(json, MembersBean.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) {
				progressbar.setVisibility(View.GONE);
				NewResult<MembersBean> result1 = (NewResult<MembersBean>) response;
				List<MembersBean> memberBeenlist = result1.getDatas();
				List<MembersBean> otherMembers=new ArrayList<>();
				// Cleared first so a repeated load does not append duplicates.
				allMembers.clear();

				if (memberBeenlist != null && memberBeenlist.size() > 0) {
					// Sorting before the split keeps the sorted order inside both the flagged
					// group and the remaining group.
					GroupUtil.sortMemberlist(memberBeenlist);
					for (int i = 0; i < memberBeenlist.size(); i++) {
						MembersBean membersBean=memberBeenlist.get(i);
						boolean  isHaving=false;
						// Linear scan of the defaults for each server member; a uid match marks
						// the member as a default.
						for (int j=0;j<defaultMembers.size();j++){
							if(membersBean.getUid().equals(defaultMembers.get(j).getUid())){
								isHaving=true;
								break;
							}
						}
						if(!isHaving){
							otherMembers.add(new MembersBean(membersBean.getUid(),membersBean.getNickname(),membersBean.getAvatar()));
						}else {
							// For example, if the server returns A, B, C and the defaults hold B,
							// the final list is B (flagged "1"), A, C; each row is a new bean
							// holding only uid, nickname and avatar.
							allMembers.add(new MembersBean(membersBean.getUid(),membersBean.getNickname(),membersBean.getAvatar(),"1"));
						}
					}
				}
				///把其他成员放到list后面
				allMembers.addAll(otherMembers);
				//重新设置数据
                addHUiqianPeopleAdapter.setDatas(allMembers);

				// Before any click this shows the size of the preselection copied in getExras.
				if(selectMembers!=null){
					selectNumTv.setText(AddHuiqianPeopleActivity.this.selectMembers.size()+"人");
				}else {
					selectNumTv.setText("0人");
				}


			}

			@Override
			public void onFailure(HttpRequest request, NetResponse response) {
				progressbar.setVisibility(View.GONE);
				// On failure the current list is left unchanged and only the server message is
				// shown.
				ToastUtil.showToast(mContext, response.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest request) {
				super.onNetFailure(request);
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onAfter() {
				// Runs after the request finishes either way and closes the progress dialog.
				cancelProgressDialog();
			}

			@Override
			public void onBefore() {
			}
		});
	}
	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

		recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
		search_text = (TextView) findViewById(R.id.search_text);
		exittxt1 = (MyEditWithRightClear) findViewById(R.id.exittxt1);
		search_lay = (LinearLayout) findViewById(R.id.search_lay);
		searchlayall = (LinearLayout) findViewById(R.id.searchlayall);
		selectNumTv= (TextView) findViewById(R.id.selectNumTv);
		comfirmTv= (TextView) findViewById(R.id.comfirmTv);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptylay = (LinearLayout) findViewById(R.id.emptylay);
	}

	@Override
	protected void getExras() {
		groupid=mIntent.getStringExtra("groupid");
		defaultMembers= (ArrayList<MembersBean>) mIntent.getSerializableExtra("defaultMembers");
		selectMembers1= (ArrayList<MembersBean>) mIntent.getSerializableExtra("selectMembers");
		if(selectMembers1!=null){
			// Copied so that confirm returns the preselection when the user never touches the
			// list.
			selectMembers=new ArrayList<>(selectMembers1);
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		comfirmTv.setOnClickListener(this);
		recyclerView.setPullRefreshEnabled(false);//禁用下拉刷新
		recyclerView.setLoadingMoreEnabled(false);//禁用上拉加载更多
		// Filtering runs on every text change, not when the user submits.
		exittxt1.addTextChangedListener(watcher);
	}
	private TextWatcher watcher = new TextWatcher() {//实时检测内容变化
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			String newText = s.toString();//直接将CharSequence转换为字符串：
			filterData(newText);

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 根据搜索关键字过滤数据，然后更新
	 */
	private void filterData(String filtStr) {
		// Until the member list has loaded, typing changes nothing.
		if (allMembers ==null || allMembers.size()==0){
			return;
		}
		// Clearing the box restores the full merged list and hides any empty-result message.
		if (TextUtils.isEmpty(filtStr)) {
			searchDatas.clear();
			//输入框为空时显示全部成员
			emptylay.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			addHUiqianPeopleAdapter.setDatas(allMembers);
			return;
		} else {
			//搜索相同的数据
			searchDatas.clear();
			for (int i = 0; i < allMembers.size(); i++) {
				// A substring match on getUserName that is case-sensitive; for example, typing "李"
				// keeps every member whose user name contains 李.
				if (allMembers.get(i).getUserName().contains(filtStr)) {
					searchDatas.add(allMembers.get(i));
				}
			}
			if (searchDatas.size() >0){
				emptylay.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				// The adapter now shows the shared searchDatas list, which the next keystroke
				// clears and refills.
				addHUiqianPeopleAdapter.setDatas(searchDatas);
			} else {
				// With no match, the list is hidden and the empty layout takes its place.
				recyclerView.setVisibility(View.GONE);
				emptylay.setVisibility(View.VISIBLE);
				emptyview.setText("未找到结果，换个姿势再来~");
			}

		}


	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
       // Back closes without calling setResult, so the caller receives a cancelled result with no
       // selection.
       if(id==R.id.button_title_left){
			finish();
       }else if(id==R.id.comfirmTv){
		   Intent intent=new Intent();
		   // Sends the list last reported by the adapter, or the preselected members if nothing was clicked.
		   intent.putExtra("selectMembers",selectMembers);
		   // RESULT_OK together with the "selectMembers" extra is what the calling screen
		   // receives.
		   setResult(RESULT_OK,intent);
		   finish();
	   }
	}
}
