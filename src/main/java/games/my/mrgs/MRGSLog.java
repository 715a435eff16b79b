package games.my.mrgs;

import android.util.Log;

/**
 * Debug lines are written only when the service is debuggable, errors always.
 */
public final class MRGSLog {
    private static final String TAG = "MRGS";

    public static void d(String message) {
        MRGServiceParams params = MRGService.getInstance().getParams();
        if (params != null && params.isDebuggable()) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
