/*
 * Wraps a Huawei ProductInfo as an MRGSBillingProduct, reading each field through from it on each
 * call.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hms.iap.entity.ProductInfo;

import games.my.mrgs.billing.MRGSBillingProduct;

public final class ProductDetails implements MRGSBillingProduct {
    private final ProductInfo info;

    public ProductDetails(ProductInfo info) {
        this.info = info;
    }

    @Override
    public String getSku() {
        return info.getProductId();
    }

    @Override
    public String getType() {
        // Maps the store's price type back through PriceTypeMapper: 0 gives "cons", 2 gives
        // "subs"; a type outside 0 to 2 throws from List.get.
        return PriceTypeMapper.toType(info.getPriceType());
    }

    public String getPrice() {
        return info.getPrice();
    }

    public String getPriceMicros() {
        return String.valueOf(info.getMicrosPrice());
    }

    public String getCurrency() {
        return info.getCurrency();
    }

    public String getTitle() {
        return info.getProductName();
    }

    public String getDescription() {
        return info.getProductDesc();
    }
}
