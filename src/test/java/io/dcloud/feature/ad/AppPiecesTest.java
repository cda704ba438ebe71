/*
 * Checks two pieces the app declares in its manifest, apart from the ad feature: the file provider
 * that shares gdt download folders, and the activity that receives sign-in callbacks. The first
 * test writes one file under each shared folder, reads it back through the content resolver, and
 * shows that a file outside those folders is refused. The second starts the activity from an
 * explicit intent and checks that it finishes and prints its extras.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import io.dcloud.game.song.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app pieces: the GDT download file provider and the sign-in callback activity. */
@RunWith(RobolectricTestRunner.class)
public class AppPiecesTest {
    /**
     * FileProvider finds the provider's path rules by this authority.
     */
    private static final String AUTHORITY = "io.dcloud.game.song.gdt.fileprovider";

    @Test
    public void gdtFileProviderSharesTheDownloadFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File[] dirs = {context.getCacheDir(), context.getFilesDir()};
        String[] names = {"gdt_sdk_download_cache", "gdt_sdk_download_files"};
        for (int i = 0; i < dirs.length; i++) {
            // Index 0 uses the cache folder and index 1 the files folder, each with a
            // gdt_sdk_download subfolder, so app0.apk maps to .../gdt_sdk_download_cache/app0.apk.
            File file = new File(dirs[i], "gdt_sdk_download/app" + i + ".apk");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("apk" + i).getBytes());
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            // The URI carries the name the provider gives the folder, not the folder's own path.
            assertEquals("content://" + AUTHORITY + "/" + names[i] + "/app" + i + ".apk", uri.toString());
            // the provider comes from the manifest; the descriptor stays open (closing it needs
            // --add-opens java.base/java.io on Java 17)
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
            assertEquals("apk" + i, new String(new FileInputStream(fd.getFileDescriptor()).readAllBytes()));
        }
        try {
            // A file directly in the cache folder lies outside the shared subfolder, so
            // getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(context, AUTHORITY, new File(context.getCacheDir(), "other.apk"));
            fail("a file outside the declared paths got a uri");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void wxEntryActivityStartsFromItsIntentAndEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The component name is built from the package name, so the test follows the application
        // id.
        ComponentName name = new ComponentName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        // The activity has to be exported for another app to start it.
        assertTrue(context.getPackageManager().getActivityInfo(name, 0).exported);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only while the activity starts, and the finally block restores it
        // even if setup throws.
        System.setOut(new PrintStream(printed, true));
        WXEntryActivity activity;
        try {
            activity = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().setComponent(name).putExtra("_wxapi_command_type", 1)).setup().get();
        } finally {
            System.setOut(out);
        }
        assertTrue(activity.isFinishing());
        // The single int extra appears in the printed bundle as {_wxapi_command_type=1}.
        assertTrue(printed.toString(), printed.toString().contains("{_wxapi_command_type=1}"));
    }
}
