// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

import java.util.Locale;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;

    public ProductInfo(String productId, int priceType, long microsPrice, String currency, String productName, String productDesc) {
        this.productId = productId;
        this.priceType = priceType;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getProductId() { return productId; }
    public int getPriceType() { return priceType; }
    /**
     * Formats micros and currency code (6990000 and EUR give "6.99 EUR"), whereas Huawei IAP
     * returns the store's display price string.
     */
    public String getPrice() { return String.format(Locale.US, "%.2f %s", microsPrice / 1e6, currency); }
    public long getMicrosPrice() { return microsPrice; }
    public String getCurrency() { return currency; }
    public String getProductName() { return productName; }
    public String getProductDesc() { return productDesc; }
}
