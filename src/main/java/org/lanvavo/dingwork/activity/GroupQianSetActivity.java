/*
 * Shows a settings screen with a title, a hidden right button and one checkbox that is set to
 * checked whenever setListener runs; its change listener does nothing. getClientList posts the
 * current user's token to the get_user_sign_list action under request id 174, parsing each
 * returned item into a QianDao. Of the request callbacks, only a server-reported failure acts, by
 * showing the returned message.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.QianDao;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class GroupQianSetActivity extends BaseActivity {


	private ImageButton back;
	private Button right;
	private TextView title;
	private CheckBox checkbox;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupqianset);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		
	}
	
	
	/**
	 * Sends only the token, so the server picks the user from it; the response comes back through
	 * the id-174 branches of the callbacks.
	 */
	public void getClientList(){
		String url=addSysWebService("system_service.php?action=get_user_sign_list");
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("token", getCurrentUser().getToken());
		getDataFromServer(new HttpRequest(174, url, requestData) {
			@Override
			public MResult<QianDao> parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<QianDao>(jsonObject) {
					@Override
					public QianDao parse(JSONObject jsonObject)
							throws DataParseException {
						return new QianDao(jsonObject);
					}
				};
			}
		});
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()){
		case 174:
			break;
		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		int id =request.getId();
		switch (id){
		case 174:
			// Shows the message the server returned with the failed result.
			ToastUtil.showToast(mappContext,baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorMsg, int id) {
		// Network failures get only the base class handling, with nothing added for id 174.
		super.callBackForGetDataFailed(errorMsg, id);
		switch (id){
		case 174:
			break;
		}
	}
	
	@Override
	protected void findView() {
		checkbox=(CheckBox)findViewById(R.id.checkbox);
		title =(TextView)findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		title.setText("设置");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		// The checkbox starts checked each time; toggling it runs a listener with an empty body.
		checkbox.setChecked(true);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 174:
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 174:
			break;
		}
	}


}
