/*
 * Holds the app id, secret and platform, fixed at init, plus a debug flag that can change later.
 * HttpRequest sends the id and platform as headers and signs each body with the secret; MRGSLog
 * writes debug lines only while debuggable is true.
 */
package games.my.mrgs;

public final class MRGServiceParams {
    private final String appId;
    private final String appSecret;
    private final MRGSPlatform platform;
    private boolean debuggable;

    private MRGServiceParams(String appId, String appSecret, MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    public static MRGServiceParams init(String appId, String appSecret, MRGSPlatform platform) {
        return new MRGServiceParams(appId, appSecret, platform);
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }
}
