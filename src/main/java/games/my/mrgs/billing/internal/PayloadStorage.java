package games.my.mrgs.billing.internal;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The developer payload of each SKU's latest purchase, from which the buyer is read back.
 */
final class PayloadStorage {
    static final String PAYLOAD = "payload";
    static final String USER = "user";

    private final Map<String, String> payloads = new ConcurrentHashMap<>();

    void putPayload(String sku, String payload) {
        payloads.put(sku, payload);
    }

    Optional<String> retrieveUserFromPayload(String sku) {
        try {
            return Optional.of(new JSONObject(String.valueOf(payloads.get(sku))).getString(USER));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
