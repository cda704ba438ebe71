// Stand-in for the hybrid-app host's base manager class (the feature manager handed to a
// feature's init): subclasses answer processEvent.
package io.dcloud.common.DHInterface;

public abstract class AbsMgr implements IMgr {

    @Override
    public abstract Object processEvent(IMgr.MgrType mgrType, int event, Object args);
}
