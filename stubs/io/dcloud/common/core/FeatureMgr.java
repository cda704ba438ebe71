// Host stand-in: the feature manager. It creates features from class names, hands a feature the
// app's ad module map (event 4, read from assets/ad_modules.properties) and forwards a feature
// event (event 10: {webview, featureName, action, args}) to that feature's doForFeature.
package io.dcloud.common.core;

import android.content.Context;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWaiter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FeatureMgr extends AbsMgr {

    /** Event: the module map (provider name to module class name) of a feature. */
    public static final int EVENT_MODULE_MAP = 4;
    /** Event: {webview, featureName, action, args} forwarded to the feature's doForFeature. */
    public static final int EVENT_DO_FOR_FEATURE = 10;
    /** The settings file in the app's assets that lists the ad modules. */
    public static final String MODULES_FILE = "ad_modules.properties";

    private final Context mContext;
    private final Map<String, IFeature> mFeatures = new HashMap<>();

    public FeatureMgr(Context context) {
        mContext = context;
        HostRuntime.init(context);
    }

    /**
     * Creates the feature as the host does: new instance of the class, init(this, name), kept
     * under its name.
     */
    public IFeature loadFeature(String name, String className) {
        try {
            IFeature feature = (IFeature) Class.forName(className).newInstance();
            feature.init(this, name);
            mFeatures.put(name, feature);
            return feature;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create feature " + name + " from " + className, e);
        }
    }

    @Override
    public Object processEvent(IMgr.MgrType mgrType, int event, Object args) {
        if (mgrType != IMgr.MgrType.FeatureMgr) {
            return null;
        }
        switch (event) {
            case EVENT_MODULE_MAP:
                return readModules();
            case EVENT_DO_FOR_FEATURE:
                Object[] params = (Object[]) args;
                IFeature feature = mFeatures.get((String) params[1]);
                if (feature instanceof IWaiter) {
                    return ((IWaiter) feature).doForFeature((String) params[2], params[3]);
                }
                return null;
            default:
                return null;
        }
    }

    private HashMap<String, String> readModules() {
        HashMap<String, String> modules = new HashMap<>();
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open(MODULES_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            return modules;
        }
        for (String key : properties.stringPropertyNames()) {
            modules.put(key, properties.getProperty(key).trim());
        }
        return modules;
    }
}
