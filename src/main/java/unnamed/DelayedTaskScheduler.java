/*
 * Every task runs on the main looper through one Handler. Repeating tasks are wrapped in a
 * runnable that posts itself again, and the map ties each task to its current wrapper, so cancel
 * can remove both the task and its wrapper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread, once after a delay or repeatedly, until cancelled.
 */
public class DelayedTaskScheduler {
    private static DelayedTaskScheduler instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each caller's task to its current repeating wrapper. The wrapper checks the map, so
     * removing or replacing an entry ends that repetition.
     */
    private final Map<Runnable, Runnable> repeating = new HashMap<>();

    public static synchronized DelayedTaskScheduler getInstance() {
        if (instance == null) {
            instance = new DelayedTaskScheduler();
        }
        return instance;
    }

    public void postTask(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    /**
     * Runs task after initialDelayMs, then every periodMs until cancel(task), which the task may
     * call itself.
     */
    public void postDelayed(final Runnable task, final long periodMs, long initialDelayMs) {
        // Cancelling first means scheduling the same task again replaces its old repetition
        // instead of running two of them.
        cancel(task);
        Runnable repeat = new Runnable() {
            @Override
            public void run() {
                task.run();
                // If the task called cancel on itself, or was scheduled again, the map no longer
                // holds this wrapper, so it stops. Example: a period of 1000 and an initial delay
                // of 0 run the task now, then every second.
                if (repeating.get(task) == this) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        repeating.put(task, repeat);
        handler.postDelayed(repeat, initialDelayMs);
    }

    public void cancel(Runnable task) {
        // Removes a plain post of the task as well as its repeating wrapper.
        handler.removeCallbacks(task);
        Runnable repeat = repeating.remove(task);
        if (repeat != null) {
            handler.removeCallbacks(repeat);
        }
    }
}
