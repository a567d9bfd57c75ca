/*
 * Shows the first guide step for a user without a company, titled as creating one, with a skip
 * button in the title bar. Every click is routed through onClick: back closes, skip logs an event
 * and goes to the main page with newUserGuide set to 1, the create and add entries open their
 * screens with from_guide true while this screen stays open, and the help entry opens the manual
 * and finishes. Every server callback is empty.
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
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class NewGuideCreateCompanyActivity extends BaseCompatActivity implements View.OnClickListener{

	private ImageButton back;
	private View konw_work,create_company,add_company;
	private TextView title;
	private Button  right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newguide_newcompany);
		

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void getExras() {
		
	}
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		konw_work=findViewById(R.id.konw_work);//了解盯盯运作方式
		create_company=findViewById(R.id.create_company);//创建企业
		add_company=findViewById(R.id.add_company);//添加企业
		
		title=(TextView) findViewById(R.id.text_title);
		right=(Button) findViewById(R.id.button_title_right);
	
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);	
		
	}
	@Override
	protected void setListener() {
		// The shared title bar's right button is reused as the skip action.
		right.setText("跳过");
		title.setText("创建一个企业");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		konw_work.setOnClickListener(this);
		create_company.setOnClickListener(this);
		add_company.setOnClickListener(this);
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
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_title_left:
			this.finish();
			break;
		case R.id.button_title_right:
			//跳过创建企业
			BaseUtil.setUmengEvent(mappContext, "regist_createcompany_jump");
			intent = new Intent(mContext, FirstPageActivity.class);
			intent.putExtra("newUserGuide", 1);
			this.startActivity(intent);
			// Finished after starting the main page, so the guide is removed from the task.
			this.finish();
			break;
		case R.id.create_company:
			//创建企业
			BaseUtil.setUmengEvent(mappContext, "regist_createcompany_create");
			intent = new Intent(mContext, CreateCompany1Activity.class);
			intent.putExtra("from_guide", true);
			startActivity(intent);
			// Not finished here, so this guide stays in the task beneath the create flow.
			break;
		case R.id.add_company:
			intent = new Intent(mContext, AddTeamActivity.class);
			intent.putExtra("from_guide", true);
			startActivity(intent);
			break;
		case R.id.konw_work:
			//了解盯盯运作方式
			BaseUtil.setUmengEvent(mappContext, "newuserguide_help");
			Intent shouce = new Intent(mappContext, ShouceActivity.class);
			shouce.putExtra("type", 200);
			startActivity(shouce);
			// The help path finishes this screen, unlike the create and add paths.
			finish();
			break;
		default:
			break;
		}
	}
    
}
