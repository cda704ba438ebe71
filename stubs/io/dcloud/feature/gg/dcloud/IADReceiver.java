// Stand-in for the hybrid-app host's ad configuration receiver: the answer of a configuration
// request, or its error (code, message).
package io.dcloud.feature.gg.dcloud;

import org.json.JSONObject;

public interface IADReceiver {

    void onReceiver(JSONObject response);

    void onError(String code, String message);
}
