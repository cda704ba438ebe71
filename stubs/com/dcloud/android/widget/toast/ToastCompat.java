// Stand-in for the host's toast helper: a plain android.widget.Toast.
package com.dcloud.android.widget.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastCompat {

    private ToastCompat() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
