/*
 * Holds NewCode and BrandClassDesc and prints as BrandClassDesc. Equality and hashing use both
 * fields, so instances can be compared or kept in hash-based collections.
 */
package com.evrebex.model.utils.wjj;

import android.text.TextUtils;

/**
 * 设备品牌类别
 */
public class PPData {
    String BrandClassDesc;
    String NewCode;

    public PPData(){

    }

    public PPData(String NewCode, String BrandClassDesc){
        this.NewCode=NewCode;
        this.BrandClassDesc=BrandClassDesc;

    }


    /**
     * Two objects are equal only when both NewCode and BrandClassDesc match; anything other than a
     * PPData is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PPData)) {
            return false;
        }
        PPData data=(PPData) obj;

        // TextUtils.equals treats two nulls as equal and a null against a non-null as unequal, so
        // unset fields compare without throwing.
        return TextUtils.equals(this.NewCode, data.getNewCode())&&TextUtils.equals(this.BrandClassDesc, data.getBrandClassDesc());
    }


    public String getBrandClassDesc() {
        return BrandClassDesc;
    }

    public String getNewCode() {
        return NewCode;
    }

    /**
     * Hashes the two fields joined as text, with a null field becoming "null". Equal objects give
     * the same text and so the same hash, while "A1"+"B" and "A"+"1B" collide but are unequal.
     * Changing a field after insertion into a hash set moves its hash.
     */
    @Override
    public int hashCode() {
        return (NewCode+BrandClassDesc).hashCode();
    }


    public void setBrandClassDesc(String brandClassDesc) {
        BrandClassDesc = brandClassDesc;
    }

    public void setNewCode(String newCode) {
        NewCode = newCode;
    }

    @Override
    public String toString() {
        return BrandClassDesc;
    }
}
