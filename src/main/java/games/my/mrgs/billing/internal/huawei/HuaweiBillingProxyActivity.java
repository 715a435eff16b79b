/*
 * start() parks the status in a static field for onCreate to take and clear, so one start launches
 * one resolution; onActivityResult answers only its own request code, then closes the activity.
 */
package games.my.mrgs.billing.internal.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.billing.internal.AbstractBillingService;
import games.my.mrgs.billing.internal.BillingService;

/**
 * Starts the store's resolution of a purchase and hands its result to the Huawei billing.
 */
public final class HuaweiBillingProxyActivity extends Activity {
    private static final int REQUEST_PURCHASE = 4001;
    private static StatusFix pending;

    public static void start(Activity activity, StatusFix statusFix) {
        pending = statusFix;
        activity.startActivity(new Intent(activity, HuaweiBillingProxyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusFix statusFix = pending;
        pending = null;
        // When recreated, the resolution has started already and its result still arrives.
        if (statusFix != null) {
            statusFix.getStatus().startResolutionForResult(this, REQUEST_PURCHASE);
        } else if (savedInstanceState == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PURCHASE) {
            PurchaseResultInfo info = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // The result is dropped if no service named "huawei" is registered or it does not
            // implement BillingService; the activity still finishes.
            if (AbstractBillingService.get("huawei") instanceof BillingService billing) {
                billing.onPurchaseResult(info.getReturnCode(), info);
            }
            finish();
        }
    }
}
