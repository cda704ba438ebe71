// Stand-in for the hybrid-app host's manager interface: a manager answers numbered events
// (processEvent) sent to a manager type.
package io.dcloud.common.DHInterface;

public interface IMgr {

    /** The host's managers; the plug-in addresses the feature manager. */
    enum MgrType {
        FeatureMgr,
        WindowMgr,
        AppMgr
    }

    Object processEvent(MgrType mgrType, int event, Object args);
}
