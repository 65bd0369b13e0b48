package ad.helper.openbidding.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilatec.stubserver.StubAdServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example: the stub ad server with the shipped zone files, prilatec.server pointed at it,
 * then the example activity under Robolectric (the Android host here) for a few seconds.
 * Run with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(Paths.get(System.getProperty("zones.dir", "stubs/zones")));
        System.setProperty("prilatec.server", server.start(0));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }
}
