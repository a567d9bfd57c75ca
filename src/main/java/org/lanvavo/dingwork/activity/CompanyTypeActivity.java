/*
 * First level of a two-step industry picker. On create it requests the top-level industries
 * (request id 385) and lists them through CompanyTypeOneAdapter. The adapter also receives the
 * pair chosen before, so it can mark that pair. When a result for request code 1 comes back with
 * RESULT_OK, its intent is forwarded unchanged as this screen's result and the screen closes. Any
 * other outcome leaves the list open.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyTypeOneAdapter;
import org.lanvavo.dingwork.entity.Industry;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * First level of the company's industry: tapping one opens its sub-industries
 * (CompanyTypeTwoActivity); the pair chosen there comes back as "indutryone" and "indutrytwo".
 */
public class CompanyTypeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both default to "" when the extra is absent, so the adapter is given an empty string rather
	 * than null for the current choice.
	 */
	private String indutryone;
	private String indutrytwo;

	private ImageButton left;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_companytype);
		super.onCreate(savedInstanceState);
		getIndustryList(this, "0", 385);
	}

	/**
	 * Industries under one parent ("0" for the first level); shared with CompanyTypeTwoActivity.
	 */
	static void getIndustryList(BaseActivity activity, String parentid, int id) {
		// Gson turns each row of the reply into an Industry from its JSON text, so the reply's
		// keys must match Industry's field names for values to be filled.
		String url = activity.addSysWebService("system_service.php?action=get_industry_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", activity.getToken());
		params.put("parentid", parentid);
		// The id comes from the caller, so each screen can tell its own reply apart. Only the
		// activity passed in makes the request.
		activity.getDataFromServer(new HttpRequest(id, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<Industry>(obj) {
					@Override
					public Industry parse(JSONObject json) throws DataParseException {
						return new Gson().fromJson(json.toString(), Industry.class);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		indutryone = mIntent.getStringExtra("indutryone");
		indutrytwo = mIntent.getStringExtra("indutrytwo");
		if (indutryone == null) {
			indutryone = "";
		}
		if (indutrytwo == null) {
			indutrytwo = "";
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.text_title)).setText("所属行业");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted sub-industry choice closes this level. The data intent, holding
		// "indutryone" and "indutrytwo", is handed straight back to whoever opened the picker.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		ArrayList<Industry> list = ((MResult<Industry>) result).getObjects();
		// A missing list becomes an empty one, so the screen shows no rows instead of failing on
		// null.
		listView.setAdapter(new CompanyTypeOneAdapter(this, list == null ? new ArrayList<Industry>() : list, indutryone, indutrytwo));
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// On failure the list stays unset and only the service's message is shown; nothing retries
		// the request.
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
