/*
 * Serializable ID and Value pair with an optional ParentId, which prints as its Value.
 */
package com.evrebex.model.utils;

import java.io.Serializable;

public class SSXData implements Serializable {
    String ID;
    String Value;
    String ParentId;

    public SSXData(){
    }

    /**
     * ParentId is not taken here and stays null until setParentId runs.
     */
    public SSXData(String ID, String Value){

        this.ID=ID;
        this.Value=Value;

    }

    public String getID() {
        return ID;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getValue() {
        return Value;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public void setValue(String value) {
        Value = value;
    }

    /**
     * Returns Value unchanged, so the ID and ParentId do not appear in the text form, and the
     * result is null if Value is unset.
     */
    @Override
    public String toString() {
        return Value;
    }
}
