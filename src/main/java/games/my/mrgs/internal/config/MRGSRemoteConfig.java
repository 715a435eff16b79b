/*
 * Keeps the remote config from the last successful fetch in one process-wide instance. fetch sends
 * a "config" request on a background thread and, when the answer parses, replaces the held Config.
 * getLatestConfig can be read from any thread.
 */
package games.my.mrgs.internal.config;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONObject;

/**
 * The remote config that the service last fetched from the server; null before.
 */
public final class MRGSRemoteConfig {
    private static final MRGSRemoteConfig instance = new MRGSRemoteConfig();

    /**
     * This is volatile so a reader on another thread sees the value written by the background
     * fetch. It stays null until a fetch succeeds, and a failed fetch keeps the previous value.
     */
    private volatile Config latestConfig;

    public static MRGSRemoteConfig getInstance() {
        return instance;
    }

    public Config getLatestConfig() {
        return latestConfig;
    }

    public void fetch() {
        MRGSThreadUtil.invokeInBackground(() -> {
            try {
                latestConfig = new Config(new HttpRequest("config", new JSONObject()).send());
            } catch (Exception e) {
                MRGSLog.error("MRGSRemoteConfig fetch failed: " + e);
            }
        });
    }

    public static final class Config {
        private final IronSourceAdapterConfig ironSourceAdapterConfig;

        Config(JSONObject json) {
            JSONObject adapter = json.optJSONObject("ironSourceAdapter");
            // A missing ironSourceAdapter object leaves this null, and a missing loadWhileShow
            // reads as false.
            ironSourceAdapterConfig = adapter == null ? null : new IronSourceAdapterConfig(adapter.optBoolean("loadWhileShow"));
        }

        public IronSourceAdapterConfig getIronSourceAdapterConfig() {
            return ironSourceAdapterConfig;
        }
    }

    public static final class IronSourceAdapterConfig {
        private final boolean loadWhileShow;

        IronSourceAdapterConfig(boolean loadWhileShow) {
            this.loadWhileShow = loadWhileShow;
        }

        public boolean isLoadWhileShow() {
            return loadWhileShow;
        }
    }
}
