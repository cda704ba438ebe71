/*
 * Ad request callback; as a FillRatio it also carries the request's status and timing report.
 */
package io.dcloud.feature.ad.api;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ADsRequestResultListener extends FillRatio{

	public abstract void success(JSONArray ads, String appid);
	public abstract void fail(JSONObject errJS,String errMsg);
}
