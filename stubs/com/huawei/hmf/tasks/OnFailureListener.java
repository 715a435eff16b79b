// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hmf.tasks;

public interface OnFailureListener { void onFailure(Exception e); }
