/*
 * Serializable bean with ClassID, DetectTID, CID and Team strings plus a list of KeyValue entries.
 * Its first three fields match the fields of DetectPhoto.
 */
package com.evrebex.model.utils;

import java.io.Serializable;
import java.util.List;

public class DataAdd implements Serializable{
    private String ClassID;
    private String DetectTID;
    private String CID;
    private String Team;

    /**
     * Kept by reference. Serializing a DataAdd succeeds only if the list object and each KeyValue
     * in it are serializable too; otherwise Java serialization throws NotSerializableException.
     */
    private List<KeyValue> keyandvalue;

    public String getCID() {
        return CID;
    }

    public String getClassID() {
        return ClassID;
    }

    public String getDetectTID() {
        return DetectTID;
    }

    public List<KeyValue> getKeyandvalue() {
        return keyandvalue;
    }

    public String getTeam() {
        return Team;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public void setDetectTID(String detectTID) {
        DetectTID = detectTID;
    }

    public void setKeyandvalue(List<KeyValue> keyandvalue) {
        this.keyandvalue = keyandvalue;
    }

    public void setTeam(String team) {
        Team = team;
    }
}
