/*
 * Shows the guide step after a user has joined or created a company, reading the create flag and
 * group id from the launching intent. The create flag decides the headline, whether the invite
 * entry is made visible, and which analytics event setListener logs. Clicks open the help manual,
 * go on to the main page, or open a member picker for inviting. A successful return from that
 * picker under request code 1 changes the headline.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class NewGuideAddGroupActivity extends BaseCompatActivity implements View.OnClickListener{
    private ImageButton back;
	private TextView konw_work, to_dd, invite;
	private TextView toptext;
	/**
	 * From the create extra; false when the extra is absent, which selects the joined-group path.
	 */
	private boolean create;
	/**
	 * Group id from the intent, passed on unchanged to the member picker; null if the launcher
	 * gave none.
	 */
	private String group_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_newguide_addgroup);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		konw_work=(TextView) findViewById(R.id.konw_work);
		to_dd=(TextView) findViewById(R.id.to_dd);
		invite=(TextView) findViewById(R.id.invite);
		
		toptext=(TextView) findViewById(R.id.toptext);
	
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);	
		
	}
	@Override
	protected void getExras() {
		create=mIntent.getBooleanExtra("create", false);
		group_id=mIntent.getStringExtra("group_id");
	}
	@Override
	protected void setListener() {
		// The title back button is hidden here and never given a listener.
		back.setVisibility(View.GONE);
		konw_work.setOnClickListener(this);
		to_dd.setOnClickListener(this);
		invite.setOnClickListener(this);
		if (create) {
			// Only this branch makes the invite entry visible; otherwise it keeps whatever
			// visibility the layout gives it.
			invite.setVisibility(View.VISIBLE);
			toptext.setText("创建成功！您可以管理企业了");
			BaseUtil.setUmengEvent(mappContext, "newuserguide_createcompany_ok");
		}else {
			BaseUtil.setUmengEvent(mappContext, "newuserguide_addgroup_ok");
		}
		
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.invite:
			//邀请一个群成员
			BaseUtil.setUmengEvent(mappContext, "regist_invitenewuser");
			 Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
		     intent.putExtra("list_type", 2);
		     intent.putExtra("team_add", true);
		     intent.putExtra("type", 2);
		     intent.putExtra("tomycontact", true);
		     intent.putExtra("net_invite_company", true);
		     intent.putExtra("group_id", group_id);
	        // The current user's id is sent as the only entry of haved_ids; the picker's answer
	        // comes back to onActivityResult under request code 1.
	        ArrayList<String> ids = new ArrayList<>();
	        ids.add(getCurrentUser().getId());
	        intent.putStringArrayListExtra("haved_ids", ids);
	        startActivityForResult(intent,1);
			break;
		case R.id.to_dd:
			Intent first_page_intent = new Intent(mContext, FirstPageActivity.class);
			// newUserGuide 2 marks arrival from this step; the company guide's skip sends 1
			// instead.
			first_page_intent.putExtra("newUserGuide", 2);
			startActivity(first_page_intent);
			finish();
			break;
		case R.id.konw_work:
			//了解盯盯运作方式
			Intent shouce = new Intent(mappContext, ShouceActivity.class);
			shouce.putExtra("type", 200);
			// Unlike the same entry on the company guide, this screen is not finished after
			// opening the manual.
			startActivity(shouce);
			BaseUtil.setUmengEvent(mappContext, "newuserguide_help");	
			break;
			
		default:
			break;
		}
	}
	 @Override
	    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	    }

	    @Override
	    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns leave the headline unchanged, and only request code 1, the
		// invite picker, is acted on.
		if(resultCode != Activity.RESULT_OK) {
            return;
        }
		if (requestCode==1) {
			toptext.setText("邀请成功！您可以管理企业了");
			BaseUtil.setUmengEvent(mappContext, "newuserguide_invite_ok");
		}
		
	}
    
}
