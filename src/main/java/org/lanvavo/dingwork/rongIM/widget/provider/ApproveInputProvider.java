/*
 * A plugin for the RongIM input extension panel that shows the approve icon and title. A click
 * runs the base handling and then posts EventBusGetApprove with the conversation's target id on
 * the default EventBus, leaving the loading to whichever subscriber takes that event. When a
 * result arrives with RESULT_OK and request code 21, onActivityResult reads the selected group and
 * opens ApproveTypeActivity with it. sendApprove wraps an approve in ExMessageContent with a
 * category 6 extra and sends it to the stored conversation.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveTypeActivity;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.model.EventBusGetApprove;

public class ApproveInputProvider
        extends ProviderFromIPluginModule
{
    SimpleUser user;
    /**
     * The request code that onActivityResult matches; results with other codes are ignored.
     */
    private int RESULT_APPROVE = 21;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainPluginDrawable(Context context)
    {
        return context.getResources().getDrawable(R.drawable.app_approve);
    }

    @Override
    public String obtainPluginTitle(Context context)
    {
        return context.getString(R.string.string_approve);
    }

    public void new_approve(Fragment fragment, RongExtension extension)
    {
        // Only the extension's target id is passed on; the fragment is not used here.
        getAllApproveFlowPath(extension.getTargetId());
    }

    // Asks the subscriber over the event bus to load the approve flows for this target.
    private void getAllApproveFlowPath(String targetId)
    {
        EventBus.getDefault().post(new EventBusGetApprove(targetId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results return before data is touched, so data is only read on
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == this.RESULT_APPROVE)
        {
            // The selgroup key must match the extra set by the activity that returns this result.
            Group group = (Group)data.getParcelableExtra("selgroup");
            Intent intent = new Intent(this.context, ApproveTypeActivity.class);
            intent.putExtra("user", this.user);
            intent.putExtra("entry", "4");
            intent.putExtra("from", 3);
            intent.putExtra("groupinfo", group);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension)
    {
        super.onClick(fragment, extension);
        new_approve(fragment, extension);
    }

    private void sendApprove(Approve approve)
    {
        // The bubble text is the localized approve string in square brackets. The details travel
        // in the extra, and a fixed new-message notice is passed along with the message.
        ExMessageContent messageContent = ExMessageContent.obtain("[" + this.context.getResources().getString(R.string.string_approve) + "]", getExtraApprove(approve));
        RongIM.getInstance().sendMessage(this.conversationType, this.targetId, messageContent, "你有一条新消息", null, null, null);
    }

    /**
     * Every value is stored as a string, so an approve with id 42 gives "approve_id":"42". A JSON
     * error is printed, and whatever keys were already put are still returned.
     */
    private String getExtraApprove(Approve approve)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("category", "6");
            object.put("approve_id", String.valueOf(approve.getId()));
            object.put("approve_title", approve.gettitle());
            object.put("approve_content", approve.getcontent());
            object.put("approve_canceled", String.valueOf(approve.getis_delete()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }
}
