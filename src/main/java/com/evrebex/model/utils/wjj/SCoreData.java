/*
 * Holds one score record: eight boxed Double values (SCore, Percentage and BSCore through GSCore)
 * beside text fields such as Brand, Model, JQXLH, VTime, FTime and WHours. Accessors store and
 * return values as given, with no default substitution, so an unset score reads as null here,
 * while SSCoreData maps the same score names to 0.0.
 */
package com.evrebex.model.utils.wjj;

public class SCoreData {
    /**
     * isstarted is a String rather than a boolean, and nothing here interprets it.
     */
    String isstarted;
    String ItemClassId;
    /**
     * These are boxed Doubles, so assigning an unset value to a primitive double unboxes null and
     * throws NullPointerException.
     */
    Double BSCore;
    String JQXLH;
    String Model;
    Double Percentage;
    Double SCore;
    /**
     * VTime, FTime and WHours are stored as plain text, with no parsing or format check.
     */
    String VTime;
    String VUser;
    String Brand;
    Double CSCore;
    Double DSCore;
    Double ESCore;
    Double FSCore;
    String FTime;
    Double GSCore;
    String WHours;

    public Double getBSCore() {
        return BSCore;
    }

    public String getBrand() {
        return Brand;
    }

    public Double getCSCore() {
        return CSCore;
    }

    public Double getDSCore() {
        return DSCore;
    }

    public Double getESCore() {
        return ESCore;
    }

    public Double getFSCore() {
        return FSCore;
    }

    public String getFTime() {
        return FTime;
    }

    public Double getGSCore() {
        return GSCore;
    }

    public String getIsstarted() {
        return isstarted;
    }

    public String getItemClassId() {
        return ItemClassId;
    }

    public String getJQXLH() {
        return JQXLH;
    }

    public String getModel() {
        return Model;
    }

    /**
     * Percentage is not derived from the other scores here; it holds whatever was last set.
     */
    public Double getPercentage() {
        return Percentage;
    }

    /**
     * SCore is likewise independent of BSCore through GSCore, and no sum or average is computed in
     * this class.
     */
    public Double getSCore() {
        return SCore;
    }

    public String getVTime() {
        return VTime;
    }

    public String getVUser() {
        return VUser;
    }

    public String getWHours() {
        return WHours;
    }

    public void setBSCore(Double BSCore) {
        this.BSCore = BSCore;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public void setCSCore(Double CSCore) {
        this.CSCore = CSCore;
    }

    public void setDSCore(Double DSCore) {
        this.DSCore = DSCore;
    }

    public void setESCore(Double ESCore) {
        this.ESCore = ESCore;
    }

    public void setFSCore(Double FSCore) {
        this.FSCore = FSCore;
    }

    public void setFTime(String FTime) {
        this.FTime = FTime;
    }

    public void setGSCore(Double GSCore) {
        this.GSCore = GSCore;
    }

    public void setIsstarted(String isstarted) {
        this.isstarted = isstarted;
    }

    public void setItemClassId(String itemClassId) {
        ItemClassId = itemClassId;
    }

    public void setJQXLH(String JQXLH) {
        this.JQXLH = JQXLH;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setPercentage(Double percentage) {
        Percentage = percentage;
    }

    public void setSCore(Double SCore) {
        this.SCore = SCore;
    }

    public void setVTime(String VTime) {
        this.VTime = VTime;
    }

    public void setVUser(String VUser) {
        this.VUser = VUser;
    }

    public void setWHours(String WHours) {
        this.WHours = WHours;
    }
}
