// Stand-in for the GDT ad SDK's express (template) ad loader: loadAD(n) answers on the main looper
// with n NativeExpressADView made from the slot id and each ad's index, or fails while AdError.failCode != 0.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onNoAD(AdError error);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }

    private final Context context;
    private final ADSize adSize;
    private final String slotId;
    private final NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize adSize, String slotId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.slotId = slotId;
        this.listener = listener;
    }

    /** Shortest video wanted, in seconds; every stand-in video is at least 10 s long. */
    public void setMinVideoDuration(int seconds) {
    }

    public void loadAD(int count) {
        final int n = count <= 0 ? 1 : count;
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
            // Views are built here, on the main thread.
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                views.add(new NativeExpressADView(context, slotId, i, adSize, listener));
            }
            listener.onADLoaded(views);
        });
    }
}
