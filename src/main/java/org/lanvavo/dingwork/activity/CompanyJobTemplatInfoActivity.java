/*
 * Shows one job template passed in by the caller and lets the user hand it back. getExras reads
 * the parcelable template and the fromuserInfo flag, findView binds the views, and setListener
 * wires the back and use buttons and picks the title. Pressing use returns the same template under
 * "useTemplate" with RESULT_OK; with fromuserInfo true the use button is hidden, so the screen
 * only displays the template.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyJob;

import xtom.frame.http.HttpRequest;

public class CompanyJobTemplatInfoActivity extends BaseCompatActivity {

	private CompanyJob companyJob;
	private TextView jobname,jobdetail;
	private ImageButton back;
	private TextView title;
	private boolean fromuserInfo=false;
	private Button usebtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_job_template_info);
		setInfo();
	}
	
	/**
	 * Needs companyJob (set in getExras) and both TextViews (set in findView) already assigned; if
	 * the "selTemplate" extra is absent, companyJob is null and getName throws here.
	 */
	private void setInfo() {
		jobname.setText(companyJob.getName());
		jobdetail.setText(companyJob.getDetail());
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void findView() {
		back=(ImageButton) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.title);
		jobname=(TextView) findViewById(R.id.jobname);
		jobdetail=(TextView) findViewById(R.id.jobdetail);
		usebtn=(Button) findViewById(R.id.usebtn);
		
	}

	@Override
	protected void getExras() {
		companyJob=(CompanyJob) mIntent.getParcelableExtra("selTemplate");
		fromuserInfo=mIntent.getBooleanExtra("fromuserInfo", false);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		usebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.putExtra("useTemplate", companyJob);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		// Reads fromuserInfo, so getExras must have run before setListener for the title and
		// button to match the caller's mode.
		if(fromuserInfo){
			title.setText("岗位详情");
			usebtn.setVisibility(View.GONE);
		}else{
			title.setText("");
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

}
