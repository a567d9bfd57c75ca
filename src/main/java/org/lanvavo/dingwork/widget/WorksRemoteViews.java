/*
 * Wraps the widget's list layout as a RemoteViews that also holds the AppWidgetManager and the
 * widget ids found at construction, so each state change can be pushed at once to every instance.
 * The provider creates one per update or manual refresh. It attaches click PendingIntents aimed at
 * TempService, each with an action string in an "action" extra, binds the list to
 * WorksWidgetService, and switches between loading, refresh and empty-state views. Methods that
 * change visibility push the whole view immediately; the click and adapter setters only record
 * actions until the next push.
 */
package org.lanvavo.dingwork.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import org.lanvavo.dingwork.R;

public class WorksRemoteViews extends RemoteViews {

	private Context mContext;
	private AppWidgetManager mAppWidgetManager;
	/**
	 * Captured once in init, so instances placed later are missed by these pushes;
	 * notifyAppWidgetViewDataChanged re-queries instead.
	 */
	private int[] mAppWidgetIds;

	public WorksRemoteViews(Context context) {
		super(context.getPackageName(), R.layout.layout_widget_works_list);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mAppWidgetManager = AppWidgetManager.getInstance(context);
		// mContext and mAppWidgetManager must be set first, since getAppWidgetIds uses both.
		mAppWidgetIds = getAppWidgetIds();
	}

	private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
		return WorksAppWidgetProvider.class;
	}

	private Intent getProviderIntent() {
		return new Intent(mContext, getAppWidgetProvider());
	}

	/**
	 * Returns the ids of every placed instance of WorksAppWidgetProvider, or an empty array when
	 * none is placed.
	 */
	public int[] getAppWidgetIds() {
		ComponentName componentName = new ComponentName(mContext, getAppWidgetProvider());
		return mAppWidgetManager.getAppWidgetIds(componentName);
	}

	public void loading() {
		// loading and loadComplete toggle the spinner and the refresh button in opposite
		// directions.
		setViewVisibility(R.id.widget_loading, View.VISIBLE);
		setViewVisibility(R.id.widget_refresh, View.GONE);
		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}
	public void loadComplete() {
		setViewVisibility(R.id.widget_loading, View.GONE);
		setViewVisibility(R.id.widget_refresh, View.VISIBLE);
		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}
	

	public void set_empty_notlogin() {
		setViewVisibility(R.id.nologintxt, View.VISIBLE);
		// INVISIBLE rather than GONE keeps the hidden text's layout space. The visible text
		// becomes the list's empty view, and the opposite method swaps the two roles.
		setViewVisibility(R.id.noworkemptytxt, View.INVISIBLE);
		setEmptyView(R.id.listView, R.id.nologintxt);

		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}

	public void set_empty_nowork() {
		setViewVisibility(R.id.nologintxt, View.INVISIBLE);
		setViewVisibility(R.id.noworkemptytxt, View.VISIBLE);
		setEmptyView(R.id.listView, R.id.noworkemptytxt);

		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}

	// Actually, there is another approach to handle onClick event is using
	// PendingIntent.getActivity
	public void setOnLogoClickPendingIntent() {
		Intent intent = new Intent(mContext, TempService.class);
		intent.putExtra("action",
				WorksAppWidgetProvider.ACTION_JUMP_LOGO);
		// Each PendingIntent uses its own request code (0 to 6). Intents differing only in extras
		// compare equal, so with a shared code they would collapse into one PendingIntent carrying
		// the first extras.
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0,
				intent, 0);
		setOnClickPendingIntent(R.id.widget_logo, pendingIntent);
	}
	public void setOnRefreshClickPendingIntent() {
		Intent intent = new Intent(mContext, TempService.class);
		intent.putExtra("action",
				WorksAppWidgetProvider.ACTION_REFRESH_MANUAL);
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 1,
				intent, 0);
		setOnClickPendingIntent(R.id.widget_refresh, pendingIntent);
	}

	public void setOnWorkTypeClickPendingIntent() {
		Intent intent_call = new Intent(mContext, TempService.class);
		intent_call.putExtra("action",
				WorksAppWidgetProvider.ACTION_CREATE_CALL);
		PendingIntent pendingIntent_call = PendingIntent.getService(mContext,
				2, intent_call, 0);
		setOnClickPendingIntent(R.id.calllay, pendingIntent_call);

		Intent intent_report = new Intent(mContext, TempService.class);
		intent_report.putExtra("action",
				WorksAppWidgetProvider.ACTION_CREATE_REPORT);
		PendingIntent pendingIntent_report = PendingIntent.getService(mContext,
				3, intent_report, 0);
		setOnClickPendingIntent(R.id.reportlay, pendingIntent_report);

		Intent intent_task = new Intent(mContext, TempService.class);
		intent_task.putExtra("action",
				WorksAppWidgetProvider.ACTION_CREATE_TASK);
		PendingIntent pendingIntent_task = PendingIntent.getService(mContext,
				4, intent_task, 0);
		setOnClickPendingIntent(R.id.tasklay, pendingIntent_task);

		Intent intent_sign = new Intent(mContext, TempService.class);
		intent_sign.putExtra("action",
				WorksAppWidgetProvider.ACTION_CREATE_SIGN);
		PendingIntent pendingIntent_sign = PendingIntent.getService(mContext,
				5, intent_sign, 0);
		setOnClickPendingIntent(R.id.signlay, pendingIntent_sign);

	}

	public void bindListViewAdapter() {
		// Set adapter for listview
		Intent adapterIntent = new Intent(mContext, WorksWidgetService.class);
		// Sets the intent's data to its own URI form, so the adapter intent's identity includes
		// its contents when intents are compared.
		adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
		setRemoteAdapter(R.id.listView, adapterIntent);

		// Set listview item click event
		Intent listItemIntent = new Intent(mContext, TempService.class);
		listItemIntent.putExtra("action",
				WorksAppWidgetProvider.ACTION_JUMP_LISTITEM);
		listItemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.listView);

		PendingIntent listItemPendingIntent = PendingIntent.getService(
				mContext, 6, listItemIntent, 0);
		// Collection rows cannot each hold a PendingIntent. This template is merged with the
		// fill-in intent a row supplies when tapped.
		setPendingIntentTemplate(R.id.listView, listItemPendingIntent);
	}

	public void notifyAppWidgetViewDataChanged() {
		// Re-reads the ids instead of using those cached at construction, then asks each
		// instance's list to reload its data from the adapter.
		int[] appWidgetIds = getAppWidgetIds();
		mAppWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView);
	}

}
