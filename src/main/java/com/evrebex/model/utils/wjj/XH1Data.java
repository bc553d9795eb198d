/*
 * Pairs a Model with a PHeight, both strings set by the single constructor or the setters. PHeight
 * is text, so any numeric use needs parsing first.
 */
package com.evrebex.model.utils.wjj;

public class XH1Data {
    String Model;
    String PHeight;

    public XH1Data(String Model,String PHeight){
        this.Model=Model;
        this.PHeight=PHeight;
    }

    public String getModel() {
        return Model;
    }

    public String getPHeight() {
        return PHeight;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setPHeight(String PHeight) {
        this.PHeight = PHeight;
    }
}
