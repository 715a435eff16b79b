/*
 * Walks the interstitial adapter through init, load and show in the host's order, and prints what
 * it sees instead of asserting. It waits for both the load success and the fetched remote config
 * before reading the load-while-show state, since that state follows the config. Showing starts
 * the advert activity. The example builds that activity from the started intent and clicks its
 * close button, so the close callback gets recorded.
 */
package com.ironsource.adapters.custom.mrgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import games.my.mrgs.Wait;
import games.my.mrgs.advertising.internal.MRGSAdvertActivity;
import games.my.mrgs.internal.config.MRGSRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mediation host's part, done with the SDK's own classes against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    @Test
    public void run() throws Exception {
        Host.serve();
        Host host = new Host();
        MRGSCustomInterstitial interstitial = new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", "inst-1"));
        interstitial.getNetworkAdapter().init(Host.adData(), RuntimeEnvironment.getApplication(), host);
        interstitial.loadAd(Host.adData(), Robolectric.setupActivity(Activity.class), host);
        Wait.until(() -> host.has("loadSuccess") && MRGSRemoteConfig.getInstance().getLatestConfig() != null);
        System.out.println("load while show: " + interstitial.getNetworkAdapter().getLoadWhileShowSupportedState(null));

        interstitial.showAd(Host.adData(), host);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("showing: " + shown.getStringExtra("content"));
        Robolectric.buildActivity(MRGSAdvertActivity.class, shown).setup().get().findViewById(android.R.id.closeButton).performClick();
        System.out.println("callbacks: " + host.events);
    }
}
