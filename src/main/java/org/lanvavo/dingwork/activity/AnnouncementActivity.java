/*
 * Lets the user type an announcement and posts it to the server. getExras takes isAdmin and teamId
 * from stored preferences and deptId from the Intent. The right title button trims the text,
 * rejects empty input with a toast and otherwise sends an announce_add request with id 94. The
 * callbacks act only on that id: they show and hide a progress dialog, close the screen on success
 * and toast the server message on failure.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class AnnouncementActivity extends BaseActivity {

	private ImageButton back;
	private Button ensure;
	private TextView title;
	private EditText announce_edit;
	private String teamId,deptId,announce_content;
	private boolean isAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_announcement);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void callBeforeDataBack(HttpRequest request) {
		// 94 ties these callbacks to the request built in announceAdd; requests with any other id
		// are ignored here.
		if (request.getId() == 94) {
			showProgressDialog(R.string.send_announce);
		} 
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 94) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 94) {
			// On success the screen just closes; on failure it stays open with the text intact, so
			// the user can send again.
			AnnouncementActivity.this.finish();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 94) {
			ToastUtil.showToast(AnnouncementActivity.this, result.getMsg());
		}

	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		ensure = (Button) findViewById(R.id.button_title_right);
		announce_edit  = (EditText) findViewById(R.id.announce_edit);
	}

	@Override
	protected void getExras() {
		isAdmin = PreferenceUtil.getBoolean2(mContext, "isAdmin");
		teamId = PreferenceUtil.getString2(mContext, "teamId");
		deptId = getIntent().getStringExtra("deptId");
	}

	@Override
	protected void setListener() {
		title.setText(getResources().getString(R.string.annoucement));
		ensure.setText(getResources().getString(R.string.ensure));
		ensure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces reaches isNull as an empty string.
				announce_content = announce_edit.getText().toString().trim();
				if (isNull(announce_content)) {
					ToastUtil.showToast(AnnouncementActivity.this, R.string.no_announce);
					return;
				}
				announceAdd();
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnnouncementActivity.this.finish();
			}
		});
	}
	
	private void announceAdd(){
		// deptId comes straight from the Intent extra and is put into params as is, even when the
		// extra was absent.
		final String url = addSysWebService("profession_service.php?action=announce_add");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("team_id", teamId);
		params.put("dept_id", deptId);
		params.put("announce_con", announce_content);
		HttpRequest request = new HttpRequest(94,url,params){

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Each response is wrapped in an MResult whose inner parse builds a plain
				// BaseResult from the JSON, with no extra payload.
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}
}
