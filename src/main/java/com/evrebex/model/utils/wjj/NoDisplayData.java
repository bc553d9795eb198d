/*
 * Serializable bean with DetectTID, CID, Display and EqTypeNew strings. No constructor is
 * declared, so each field starts null until its setter runs.
 */
package com.evrebex.model.utils.wjj;

import java.io.Serializable;

/**
 * 是否需要显示
 */
public class NoDisplayData implements Serializable{
    String DetectTID;
    String CID;
    /**
     * Display is a String, not a boolean. This class does not interpret its contents, so what a
     * given value means is settled wherever it is read.
     */
    String Display;
    String EqTypeNew;




    public String getCID() {
        return CID;
    }

    public String getDetectTID() {
        return DetectTID;
    }

    public String getDisplay() {
        return Display;
    }

    public String getEqTypeNew() {
        return EqTypeNew;
    }



    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setDetectTID(String detectTID) {
        DetectTID = detectTID;
    }

    public void setDisplay(String display) {
        Display = display;
    }

    public void setEqTypeNew(String eqTypeNew) {
        EqTypeNew = eqTypeNew;
    }
}
