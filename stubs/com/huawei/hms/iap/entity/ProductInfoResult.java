// Huawei IAP stand-in (no registry serves it): called members only.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

import java.util.List;

public class ProductInfoResult extends IapResult {
    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        super(Status.SUCCESS);
        this.productInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() { return productInfoList; }
}
