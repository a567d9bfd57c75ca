/*
 * Asks the server whether the current user should see the tag page and passes the answer to the
 * host activity. onCreate sends request 400. On success, an is_show of "0" counts as true; any
 * other value, or a failed request, counts as false. setLabel stores 1 or 2 under a per-user
 * preference key, then, only when the host is a SchoolHomePageActivity, asks it to switch
 * fragments.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SchoolHomePageActivity;
import org.lanvavo.dingwork.entity.AcShow;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class SchoolGetLabelFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; rootView is then used for the title views.
		setContentView(R.layout.fragment_getlabel);
		super.onCreate(savedInstanceState);

		((TextView) rootView.findViewById(R.id.text_title)).setText("我的课堂");
		// The left button is hidden, so the finish listener set below only takes effect if
		// something shows it again.
		rootView.findViewById(R.id.button_title_left).setVisibility(View.GONE);
		rootView.findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

		getHasLabel();
		((ImageButton) rootView.findViewById(R.id.button_title_left)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	/** 获取标签 */
	public void getHasLabel() {
		String url = addSysWebService("system_service.php?action=ac_show_tags_page");
		HashMap<String, String> param = new HashMap<>();
		param.put("token", getToken());
		param.put("v", getVersionString());
		getDataFromServer(new HttpRequest(400, url, param) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<AcShow>(obj) {

					@Override
					public AcShow parse(JSONObject json) throws DataParseException {
						return new AcShow(json);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		int id = request.getId();
		switch (id) {
		case 400:
			// Uses only the first parsed object; is_show "0" maps to true and every other value to
			// false.
			AcShow m = ((MResult<AcShow>) baseResult).getObjects().get(0);
			if ("0".equals(m.getIs_show())) {
				setLabel(true);
			} else {
				setLabel(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		// A failed tag request is treated like a "do not show" answer, so the host still gets a
		// decision.
		if (400 == request.getId()) {
			setLabel(false);
		}
	}

	/** 存储用户lable 跳转页面 */
	private void setLabel(boolean label) {
		// The key includes the user id, so each user keeps their own choice: 1 for true and 2 for
		// false.
		String key = "school_lable_" + getUser().getId();
		if (label)
			PreferenceUtil.putInt2(mappContext, key, 1);
		else
			PreferenceUtil.putInt2(mappContext, key, 2);

		FragmentActivity activity = getActivity();
		if (activity instanceof SchoolHomePageActivity) {
			SchoolHomePageActivity tac = (SchoolHomePageActivity) activity;
			// Also passes whether this fragment is visible right now, so the host knows the state
			// of the screen it is switching from.
			tac.switchSchoolFragment_label(this, label, isVisible());
		}
	}

}
