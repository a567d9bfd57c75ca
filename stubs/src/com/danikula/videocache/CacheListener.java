// Stand-in for the AndroidVideoCache library (com.danikula.videocache, not served here): only the members this app calls.
package com.danikula.videocache;

import java.io.File;

/**
 * Told how much of a URL is in the cache, in percent.
 */
public interface CacheListener {

	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
