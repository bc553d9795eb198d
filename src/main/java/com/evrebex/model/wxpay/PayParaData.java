/*
 * Carries two identifier strings, DetectTID and TID, as a serializable value object; both fields
 * are package-private and null until set.
 */
package com.evrebex.model.wxpay;

import java.io.Serializable;

public class PayParaData implements Serializable{
    String DetectTID;

    public String getDetectTID() {
        return DetectTID;
    }

    public String getTID() {
        return TID;
    }

    public void setDetectTID(String DetectTID) {
        this.DetectTID = DetectTID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    String TID;
}
