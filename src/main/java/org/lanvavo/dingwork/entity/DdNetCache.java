/*
 * Keeps a LitePal row that pairs a web path with a stored result string, so a response can be
 * looked up later by its path.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

public class DdNetCache extends LitePalSupport {
    
    /**
     * Nothing here enforces one row per path, so duplicates are possible unless callers check
     * first.
     */
    private String web_path;
    private String result;

    public String getWeb_path() {
        return web_path;
    }

    public void setWeb_path(String web_path) {
        this.web_path = web_path;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
