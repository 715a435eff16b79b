/*
 * Immutable set of purchase fields assembled through Builder. build() checks that the product,
 * application id and user id are present and that the developer payload fits in 255 bytes, then
 * the private constructor copies every builder field. Only those three fields are guaranteed
 * non-null; any other field stays null when its setter was not called.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.billing.internal.mygames.GameProduct;

/**
 * Holds purchase data for billing module
 */
public final class PurchaseParams {

    @NonNull
    private final GameProduct product;

    @Nullable
    private final String signature;
    @Nullable
    private final String receiptData;
    @Nullable
    private final String purchaseToken;

    @Nullable
    private final String productDescription;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final String productTitle;
    @Nullable
    private final String carrierId;
    @Nullable
    private final String transactionId;
    @Nullable
    private final String sku;
    @Nullable
    private final String inAppData;

    @NonNull
    private final String userId;
    @NonNull
    private final String applicationId;

    /**
     * Reached only from Builder.build(), so every instance has passed its checks. The values are
     * copied, so later setter calls on the same builder do not change an instance already built.
     */
    private PurchaseParams(@NonNull Builder builder) {
        product = builder.product;
        applicationId = builder.applicationId;
        userId = builder.userId;

        developerPayload = builder.developerPayload;
        transactionId = builder.transactionId;
        productTitle = builder.productTitle;
        productDescription = builder.productDescription;
        carrierId = builder.carrierId;

        receiptData = builder.receiptData;
        signature = builder.signature;
        inAppData = builder.inAppData;
        purchaseToken = builder.purchaseToken;
        sku = builder.sku;
    }

    /**
     * The only way to get a Builder, because its constructor is private.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public GameProduct getProduct() {
        return product;
    }

    @NonNull
    public String getApplicationId() {
        return applicationId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getSignature() {
        return signature;
    }

    @Nullable
    public String getReceiptData() {
        return receiptData;
    }

    @Nullable
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @Nullable
    public String getCarrierId() {
        return carrierId;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    @Nullable
    public String getSku() {
        return sku;
    }

    @Nullable
    public String getInAppData() {
        return inAppData;
    }

    public static class Builder {
        private GameProduct product;

        private String signature;
        private String receiptData;
        private String purchaseToken;

        private String productDescription;
        private String developerPayload;
        private String productTitle;
        private String carrierId;
        private String transactionId;
        private String sku;
        private String inAppData;

        private String userId;
        private String applicationId;

        private Builder() {
        }

        @NonNull
        public Builder setProduct(@NonNull GameProduct product) {
            this.product = product;
            return this;
        }

        @NonNull
        public Builder setSignature(@Nullable String signature) {
            this.signature = signature;
            return this;
        }

        @NonNull
        public Builder setReceiptData(@Nullable String receiptData) {
            this.receiptData = receiptData;
            return this;
        }

        @NonNull
        public Builder setPurchaseToken(@Nullable String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        public Builder setProductDescription(@Nullable String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public Builder setProductTitle(@Nullable String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        @NonNull
        public Builder setCarrierId(@Nullable String carrierId) {
            this.carrierId = carrierId;
            return this;
        }

        @NonNull
        public Builder setTransactionId(@Nullable String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        @NonNull
        public Builder setSku(@Nullable String sku) {
            this.sku = sku;
            return this;
        }

        @NonNull
        public Builder setInAppData(@Nullable String inAppData) {
            this.inAppData = inAppData;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setApplicationId(@NonNull String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * The checks run in a fixed order: product, application id, user id, then payload size.
         * The first one that fails throws, and no instance is created.
         */
        @NonNull
        public PurchaseParams build() {
            if (product == null) {
                throw new IllegalArgumentException("Product cannot be null.");
            }

            // An empty application id is rejected just like a null one; the same rule applies to
            // the user id below.
            if (applicationId == null || applicationId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }

            if (userId == null || userId.length() == 0) {
                throw new IllegalArgumentException("UserId cannot be null or empty.");
            }

            // The limit counts bytes from getBytes() in the default charset, which is UTF-8 on
            // Android, not characters. For example, 255 ASCII letters pass, but 200 Cyrillic
            // letters are 400 bytes and fail. This check throws IllegalStateException, unlike the
            // IllegalArgumentException of the checks above.
            if (developerPayload != null) {
                if (developerPayload.getBytes().length > 255) {
                    throw new IllegalStateException("developerPayload length exceeded (MAX 255).");
                }
            }

            return new PurchaseParams(this);
        }
    }


}
