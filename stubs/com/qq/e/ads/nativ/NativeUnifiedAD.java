// Stand-in for the GDT ad SDK's unified native ad loader: loadData(n) answers on the main looper
// with n ads (1 if n <= 0) made from the slot id and each ad's index, or fails while AdError.failCode != 0.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final Context context;
    private final String slotId;
    private final NativeADUnifiedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int minVideoDuration;

    public NativeUnifiedAD(Context context, String slotId, NativeADUnifiedListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    /** Shortest video wanted, in seconds; every stand-in video is at least 10 s long. */
    public void setMinVideoDuration(int seconds) {
        minVideoDuration = seconds;
    }

    public void loadData(int count) {
        final int n = count <= 0 ? 1 : count;
        // The switch is read when the load is asked for, as a real request would be sent then.
        final int failCode = AdError.failCode;
        final String failMessage = AdError.failMessage;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (failCode != 0) {
                listener.onNoAD(new AdError(failCode, failMessage));
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                ads.add(new NativeUnifiedADData(slotId, i, minVideoDuration));
            }
            listener.onADLoaded(ads);
        });
    }
}
