package io.dcloud.feature.ad;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host example: starts the host around the feature and runs the script named by -Dscript,
 * one JSON array a line (see AdHost.run), printing what the feature answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdHostExample {

    @Test
    public void run() throws Exception {
        AdHost host = new AdHost();
        // -Dscript picks the script, and without it the sample runs. All lines run in order on one
        // host, so state carries from line to line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "src/test/example/sample.script")))) {
            host.run(line);
        }
    }
}
