// Stand-in for the Weex engine's page instance: a context and a unique instance id.
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.ui.component.WXVContainer;

import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    /** The page's root node, parent of the components WXSDKEngine.createComponent makes. */
    WXVContainer mRoot;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }
}
