// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> { void onSuccess(T result); }
