/*
 * Serializable holder for an income summary: user code, DPI, referrer count, income, frozen
 * amount, balance and cash already taken. Every value, amounts included, is a string, so callers
 * must parse them before any arithmetic and handle null or non-numeric text themselves.
 */
package com.evrebex.model.user;

import java.io.Serializable;

public class SRTJData implements Serializable {
    String UserCode;
    String DPI;
    String ReferencerNum;
    String Income;
    String Frozen;
    String Balance;
    String GotCash;

    public String getUserCode(){return UserCode;}
    public void setUserCode(String userCode){UserCode=userCode;}
    public String getDPI(){return DPI;}
    public void setDPI(String dpi){DPI=dpi;}
    public String getReferencerNum(){return ReferencerNum;}
    public void setReferencerNum(String referencerNum){ReferencerNum=referencerNum;}
    public String getIncome(){return Income;}
    public void setIncome(String income){Income=income;}
    public String getFrozen(){return Frozen;}
    public void setFrozen(String frozen){Frozen=frozen;}
    public String getBalance(){return Balance;}
    public void setBalance(String balance){Balance=balance;}
    public String getGotCash(){return GotCash;}
    public void setGotCash(String gotCash){GotCash=gotCash;}
}
