package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The README's start command: starts the backend stand-in and launches the app at its launcher activity under
 * Robolectric, prints each screen reached and the visible texts of the last one.
 * Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Running with -Dapp.log=true sends the app's log to standard output.
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer.start();
        // The finally stops the backend even when the launch or the printing throws.
        try {
            Host host = new Host().launch(60_000);
            for (String s : host.screens) System.out.println("screen: " + s);
            for (String s : host.services) System.out.println("service: " + s);
            // The last started activity that is not finishing.
            Activity front = host.front();
            System.out.println("in front: " + front.getClass().getName());
            for (String t : Host.visibleTexts(front)) System.out.println("  text: " + t);
        } finally {
            BackendServer.stop();
        }
    }
}
