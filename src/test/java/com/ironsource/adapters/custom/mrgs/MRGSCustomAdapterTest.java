/*
 * Tests the adapter after a successful init, which each setup performs against ServerStandIn with
 * credential 12:secret:1 and debug turned on. The load helper reuses the setup's host and
 * interstitial for inst-1. For any other id it builds fresh ones so their callbacks don't mix,
 * then runs the main looper until a load callback arrives. Other tests cover versions, the
 * config-driven load-while-show state, advert caching and availability.
 */
package com.ironsource.adapters.custom.mrgs;

import static org.junit.Assert.*;

import android.app.Activity;

import com.ironsource.mediationsdk.LoadWhileShowSupportState;

import games.my.mrgs.MRGService;
import games.my.mrgs.Wait;
import games.my.mrgs.internal.config.MRGSRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MRGSCustomAdapterTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Host host = new Host();
    private MRGSCustomInterstitial interstitial;
    private MRGSCustomAdapter adapter;

    @Before
    public void startService() throws Exception {
        Host.serve();
        interstitial = new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", "inst-1"));
        adapter = interstitial.getNetworkAdapter();
        // Debug is turned on before init; versionsAndDebugFlag expects the started service's
        // params to be debuggable.
        adapter.setAdapterDebug(true);
        adapter.init(Host.adData(), RuntimeEnvironment.getApplication(), host);
    }

    private Host load(String instanceId) throws Exception {
        Host loader = instanceId.equals("inst-1") ? host : new Host();
        MRGSCustomInterstitial unit = instanceId.equals("inst-1") ? interstitial : new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", instanceId));
        unit.loadAd(Host.adData(), activity, loader);
        // Any event starting with "load", success or failure alike, ends the wait.
        Wait.until(() -> loader.events.stream().anyMatch(e -> e.startsWith("load")));
        return loader;
    }

    @Test
    public void initStartsTheServiceOnce() {
        adapter.init(Host.adData(), RuntimeEnvironment.getApplication(), host);
        // A second init still reports success. The service keeps the params from its first start,
        // and its secret is the credential after the first colon: "secret:1" from "12:secret:1".
        assertEquals("[initSuccess, initSuccess]", host.events.toString());
        assertEquals("secret:1", MRGService.getInstance().getParams().getAppSecret());
    }

    @Test
    public void versionsAndDebugFlag() {
        assertEquals("6.19.1", adapter.getNetworkSDKVersion());
        assertEquals("6.19.1", adapter.getAdapterVersion());
        assertTrue(MRGService.getInstance().getParams().isDebuggable());
    }

    @Test
    public void loadWhileShowFollowsTheFetchedConfig() {
        // The config is fetched in the background, so the state is read only after it has arrived.
        Wait.until(() -> MRGSRemoteConfig.getInstance().getLatestConfig() != null);
        assertEquals(LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_NETWORK, adapter.getLoadWhileShowSupportedState(null));
    }

    @Test
    public void advertsPerCallAndPerInstance() {
        // Rewarded adverts are new on every call, while interstitial adverts are cached per
        // instance id.
        assertNotSame(adapter.getRewardedVideoAdvert(), adapter.getRewardedVideoAdvert());
        assertSame(adapter.getInterstitialAdvert("a"), adapter.getInterstitialAdvert("a"));
        assertNotSame(adapter.getInterstitialAdvert("a"), adapter.getInterstitialAdvert("b"));
    }

    @Test
    public void loadAnswersSuccessOrFailure() throws Exception {
        assertTrue(load("inst-1").has("loadSuccess"));
        // The no-fill instance fails with code 1, and an empty instance id fails with code 0.
        assertTrue(load("no-fill").has("loadFailed 1"));
        assertTrue(load("").has("loadFailed 0"));
    }

    @Test
    public void availableOnlyWhileLoaded() throws Exception {
        assertFalse(interstitial.isAdAvailable(Host.adData()));
        load("inst-1");
        assertTrue(interstitial.isAdAvailable(Host.adData()));
    }

    @Test
    public void releaseMemoryDropsTheContent() throws Exception {
        load("inst-1");
        // After releasing memory, the previously loaded interstitial is unavailable again.
        interstitial.releaseMemory();
        assertFalse(interstitial.isAdAvailable(Host.adData()));
    }
}
