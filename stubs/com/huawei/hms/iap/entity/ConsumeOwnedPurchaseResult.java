// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class ConsumeOwnedPurchaseResult extends IapResult {
    public ConsumeOwnedPurchaseResult(Status status) { super(status); }
}
