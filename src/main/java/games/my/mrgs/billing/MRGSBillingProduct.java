package games.my.mrgs.billing;

/**
 * A store's product: its SKU and its type ("cons", "non-cons" or "subs").
 */
public interface MRGSBillingProduct {
    String getSku();

    String getType();
}
