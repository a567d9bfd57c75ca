/*
 * Lists AllType entries on a picker screen and marks the entry whose type_key equals chooseName
 * with an accent colour and a check image. Tapping a row records its position, returns its
 * type_key and type_value to the calling activity as RESULT_OK, and finishes that activity. The
 * context must be an Activity, because the constructor casts it.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AllType;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class AllTypeAdapter extends XtomAdapter {
	private Activity mActivity;
	private ArrayList<AllType> userList;
	private String chooseName;
	/**
	 * -1 means no entry matched chooseName, and getAllType then returns null.
	 */
	private int choosePosition=-1;
	private XtomListView mListView;
	public AllTypeAdapter(Context context,String chooseName,ArrayList<AllType> userList) {
		super(context);
		this.mActivity = (Activity) context;
		this.userList = userList;
		this.chooseName=chooseName;
		// The constructor calls size() here, so userList must not be null, even though getCount
		// accepts null. If keys repeat, the first match wins.
		for(int i=0;i<userList.size();i++){
			if(userList.get(i).getType_key().equals(chooseName)){
				choosePosition=i;
				break;
			}
		}

	}


	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
		// Resetting first means a name with no match clears the old highlight instead of keeping
		// it. The caller still has to refresh the list.
		choosePosition=-1;
		for(int i=0;i<userList.size();i++){
			if(userList.get(i).getType_key().equals(chooseName)){
				choosePosition=i;
				break;
			}
		}
	}


	@Override
	public int getCount() {
		int count = userList == null ? 0 : userList.size();
		return count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row caches its child views in a ViewHolder tag, and a reused row reads them back
		// from that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_alltype, null);
			holder = new ViewHolder();
			holder.alllay=(View)convertView.findViewById(R.id.alllay);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.im_sel = (ImageView) convertView.findViewById(R.id.im_sel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AllType allType = userList.get(position);
		String type_value = allType.getType_value();
		holder.tv_name.setText(type_value);
		// Each bind sets both the colour and the visibility, so a recycled row never keeps another
		// row's highlight. INVISIBLE keeps the check image's space, so the row layout stays the
		// same.
		if(choosePosition==position){
			holder.tv_name.setTextColor(0xff27c2b6);
			holder.im_sel.setVisibility(View.VISIBLE);
		}
		else{
			holder.tv_name.setTextColor(0xff444444);
			holder.im_sel.setVisibility(View.INVISIBLE);
		}
		holder.alllay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                i.putExtra("type_key", allType.getType_key());
                i.putExtra("type_value", allType.getType_value());
                // The highlight is updated through choosePosition and notifyDataSetChanged just
                // before finish closes the screen.
                choosePosition=position;
                // The extras carry type_key and type_value back to the caller.
                mActivity.setResult(Activity.RESULT_OK, i);
        		notifyDataSetChanged();
                mActivity.finish();
            }
        });
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	private static class ViewHolder {
		View alllay;
		TextView  tv_name;
		ImageView im_sel;
	}

	public AllType getAllType() {
		if(choosePosition==-1){
			return null;
		}
		return userList.get(choosePosition);
	}

}
