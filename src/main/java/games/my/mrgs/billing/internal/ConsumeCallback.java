/*
 * Reports whether a purchase was consumed; AbstractBillingService passes false on failure and true
 * on completion.
 */
package games.my.mrgs.billing.internal;

public interface ConsumeCallback {
    void onConsumeFinished(boolean consumed);
}
