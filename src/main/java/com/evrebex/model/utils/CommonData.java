/*
 * Pairs an LDGUID with a DESC0 text in a mutable bean whose text form is DESC0 alone.
 */
package com.evrebex.model.utils;

public class CommonData
{
    String DESC0;
    String LDGUID;

    public CommonData()
    {

    }

    public CommonData(String LDGUID,String DESC0)
    {
        this.LDGUID=LDGUID;
        this.DESC0=DESC0;
    }

    public String getDESC0() {
        return DESC0;
    }

    public String getLDGUID() {
        return LDGUID;
    }

    public void setDESC0(String DESC0) {
        this.DESC0 = DESC0;
    }

    public void setLDGUID(String LDGUID) {
        this.LDGUID = LDGUID;
    }

    /**
     * Returns DESC0 as is, so the printed object shows no LDGUID, and the result is null if DESC0
     * was never set.
     */
    @Override
    public String toString() {
        return DESC0;
    }
}
