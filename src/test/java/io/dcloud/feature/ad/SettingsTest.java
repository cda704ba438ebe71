/*
 * Checks how the personalised-ads flag set through setPersonalizedAd reaches each provider SDK,
 * and how the SDK init managers read their app keys from the manifest metadata. fresh builds each
 * manager anew through its no-argument constructor, because the singletons keep state between
 * tests. The flag reaches GlobalSetting and KsAdSDK without an init, while the BD and SM managers
 * apply it when init runs. The key test edits the metadata bundle in place through the Robolectric
 * package manager and restores it afterwards.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.sigmob.windad.WindAds;

import io.dcloud.feature.ad.bd.BDAdInitManager;
import io.dcloud.feature.ad.gdt.GDTAdInitManager;
import io.dcloud.feature.ad.ks.KSADInitManager;
import io.dcloud.feature.ad.sigmob.SMADInitManager;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** setPersonalizedAd / getPersonalizedAd and the SDK init managers (app keys from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void setPersonalizedAdHandsTheFlagToEveryProvider() throws Exception {
        AdHost host = new AdHost();
        for (boolean on : new boolean[]{false, true}) {
            // Off, then on: the getter answers the flag as text, the gdt state is 1 for off and 0
            // for on, and ks follows the flag directly.
            host.run("[\"execute\",\"setPersonalizedAd\",\"" + on + "\"]");
            assertEquals(String.valueOf(on), host.run("[\"execute\",\"getPersonalizedAd\"]"));
            assertEquals(on ? 0 : 1, GlobalSetting.personalizedState);
            assertEquals(on, KsAdSDK.personalRecommend);
            // The BD and SM managers apply the flag at init, so a fresh one is started each round;
            // BD takes the inverse, as a limit on personal ads.
            fresh(BDAdInitManager.class).init(host.activity);
            assertEquals(!on, MobadsPermissionSettings.getLimitPersonalAds());
            fresh(SMADInitManager.class).init(host.activity);
            assertEquals(on, WindAds.sharedAds().isPersonalizedAdvertisingOn());
        }
    }

    @Test
    public void personalisedFlagParsingAndDefaults() throws Exception {
        AdHost host = new AdHost();
        // Before any setter call the flag is on, and a GDT init then leaves the state at 0.
        assertEquals("true", host.run("[\"execute\",\"getPersonalizedAd\"]"));
        fresh(GDTAdInitManager.class).init(host.activity);
        assertEquals(0, GlobalSetting.personalizedState);
        // any case of "false"; an empty argument changes nothing
        host.run("[\"execute\",\"setPersonalizedAd\",\"FALSE\"]");
        host.run("[\"execute\",\"setPersonalizedAd\",\"\"]");
        assertEquals("false", host.run("[\"execute\",\"getPersonalizedAd\"]"));
        assertEquals(1, GlobalSetting.personalizedState);
        // text other than "true" is off for the providers and the getter alike, also after an init
        host.run("[\"execute\",\"setPersonalizedAd\",\"TRUE\"]");
        host.run("[\"execute\",\"setPersonalizedAd\",\"no\"]");
        assertEquals("false", host.run("[\"execute\",\"getPersonalizedAd\"]"));
        // A ks init after "no" keeps personal recommendation off, so init does not bring back the
        // default.
        KSADInitManager.getInstance().init(host.activity);
        assertFalse(KsAdSDK.personalRecommend);
    }

    @Test
    public void initManagersStartTheirSdkOnceAndReadAnEmptyKeyAgain() throws Exception {
        Context context = new AdHost().activity;
        // The package manager's shadow gives the live metadata bundle, so edits here are what the
        // managers read; a copy is kept for restoring it.
        Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        Bundle saved = new Bundle(meta);
        try {
            for (String key : new String[]{"UNIAD_GDT_APPID", "UNIAD_KS_APPID", "UNIAD_BD_APPID", "UNIAD_SGM_APPID"}) {
                meta.remove(key);
            }
            GDTAdInitManager gdt = fresh(GDTAdInitManager.class);
            KSADInitManager ks = fresh(KSADInitManager.class);
            BDAdInitManager bd = fresh(BDAdInitManager.class);
            SMADInitManager sm = fresh(SMADInitManager.class);
            String[] before = sdkKeys();
            // With all four keys removed, each manager reports an empty key and no SDK id changes.
            initAll(context, gdt, ks, bd, sm);
            assertEquals("[, , , ]", keys(gdt, ks, bd, sm));
            assertEquals(String.join(",", before), String.join(",", sdkKeys()));

            meta.putString("UNIAD_GDT_APPID", "g2");
            // The ks key is stored as an int and read back as the text 7.
            meta.putInt("UNIAD_KS_APPID", 7);
            meta.putString("UNIAD_BD_APPID", "b2");
            meta.putString("UNIAD_SGM_APPID", "s2");
            // Now that the keys are set, each SDK starts with them, since an empty key did not
            // count as a start.
            initAll(context, gdt, ks, bd, sm);
            assertEquals("[g2, 7, b2, s2]", keys(gdt, ks, bd, sm));
            assertEquals("g2,7,b2,s2", String.join(",", sdkKeys()));

            meta.putString("UNIAD_GDT_APPID", "g3");
            meta.putInt("UNIAD_KS_APPID", 8);
            meta.putString("UNIAD_BD_APPID", "b3");
            meta.putString("UNIAD_SGM_APPID", "s3");
            // A third init with new keys changes nothing: each manager starts its SDK once and
            // keeps the first key.
            initAll(context, gdt, ks, bd, sm);
            assertEquals("[g2, 7, b2, s2]", keys(gdt, ks, bd, sm));
            assertEquals("g2,7,b2,s2", String.join(",", sdkKeys()));
        } finally {
            // clear then putAll return the bundle to exactly the saved entries, dropping anything
            // the test added.
            meta.clear();
            meta.putAll(saved);
            // the SDK stand-ins are static too: leave them started with the app's own keys
            initAll(context, fresh(GDTAdInitManager.class), fresh(KSADInitManager.class),
                    fresh(BDAdInitManager.class), fresh(SMADInitManager.class));
        }
    }

    private static void initAll(Context context, GDTAdInitManager gdt, KSADInitManager ks, BDAdInitManager bd,
                                SMADInitManager sm) {
        gdt.init(context);
        ks.init(context);
        bd.init(context);
        sm.init(context);
    }

    private static String keys(GDTAdInitManager gdt, KSADInitManager ks, BDAdInitManager bd, SMADInitManager sm) {
        return "[" + gdt.getAppKey() + ", " + ks.getAppKey() + ", " + bd.getAppKey() + ", " + sm.getAppKey() + "]";
    }

    private static String[] sdkKeys() {
        // The ids each SDK was started with, read from their static state.
        return new String[]{GDTAdSdk.appId, KsAdSDK.getAppId(), BDAdConfig.getInitedAppsid(), WindAds.sharedAds().getAppId()};
    }

    /** A new manager, as at an app start: the singletons keep their state across tests in one JVM. */
    private static <T> T fresh(Class<T> type) throws Exception {
        // getDeclaredConstructor with setAccessible reaches the no-argument constructor even when
        // it is not public.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
