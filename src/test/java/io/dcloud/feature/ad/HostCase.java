package io.dcloud.feature.ad;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.util.AdError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;

/**
 * The frame of a test class: a new host whose ad configuration is config(), the printed lines
 * kept in `printed`, and the SDK failure switches reset afterwards.
 */
public abstract class HostCase {
    /**
     * The real stdout is kept so stopHost can restore it.
     */
    protected final PrintStream stdout = System.out;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected AdHost host;
    protected String configUrl;

    /** The ad configuration the ADHandler stand-in reads, or null for none. */
    protected String config() {
        return null;
    }

    @Before
    public void startHost() throws Exception {
        // The config goes to a temp file whose file: URI is the property value. Tests may repoint
        // the property later.
        if (config() != null) {
            Path file = Files.createTempFile("uniad", ".json");
            Files.write(file, config().getBytes());
            configUrl = file.toUri().toString();
            System.setProperty("uniad.config.url", configUrl);
        }
        // Capture starts before the host is built, so its startup output lands in printed too.
        System.setOut(new PrintStream(printed, true));
        host = new AdHost();
    }

    @After
    public void stopHost() {
        System.setOut(stdout);
        // The captured lines are echoed to the real stdout once the test ends.
        System.out.print(printed);
        System.clearProperty("uniad.config.url");
        // The failure switches are static and outlive a test within one JVM. They are cleared so
        // the next test starts clean.
        AdError.failCode = 0;
        AdError.failMessage = null;
        KsAdSDK.failCode = 0;
        KsAdSDK.failMessage = null;
        SplashAd.failCode = 0;
        SplashAd.failMessage = null;
    }

    /** The first view under v that takes taps (the ad view of an SDK). */
    protected static View tappable(View v) {
        // Depth-first: the view itself first, then its children in order.
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tappable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
