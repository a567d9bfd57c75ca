/*
 * RemoteViews for the note-creation widget layout. After setOnWorkTypeClickPendingIntent is
 * called, a tap on create_note_tx sends an ACTION_CREATE_NOTE broadcast addressed explicitly to
 * NoteAppWidgetProvider.
 */
package org.lanvavo.dingwork.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.lanvavo.dingwork.R;

/**
 * 创建便签
 *
 */
public class NoteRemoteViews extends RemoteViews {

	/**
	 * Needed to build the provider intent. The constructor sets it once, before any click wiring.
	 */
	private Context mContext;

	public NoteRemoteViews(Context context) {
		super(context.getPackageName(), R.layout.layout_widget_note_create);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
	}

	private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
		return NoteAppWidgetProvider.class;
	}

	private Intent getProviderIntent() {
		return new Intent(mContext, getAppWidgetProvider());
	}

	public void setOnWorkTypeClickPendingIntent() {
		Intent intent = getProviderIntent();
		intent.setAction(NoteAppWidgetProvider.ACTION_CREATE_NOTE);
		// With request code 0 and flags 0, an equal intent yields the already existing
		// PendingIntent, so repeated calls reuse one broadcast.
		setOnClickPendingIntent(R.id.create_note_tx,
				PendingIntent.getBroadcast(mContext, 0, intent, 0));
	}
}
