// Stand-in for the hybrid-app host's resource lookup by name: the app's resource id of that type
// and name (0 when absent).
package io.dcloud;

import android.content.Context;

public final class RInformation {

    private RInformation() {
    }

    public static int getInt(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
