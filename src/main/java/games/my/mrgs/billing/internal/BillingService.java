/*
 * The operations a store's billing offers, from availability checks through queries and purchases;
 * HuaweiBillingProxyActivity delivers a store purchase result to onPurchaseResult of the "huawei"
 * service when that service implements this interface.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.utils.MRGSPair;

import java.util.Set;

public interface BillingService {
    boolean isBillingAvailable(Context context);

    void isBillingAvailable(Context context, MRGSBilling.MRGSBillingAvailableCallback callback);

    /**
     * Each pair is a SKU and its type.
     */
    void queryProducts(Set<? extends MRGSPair<String, String>> skuRequests);

    void launchPurchaseFlow(Activity activity, PurchaseRequest<ProductDetails> request);

    void queryPurchases();

    void openSubscriptionManager(Activity activity);

    void onPurchaseResult(int responseCode, PurchaseResultInfo info);
}
