// Stand-in for the Walle channel reader (com.meituan.android.walle, not served here): only the members this app
// calls.
package com.meituan.android.walle;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the install channel written into the APK's signing block (entry 0x71777777, a JSON object with
 * "channel").
 */
public class WalleChannelReader {

	private static final int CHANNEL_BLOCK_ID = 0x71777777;

	/** The APK's channel, or defaultChannel when the APK carries none. */
	public static String getChannel(Context context, String defaultChannel) {
		String channel = null;
		try {
			channel = readChannel(context.getApplicationInfo().sourceDir);
		} catch (IOException | JSONException | RuntimeException ignored) {
			// no readable channel block
		}
		return channel == null || channel.isEmpty() ? defaultChannel : channel;
	}

	private static String readChannel(String apkPath) throws IOException, JSONException {
		if (apkPath == null) {
			return null;
		}
		RandomAccessFile apk = new RandomAccessFile(apkPath, "r");
		try {
			long length = apk.length();
			// End of central directory: signature 0x06054b50, at most 65535 comment bytes from the end.
			int tailSize = (int) Math.min(length, 22 + 0xffff);
			byte[] tail = new byte[tailSize];
			apk.seek(length - tailSize);
			apk.readFully(tail);
			ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
			int eocd = -1;
			for (int i = tailSize - 22; i >= 0; i--) {
				if (buffer.getInt(i) == 0x06054b50) {
					eocd = i;
					break;
				}
			}
			if (eocd < 0) {
				return null;
			}
			long centralDirOffset = buffer.getInt(eocd + 16) & 0xffffffffL;
			// Signing block: ... size (8) + magic "APK Sig Block 42" (16) just before the central directory.
			if (centralDirOffset < 32) {
				return null;
			}
			byte[] footer = new byte[24];
			apk.seek(centralDirOffset - 24);
			apk.readFully(footer);
			ByteBuffer footerBuffer = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
			if (footerBuffer.getLong(8) != 0x20676953204b5041L || footerBuffer.getLong(16) != 0x3234206b636f6c42L) {
				return null;
			}
			long blockSize = footerBuffer.getLong(0);
			long blockStart = centralDirOffset - blockSize - 8;
			byte[] pairs = new byte[(int) (blockSize - 24)];
			apk.seek(blockStart + 8);
			apk.readFully(pairs);
			ByteBuffer pairBuffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
			while (pairBuffer.remaining() >= 12) {
				long pairLength = pairBuffer.getLong();
				int id = pairBuffer.getInt();
				int valueLength = (int) (pairLength - 4);
				if (id == CHANNEL_BLOCK_ID) {
					byte[] value = new byte[valueLength];
					pairBuffer.get(value);
					return new JSONObject(new String(value, "UTF-8")).optString("channel", null);
				}
				pairBuffer.position(pairBuffer.position() + valueLength);
			}
			return null;
		} finally {
			apk.close();
		}
	}
}
