package fax.app

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import host.Host
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Plays the system's part for the tests of screens that call each other for a result (as host.Host does for the
 * launch, which hands no results back): starts each activity and service the app asks for, pauses the caller,
 * hands a finished activity's result to the one that asked for it and resumes that one, stops the services the
 * app stops, and answers the intents another app would take (a gallery pick, a camera capture) through [answer].
 */
class Screens {
    val activities = ArrayList<ActivityController<out Activity>>()
    /** Every intent the app started, in order (explicit or not). */
    val intents = ArrayList<Intent>()
    /** What another app returns for an intent no activity of this app takes: (result code, data), or null. */
    var answer: (Intent) -> Pair<Int, Intent?>? = { null }
    /** Who started each activity, with the intent it used. */
    private val startedBy = HashMap<Activity, Pair<Activity, Intent>>()
    private val paused = HashSet<Activity>()
    private val closed = HashSet<Activity>()
    /**
     * Keyed by class name: a second start of the same service reuses its controller and only calls
     * startCommand again.
     */
    private val services = HashMap<String, ServiceController<out Service>>()

    fun start(intent: Intent, maxMillis: Long = 10_000): Screens {
        Host.installProviders()
        launch(intent, null)
        follow(maxMillis)
        return this
    }

    /** The activity in front: the last started that is not finishing. */
    fun front(): Activity = activities.map { it.get() }.lastOrNull { !it.isFinishing } ?: activities.last().get()

    /**
     * The latest activity of that type; throws when there is none.
     */
    inline fun <reified T : Activity> find(): T = activities.map { it.get() }.filterIsInstance<T>().last()

    /** Idles the main looper with the clock running until [done] holds or nothing happens for quietMillis. */
    fun follow(maxMillis: Long = 10_000, quietMillis: Long = 1_500, done: () -> Boolean = { false }) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        var tick = System.currentTimeMillis()
        // The loop ends at maxMillis, after quietMillis with no work, or as soon as done holds.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis && !done()) {
            val now = System.currentTimeMillis()
            // Advances the looper clock by the wall time since the last pass, so delayed posts
            // come due as they would on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - tick))
            tick = now
            val next = app.nextStartedActivity
            // one start or stop a step: each taken from the queues is handled
            val service = if (next == null) app.nextStartedService else null
            val stopped = if (next == null && service == null) app.nextStoppedService else null
            val finished = activities.map { it.get() }.firstOrNull { it.isFinishing && closed.add(it) }
            when {
                next != null -> {
                    intents.add(next)
                    val caller = activities.map { it.get() }.lastOrNull { !it.isFinishing }
                    if (next.component != null) {
                        launch(next, caller)
                    } else {
                        // Implicit intents go to answer. A null reply, or no caller, leaves nobody
                        // with a result.
                        val reply = answer(next)
                        if (reply != null && caller != null) deliver(caller, next, reply.first, reply.second)
                    }
                }
                service != null -> {
                    val name = service.component?.className
                    if (name != null && !services.containsKey(name)) {
                        @Suppress("UNCHECKED_CAST")
                        val c = Robolectric.buildService(Class.forName(name) as Class<out Service>, service).create()
                        services[name] = c
                    }
                    if (name != null) services[name]!!.startCommand(0, 1)
                }
                stopped != null -> services.remove(stopped.component?.className)?.destroy()
                finished != null -> close(finished)
                // The looper still has work, which counts as activity and restarts the quiet
                // window.
                !shadowOf(Looper.getMainLooper()).isIdle -> {}
                else -> {
                    // Nothing to do: a short sleep lets wall time pass, and continue skips the
                    // reset of the quiet timer.
                    Thread.sleep(20)
                    continue
                }
            }
            quietSince = System.currentTimeMillis()
        }
        // A last idle runs whatever is due at the final clock.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Turns the phone: the activity is made again, as on a change of orientation, and the new one is returned. */
    fun rotate(a: Activity): Activity {
        val c = controller(a)!!
        c.recreate()
        // Recreation makes a new activity object, so its caller record moves to it; otherwise its
        // result would never be delivered.
        startedBy.remove(a)?.let { startedBy[c.get()] = it }
        return c.get()
    }

    /** Stops the services still running (a test's web server must not outlive it). */
    fun stopServices() {
        for (c in services.values) c.destroy()
        services.clear()
    }

    private fun launch(intent: Intent, caller: Activity?) {
        // paused.add keeps a caller that starts several activities from being paused twice.
        if (caller != null && paused.add(caller)) controller(caller)?.pause()
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent)
        activities.add(c)
        // The first activity has no record, so its result goes nowhere.
        if (caller != null) startedBy[c.get()] = Pair(caller, intent)
        c.setup()
    }

    private fun close(finished: Activity) {
        val from = startedBy[finished]
        val c = controller(finished)!!
        try {
            if (!finished.isDestroyed) c.pause().stop().destroy()
        } catch (e: RuntimeException) {
            // an activity may already be paused or stopped
        }
        // A caller that is itself finishing gets no result.
        if (from != null && !from.first.isFinishing) {
            deliver(from.first, from.second, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        }
    }

    private fun deliver(caller: Activity, request: Intent, code: Int, data: Intent?) {
        try {
            shadowOf(caller).receiveResult(request, code, data)
        } catch (e: RuntimeException) {
            // A result for an intent the caller has no match for is dropped; any other exception
            // is rethrown.
            if (e.message?.startsWith("No intent matches") != true) throw e
        }
        // Only callers that launch paused are resumed, so each pause is matched by one resume.
        if (!caller.isFinishing && paused.remove(caller)) {
            try {
                controller(caller)?.resume()
            } catch (e: RuntimeException) {
            }
        }
    }

    private fun controller(a: Activity): ActivityController<out Activity>? = activities.firstOrNull { it.get() === a }
}
