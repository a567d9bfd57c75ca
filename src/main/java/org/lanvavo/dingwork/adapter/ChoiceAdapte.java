/*
 * Shows a list of option strings as checkboxes for a vote, either as a preview or as a live
 * ballot. In preview mode (type "0") the checkbox cannot be clicked, and tapping the row only
 * shows a toast. Otherwise each check or uncheck sends the 1-based option number to
 * TouPiaoActivity through addChoices or removeChoices, and records the position locally. getView
 * redraws the checked state from that local record whenever a row is recycled. The binding flag is
 * raised around that redraw so the listener ignores changes made by code.
 */
package org.lanvavo.dingwork.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.TouPiaoActivity;

import xtom.frame.util.ToastUtil;
import xtom.frame.XtomAdapter;

public class ChoiceAdapte extends XtomAdapter  {
	
	ArrayList<String> chioces;	
	private TouPiaoActivity mActivity;
	/**
	 * Number of options currently checked in multi-choice mode, compared against choiceNum.
	 */
	int choiced = 0;
	int choiceNum;	
	/**
	 * "0" is preview mode, and any other value lets the user vote.
	 */
	private String type = "0";// 0 预览
	/**
	 * Selected row in single-choice mode, where -1 means nothing is selected yet.
	 */
	int choicedPosition = -1;
	/**
	 * Positions checked in multi-choice mode, used to restore check marks on recycled rows.
	 */
	ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	boolean binding = false;
	public ChoiceAdapte(TouPiaoActivity activity,ArrayList<String> choices,int choiceNum,String type){
		super(activity);
		mActivity = activity;
		this.chioces = choices;
		// A limit of 0 is treated as a limit of 30 selections.
		if(choiceNum == 0){
			choiceNum = 30 ;
		}
		this.choiceNum = choiceNum;
		this.type = type ;
	}
	
	
	@Override
	public int getCount() {		
		return chioces.size();
	}
	
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2){
		
		ViewHolder h = null;
		
		if(convertView==null){
			// The row is inflated without a parent, and its holder is stored in the row's tag for
			// reuse.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_choice_tpyl,null);
			h = new ViewHolder();
			h.choicefourlayout = convertView.findViewById(R.id.choicefourlayout);
			h.chioce = (CheckBox) convertView.findViewById(R.id.chioce);
			convertView.setTag(h);
		}else{
			h = (ViewHolder) convertView.getTag();
		}
		
		String chioceText = chioces.get(position);
		h.chioce.setText(chioceText);		
		if(type.equals("0")){
			h.chioce.setClickable(false);
			h.choicefourlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtil.showToast(mContext,"这是预览页面，发布成功后才可投票!");
				}
			});
		}else{
			h.chioce.setClickable(true);
			// The row position is stored on the checkbox so single-choice mode can read it back as
			// the selected index.
			h.chioce.setTag(R.id.TAG,position);
			h.chioce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					if(binding){ return; }
					// A limit of 1 means single choice, and only the newest checked row is kept as
					// choicedPosition. notifyDataSetChanged then redraws every row, so the earlier
					// row shows unchecked.
					if(choiceNum == 1){
						if(isChecked){
							int index = (Integer) v.getTag(R.id.TAG);						
							// The activity receives 1-based numbers, so position 0 is sent as "1".
							String result = (position+1) + "" ;						
							mActivity.addChoices(result);
							choicedPosition = index;
							notifyDataSetChanged();
						}					
					}else{
						if(isChecked){
							//加入结果集
							choiced++;							
							String result = (position+1) + "" ;						
							mActivity.addChoices(result);
							
							checkedPositions.add(position);
							// If the limit is 2 and a third box is checked, choiced becomes 3,
							// which is over 2. The user sees a toast, and the check is taken back
							// from the box, the activity and checkedPositions.
							if(choiced>choiceNum){
								ToastUtil.showToast(mActivity,"只能选择"+choiceNum+"项!");
								choiced--;
								CheckBox ccb = (CheckBox)v;
								ccb.setChecked(false);
								mActivity.removeChoices((position+1) + "");
								checkedPositions.remove(Integer.valueOf(position));
							}					
						}else{				
							//去除结果集
							choiced--;
							mActivity.removeChoices((position+1)+"");
							checkedPositions.remove(Integer.valueOf(position));
						}
					}
				}
			});					
		}
		// The checked state is redrawn from choicedPosition in single-choice mode and from
		// checkedPositions otherwise; binding keeps the listener from reacting to it.
		binding = true;
		if(choicedPosition==position || checkedPositions.contains(position)){
			h.chioce.setChecked(true);
		}else{
			h.chioce.setChecked(false);
		}
		binding = false;
		
		return convertView;
	}
	
	
	/**
	 * Caches the row's clickable layout and its checkbox so getView does not search for them
	 * again.
	 */
	static class ViewHolder{		
		View choicefourlayout;
		CheckBox chioce;
	}
	
}
