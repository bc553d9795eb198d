/*
 * Serializable holder for a cash withdrawal request that carries only an amount, kept as a string.
 */
package com.evrebex.model.user;

import java.io.Serializable;

//提现申请记录
public class TXData implements Serializable {
    String Amount;
    public String getAmount(){return Amount;}
    public void setAmount(String amount){Amount=amount;}
}
