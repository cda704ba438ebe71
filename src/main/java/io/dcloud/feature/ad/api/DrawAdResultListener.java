/*
 * Draw-ad request callback: success gets parsed IAdEntry items plus the raw ads array, and it
 * inherits FillRatio's status report.
 */
package io.dcloud.feature.ad.api;

import io.dcloud.feature.ad.IAdEntry;

import java.util.List;

import org.json.JSONArray;

public abstract class DrawAdResultListener extends FillRatio{

	public abstract void success(List<IAdEntry>list, JSONArray ads, String appid);
	public abstract void fail(String errCode,String errMsg);
}
