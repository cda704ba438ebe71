// Stand-in for the Weex engine's per-node data handed to a component's constructor: its ref.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    private final String mRef;

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
    }

    public String getRef() {
        return mRef;
    }
}
