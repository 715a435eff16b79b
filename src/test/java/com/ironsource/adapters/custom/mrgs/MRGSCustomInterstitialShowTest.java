/*
 * Checks the show sequence. A show before any load fails. After a load success, a show reports
 * opened and starts the advert activity with the advert's text in its content extra. The closed
 * callback arrives only after that activity's close button is clicked.
 */
package com.ironsource.adapters.custom.mrgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import games.my.mrgs.Wait;
import games.my.mrgs.advertising.internal.MRGSAdvertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Its own process: the service keeps the application it started with, which shows the advert. */
@RunWith(RobolectricTestRunner.class)
public class MRGSCustomInterstitialShowTest {
    @Test
    public void showOpensTheAdvertUntilItIsClosed() throws Exception {
        Host.serve();
        Host host = new Host();
        MRGSCustomInterstitial interstitial = new MRGSCustomInterstitial(Host.settings("mrgs", "12:secret:1", "inst-1"));
        interstitial.getNetworkAdapter().init(Host.adData(), RuntimeEnvironment.getApplication(), host);
        // Nothing has been loaded yet, so this first show must fail.
        interstitial.showAd(Host.adData(), host);
        assertTrue(host.has("showFailed"));
        interstitial.loadAd(Host.adData(), Robolectric.setupActivity(Activity.class), host);
        Wait.until(() -> host.has("loadSuccess"));
        interstitial.showAd(Host.adData(), host);
        assertTrue(host.has("opened"));
        // Robolectric records started activities instead of running them, so the test builds the
        // advert activity from this intent itself.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Play our game", shown.getStringExtra("content"));
        assertFalse(host.has("closed"));
        Robolectric.buildActivity(MRGSAdvertActivity.class, shown).setup().get().findViewById(android.R.id.closeButton).performClick();
        assertTrue(host.has("closed"));
    }
}
