/*
 * Lets the user rename a group. The group id and current name arrive as intent extras. The name is
 * shown in an editable field with the cursor at its end, and saving posts the user id, group id
 * and new name to the server. On a successful response the activity returns the new name to its
 * caller with LocationMemberListActivity.RESULTCODE_UPDATE and closes.
 */
package org.lanvavo.dingwork.stuffLocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Acts as its own click listener for the title buttons and the clear icon; the BaseActivity
 * lifecycle and HTTP callback hooks are left empty.
 */
public class GroupNameChangeActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton mButtonTitleLeft;
	private Button mButtonTitleRight;
	private TextView mTvTitleRight;
	private TextView mTextTitle;
	private ImageView mTitleBottomLine;
	private FrameLayout mTitle;
	private TextView mName;
	private ImageView mIvDel;
	private EditText mEdittext;
	/**
	 * Taken from the "groupId" extra and sent as group_id; getStringExtra yields null when the
	 * caller omits it.
	 */
	private String groupId;
	/**
	 * Taken from the "groupName" extra and only used to prefill the edit field.
	 */
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changegroupname);
		initView();
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void getExras() {
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
	}

	@Override
	protected void setListener() {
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
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
		mButtonTitleLeft.setOnClickListener(this);
		mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
		mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		mTvTitleRight.setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
		mTitle = (FrameLayout) findViewById(R.id.title);
		mName = (TextView) findViewById(R.id.name);
		mIvDel = (ImageView) findViewById(R.id.iv_del);
		mEdittext = (EditText) findViewById(R.id.edittext);
		mIvDel.setOnClickListener(this);
		// groupName must be non-null here, because the next line reads its length; for "Team A"
		// the cursor lands at index 6.
		mEdittext.setText(groupName);
		// 光标到文字后面
		mEdittext.setSelection(groupName.length());
		mTextTitle.setText("修改名称");
		mButtonTitleRight.setText("保存");
		mButtonTitleRight.setOnClickListener(this);
	}

	/**
	 * The left button finishes without calling setResult, so the caller gets the default canceled
	 * result. The delete icon only clears the text and sends nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			this.finish();
			break;
		case R.id.button_title_right:
			// Sends the raw field text, with no trimming.
			updategroup(mEdittext.getText().toString());
			break;
		case R.id.iv_del:
			mEdittext.setText("");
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
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	private void updategroup(final String name) {
		// TextUtils.isEmpty checks only for null or zero length, so a name of spaces still goes to
		// the server.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(mContext, "名称不能为空");
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		// Keys must match the server's parameter names; getCurrentUser() must return a logged-in
		// user or this line fails.
		map.put("user_id", getCurrentUser().getId());
		map.put("group_id", groupId);
		map.put("name", name);
		NetWorkBuilder
				.get()
				.getDataFromServer(
						new HttpRequest(0,
								"https://api.example/app/group/updateGroup", map) {

							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								// Reparses the response by serialising the JSONObject back to a
								// string for BaseResult_New.
								return BaseResult_New.fromJsonObject(jsonObject
										.toString());
							}
						}, new AbsNetWorkCallBack() {
							@Override
							public void onSuccess(HttpRequest request,
									Object result) {
								ToastUtil.showToast(GroupNameChangeActivity.this,
										"修改成功");
								Intent intent = new Intent();
								// The result key is lowercase "groupname", unlike the "groupName"
								// extra read on the way in; the caller must read this exact key.
								intent.putExtra("groupname", name);
								GroupNameChangeActivity.this.setResult(
										LocationMemberListActivity.RESULTCODE_UPDATE,
										intent);
								GroupNameChangeActivity.this.finish();
							}

							@Override
							public void onFailure(HttpRequest request,
									BaseResult_New result) {

							}
						});
	}
}
