/*
 * Records the outcome of one ad request and turns it into a JSON report. The caller sets the start
 * time and identifiers, then calls setSuccess or setFail, which fix the status and the elapsed
 * time; getResult reads that shared state. Subclasses are the request callbacks, so each callback
 * object carries its own report.
 */
package io.dcloud.feature.ad.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FillRatio {
	
	/**
	 *  ret	是	数字型	广告结果，0代表广告拉取失败，1代表广告拉取成功。
		errMsg	否	字符串	错误信息。拉取广告失败时：
		{
		“code”: 错误码，
		“msg”: “错误信息描述”
		}
	*/
	
	private String adpid, appid;
	private String provider;
	private String tid; 
	
	/**
	 * 0请求失败 -1初始状态 1请求成功
	 * */
	private int adStatus=-1;
	
	
	// 从发请求到请求返回需要的时间，精度ms
	private long totalLoadTime=0;
	private JSONObject errorJson=null;
	private long startLoadTime=0;
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	private void setAdStatus(int adStatus) {
		this.adStatus = adStatus;
	}
	/**
	 * Precondition: setStartLoadTime must run first, or startLoadTime stays 0 and the stored time
	 * becomes the raw clock value. Example: a start of 1000 and a finish at 1350 store 350.
	 */
	private  void setTotalLoadTime(){
		totalLoadTime=System.currentTimeMillis()-startLoadTime;
	}
	
	private void setErrorJson(JSONObject json) {
		this.errorJson = json;
	}
	
	public void setStartLoadTime(long start) {
		startLoadTime=start;
	}
	
	/**
	 * Sets status 0 and the elapsed time, then wraps the code and message as {code, msg}. A
	 * JSONException leaves that object partly filled, and it is still stored.
	 */
	public void setFail(int code,String errMsg) {;
		setAdStatus(0);
		setTotalLoadTime();
		JSONObject json=new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", errMsg);
		} catch (JSONException e) {
			
		}
		setErrorJson(json);
	}
	
	public void setSuccess() {
		setAdStatus(1);
		setTotalLoadTime();
	}
	
	public void setAdpid(String adpid) {
		this.adpid = adpid;
	}
	
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	/**
	 * ret is -1 if neither setSuccess nor setFail has run. A JSONException stops filling, so the
	 * object is returned with only the keys put before it.
	 */
	public JSONObject getResult() {
		JSONObject json=new JSONObject();
		try {
			json.put("mediaId", this.appid);
			json.put("slotId", adpid);
			json.put("provider", this.provider);
			json.put("ret", this.adStatus);
			// The error object is added only for a failed request, so a success or an untouched
			// request has no errMsg key.
			if (this.adStatus==0&&this.errorJson!=null) {
				json.put("errMsg", errorJson);
			}
			json.put("tid", tid);
			json.put("time", totalLoadTime);
		} catch (JSONException e) {
		}
		return json;
	}

}
