/*
 * Widget provider for a note-creation shortcut. onUpdate installs NoteRemoteViews, whose click
 * broadcasts ACTION_CREATE_NOTE back to this provider. onReceive answers that broadcast by
 * starting whichever activity is registered for the "android.intent.action.newnotedialog" action.
 */
package org.lanvavo.dingwork.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 创建便签
 */
public class NoteAppWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_CREATE_NOTE = "org.lanvavo.dingwork.action.APPWIDGET_CREATE_NOTE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CREATE_NOTE.equals(action)) {
            Intent mIntent = new Intent("android.intent.action.newnotedialog");
            // A broadcast receiver context has no activity task, so NEW_TASK is required to start
            // an activity from it.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
        // Runs for every intent, so the base class still dispatches the standard widget broadcasts
        // to onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Below API 14 the method stops after the base call, and no view or click handler is
        // installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        NoteRemoteViews remoteViews = new NoteRemoteViews(context);
        remoteViews.setOnWorkTypeClickPendingIntent();
        // One RemoteViews object is pushed to every widget id in the update at once.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }


}
