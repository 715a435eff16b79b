// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {
    private int type;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
