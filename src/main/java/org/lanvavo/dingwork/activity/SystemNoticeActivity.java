/*
 * Loads the first page of system notices once, when the screen is created, and shows them in a
 * list. getSystemNotice sends request 130 with the user's token. In the response, each JSON object
 * becomes a SysNotice through Gson inside an MResult. callBackForServerSucess then hands that list
 * to the adapter and shows or hides the empty view. A failed request only shows the server's
 * message as a toast.
 */
package org.lanvavo.dingwork.activity;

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
import org.lanvavo.dingwork.adapter.SysNoticeListAdapter;
import org.lanvavo.dingwork.entity.SysNotice;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * The system notices sent to every user (title, text, optional picture), newest first.
 */
public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private ListView listView;
	private View emptyview;

	private SysNoticeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_systemnotice);
		super.onCreate(savedInstanceState);
		getSystemNotice();
	}

	private void getSystemNotice() {
		String url = addSysWebService("system_service.php?action=get_system_notice");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// Only page 0 is requested; nothing in this screen asks for a later page.
		params.put("current_page", "0");
		getDataFromServer(new HttpRequest(130, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<SysNotice>(obj) {
					@Override
					public SysNotice parse(JSONObject json) throws DataParseException {
						// Gson maps each notice's JSON text onto SysNotice by field name.
						return new Gson().fromJson(json.toString(), SysNotice.class);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		listView = (ListView) findViewById(R.id.listview);
		emptyview = findViewById(R.id.emptyview);
		((TextView) findViewById(R.id.text_title)).setText("系统通知");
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
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// The cast holds because 130 is the only request this screen sends, and its parse builds
		// an MResult<SysNotice>.
		ArrayList<SysNotice> list = ((MResult<SysNotice>) result).getObjects();
		// A null list is replaced by an empty one, so the empty view shows and the adapter is
		// never given null.
		if (list == null) {
			list = new ArrayList<SysNotice>();
		}
		emptyview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		// The adapter is built on the first response. Any later response swaps its list and
		// notifies the ListView, so the same adapter object stays attached.
		if (adapter == null) {
			adapter = new SysNoticeListAdapter(this, list, listView);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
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
