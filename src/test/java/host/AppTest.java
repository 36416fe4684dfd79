package host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the app's tests: each test starts as a fresh install (Robolectric gives it a new application and data
 * folder) with the backend stand-in running from a clean state, and the manifest's content providers created as
 * at a process start. All tests share one Robolectric configuration, so they share one sandbox and one backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        // Reset after start, so each test sees the shared backend in a clean state whatever the
        // previous test left.
        BackendServer.reset();
        // Providers are created before the test launches anything, as at a process start.
        Host.installProviders();
    }
}
