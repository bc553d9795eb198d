/*
 * Carries nine strings, from GID to SIMID, plus a list of KeyValue entries, each reached through a
 * plain getter and setter with no checks. Unlike DataAdd, it does not implement Serializable.
 */
package com.evrebex.model.utils;

import java.util.List;

public class DAdd {
    private String GID;
    private String MGUID;
    private String TID;
    private String UserName;
    private String RID;
    private String UserMobile;
    private String SID;
    private String TIDKeyValue;
    private String SIMID;

    /**
     * Stored and returned by reference, so a caller that edits the list it passed in or got back
     * changes this object too. It is null until setKeyandvalue runs.
     */
    private List<KeyValue> keyandvalue;

    public String getGID() {
        return GID;
    }

    public List<KeyValue> getKeyandvalue() {
        return keyandvalue;
    }

    public String getMGUID() {
        return MGUID;
    }

    public String getRID() {
        return RID;
    }

    public String getSID() {
        return SID;
    }

    public String getSIMID() {
        return SIMID;
    }

    public String getTID() {
        return TID;
    }

    public String getTIDKeyValue() {
        return TIDKeyValue;
    }

    public String getUserMobile() {
        return UserMobile;
    }

    public String getUserName() {
        return UserName;
    }

    public void setGID(String GID) {

        this.GID = GID;
    }

    public void setKeyandvalue(List<KeyValue> keyandvalue) {
        this.keyandvalue = keyandvalue;
    }

    public void setMGUID(String MGUID) {
        this.MGUID = MGUID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public void setSIMID(String SIMID) {
        this.SIMID = SIMID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public void setTIDKeyValue(String TIDKeyValue) {
        this.TIDKeyValue = TIDKeyValue;
    }

    /**
     * The parameter names differ from the fields only in the case of the first letter, so the
     * plain assignment reaches the field without this.
     */
    public void setUserMobile(String userMobile) {
        UserMobile = userMobile;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
