/*
 * Web fragment whose back button finishes the host activity. Its page can call h5openxyindex to
 * mark the label step done for the current user and, inside SchoolHomePageActivity, to switch the
 * school screen onward.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SchoolHomePageActivity;

import xtom.frame.util.PreferenceUtil;

public class SchoolLabelFragment extends CommenWebFragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageButton v = (ImageButton) rootView.findViewById(R.id.button_title_left);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void otherMothdForH5(String functionName, JSONObject jsonObject) {
		super.otherMothdForH5(functionName, jsonObject);
		if ("h5openxyindex".equals(functionName))
		{
			h5openxyindex(jsonObject);
		}
	}

	protected void h5openxyindex(JSONObject jsonObject) {
		// The flag is stored per user under school_lable_ plus the id. Hosts other than
		// SchoolHomePageActivity get only this write and no switch.
		String key = "school_lable_" + getUser().getId();
		PreferenceUtil.putInt2(mappContext, key, 1);
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SchoolHomePageActivity) {
			((SchoolHomePageActivity) activity).switchSchoolFragment(this);
		}
	}

}
