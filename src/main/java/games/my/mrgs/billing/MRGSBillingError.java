/*
 * Builds MRGSError values: a plain code and text, a Huawei error whose text gets a "Huawei IAP: "
 * prefix, or code 2 for an unknown SKU.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

public final class MRGSBillingError {
    public static MRGSError create(int code, String message) {
        return new MRGSError(code, message);
    }

    public static MRGSError huawei(int code, String message) {
        return new MRGSError(code, "Huawei IAP: " + message);
    }

    public static MRGSError unknownProduct(String sku) {
        return new MRGSError(2, "Unknown product " + sku + " not found in game bundle.");
    }
}
