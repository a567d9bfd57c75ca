/*
 * Abstract set of hooks for an HTTP request: subclasses parse the JSON reply and handle before,
 * success, failure and after events, while onNetFailure does nothing unless overridden.
 */
package xtom.frame.http;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class HttpCallback {
    public abstract Object parse(JSONObject obj) throws DataParseException;

    public abstract void onBefore();

    public abstract void onSuccess(HttpRequest req, NetResponse response);

    public abstract void onFailure(HttpRequest req, NetResponse response);

    public abstract void onAfter();

    public void onNetFailure(HttpRequest req) {

    }
}
