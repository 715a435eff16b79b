/*
 * Sends one owned-purchases request for each of the three price types and passes every purchase
 * that parses to the callback, calling onFinished once all three requests have answered, success
 * or failure.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.MRGSLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the store for the owned purchases of every price type.
 */
final class PurchasesQuery {
    private final IapClient iapClient;

    PurchasesQuery(IapClient iapClient) {
        this.iapClient = iapClient;
    }

    void collect(HuaweiBilling.PurchasesCallback callback) {
        // Starts at three, one per entry of PriceTypeMapper.TYPES; each answer counts down and the
        // last one calls onFinished.
        AtomicInteger left = new AtomicInteger(PriceTypeMapper.TYPES.size());
        Runnable answered = () -> {
            if (left.decrementAndGet() == 0) {
                callback.onFinished();
            }
        };
        for (int priceType = 0; priceType < PriceTypeMapper.TYPES.size(); priceType++) {
            OwnedPurchasesReq req = new OwnedPurchasesReq();
            req.setPriceType(priceType);
            iapClient.obtainOwnedPurchases(req)
                .addOnSuccessListener(result -> {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        PurchaseResultInfo info = new PurchaseResultInfo();
                        // The data and signature lists are read at the same index, pairing the
                        // i-th purchase with the i-th signature.
                        info.setInAppPurchaseData(result.getInAppPurchaseDataList().get(i));
                        info.setInAppDataSignature(result.getInAppSignature().get(i));
                        try {
                            callback.onPurchase(new PurchaseData(info));
                        } catch (Exception e) {
                            // A purchase that fails to parse is logged and skipped, so the rest of
                            // the list and the countdown go on.
                            MRGSLog.d("MRGSBilling couldn't parse an owned purchase: " + e);
                        }
                    }
                    answered.run();
                })
                .addOnFailureListener(e -> {
                    MRGSLog.d("MRGSBilling obtainOwnedPurchases failed: " + e);
                    answered.run();
                });
        }
    }
}
