/*
 * Tests HuaweiBilling against the IapClient and ServerStandIn. serve starts both the server and
 * the service once per process and fills the store catalogue. Each test then gets a fresh billing
 * with a Recorder listener, an unpaid store, and products already loaded for gems, vip and the
 * unknown nope. buy drives a purchase through the proxy activity and the store's pay screen. Tests
 * then wait for the recorder's event strings, which name the outcome, the product and sometimes an
 * error code.
 */
package games.my.mrgs.billing.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.*;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;
import games.my.mrgs.utils.MRGSPair;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HuaweiBillingTest {
    /**
     * This is static, so serve does its setup only once however many tests run in the process.
     */
    private static ServerStandIn server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Recorder recorder = new Recorder();
    private final List<String> events = recorder.events;
    private HuaweiBilling billing;

    /** Records each result that the billing reports. */
    static final class Recorder implements AbstractBillingService.Listener<ProductDetails, PurchaseData> {
        /**
         * This list is synchronized so additions and the test's reads on different threads stay
         * consistent.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void onProductsLoaded(List<ProductDetails> products, List<String> unknownSkus) {
            // Each product becomes its sku plus its formatted price, for example "gems 1.99 USD".
            products.forEach(p -> events.add(p.getSku() + " " + p.getPrice()));
            events.add("unknown " + unknownSkus);
        }
        public void onPurchaseCompleted(ProductDetails product, PurchaseData purchase) { events.add("completed " + product.getSku()); }
        public void onPurchaseFailed(MRGSError error, MRGSBillingProduct product, PurchaseData purchase) {
            // The event joins the product's sku and the error code, for example "failed vip
            // 60055".
            events.add("failed " + product.getSku() + " " + error.getErrorCode());
        }
        public void onPurchaseCanceled(MRGSBillingProduct product, PurchaseData purchase) { events.add("canceled " + product.getSku()); }
        public void onPurchasePending(MRGSBillingProduct product, PurchaseData purchase) { events.add("pending " + product.getSku()); }
        public void onPurchasesLoaded(List<PurchaseData> purchases) { events.add("owned " + purchases.stream().map(PurchaseData::getProductId).toList()); }
    }

    /** Once per process: the server stand-in, the started service and the store's catalogue. */
    static void serve(Application app) throws Exception {
        if (server == null) {
            server = new ServerStandIn("7", "secret");
            // The service starts with the same app id 7 and secret as the server, on the Huawei
            // platform.
            MRGService.service(app, MRGServiceParams.init("7", "secret", MRGSPlatform.HUAWEI));
            // Prices are in micro-units, so 1_990_000 shows as 1.99 USD. The second argument is
            // Huawei's price type, 0 consumable and 1 non-consumable, which matches the cons and
            // non-cons kinds queried below.
            IapClient.addProduct(new ProductInfo("gems", 0, 1_990_000, "USD", "Gems", "A bag of gems"));
            IapClient.addProduct(new ProductInfo("vip", 1, 4_990_000, "USD", "VIP", "VIP forever"));
        }
    }

    @Before
    public void setUp() throws Exception {
        serve(app);
        // The paid flag is static, so it is reset here in case an earlier test set it; purchases
        // then end canceled.
        IapClient.setPaid(false);
        // This user id ends up in the developer payload of the pay intent's purchase data, which
        // the vip test checks.
        MRGSUsers.getInstance().setCurrentUserId("user-1");
        billing = new HuaweiBilling(app);
        billing.setListener(recorder);
        // The store has no product nope, so setup waits until it is reported unknown; after that,
        // every test starts with products loaded.
        billing.queryProducts(Set.of(new MRGSPair<>("gems", "cons"), new MRGSPair<>("vip", "non-cons"), new MRGSPair<>("nope", "subs")));
        Wait.until(() -> events.contains("unknown [nope]"));
    }

    /** Goes through the proxy activity and the store's pay screen, and returns the store's answer. */
    static Intent buy(HuaweiBilling billing, Activity activity, String sku) {
        // Starts the flow with developer payload "level 3" for the product found by sku.
        billing.launchPurchaseFlow(activity, new PurchaseRequest<>(billing.findProduct(sku), "level 3"));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Robolectric does not run started activities, so the proxy is built from the recorded
        // intent; during its setup it asks for the pay screen's result.
        Activity proxy = Robolectric.buildActivity(HuaweiBillingProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pay = shadowOf(proxy).getNextStartedActivityForResult();
        // Feeds the pay screen's own intent back as its result, so the returnCode and purchase
        // data the store put in it reach the billing.
        shadowOf(proxy).receiveResult(pay.intent, Activity.RESULT_OK, pay.intent);
        return pay.intent;
    }

    private void await(String event) {
        Wait.until(() -> events.contains(event));
    }

    @Test
    public void availabilityWaitsForTheEnvironmentCheck() {
        List<Boolean> answers = new ArrayList<>();
        // The callback form answers asynchronously. The synchronous form is already true here
        // because the store environment is ready.
        billing.isBillingAvailable(app, answers::add);
        assertTrue(billing.isBillingAvailable(app));
        // This check runs while the store is not ready, so it answers false even though the store
        // is made ready again before the answers are awaited.
        IapClient.setEnvReady(false);
        HuaweiBilling notReady = new HuaweiBilling(app);
        notReady.isBillingAvailable(app, answers::add);
        IapClient.setEnvReady(true);
        Wait.until(() -> answers.size() == 2);
        // Answers keep call order: the ready billing's true first, then false.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void productsLoadWithPricesAndUnknownSkus() {
        // Products come in catalogue order, followed by the unknown SKUs.
        assertEquals(List.of("gems 1.99 USD", "vip 4.99 USD", "unknown [nope]"), events);
    }

    @Test
    public void unpaidPurchaseIsCanceled() {
        Intent pay = buy(billing, activity, "gems");
        // An unpaid pay screen returns canceled with no purchase data, so the event names the
        // product "unknown".
        await("canceled unknown");
        assertEquals("com.huawei.hms.iap.PAY", pay.getAction());
    }

    @Test
    public void purchaseResultsOtherThanBought() {
        PurchaseResultInfo info = new PurchaseResultInfo();
        // With return code 0 and purchaseState 3 the result is reported as pending. The same data
        // with code 60055 is reported as a failure carrying that code.
        info.setInAppPurchaseData("{\"productId\":\"vip\",\"purchaseState\":3}");
        billing.onPurchaseResult(0, info);
        await("pending vip");
        billing.onPurchaseResult(60055, info);
        await("failed vip 60055");
        // A product not in the catalogue fails with 2. Data that does not parse fails with 3 and
        // names the product "unknown".
        info.setInAppPurchaseData("{\"productId\":\"ghost\",\"purchaseState\":0}");
        billing.onPurchaseResult(0, info);
        await("failed ghost 2");
        info.setInAppPurchaseData("not json");
        billing.onPurchaseResult(0, info);
        await("failed unknown 3");
    }

    @Test
    public void paidConsumableIsCheckedConsumedAndCompleted() {
        // With paid set, the pay screen returns signed data and the store keeps the purchase as
        // owned until it is consumed.
        IapClient.setPaid(true);
        buy(billing, activity, "gems");
        await("completed gems");
        billing.queryPurchases();
        Wait.until(() -> events.stream().anyMatch(e -> e.startsWith("owned")));
        // The consumable was consumed after completion, so the owned purchases no longer include
        // gems.
        assertTrue(events.stream().noneMatch(e -> e.startsWith("owned") && e.contains("gems")));
    }

    @Test
    public void nonConsumableStaysOwnedAndItsReceiptCountsOnce() {
        IapClient.setPaid(true);
        Intent pay = buy(billing, activity, "vip");
        // The developer payload inside the purchase data carries the current user id.
        assertTrue(pay.getStringExtra("data").contains("user-1"));
        await("completed vip");
        billing.queryPurchases();
        await("owned [vip]");
        // Replaying the same receipt fails with 4, so one receipt completes a purchase only once.
        billing.onPurchaseResult(0, Iap.getIapClient(app).parsePurchaseResultInfoFromIntent(pay));
        await("failed vip 4");
    }

    @Test
    public void consumeOfAPurchaseNotOwnedFails() throws Exception {
        PurchaseResultInfo info = new PurchaseResultInfo();
        // The token "none" was never bought, so the store's consume fails: the listener gets
        // "failed gems 1" and the callback gets false.
        info.setInAppPurchaseData("{\"productId\":\"gems\",\"purchaseToken\":\"none\"}");
        List<Boolean> consumed = new ArrayList<>();
        billing.consumePurchase(billing.findProduct("gems"), new PurchaseData(info), consumed::add);
        await("failed gems 1");
        assertEquals(List.of(false), consumed);
    }

    @Test
    public void subscriptionManagerOpensTheStoreScreen() {
        billing.openSubscriptionManager(activity);
        // The billing starts the intent the store returns for its subscriptions screen.
        assertEquals("com.huawei.hms.iap.SUBSCRIPTIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
