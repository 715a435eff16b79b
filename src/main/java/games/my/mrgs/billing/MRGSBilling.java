/*
 * Holds the callback that answers whether billing is available.
 */
package games.my.mrgs.billing;

public interface MRGSBilling {
    interface MRGSBillingAvailableCallback {
        void onAvailable(boolean available);
    }
}
