package games.my.mrgs.billing.internal;

import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps the products that a ProductQuery found, then stores and reports them with the SKUs that
 * the store did not know.
 */
final class HuaweiBilling$ProductsCallback {
    private final HuaweiBilling service;
    private final Set<? extends MRGSPair<String, String>> skuRequests;
    private final List<ProductDetails> products = new ArrayList<>();

    HuaweiBilling$ProductsCallback(HuaweiBilling service, Set<? extends MRGSPair<String, String>> skuRequests) {
        this.service = service;
        this.skuRequests = skuRequests;
    }

    synchronized void onProduct(ProductDetails product) {
        products.add(product);
    }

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
