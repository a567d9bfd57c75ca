/*
 * The choice of screen depends only on the courseType extra. A non-empty value other than "2"
 * opens the radio page with no extras. A missing or empty value, or "2", opens the course player,
 * whose id, sid and title are read from the query string of the weburl extra. Both screens are
 * started as new tasks, with flags that bring an existing instance forward instead of stacking a
 * copy.
 */
package org.lanvavo.dingwork.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.lanvavo.dingwork.activity.RadioStationActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;

/**
 * Opens the radio page or the course player in response to the "com.brirobex.audio.lay" broadcast.
 */
public class MusicReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w("MusicReceiver", "onReceive action = " + action);
        // Constant-first comparison after a null check; broadcasts with any other action are
        // ignored.
        if (action != null && action.equals("com.brirobex.audio.lay")) {
            String webURL = intent.getStringExtra("weburl");
            String courseType = intent.getStringExtra("courseType");
            // For example, courseType "1" opens the radio page, while null, "" or "2" goes to the
            // player.
            if (!TextUtils.isEmpty(courseType) && !TextUtils.equals("2", courseType)) {
                Intent openRadioPage = new Intent(context,
                        RadioStationActivity.class);
                 openRadioPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 openRadioPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 // A receiver context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
                 // to start the activity.
                 openRadioPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 openRadioPage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(openRadioPage);
            } else {
                String id = "";
                String sid = "";
                String title = "";
                // With no weburl, all three extras are empty strings; if the URL lacks a
                // parameter, that extra is null. For example, "?id=5&sid=7&title=x" gives cId "5",
                // sId "7" and cTitle "x".
                if (!TextUtils.isEmpty(webURL)) {
                    Uri uri = Uri.parse(webURL);
                    id = uri.getQueryParameter("id");
                    sid = uri.getQueryParameter("sid");
                    title = uri.getQueryParameter("title");
                }
                Intent openPlayerPage = new Intent(context,
                        SchoolCoursePlayerActivity.class);
                openPlayerPage.putExtra("cId", id);
                openPlayerPage.putExtra("sId", sid);
                openPlayerPage.putExtra("cTitle", title);
                 openPlayerPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 openPlayerPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 openPlayerPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 openPlayerPage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(openPlayerPage);
            }

        }
    }

}
