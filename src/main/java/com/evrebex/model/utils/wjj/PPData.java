package com.evrebex.model.utils.wjj;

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
     * Two objects are equal only when both NewCode and BrandClassDesc match. obj must be a PPData,
     * and this object's two fields must be set.
     */
    @Override
    public boolean equals(Object obj) {
        PPData data=(PPData) obj;

        return this.NewCode.equals(data.getNewCode())&&this.BrandClassDesc.equals(data.getBrandClassDesc());
    }


    public String getBrandClassDesc() {
        return BrandClassDesc;
    }

    public String getNewCode() {
        return NewCode;
    }

    /**
     * Built from the same two fields as equals, so equal objects hash alike. If one of these
     * methods changes, change the other with it.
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
