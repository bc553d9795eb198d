/*
 * Holds the BrandValue and Brand strings. The single declared constructor requires both, since no
 * no-argument constructor exists.
 */
package com.evrebex.model.utils.wjj;

public class PP1Data {
    //获取品牌编号与名称
    String BrandValue;
    String Brand;

    /**
     * Arguments are stored in the order given, BrandValue first and Brand second.
     */
    public PP1Data(String BrandValue,String Brand){
        this.BrandValue=BrandValue;
        this.Brand=Brand;
    }

    public String getBrand() {
        return Brand;
    }

    public String getBrandValue() {
        return BrandValue;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public void setBrandValue(String brandValue) {
        BrandValue = brandValue;
    }
}
