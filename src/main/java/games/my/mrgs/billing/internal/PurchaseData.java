/*
 * Parses a Huawei purchase result's JSON purchase data once at construction and serves its fields;
 * the signature comes from the result itself, not from the JSON.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseData {
    private final PurchaseResultInfo resultInfo;
    private final JSONObject data;

    /**
     * @throws JSONException when the purchase data is missing or not a JSON object.
     */
    public PurchaseData(PurchaseResultInfo resultInfo) throws JSONException {
        this.resultInfo = resultInfo;
        // String.valueOf turns null data into the text "null", which JSONObject rejects with a
        // JSONException rather than a NullPointerException.
        this.data = new JSONObject(String.valueOf(resultInfo.getInAppPurchaseData()));
    }

    public PurchaseResultInfo getResultInfo() {
        return resultInfo;
    }

    public String getProductId() {
        // A missing string field comes back as an empty string from optString.
        return data.optString("productId");
    }

    /**
     * Integer.MIN_VALUE when the data has no state.
     */
    public int getPurchaseState() {
        return data.optInt("purchaseState", Integer.MIN_VALUE);
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    public String getTransactionId() {
        return data.optString("orderId");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }

    public String getSignature() {
        return resultInfo.getInAppDataSignature();
    }
}
