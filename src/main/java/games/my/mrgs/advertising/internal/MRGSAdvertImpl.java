/*
 * Loads advert content from the server's "advert" path and shows it through MRGSAdvertActivity.
 * loadContent stores the answer on the UI thread and tells the load delegate; showContent hands
 * the content to the activity and drops it, and the activity's close comes back through onClosed
 * to the show delegate. The fields are volatile because the background load, the UI thread and
 * callers all touch them.
 */
package games.my.mrgs.advertising.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.Map;

import org.json.JSONObject;

public final class MRGSAdvertImpl implements MRGSAdvert {
    private volatile LoadDelegate loadDelegate;
    private volatile ShowDelegate showDelegate;
    private volatile String content;

    public void setLoadDelegate(LoadDelegate delegate) {
        loadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate) {
        showDelegate = delegate;
    }

    /**
     * Asks the server for content in the background and answers on the UI thread. An answer
     * without content is no fill.
     */
    public void loadContent(Map<String, String> settings) {
        MRGSThreadUtil.invokeInBackground(() -> {
            String loaded = null;
            try {
                // optString with a null fallback turns a missing "content" key into null, which
                // the UI step reports as a loading error.
                loaded = new HttpRequest("advert", new JSONObject(settings)).send().optString("content", null);
            } catch (Exception e) {
                MRGSLog.error("MRGSAdvert loadContent failed: " + e);
            }
            final String result = loaded;
            MRGSThreadUtil.runOnUiThread(() -> {
                // Content is stored even when null, so a failed load clears earlier content.
                content = result;
                LoadDelegate delegate = loadDelegate;
                if (delegate != null && result != null) {
                    delegate.onAdvertisingLoaded();
                } else if (delegate != null) {
                    delegate.onAdvertisingLoadingError();
                }
            });
        });
    }

    public boolean canShowContent() {
        return content != null;
    }

    /**
     * Content is shown once.
     */
    public void showContent() {
        MRGSAdvertActivity.show(this, content);
        content = null;
    }

    void onClosed() {
        ShowDelegate delegate = showDelegate;
        if (delegate != null) {
            delegate.onAdvertisingClose();
        }
    }

    public void releaseMemory() {
        content = null;
    }
}
