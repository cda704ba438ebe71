/*
 * Checks that getProviders answers, in a callback that is not kept, the app's provider modules gdt
 * and ks.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    @Test
    public void getProvidersAnswersTheAppModules() throws Exception {
        AdHost host = new AdHost();
        host.run("[\"execute\", \"getProviders\", \"cb\"]");
        assertEquals("callback cb OK keep=false [\"gdt\",\"ks\"]", host.webview.callbacks.get(0));
    }
}
