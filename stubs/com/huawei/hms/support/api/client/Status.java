// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public class Status {
    public static final Status SUCCESS = new Status(0, "success", null);
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    public boolean hasResolution() { return resolution != null; }

    /** Opens the store's pay screen, whose answer comes back as the activity's result. */
    public void startResolutionForResult(Activity activity, int requestCode) { activity.startActivityForResult(resolution, requestCode); }
}
