/*
 * Holds one record as a flat set of String fields, each read and written through its own getter
 * and setter with no validation, trimming or type conversion. Every field starts as null and stays
 * null until its setter runs, so any getter can return null. Because the class is Serializable and
 * all fields are Strings, a whole record can go through Java object serialization as one object.
 */
package com.evrebex.model.utils.wjj;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding,
 * removing or renaming a field changes that value, and serialized forms written before the change
 * can no longer be read back.
 */
public class XNJCMBData implements Serializable{
    /**
     * Amount has no access modifier, so code in the same package can read or write it directly and
     * bypass the accessors.
     */
    String Amount;
    /**
     * Values such as this are kept exactly as given, and an empty string stays distinct from null.
     */
    private String BSCore;
    private String Brand;
    private String BrandNew;
    private String CID;
    /**
     * Commission is package-private like Amount. The other fields are private and are reached only
     * through their accessors.
     */
    String Commission;
    private String CustMobile;
    private String CustName;
    private String DStatus;
    private String DTime;
    private String DTime2;
    private String DetectMan;
    private String DetectMan2;
    private String DetectTID;
    private String Display;
    private String EqType;
    private String EqTypeNew;
    private String Estimated;
    private String FTime;

    /**
     * Getters return the stored reference as is. Strings are immutable, so callers cannot change
     * the record through the returned value.
     */
    public String getAmount() {
        return Amount;
    }

    public String getBSCore() {
        return BSCore;
    }

    public String getBrand() {
        return Brand;
    }

    public String getBrandNew() {
        return BrandNew;
    }

    public String getCID() {
        return CID;
    }

    public String getCommission() {
        return Commission;
    }

    public String getCustMobile() {
        return CustMobile;
    }

    public String getCustName() {
        return CustName;
    }

    public String getDStatus() {
        return DStatus;
    }

    public String getDTime() {
        return DTime;
    }

    public String getDTime2() {
        return DTime2;
    }

    public String getDetectMan() {
        return DetectMan;
    }

    public String getDetectMan2() {
        return DetectMan2;
    }

    public String getDetectTID() {
        return DetectTID;
    }

    public String getDisplay() {
        return Display;
    }

    public String getEqType() {
        return EqType;
    }

    public String getEqTypeNew() {
        return EqTypeNew;
    }

    public String getEstimated() {
        return Estimated;
    }

    public String getFTime() {
        return FTime;
    }

    /**
     * JQXLH is declared further down the class; Java fields are visible throughout the class,
     * whatever their position.
     */
    public String getJQXLH() {
        return JQXLH;
    }

    public String getListPrice() {
        return ListPrice;
    }

    public String getLocation() {
        return Location;
    }

    public String getMemo() {
        return Memo;
    }

    public String getModelNew() {
        return ModelNew;
    }

    public String getOtherInfo() {
        return OtherInfo;
    }

    public String getOtherInfo0() {
        return OtherInfo0;
    }

    public String getOtherInfo1() {
        return OtherInfo1;
    }

    public String getOtherInfo2() {
        return OtherInfo2;
    }

    public String getOtherInfo3() {
        return OtherInfo3;
    }

    public String getOtherInfo4() {
        return OtherInfo4;
    }

    public String getOtherInfo5() {
        return OtherInfo5;
    }

    public String getOtherInfo6() {
        return OtherInfo6;
    }

    public String getOtherInfo7() {
        return OtherInfo7;
    }

    public String getOtherInfo8() {
        return OtherInfo8;
    }

    public String getPHeight() {
        return PHeight;
    }

    public String getPaid() {
        return Paid;
    }

    public String getPhotoFinsh() {
        return PhotoFinsh;
    }

    public String getPw() {
        return Pw;
    }

    public String getReport() {
        return Report;
    }

    public String getSCore() {
        return SCore;
    }

    public String getTeam() {
        return Team;
    }

    public String getWHoursNew() {
        return WHoursNew;
    }

    /**
     * The parameter differs from the field only in case (amount vs Amount), so a bare assignment
     * writes the field.
     */
    public void setAmount(String amount) {
        Amount = amount;
    }

    /**
     * Here the parameter has exactly the field's name, so "this." is required; without it the
     * parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setBSCore(String BSCore) {
        this.BSCore = BSCore;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public void setBrandNew(String brandNew) {
        BrandNew = brandNew;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setCommission(String commission) {
        Commission = commission;
    }

    public void setCustMobile(String custMobile) {
        CustMobile = custMobile;
    }

    public void setCustName(String custName) {
        CustName = custName;
    }

    public void setDStatus(String DStatus) {
        this.DStatus = DStatus;
    }

    public void setDTime(String DTime) {
        this.DTime = DTime;
    }

    public void setDTime2(String DTime2) {
        this.DTime2 = DTime2;
    }

    public void setDetectMan(String detectMan) {
        DetectMan = detectMan;
    }

    public void setDetectMan2(String detectMan2) {
        DetectMan2 = detectMan2;
    }

    public void setDetectTID(String detectTID) {
        DetectTID = detectTID;
    }

    public void setDisplay(String display) {
        Display = display;
    }

    public void setEqType(String eqType) {
        EqType = eqType;
    }

    public void setEqTypeNew(String eqTypeNew) {
        EqTypeNew = eqTypeNew;
    }

    /**
     * Estimated is held as text like every other field, so no number is parsed or range-checked
     * here; callers convert as needed.
     */
    public void setEstimated(String estimated) {
        Estimated = estimated;
    }

    public void setFTime(String FTime) {
        this.FTime = FTime;
    }

    public void setJQXLH(String JQXLH) {
        this.JQXLH = JQXLH;
    }

    public void setListPrice(String listPrice) {
        ListPrice = listPrice;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public void setModelNew(String modelNew) {
        ModelNew = modelNew;
    }

    /**
     * OtherInfo and OtherInfo0 through OtherInfo8 are ten separate fields rather than an array, so
     * there are no index bounds, and each slot is set on its own.
     */
    public void setOtherInfo(String otherInfo) {
        OtherInfo = otherInfo;
    }

    public void setOtherInfo0(String otherInfo0) {
        OtherInfo0 = otherInfo0;
    }

    public void setOtherInfo1(String otherInfo1) {
        OtherInfo1 = otherInfo1;
    }

    public void setOtherInfo2(String otherInfo2) {
        OtherInfo2 = otherInfo2;
    }

    public void setOtherInfo3(String otherInfo3) {
        OtherInfo3 = otherInfo3;
    }

    public void setOtherInfo4(String otherInfo4) {
        OtherInfo4 = otherInfo4;
    }

    public void setOtherInfo5(String otherInfo5) {
        OtherInfo5 = otherInfo5;
    }

    public void setOtherInfo6(String otherInfo6) {
        OtherInfo6 = otherInfo6;
    }

    public void setOtherInfo7(String otherInfo7) {
        OtherInfo7 = otherInfo7;
    }

    public void setOtherInfo8(String otherInfo8) {
        OtherInfo8 = otherInfo8;
    }

    public void setPHeight(String PHeight) {
        this.PHeight = PHeight;
    }

    public void setPaid(String paid) {
        Paid = paid;
    }

    public void setPhotoFinsh(String photoFinsh) {
        PhotoFinsh = photoFinsh;
    }

    /**
     * Pw is stored as a plain String like the rest, with no transformation applied on the way in
     * or out.
     */
    public void setPw(String pw) {
        Pw = pw;
    }

    public void setReport(String report) {
        Report = report;
    }

    public void setSCore(String SCore) {
        this.SCore = SCore;
    }

    public void setTeam(String team) {
        Team = team;
    }

    public void setWHoursNew(String WHoursNew) {
        this.WHoursNew = WHoursNew;
    }

    /**
     * Placing these declarations below the methods has no effect on initialization; every one
     * still starts as null.
     */
    private String JQXLH;
    private String ListPrice;
    private String Location;
    private String Memo;
    private String ModelNew;
    private String OtherInfo;
    private String OtherInfo0;
    private String OtherInfo1;
    private String OtherInfo2;
    private String OtherInfo3;
    private String OtherInfo4;
    private String OtherInfo5;
    private String OtherInfo6;
    private String OtherInfo7;
    private String OtherInfo8;

    /**
     * PHeight, SCore and WHoursNew use setters with "this." because each parameter shares its
     * field's name.
     */
    private String PHeight;
    private String Paid;
    private String PhotoFinsh;
    private String Pw;
    private String Report;
    private String SCore;
    private String Team;
    private String WHoursNew;
}
