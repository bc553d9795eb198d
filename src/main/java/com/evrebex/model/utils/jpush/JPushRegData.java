/*
 * Holds NewId, UserCode and three device strings, DeviceId, DeviceType and DeviceTypeS, whose
 * names match fields of JPushData. All start null, and the setters store values without checks.
 */
package com.evrebex.model.utils.jpush;

/**
 * 登陆用户的设备绑定,推送
 */
public class JPushRegData {
    /**
     * NewId is a String like the other fields and gets no value or format check here.
     */
    String NewId;
    String UserCode;
    String DeviceId;
    String DeviceType;
    String DeviceTypeS;

    public String getDeviceId() {
        return DeviceId;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getNewId() {
        return NewId;
    }

    public String getUserCode() {
        return UserCode;
    }

    public String getDeviceTypeS() {
        return DeviceTypeS;
    }


    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setNewId(String newId) {
        NewId = newId;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public void setDeviceTypeS(String deviceTypeS) {
        DeviceTypeS = deviceTypeS;
    }
}
