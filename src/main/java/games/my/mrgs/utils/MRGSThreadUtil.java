/*
 * Moves work off or onto the main thread. Background work goes to one shared cached thread pool,
 * and UI work is posted to the main looper's queue.
 */
package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MRGSThreadUtil {
    private static final ExecutorService background = Executors.newCachedThreadPool();

    /**
     * Posts even when called on the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void invokeInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
