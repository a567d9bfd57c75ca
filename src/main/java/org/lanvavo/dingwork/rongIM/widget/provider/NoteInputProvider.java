/*
 * Adds a chat-extension plugin that shows the note icon and title and, on tap, opens the device
 * contact picker through the extension so that the result is routed back to this plugin. onClick
 * first lets the base class record the hosting activity, conversation type and target id. It then
 * starts the pick with request code 20. A successful result whose data URI has the content scheme
 * is posted as a task to a background looper thread created in the constructor.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.message.TextMessage;

import org.lanvavo.dingwork.R;

public class NoteInputProvider extends ProviderFromIPluginModule
{
	/**
	 * Request code sent with the contact pick intent in onClick.
	 */
	private int REQUEST_CONTACT = 20;

	HandlerThread mWorkThread;
	Handler mUploadHandler;

	public NoteInputProvider(RongContext context)
	{
		// Each provider instance starts its own worker thread, and the thread must be running
		// before its looper is read for the handler below.
		mWorkThread = new HandlerThread("RongDemo");
		mWorkThread.start();

		mUploadHandler = new Handler(mWorkThread.getLooper());
	}

	@Override
	public Drawable obtainPluginDrawable(Context context)
	{
		return context.getResources().getDrawable(R.drawable.note_add);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context)
	{
		return context.getString(R.string.string_note);
	}

	@Override
	public void onClick(Fragment fragment, RongExtension extension)
	{
		super.onClick(fragment, extension);
		// 启动手机上的通讯录
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		extension.startActivityForPluginResult(intent, REQUEST_CONTACT, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != Activity.RESULT_OK)
			return;

		// Only content-scheme URIs are queued; a null URI or any other scheme skips the task but
		// still reaches the base call.
		if (data.getData() != null && "content".equals(data.getData().getScheme()))
			mUploadHandler.post(new MyRunnable(data.getData()));
		super.onActivityResult(requestCode, resultCode, data);

	}

	class MyRunnable implements Runnable
	{
		Uri mUri;

		public MyRunnable(Uri uri)
		{
			this.mUri = uri;
		}

		@Override
		public void run()
		{
			TextMessage.obtain("note");
		}
	}
}
