/*
 * Connects to the Huawei in-app purchase client and runs product queries, purchase launches,
 * purchase restores and consumption through it, reporting each outcome through the notify methods
 * of the base class. Store calls go through runOrQueue, except openSubscriptionManager and
 * consumePurchase. While the service is not connected, a task waits in pendingTasks and a
 * connection attempt is started. When the environment check answers, handleEnvReady or
 * handleSetupFailure sets the connected flag and posts every waiting task to the UI thread,
 * whether setup succeeded or not. A finished purchase returns through onPurchaseResult, is parsed
 * on a background thread, and a completed one is queued as a receipt whose check result continues
 * in onReceiptChecked.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.BillingProduct;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;
import games.my.mrgs.billing.internal.huawei.StatusFix;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

/**
 * Huawei IAP billing service.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiBilling extends AbstractBillingService<ProductDetails, PurchaseData> implements BillingService {

    /**
     * The single client built in the constructor from the context; all store requests in this
     * class go through it.
     */
    @NonNull
    private final IapClient iapClient;
    /**
     * Result of the last successful environment check, kept so sendReceipt can attach its carrier
     * id. It stays null until the first check answers, and handleSetupFailure leaves it as it was.
     */
    @Nullable
    private IsEnvReadyResult envReadyResult = null;
    /**
     * Set to true only by handleEnvReady when the return code is 0, and set to false by either
     * outcome handler.
     */
    private boolean connected;
    /**
     * Stops connectToService from starting a second environment check while one is still running;
     * both outcome handlers clear it.
     */
    private boolean connecting;

    /**
     * Drained by flushPendingTasks on either setup outcome, so a queued task can run while
     * connected is false and must check that state itself.
     */
    private final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /**
     * SKU-keyed developer payloads written by launchPurchaseFlow and read by sendReceipt.
     */
    private final PayloadStorage payloadStorage = new PayloadStorage();

    public HuaweiBilling(@NonNull Context context) {
        super("huawei");

        Preconditions.checkNotNull(context, "Context cannot be null.");
        iapClient = Iap.getIapClient(context);
        iapClient.enablePendingPurchase();
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return isConnected();
    }

    @Override
    public void isBillingAvailable(@NonNull final Context context, @Nullable final MRGSBilling.MRGSBillingAvailableCallback callback) {
        // When already connected, the callback is answered on the caller's thread. Otherwise the
        // answer is queued and posted to the UI thread after setup finishes, and it is false if
        // setup failed.
        if (isConnected()) {
            if (callback != null) {
                callback.onAvailable(isConnected());
            }
            return;
        }

        runOrQueue(() -> MRGSThreadUtil.runOnUiThread(() -> {
            if (callback != null) {
                callback.onAvailable(isConnected());
            }
        }));
    }

    /**
     * Starts at most one environment check at a time. Success and failure go to handleEnvReady and
     * handleSetupFailure, and both of them flush the queue.
     */
    private void connectToService() {
        MRGSLog.d("MRGSBilling connectToService: connected=" + connected + " connecting=" + connecting);
        if (!connected && !connecting) {
            connecting = true;
            iapClient.isEnvReady(true)
                .addOnSuccessListener(this::handleEnvReady)
                .addOnFailureListener(this::handleSetupFailure);
        }
    }

    private boolean isConnected() {
        MRGSLog.d("MRGSBilling isBillingAvailable: " + connected);
        return connected;
    }

    @Override
    public void queryProducts(@NonNull Set<? extends MRGSPair<String, String>> skuRequests) {
        // ProductQuery feeds each found product to ProductsCallback, which reports the found
        // products and the unknown SKUs to onProductsLoaded when the query finishes.
        runOrQueue(() -> new ProductQuery(iapClient, skuRequests).collect(new ProductsCallback(this, skuRequests)));
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull PurchaseRequest<ProductDetails> request) {
        final MRGSBillingProduct product = request.getProduct();
        final String payload = request.getDeveloperPayload();

        // Stored at once, before the task is queued, under the product's SKU; sendReceipt reads it
        // back for "cons" products.
        payloadStorage.putPayload(product.getSku(), payload);

        runOrQueue(() -> {
            PurchaseIntentReq req = new PurchaseIntentReq();
            req.setProductId(product.getSku());
            req.setPriceType(PriceTypeMapper.toPriceType(product.getType()));
            // A null or empty payload is left off the request.
            if (MRGSStringUtils.isNotEmpty(payload)) {
                req.setDeveloperPayload(payload);
            }

            BillingMetrics.logPurchasingEvent();
            // On success, handlePurchaseIntentResult opens the status resolution through the proxy
            // activity. On failure, the exception is reported as a failed purchase with code 1.
            iapClient.createPurchaseIntent(req)
                .addOnSuccessListener(result -> handlePurchaseIntentResult(product, activity, result))
                .addOnFailureListener(e -> handlePurchaseIntentFailure(product, e));
        });
    }

    @Override
    public void queryPurchases() {
        // runOrQueue posts this to the UI thread, and the query itself then runs on a background
        // thread. The fresh list is filled through PurchasesCallback and passed to
        // notifyPurchasesLoaded.
        runOrQueue(() -> MRGSThreadUtil.invokeInBackground(() -> {
            final List<PurchaseData> purchases = new ArrayList<>();
            new PurchasesQuery(iapClient).collect(new PurchasesCallback(this, purchases));
        }));
    }

    @Override
    public void openSubscriptionManager(@NonNull final Activity activity) {
        // This call bypasses runOrQueue, so it is sent even if no environment check has run.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(2);

        iapClient.startIapActivity(req)
            .addOnSuccessListener(result -> startIapActivity(activity, result))
            .addOnFailureListener(HuaweiBilling::logStartIapFailure);
    }

    /**
     * A return code of 0 means connected. Any other code only logs the status, using -1 and
     * "unknown error" when the status is absent. The queue is flushed in both cases.
     */
    private void handleEnvReady(@NonNull final IsEnvReadyResult result) {
        connecting = false;
        connected = (result.getReturnCode() == 0);
        this.envReadyResult = result;

        if (connected) {
            MRGSLog.d("MRGSBilling onBillingSetupFinished");
        } else {
            Status status = result.getStatus();
            int statusCode = status != null ? status.getStatusCode() : -1;
            String statusMessage = status != null ? status.getStatusMessage() : "unknown error";
            MRGSLog.d(String.format("MRGSBilling couldn't connect to billing service cause code=%d and message=%s ", statusCode, statusMessage));
        }

        flushPendingTasks();
    }

    @Override
    public void onPurchaseResult(int responseCode, @Nullable PurchaseResultInfo info) {
        if (responseCode == 0 && info != null) {
            BillingMetrics.logPurchasedEvent();
            handlePurchaseAsync(info);
        } else if (responseCode == 60000) {
            BillingMetrics.logCanceledEvent();
            handleCanceledPurchase(info);
        } else {
            BillingMetrics.logFailedEvent();
            handlePurchaseError(responseCode, info);
        }
    }

    /**
     * Runs on a background thread. If parsing fails, error code 3 is reported against a
     * placeholder product "unknown" with no purchase data.
     */
    private void proceedPurchase(@NonNull PurchaseResultInfo info) {
        PurchaseData purchase;
        try {
            purchase = new PurchaseData(info);
        } catch (JSONException e) {
            MRGSLog.d("MRGSBilling proceedPurchase failed: " + e);
            final MRGSBillingProduct product = new BillingProduct("unknown");
            notifyPurchaseFailed(MRGSBillingError.create(3, "" + e), product, null, null);
            return;
        }

        // The result may be null when the SKU is not among the loaded products, and each branch
        // below handles that case.
        ProductDetails product = findProduct(purchase.getProductId());

        // State 0 goes on to the receipt. States 3 and Integer.MIN_VALUE are reported as pending.
        // Any other state is an error with code 0 that carries the state in its message.
        switch (purchase.getPurchaseState()) {
            case 0:
                handlePurchasedProduct(product, purchase);
                break;
            case 3:
            case Integer.MIN_VALUE:
                reportPurchasePending(product, purchase);
                break;
            default:
                reportPurchaseError(MRGSBillingError.create(0, "proceedPurchase state: " + purchase.getPurchaseState()), product, purchase);
        }
    }

    /**
     * When the product was not loaded, a placeholder named by the purchase's product id stands in
     * for it.
     */
    private void reportPurchasePending(@Nullable MRGSBillingProduct product, @NonNull PurchaseData purchase) {
        notifyPurchasePending(product == null ? new BillingProduct(purchase.getProductId()) : product, purchase);
    }

    /**
     * Uses the same placeholder rule as reportPurchasePending, and passes no consume callback.
     */
    private void reportPurchaseError(@NonNull MRGSError error, @Nullable MRGSBillingProduct product, @NonNull PurchaseData purchase) {
        notifyPurchaseFailed(error, product == null ? new BillingProduct(purchase.getProductId()) : product, purchase, null);
    }

    @NonNull
    @Override
    public HttpRequest createRequest(@NonNull ProductDetails product, @NonNull PurchaseData purchase) throws Exception {
        return null;
    }

    @Override
    public @MainThread
    void consumePurchase(@NonNull ProductDetails product, @NonNull final PurchaseData purchase, @NonNull ConsumeCallback callback) {

        // Products whose type is not "cons" are completed without a store call. Consumable ones
        // are consumed by purchase token on a background thread, and the result goes to
        // onConsumeResult or onConsumeFailure.
        if (!product.getType().equals("cons")) {
            completePurchase(product, purchase, callback);
            return;
        }

        MRGSThreadUtil.invokeInBackground(() -> {
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            req.setPurchaseToken(purchase.getPurchaseToken());
            iapClient.consumeOwnedPurchase(req)
                .addOnSuccessListener(result -> onConsumeResult(product, purchase, callback, result))
                .addOnFailureListener(e -> onConsumeFailure(product, purchase, callback, e));
        });
    }

    /**
     * If info is null or cannot be parsed, the purchase is null and the id stays null. When
     * findProduct finds nothing, the reported product is a BillingProduct named by the parsed id,
     * or "unknown" when that id is null or empty.
     */
    private void handleCanceledPurchase(@Nullable PurchaseResultInfo info) {
        String productId = null;
        PurchaseData purchase;

        if (info != null) {
            try {
                purchase = new PurchaseData(info);
            } catch (JSONException e) {
                MRGSLog.d("MRGSBilling Couldn't parse transaction while canceling purchase.");
                purchase = null;
            }
        } else {
            purchase = null;
        }

        if (purchase != null) {
            productId = purchase.getProductId();
        }

        MRGSBillingProduct product = findProduct(productId);
        if (product == null) {
            //unknown product <productId> not found in game bundle.
            if (!MRGSStringUtils.isNotEmpty(productId)) {
                productId = "unknown";
            }
            product = new BillingProduct(productId);
        }

        notifyPurchaseCanceled(product, purchase);
    }

    /**
     * When connected, the task is posted to the UI thread now. Otherwise it is queued and a
     * connection is requested. For example, three calls made before setup are all queued: only the
     * first starts isEnvReady, and all three run after the outcome.
     */
    private void runOrQueue(Runnable runnable) {
        if (isConnected()) {
            MRGSThreadUtil.runOnUiThread(runnable);
        } else {
            pendingTasks.add(runnable);
            connectToService();
        }
    }

    /**
     * A null result, a null status or a missing resolution each report a code 1 failure without
     * purchase data. Otherwise the status is wrapped in StatusFix and handed to the proxy
     * activity.
     */
    private void handlePurchaseIntentResult(@NonNull final MRGSBillingProduct product, @NonNull final Activity activity, final PurchaseIntentResult result) {
        if (result == null) {
            notifyPurchaseFailed(MRGSBillingError.create(1, "result is null."), product, null, null);
            return;
        }

        final Status status = result.getStatus();
        if (status == null) {
            notifyPurchaseFailed(MRGSBillingError.create(1, "status is null."), product, null, null);
            return;
        }
        if (status.hasResolution()) {
            HuaweiBillingProxyActivity.start(activity, new StatusFix(status));
        } else {
            notifyPurchaseFailed(MRGSBillingError.create(1, "resolution intent is null."), product, null, null);
        }
    }

    private void handlePurchaseIntentFailure(@NonNull MRGSBillingProduct product, @NonNull Exception e) {
        MRGSLog.d("MRGSBilling createPurchaseIntent, onFiled: " + e);
        notifyPurchaseFailed(MRGSBillingError.create(1, e.getMessage()), product, null, null);
    }

    /**
     * Uses the same product fallback as the cancel path. The error is built from the raw response
     * code and the info's message, which is "unknown" when info is null.
     */
    private void handlePurchaseError(int code, @Nullable PurchaseResultInfo info) {
        String errorMessage = info != null ? info.getErrMsg() : "unknown";
        MRGSLog.d("MRGSBilling proceedPurchasesError: errorCode - " + code + " message - " + errorMessage);

        PurchaseData purchase;
        if (info != null) {
            try {
                purchase = new PurchaseData(info);
            } catch (JSONException e) {
                MRGSLog.d("MRGSBilling Couldn't parse transaction while error purchase.");
                purchase = null;
            }
        } else {
            purchase = null;
        }

        String productId = null;
        if (purchase != null) {
            productId = purchase.getProductId();
        }

        MRGSBillingProduct product = findProduct(productId);
        if (product == null) {
            //unknown product <productId> not found in game bundle.
            if (!MRGSStringUtils.isNotEmpty(productId)) {
                productId = "unknown";
            }
            product = new BillingProduct(productId);
        }

        notifyPurchaseFailed(MRGSBillingError.huawei(code, errorMessage), product, purchase, null);
    }

    /**
     * A thrown setup error is handled like an unsuccessful check: both flags are cleared and the
     * queued tasks still run, so they see that the service is not connected.
     */
    private void handleSetupFailure(@NonNull final Exception e) {
        MRGSLog.d("MRGSBilling onBillingSetupFailed");
        connecting = false;
        connected = false;
        MRGSLog.d(" MRGSBilling connection failed, case: " + e);
        flushPendingTasks();
    }

    /**
     * Copies the queue and clears it before posting. Each copied task is then posted once, in
     * insertion order, to the UI thread.
     */
    private void flushPendingTasks() {
        LinkedList<Runnable> tasks = new LinkedList<>(pendingTasks);
        pendingTasks.clear();
        while (!tasks.isEmpty()) {
            MRGSThreadUtil.runOnUiThread(tasks.poll());
        }
    }

    private void handlePurchaseAsync(@NonNull final PurchaseResultInfo info) {
        MRGSThreadUtil.invokeInBackground(() -> proceedPurchase(info));
    }

    /**
     * A purchase of a product that was not loaded fails with the unknown-product error and a
     * placeholder product. A known product goes on to receipt validation.
     */
    private void handlePurchasedProduct(@Nullable ProductDetails product, @NonNull PurchaseData purchase) {
        if (product == null) {
            String productId = purchase.getProductId();
            //unknown product <productId> not found in game bundle.
            final BillingProduct unknownProduct = new BillingProduct(productId);
            notifyPurchaseFailed(MRGSBillingError.unknownProduct(productId), unknownProduct, purchase, null);
            return;
        }

        sendReceipt(product, purchase);
    }

    private void sendReceipt(@NonNull ProductDetails product, @NonNull PurchaseData purchase) {

        // The receipt body is a JSON object holding the purchase signature and the raw in-app
        // purchase data.
        MRGSMap receiptJson = new MRGSMap()
            .addObject("signature", purchase.getSignature())
            .addObject("data", purchase.getResultInfo().getInAppPurchaseData());

        String jsonString = MRGSJson.stringWithMap(receiptJson);

        // The micros string must be numeric, or parseLong throws. For example, "990000" with
        // currency "EUR" gives a price of 0.99 EUR. A zero or negative value, or an empty
        // currency, falls back to the product's price string.
        long microsPrice = Long.parseLong(product.getPriceMicros());
        String currency = product.getCurrency();

        MRGSRequest.BankCheckReceipt bankReceipt = new MRGSRequest.BankCheckReceipt(false);
        if (microsPrice > 0 && !MRGSStringUtils.isEmpty(currency)) {
            bankReceipt.setPrice(microsPrice * 1e-6d, currency);
        } else {
            bankReceipt.setPrice(product.getPrice());
        }

        bankReceipt.setProductDescription(product.getDescription())
            .setProductTitle(product.getTitle())
            .setProductSku(product.getSku())
            .setTransactionReceipt(jsonString)
            .setTransactionId(purchase.getTransactionId())
            .setDeveloperPayload(purchase.getDeveloperPayload())
            .setBilling("huawei");

        // The carrier id is attached only when an environment check returned a non-empty one.
        if (envReadyResult != null && MRGSStringUtils.isNotEmpty(envReadyResult.getCarrierId())) {
            bankReceipt.setCarrierId(envReadyResult.getCarrierId());
        }
        // For "cons" products, the user stored with the SKU's payload is used first, then the
        // current user, then an empty string. Other types use only the current user, or an empty
        // string.
        if (product.getType().equals("cons")) {
            String userId = payloadStorage.retrieveUserFromPayload(product.getSku()).orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
            bankReceipt.setUserId(userId);
        } else {
            bankReceipt.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        }

        bankReceipt.setProductType(product.getType());
        bankReceipt.setHuaweiPurchaseInfo(
            product.getSku(),
            purchase.getTransactionId(),
            product.getType(),
            microsPrice,
            product.getCurrency()
        );

        // The accepted flag from the receipt check goes to onReceiptChecked, and the receipt is
        // queued in the transfer manager's sending buffer.
        bankReceipt.setOnChecked(accepted -> onReceiptChecked(product, purchase, accepted));
        MRGSTransferManager.addToSendingBuffer(bankReceipt);
    }

    private void onConsumeResult(ProductDetails product, @NonNull PurchaseData purchase, ConsumeCallback callback, final ConsumeOwnedPurchaseResult result) {
        // The status is compared by reference with Status.SUCCESS. Any other status fails with the
        // store's return code and message, and the consume callback is passed on.
        if (result.getStatus() == Status.SUCCESS) {
            completePurchase(product, purchase, callback);
        } else {
            notifyPurchaseFailed(MRGSBillingError.huawei(result.getReturnCode(), result.getErrMsg()), product, purchase, callback);
        }
    }

    private void onConsumeFailure(ProductDetails product, @NonNull PurchaseData purchase, ConsumeCallback callback, @NonNull Exception e) {
        MRGSLog.d("MRGSBilling consumeOwnedPurchase failed: " + e);
        // Store exceptions map to code 1 with the exception's message, after the consuming-failed
        // metric is logged.
        final MRGSError error = MRGSBillingError.create(1, e.getMessage());

        BillingMetrics.logConsumingFailedEvent();
        notifyPurchaseFailed(error, product, purchase, callback);
    }

    /**
     * A null result is ignored and no activity is started.
     */
    private static void startIapActivity(Activity activity, final StartIapActivityResult result) {
        if (result != null) {
            result.startActivity(activity);
        }
    }

    private static void logStartIapFailure(@NonNull final Exception e) {
        MRGSLog.d("MRGSBilling startIapActivity onFailure: " + e);
    }

    /**
     * Keeps the products that a ProductQuery found, then stores and reports them with the SKUs that
     * the store did not know.
     */
    static final class ProductsCallback {
        private final HuaweiBilling service;
        private final Set<? extends MRGSPair<String, String>> skuRequests;
        private final List<ProductDetails> products = new ArrayList<>();

        ProductsCallback(HuaweiBilling service, Set<? extends MRGSPair<String, String>> skuRequests) {
            this.service = service;
            this.skuRequests = skuRequests;
        }

        /**
         * Synchronized with onFinished, so products added from other threads do not race the scan.
         */
        synchronized void onProduct(ProductDetails product) {
            products.add(product);
        }

        /**
         * Each requested SKU (the pair's first value) missing from the found products is reported
         * as unknown. For example, requests a, b, c with a and c found give [b].
         */
        synchronized void onFinished() {
            List<String> unknownSkus = new ArrayList<>();
            for (MRGSPair<String, String> request : skuRequests) {
                if (products.stream().noneMatch(product -> product.getSku().equals(request.first))) {
                    unknownSkus.add(request.first);
                }
            }
            service.onProductsLoaded(products, unknownSkus);
        }
    }

    /**
     * Adds each purchase found by PurchasesQuery to the caller's list, and passes that same list
     * to notifyPurchasesLoaded when the query finishes. Both methods are synchronized, so
     * purchases delivered from other threads do not race.
     */
    static final class PurchasesCallback {
        private final HuaweiBilling service;
        private final List<PurchaseData> purchases;

        PurchasesCallback(HuaweiBilling service, List<PurchaseData> purchases) {
            this.service = service;
            this.purchases = purchases;
        }

        synchronized void onPurchase(PurchaseData purchase) {
            purchases.add(purchase);
        }

        synchronized void onFinished() {
            service.notifyPurchasesLoaded(purchases);
        }
    }
}
