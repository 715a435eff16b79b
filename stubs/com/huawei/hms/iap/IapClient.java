// Huawei IAP stand-in (no registry serves it): called members only. Its store has a catalogue that
// a test or example fills and keeps purchases until consumed; a purchase ends canceled (60000)
// unless a test's own call sets it paid.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.*;
import com.huawei.hms.support.api.client.Status;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class IapClient {
    private static final int CANCELED = 60000;
    private static final Map<String, ProductInfo> catalogue = new LinkedHashMap<>();
    private static final Map<String, Owned> owned = new LinkedHashMap<>();
    private static boolean envReady = true;
    private static boolean paid;

    private record Owned(ProductInfo product, String data) {
    }

    public static void addProduct(ProductInfo product) { catalogue.put(product.getProductId(), product); }

    /** For tests: the environment check fails while the store is not ready. */
    public static void setEnvReady(boolean ready) { envReady = ready; }

    /** For tests only: the stand-in takes no payment of its own. */
    public static void setPaid(boolean isPaid) { paid = isPaid; }

    /** The store's signature of purchase data, which the server stand-in checks. */
    public static String sign(String data) {
        try {
            // The real client has no sign method, since Huawei signs purchase data with its store
            // key; here the signature is a SHA-256 hex digest of a fixed prefix plus the data.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("stand-in store key" + data).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void enablePendingPurchase() {
    }

    public Task<IsEnvReadyResult> isEnvReady(boolean login) {
        return envReady ? Task.forResult(new IsEnvReadyResult("stand-in-carrier")) : Task.forError(new Exception("environment not ready"));
    }

    public synchronized Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo product : catalogue.values()) {
            if (product.getPriceType() == req.getPriceType() && req.getProductIds().contains(product.getProductId())) found.add(product);
        }
        return Task.forResult(new ProductInfoResult(found));
    }

    /** The resolution carries the pay screen's answer: canceled, or paid with signed purchase data. */
    public synchronized Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        ProductInfo product = catalogue.get(req.getProductId());
        if (product == null || product.getPriceType() != req.getPriceType()) {
            return Task.forError(new Exception("product not found: " + req.getProductId()));
        }
        Intent pay = new Intent("com.huawei.hms.iap.PAY").putExtra("returnCode", CANCELED);
        if (paid) {
            try {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject().put("orderId", "order-" + token).put("productId", product.getProductId())
                    .put("purchaseState", 0).put("purchaseToken", token).put("developerPayload", req.getDeveloperPayload()).toString();
                owned.put(token, new Owned(product, data));
                pay.putExtra("returnCode", 0).putExtra("data", data).putExtra("signature", sign(data));
            } catch (Exception e) {
                return Task.forError(e);
            }
        }
        return Task.forResult(new PurchaseIntentResult(new Status(0, "ok", pay)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo info = new PurchaseResultInfo();
        info.setReturnCode(data == null ? CANCELED : data.getIntExtra("returnCode", CANCELED));
        info.setErrMsg(info.getReturnCode() == CANCELED ? "canceled" : "ok");
        if (data != null) {
            info.setInAppPurchaseData(data.getStringExtra("data"));
            info.setInAppDataSignature(data.getStringExtra("signature"));
        }
        return info;
    }

    public synchronized Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        boolean wasOwned = owned.remove(req.getPurchaseToken()) != null;
        return Task.forResult(new ConsumeOwnedPurchaseResult(wasOwned ? Status.SUCCESS : new Status(1, "not owned", null)));
    }

    /**
     * The request's continuation token is ignored and every owned purchase of the price type comes
     * back in one result, whereas Huawei returns owned purchases in pages.
     */
    public synchronized Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Owned purchase : owned.values()) {
            if (purchase.product().getPriceType() == req.getPriceType()) {
                data.add(purchase.data());
                signatures.add(sign(purchase.data()));
            }
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return Task.forResult(new StartIapActivityResult(new Intent("com.huawei.hms.iap.SUBSCRIPTIONS").putExtra("type", req.getType())));
    }
}
