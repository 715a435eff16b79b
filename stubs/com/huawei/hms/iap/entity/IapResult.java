// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class IapResult {
    private final Status status;

    IapResult(Status status) { this.status = status; }

    public Status getStatus() { return status; }
    public int getReturnCode() { return status.getStatusCode(); }
    public String getErrMsg() { return status.getStatusMessage(); }
}
