/*
 * Serializable holder for the mobile number a verification code is requested for; the no-argument
 * constructor leaves it null.
 */
package com.evrebex.model.user;

import java.io.Serializable;

//获取验证码的手机号
public class YZMData implements Serializable {
    String Mobile;
    public YZMData(){}
    public YZMData(String mobile) {
        Mobile = mobile;
    }
    public String getMobile(){return Mobile;}
    public void setMobile(String mobile){Mobile=mobile;}
}
