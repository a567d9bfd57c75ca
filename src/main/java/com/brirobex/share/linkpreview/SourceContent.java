/*
 * Holds the result of one link preview, which TextCrawler.crawl fills and
 * LinkPreviewCallback.onPos receives. Every string starts empty rather than null, so callers can
 * test length() at once. The image list is created with the object, and getImages returns that
 * list itself; with no setter for it, adding to that list is how the crawler records images.
 */
package com.brirobex.share.linkpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What a shared link's page says about itself: title, description, images, its canonical url
 * and the url it finally led to after redirects.
 */
public class SourceContent {
    private String title = "";
    private String description = "";
    private String url = "";
    private String finalUrl = "";
    private String cannonicalUrl = "";
    private List<String> images = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public List<String> getImages() {
        return images;
    }
}
