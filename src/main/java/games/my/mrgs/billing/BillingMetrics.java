/*
 * Turns each billing step (purchasing, purchased, canceled, failed, consuming failed) into a debug
 * line through MRGSLog.d, so the lines appear only while the service params are debuggable.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSLog;

/**
 * Writes each billing event to the log.
 */
public final class BillingMetrics {
    public static void logPurchasingEvent() {
        log("purchasing");
    }

    public static void logPurchasedEvent() {
        log("purchased");
    }

    public static void logCanceledEvent() {
        log("canceled");
    }

    public static void logFailedEvent() {
        log("failed");
    }

    public static void logConsumingFailedEvent() {
        log("consuming failed");
    }

    private static void log(String event) {
        MRGSLog.d("BillingMetrics event: " + event);
    }
}
