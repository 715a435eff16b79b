// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    public static IapClient getIapClient(Context context) { return new IapClient(); }
}
