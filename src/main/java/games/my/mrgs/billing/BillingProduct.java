/*
 * A product known only by its SKU, which getSku returns unchanged.
 */
package games.my.mrgs.billing;

public class BillingProduct implements MRGSBillingProduct {
    private final String sku;

    public BillingProduct(String sku) {
        this.sku = sku;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getType() {
        return null;
    }
}
