/*
 * Holds one shared service that service() fills with the application context and the params before
 * marking it started; other code reads them through getInstance(). HttpRequest.send checks that
 * the params are set, and MRGSLog.d drops debug lines until they are.
 */
package games.my.mrgs;

import android.content.Context;

import games.my.mrgs.internal.config.MRGSRemoteConfig;

public final class MRGService {
    private static final MRGService instance = new MRGService();

    private volatile boolean initialized;
    private Context context;
    private MRGServiceParams params;

    public static MRGService getInstance() {
        return instance;
    }

    public static void service(Context context, MRGServiceParams params) {
        // Keeps the application context, so a passed Activity is not held.
        instance.context = context.getApplicationContext();
        instance.params = params;
        instance.initialized = true;
        MRGSLog.d("MRGService started for app " + params.getAppId() + " on " + params.getPlatform());
        MRGSRemoteConfig.getInstance().fetch();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public MRGServiceParams getParams() {
        return params;
    }
}
