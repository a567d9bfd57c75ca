/*
 * Lists contacts with a selection mark; tapping a row flips that ContactInfo's sel flag. When
 * maxselnum is 0 or more, the number selected is capped and the new count is sent to the
 * SelInterface listener. Each row view carries two tags: R.id.TAG holds its view holder, and the
 * plain tag holds the ContactInfo currently bound, which the click listener reads. The setters
 * configure paging-free options and must run before rows are tapped.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ContactInfo;
import org.lanvavo.dingwork.interface2.SelInterface;

import xtom.frame.XtomAdapter;

public class ContactListAdapter extends XtomAdapter {
	
	private ArrayList<ContactInfo> userList;
	/**
	 * -1 means no cap, and no selected count is kept.
	 */
	private int maxselnum = -1;
	private SelInterface selListener = null;
	/**
	 * 0 picks the executor-limit message; any other value picks the CC/report message.
	 */
	private int seltype = 0;
	/**
	 * When true, setData attaches no click listener to the row.
	 */
	private boolean nomunltisel = false;
	
	public ContactListAdapter(Context context , ArrayList<ContactInfo> userList) {
		super(context);
		this.userList = userList;
	}
	
	public void setData(ArrayList<ContactInfo> userList) {
		this.userList = userList;
	}

	public void setnomunltisel(boolean nomunltisel) {
		this.nomunltisel = nomunltisel;
	}
	
	public void setmaxselnum(int maxselnum) {
		this.maxselnum = maxselnum;
	}
	public void setmaxseltype(int seltype) {
		this.seltype = seltype;
	}
	public void setselListener(SelInterface selListener) {
		this.selListener = selListener;
	}
	
	private void sortusers(){
		// A bubble sort of userList in place by getCharindex, ascending. It swaps only when the
		// left value is greater, so equal keys keep their order. For example, keys [C, A, B] end
		// as [A, B, C].
		for(int m = 0;m< userList.size() - 1;m++){
			for(int n = 0 ; n < userList.size() - m - 1;n++){
				if(userList.get(n).getCharindex().compareTo(userList.get(n+1).getCharindex()) > 0){
					ContactInfo temp = userList.get(n);
					userList.set(n, userList.get(n+1));
					userList.set(n+1, temp);
				}
			}
		}
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return userList == null ? 0 : userList.size();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null ){
			view = get();
		}
		ContactInfo user = userList.get(position);
		setData(view, user, position);
		// Refreshed on every bind, so a reused view hands the click listener the contact now at
		// this row.
		view.setTag(user);
		return view;
	}
	private View get() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_contact, null);
		TextHolder holder = new TextHolder();
		findViewText(holder, view);
		// Stored under R.id.TAG so it does not clash with the plain tag that holds the contact.
		view.setTag(R.id.TAG , holder);
		return view;
	}
	private void setData(View view, ContactInfo user, int position) {
		TextHolder holder = (TextHolder) view.getTag(R.id.TAG);
		holder.name.setText(user.name);
		// The last row shows lastimg and every other row shows nolastimg.
		if(position==userList.size()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.nolastimg.setVisibility(View.GONE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.nolastimg.setVisibility(View.VISIBLE);
		}
		if(user.sel){
			holder.sel_img.setVisibility(View.VISIBLE);
		}else {
			holder.sel_img.setVisibility(View.INVISIBLE);
		}
		if (!nomunltisel) {
			view.setOnClickListener(mulsellistener);
		}
	}
	private View.OnClickListener mulsellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactInfo c = (ContactInfo) v.getTag();
			int selnum = 0;
			// The count is taken only when a cap is set; otherwise selnum stays 0.
			if (maxselnum >= 0) {
				for (ContactInfo cc : userList) {
					if (cc.sel) {
						selnum += 1;
					}
				}
			}
			boolean newsel = !c.sel;
			// Deselecting is always allowed. For example, with maxselnum 3 and three contacts
			// selected, tapping an unselected row shows a toast and changes nothing.
			if (newsel && maxselnum >= 0) {
				if (selnum >= maxselnum) {
					if (seltype == 0) {
						showShort(mContext ,"最多只能选择八个执行人!");
					} else {
						showShort(mContext , "最多只能选择三个抄送/汇报人");
					}
					return;
				}
			}
			// Only the tapped view's mark is updated, with no redraw of the whole list.
			ImageView selimg = (ImageView) v.findViewById(R.id.sel_img);
			if (newsel) {
				selimg.setVisibility(View.VISIBLE);
			} else {
				selimg.setVisibility(View.INVISIBLE);
			}
			c.sel = newsel;
			// Sends the new count, for example 2 selected plus this tap gives 3. selListener must
			// be set whenever maxselnum is 0 or more.
			if (maxselnum >= 0) {
				if (newsel) {
					selnum += 1;
				} else {
					selnum -= 1;
				}
				selListener.setselnum_2(selnum);
			}
		}
	};
	
	private void findViewText(TextHolder holder, View view) {
		holder.name  = (TextView) view.findViewById(R.id.contact_name);
		holder.sel_img  = (ImageView) view.findViewById(R.id.sel_img);
		holder.lastimg  = (ImageView) view.findViewById(R.id.lastimg);
		holder.nolastimg  = (ImageView) view.findViewById(R.id.nolastimg);
		
	}
	static private class TextHolder {
		ImageView sel_img;
		TextView name;
		ImageView nolastimg;
		ImageView lastimg;
	}
	
	private void showShort(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
}
