/*
 * Runs the Huawei billing as an application would and prints what happens instead of asserting. It
 * checks availability, queries one consumable and one non-consumable product, and buys the
 * consumable. It reuses HuaweiBillingTest's serve, buy and Recorder, so it shares that test's
 * catalogue and server within the process.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.app.Application;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.Wait;
import games.my.mrgs.utils.MRGSPair;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The billing as an application uses it, against the store and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HuaweiBillingTest.serve(app);
        MRGSUsers.getInstance().setCurrentUserId("player-1");
        HuaweiBillingTest.Recorder recorder = new HuaweiBillingTest.Recorder();

        HuaweiBilling billing = new HuaweiBilling(app);
        billing.setListener(recorder);
        billing.isBillingAvailable(app, available -> System.out.println("billing available: " + available));
        billing.queryProducts(Set.of(new MRGSPair<>("gems", "cons"), new MRGSPair<>("vip", "non-cons")));
        // The product query is complete once the unknown list, empty here, has been recorded.
        Wait.until(() -> recorder.events.contains("unknown []"));
        HuaweiBillingTest.buy(billing, Robolectric.setupActivity(Activity.class), "gems");
        // The four events are the two product prices, the unknown list and the purchase outcome.
        // The store is left unpaid here, so that outcome is a cancel.
        Wait.until(() -> recorder.events.size() == 4);
        recorder.events.forEach(System.out::println);
    }
}
