package games.my.mrgs.billing.internal;

import java.util.List;

final class HuaweiBilling$PurchasesCallback {
    private final HuaweiBilling service;
    private final List<PurchaseData> purchases;

    HuaweiBilling$PurchasesCallback(HuaweiBilling service, List<PurchaseData> purchases) {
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
