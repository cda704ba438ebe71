// Stand-in for the hybrid-app host's generic callback (used by splash views to tell the host
// that the splash has finished).
package io.dcloud.common.DHInterface;

public interface ICallBack {

    Object onCallBack(int code, Object data);
}
