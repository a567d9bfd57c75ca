/*
 * A web page for greeting cards that talks to native code by key. otherMothdForH5 routes four keys
 * to handlers here and passes every other key to the parent. The recipient is the "member"
 * Parcelable read in getExras into info, either a SimpleUser for a private chat or a Group.
 * Sending posts the card through RongIM, opens that conversation and answers the page through the
 * jsApi completion handlers with the recipient's id, name and type.
 */
package org.lanvavo.dingwork.greetingcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.entity.GreetingCard;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.widget.provider.GreetingCardMessageContent;

public class GreetingCardActivity extends CommonWebActivity{
		
		private Object info;

		@Override
		public void otherMothdForH5(String key, JSONObject jo) {
			if("h5GreetingCardOpenSelectPersonVC".equals(key)){
				openSelect();
			}else if("h5GreetingCardGetName".equals(key)){
				h5GreetingCardGetName(jo);
			}else if("h5GreetingCardAddButtonSend".equals(key)){
				h5GreetingCardAddButtonSend(jo);
			}
			else if("h5GetNetworkState".equals(key)){
				h5GetNetworkState();
			}
			else{
				super.otherMothdForH5(key, jo);
			}
		}

		/**
		 * h5处获取当前的网络状态
		 */
		private void h5GetNetworkState(){
			// The page receives {"state": hasNetWork()}.
			JSONObject jo=new JSONObject();
			try {
				jo.put("state", hasNetWork());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsApi.getH5GetNetworkState().complete(jo.toString());
		}
		
		private void h5GreetingCardAddButtonSend(JSONObject jo) {
			setMessage(jo);
		}

		/**
		 * Without a recipient nothing is sent and the page gets no reply. A recipient that is
		 * neither a SimpleUser nor a Group gets the empty object "{}" as reply and no message.
		 * Type "1" marks a private chat and "2" a group.
		 */
		private void setMessage(JSONObject jo) {
			if(info!=null){
			JSONObject res=new JSONObject();
			if(info instanceof SimpleUser){
				SimpleUser user=(SimpleUser)info;
				sendGreetingCardMessage(((SimpleUser) info).getClient_id(),
						((SimpleUser) info).getNickname(),
						Conversation.ConversationType.PRIVATE, jo);
				try {
					res.put("id", user.getClient_id());
					res.put("name", user.getuser_nickname());
					res.put("type", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(info instanceof Group){
				Group group=(Group)info;
				sendGreetingCardMessage(((Group)info).getGroup_id(), ((Group)info).getNickname(),
						Conversation.ConversationType.GROUP, jo);
				try {
					res.put("id", group.getGroup_id());
					res.put("name", group.getNickname());
					res.put("type", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsApi.getH5GreetingCardAddButtonSend().complete(res.toString());
			}
		}
		
		/**
		 * A missing "url" or "title" key only prints the stack trace and leaves that value null,
		 * and the card is still built and sent.
		 */
		private void sendGreetingCardMessage(String targetId,String name,Conversation.ConversationType type,JSONObject jo) {
			String urlstr=null;
			String titlestr=null;
			try {
				urlstr=jo.getString("url");
				titlestr=jo.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GreetingCardMessageContent greetingCardMessageContent = GreetingCardMessageContent.obtain("[贺卡]",GreetingCard.toJsonString(urlstr, titlestr));
			// No send callbacks are passed, so the outcome is not observed and the conversation
			// opens at once whatever the result.
			RongIM.getInstance().sendMessage(type, targetId, greetingCardMessageContent, "",null, null, null);
			Uri uri=Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(type.getName().toLowerCase()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", name).build();
			Intent intent=new Intent("android.intent.action.VIEW",uri);
			mContext.startActivity(intent);
		}

		/**
		 * Sends the same id/name/type reply as setMessage without sending a message, and sends no
		 * reply when info is null.
		 */
		private void h5GreetingCardGetName(JSONObject jo) {
			if(info!=null){
			JSONObject res=new JSONObject();
			if(info instanceof SimpleUser){
				SimpleUser user=(SimpleUser)info;
				try {
					res.put("id", user.getClient_id());
					res.put("name", user.getNickname());
					res.put("type", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(info instanceof Group){
				Group group=(Group)info;
				try {
					res.put("id", group.getGroup_id());
					res.put("name", group.getNickname());
					res.put("type", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsApi.getCompleteHandler_h5GreetingCardGetName().complete(res.toString());
			}
		}

		@Override
		protected void getExras() {
			super.getExras();
			// Read after the parent's extras. A missing "member" extra leaves info null, which
			// makes both card handlers return without replying.
			info=getIntent().getParcelableExtra("member");
		}
		
		@Override
		protected void addParamsToIntent(Intent intent) {
			// Passes the recipient on under the same "member" key. The cast holds because info
			// came from getParcelableExtra.
			intent.putExtra("member", (Parcelable)info);
		}
}
