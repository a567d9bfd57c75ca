/*
 * Counts named app events in a SharedPreferences file and later dumps and resets those counts.
 * Every read and write is posted to one static Handler on its own HandlerThread, so increments and
 * the dump run one after another and never interleave. onEvent stores a count per event id and
 * sequence number; uploadevent turns all counts into one delimited string, logs it and clears the
 * file.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import xtom.frame.util.Logger;

public class EventAgent {
	
	/**
	 * The background thread is started once when the class loads and is never stopped.
	 */
	private static Handler handler;
    static {
        HandlerThread thread = new HandlerThread("EventAgent");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
    private static final String TAG = "EventAgent";
    public static final String FILENAME = "event";
    private static Context globalContext;
	public static void init(Context context) {
		globalContext = context;
	}
	
	public static void onEvent(final Context context, final String eventid, final int seq) {
        // The Thread is never started; handler.post calls its run method on the EventAgent thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
            	SharedPreferences prefs = context.getSharedPreferences(FILENAME, 0);
            	// The key joins event id and sequence with '-', for example "login-3".
            	String key = eventid + '-' + seq;
            	int times = prefs.getInt(key, 0) + 1;
            	// commit writes synchronously, which is acceptable on this background thread.
            	prefs.edit().putInt(key, times).commit();
            }
        });
        handler.post(t);
    }
	
	public static void uploadevent(final Context context) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = context.getSharedPreferences(FILENAME, 0);
				Map<String, ?> map = prefs.getAll();
				Map<String, String> sortmap = new HashMap<String, String>();
				
				StringBuilder sb = new StringBuilder();
				Iterator<?> iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ?> entry = (Entry<String, ?>) iter.next();
					String value = entry.getValue() + "";
					String key = entry.getKey();
					// lastIndexOf splits at the final '-', so an event id that itself contains '-'
					// stays whole.
					int index = key.lastIndexOf("-");
					int length = key.length();
					
					CharSequence eventid = key.subSequence(0, index);
					CharSequence seq = key.subSequence(index + 1, length);
					sb.append(eventid).append(",");
					sb.append(value).append(",");
					// Each entry becomes "eventid,count,seq|", for example key "login-3" with
					// count 2 gives "login,2,3|".
					sb.append(seq).append("|");
				}
				if (sb.length() > 0) {
					// Drops the trailing '|' so entries are only separated, not terminated.
					sb.deleteCharAt(sb.length() - 1);
				}
				Logger.logDebug(TAG, "The event data is \n" + sb.toString());
				// All counts are cleared after logging, so the next dump holds only events
				// recorded after this point.
				prefs.edit().clear().commit();
			}
		});
		handler.post(t);
	}
	
	

}
