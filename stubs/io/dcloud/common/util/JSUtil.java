// Stand-in for the hybrid-app host's JS bridge helper: callback status codes, execCallback
// (delivered to the webview on the calling thread) and JS literal text of Java values.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 9;

    private JSUtil() {
    }

    /**
     * Delivers a callback to the webview. isJson: the payload is JSON / a JS literal and is passed
     * as it is; otherwise it is a plain string and passed as a quoted JS string. keepCallback: the
     * JS callback stays registered for later deliveries.
     */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean isJson, boolean keepCallback) {
        if (webview == null) {
            return;
        }
        String payload;
        if (isJson) {
            payload = message == null ? "null" : message;
        } else {
            payload = JSONObject.quote(message == null ? "" : message);
        }
        webview.onCallback(callbackId, status, keepCallback, payload);
    }

    /** A JSON object payload. */
    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status,
                                    boolean keepCallback) {
        execCallback(webview, callbackId, message == null ? null : message.toString(), status, true, keepCallback);
    }

    /** The array as JS array text. */
    public static String wrapJsVar(JSONArray value) {
        return value == null ? "null" : value.toString();
    }

    /** "true" or "false". */
    public static String wrapJsVar(boolean value) {
        return String.valueOf(value);
    }

    /** isString: the value is a JS string and is quoted; otherwise it is JS text and kept as is. */
    public static String wrapJsVar(String value, boolean isString) {
        if (value == null) {
            return isString ? "\"\"" : "null";
        }
        return isString ? JSONObject.quote(value) : value;
    }
}
