/*
 * Opens the share-selection screen for a result, passing any non-null message, title and text as
 * extras plus the rightin flag, and chooses its entry animation. The callback given to startShare2
 * is kept in a static field that getDdShareCallBack returns; each launch overwrites it, and
 * startShare sets it to null.
 */
package com.brirobex.share;

import android.app.Activity;
import android.content.Intent;

import com.brirobex.share.activity.DdShareSelActivity;

import io.rong.imlib.model.MessageContent;

import xtom.frame.R;

public class DdShareManager
{

	private static DdShareCallBack mDdShareCallBack;

	public static void startShare(Activity context, MessageContent messageContent, String sourceName, int req, String title, String word)
	{
		startShare2(context, messageContent, sourceName, req, title, word, false, null);
	}

	public static void startShare2(Activity context, MessageContent messageContent, String sourceName, int req, String title, String word, boolean rightIn, DdShareCallBack ddShareCallBack)
	{
		// Stored before the launch so the callback is in place before the new screen can read it.
		mDdShareCallBack = ddShareCallBack;
		Intent intent = new Intent(context, DdShareSelActivity.class);
		if (messageContent != null)
		{
			intent.putExtra("messageContent", messageContent);
		}
		if (title != null)
		{
			intent.putExtra("share_title", title);
		}
		if (word != null)
		{
			intent.putExtra("share_word", word);
		}
		intent.putExtra("rightin", rightIn);
		// req comes back in the caller's onActivityResult to identify this share.
		context.startActivityForResult(intent, req);
		// Must follow startActivityForResult so the chosen animation applies to this transition.
		if (rightIn)
		{
			context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else
		{
			context.overridePendingTransition(R.anim.bottom_in, R.anim.none);
		}
	}

	public static DdShareCallBack getDdShareCallBack()
	{
		return mDdShareCallBack;
	}
}
