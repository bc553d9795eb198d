/*
 * Serializable score record whose eight Double fields read and write as 0.0 in place of null,
 * while DetectTID passes through unchanged. Each getter and setter tests its value with the same
 * String.valueOf check. As a result, a record built through the setters, or read with fields left
 * unset, yields numeric zeros rather than nulls.
 */
package com.evrebex.model.utils.wjj;

import java.io.Serializable;

/**
 * 每一项检测完成后分数更新，需要保存的内容
 */
public class SSCoreData implements Serializable{
    /**
     * The fields start null. The getters hide that, but code in the same package that reads these
     * fields directly still sees null.
     */
    Double SCore;
    String DetectTID;
    Double Percentage;
    Double BSCore;
    Double GSCore;
    Double CSCore;
    Double DSCore;
    Double ESCore;
    Double FSCore;

    /**
     * String.valueOf receives a Double, which overload resolution sends to valueOf(Object) without
     * unboxing, so a null gives the text "null" instead of throwing. A non-null Double prints as a
     * number, "NaN" or "Infinity", never as "null", so the test acts as a null check.
     */
    public Double getBSCore() {
        if(String.valueOf(BSCore).equals("null")){
            return 0.0;
        }
        return BSCore;
    }

    public Double getCSCore() {
        if(String.valueOf(CSCore).equals("null")){
            return 0.0;
        }
        return CSCore;
    }

    public Double getDSCore() {
        if(String.valueOf(DSCore).equals("null")){
            return 0.0;
        }
        return DSCore;
    }

    /**
     * DetectTID has no default, so this returns null when it is unset.
     */
    public String getDetectTID() {
        return DetectTID;
    }

    public Double getESCore() {
        if(String.valueOf(ESCore).equals("null")){
            return 0.0;
        }
        return ESCore;
    }

    public Double getFSCore() {
        if(String.valueOf(FSCore).equals("null")){
            return 0.0;
        }
        return FSCore;
    }

    public Double getGSCore() {
        if(String.valueOf(GSCore).equals("null")){
            return 0.0;
        }
        return GSCore;
    }

    public Double getPercentage() {
        if(String.valueOf(Percentage).equals("null")){
            return 0.0;
        }
        return Percentage;
    }

    public Double getSCore() {
        if(String.valueOf(SCore).equals("null")){
            return 0.0;
        }
        return SCore;
    }

    /**
     * Uses the same null test as the getters: setBSCore(null) stores 0.0, after which getBSCore()
     * returns 0.0 without needing its own substitution.
     */
    public void setBSCore(Double BSCore) {
        if(String.valueOf(BSCore).equals("null")){
            this.BSCore = 0.0;
        }else {
            this.BSCore = BSCore;
        }
    }

    public void setCSCore(Double CSCore) {
        if(String.valueOf(CSCore).equals("null")){
            this.CSCore = 0.0;
        }else {
            this.CSCore = CSCore;
        }
    }

    public void setDSCore(Double DSCore) {
        if(String.valueOf(DSCore).equals("null")){
            this.DSCore = 0.0;
        }else {
            this.DSCore = DSCore;
        }
    }

    public void setDetectTID(String detectTID) {
        DetectTID = detectTID;
    }

    public void setESCore(Double ESCore) {
        if(String.valueOf(ESCore).equals("null")){
            this.ESCore = 0.0;
        }else {
            this.ESCore = ESCore;
        }
    }

    public void setFSCore(Double FSCore) {
        if(String.valueOf(FSCore).equals("null")){
            this.FSCore = 0.0;
        }else {
            this.FSCore = FSCore;
        }
    }

    public void setGSCore(Double GSCore) {
        if(String.valueOf(GSCore).equals("null")){
            this.GSCore = 0.0;
        }else {
            this.GSCore = GSCore;
        }

    }

    public void setPercentage(Double percentage) {
        if(String.valueOf(percentage).equals("null")){
            this.Percentage = 0.0;
        }else {
            this.Percentage = percentage;
        }

    }

    public void setSCore(Double SCore) {
        if(String.valueOf(SCore).equals("null")){
            this.SCore = 0.0;
        }else {
            this.SCore = SCore;
        }

    }
}
