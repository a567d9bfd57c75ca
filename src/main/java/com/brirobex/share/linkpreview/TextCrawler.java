/*
 * makePreview runs crawl on an AsyncTask and passes the resulting SourceContent to the callback,
 * calling onPre before the work and onPos after it. crawl first sets the url, final url and
 * canonical url to the given url. It then fetches the page, following redirects, and reads the
 * tags from the text with regular expressions through meta and first. crawl catches every
 * exception and always returns a content object, so onPostExecute never gets null; a failed fetch
 * just leaves the preview empty.
 */
package com.brirobex.share.linkpreview;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a shared link's page in the background and reads its preview from the page head: the
 * og:title / og:description / og:image meta tags, falling back to the title element, the
 * description meta tag and the first img element. Callbacks arrive on the main thread.
 */
public class TextCrawler {
    /**
     * Cap on the page bytes kept, 262144. The tags this class looks for are normally in the page
     * head, near the start.
     */
    private static final int MAX_BYTES = 256 * 1024;

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        new AsyncTask<Void, Void, SourceContent>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPre();
                }
            }

            @Override
            protected SourceContent doInBackground(Void... params) {
                return crawl(url);
            }

            @Override
            protected void onPostExecute(SourceContent content) {
                if (callback != null) {
                    // isNull looks only at title, description and images. The urls are always set,
                    // so they don't count.
                    boolean isNull = content.getTitle().length() == 0 && content.getDescription().length() == 0
                            && content.getImages().isEmpty();
                    callback.onPos(content, isNull);
                }
            }
        }.execute();
    }

    private SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        content.setUrl(url);
        // Set before the fetch, so an empty url or a failed request still reports it.
        content.setFinalUrl(url);
        content.setCannonicalUrl(url);
        if (url == null || url.length() == 0) {
            return content;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The read comes before the size test, so the last chunk written can carry the total
            // up to 4095 bytes past MAX_BYTES. The chunk read after that is dropped.
            while ((n = in.read(buf)) > 0 && out.size() < MAX_BYTES) {
                out.write(buf, 0, n);
            }
            in.close();
            // After redirects, conn.getURL gives the address that was finally fetched.
            String finalUrl = conn.getURL().toString();
            content.setFinalUrl(finalUrl);
            // Decoded as UTF-8 whatever charset the page declares.
            String html = out.toString("UTF-8");

            String title = meta(html, "og:title");
            if (title == null) {
                title = first(html, "<title[^>]*>([^<]*)</title>");
            }
            String description = meta(html, "og:description");
            if (description == null) {
                description = meta(html, "description");
            }
            String image = meta(html, "og:image");
            if (image == null) {
                image = first(html, "<img[^>]+src=[\"']([^\"']+)[\"']");
            }
            String canonical = meta(html, "og:url");
            if (canonical == null) {
                canonical = first(html, "<link[^>]+rel=[\"']canonical[\"'][^>]+href=[\"']([^\"']+)[\"']");
            }
            if (title != null) {
                content.setTitle(title.trim());
            }
            if (description != null) {
                content.setDescription(description.trim());
            }
            if (image != null) {
                // A relative src such as img/a.png is resolved against the final url. A malformed
                // one throws here: title and description stay set, but canonical keeps the given
                // url.
                content.getImages().add(new URL(new URL(finalUrl), image).toString());
            }
            // The canonical url falls back to the final url when the page names none.
            content.setCannonicalUrl(canonical != null ? canonical : finalUrl);
        } catch (Exception e) {
            // an unreachable page gives an empty preview
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return content;
    }

    /** The content of a meta tag named (name or property) key. */
    private static String meta(String html, String key) {
        // Quoted so that a key such as og:title matches literally.
        String k = Pattern.quote(key);
        // Tries name/property before content first, then the reverse order. The lookarounds make a
        // double-quoted value end at the next double quote and a single-quoted one at the next
        // single quote, so an apostrophe inside a double-quoted value is kept.
        String value = first(html, "<meta[^>]+(?:property|name)=[\"']" + k + "[\"'][^>]+content=[\"']((?<=\")[^\"]*(?=\")|(?<=')[^']*(?='))[\"']");
        if (value == null) {
            value = first(html, "<meta[^>]+content=[\"']((?<=\")[^\"]*(?=\")|(?<=')[^']*(?='))[\"'][^>]+(?:property|name)=[\"']" + k + "[\"']");
        }
        return value;
    }

    private static String first(String html, String regex) {
        // Case-insensitive. Returns group 1 of the first match, or null when nothing matches; the
        // pattern is compiled anew on each call.
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1) : null;
    }
}
