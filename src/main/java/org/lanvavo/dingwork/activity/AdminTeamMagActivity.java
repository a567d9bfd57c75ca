/*
 * Shows the current user's team and up to three manager avatars, and lets the user manage them
 * depending on admin_flag. Request 82 loads the team; its success handler fills the header, the
 * manager list and the three avatar slots. When admin_flag is "0" the management controls are
 * hidden and the quit button is shown. When it is "2", tapping a slot opens a popup that records
 * the slot in sel_img_id, then views the avatar or starts ManagerChangeActivity to add or transfer
 * a manager. onActivityResult writes the returned manager back into list and the slot the same
 * sel_img_id points to. Quitting goes through a confirm dialog and request 93; the callbacks tell
 * requests 82, 89 and 93 apart by their numeric ids.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import com.brirobex.photopicker.entity.ImageInfos;
import org.lanvavo.dingwork.entity.Manager;
import org.lanvavo.dingwork.entity.Notice;
import org.lanvavo.dingwork.entity.TeamInfo;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class AdminTeamMagActivity extends BaseActivity
{
	private ImageButton back;
	private Button teamNotice;
	private TextView title;
	private ImageView team_img,goto_teamdetail,goto_deptmag,goto_membmag;
	private ImageView admin1_img,admin2_img,admin3_img;
	private TextView team_name,team_id;
	private RelativeLayout teaminfolay;
	private RelativeLayout memberlay;
	private Button quitbtn;
	/**
	 * Total notice count as a string, set from the response to request 89.
	 */
	private String count;
	private String lng;
	private String lat;
	String teamName;
	String teamId;
	/**
	 * Treated as "0" for a non-manager, which hides the management controls, and "2" for the role
	 * that may tap manager slots; other values leave the layout defaults.
	 */
	String admin_flag;
	/**
	 * Managers in slot order: index 0, 1 and 2 match admin1_img, admin2_img and admin3_img. It is
	 * null until request 82 succeeds, and onActivityResult appends to it or replaces entries in
	 * it.
	 */
	ArrayList<Manager> list;
	DDPopupMenu mPopupMenu;
	AlertDialog dlg;
	private ProgressBar progressbar;
	private LinearLayout layoutall,mana_lay;
	/**
	 * View id of the manager slot last tapped, stored by showPopupMenu before the menu shows. The
	 * listeners and onActivityResult map it to list index 0 to 2; the initial 0 maps to index 0.
	 */
	int sel_img_id=0;
	String teamavator;
	String teamavator_large;
	/**
	 * Opens the picture viewer on the large avatar of the manager in the selected slot. The popup
	 * shows this button only when that slot already holds a manager, so the index is within list.
	 */
	private View.OnClickListener viewlargeListener= new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			
			mPopupMenu.dimiss();
			// Index stays 0 if sel_img_id matches none of the three slots.
			int index=0;
			if (sel_img_id==R.id.admin1_img) {
				index=0;
			}else if (sel_img_id==R.id.admin2_img) {
				index=1;
			}else if (sel_img_id==R.id.admin3_img) {
				index=2;
			}
			String avator_large=list.get(index).getAvatar_large();
			ArrayList<ImageInfos> infos=new ArrayList<ImageInfos>();
			infos.add(getImageInfos((ImageView)v, avator_large, ""));
			startToShowPicAnimationActivity(0, infos);
		}
	};
	/**
	 * Starts ManagerChangeActivity with list_type 3 and request code 3 for a transfer. It passes
	 * the ids of all current managers and the slot index, and onActivityResult case 3 applies the
	 * chosen user to that slot.
	 */
	private View.OnClickListener changeListener= new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent(AdminTeamMagActivity.this, ManagerChangeActivity.class);
			intent.putExtra("teamId",teamId);
			intent.putExtra("teamName",teamName);
			intent.putExtra("list_type", 3);
			ArrayList<String> managerid_list=new ArrayList<String>();
			for(Manager temp:list)
			{
				managerid_list.add(temp.getId());
			}
			intent.putExtra("managerid", managerid_list);
			int index=0;
			if (sel_img_id==R.id.admin1_img) {
				index=0;
			}else if (sel_img_id==R.id.admin2_img) {
				index=1;
			}else if (sel_img_id==R.id.admin3_img) {
				index=2;
			}
			intent.putExtra("index", index);
			startActivityForResult(intent, 3);
			
			mPopupMenu.dimiss();
			
		}
	};
	/**
	 * Starts ManagerChangeActivity with list_type 2 and request code 2 for an add. No index is
	 * sent because onActivityResult appends the returned manager to the end of list.
	 */
	private View.OnClickListener addListener= new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent(AdminTeamMagActivity.this, ManagerChangeActivity.class);
			intent.putExtra("teamId",teamId);
			intent.putExtra("teamName",teamName);
			intent.putExtra("list_type", 2);
			ArrayList<String> managerid_list=new ArrayList<String>();
			for(Manager temp:list)
			{
				managerid_list.add(temp.getId());
			}
			intent.putExtra("managerid", managerid_list);
			startActivityForResult(intent, 2);
			
			mPopupMenu.dimiss();
		}
	};
	/**
	 * Back first closes an open popup and consumes the key; otherwise it returns false.
	 */
	@Override
	protected boolean onKeyBack() {
		if(mPopupMenu!=null && mPopupMenu.isShowing())
		{
			mPopupMenu.dimiss();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_adminteammag);
		super.onCreate(savedInstanceState);
		// Request 82 sends only the token, so the server picks the team. The page stays behind the
		// progress bar until callAfterDataBack handles 82.
		getTeamDetail();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	
	@Override
	protected void onDestroy() {
		// Drops the reference to the quit dialog when the screen is destroyed.
		dlg=null;
		super.onDestroy();
	}
	/**
	 * Request 89 asks for notice page 0; the success handler keeps only the total count.
	 */
	public void getTeamNoticeCount()
	{

		String url=this.addSysWebService("system_service.php?action=get_notice_list");
		HashMap<String , String> params=new HashMap<String, String>();
		params.put("token", getToken());
		params.put("team_id", teamId);
		params.put("current_page", "0");
		this.getDataFromServer(new HttpRequest(89, url, 
				params)
		{
			@Override
			public Object parse(JSONObject obj) throws DataParseException
			{
				return new MResult<Notice>(obj)
				{
					public Notice parse(JSONObject obj) throws DataParseException {
						return new Notice(obj);
					}
				};
			}


		});
	}
	public void getTeamDetail()
	{
		String url=this.addSysWebService("system_service.php?action=get_team");
		HashMap<String , String> params=new HashMap<String, String>();
		params.put("token", getToken());
		this.getDataFromServer(new HttpRequest(82, url, 
				params)
		{
			@Override
			public Object parse(JSONObject obj) throws DataParseException
			{
				return new MResult<TeamInfo>(obj)
				{
					public TeamInfo parse(JSONObject obj) throws DataParseException {
						return new TeamInfo(obj);
					}
				};
			}


		});
	}
	/**
	 * Request 93 sends only the token; a plain BaseResult is enough because success just needs to
	 * be known.
	 */
	public void quitteam()
	{
		String url=this.addSysWebService("system_service.php?action=quit_team");
		HashMap<String , String> params=new HashMap<String, String>();
		params.put("token", getToken());
		this.getDataFromServer(new HttpRequest(93, url, 
				params)
		{
			@Override
			public Object parse(JSONObject obj) throws DataParseException
			{
				return new BaseResult(obj);
			}


		});
	}
	@Override
	public void callBackForServerSucess(HttpRequest tasks,
			BaseResult result)
	{
		switch (tasks.getId())
		{
		case 89:
		// Only the total is kept; the notices themselves are not stored.
		count=((MResult<Notice>)result).getTotalCount().toString();
		break;
		// The team is the first object in the result; its fields fill the header and the fields
		// later sent to TeamDataActivity.
		case 82:TeamInfo teamInfo=((MResult<TeamInfo>)result).getObjects().get(0);
			teamName=teamInfo.getTeam_name();
			team_name.setText(teamName);
			team_id.setText("ID: "+teamInfo.getId());
			loadImageround(teamInfo.getAvatar(), 0, team_img);
			teamavator=teamInfo.getAvatar();
			teamavator_large=teamInfo.getAvatarBig();
			admin_flag=teamInfo.getAdmin_flag();
			// A non-manager gets no navigation arrows and non-clickable info and member rows, and
			// sees the quit button instead of the manager area.
			if ("0".equals(admin_flag)) {
				goto_teamdetail.setVisibility(View.GONE);
				goto_membmag.setVisibility(View.GONE);
				teaminfolay.setClickable(false);
				memberlay.setClickable(false);
				quitbtn.setVisibility(View.VISIBLE);
				mana_lay.setVisibility(View.GONE);
			}
			list = teamInfo.getManager_arr();
			// Loads as many slots as there are managers. For example, with two managers slots 1
			// and 2 get avatars and admin2_img is made visible, while admin3_img keeps its layout
			// visibility. A size of 0 or more than 3 touches no slot.
			switch (list.size()) {
			case 3:
				loadImageround(list.get(0).getAvatar(), admin1_img);
				loadImageround(list.get(1).getAvatar(), admin2_img);
				loadImageround(list.get(2).getAvatar(), admin3_img);
				admin3_img.setVisibility(View.VISIBLE);
				break;
			case 2:
				loadImageround(list.get(0).getAvatar(), admin1_img);
				loadImageround(list.get(1).getAvatar(), admin2_img);
				admin2_img.setVisibility(View.VISIBLE);
				break;
			case 1:
				loadImageround(list.get(0).getAvatar(), admin1_img);
				break;

			default:
				break;
			}
			// For flag "2" both extra slots are shown even when empty, so an empty slot can be
			// tapped to add a manager.
			if ("2".equals(admin_flag)) {
				admin2_img.setVisibility(View.VISIBLE);
				admin3_img.setVisibility(View.VISIBLE);
			}
		break;
		// After quitting, the team is cleared from the saved user, then this screen and any
		// registered MyTeamActivity are finished.
		case 93:ToastUtil.showToast(mappContext, "退出成功!");
		User user=getCurrentUser();
		user.setTeamname("");
		user.setTeamid("");
		saveUser(user);
		finish();
		Activity activity=xtom.frame.ActivityRegistry.findActivity(MyTeamActivity.class);
		if (activity!=null) {
			activity.finish();
		}
		break;
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest tasks,
			BaseResult result)
	{
		// A failure on any of the three requests shows the server message as a toast.
		switch (tasks.getId())
		{
		case 89:ToastUtil.showToast(this, result.getMsg());
			break;
		case 82:ToastUtil.showToast(this, result.getMsg());
			break;
		case 93:ToastUtil.showToast(this, result.getMsg());
			break;
		}
	}
	@Override
	protected void findView() 
	{
		back = (ImageButton) findViewById(R.id.button_title_left);
		teamNotice = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		team_img = (ImageView) findViewById(R.id.admin_team_img);
		goto_teamdetail = (ImageView) findViewById(R.id.goto_teamdetail);
		goto_deptmag = (ImageView) findViewById(R.id.goto_deptmag);
		goto_membmag = (ImageView) findViewById(R.id.goto_membmag);
		admin1_img = (ImageView) findViewById(R.id.admin1_img);
		admin2_img = (ImageView) findViewById(R.id.admin2_img);
		admin3_img = (ImageView) findViewById(R.id.admin3_img);
		team_name = (TextView) findViewById(R.id.team_name);
		teaminfolay = (RelativeLayout) findViewById(R.id.teaminfolay);
		team_id = (TextView) findViewById(R.id.team_id);
		memberlay = (RelativeLayout) findViewById(R.id.memberlay);
		quitbtn = (Button) findViewById(R.id.quitbtn);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		layoutall = (LinearLayout) findViewById(R.id.layoutall);
		mana_lay = (LinearLayout) findViewById(R.id.mana_lay);
	}

	@Override
	protected void getExras() 
	{

		// The team id comes from preferences, not from the starting intent.
		teamId= PreferenceUtil.getString2(mContext, "teamId");

	}

	@Override
	protected void setListener() 
	{
		title.setText(R.string.team_manage);
		// The notice button is hidden but still wired to TeamNoticeActivity.
		teamNotice.setVisibility(View.INVISIBLE);
		teamNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminTeamMagActivity.this, TeamNoticeActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Request code 1; the result updates the team name and avatars in onActivityResult. For
		// non-managers the row is made non-clickable after request 82.
		teaminfolay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminTeamMagActivity.this, TeamDataActivity.class);
				intent.putExtra("teamName",teamName);
				intent.putExtra("teamId",teamId);
				intent.putExtra("teamavator",teamavator);
				intent.putExtra("teamavator_large",teamavator_large);
				intent.putExtra("admin_flag",admin_flag);
				startActivityForResult(intent, 1);
			}
		});
		memberlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminTeamMagActivity.this, MemberManageActivity.class);
				startActivity(intent);
			}
		});
		quitbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quitdialog();
			}
		});
		// Shared by all three slots; it does nothing unless admin_flag is "2", and it passes the
		// tapped view id so showPopupMenu can tell the slots apart.
		OnClickListener listener=new OnClickListener() {

			@Override
			public void onClick(View v){
				if ("2".equals(admin_flag)) {
					showPopupMenu(v.getId());
				}
			}
		};
		admin1_img.setOnClickListener(listener);
		admin2_img.setOnClickListener(listener);
		admin3_img.setOnClickListener(listener);
		team_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				ArrayList<ImageInfos> infos=new ArrayList<ImageInfos>();
				infos.add(getImageInfos((ImageView)v, teamavator_large, ""));
				startToShowPicAnimationActivity(0, infos);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only successful results are applied, and the base handler is called only in that case.
		if(resultCode==RESULT_OK)
		{
			String muid;
			String muavator;
			String muavator_large;
			User user;
			int index;
			switch (requestCode) 
			{
			// TeamDataActivity returns the edited name and avatar URLs; only the small avatar is
			// reloaded here.
			case 1:
				teamName=data.getStringExtra("tname");
				teamavator=data.getStringExtra("tavator");
				teamavator_large=data.getStringExtra("tavator_large");
				team_name.setText(teamName);
				loadImageround(teamavator, team_img);
				break;
			case 2:
			case 3:
				muid=data.getStringExtra("uid");
				muavator=data.getStringExtra("uavator");
				muavator_large=data.getStringExtra("uavator_large");
				// The same slot-to-index mapping as the listeners, with an explicit fallback to 0.
				if (sel_img_id==R.id.admin1_img) {
					index=0;
				}else if (sel_img_id==R.id.admin2_img) {
					index=1;
				}else if (sel_img_id==R.id.admin3_img) {
					index=2;
				}else {
					index=0;
				}
				Manager manager=new Manager(muid, muavator, muavator_large);
				if (requestCode==2) 
				{
					// Adding appends to the end of the list, and the slot for that list position
					// shows the new avatar. With one manager, tapping either empty slot and adding
					// gives a list of two and a visible admin2_img.
					list.add(manager);
					if (list.size()==1)
					{
						
					}else if (list.size()==2) 
					{
						loadImageround(muavator, admin2_img);
						admin2_img.setVisibility(View.VISIBLE);
					}else if (list.size()==3) 
					{
						loadImageround(muavator, admin3_img);
						admin3_img.setVisibility(View.VISIBLE);
					}
				}else 
				{
					// A transfer replaces the manager at the selected index and reloads only that
					// slot's image.
					list.set(index, manager);
					if (sel_img_id==R.id.admin1_img)
					{
						loadImageround(muavator, admin1_img);
					}else if (sel_img_id==R.id.admin2_img) 
					{
						loadImageround(muavator, admin2_img);
					}else if (sel_img_id==R.id.admin3_img) 
					{
						loadImageround(muavator, admin3_img);
					}
				}
				// the current user handed over the first admin slot and is no longer a manager
				if (requestCode==3 && index==0) 
				{
					admin_flag="0";
					goto_teamdetail.setVisibility(View.GONE);
					goto_membmag.setVisibility(View.GONE);
					teaminfolay.setClickable(false);
					memberlay.setClickable(false);
					quitbtn.setVisibility(View.VISIBLE);
					mana_lay.setVisibility(View.GONE);
					user=getCurrentUser();
					user.setIs_manager("0");
					saveUser(user);
					// Hides slots left empty now that the user can no longer add managers: two
					// managers hide slot 3, one hides slots 2 and 3, and three keep all three.
					int size=list.size();
					if (size==2) {
						admin3_img.setVisibility(View.GONE);
					}else if (size==1) {
						admin3_img.setVisibility(View.GONE);
						admin2_img.setVisibility(View.GONE);
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Requests 89 and 93 show a blocking progress dialog; request 82 uses the inline progress bar
	 * instead.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest tasks) {
		switch (tasks.getId()) {
		case 89:showProgressDialog(R.string.get_teamnotice);
			break;
		case 93:showProgressDialog("请稍后");
			break;
		}
	}
	@Override
	protected void callAfterDataBack(HttpRequest tasks) {
		switch (tasks.getId()) {
		// The team content is revealed after request 82 completes.
		case 82:progressbar.setVisibility(View.GONE);
		layoutall.setVisibility(View.VISIBLE);
		break;
		case 89:cancelProgressDialog();
		break;
		case 93:cancelProgressDialog();
		break;
		}
	}
	/**
	 * The menu is built once, and the view-large button's listener is set only then; the second
	 * button is re-set on every call. Slot n counts as filled when list.size() is at least n. For
	 * example, with two managers, admin2_img offers transfer and admin3_img offers add with
	 * view-large hidden; admin1_img always offers transfer.
	 */
	final void showPopupMenu(int imgid) 
	{
		if (mPopupMenu == null) 
		{
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1lisner(viewlargeListener);
			mPopupMenu.setbt1text(R.string.view_largeimg);
		}
		// View-large stays hidden unless the branch for the tapped slot enables it.
		mPopupMenu.setbt1visable(View.GONE);
		if (imgid==R.id.admin1_img) 
		{
			mPopupMenu.setbt2text(R.string.zhuan_guanli);
			mPopupMenu.setbt2lisner(changeListener);
			mPopupMenu.setbt1visable(View.VISIBLE);
		}
		if (imgid==R.id.admin2_img) 
		{
			if (list.size()<2) {
				mPopupMenu.setbt2text(R.string.add_guaili);
				mPopupMenu.setbt2lisner(addListener);
				mPopupMenu.setbt1visable(View.GONE);
			}else {
				mPopupMenu.setbt2text(R.string.zhuan_guanli);
				mPopupMenu.setbt2lisner(changeListener);
				mPopupMenu.setbt1visable(View.VISIBLE);
			}
			
		}
		if (imgid==R.id.admin3_img) 
		{
			if (list.size()<3) {
				mPopupMenu.setbt2text(R.string.add_guaili);
				mPopupMenu.setbt2lisner(addListener);
				mPopupMenu.setbt1visable(View.GONE);
			}else {
				mPopupMenu.setbt2text(R.string.zhuan_guanli);
				mPopupMenu.setbt2lisner(changeListener);
				mPopupMenu.setbt1visable(View.VISIBLE);
			}
			
		}
		// Stored before show so the menu listeners and onActivityResult know which slot was
		// tapped.
		sel_img_id=imgid;
		mPopupMenu.show();
	}
	/**
	 * Builds a confirmation dialog from the custom layout dialog_my; confirming dismisses it and
	 * sends request 93.
	 */
	protected void quitdialog()
	{
		dlg = new AlertDialog.Builder(AdminTeamMagActivity.this).create();
		dlg.show();
		// The window's content is replaced after show(), so the custom layout is what appears in
		// place of the default dialog body.
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView title = (TextView)window.findViewById(R.id.title);
		TextView msg = (TextView)window.findViewById(R.id.msg);
		title.setText("退出团队");
		msg.setText("确定要退出该团队 ?");
		TextView cancelbtn = (TextView)window.findViewById(R.id.cancel);
		TextView okbtn = (TextView)window.findViewById(R.id.ok);
		cancelbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		okbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				quitteam();
			}
		});
	}
}
