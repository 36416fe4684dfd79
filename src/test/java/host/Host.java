package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the host's part of running the app under Robolectric, as the system would: resolves the launcher activity
 * from the manifest's MAIN/LAUNCHER filter, starts it, then idles the main looper (Volley replies and background
 * work post there), starting in turn each activity and service the app asks for, until nothing new happens.
 */
public final class Host {
    /** The screens reached, in order, and the activity that is in front when the run rests. */
    public final List<String> screens = new ArrayList<>();
    /**
     * Services started, in order.
     */
    public final List<String> services = new ArrayList<>();
    /** Intents for other apps (choosers, mail, browser, store), which this host records but doesn't run. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Controllers of the started activities in start order; front() walks them from the end.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // When several activities declare the filter, the first one the package manager lists is
        // launched.
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    /** Starts the launcher activity and follows the run until it rests (or maxMillis pass). */
    public Host launch(long maxMillis) throws Exception {
        return start(launcherIntent(), maxMillis);
    }

    public Host start(Intent intent, long maxMillis) throws Exception {
        // A no-op after the first call for the same application, so repeated starts create no
        // second set of providers.
        installProviders();
        startActivity(intent);
        follow(maxMillis);
        return this;
    }

    /**
     * The application whose providers were last created; a new test's application gets its own set
     * once.
     */
    private static Application providersInstalledFor;

    /** As the system does at a process start: creates the content providers the manifest declares. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (providersInstalledFor == app) return;
        providersInstalledFor = app;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // A package with no providers gives null here, not an empty array.
        if (info.providers == null) return;
        for (ProviderInfo p : info.providers) {
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(p.name);
            // Passing the manifest's info gives each provider its declared authority.
            Robolectric.buildContentProvider(cls).create(p);
        }
    }

    /** How long nothing new must happen before the run counts as resting. */
    public static long QUIET_MILLIS = 5000;

    /** Idles the main looper and starts what the app asks for until QUIET_MILLIS pass with nothing new. */
    public void follow(long maxMillis) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The run ends at maxMillis or after QUIET_MILLIS with nothing new, whichever comes first.
        // With 60000 and 5000, a run that starts a screen every 2 s stops at 60 s.
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        long tick = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            // the app's clock runs with the real one, so that delayed work (splash timers, retries) comes due
            long now = System.currentTimeMillis();
            // Advances the looper by the real time since the last pass, so work delayed until now
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - tick));
            tick = now;
            Intent next = app.getNextStartedActivity();
            // An activity is taken before a service. The service queue is read only when no
            // activity was pending, so a queued service is not lost.
            Intent service = next == null ? app.getNextStartedService() : null;
            if (next != null) {
                startActivity(next);
                quietSince = System.currentTimeMillis();
            } else if (service != null) {
                startService(service);
                quietSince = System.currentTimeMillis();
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // Work still queued on the main looper keeps the run from counting as quiet.
                quietSince = System.currentTimeMillis();
            } else {
                // The sleep keeps the loop from spinning and gives background threads real time to
                // post their replies.
                Thread.sleep(20);
            }
        }
        // A last idle runs whatever was posted during the final pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // an implicit intent: one of the app's own activities if it answers it, else another app's (a chooser,
            // the mail app, the store), which this host doesn't run
            Application app = RuntimeEnvironment.getApplication();
            // The app's own package is tried first, so an implicit intent the app itself answers
            // runs here.
            ResolveInfo own = app.getPackageManager().resolveActivity(new Intent(intent).setPackage(app.getPackageName()), 0);
            if (own == null) {
                outside.add(intent);
                return;
            }
            intent = new Intent(intent).setClassName(app, own.activityInfo.name);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Recorded before setup, so a screen that throws or finishes during creation still appears
        // in order.
        screens.add(cls.getName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        // setup() takes the activity through create, start, post-create, resume and visible.
        c.setup();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        // An implicit service intent is dropped without a record.
        if (intent.getComponent() == null) return;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        services.add(cls.getName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /**
     * Taps a view as a person would: a view can be tapped only when it is shown and has a size on screen. Returns what
     * performClick returns (whether a click listener ran).
     */
    public static boolean tap(View v) {
        // For the error message: the resource entry name when the view has an id, else the view
        // itself.
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        if (!v.isShown()) throw new AssertionError(name + " is not shown");
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(name + " is " + v.getWidth() + " x " + v.getHeight() + " px");
        }
        return v.performClick();
    }

    /** The activity in front: the last one started that is not finishing. */
    public Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) return a;
        }
        // When every activity is finishing, the last one started is returned; null only when none
        // was started.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The texts a person sees on an activity's window. */
    public static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Texts are trimmed, and blank ones are left out.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
