package games.my.mrgs.billing.internal.huawei;

import com.huawei.hms.support.api.client.Status;

/**
 * Carries the store's status to the proxy activity.
 */
public final class StatusFix {
    private final Status status;

    public StatusFix(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
