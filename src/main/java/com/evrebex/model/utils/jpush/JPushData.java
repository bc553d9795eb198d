/*
 * Six string fields with accessors and no declared constructor, so the default constructor leaves
 * every field null until its setter runs.
 */
package com.evrebex.model.utils.jpush;

public class JPushData {
    String JPushAlias;
    String Mobile;
    String DeviceId;
    /**
     * DeviceType and DeviceTypeS are separate fields with separate setters, and nothing here keeps
     * them consistent with each other.
     */
    String DeviceType;
    String DeviceTypeS;
    /**
     * RegDate is kept as text, with no parsing or format check here.
     */
    String RegDate;


    public String getDeviceId() {
        return DeviceId;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getJPushAlias() {
        return JPushAlias;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getDeviceTypeS() {
    return DeviceTypeS;
}

    public String getRegDate() {
        return RegDate;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setJPushAlias(String JPushAlias) {
        this.JPushAlias=JPushAlias;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setDeviceTypeS(String deviceTypeS) {
        DeviceTypeS = deviceTypeS;
    }

    public void setRegDate(String regDate) {
        RegDate = regDate;
    }
}
