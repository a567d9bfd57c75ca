/*
 * Adds a "report" plugin to the chat input extension and opens ReportTypeActivity, with extras
 * that depend on the conversation. In a private chat the peer becomes a SimpleUser stored in the
 * user field. When the "approve_from" preference is 3, the teams both sides share are worked out
 * from local databases. A single shared team is passed on directly. Several shared teams first
 * open SelGroupActivity, and onActivityResult finishes the launch with the chosen team and the
 * stored user. Group chats pass the group itself.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ReportTypeActivity;
import org.lanvavo.dingwork.activity.SelGroupActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class ReportInputProvider extends ProviderFromIPluginModule {
	/**
	 * Request code for the team picker, and the only code onActivityResult acts on. The main
	 * launch uses 11, and that result is ignored.
	 */
	private int REQUEST_REPORT = 20;
	
	/**
	 * Set during new_repoet for private chats and read again in onActivityResult, so the picker
	 * result relies on the click that started it.
	 */
	SimpleUser user;

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.app_report);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.string_report);
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		super.onClick(currentFragment, extension);
		new_repoet(extension);
	}

	/**
	 * Uses context, conversationType and targetId inherited from the base class. Any type other
	 * than PRIVATE or GROUP still launches, with chat_type 0 and only the target id.
	 */
	public void new_repoet(RongExtension extension){
		Intent intent  = new Intent(context, ReportTypeActivity.class);
		int chat_type = 0;
		if (conversationType == Conversation.ConversationType.PRIVATE) {
			//读取对方头像
			io.rong.imlib.model.UserInfo peerInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
			Uri headiconUri = peerInfo != null ? peerInfo.getPortraitUri() : null;
			String headiconString = "";
			if(headiconUri != null) headiconString = headiconUri.toString();
			intent.putExtra("entry", "4");
			
			String username = this.getSessionTitle();
			user = new SimpleUser(targetId, username, headiconString, false, 0);
			List<SimpleUser> userList = new ArrayList<SimpleUser>();
			userList.add(user);
			intent.putExtra("ccuserList", (ArrayList<SimpleUser>) userList);
			chat_type = 1;
			// A missing preference defaults to 3, which selects the shared-team lookup. Any other
			// value is forwarded as "from" unchanged.
			int type = PreferenceUtil.getIntWithDefault(context, "approve_from", 3);
			if (type==3) {
				ArrayList<Group> comgroups = new ArrayList<Group>();
				GroupListDBClient groupclient = GroupListDBClient.get(context);
				String mycoid_noid = PreferenceUtil.getString2(context, "myuserid");

				//获取我的组织
				 ArrayList<Group> myGroups = groupclient.select(mycoid_noid);
				 //获取对方所有组织信息
				 ArrayList<OneUser> _otheroneuser = AllUserDBClient.get(context, mycoid_noid).getUers(mycoid_noid, targetId);

				 // Both empty checks show a toast and return before anything is launched.
				 if (myGroups==null||myGroups.size()==0) {
					 ToastUtil.showToast(context, "你还没有加入任何团队，不能发起汇报");
					 return;
				 }
				 if (_otheroneuser==null||_otheroneuser.size()==0) {
					 ToastUtil.showToast(context, "不在同一企业/团队不能对他发起汇报哦");
					 return;
				 }
				 //找出双方共同所在的团队
				 if (myGroups!=null&&_otheroneuser!=null) {
					 // Adds each of my teams at most once, because of the break. Example: my teams
					 // A, B, C and peer records in B, C, C give {B, C}, so the picker opens.
					 for (int i = 0; i < myGroups.size(); i++) {
						 Group temgroup = myGroups.get(i);
						 String temgroupid = temgroup.getGroup_id();

						 for (int j = 0; j < _otheroneuser.size(); j++) {
							 if (temgroupid.equals(_otheroneuser.get(j).getworkgroup_id())) {
								 comgroups.add(temgroup);
								 break;
							 }
						 }
					}
				}
				
				// Zero shared teams aborts. Exactly one falls through to the main launch with
				// "from" 3.
				if (comgroups.size()==0) {
					 ToastUtil.showToast(context, "不在同一企业/团队不能对他发起汇报哦");
					return;
				}else if (comgroups.size()==1) {
					intent.putExtra("groupinfo", comgroups.get(0));
					intent.putExtra("user", user);
					intent.putExtra("from", 3);

				}else {
					// Several shared teams hand off to the picker and return early. The analytics
					// event and the main launch are skipped on this path.
					Intent groupintent = new Intent(context, SelGroupActivity.class);
					groupintent.putExtra("comGroups", comgroups);
					groupintent.putExtra("fromtype", "report");
					groupintent.putExtra("user", user);
					groupintent.putExtra("entry", "4");
					extension.startActivityForPluginResult(groupintent, REQUEST_REPORT, this);
					return;
				}
				
			}else {
				intent.putExtra("from",	type);
			}
			
			
			// Logs which chat type the report was started from.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "user_chat");
			MobclickAgent.onEvent(context, "workreport", map);
		} else if (conversationType == Conversation.ConversationType.GROUP) {
			//读取团队头像
			io.rong.imlib.model.Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
			Uri headiconUri = groupInfo != null ? groupInfo.getPortraitUri() : null;
			String headiconString = "";
			if(headiconUri != null) headiconString = headiconUri.toString();
			//团队聊天
			String groupName = this.getSessionTitle();
			// Only the id, title and portrait are filled in. The other Group fields stay null.
			Group address = new Group(targetId, groupName, null, null, headiconString, null, null, null, null, null, null);
			
			intent.putExtra("entry", "5");
			intent.putExtra("fromgroup", true);
			intent.putExtra("groupinfo", address);
			intent.putExtra("fromchat", true);
			chat_type = 2;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "workgroup_chat");
			MobclickAgent.onEvent(context, "workreport", map);
		}
		// Set after both branches, so every launch carries chat_type and target id: 1 for private,
		// 2 for group, 0 otherwise.
		intent.putExtra("chat_type", chat_type);
		intent.putExtra("chat_targetId", targetId);
		extension.startActivityForPluginResult(intent, 11, this);
	}


	/**
	 * Cancelled or failed results are dropped, so backing out of the picker launches nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != FragmentActivity.RESULT_OK) {
			return;
		}
		Group groupinfos;

		// Rebuilds the single-team extras using the picked team and the user from the earlier
		// click.
		if (requestCode == REQUEST_REPORT) {
			groupinfos = (Group) data.getParcelableExtra("selgroup");
			Intent intent = new Intent(context, ReportTypeActivity.class);
			intent.putExtra("user", user);
			intent.putExtra("entry", "4");
			intent.putExtra("from", 3);
		    intent.putExtra("groupinfo", groupinfos);
		    // NEW_TASK lets startActivity succeed even if context is not an Activity.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
		}
		
	}
	/**
	 * 获取"工作汇报"--json
	 */
	private String getExtraReport(Report reoprt){
		// Serialises a report into a flat JSON string with category "7" and string or scalar
		// fields.
		JSONObject extra = new JSONObject();
		try {
			extra.put("category", "7");

			extra.put("workreport_id",String.valueOf(reoprt.getId()));
			extra.put("create_uid", reoprt.getpost_uid());
			extra.put("workreport_content", reoprt.getcontent());//汇报主题
			extra.put("create_nickname", reoprt.getpost_nickname());
			extra.put("attachment_type", reoprt.getis_image());
			extra.put("create_time",  reoprt.getcreate_time());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extra.toString();
	}

}
