/*
 * Holds the ListPrice, MGUID and Pw strings with plain accessors. No constructor is declared, so
 * all three start null.
 */
package com.evrebex.model.utils.wjj;

public class GuJiaData {
    /**
     * ListPrice is text, so any arithmetic on it needs parsing first.
     */
    String ListPrice;
    String MGUID;
    String Pw;

    public String getListPrice() {
        return ListPrice;
    }

    public String getMGUID() {
        return MGUID;
    }

    public String getPw() {
        return Pw;
    }

    public void setListPrice(String listPrice) {

        ListPrice = listPrice;
    }

    public void setMGUID(String MGUID) {
        this.MGUID = MGUID;
    }

    public void setPw(String pw) {
        Pw = pw;
    }
}
