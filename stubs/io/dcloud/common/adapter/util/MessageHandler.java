// Stand-in for the hybrid-app host's message helper: runs IMessages.execute(obj) on the main
// looper after a delay.
package io.dcloud.common.adapter.util;

import android.os.Handler;
import android.os.Looper;

public final class MessageHandler {

    /** A receiver of delayed messages. */
    public interface IMessages {
        void execute(Object obj);
    }

    private MessageHandler() {
    }

    /** Posts messages.execute(obj) on the main looper after delayMillis ms. */
    public static void sendMessage(final IMessages messages, long delayMillis, final Object obj) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                messages.execute(obj);
            }
        }, delayMillis);
    }
}
