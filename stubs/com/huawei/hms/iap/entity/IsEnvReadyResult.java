// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class IsEnvReadyResult extends IapResult {
    private final String carrierId;

    public IsEnvReadyResult(String carrierId) {
        super(Status.SUCCESS);
        this.carrierId = carrierId;
    }

    public String getCarrierId() { return carrierId; }
}
