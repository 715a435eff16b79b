// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public class StartIapActivityResult extends IapResult {
    private final Intent intent;

    public StartIapActivityResult(Intent intent) {
        super(Status.SUCCESS);
        this.intent = intent;
    }

    /** Opens the store's screen, such as its subscription manager. */
    public void startActivity(Activity activity) { activity.startActivity(intent); }
}
