/*
 * Builds a purchase receipt as a map of named fields for the server and holds the hook that hears
 * the server's verdict. Callers set fields by chaining the setters; MRGSTransferManager turns the
 * map into JSON with toJson, sends it, and calls onChecked with the result.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class MRGSRequest {
    /**
     * A purchase's receipt, for the server to check.
     */
    public static final class BankCheckReceipt {
        private final MRGSMap fields = new MRGSMap();
        private Consumer<Boolean> onChecked;

        public BankCheckReceipt(boolean restore) {
            fields.addObject("restore", restore);
        }

        /**
         * Both setPrice forms write the same "price" key, so the later call wins; only the numeric
         * form also sets "currency".
         */
        public void setPrice(double price, String currency) {
            fields.addObject("price", price).addObject("currency", currency);
        }

        public void setPrice(String formattedPrice) {
            fields.addObject("price", formattedPrice);
        }

        public BankCheckReceipt setProductDescription(String description) { return set("productDescription", description); }
        public BankCheckReceipt setProductTitle(String title) { return set("productTitle", title); }
        public BankCheckReceipt setProductSku(String sku) { return set("productSku", sku); }
        public BankCheckReceipt setTransactionReceipt(String receipt) { return set("transactionReceipt", receipt); }
        public BankCheckReceipt setTransactionId(String transactionId) { return set("transactionId", transactionId); }
        public BankCheckReceipt setDeveloperPayload(String payload) { return set("developerPayload", payload); }
        public BankCheckReceipt setBilling(String billing) { return set("billing", billing); }
        public BankCheckReceipt setCarrierId(String carrierId) { return set("carrierId", carrierId); }
        public BankCheckReceipt setUserId(String userId) { return set("userId", userId); }
        public BankCheckReceipt setProductType(String type) { return set("productType", type); }

        public BankCheckReceipt setHuaweiPurchaseInfo(String sku, String transactionId, String type, long microsPrice, String currency) {
            // Huawei details go in as a nested map under "huawei", which JSONObject writes as a
            // nested object.
            return set("huawei", new MRGSMap().addObject("sku", sku).addObject("transactionId", transactionId)
                .addObject("type", type).addObject("microsPrice", microsPrice).addObject("currency", currency));
        }

        /**
         * Hears whether the server accepted the receipt.
         */
        public void setOnChecked(Consumer<Boolean> onChecked) {
            this.onChecked = onChecked;
        }

        private BankCheckReceipt set(String key, Object value) {
            // Setting the same key again replaces the earlier value, as the fields live in a
            // HashMap.
            fields.addObject(key, value);
            return this;
        }

        JSONObject toJson() {
            return new JSONObject(fields);
        }

        void onChecked(boolean accepted) {
            // This runs on MRGSTransferManager's background thread; with no hook set, the verdict
            // is dropped.
            if (onChecked != null) {
                onChecked.accept(accepted);
            }
        }
    }
}
