package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.utils.MRGSJson;

/**
 * A product to buy, and the developer payload for the store: the caller's payload and the buyer.
 */
public final class PurchaseRequest<P extends MRGSBillingProduct> {
    private final P product;
    private final String developerPayload;

    public PurchaseRequest(P product, String payload) {
        this.product = product;
        MRGSMap map = new MRGSMap().addObject(PayloadStorage.PAYLOAD, payload);
        MRGSUsers.getInstance().getCurrentUserIdOptional().ifPresent(user -> map.addObject(PayloadStorage.USER, user));
        this.developerPayload = MRGSJson.stringWithMap(map);
    }

    public P getProduct() {
        return product;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
