/*
 * Holds a Huawei Status so HuaweiBillingProxyActivity can start its resolution.
 */
package games.my.mrgs.billing.internal.huawei;

import com.huawei.hms.support.api.client.Status;

public final class StatusFix {
    private final Status status;

    public StatusFix(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
