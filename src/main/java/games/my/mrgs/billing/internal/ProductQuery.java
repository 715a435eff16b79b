/*
 * Groups the requested SKUs by price type and sends one product request per type, passing each
 * product found to the callback and calling onFinished once every request has answered, whether it
 * succeeded or failed.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the store for the requested (sku, type) pairs, one request per price type.
 */
final class ProductQuery {
    private final IapClient iapClient;
    private final Set<? extends MRGSPair<String, String>> skuRequests;

    ProductQuery(IapClient iapClient, Set<? extends MRGSPair<String, String>> skuRequests) {
        this.iapClient = iapClient;
        this.skuRequests = skuRequests;
    }

    void collect(HuaweiBilling.ProductsCallback callback) {
        // A TreeMap sends the requests in price-type order; an unknown type string maps to -1 and
        // gets its own request.
        Map<Integer, List<String>> skusByPriceType = new TreeMap<>();
        for (MRGSPair<String, String> request : skuRequests) {
            skusByPriceType.computeIfAbsent(PriceTypeMapper.toPriceType(request.second), type -> new ArrayList<>()).add(request.first);
        }
        AtomicInteger left = new AtomicInteger(skusByPriceType.size());
        // With no SKUs there is nothing to wait on, so onFinished is called at once and the loop
        // below sends nothing.
        if (left.get() == 0) {
            callback.onFinished();
        }
        Runnable answered = () -> {
            // The counter reaches zero only when the last request answers, so onFinished runs once
            // in any answer order; for example, three types start it at 3, and answers bring it to
            // 2, 1, then 0.
            if (left.decrementAndGet() == 0) {
                callback.onFinished();
            }
        };
        for (Map.Entry<Integer, List<String>> entry : skusByPriceType.entrySet()) {
            ProductInfoReq req = new ProductInfoReq();
            req.setPriceType(entry.getKey());
            req.setProductIds(entry.getValue());
            iapClient.obtainProductInfo(req)
                .addOnSuccessListener(result -> {
                    for (ProductInfo info : result.getProductInfoList()) {
                        callback.onProduct(new ProductDetails(info));
                    }
                    answered.run();
                })
                .addOnFailureListener(e -> {
                    MRGSLog.d("MRGSBilling obtainProductInfo failed: " + e);
                    answered.run();
                });
        }
    }
}
