package com.ironsource.adapters.custom.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ironsource.mediationsdk.LoadWhileShowSupportState;

import games.my.mrgs.MRGService;
import games.my.mrgs.Wait;
import games.my.mrgs.advertising.internal.MRGSAdvertActivity;
import games.my.mrgs.internal.config.MRGSRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MRGSCustomAdapterTest {
    private static ServerStandIn server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Host host = new Host();
    private MRGSCustomInterstitial interstitial;
    private MRGSCustomAdapter adapter;

    @Before
    public void startService() throws Exception {
        if (server == null) {
            server = new ServerStandIn("12", "secret:1");
            server.setConfig("{\"ironSourceAdapter\":{\"loadWhileShow\":true}}");
            server.setAdvert("inst-1", "Play our game");
        }
        interstitial = new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", "inst-1"));
        adapter = interstitial.getNetworkAdapter();
        assertNotNull(adapter);
        adapter.setAdapterDebug(true);
        adapter.init(Host.adData(), app, host);
    }

    private void load(MRGSCustomInterstitial unit) {
        unit.loadAd(Host.adData(), activity, host);
        Wait.until(() -> host.has("loadSuccess") || host.events.stream().anyMatch(e -> e.startsWith("loadFailed")));
    }

    @Test
    public void initStartsTheServiceOnce() {
        assertEquals("initSuccess", host.events.get(0));
        assertTrue(MRGService.getInstance().isInitialized());
        assertEquals("12", MRGService.getInstance().getParams().getAppId());
        assertEquals("secret:1", MRGService.getInstance().getParams().getAppSecret());
        adapter.init(Host.adData(), app, host);
        assertEquals(2, host.events.size());
    }

    @Test
    public void versionsAndDebugFlag() {
        assertEquals("6.19.1", adapter.getNetworkSDKVersion());
        assertEquals("6.19.1", adapter.getAdapterVersion());
        assertTrue(MRGService.getInstance().getParams().isDebuggable());
    }

    @Test
    public void loadWhileShowFollowsTheFetchedConfig() {
        Wait.until(() -> MRGSRemoteConfig.getInstance().getLatestConfig() != null);
        assertEquals(LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_NETWORK, adapter.getLoadWhileShowSupportedState(null));
    }

    @Test
    public void advertsPerCallAndPerInstance() {
        assertNotSame(adapter.getRewardedVideoAdvert(), adapter.getRewardedVideoAdvert());
        assertSame(adapter.getInterstitialAdvert("a"), adapter.getInterstitialAdvert("a"));
        assertNotSame(adapter.getInterstitialAdvert("a"), adapter.getInterstitialAdvert("b"));
    }

    @Test
    public void loadAnswersSuccessOrNoFill() throws Exception {
        load(interstitial);
        assertTrue(host.has("loadSuccess"));

        Host other = new Host();
        new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", "no-fill")).loadAd(Host.adData(), activity, other);
        Wait.until(() -> !other.events.isEmpty());
        assertEquals("loadFailed 1", other.events.get(0));

        Host none = new Host();
        new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", "")).loadAd(Host.adData(), activity, none);
        assertEquals("loadFailed 0", none.events.get(0));
    }

    @Test
    public void showOpensTheAdvertAndClosesIt() {
        interstitial.showAd(Host.adData(), host);
        assertTrue(host.has("showFailed"));

        load(interstitial);
        interstitial.showAd(Host.adData(), host);
        assertTrue(host.has("opened"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MRGSAdvertActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Play our game", shown.getStringExtra("content"));
        assertFalse(host.has("closed"));

        Activity advert = Robolectric.buildActivity(MRGSAdvertActivity.class, shown).setup().get();
        advert.findViewById(android.R.id.closeButton).performClick();
        assertTrue(host.has("closed"));
        assertFalse(interstitial.isAdAvailable(Host.adData()));
    }

    @Test
    public void availableOnlyWhenLoaded() {
        assertFalse(interstitial.isAdAvailable(Host.adData()));
        load(interstitial);
        assertTrue(interstitial.isAdAvailable(Host.adData()));
    }

    @Test
    public void releaseMemoryDropsTheContent() {
        load(interstitial);
        interstitial.releaseMemory();
        assertFalse(interstitial.isAdAvailable(Host.adData()));
    }
}
