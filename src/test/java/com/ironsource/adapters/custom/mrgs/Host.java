/*
 * Acts as the mediation host for the adapter tests. Static helpers build the custom-network
 * settings and ad data the adapter receives. One Host instance serves as both the init and the
 * interstitial listener, appending a short name for each callback to events. Tests then poll has
 * or read events to see which callbacks arrived and in what order.
 */
package com.ironsource.adapters.custom.mrgs;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import server.ServerStandIn;

/** Does the mediation host's part: the settings of a custom network, and listeners that record each callback. */
public final class Host implements InterstitialAdListener, NetworkInitializationListener {
    /**
     * This is static, so later calls to serve reuse the first ServerStandIn together with its
     * config and advert.
     */
    private static ServerStandIn server;
    /**
     * Holds callback names in arrival order. It is synchronized so that adds and reads made on
     * different threads stay consistent.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server stand-in once per process, with a config and an advert for "inst-1". */
    public static void serve() throws Exception {
        if (server == null) {
            // This app id and secret must match the credential passed to settings: "12:secret:1"
            // splits at its first colon into id 12 and secret "secret:1".
            server = new ServerStandIn("12", "secret:1");
            // The adapter's load-while-show answer follows this ironSourceAdapter.loadWhileShow
            // flag once the config has been fetched.
            server.setConfig("{\"ironSourceAdapter\":{\"loadWhileShow\":true}}");
            // Only instance id inst-1 is given an advert here.
            server.setAdvert("inst-1", "Play our game");
        }
    }

    /**
     * The credential goes under key mrgs of the app-level settings, and the instance id under mrgs
     * of the interstitial settings. provider fills all four name arguments.
     */
    public static NetworkSettings settings(String provider, String credential, String instanceId) throws Exception {
        JSONObject app = new JSONObject()
            .put("customNetwork", "mrgs")
            .put("customNetworkPackage", "com.ironsource.adapters.custom.mrgs")
            .put("customNetworkAdapterName", "MRGSCustomAdapter")
            .put("mrgs", credential);
        JSONObject interstitial = new JSONObject().put("customNetworkAdapterName", "MRGSCustomInterstitial").put("mrgs", instanceId);
        return new NetworkSettings(provider, provider, provider, provider, app, new JSONObject(), interstitial, new JSONObject(), new JSONObject());
    }

    public static AdData adData() {
        Map<String, Object> adUnit = new HashMap<>();
        adUnit.put("adUnit", "interstitial");
        return new AdData(null, new HashMap<>(), adUnit);
    }

    public boolean has(String event) {
        return events.contains(event);
    }

    @Override public void onInitSuccess() { events.add("initSuccess"); }
    /**
     * Only the code is kept, so tests compare against strings such as "initFailed 1002".
     */
    @Override public void onInitFailed(int code, String message) { events.add("initFailed " + code); }
    @Override public void onAdLoadSuccess() { events.add("loadSuccess"); }
    @Override public void onAdLoadFailed(AdapterErrorType type, int code, String message) { events.add("loadFailed " + code); }
    @Override public void onAdOpened() { events.add("opened"); }
    @Override public void onAdClosed() { events.add("closed"); }
    /**
     * The code and message are dropped; tests only check that a show failure happened.
     */
    @Override public void onAdShowFailed(int code, String message) { events.add("showFailed"); }
    /**
     * Callbacks the tests never check record nothing.
     */
    @Override public void onAdClicked() { }
    @Override public void onAdShowSuccess() { }
    @Override public void onAdVisible() { }
    @Override public void onAdStarted() { }
    @Override public void onAdEnded() { }
}
