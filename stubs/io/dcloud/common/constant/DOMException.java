// Stand-in for the hybrid-app host's JS error helper: an error as JSON text,
// {"code":<code>,"message":"<message>"}.
package io.dcloud.common.constant;

import org.json.JSONObject;

public final class DOMException {

    private DOMException() {
    }

    public static String toJSON(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message == null ? "" : message) + "}";
    }

    /** A numeric code is written as a number, any other text as a JSON string. */
    public static String toJSON(String code, String message) {
        String codeText;
        try {
            codeText = String.valueOf(Integer.parseInt(code));
        } catch (Exception e) {
            codeText = JSONObject.quote(code == null ? "" : code);
        }
        return "{\"code\":" + codeText + ",\"message\":" + JSONObject.quote(message == null ? "" : message) + "}";
    }
}
