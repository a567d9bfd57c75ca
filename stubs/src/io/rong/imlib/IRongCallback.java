// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Message;

public interface IRongCallback {

	interface ISendMessageCallback {
		void onAttached(Message message);

		void onSuccess(Message message);

		void onError(Message message, RongIMClient.ErrorCode errorCode);
	}

	interface ISendMediaMessageCallback extends ISendMessageCallback {
		void onProgress(Message message, int progress);

		void onCanceled(Message message);
	}

	/** Lets the caller upload the file itself and report back through the uploader. */
	interface ISendMediaMessageCallbackWithUploader {
		void onAttached(Message message, MediaMessageUploader uploader);

		void onError(Message message, RongIMClient.ErrorCode errorCode);

		void onCanceled(Message message);

		void onSuccess(Message message);

		void onProgress(Message message, int progress);
	}

	/** Handed to ISendMediaMessageCallbackWithUploader.onAttached: report the upload's progress and result. */
	interface MediaMessageUploader {
		void update(int progress);

		void success(Uri uri);

		void error();

		void cancel();
	}
}
