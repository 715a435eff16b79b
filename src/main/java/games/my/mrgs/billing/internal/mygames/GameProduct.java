/*
 * A product known only by its SKU, fixed at construction.
 */
package games.my.mrgs.billing.internal.mygames;

public final class GameProduct {
    private final String sku;

    public GameProduct(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
