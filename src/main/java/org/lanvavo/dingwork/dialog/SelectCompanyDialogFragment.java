/*
 * Shows a full-width dialog at the bottom of the screen that lists the Group objects a caller has
 * left in TempDataUtil, in a vertical RecyclerView backed by SelectCompanyAdapter. The caller sets
 * the item click listener first. onCreateView then takes the shared group list and clears it,
 * picks a layout by list size, wires the adapter and styles the window.
 */
package org.lanvavo.dingwork.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.authentication.adapter.SelectCompanyAdapter;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.TempDataUtil;

public class SelectCompanyDialogFragment extends DialogFragment {
	/**
	 * The adapter receives this listener only inside onCreateView, so it must be set before the
	 * view is created. A later call does not reach an adapter that already exists.
	 */
	private View.OnClickListener mItemClickListener;
	private ArrayList<Group> groups;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The list is read from the singleton and cleared at once, so the hand-off can be used
		// only once. A missing list becomes an empty one, which gives the adapter a list with no
		// rows.
		groups = TempDataUtil.getInstance().getGroups();
		TempDataUtil.getInstance().setGroups(null);
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		// More than three groups picks select_group_dialog2, so 4 groups use it; 0 to 3 groups use
		// select_group_dialog.
		if(groups.size()>3){
			view = inflater.inflate(R.layout.select_group_dialog2, null);
		}else{
			view = inflater.inflate(R.layout.select_group_dialog, null);
		}

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		SelectCompanyAdapter adapter = new SelectCompanyAdapter(getActivity(), groups);
		adapter.setOnItemClickListener(mItemClickListener);
		recyclerView.setAdapter(adapter);

		// Zero decor padding, MATCH_PARENT width and BOTTOM gravity let the window span the screen
		// edge to edge. A ColorDrawable with no color is transparent, so the layout's own
		// background shows.
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.BottomDialogAnimation;
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable());

		return view;
	}

	public void setOnItemClickListener(View.OnClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}
}
