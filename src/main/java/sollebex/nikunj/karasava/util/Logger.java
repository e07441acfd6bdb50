package sollebex.nikunj.karasava.util;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class Logger implements Constants {
    private static final String TAG = "karasava";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs the heap in use and the most it may grow to, in KB.
     */
    public static void heap() {
        Runtime runtime = Runtime.getRuntime();
        Log.d(TAG, "heap: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB used of "
                + runtime.maxMemory() / 1024 + " KB");
    }
}
