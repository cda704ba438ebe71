// Stand-in for the hybrid-app host's JS feature interface: the host creates the feature, calls
// init once and execute for each JS call; dispose when an app closes.
package io.dcloud.common.DHInterface;

public interface IFeature {

    String execute(IWebview webview, String action, String[] args);

    void init(AbsMgr featureMgr, String featureName);

    void dispose(String appid);
}
