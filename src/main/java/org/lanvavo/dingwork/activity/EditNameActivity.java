/*
 * Shows a single-field editor whose title, visible input, length cap and result path are all
 * chosen by an integer type from the starting intent. getExras reads the type and two override
 * flags. setListener picks the title, shows one of six EditText fields and prefills it. editdone
 * then reads whichever field is visible, validates it, and either returns it with setResult on the
 * incoming intent or announces it through a local broadcast before closing. The type value has to
 * mean the same thing in all three methods.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.util.ToastUtil;
import xtom.frame.http.HttpRequest;

public class EditNameActivity extends BaseActivity {

	private EditText name;
	private EditText name2;
	private EditText name3;
	private EditText name4;
	private EditText name5;
	private EditText name6;
	private ImageButton back;
	private Button right;
	private TextView title;
	
	private Button okbtn;
	//类型，1：修改公司名称，2：修改职位名称，3：修改团队名称,4:设置企业简称,5:修改部门名称,6:设置企业名称
	
	private View lin_lay;
	/**
	 * 0 is the default personal-name edit. Codes 7 to 11 extend the list in the comment above to
	 * company phone, address, email, website and introduction.
	 */
	private int type=0;
	private String titlestr;
	private String titleHint;
	private boolean bgroupname=false;
	private boolean bdepartmentname=false;
	private boolean needFinish = false;//是否有不能取消操作，只能确定

	/**
	 * Used only for type 0: one or more characters from the basic CJK range, underscores, ASCII
	 * letters or digits. For example "张三_01" matches but "张 三" does not.
	 */
	private String regular = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";

	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_changename);
		super.onCreate(bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findView() {
		back=(ImageButton) this.findViewById(R.id.button_title_left);
		right=(Button) this.findViewById(R.id.button_title_right);
		title=(TextView) this.findViewById(R.id.text_title);
		name=(EditText) this.findViewById(R.id.name);
		name2=(EditText) this.findViewById(R.id.name2);
		name3=(EditText) this.findViewById(R.id.name3);
		name4=(EditText) this.findViewById(R.id.name4);
		name5=(EditText) this.findViewById(R.id.name5);
		name6=(EditText) this.findViewById(R.id.name6);
		
		okbtn=(Button) this.findViewById(R.id.okbtn);
		
		lin_lay=this.findViewById(R.id.lin_lay);
	}

	@Override
	protected void getExras() {
		type=mIntent.getIntExtra("type", 0);
		titlestr=mIntent.getStringExtra("titlestr");
		titleHint=mIntent.getStringExtra("titlehintstr");
		// The flags override the type extra. If both are true, bdepartmentname is checked last, so
		// type ends as 5.
		bgroupname=mIntent.getBooleanExtra("bgroupname", false);
		if(bgroupname){
			type=3;
		}
		bdepartmentname=mIntent.getBooleanExtra("bdepartmentname", false);
		if(bdepartmentname){
			type=5;
		}

	}
	
	
	
	
	@Override
	protected void setListener() {
		
		
		if(type==1){
			title.setText("修改公司名");
		}else if(type==2){
			title.setText("修改职位名称");
		}
		else if(type==3){
			title.setText("修改团队名称");
		}else if(type==4){
			title.setText("设置企业简称");
		}
		else if(type==5){
			if(isNull(titlestr)){
				title.setText("修改部门名称");
			}else{
				title.setText(titlestr);
				name.setHint(titleHint);
			}
		} else if (type == 6){
			title.setText("设置企业名称");
		} else if (type == 7){
			title.setText("设置企业电话");
		} else if (type == 8){
			title.setText("设置企业地址");
		} else if (type == 9){
			title.setText("设置企业邮箱");
		} else if (type == 10){
			title.setText("设置企业网址");
		} else if (type == 11){
			title.setText("设置企业简介");
		}
		else{
			title.setText("修改姓名");
		}
		
		
		// Shows one input per type: name4 for 0, name for 5, name6 for 8, name3 for 3, 4 and 6,
		// name5 for 11 (hiding lin_lay rather than the other fields), and name2 for the rest.
		// Types 7, 9 and 10 also get a phone, email or URI keyboard.
		if(0==type){
			name.setVisibility(View.GONE);
			name2.setVisibility(View.GONE);
			name3.setVisibility(View.GONE);
			name6.setVisibility(View.GONE);
			name4.setVisibility(View.VISIBLE);
		}else if (type==5) {
			name.setVisibility(View.VISIBLE);
			name2.setVisibility(View.GONE);
			name3.setVisibility(View.GONE);
			name4.setVisibility(View.GONE);
			name6.setVisibility(View.GONE);
		}else if (type==8) {
			name.setVisibility(View.GONE);
			name2.setVisibility(View.GONE);
			name3.setVisibility(View.GONE);
			name4.setVisibility(View.GONE);
			name6.setVisibility(View.VISIBLE);
		}else if(type == 4 || type == 6 || type == 3){
			name.setVisibility(View.GONE);
			name2.setVisibility(View.GONE);
			name3.setVisibility(View.VISIBLE);
			name4.setVisibility(View.GONE);
			name6.setVisibility(View.GONE);
		}else if(type == 11){
			name5.setVisibility(View.VISIBLE);
			lin_lay.setVisibility(View.GONE);
		}
		else{
			name2.setVisibility(View.VISIBLE);
			name.setVisibility(View.GONE);
			name3.setVisibility(View.GONE);
			name4.setVisibility(View.GONE);
			name6.setVisibility(View.GONE);

			if (type == 7){
				name2.setInputType(InputType.TYPE_CLASS_PHONE);
			}else if (type == 9){
				name2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (type == 10){
				name2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			}
		}
		right.setVisibility(View.INVISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNameActivity.this.finish();
			}
		});
		
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editdone();
			}
		});
		
		// Prefill caps the incoming text per type: 11 chars for 0, 9 for 5 (also enforced while
		// typing by a LengthFilter), 20 for 3, 4 and 6, and 40 for 1. For example, a 25-char name
		// for type 3 keeps its first 20. The cursor is placed at the end.
		String nameStr = mIntent.getStringExtra("name");
		if(!isNull(nameStr)) {
			if(type==0){
				if(nameStr.length()>11){
					nameStr = nameStr.substring(0, 11);
				}
				name4.setText(nameStr);
				name4.setSelection(nameStr.length());
			}else if(type==5){
				if(nameStr.length()>9){
					nameStr = nameStr.substring(0, 9);
				}
				name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
				name.setText(nameStr);
				name.setSelection(nameStr.length());

			}else if(type==4 || type == 6 || type == 3){
				if(nameStr.length()>20){
					nameStr = nameStr.substring(0, 20);
				}
				name3.setText(nameStr);
				name3.setSelection(nameStr.length());
				
			}else if(type==1){
				if(nameStr.length()>40){
					nameStr = nameStr.substring(0, 40);
				}
				name2.setText(nameStr);
				name2.setSelection(nameStr.length());
				
			}else if(type==11){
				name5.setText(nameStr);
				name5.setSelection(nameStr.length());
				
			}else if(type==8){
				name6.setText(nameStr);
				name6.setSelection(nameStr.length());
				
			}
			else{
				name2.setText(nameStr);
				name2.setSelection(nameStr.length());
			}
		}
		// For types 1 and 2, a non-empty "company" or "job" extra replaces whatever the "name"
		// extra put into name2, capped at 40 chars.
		if(type==1){
			String company = mIntent.getStringExtra("company");
			if(!isNull(company)) {
				if(company.length()>40){
					company = company.substring(0, 40);
				}
				name2.setText(company);
				name2.setSelection(company.length());
			}
		}
		
		if(type==2){
			String job = mIntent.getStringExtra("job");
			if(!isNull(job)) {
				if(job.length()>40){
					job = job.substring(0, 40);
				}
				name2.setText(job);
				name2.setSelection(job.length());
			}
		}
		
	}
	

	private void editdone(){
		String newname = "";
		// The checks run in this order so that name5 wins for type 11, whose branch in setListener
		// leaves the other fields' visibility untouched. name2 is the fallback.
		if(name5.getVisibility()==View.VISIBLE) {
			newname = name5.getText().toString();
		}else if(name.getVisibility()==View.VISIBLE) {
			newname = name.getText().toString();
		}else if(name3.getVisibility()==View.VISIBLE) {
			newname = name3.getText().toString();
		}else if(name4.getVisibility() == View.VISIBLE){
			newname = name4.getText().toString();
		}else if (name6.getVisibility() == View.VISIBLE){
			newname = name6.getText().toString(); //输入地址
		} else{
			newname = name2.getText().toString();
		}
		newname = newname.trim();
		// Empty input is rejected only for types 0, 3, 5 and 6. Other types, including 4, go on
		// with an empty string.
		if(isNull(newname) && (0==type || type==5 || type == 6 || type == 3)){
			if (needFinish) {
				finish();
			} else {
				if (type == 6) {
					ToastUtil.showToast(mappContext, "企业名称不能为空");
				} else {
					ToastUtil.showToast(mappContext, "没有输入内容，请重新输入!");
				}
			}
			return;
		}
		
		// Without a network the edit is dropped with a toast, even for types that only hand the
		// value back through setResult.
		if(!hasNetWork()){
			if(!needFinish) {
				ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
			}else{
				finish();
			}
			return;
		}
		
		// The name pattern is applied after trimming, so leading and trailing spaces pass but
		// inner spaces are refused.
		if (0==type && !newname.matches(regular)) {
			ToastUtil.showToast(mContext,"姓名只能输入汉字、数字、字母、下划线");
			return;
		}
		
		// Types 3, 5 and 6 return the text as "newname" on the starting intent via setResult.
		if(type==3 || type == 5 || type == 6){
			mIntent.putExtra("newname", newname);
			setResult(RESULT_OK, mIntent);
			finish();
			
		}else if(type == 4) {
			// The 8-char cap on short names is checked only here, so a 9-char entry is refused
			// while the screen stays open for correction.
			if(newname.length()>8){
				ToastUtil.showToast(this, "企业简称最多不超过8个字");
				return;
			}
			mIntent.putExtra("shortname", newname);
			setResult(RESULT_OK, mIntent);
			finish();
			
		}else {
			// Types 0, 1 and 2 announce the new value as "newname" on a per-type local broadcast
			// action and close without setting a result. Types 7 to 11 instead return it as
			// "newcontent", and any other type just closes.
			LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mappContext);
			Intent intent = new Intent();
			if(0==type){
				intent.setAction("org.lanvavo.dingwork.change.myname");
				intent.putExtra("newname", newname);
				instance.sendBroadcast(intent);
			}else if(1==type){
				intent.setAction("org.lanvavo.dingwork.change.company");
				intent.putExtra("newname", newname);
				instance.sendBroadcast(intent);
			}else if(2==type){
				intent.setAction("org.lanvavo.dingwork.change.job");
				intent.putExtra("newname", newname);
				instance.sendBroadcast(intent);
			}

			if (type == 7 || type == 8 || type == 9 || type == 10 || type == 11){
				mIntent.putExtra("newcontent", newname);
				setResult(RESULT_OK, mIntent);
				finish();
			}else {
				finish();
			}
		}
	}
	
	
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	


}
